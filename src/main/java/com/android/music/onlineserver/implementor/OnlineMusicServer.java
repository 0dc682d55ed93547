/*
 * Declares the online catalogue, lyric, picture, playlist, chart, share, token, banner, product
 * and verification-code requests a music server can answer. Each request is a default method that
 * yields null, false or 0, so an implementation overrides only the requests it supports, and
 * callers must read those values as "no answer". Several requests also have a second overload
 * taking a Context and often a NetworkInfoListener. The overloads are independent except for three
 * Context forms that pass through to plain forms, so overriding the plain form also serves them.
 * Paging arguments differ in name and order from method to method.
 */
package com.android.music.onlineserver.implementor;

import android.content.Context;

import com.android.music.BoardItem;
import com.android.music.CollectDetailItem;
import com.android.music.boardsort.BoardSortItem;
import com.android.music.onlineserver.ProductItem;
import com.android.music.onlineserver.SubedProductItem;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.NetworkInfoListener;
import com.obtatec.music.search.MusicSearchResult;
import com.obtatec.music.ultimate.entity.UltimateShareMusic;

import java.util.List;

/**
 * 定义了所有和在线音乐服务请求相关的方法接口
 * A server answers the requests it supports; the others give null, false or 0.
 */
public interface OnlineMusicServer {
    /**
     * The default false reads the same to callers as a failed download. The Context form near the
     * end forwards here, so overriding this also serves that form.
     */
    default boolean downloadArtistPicToFilePath(String artistName, String filePath) {
        return false;
    }

    /**
     * The Context overload near the end drops its Context and forwards here.
     */
    default String getDownloadPicParhByArtist(String artistName) {
        return null;
    }

    default boolean downloadBigCoverPicUrlFromArtist(String albumId) {
        return false;
    }

    /**
     * start and pagesize page the result here, whereas several lookups further down take page size
     * before page index.
     */
    default List<TrackInfoItem> searchArtistAlbumsByArtistName(String artistName, int start, int pagesize) {
        return null;
    }

    /**
     * 热门搜索,用于搜索的提示
     */
    default List<TrackInfoItem> getRelatedWords(String keywords) {
        // A null result stands both for an unsupported request and for no hint words, so callers
        // need a null check before iterating.
        return null;
    }

    /**
     * 根据artistID,得到所有专辑
     */

    default List<TrackInfoItem> getAlbumsByArtistId(int artistid, int start, int pagesize) {
        // This is the int artist id form. The String/long overload further down, taking pageSize
        // before pageIndex, is a separate method and never reaches this one.
        return null;
    }

    /**
     * 返回混合联网歌曲列表信息
     */
    default MusicSearchResult searchMusic(String key, int page, int size) {
        return null;
    }

    /**
     * Takes the same arguments as searchMusic but is a separate method, so a server has to
     * override both for both callers to get results.
     */
    default MusicSearchResult searchMusicForSearchAty(String key, int page, int size) {
        return null;
    }

    /**
     * 得到相关联网歌词
     */
    default List<String> getLrcFileList(String sdpath, String singerNamestr) {
        // Null means no lyric list. The Context form further down also ends up here.
        return null;
    }
    default String requestLrcFileByName(String artist, String songName, String sdpath) {
        return null;
    }

    /**
     * 获取联网专辑封面大图路径
     */
    default String getBigCoverPicUrlFromSongId(long songId) {
        // Has the same name as the Context/NetworkInfoListener form further down, but neither one
        // forwards to the other.
        return null;
    }

    /**
     * 得到专辑的信息
     */

    default TrackInfoItem getAlbumById(long albumid) {
        return null;
    }

    /**
     * 歌单获取
     */
    default List<CollectDetailItem> getCollectRecommendItem(int start, int pagesize) {
        return null;
    }

    /**
     * 歌单获取 部分获取歌单内歌曲信息
     */
    default List<TrackInfoItem> getCollectSongListItem(int collectid, boolean detail) {
        return null;
    }

