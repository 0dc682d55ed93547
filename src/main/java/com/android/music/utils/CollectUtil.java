/*
 * Keeps the user's collected singers and collected online song lists as two delimited strings in
 * MusicPreference, and converts between those strings and CollectSinger or SongList objects. Each
 * kind has a parser (getSingersList, getCollectedSongLists), a full rewrite (saveSingersList,
 * collectNewSongLists), an append (collectSinger, collectNewSongList) and a toggle. The toggle
 * checks membership, then either removes and rewrites or appends, and shows a toast. Records are
 * separated by ';' and fields by ':', so a singer or song list name containing ':' or ';' does not
 * parse back unchanged.
 */
package com.android.music.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.bean.CollectSinger;
import com.android.music.bean.SongList;
import com.android.music.onlineserver.TrackInfoItem;

import java.util.ArrayList;
import java.util.StringTokenizer;

public class CollectUtil {
    private static final String TAG = "CollectUtil";

    /**
     * 判断歌手是否已经收藏
     * 
     * @param singerName
     * @return
     */
    public static boolean isSingerHasBeenCollected(String singerName) {
        // A match needs an exact, case-sensitive equals on the parsed name (the part before '#').
        // A null singerName always yields false, and the loop keeps scanning after a hit.
        boolean isCollected = false;
        ArrayList<CollectSinger> singerList = getSingersList();// 取得已经收藏了的歌手列表
        if (singerList != null && singerList.size() > 0) {
            try {
                for (CollectSinger singer : singerList) {
                    if (singer.getSingerName() != null && singerName != null) {
                        if (singer.getSingerName().equals(singerName)) {
                            isCollected = true;
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "IsPlaylistIdExist e=" + e.toString());
            }
        }
        LogUtil.i(TAG, "isSingerHasBeenCollected singerName = " + singerName + 
                ":isCollected:" + isCollected);
        return isCollected;
    }

    /**
     * 收藏或取消收藏歌手
     * 
     * @param context
     * @param mArtistID
     * @param mArtistName
     * @param mArtistInfo
     * @param bFromUlti
     */
    public static void collectOrCancelColletSinger(Context context, String mArtistID,
            String mArtistName, TrackInfoItem mArtistInfo, boolean bFromUlti) {
        try {
            // Membership is decided by name, not id, so a record with the same name and a
            // different id is removed here. An exception in either branch is only logged, and the
            // toast after it is skipped.
            if (isSingerHasBeenCollected(mArtistName)) {
                ArrayList<CollectSinger> singerList = getSingersList();
                for (int j = 0; j < singerList.size(); j++) {
                    if (singerList.get(j).getSingerName() != null && mArtistName != null) {
                        if (singerList.get(j).getSingerName().equals(mArtistName)) {
                            singerList.remove(j);
                        }
                    }
                }
                // Rewrites the whole stored string from the remaining entries, so the removed
                // record is dropped from preferences.
                saveSingersList(singerList);
                Toast.makeText(context, R.string.selection_cancel_successfully, Toast.LENGTH_SHORT)
                        .show();
            } else {
                collectSinger(context, mArtistID, mArtistName, mArtistInfo, bFromUlti);
                Toast.makeText(context, R.string.selection_save_successfully, Toast.LENGTH_SHORT)
                        .show();
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "onSaveSelectionClickListener e=" + e.toString());
        }
    }

    /**
     * 更新已收藏歌手的id和来源标记
     * 
     * @param mArtistID
     * @param mArtistName
     * @param bFromUlti
     */
    public static void updatelColletSinger(String mArtistID,
            String mArtistName, boolean bFromUlti) {
        // Updates each record whose name equals mArtistName, then rewrites the whole list even
        // when nothing matched.
        try {
            ArrayList<CollectSinger> singerList = getSingersList();
            for (int j = 0; j < singerList.size(); j++) {
                if (singerList.get(j).getSingerName() != null
                        && mArtistName != null) {
                    if (singerList.get(j).getSingerName().equals(mArtistName)) {
                        singerList.get(j).setSingerId(mArtistID);
                        // The new flag is packed into the name because saveSingersList then
                        // appends '#' and the old isFromUlti. For example, name A with new flag
                        // true and old flag false is saved as id:A#true#false:url, and
                        // getSingersList reads name A with fromUlti true from the first two '#'
                        // parts.
                        singerList.get(j)
                                .setSingerName(mArtistName + "#" + bFromUlti);
                    }
                }
            }
            saveSingersList(singerList);
        } catch (Exception e) {
            LogUtil.i(TAG, "onSaveSelectionClickListener e=" + e.toString());
        }
    }

    /**
     * Appends one record id:name#flag, plus ':' and the small image URL when info is non-null, to
     * the stored singer string. The ';' separator is added only when the string already holds
     * records. There is no duplicate check, so collectOrCancelColletSinger calls this only after
     * the name was not found.
     */
    public static void collectSinger(Context context, String id, String name,
            TrackInfoItem info, boolean bFromUlti) {
        String singersStr = MusicPreference.getSingersList(context);
        StringBuilder sb = new StringBuilder(singersStr);

        if ("".equals(singersStr)) {
            sb.append(id).append(":").append(name).append("#")
                    .append(bFromUlti);
        } else {
            sb.append(";").append(id).append(":").append(name).append("#")
                    .append(bFromUlti);
        }
        if (info != null) {
            sb.append(":").append(info.getArtistSmallImageUrl());
        }
        MusicPreference.setSingersList(context, sb.toString());
    }

    /**
     * select_Singer_list的存储格式为：歌手id:歌手姓名:小头像图片地址
     * 返回收藏的歌手列表
     * 
     * @return
     */
    public static ArrayList<CollectSinger> getSingersList() {
        ArrayList<CollectSinger> collectSingers = new ArrayList<CollectSinger>();
        String singersListStr = MusicPreference
                .getSingersList(GnMusicApp.getInstance());
        LogUtil.i(TAG, "singersListStr:" + singersListStr);
        if (!"".equals(singersListStr)) {
            // The try wraps the whole loop, so a failure stops parsing and the singers read so far
            // are still returned.
            try {
                StringTokenizer tokenizer = new StringTokenizer(
                        singersListStr, ";");
                while (tokenizer.hasMoreTokens()) {
                    // Fields are split on ':', so a picture URL with a scheme colon arrives as two
                    // parts. For example, 7:Artist#true:p1:p2 gives id 7, name Artist, fromUlti
                    // true and picture p1:p2.
                    String[] artistInfo = tokenizer.nextToken().split(":");
                    CollectSinger singer = new CollectSinger();
                    singer.setSingerId(artistInfo[0]);
                    // A record without ':' keeps only its id and an empty name.
                    if (artistInfo.length < 2) {
                        singer.setSingerName("");
                    } else {
                        String[] strtemp = artistInfo[1].split("#");
                        // A name stored without '#' falls back to fromUlti false.
                        if (strtemp.length > 1) {
                            singer.setSingerName(strtemp[0]);
                            singer.setFromUlti(Boolean.parseBoolean(strtemp[1]));
                        } else {
                            singer.setSingerName(artistInfo[1]);
                            singer.setFromUlti(false);
                        }

                        // The picture is restored only from four or more parts, by joining parts 2
                        // and 3 around the removed colon. A picture field without a colon (three
                        // parts) is dropped.
                        if (artistInfo.length >= 4) {
                            singer.setSingerSmallPictureUrl(artistInfo[2] + ":"
                                    + artistInfo[3]); // 小头像图片url
                        }
                    }
                    collectSingers.add(singer);
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "getSingersList e=" + e.toString());
            }
        }
        return collectSingers;
    }

    /**
     * 存储格式
     * id1：name1#fromUlti1：小头像图片url1;id2：name2#fromUlti2：小头像图片url2;
     * 
     * @param singers
     */
    public static void saveSingersList(ArrayList<CollectSinger> singers) {
        // A null list leaves the preference untouched, and an empty list stores an empty string.
        // Each record always gets a picture field, so a null URL is written as the text null,
        // which getSingersList ignores because it forms only a third part.
        if (singers != null) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < singers.size(); i++) {
                sb.append(singers.get(i).getSingerId()).append(":")
                        .append(singers.get(i).getSingerName()).append("#")
                        .append(singers.get(i).isFromUlti()).append(":")
                        .append(singers.get(i).getSingerSmallPictureUrl());
                if (i < singers.size() - 1) {
                    sb.append(";");
                }
            }
            MusicPreference.setSingersList(GnMusicApp.getInstance(),
                    sb.toString());
        }
    }

