/*
 * Files newly added songs into playlists that match other players' folders. The two string
 * resource arrays are parallel: a song whose path contains the folder fragment at index i goes
 * into the playlist named at index i. A static cached selection list, refreshed by
 * getSongListNames, backs the name-to-ID lookup. New playlists are created in the database, added
 * to that list, and the list is saved back; a playlist whose stored ID is -2 gets a database
 * playlist created and its ID rewritten.
 */
package com.android.music.utils;

import android.content.Context;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;

import java.util.ArrayList;
import java.util.Iterator;

public class OtherPlayerSongListManager {
    private static ArrayList<MusicUtils.Selection> mSongLists = null;

    /**
     * Indexed in step with mOtherPlayerSongListNames; both arrays are read once when the class
     * loads.
     */
    private static String[] mOtherPlayerFolderChips = GnMusicApp.getInstance().getResources()
            .getStringArray(R.array.other_player_folder_chips);

    private static String[] mOtherPlayerSongListNames = GnMusicApp.getInstance().getResources()
            .getStringArray(R.array.other_player_songLists);

    /**
     * 修改新增歌曲到其它播放器歌单中。
     * @param path 新增歌曲的路径
     */
    public static void insertNewSongToOtherPlayerSongList(String path) {

        int arrlength = mOtherPlayerFolderChips.length;
        Long songId = Long.valueOf(MusicDBUtils.getIdByPath(GnMusicApp.getInstance(), path));
        // Every matching fragment is handled, so a path containing two fragments lands in two
        // playlists.
        for (int i = 0; i < arrlength; i++) {
            if (path.contains(mOtherPlayerFolderChips[i])) {
                long listId = -2;
                // The existence check must run first, because it reloads mSongLists, which
                // getSongListIdByName and createNewSelection then read and modify.
                if (isOtherPlayerSongListExist(mOtherPlayerSongListNames[i])) {
                    listId = getSongListIdByName(mOtherPlayerSongListNames[i]);
                } else {
                    listId = createNewSelection(mOtherPlayerSongListNames[i]);
                }
                // -2 is both the initial value and what getSongListIdByName returns when no name
                // matches or the matching entry's stored ID is -2. Such lists get a fresh database
                // playlist through insertSongToSongListOfNoSongs.
                if (listId == -2) {
                    insertSongToSongListOfNoSongs(GnMusicApp.getInstance(),
                            mOtherPlayerSongListNames[i], new long[] {
                                songId
                            });
                } else {
                    insertSongToSongList(new long[] {
                        songId
                    }, listId);
                }
            }
        }
    }

    /**
     * 根据歌单名称获取歌单ID。
     * @param songListName 歌单名称
     * @return
     */
    private static long getSongListIdByName(String songListName) {
        long songListId = -2;
        Iterator iter = mSongLists.iterator();
        while (iter.hasNext()) {
            MusicUtils.Selection item = (MusicUtils.Selection) iter.next();
            // There is no early exit, so if several entries share the name, the last one's ID
            // wins.
            if (item.playlistName.equals(songListName)) {
                songListId = item.playlistId;
            }
        }
        return songListId;
    }
    
    /**
     * 创建新的歌单并保存到歌单列表中。
     * @param songListName 歌单名称
     * @return
     */
    private static long createNewSelection(String songListName) {
        MusicUtils.Selection item = new MusicUtils.Selection();
        item.playlistName = songListName;
        item.playlistId = MusicUtils.createPlaylistInDatabase(GnMusicApp.getInstance(),
                item.playlistName);
        mSongLists.add(item);
        // Saving right after adding keeps the persisted selection list in step with the in-memory
        // one.
        MusicUtils.saveSelectionList(mSongLists);
        return item.playlistId;
    }

    /**
     * 插入歌曲到 listId对应的歌单中。
     * @param ids  歌曲id
     * @param listId 歌单id
     */
    public static void insertSongToSongList(long[] ids, long listId) {
        // Only IDs not already in the playlist, as computed by getDiffSongList, are added, so
        // repeating the insert for the same song adds nothing.
        long[] diffIds = MusicUtils.getDiffSongList(GnMusicApp.getInstance(), ids, listId);

        if (diffIds != null && diffIds.length > 0) {
            MusicUtils.addToPlaylistWithoutToast(GnMusicApp.getInstance(), diffIds, listId);
        }
    }

    /**
     * 修改歌单ID为-2的歌单，对应其它访问器的歌曲集合业务。
     * @param context  上下文
     * @param songListName 歌单名称
     * @param ids 歌曲id
     */
    private static void insertSongToSongListOfNoSongs(Context context, String songListName,
            long[] ids) {
        long newId = MusicUtils.createPlaylistInDatabase(context, songListName);

        MusicUtils.addToPlaylistWithoutToast(context, ids, newId);
        Iterator iter = mSongLists.iterator();
        while (iter.hasNext()) {
            MusicUtils.Selection item = (MusicUtils.Selection) iter.next();
            // Every entry with this name gets the new ID, and then the whole list is saved.
            if (item.playlistName.equals(songListName)) {
                item.playlistId = newId;
            }
        }
        MusicUtils.saveSelectionList(mSongLists);
    }

    /**
     * 判断songListName歌单是否存在。
     * @param songListName
     * @return true 表示songListName歌单存在
     *            false 表示songListName歌单不存在
     */
    public static boolean isOtherPlayerSongListExist(String songListName) {
        boolean isExist = false;
        ArrayList<String> allSongListName = getSongListNames();
        Iterator iter = allSongListName.iterator();
        while (iter.hasNext()) {
            String item = (String) iter.next();
            if (songListName.equals(item)) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * 获取歌单名称。
     * @return
     */
    public static ArrayList<String> getSongListNames() {
        mSongLists = MusicUtils.getSelectionList();
        ArrayList<String> allSongListName = new ArrayList<String>();
        for (MusicUtils.Selection s : mSongLists) {
            allSongListName.add(s.playlistName);
        }
        return allSongListName;
    }
}