    /**
     * 返回榜单内所有分类信息
     */
    default List<BoardSortItem> getAllBoardSortItems() {
        return null;
    }

    /**
     * 返回指定分类下的榜单列表
     */
    default List<BoardItem> getSongBoardListBySubCategory(String subcategory, int start, int pagesize) {
        return null;
    }

    /**
     * 搜索歌单
     */
    default List<BoardItem> searchSongList(String key, int page, int size) {
        return null;
    }

    default List<TrackInfoItem> getSongListById(String songListId) {
        return null;
    }

    default BoardItem getSongListInfoById(String SonglistId,int size) {
        return null;
    }

    /**
     * 艺人详细信息查询
     */

    default TrackInfoItem getArtistInfo(int artistid) {
        return null;
    }

    /**
     * 从排行榜ID获得歌曲列表
     */
    default List<TrackInfoItem> getMusicListByTopListId(String listId, int count,
            int offset) {
        // Mind the order: count comes before offset, unlike the start-then-size order used by, for
        // example, getSongsBySingerId.
        return null;
    }

    /**
     * 按地区获取艺人列表
     */
    default List<TrackInfoItem> getArtistListByRegion(int region, int c, int size,
            int sort) {
        return null;
    }

    /**
     * 根据专辑ID返回专辑中的歌曲列表
     */
    default List<TrackInfoItem> getSonglistByAlbumId(long albumId) {
        return null;
    }

    /**
     * 补全歌曲信息
     */
    default List<TrackInfoItem> fillSongsInfos(List<TrackInfoItem> items) {
        // The default gives null, not the list passed in, so a caller that replaces its list with
        // the result must keep its own reference.
        return null;
    }

    /**
     * 得到播放连接
     */
    default String requestMusicPlayLinkById(long songid, String format) {
        // Null means no play link, whether the request is unsupported or nothing was found; format
        // is passed through as given.
        return null;
    }

    // 根据歌曲ID请求歌词文件
    default String requestLrcFileBySongId(long songid, String sdpath) {
        return null;
    }

    /**
     * 得到分享歌曲信息
     */
    default UltimateShareMusic getShareMusicBySongId(long songid, int btype,
            String from) {
        return null;
    }

    /**
     * 请求使用了多少次VIP下载
     */
    default int requestVipDownloadUsedCount() {
        // 0 is also what a caller sees when the request is unsupported, so it does not prove that
        // no VIP downloads were used.
        return 0;
    }

    /**
     * 从多曲目ID信息得到所有曲目信息歌曲详细查询(批量)
     */
    default List<TrackInfoItem> getTrackListByMultiSongIds(String songIds) {
        return null;
    }

    /**
     * 从单曲目ID信息得到单所有曲目信息
     */
    default TrackInfoItem getTrackInfoFromId(long trackId) {
        // The Context/NetworkInfoListener overload of getTrackInfoFromId is a different method;
        // overriding one leaves the other at null.
        return null;
    }

    /**
     * 按类型搜索得到曲目列表
     */
    default List<TrackInfoItem> getTrackListFromSearch(int type, int page,
            String trackNameOrSingerName) {
        // The Context overload further down, taking pageNo and pageSize, is separate and does not
        // forward to this one.
        return null;
    }

    /**
     * 歌手搜索歌曲
     */
    default List<TrackInfoItem> searchAritstSongsByArtistName(String artistName,
            int start, int pagesize) {
        return null;
    }

    default TrackInfoItem searchArtistInfoByArtistName(String artistName) {
        return null;
    }

    /**
     * 艺人的所有歌曲
     */
    default List<TrackInfoItem> getSongsBySingerId(int singerId, int start,
            int pagesize) {
        return null;
    }

    /*
     * The older servers' forms of the requests above, and the requests only they answer. The
     * lyric list and singer picture forms go on to the forms above where a server has only those.
     */
    default List<TrackInfoItem> getTrackListFromSearch(Context context, int pageNo, int pageSize, String queryValues, NetworkInfoListener networkInfoListener) {
        // Used by the older servers; type is absent here and paging is by pageNo and pageSize.
        return null;
    }