    // ======================================在线精选歌单=================================
    /**
     * 判断歌单是否已经收藏过
     * 
     * @param songlistId
     *            要收藏的歌单ID
     * @return
     */
    public static boolean isSongListHasBeenCollected(long songlistId) {
        // Compares ids with == on long values and stops at the first match. An empty stored string
        // yields false.
        boolean isCollected = false;
        ArrayList<SongList> collectedSongLists = CollectUtil
                .getCollectedSongLists();// 取得收藏过的在线精选歌单
        if (collectedSongLists != null && collectedSongLists.size() != 0) {
            try {
                for (SongList cslist : collectedSongLists) {
                    if (cslist.getSongListId() == songlistId) {
                        isCollected = true;
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "isSongListHasBeenCollected e=" + e.toString());
            }
        }
        return isCollected;
    }
    
    /**
     * 收藏或取消收藏此歌单
     * @param context
     * @param songList
     */
    public static void collectOrCancelColletSongList(Context context,SongList songList) {        
        // Reads the list before the membership check. Removal then rewrites all remaining lists
        // through collectNewSongLists, while a new list is only appended. songList must be
        // non-null, and a parse exception from getCollectedSongLists is not caught here.
        ArrayList<SongList> selectionList = getCollectedSongLists();// 取得收藏歌单列表
        if (isSongListHasBeenCollected(songList.getSongListId())) {
            for (int i = 0; i < selectionList.size(); i++) {
                if (songList.getSongListId() == selectionList.get(i)
                        .getSongListId()) {
                    selectionList.remove(i);
                }
            }
            collectNewSongLists(selectionList);
            showCancelCollectSongListSuccessfullyToast(context);
        } else {
            collectNewSongList(songList);
            showCollectSongListSuccessfullyToast(context);
        }
    }
    
    /**
     * 重新收藏的歌单
     * @param songLists
     */
    public static void collectNewSongLists(ArrayList<SongList> songLists) {
        // Replaces the whole stored string rather than appending. Fields are written in the order
        // id, name, playCount, pictureUrl, description, dataFrom that getCollectedSongLists reads
        // back.
        if (songLists != null) {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < songLists.size(); i++) {
                sb.append(songLists.get(i).getSongListId()).append(":")
                        .append(songLists.get(i).getName()).append(":")// songList名字
                        .append(songLists.get(i).getPlayCount()).append(":")// 收听个数
                        .append(songLists.get(i).getPictureUrl()).append(":")// 图片url
                        .append(songLists.get(i).getDescription()).append(":")// 描述语
                        .append(songLists.get(i).getDataFrom());// 数据来源                    

                if (i < songLists.size() - 1) {
                    sb.append(";");
                }
            }
            LogUtil.i(TAG, "存进去收藏的歌单字符串：" + sb.toString());
            MusicPreference.setOnlineSelectionList(
                    GnMusicApp.getInstance(), sb.toString());
        }
    }

