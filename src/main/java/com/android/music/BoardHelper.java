/*
 * Loads, caches and stores the board lists of the music center: song boards (playlists) and bill
 * boards (top lists), their tracks, the song-list categories and MV search results. Boards are
 * written to text files under the app data directory. Each board takes one line, with its fields
 * joined by "##", and is read back in the same field order. A few sample tracks per top list go
 * into one preference string. Song boards are handed out five at a time from a static cache whose
 * position is sIndex. Cached bill boards are split in halves that take turns on each
 * getProperBillBoardList call. Category data is kept in preferences for a day.
 */
package com.android.music;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.android.music.boardsort.BoardSortItem;
import com.android.music.boardsort.SortItem;
import com.android.music.network.MakeUrlHelper;
import com.android.music.network.NetException;
import com.android.music.network.service.BaseGetRequest;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.onlineserver.implementor.UltimateMusic;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.StringUtil;
import com.obtatec.music.server.entity.SongListInfoEntity;
import com.obtatec.music.server.entity.TopListEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.ixderex.utils.TextUtil;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐歌单数据获取助手类
 */
public class BoardHelper {
    private static final String LOG_TAG = "BoardHelper";

    /**
     * Values for a BoardItem's board type; getNewestSongBoardList sets SONG_BOARD_TYPE on every
     * board it builds.
     */
    public static final String BILL_BOARD_TYPE = "1";
    public static final String SONG_BOARD_TYPE = "0";

    /**
     * These paths are appended to the app's data directory. Writers create the folder part with
     * mkdir before each write, and a missing file reads as an empty list.
     */
    private static final String SONG_LIST_RELATIVE_PATH = "/SongBoard/SongBoardList.txt";
    private static final String SONG_LIST_RELATIVE_PART_PATH = "/SongBoard/SongBoardListPart.txt";
    private static final String BILL_LIST_RELATIVE_PATH_DEFAULT = "/BillBoard/BillBoardList.txt";
    /**
     * Ends each serialized board, so loadBoardList can read exactly one board per readLine.
     */
    private static final String NEXT_LINE_TOKEN = "\n";

    /**
     * Sent as the count parameter of the top-list track request, so this is the number of tracks
     * asked for per page. In the server branch the caller's begin offset steps by it.
     */
    public static final int EACH_TIME_LOAD_SONG_COUNT = 30;
    public static final String BUNDLE_KEY = "data";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String JSON_KEY_DATA_FROM = "gcf";

    public static final String ID = "id";
    public static final String SONG_LIST_DATA_FROM = "songListFrom";

    /**
     * Splits the fields of one stored board line. String.split takes it as a regular expression,
     * in which "##" matches literally. A field value that holds "##" would shift every later field
     * on load, so writers and readers must keep the same field order.
     */
    private static final String SEP_BOARD_ITEM = "##";
    /**
     * These three separators build the top-list track preference: "__" between artist and title,
     * ";;" between tracks and "::" between boards. For example, two boards give
     * "A__X;;B__Y::C__Z".
     */
    public static final String SEP_MUSIC_INTERNAL = "__";
    public static final String SEP_EACH_MUSIC = ";;";
    public static final String SEP_MUSIC_LIST = "::";

    /**
     * Chooses the field layout that loadBoardList and writeBoardListToFile use: 17 song-board
     * fields or 9 top-list fields.
     */
    private static final int SONG_BOARD_TOKEN=0;
    private static final int TOP_LIST_BOARD_TOKEN=1;

    // 音乐圈 热门歌单 字段
    public static final String BOARD_PLAYCOUNT = "bordPlayCount"; // 播放量
    public static final String BOARD_COUNT = "boardCount"; // 包含音乐数
    public static final String BOARD_COLLECT_ID = "collectId";
    public static final String BOARD_COVER_URL = "boardCoverUrl"; // 封面URL
    public static final String HAS_SONG_LIST_DETAIL_INFO = "has_song_list_detail_info";

    public static final String BOARD_COVER_RESID = "boardCoverId"; // 本地
    public static final String BOARD_TAG = "tagArray";

    /**
     * JSON keys read by getSongBoardDetail. Each one must be present in the response, because
     * getString throws on a missing key.
     */
    private static final String BOARD_PLAY_COUNT = "hot";
    private static final String SONG_BOARD_COVER_URL_LABEL = "plurl";
    private static final String SONG_BOARD_ID_LABEL = "si";//歌单ID
    private static final String SONG_BOARD_TITLE_LABEL = "sn";//歌单标题
    private static final String SONG_BOARD_BG_URL = "purl";//歌单的详情背景
    private static final String SONG_BOARD_DISCRIPTION_LABEL = "dc";//歌单的描述

    /**
     * Page size of loadCachedSongBoard.
     */
    private static final int NUMBER_OF_SONG_BOARD_OF_EVERY_GOT = 5;
    /**
     * Sent as the "p" parameter of the song-list request: 0 for the operation page and 1 for the
     * paged song-list page.
     */
    private static final int GET_SONG_LIST_INFO_FOR_OPERATION = 0;
    private static final int GET_SONG_LIST_INFO_FOR_MORE = 1;
    /**
     * Song boards read from SONG_LIST_RELATIVE_PATH. The list is filled only when it is empty, and
     * sIndex marks the next board to hand out.
     */
    private static ArrayList<BoardItem> sCachedSongBoardList = new ArrayList<BoardItem>();
    /**
     * All bill boards last given to fillAllCachedTopList.
     */
    private static ArrayList<BoardItem> sCachedBillBoardList = new ArrayList<BoardItem>();
    /**
     * Halves of sCachedBillBoardList. getProperBillBoardList builds them on demand and
     * fillAllCachedTopList empties them, so they never outlive the list they were cut from.
     */
    private static ArrayList<BoardItem> sFirstPartBillBoardList = new ArrayList<BoardItem>();
    private static ArrayList<BoardItem> sSecondPartBillBoardList = new ArrayList<BoardItem>();

    private static int sIndex = 0;
    /**
     * setIsShowingMusicCenter replaces this object rather than setting its value. A reference
     * taken earlier from isShowingMusicCenter therefore does not see later replacements.
     */
    private static AtomicBoolean sIsShowingMusicCenter = new AtomicBoolean(false);
    /** Which half of the cached bill boards getProperBillBoardList hands out next. */
    private static boolean sShouldShowFirstPart = true;

    /**
     * Reads the saved top lists and attaches the saved sample tracks to them by position, so track
     * list i goes to board i. With 10 boards and 8 track lists, boards 0 to 7 get tracks and
     * boards 8 and 9 keep none. When there are more track lists than boards, none are attached.
     * The boards are returned even when the tracks cannot be used.
     */
    public static List<BoardItem> loadTopListDataFromLocal(){
        List<BoardItem> topList = loadTopListDataFromFile(GnMusicApp.getInstance());

        if(!MusicUtils.isListEmpty(topList)){
            List<List<TrackInfoItem>> allMusicList = loadTopListMusicListFromLocal();
            // fill the music info
            if(!MusicUtils.isListEmpty(allMusicList)
                    && topList.size() >= allMusicList.size()){
                final int N = allMusicList.size();
                for(int i = 0; i < N; i++){
                    topList.get(i).setMusicList(allMusicList.get(i));
                }
            }else{
                LogUtil.e(LOG_TAG, "loadTopListDataFromLocal invalid music list, reason=" + (
                        MusicUtils.isListEmpty(allMusicList) ? "empty" :
                                ("invalid size " + topList.size() + " - " + allMusicList.size())));
            }
        }else{
            LogUtil.d(LOG_TAG, "loadTopListDataFromLocal empty topList");
        }

        return topList;
    }

