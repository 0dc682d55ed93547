package com.android.music.onlineserver.implementor;

import com.android.music.BoardItem;
import com.android.music.CollectDetailItem;
import com.android.music.boardsort.BoardSortItem;
import com.android.music.onlineserver.TrackInfoItem;
import com.obtatec.music.search.MusicSearchResult;
import com.obtatec.music.ultimate.entity.UltimateShareMusic;

import java.util.List;

/**
 * 定义了所有和在线音乐服务请求相关的方法接口
 */
public interface OnlineMusicServer {
    public  boolean downloadArtistPicToFilePath(String artistName, String filePath);

    public  String getDownloadPicParhByArtist(String artistName);

    public  boolean downloadBigCoverPicUrlFromArtist(String albumId);

    public List<TrackInfoItem> searchArtistAlbumsByArtistName(String artistName, int start, int pagesize);

    /**
     * 热门搜索,用于搜索的提示
     */
    public  List<TrackInfoItem> getRelatedWords(String keywords);

    /**
     * 根据artistID,得到所有专辑
     */

    public  List<TrackInfoItem> getAlbumsByArtistId(int artistid, int start, int pagesize);

    /**
     * 返回混合联网歌曲列表信息
     */
    public  MusicSearchResult searchMusic(String key, int page, int size);

    public  MusicSearchResult searchMusicForSearchAty(String key, int page, int size);

    /**
     * 得到相关联网歌词
     */
    public List<String> getLrcFileList(String sdpath, String singerNamestr);
    public String requestLrcFileByName(String artist, String songName, String sdpath);

    /**
     * 获取联网专辑封面大图路径
     */
    public String getBigCoverPicUrlFromSongId(long songId);

    /**
     * 得到专辑的信息
     */

    public TrackInfoItem getAlbumById(long albumid);

    /**
     * 歌单获取
     */
    List<CollectDetailItem> getCollectRecommendItem(int start, int pagesize);

    /**
     * 歌单获取 部分获取歌单内歌曲信息
     */
    List<TrackInfoItem> getCollectSongListItem(int collectid, boolean detail);

    /**
     * 返回榜单内所有分类信息
     */
    List<BoardSortItem> getAllBoardSortItems();

    /**
     * 返回指定分类下的榜单列表
     */
    List<BoardItem> getSongBoardListBySubCategory(String subcategory, int start, int pagesize);

    /**
     * 搜索歌单
     */
    List<BoardItem> searchSongList(String key, int page, int size);

    List<TrackInfoItem> getSongListById(String songListId);

    BoardItem getSongListInfoById(String SonglistId,int size);

    /**
     * 艺人详细信息查询
     */

    public TrackInfoItem getArtistInfo(int artistid);

    /**
     * 从排行榜ID获得歌曲列表
     */
    public List<TrackInfoItem> getMusicListByTopListId(String listId, int count,
            int offset);

    /**
     * 按地区获取艺人列表
     */
    public List<TrackInfoItem> getArtistListByRegion(int region, int c, int size,
            int sort);

    /**
     * 根据专辑ID返回专辑中的歌曲列表
     */
    public List<TrackInfoItem> getSonglistByAlbumId(long albumId);

    /**
     * 补全歌曲信息
     */
    public List<TrackInfoItem> fillSongsInfos(List<TrackInfoItem> items);

    /**
     * 得到播放连接
     */
    public String requestMusicPlayLinkById(long songid, String format);

    // 根据歌曲ID请求歌词文件
    public  String requestLrcFileBySongId(long songid, String sdpath);

    /**
     * 得到分享歌曲信息
     */
    public  UltimateShareMusic getShareMusicBySongId(long songid, int btype,
            String from);

    /**
     * 请求使用了多少次VIP下载
     */
    public int requestVipDownloadUsedCount();

    /**
     * 从多曲目ID信息得到所有曲目信息歌曲详细查询(批量)
     */
    public  List<TrackInfoItem> getTrackListByMultiSongIds(String songIds);

    /**
     * 从单曲目ID信息得到单所有曲目信息
     */
    public  TrackInfoItem getTrackInfoFromId(long trackId);

    /**
     * 按类型搜索得到曲目列表
     */
    public  List<TrackInfoItem> getTrackListFromSearch(int type, int page,
            String trackNameOrSingerName);

    /**
     * 歌手搜索歌曲
     */
    public List<TrackInfoItem> searchAritstSongsByArtistName(String artistName,
            int start, int pagesize);

    public TrackInfoItem searchArtistInfoByArtistName(String artistName);

    /**
     * 艺人的所有歌曲
     */
    public  List<TrackInfoItem> getSongsBySingerId(int singerId, int start,
            int pagesize);

}