    /**
     * 收藏新的歌单
     * 
     * @param songList
     */
    public static void collectNewSongList(SongList songList) {
        String selectionListStr = MusicPreference
                .getOnlineSelectionList(GnMusicApp.getInstance());// 取得精选列表
        StringBuilder sb = new StringBuilder(selectionListStr);

        // The ';' separator is added only when records already exist, and no duplicate check is
        // made here.
        if (!"".equals(selectionListStr)) {
            sb.append(";");
        }

        sb.append(songList.getSongListId()).append(":").append(songList.getName()).append(":")// songList名字
                .append(songList.getPlayCount()).append(":")// 收听个数
                .append(songList.getPictureUrl()).append(":")// 图片url
                .append(songList.getDescription()).append(":")// 描述语
                .append(songList.getDataFrom());// 数据来源

        MusicPreference.setOnlineSelectionList(GnMusicApp.getInstance(),
                sb.toString());
    }

    /**
     * 返回 精选的歌单
     * 
     * @return
     */
    public static ArrayList<SongList> getCollectedSongLists() {
        ArrayList<SongList> collectedSongList = new ArrayList<SongList>();
        String selectionListStr = MusicPreference
                .getOnlineSelectionList(GnMusicApp.getInstance());// 取得精选列表
        LogUtil.i(TAG, "get collected online songlist string：" + selectionListStr);
        if (!"".equals(selectionListStr)) {// 如果收藏过，这个字符串不为空
            StringTokenizer tokenizer = new StringTokenizer(selectionListStr,
                    ";");
            while (tokenizer.hasMoreTokens()) {
                String[] songlistInfo = tokenizer.nextToken().split(":");
                SongList list = new SongList();
                try {
                    // A non-numeric id becomes -1 instead of failing, so the record is still
                    // listed.
                    list.setSongListId(Long.valueOf(songlistInfo[0]));
                } catch (NumberFormatException e) {
                    list.setSongListId(-1L);
                }
                // Two to five parts set only id, name and the default dataFrom 2. The other fields
                // keep SongList's defaults.
                if (songlistInfo.length >= 2) {
                    list.setName(songlistInfo[1]);
                    list.setDataFrom(2);// 默认是联网数据
                    LogUtil.i(TAG, "s数据来源赋值：" + list.getDataFrom());
                    if (songlistInfo.length >= 6) {// 存储格式为songListId:songListName:playCount:图片url(含一个冒号):描述语:数据来源
                        int last = songlistInfo.length - 1;
                        int descStart = 4;
                        list.setPlayCount(songlistInfo[2]);
                        // With exactly six parts there is no room for a split URL, so part 3 is
                        // the whole picture. Without a leading '//', part 4 starts a description
                        // that itself contained colons.
                        if (songlistInfo.length == 6 || !songlistInfo[4].startsWith("//")) {
                            list.setPictureUrl(songlistInfo[3]); // 图片URL
                        } else {
                            list.setPictureUrl(songlistInfo[3] + ":"
                                    + songlistInfo[4]); // 图片URL
                            descStart = 5;
                        }
                        // Joins every part between the picture and the last one, restoring the
                        // colons the description contained.
                        StringBuilder desc = new StringBuilder(songlistInfo[descStart]);
                        for (int k = descStart + 1; k < last; k++) {
                            desc.append(":").append(songlistInfo[k]);
                        }
                        list.setDescription(desc.toString());// 描述语
                        // Unlike the id, a non-numeric dataFrom is not caught and throws
                        // NumberFormatException out of this method.
                        list.setDataFrom(Integer.valueOf(songlistInfo[last]));// 数据来源
                    }
                }
                collectedSongList.add(list);
            }
            LogUtil.i(TAG, "collectedSongList.size:" + collectedSongList.size());
        }
        return collectedSongList;
    }
        
    private static void showCollectSongListSuccessfullyToast(Context context) {
        Toast.makeText(context,
                R.string.selection_save_successfully, Toast.LENGTH_SHORT)
                .show();
    }
    
    private static void showCancelCollectSongListSuccessfullyToast(Context context) {
        Toast.makeText(context,
                R.string.selection_cancel_successfully, Toast.LENGTH_SHORT)
                .show();
    }
   
}