    /**
     * 保存榜单数据
     */
    public static void saveTopListDataToLocal(List<BoardItem> topListData) {
        // On empty input nothing is written, so the file and the preference from the last save
        // stay in place.
        if(MusicUtils.isListEmpty(topListData)) {
            LogUtil.d(LOG_TAG, "saveTopListDataToLocal empty data");
        } else {
            // The file and the preference are written from the same list in the same order, which
            // lets loadTopListDataFromLocal pair them by index.
            saveTopListDataToFile(GnMusicApp.getInstance(), topListData);
            saveTopListMusicListToLocal(topListData);
        }
    }

    private static List<BoardItem> loadTopListDataFromFile(Context context){
        String fileName = context.getApplicationInfo().dataDir + BILL_LIST_RELATIVE_PATH_DEFAULT;
        File file = new File(fileName);

        List<BoardItem> topListData = new ArrayList<BoardItem>();

        // A missing file gives an empty list, not null, so callers only need to check the size.
        if(!file.exists()) {
            return topListData;
        }

        topListData = loadBoardList(file, TOP_LIST_BOARD_TOKEN);

        return topListData;
    }

    /**
     * Rewrites the top-list file with every board in the given order. The BillBoard folder is
     * created first, because mkdir makes only the last level of a path and the file cannot exist
     * without it.
     */
    private static void saveTopListDataToFile(Context context, List<BoardItem> topListData){
        LogUtil.d(LOG_TAG, "saveTopListDataToFile");
        String listFileName = context.getApplicationInfo().dataDir + BILL_LIST_RELATIVE_PATH_DEFAULT;
        String listDirName = context.getApplicationInfo().dataDir+"/BillBoard";

        createNewDirIfNotExsit(listDirName);

        File file = new File(listFileName);
        File parentDir = new File(listDirName);

        LogUtil.d(LOG_TAG, "parentDir exsit =="+ parentDir.exists());

        deleteOldAndCreateNewFile(file);	

        writeBoardListToFile(file, topListData, TOP_LIST_BOARD_TOKEN);
    }

    /**
     * 保存部分榜单歌曲信息
     */
    private static void saveTopListMusicListToLocal(List<BoardItem> listData){
        {
            if(MusicUtils.isListEmpty(listData)){
                LogUtil.d(LOG_TAG, "saveTopListMusicListToLocal empty list");
                return;
            }

            try {
                StringBuilder data = new StringBuilder();

                int N = listData.size();
                for(int i = 0; i < N; i++){
                    List<TrackInfoItem> musicList = listData.get(i).getMusicList();
                    if(musicList == null || musicList.size() == 0){
                        data.append(SEP_MUSIC_LIST);
                        continue;
                    }

                    // At most three tracks per board are stored. A board with no tracks writes
                    // an empty slot, so later boards keep their positions.
                    int M = Math.min(3, musicList.size());
                    for(int j = 0; j < M; j++){
                        TrackInfoItem item = musicList.get(j);
                        // StringBuilder appends a null artist or title as the text "null", and the
                        // load reads it back as that text.
                        data.append(item.getArtist()).append(SEP_MUSIC_INTERNAL).append(item.getTitle()).append(SEP_EACH_MUSIC);
                    }

                    // Drops the ";;" after the last track, so "A__X;;B__Y;;" becomes "A__X;;B__Y".
                    data.delete(data.lastIndexOf(SEP_EACH_MUSIC), data.length());
                    data.append(SEP_MUSIC_LIST);
                }

                // Every board appends "::", so this removes only the last one. Empty slots left at
                // the end are dropped by the split on load.
                if(data.lastIndexOf(SEP_MUSIC_LIST) > -1){
                    data.delete(data.lastIndexOf(SEP_MUSIC_LIST), data.length());
                }

                LogUtil.d(LOG_TAG, "saveTopListMusicListToLocal data=" + data.toString());

                // The whole text goes into one preference value and replaces the previous one.
                MusicPreference.setToplistData(GnMusicApp.getInstance(), data.toString());

            } catch (Exception e) {
                // Any exception, for example from a board's track list, is printed, and the
                // preference keeps its old value.
                e.printStackTrace();
            }
        }
    }

    /**
     * 从本地加载部分榜单歌曲的信息
     */
    private static List<List<TrackInfoItem>> loadTopListMusicListFromLocal(){
        // Rebuilds one track list per board from the preference string, in board order. It returns
        // null when nothing is stored, when fewer than three board slots remain, or on any parse
        // error.
        try {
            String localData = MusicPreference.getToplistData(GnMusicApp.getInstance());

            if(TextUtils.isEmpty(localData)){
                LogUtil.d(LOG_TAG, "loadTopListMusicListFromLocal empty");
                return null;
            }

            // String.split drops trailing empty strings, so trailing boards without tracks
            // disappear. "A__X::B__Y::::" gives two entries and counts as not sufficient, while
            // "A__X::::B__Y" gives three entries with an empty middle one.
            String[] strs = localData.split(SEP_MUSIC_LIST);
            if( strs == null || strs.length < 3) {
                LogUtil.d(LOG_TAG, "loadTopListMusicListFromLocal not sufficient");
                return null;
            }

            List<List<TrackInfoItem>> data = new ArrayList<List<TrackInfoItem>>(strs.length);

            for(int i = 0; i < strs.length; i++){
                List<TrackInfoItem> musicList = new ArrayList<TrackInfoItem>();

                // An empty slot splits to one empty string, which the check below skips, so that
                // board gets an empty list rather than none.
                String[] strsSub = strs[i].split(SEP_EACH_MUSIC);
                for(int j = 0; j < strsSub.length; j++){
                    if(strsSub[j].length() == 0){
                        continue;
                    }
                    // A track with no "__" splits to one element. Index 1 then throws, and the
                    // catch below returns null for the whole load.
                    String[] strsSub2 = strsSub[j].split(SEP_MUSIC_INTERNAL);

                    TrackInfoItem trackInfoItem = new TrackInfoItem();
                    trackInfoItem.setArtist(strsSub2[0]);
                    trackInfoItem.setTitle(strsSub2[1]);
                    musicList.add(trackInfoItem);
                }

                data.add(musicList);
            }

            return data;
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "loadTopListMusicListFromLocal failed");
            e.printStackTrace();
        }