    default TrackInfoItem getTrackInfoFromId(Context context, long id, NetworkInfoListener networkInfoListener) {
        return null;
    }

    default List<String> getPartUrl() {
        return null;
    }

    default String getToken(Context context, NetworkInfoListener networkInfoListener) {
        return null;
    }

    /**
     * Independent of getToken, so a server overriding only one of them leaves the other returning
     * null.
     */
    default String getTokenFromServer(Context context, NetworkInfoListener networkInfoListener) {
        return null;
    }

    default List<TrackInfoItem> getBannerSongList(Context context, String bannerCode, NetworkInfoListener networkInfoListener) {
        return null;
    }

    /**
     * The String-key banner form; it is separate from the Context form above, which takes a
     * bannerCode and a listener.
     */
    default List<TrackInfoItem> getBannerSongList(String key) {
        return null;
    }

    default List<String> getLrcFileList(Context context, String artist, String songName) {
        // Drops the Context and passes artist as the first String (sdpath) and songName as the
        // second (singerNamestr), so a server answering only the two-String form also serves this
        // call.
        return getLrcFileList(artist, songName);
    }

    default String getBigCoverPicUrlFromSongId(Context context, long id, NetworkInfoListener networkInfoListener) {
        return null;
    }

    default boolean downloadBigCoverPicUrlFromArtist(Context context, String artistName, NetworkInfoListener networkInfoListener) {
        return false;
    }

    default List<ProductItem> getAvaProducts(Context context, String callPhone) {
        return null;
    }

    default List<SubedProductItem> qrySubedProducts(Context context, String callPhone) {
        return null;
    }

    /**
     * Declared to throw Exception, so callers must catch it even though the default just returns
     * 0.
     */
    default int orderFlow(Context context, String verificationCode, String phoneNumber, String productId) throws Exception {
        return 0;
    }

    /**
     * Like orderFlow, the default returns 0 without throwing, but the throws clause still forces
     * callers to handle Exception.
     */
    default int sendVerifyCode(Context context, String callPhone, String verifyType, String verifyParam) throws Exception {
        return 0;
    }

    default String getCUCCNoCostPhoneNumber(Context context) {
        return null;
    }

    default String getDownloadPicParhByArtist(Context context, String artistName) {
        // Drops the Context and returns whatever the one-String form gives.
        return getDownloadPicParhByArtist(artistName);
    }

    default boolean downloadArtistPicToFilePath(Context context, String artistName, String filepath, NetworkInfoListener networkInfoListener) {
        // Drops both the Context and the listener and calls the two-String form, not the listener
        // form just below, so a server must override the two-String form for this path to work.
        return downloadArtistPicToFilePath(artistName, filepath);
    }

    default boolean downloadArtistPicToFilePath(String artist, String path, NetworkInfoListener networkInfoListener) {
        // The Context form above never reaches this one; only direct callers get here.
        return false;
    }

    default long getArtistIdByArtistName(String artist) {
        // A caller gets 0 both for an unknown artist and for an unsupported request, so 0 cannot
        // be used as a real id.
        return 0;
    }

    default List<TrackInfoItem> getAlbumsByArtistId(String artist, long artistId, int pageSize, int pageIndex) {
        // Takes pageSize before pageIndex, the reverse of the start, pagesize order of the int-id
        // overload.
        return null;
    }

    default List<TrackInfoItem> getRegionArtistList(String region, String gender, int page, int pageSize) {
        return null;
    }

    default List<TrackInfoItem> getSingersList(String key, int pageSize, int pageIndex) {
        return null;
    }

    default List<TrackInfoItem> getAlbumsList(String key, int pageSize, int pageIndex) {
        return null;
    }

    default List<TrackInfoItem> getHotArtistsByRegion(String region, int beginNum, int count) {
        // beginNum gives the first item and count how many follow, the same order as start and
        // pagesize above.
        return null;
    }
}