        return null;
    }

    /**
     * An unknown token gives null, which loadBoardList would add to its list as it is.
     */
    private static BoardItem getBoardItemByToken(int boardToken, String[] serializedBoardItem){
        BoardItem boardItem = null;
        if(boardToken == SONG_BOARD_TOKEN){
            boardItem = makeSongBoardItem(serializedBoardItem);
        }else if(boardToken == TOP_LIST_BOARD_TOKEN){
            boardItem = makeTopListItem(serializedBoardItem);
        }else{
            LogUtil.e(LOG_TAG, "getBoardItemByToken invalid type " + boardToken);
        }

        return boardItem;
    }

    private static String transformBoardItemToLine(int boardToken, BoardItem boardItem){
        String line = null;
        if(boardToken == SONG_BOARD_TOKEN){
            line = transformSongBoardItemToLine(boardItem);
        }else if(boardToken == TOP_LIST_BOARD_TOKEN){
            line = transformTopListItemToLine(boardItem);
        }else{
            LogUtil.e(LOG_TAG, "transformBoardItemToLine invalid type " + boardToken);
        }

        return line;
    }

    /**
     * Reads the nine top-list fields at the indices where transformTopListItemToLine writes them.
     * A short line or a non-numeric number field stops at the failing field. The catch keeps what
     * was already set, so the board is returned partly filled rather than dropped.
     */
    private static BoardItem makeTopListItem(String[] serializedBoardItem) {
        BoardItem boardItem = new BoardItem();
        try {
            boardItem.setBoardId(serializedBoardItem[0]);
            boardItem.setBoardTitle(serializedBoardItem[1]);
            boardItem.setBackgroundUrl(serializedBoardItem[2]);
            boardItem.setBoardType(serializedBoardItem[3]);
            boardItem.setListenerNum(serializedBoardItem[4]);
            boardItem.setStartColor(serializedBoardItem[5]);
            boardItem.setEndColor(serializedBoardItem[6]);
            boardItem.setBoardPicVersion(Integer.parseInt(serializedBoardItem[7]));
            boardItem.setSongListDataFrom(Integer.parseInt(serializedBoardItem[8]));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "makeTopListItem failed");
            e.printStackTrace();
        }

        return boardItem;
    }

    /**
     * A null board writes an empty string and so leaves no line.
     */
    private static String transformTopListItemToLine(BoardItem boardItem) {
        if(boardItem == null){
            LogUtil.e(LOG_TAG, "transformTopListItemToLine null item");
            return "";
        }

        StringBuilder sb = new StringBuilder();

        // The field order here must match the indices in makeTopListItem. The two ints are written
        // as decimal text so that parseInt can read them back.
        sb.append(boardItem.getBoardId()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBoardTitle()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBackgroundUrl()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBoardType()).append(SEP_BOARD_ITEM)
                .append(boardItem.getListenerNum()).append(SEP_BOARD_ITEM)
                .append(boardItem.getStartColor()).append(SEP_BOARD_ITEM)
                .append(boardItem.getEndColor()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBoardPicVersion()).append(SEP_BOARD_ITEM)
                .append(boardItem.getSongListDataFrom()).append(NEXT_LINE_TOKEN);

        return sb.toString();
    }

    /**
     * Reads the 17 song-board fields in the order transformSongBoardItemToLine writes them, and
     * parses only the last one as an int. As in makeTopListItem, a failure leaves a partly filled
     * board that is still returned.
     */
    private static BoardItem makeSongBoardItem(String[] serializedBoardItem) {
        BoardItem boardItem = new BoardItem();
        try {
            boardItem.setBoardId(serializedBoardItem[0]);
            boardItem.setBoardTitle(serializedBoardItem[1]);
            boardItem.setPlayedNumbers(serializedBoardItem[2]);
            boardItem.setPreferedNumber(serializedBoardItem[3]);
            boardItem.setBackgroundUrl(serializedBoardItem[4]);
            boardItem.setBoardBackgroundPath(serializedBoardItem[5]);
            boardItem.setUserIconUrl(serializedBoardItem[6]);
            boardItem.setLastUpdateTime(serializedBoardItem[7]);
            boardItem.setBoardDiscription(serializedBoardItem[8]);
            boardItem.setBoardReferee(serializedBoardItem[9]);
            boardItem.setBoardCoverUrl(serializedBoardItem[10]);

            boardItem.setBoardType(serializedBoardItem[11]);
            boardItem.setStartColor(serializedBoardItem[12]);
            boardItem.setEndColor(serializedBoardItem[13]);
            boardItem.setBoardSmallPicUrl(serializedBoardItem[14]);
            boardItem.setLabel(serializedBoardItem[15]);
            boardItem.setSongListDataFrom(Integer.parseInt(serializedBoardItem[16]));
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "makeSongBoardItem failed");
            e.printStackTrace();
        }

        return boardItem;
    }

    private static String transformSongBoardItemToLine(BoardItem boardItem) {

        if(boardItem == null){
            LogUtil.e(LOG_TAG, "transformSongBoardItemToLine null item");
            return "";
        }

        StringBuilder sb = new StringBuilder();
        // The field order here must match indices 0 to 16 in makeSongBoardItem. A null getter
        // result is written as "null" and loads back as that text.
        sb.append(boardItem.getBoardId()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBoardTitle()).append(SEP_BOARD_ITEM)
                .append(boardItem.getPlayedNumbers()).append(SEP_BOARD_ITEM)
                .append(boardItem.getPreferedNumber()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBackgroundUrl()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBoardBackgroundPath()).append(SEP_BOARD_ITEM)
                .append(boardItem.getUserIconUrll()).append(SEP_BOARD_ITEM)
                .append(boardItem.getLastUpdateTime()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBoardDiscription()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBoardReferee()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBoardCoverUrl()).append(SEP_BOARD_ITEM)

                .append(boardItem.getBoardType()).append(SEP_BOARD_ITEM)
                .append(boardItem.getStartColor()).append(SEP_BOARD_ITEM)
                .append(boardItem.getEndColor()).append(SEP_BOARD_ITEM)
                .append(boardItem.getBoardSmallPicUrl()).append(SEP_BOARD_ITEM)
                .append(boardItem.getLabel()).append(SEP_BOARD_ITEM)
                .append(boardItem.getSongListDataFrom()).append(NEXT_LINE_TOKEN);

        return sb.toString();
    }

    /**
     * Returns the next page of up to five cached song boards and moves sIndex past it. With 12
     * cached boards, successive calls return boards 0-4, then 5-9, then 10-11 with sIndex set to
     * 12. After that every call returns an empty list until the cache is cleared.
     */
    private static ArrayList<BoardItem> getSongBoardListByIndex(){
        int size = sCachedSongBoardList.size();
        int indexEnd = sIndex + NUMBER_OF_SONG_BOARD_OF_EVERY_GOT;
        ArrayList<BoardItem> boardList = new ArrayList<BoardItem>();

        // When the page would reach or pass the end, for example size 10 with sIndex 5 and end 10,
        // the else branch takes the rest and pins sIndex to the size.
        if(size > indexEnd){
            for(int i = sIndex; i <  indexEnd ; i++){
                boardList.add(sCachedSongBoardList.get(i));
            }

            sIndex += NUMBER_OF_SONG_BOARD_OF_EVERY_GOT;
        }else{
            for(int i = sIndex; i < size; i++){
                boardList.add(sCachedSongBoardList.get(i));
            }

            sIndex = size;
        }

        return boardList;
    }

    /** The next page of the song boards saved by saveSongBoardListToFile; the file is read when the cache is empty. */
    public static ArrayList<BoardItem> loadCachedSongBoard(Context context) {
        // The file is read only when the cache is empty, and sIndex restarts at 0 with it, so
        // paging always begins at the first saved board.
        if (sCachedSongBoardList.isEmpty()) {
            sIndex = 0;
            sCachedSongBoardList.addAll(getSongBoardListFromFile(context));
        }
        return getSongBoardListByIndex();
    }

    public static boolean isCachedSongBoardListEmpty() {
        return sCachedSongBoardList.isEmpty();
    }

    /** The shown list is back to its first page: the cache starts again after that page. */
    public static void resetSongBoardListIndex(Context context) {
        // Clearing forces a fresh read of the file, so a list saved since the last read is picked
        // up.
        clearCachedSongBoardList();
        // The page returned here is dropped; only its move of sIndex past the first page matters.
        loadCachedSongBoard(context);
    }

    /**
     * Replaces the saved song boards but leaves sCachedSongBoardList unchanged.
     * loadCachedSongBoard sees the new boards only after the cache is cleared, for example by
     * resetSongBoardListIndex.
     */
    public static void saveSongBoardListToFile(Context context, List<BoardItem> songBoardList) {
        createNewDirIfNotExsit(context.getApplicationInfo().dataDir + "/SongBoard");
        File file = new File(context.getApplicationInfo().dataDir + SONG_LIST_RELATIVE_PATH);
        deleteOldAndCreateNewFile(file);
        writeBoardListToFile(file, songBoardList, SONG_BOARD_TOKEN);
    }

    /** The song boards from the request's begin index on, from the server; empty when none come. */
    public static ArrayList<BoardItem> getNewestSongBoardList(Context context, RequestSongBoardParam param) {
        ArrayList<BoardItem> boardList = new ArrayList<BoardItem>();
        // The page number comes from the begin index. With begin 20 and count 10 the request asks
        // for page 3, and begin 25 also gives page 3 because of integer division. A count of 0
        // throws ArithmeticException, which the NetException catch does not take.
        int count = param.getRequestBoardCount();
        try {
            List<SongListInfoEntity> songLists = getSongListInfoForSongListPage(
                    param.getRequestBeginIndex() / count + 1, count);
            // A null parse result leaves the list empty.
            if (songLists != null) {
                for (SongListInfoEntity each : songLists) {
                    BoardItem item = new BoardItem();
                    item.setBoardId(each.getId());
                    item.setBoardTitle(each.getName());
                    item.setBoardDiscription(each.getDescription());
                    item.setBoardCoverUrl(each.getPictureUrl());
                    item.setBackgroundUrl(each.getLargePictureUrl());
                    item.setPlayedNumbers(each.getHot());
                    item.setBoardType(SONG_BOARD_TYPE);
                    item.setSongListDataFrom(each.getGetContentFrom());
                    boardList.add(item);
                }
            }
        } catch (NetException e) {
            // A network failure is only logged and also yields an empty list, so callers cannot
            // tell it apart from a server that sent no boards.
            LogUtil.e(LOG_TAG, "getNewestSongBoardList " + e);
        }
        return boardList;
    }

    /** The saved bill boards; the first half of them, the second half follows in getProperBillBoardList. */
    public static ArrayList<BoardItem> loadCachedBillBoard(Context context) {
        // The file is read again on every call. Filling the cache clears both halves, so they are
        // cut again from this content.
        fillAllCachedTopList(loadTopListDataFromFile(context));
        // Forces the first half even if an earlier call left the toggle on the second.
        sShouldShowFirstPart = true;
        return getProperBillBoardList();
    }

    /** The bill boards from the server, saved; their first half (empty when none come). */
    public static ArrayList<BoardItem> getNewestBillBoardList(Context context) {
        List<BoardItem> topList = getAllTopListFromServer();
        // getAllTopListFromServer gives null on a network error, a parse error or an empty array.
        // In those cases nothing is saved and the caches keep their old boards.
        if (topList == null) {
            return new ArrayList<BoardItem>();
        }
        // Only the board file is rewritten here; the sample-track preference keeps what it held.
        saveTopListDataToFile(context, topList);
        fillAllCachedTopList(topList);
        sShouldShowFirstPart = true;
        return getProperBillBoardList();
    }

    /** The half of the cached bill boards to show now; the other half comes on the next call. */
    public static ArrayList<BoardItem> getProperBillBoardList() {
        // The halves are cut only once after each fillAllCachedTopList call, since that call
        // empties them.
        if (sFirstPartBillBoardList.isEmpty()) {
            // The first half takes the extra board of an odd count. 7 boards give halves of 4 and
            // 3, 1 board gives 1 and 0, and no boards give two empty halves.
            int half = (sCachedBillBoardList.size() + 1) / 2;
            sFirstPartBillBoardList.addAll(sCachedBillBoardList.subList(0, half));
            sSecondPartBillBoardList.addAll(sCachedBillBoardList.subList(half, sCachedBillBoardList.size()));
        }
        // A copy is returned, so callers may change it without touching the cached halves.
        ArrayList<BoardItem> part = new ArrayList<BoardItem>(
                sShouldShowFirstPart ? sFirstPartBillBoardList : sSecondPartBillBoardList);
        // Successive calls return the first half, then the second, then the first again, and so
        // on.
        sShouldShowFirstPart = !sShouldShowFirstPart;
        return part;
    }

    /**
     * Sets which half the next getProperBillBoardList call returns: true means the first half.
     */
    public static void setShouldShowFirstPart(boolean shouldShowFirstPart) {
        sShouldShowFirstPart = shouldShowFirstPart;
    }

    public static void setIsShowingMusicCenter(AtomicBoolean isShowing) {
        sIsShowingMusicCenter = isShowing;
    }

    public static AtomicBoolean isShowingMusicCenter() {
        return sIsShowingMusicCenter;
    }

    /**
     * Also resets the page position, so the next loadCachedSongBoard reads the file again from its
     * first board.
     */
    public static void clearCachedSongBoardList(){
        sIndex = 0;
        sCachedSongBoardList.clear();
    }

    public static void logBomHead(String jsonString){
        // logs when the text starts with a BOM header
        if(jsonString != null && jsonString.startsWith("\uFEFF")){
            LogUtil.i(LOG_TAG, "LogBomHead");
        }
    }

    /**
     * Writes to a file separate from saveSongBoardListToFile. Only getSongBoardPartListFromFile
     * reads it, and no cache changes.
     */
    public static void saveSongBoardPartListToFile(Context context, List<BoardItem> songBoardList){
        String listFileName = context.getApplicationInfo().dataDir
                + SONG_LIST_RELATIVE_PART_PATH;
        String listDirName = context.getApplicationInfo().dataDir + "/SongBoard";

        createNewDirIfNotExsit(listDirName);

        File file = new File(listFileName);

        deleteOldAndCreateNewFile(file);	

        writeBoardListToFile(file, songBoardList, SONG_BOARD_TOKEN);
    }

    /**
     * Writes one line per board in the layout chosen by boardToken. It uses UTF-8, which is the
     * charset loadBoardList reads with.
     */
    private static void writeBoardListToFile(File file, List<BoardItem> boardItemList, int boardToken) {
        FileOutputStream fileOutStream = null;
        OutputStreamWriter osw = null;
        try {
            fileOutStream = new FileOutputStream(file);
            osw = new OutputStreamWriter(fileOutStream, "UTF-8");

            for (BoardItem boardItem : boardItemList) {
                String line = transformBoardItemToLine(boardToken, boardItem);
                osw.write(line);
            }

            // 写入缓存
            MusicPreference.setHasMusicTribeCache(GnMusicApp.getInstance(), true);
        } catch (Exception e) {
            // An exception after some lines leaves those lines in the file and leaves the cache
            // flag unset.
            LogUtil.d(LOG_TAG, "write everySongBoardContent error");
            e.printStackTrace();
        } finally{
            // The writer is closed first so its buffered characters are flushed to the stream;
            // closing the stream first would lose them. Closing the writer also closes the stream,
            // so the second close finds it already closed.
            closeStream(osw);
            closeStream(fileOutStream);
        }
    }

    private static void closeStream(Closeable stream){
        if(stream != null){
            try {
                stream.close();
            } catch (IOException e) {
                LogUtil.e(LOG_TAG, "closeStream failed");
                e.printStackTrace();
            }
        }
    }

    /**
     * A failure to delete or create is only logged, and callers go on writing. FileOutputStream
     * creates or truncates the file on its own when writing starts.
     */
    private static void deleteOldAndCreateNewFile(File file) {
        if (file.exists()) {
            if (file.delete() == false) {
                LogUtil.i(LOG_TAG, "deleteOldAndCreateNewFile");
            }
        }

        try {
            file.createNewFile();
        } catch (IOException e) {
            LogUtil.e(LOG_TAG, "create file error");
            e.printStackTrace();
        }
    }

    /**
     * mkdir creates only the last folder of the path, so the parent data directory must already
     * exist. A failure is only logged.
     */
    private static void createNewDirIfNotExsit(String name) {
        File file = new File(name);
        if (file.exists() == false) {
            if (file.mkdir() == false) {
                LogUtil.i(LOG_TAG, "createNewDirIfNotExsit");
            }
        }
    }

    /**
     * Reads the file saved by saveSongBoardListToFile; a missing file gives an empty list.
     */
    @SuppressWarnings("unused")
    private static ArrayList<BoardItem> getSongBoardListFromFile(Context context) {
        String fileName = context.getApplicationInfo().dataDir + SONG_LIST_RELATIVE_PATH;
        
        LogUtil.d(LOG_TAG, "filePath=="+fileName);
        
        File file = new File(fileName);

        if(!file.exists()) {
            return new ArrayList<BoardItem>();
        }

        return loadBoardList(file, SONG_BOARD_TOKEN);
    }
    
    /**
     * Reads the file written by saveSongBoardPartListToFile; a missing file gives an empty list.
     */
    public static ArrayList<BoardItem> getSongBoardPartListFromFile(Context context) {
        String fileName = context.getApplicationInfo().dataDir + SONG_LIST_RELATIVE_PART_PATH;
       
        
        LogUtil.d(LOG_TAG, "filePath=="+fileName);
        Log.i("d", "filePath=="+fileName);
        
        File file = new File(fileName);

        if(!file.exists()) {
            return new ArrayList<BoardItem>();
        }

        return loadBoardList(file, SONG_BOARD_TOKEN);
    }

    /**
     * Reads the file as UTF-8, one board per line, and builds each board through
     * getBoardItemByToken. The result is all or nothing: an exception while reading or while
     * closing empties the list.
     */
    private static ArrayList<BoardItem> loadBoardList(File file, int boardToken) {
        ArrayList<BoardItem> boardList = new ArrayList<BoardItem>();
        InputStreamReader reader = null;
        BufferedReader bufferReader = null;
        boolean catchException = false;

        try {
            FileInputStream inputStream = new FileInputStream(file);
            reader = new InputStreamReader(inputStream, "UTF-8");
            bufferReader = new BufferedReader(reader);
            String tempString = null;

            while ((tempString = bufferReader.readLine()) != null) {
                String[] boardItemData = tempString.split(SEP_BOARD_ITEM);

                // An empty line still passes this check. It splits to one empty field and becomes
                // a board with only an empty id.
                if (boardItemData == null || boardItemData.length <= 0) {
                    continue;
                }

                BoardItem boardItem = getBoardItemByToken(boardToken, boardItemData);

                boardList.add(boardItem);
            }
        } catch (Exception e) {
            catchException = true;
            LogUtil.d(LOG_TAG, "getSongBoardList error");
            e.printStackTrace();
        } finally {

            // Closing the BufferedReader also closes the reader and file stream under it. A close
            // failure also discards what was read.
            catchException |= hasExceptionWhenCloseStream(bufferReader);

            if (catchException) {
                boardList.clear();
            }
        }

        return boardList;
    }

    /**
     * 关闭流时检查是否发生异常
     * 
     * @return 
     * 如果关闭时产生了异常，则返回true 否则返回false
     */
    private static boolean hasExceptionWhenCloseStream(BufferedReader is) {
        boolean hasException = false;
        
        if (null != is) {
            try {
                is.close();
            } catch (IOException e) {
                hasException = true;
                e.printStackTrace();
            }
        }
        
        return hasException;
    }

    /**
     * Fetches all top lists in one GET request for page 1 with 100 entries, and turns each
     * TopListEntity into a BoardItem. The result is null, never an empty list, when the request
     * fails, when the JSON cannot be parsed, or when the "s" array is empty.
     */
    public static List<BoardItem> getAllTopListFromServer() {
        BaseGetRequest<List<BoardItem>> request = new BaseGetRequest<List<BoardItem>>(GnMusicApp.getInstance()) {

            @Override
            protected List<BoardItem> parseJson(String json) throws NetException {
                LogUtil.d("BaseGetRequest", "getAllTopListFromServer: " + json);

                List<TopListEntity> all = null;
                List<BoardItem> boardItems = null;
                try {
                    JsonElement jsonArray = new JsonParser().parse(json)
                            .getAsJsonObject().get("s");
                    Type listType = new TypeToken<List<TopListEntity>>() {
                    }.getType();
                    all = new Gson().fromJson(jsonArray, listType);

                    if (all != null && all.size() > 0) {
                        boardItems = new ArrayList<BoardItem>();
                        for (TopListEntity each : all) {
                            boardItems.add(BoardItem.createFrom(each));
                        }
                    }
                } catch (Exception e) {
                    // A parse error is logged and leaves boardItems null, which reaches the caller
                    // as no data.
                    LogUtil.e("BaseGetRequest", "fail to parse TopList-BoardItem json");
                }
                return boardItems;
            }

            @Override
            protected String makeUrl() throws NetException {
                // 一次获取100个列表
                String fix = "atmdlist.do?";
                String var = "&pn=1&ps=100";
                return OnlineUtil.getRequestUrl(fix, var);
            }
        };

        List<BoardItem> result = null;
        try {
            result = request.getData();
        } catch (NetException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Replaces the cached bill boards and empties both halves, so the next getProperBillBoardList
     * cuts new ones. addAll throws NullPointerException on a null list; loadCachedBillBoard and
     * getNewestBillBoardList both pass non-null lists.
     */
    public static void fillAllCachedTopList(List<BoardItem> topList) {
        sCachedBillBoardList.clear();
        sFirstPartBillBoardList.clear();
        sSecondPartBillBoardList.clear();
        sCachedBillBoardList.addAll(topList);
    }

    public static List<TrackInfoItem> getAllSongByTopListId(int topListDataFrom, String topListId,
            int pageIndex, int pageNumber) {

        List<TrackInfoItem> tracks = null;
        // The server source goes to this app's server. Its parsing fills only artist, title and
        // id, so fillSongsInfos completes the tracks. In this branch pageIndex is the begin offset,
        // pageNumber is ignored, and the page size is EACH_TIME_LOAD_SONG_COUNT.
        if (topListDataFrom == AppConsts.REQUEST_MUSIC_DATA_FROM_SERVER) {
            tracks = getAllSongByTopListIdFromServer(topListId, pageIndex);
            tracks = RealServerFactory.getOnlineMusicServer().fillSongsInfos(tracks);
        } else {
            // Other sources receive the page index and page size unchanged.
            tracks = RealServerFactory.getOnlineMusicServer().getMusicListByTopListId(topListId,
                    pageIndex, pageNumber);
        }

        return tracks;
    }

    /**
     * Requests one page of a top list's tracks, starting at beginNumber. A null response gives an
     * empty list, whereas getAllSongBySongListIdFromServer returns null in that case.
     */
    public static List<TrackInfoItem> getAllSongByTopListIdFromServer(String id, int beginNumber) {
        List<TrackInfoItem> dataList = new ArrayList<TrackInfoItem>();
        String url = getTopListCorrectRequestUrl(id, beginNumber);
        LogUtil.d(LOG_TAG, "requestUrl ==" + url);

        String data = OnlineUtil.getResponseStringByHttpsURLConnection(url, "GET");
        if (data != null) {
            dataList = parseJson(data);
        }

        return dataList;
    }

    /**
     * Reads the "s" array. Any error, including a missing key, gives an empty list rather than the
     * tracks parsed before the error.
     */
    private static List<TrackInfoItem> parseJson(String data) {
        List<TrackInfoItem> dataList = new ArrayList<TrackInfoItem>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("s");

            if (jsonArray != null) {
                fillSongListOfTopList(dataList, jsonArray);
            }
        } catch (Exception e) {
            LogUtil.d(LOG_TAG, "get top list exception");
            e.printStackTrace();

            if (dataList != null) {
                dataList.clear();
            }
        }
        return dataList;
    }

    /**
     * Each array element becomes one track, with artist from "a", title from "n" and id from "i".
     * Missing keys leave the track's defaults in place. The id fills both the SDK id and the song
     * id. A non-numeric id throws up to parseJson, which then empties the list.
     */
    private static void fillSongListOfTopList(List<TrackInfoItem> dataList, JSONArray jsonArray)
            throws JSONException {
        TrackInfoItem song = null;
        JSONObject jsonSongObject = null;
        int jsonArrayLength = jsonArray.length();

        for (int i = 0; i < jsonArrayLength; i++) {
            jsonSongObject = jsonArray.getJSONObject(i);
            song = new TrackInfoItem();

            if (jsonSongObject.has("a")) {
                song.setArtist(jsonSongObject.getString("a"));
            }

            if (jsonSongObject.has("n")) {
                song.setTitle(jsonSongObject.getString("n"));
            }

            if (jsonSongObject.has("i")) {
                song.setSDKSongId(jsonSongObject.getInt("i"));
                song.setSongId(jsonSongObject.getInt("i"));
            }

            dataList.add(song);
        }
    }

    /**
     * Builds the URL for a page of tracks. With id "7" and beginNumber 30 it holds
     * "list=7&begin=30&count=30", followed by model and version. The id is appended as given.
     */
    private static String getTopListCorrectRequestUrl(String id, int beginNumber) {
        StringBuilder requestUrl = new StringBuilder();
        requestUrl.append(OnlineUtil.getTestOrProductAps())
                .append("/music/api/atmdlistmusic.do?list=").append(id).append("&begin=")
                .append(beginNumber).append("&count=").append(EACH_TIME_LOAD_SONG_COUNT)
                .append("&mt=").append(DeviceUtil.getModelTpye()).append("&v=")
                .append(DeviceUtil.getVersionName());

        return requestUrl.toString();
    }

    public static List<TrackInfoItem> getAllSongBySongListId(String id, int songListDataFrom) {
        List<TrackInfoItem> dataList = null;
        // The server source goes to this app's server and fillSongsInfos completes the tracks.
        // Other values ask the online music server directly.
        if (songListDataFrom == AppConsts.REQUEST_MUSIC_DATA_FROM_SERVER) {
            dataList = getAllSongBySongListIdFromServer(id);
            dataList = RealServerFactory.getOnlineMusicServer().fillSongsInfos(dataList);
        } else {
            dataList = RealServerFactory.getOnlineMusicServer().getSongListById(id);
        }
        return dataList;
    }

    /**
     * Returns null when the request gives no response, and an empty list when the JSON cannot be
     * read, so callers see two different kinds of empty result.
     */
    public static ArrayList<TrackInfoItem> getAllSongBySongListIdFromServer(String id) {
        ArrayList<TrackInfoItem> dataList = new ArrayList<TrackInfoItem>();
        String data = OnlineUtil.getResponseStringByHttpsURLConnection(getCorrectSongListUrl(id),
                "GET");

        if (data == null) {
            return null;
        }

        // Fills dataList in place and returns the same list.
        dataList = parseSongListJson(dataList, data);
        return dataList;
    }

    /**
     * Reads the "songs" array into tracks. On any error the tracks added so far are removed, so
     * the result is all or nothing.
     */
    private static ArrayList<TrackInfoItem> parseSongListJson(ArrayList<TrackInfoItem> dataList,
            String data) {
        TrackInfoItem song = null;
        JSONObject jsonObject;
        JSONObject jsonSongObject;

        try {
            jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("songs");

            if (jsonArray != null) {
                int jsonArrayLength = jsonArray.length();
                for (int i = 0; i < jsonArrayLength; i++) {
                    jsonSongObject = jsonArray.getJSONObject(i);

                    song = new TrackInfoItem();

                    setSongTitleAndArtist(jsonSongObject, song);

                    dataList.add(song);
                }
            }
        } catch (Exception e) {
            LogUtil.d(LOG_TAG, "get song list exception");
            e.printStackTrace();
            dataList.clear();
        }
        return dataList;
    }

    /**
     * Copies the artist from "sgn", the title from "sn", the id from "si" and the small picture
     * from "sp", each only when present. The id arrives as text, and StringUtil turns it into a
     * long that fills both the SDK id and the song id.
     */
    private static void setSongTitleAndArtist(JSONObject jsonSongObject, TrackInfoItem song)
            throws JSONException {
        if (jsonSongObject.has("sgn")) {
            song.setArtist(jsonSongObject.getString("sgn"));
        }

        if (jsonSongObject.has("sn")) {
            song.setTitle(jsonSongObject.getString("sn"));
        }
        if (jsonSongObject.has("si")) {
        	String songId = jsonSongObject.getString("si");
        	long sdksongId = StringUtil.transeStringToLong(songId);
        	
        	song.setSDKSongId(sdksongId);
        	song.setSongId(sdksongId);
        }

        if (jsonSongObject.has("sp")) {
            // 歌曲小图
            song.setSmallPicPath(jsonSongObject.getString("sp"));
        }
    }

    private static String getCorrectSongListUrl(String id) {
        String url = OnlineUtil.getTestOrProductAps() + "/music/api/atmdSongListSongsGet.do" + "?si="
                + id + "&v=" + DeviceUtil.getVersionName() + "&imei=" + DeviceUtil.getIMEI()
                + "&mt=" + DeviceUtil.getModelTpye();
        return url;
    }
    
    private static String getSongBoardDetailRequestUrl(String si){
        String url = OnlineUtil.getTestOrProductAps() + "/music/api/atmdSonglistitem.do?v="
                + DeviceUtil.getVersionName()
                + "&si="+si+"&imei=" + DeviceUtil.getIMEI();

        return url;
    }

    /**
     * Fetches the detail of one song board. It returns null when there is no response, when the
     * JSON is malformed, or when any of the six keys is missing. In the last two cases getString
     * throws and the catch discards the half-filled board.
     */
    public static BoardItem getSongBoardDetail(String si){
        BoardItem board = null;
        String respJson = OnlineUtil.getResponseStringByHttpsURLConnection(getSongBoardDetailRequestUrl(si), "GET");
        if (respJson == null) {
            return board;
        }

        board = new BoardItem();
        try {
            JSONObject jsonObject = new JSONObject(respJson);
            board.setBoardId(jsonObject.getString(BoardHelper.SONG_BOARD_ID_LABEL));
            board.setBoardTitle(jsonObject.getString(BoardHelper.SONG_BOARD_TITLE_LABEL));
            board.setPlayedNumbers(jsonObject.getString(BoardHelper.BOARD_PLAY_COUNT));

            board.setBackgroundUrl(jsonObject.getString(BoardHelper.SONG_BOARD_BG_URL));//背景URL
            board.setBoardDiscription(jsonObject.getString(BoardHelper.SONG_BOARD_DISCRIPTION_LABEL));
            board.setBoardCoverUrl(jsonObject.getString(BoardHelper.SONG_BOARD_COVER_URL_LABEL));

        } catch (Exception e) {
            e.printStackTrace();
            board = null;
        }

        return board;
    }
    
    private static String geBoardSortRequestUrl(){
        String url = OnlineUtil.getTestOrProductAps() + "/music/api/songlistTagsGet?st=5&v="
                + DeviceUtil.getVersionName();
        return url;
    }

    /**
     * Asks for a refetch when nothing usable is stored or when the stored copy is older than one
     * day. For example, data stored at noon is refetched by a call one minute after noon on the
     * next day.
     */
    private static boolean needUpdateBoardSortItems(){
        String cachedJson = getBoardSortItemJsonFromLocal();
        if(TextUtil.isEmpty(cachedJson)){
            LogUtil.d(LOG_TAG, "needUpdateBoardSortItems json is empty");
            return true;
        }

        long now =System.currentTimeMillis();
        long last = MusicPreference.getSongBoardSortTime(GnMusicApp.getInstance());
        // cached json expires after one day
        if(now - last > 86400000L){
            LogUtil.d(LOG_TAG, "needUpdateBoardSortItems json is out of date");
            return true;
        }else{
            LogUtil.d(LOG_TAG, "needUpdateBoardSortItems use local json");
            return false;
        }
    }

    private static String getBoardSortItemJsonFromLocal(){
        return MusicPreference.getSongBoardSortData(GnMusicApp.getInstance());
    }

    /**
     * Data and time are stored together, so the one-day age always refers to the stored text.
     */
    private static void saveBoardSortItemJsonToLocal(String json){
        MusicPreference.setSongBoardSortData(GnMusicApp.getInstance(), json);
        MusicPreference.setSongBoardSortTime(GnMusicApp.getInstance(), System.currentTimeMillis());
    }

    /**
     * Gives null when the request yields no response, which parseBoardSortItemJson turns into a
     * null list.
     */
    private static String getBoardSortItemJsonFromServer(){
        String requestUrl = geBoardSortRequestUrl();
        String json =  OnlineUtil.getResponseStringByHttpsURLConnection(requestUrl, "GET");
        return json;
    }

    /**
     * Categories for the all-songlists page, which keeps only ids listed in
     * UltimateMusic.DEFAULT_PLAYLIST_CATEGORIES.
     */
    public static List<BoardSortItem> getSongListCategoryInfoForAllPage(){
        LogUtil.d(LOG_TAG, "getSongListCategoryInfoForAllPage");
        return getSongListCategoryInfo(false);
    }

    /**
     * The operation page keeps the categories outside that array and uses only the first one, or
     * null when none remain.
     */
    public static BoardSortItem getSongListCategoryInfoForOperationPage(){
        LogUtil.d(LOG_TAG, "getSongListCategoryInfoForOperationPage");
        List<BoardSortItem> infoList = getSongListCategoryInfo(true);
        if(infoList != null && infoList.size() > 0){
            return infoList.get(0);
        }else{
            return null;
        }

    }

    private static List<BoardSortItem> getSongListCategoryInfo(boolean isOperation){
        List<BoardSortItem> sortItems = getCustomizedBoardSortItems();
        // A null or empty category list is returned unchanged, with no filtering.
        if(sortItems == null || sortItems.size() <= 0){
            return sortItems;
        }

        LogUtil.d(LOG_TAG, "getSongListCategoryInfo removeSdkCategory? " + isOperation);
        List<String> categories = Arrays.asList(UltimateMusic.DEFAULT_PLAYLIST_CATEGORIES);

        // 对于运营歌单, 需要移除"sdk category"; 对于全部歌单栏目, 需要移除"非sdk category"

        Iterator<BoardSortItem> iterator = sortItems.iterator();
        while(iterator.hasNext()){
            BoardSortItem eachItem = iterator.next();

            // An item is removed when its membership matches the flag. With isOperation true, ids
            // found in the array are removed (true == true). With false, ids missing from it are
            // removed (false == false).
            boolean result = isOperation == categories.contains(eachItem.getBoardSortItemId());
            if(result){
                iterator.remove();
            }
        }

        return sortItems;
    }

    /**
     * On a refresh, the server categories are parsed, merged with the SDK's sort lists, and stored
     * as JSON with the current time. On the cached path the stored JSON already holds the merge,
     * so the SDK is not asked. A refresh also happens when the server gives nothing; in that case
     * the SDK list alone is stored.
     */
    public static List<BoardSortItem> getCustomizedBoardSortItems(){
        List<BoardSortItem> customizedBoardSortItems;
        if(BoardHelper.needUpdateBoardSortItems()){
            String allBoardSortItemJson = BoardHelper.getBoardSortItemJsonFromServer();
            List<BoardSortItem> allItems = BoardHelper.parseBoardSortItemJson(
                    allBoardSortItemJson);
            List<BoardSortItem> sdkTabList = AppConfig.getMusicSdk().getAllBoardSortItems();
            customizedBoardSortItems = composeBoardSortItem(allItems, sdkTabList);
            BoardHelper.saveBoardSortItemJsonToLocal(BoardHelper.makeBoardSortItemJson(
                    customizedBoardSortItems));
        }else{
            String cachedJson = BoardHelper.getBoardSortItemJsonFromLocal();
            customizedBoardSortItems = BoardHelper.parseBoardSortItemJson(cachedJson);
        }

        return customizedBoardSortItems;
    }

    /**
     * Keeps the server items and their order. Each server item takes the sort list of the first
     * SDK item with the same id, and the other items keep their own. SDK items absent from the
     * server list are dropped. For example, with server ids 1, 2, 3 and SDK ids 2, 4, item 2 gets
     * the SDK sort list and 4 is dropped. If either list is empty, the other is returned
     * unchanged. Server items are changed in place.
     */
    private static List<BoardSortItem> composeBoardSortItem(List<BoardSortItem> serverItems, List<BoardSortItem> sdkItems){
        if(sdkItems == null || sdkItems.size() == 0){
            LogUtil.d(LOG_TAG, "composeBoardSortItem empty sdk list");
            return serverItems;
        }

        if(serverItems == null || serverItems.size() == 0){
            LogUtil.d(LOG_TAG, "composeBoardSortItem empty server list");
            return sdkItems;
        }

        String serverItemId;
        for(BoardSortItem each : serverItems){
            serverItemId = each.getBoardSortItemId();
            for(BoardSortItem sdkEach : sdkItems){
                if(serverItemId.equals(sdkEach.getBoardSortItemId())){
                    each.setSortList(sdkEach.getSortList());

                    // only the first sdk item with the same id is used
                    break;
                }
            }
        }
        return serverItems;
    }

    /**
     * Returns null for empty text. It returns an empty list when the text is not JSON or has no
     * "c" array. If an error happens partway through, the items parsed before it are kept.
     */
    private static List<BoardSortItem> parseBoardSortItemJson(String json){
        List<BoardSortItem> boardSortItemList = null;
        if(TextUtils.isEmpty(json)){
            LogUtil.d(LOG_TAG, "parseBoardSortItemJson empty json");
            return boardSortItemList;
        }
        BoardSortItem boardItem = null;
        boardSortItemList = new ArrayList<BoardSortItem>();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            JSONArray jsonArr = jsonObject.getJSONArray("c");
            if (jsonArr != null && jsonArr.length() > 0) {
                final int N = jsonArr.length();
                for (int i = 0; i < N; i++) {
                    boardItem = createBoardSortItemFromJson(jsonArr.getJSONObject(i));
                    boardSortItemList.add(boardItem);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return boardSortItemList;
    }

    /**
     * A missing id becomes "0", and a missing name or picture becomes "". Without a "c" array the
     * sort list is never set and keeps BoardSortItem's default.
     */
    private static BoardSortItem createBoardSortItemFromJson(JSONObject jsonObject)
            throws JSONException {
        String boardId;
        String boardTag;
        BoardSortItem boardItem;
        JSONArray childarr;
        boardItem = new BoardSortItem();
        boardId = jsonObject.has("ti") ? jsonObject.getString("ti") : "0";
        boardTag = jsonObject.has("tn") ? jsonObject.getString("tn") : "";

        boardItem.setBoardSortItemId(boardId);
        boardItem.setBoardParentTag(boardTag);
        boardItem.setPicUrl(jsonObject.has("tp") ? jsonObject.getString("tp") : "");
        childarr = jsonObject.has("c") ? jsonObject.getJSONArray("c") : null;

        if (childarr != null) {
            List<SortItem> sortItems = new ArrayList<SortItem>();
            SortItem sortitem = null;
            final int N = childarr.length();
            for (int j = 0; j < N; j++) {
                sortitem = new SortItem();
                JSONObject jsonObject2 = childarr.getJSONObject(j);
                sortitem.setSubItemId(jsonObject2.has("ti") ? jsonObject2.getString("ti") : "0");
                sortitem.setBoardChildTag(jsonObject2.has("tn") ? jsonObject2.getString("tn") : "");
                sortItems.add(sortitem);
            }

            boardItem.setSortList(sortItems);
        }

        return boardItem;
    }

    /**
     * Writes the same keys that parseBoardSortItemJson reads, so the stored JSON reloads into
     * matching items. Empty sub lists are left out, so items reloaded from them have no sort list
     * set. Empty input gives "".
     */
    private static String makeBoardSortItemJson(List<BoardSortItem> items){
        if(items == null || items.size() == 0){
            LogUtil.d(LOG_TAG, "makeBoardSortItemJson empty items");
            return "";
        }

        String json = "";
        try{
            JSONArray boardJa = new JSONArray();
            for(BoardSortItem each : items){
                JSONObject o = new JSONObject();
                o.put("ti", each.getBoardSortItemId());
                o.put("tn", each.getBoardParentTag());
                o.put("tp", each.getPicUrl());

                List<SortItem> subItems = each.getSortList();
                if(subItems != null && subItems.size() > 0){
                    JSONArray ja = new JSONArray();
                    for(SortItem subEach : subItems){
                        JSONObject eachO = new JSONObject();
                        eachO.put("ti", subEach.getSubItemId());
                        eachO.put("tn", subEach.getBoardChildTag());
                        ja.put(eachO);
                    }

                    o.put("c", ja);
                }

                boardJa.put(o);
            }

            json = new JSONObject().put("c", boardJa).toString();
        }catch (JSONException e){
            LogUtil.e(LOG_TAG, "makeBoardSortItemJson fail to make json");
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Reads the "data" array into MV items, with title from "t", artist from "a", picture from "p"
     * and URL from "u", each only when present. Any error gives an empty list.
     */
    private static ArrayList<MvBoardItem> getMvBoardList(String data) {
        ArrayList<MvBoardItem> dataList = new ArrayList<MvBoardItem>();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            if (jsonArray != null) {
                int jsonArrayLength = jsonArray.length();
                for (int i = 0; i < jsonArrayLength; i++) {
                    JSONObject currentObject = jsonArray.getJSONObject(i);
                    MvBoardItem board = new MvBoardItem();
                    if (currentObject.has("t")) {
                        board.setTitle(currentObject.getString("t"));
                    }

                    if (currentObject.has("a")) {
                        board.setArtist(currentObject.getString("a"));
                    }

                    if (currentObject.has("p")) {
                        board.setPicture(currentObject.getString("p"));
                    }

                    if (currentObject.has("u")) {
                        board.setUrl(currentObject.getString("u"));
                    }
                    dataList.add(board);
                }
            }
        } catch (Exception e) {
            dataList.clear();
            e.printStackTrace();
        }

        return dataList;
    }

    /**
     * The key is URL-encoded as UTF-8, and a null key becomes empty. For example, key "a b" with
     * page 2 and size 20 gives "...key=a+b&pn=2&ps=20&v=...". A null response returns null, and
     * unreadable JSON returns an empty list.
     */
    public static ArrayList<MvBoardItem> getSearchMvBoardList(String key, int pageNumber, int currentPage) {
        String result = "";
        if (key != null) {
            try {
                result = URLEncoder.encode(key, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        String data = "";

        // A stored URL must end where the encoded key belongs, just as the default ends with
        // "key=".
        String requestUrl = MusicPreference.getMyTabRequestUrl(GnMusicApp.getInstance());
        if (TextUtils.isEmpty(requestUrl)) {
            requestUrl = OnlineUtil.getTestOrProductAps() + "/music/api/mvGet.do?key=";
        }

        requestUrl += result + "&pn=" + currentPage + "&ps=" + pageNumber + "&v="
                + DeviceUtil.getVersionName();
        data = OnlineUtil.getResponseStringByHttpsURLConnection(requestUrl, "GET");
        if (data == null) {
            return null;
        }

        ArrayList<MvBoardItem> dataList = getMvBoardList(data);
        return dataList;
    }

    /**
     * Requests one page of song lists, with flag sent as "p", pageNumber as "pn" and pageSize as
     * "ps". A parse failure gives null, while network errors are thrown to the caller as
     * NetException.
     */
    private static List<SongListInfoEntity> getSongListInfo(final int flag, int pageNumber, int pageSize)
            throws NetException {
        BaseGetRequest<List<SongListInfoEntity>> baseGetRequest = new BaseGetRequest<List<SongListInfoEntity>>(
                GnMusicApp.getInstance()) {

            @Override
            protected List<SongListInfoEntity> parseJson(String json) throws NetException {
                LogUtil.d("BaseGetRequest", "getSongListInfo json:\n" + json);

                List<SongListInfoEntity> resultList = null;
                try {
                    JsonElement jsonArray = new JsonParser().parse(json)
                            .getAsJsonObject().get("songlists");
                    Type listType = new TypeToken<List<SongListInfoEntity>>() {
                    }.getType();
                    resultList = new Gson().fromJson(jsonArray, listType);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d("BaseGetRequest", "getSongListInfo parse json array failed ");
                }
                return resultList;
            }

            @Override
            protected String makeUrl() throws NetException {
                String v = DeviceUtil.getVersionName();
                String imei = DeviceUtil.getIMEI();
                String model = Build.MODEL;

                String baseUrl = MakeUrlHelper.getDomainUrl();
                // Locale.US keeps the %d values in ASCII digits. For example, flag 1, page 3 and
                // size 10 give "&p=1&pn=3&ps=10".
                String param = "atmdSongListGet.do?v=" + "%s" + "&imei=" + "%s" + "&mt=" + "%s"
                        + "&p=" + "%d" + "&pn=" + "%d" + "&ps=" + "%d";

                String all = baseUrl
                        + String.format(Locale.US, param, v, imei, model, flag, pageNumber, pageSize);

                return all;
            }

        };

        return baseGetRequest.getData();
    }

    public static List<SongListInfoEntity> getSongListInfoForOperationPage() throws NetException {
        // The operation page always asks for the first page of ten song lists.
        return getSongListInfo(GET_SONG_LIST_INFO_FOR_OPERATION, 1, 10);
    }

    public static List<SongListInfoEntity> getSongListInfoForSongListPage(int pageNumber,
            int pageSize) throws NetException {
        return getSongListInfo(GET_SONG_LIST_INFO_FOR_MORE, pageNumber, pageSize);
    }

}
