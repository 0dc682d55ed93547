/*
 * Runs online queries and song downloads away from the main thread and hands each result back on
 * the thread of the handler itself. Each request method packs its inputs into a WorkerArgs and
 * posts it to a worker handler, with the caller's token as what and an event code as arg1. All
 * instances share one HandlerThread looper for this work. WorkerHandler calls the online server
 * for that event, stores the answer in args.result and posts the same args back with the same
 * token and event, where handleMessage casts the result and calls the matching protected hook for
 * a subclass to override. Song downloads instead run on a thread of their own and report through
 * reply, while the static maps sCancelled and sDownloading track live downloads by task id and by
 * target path across all instances.
 */
package com.android.music.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.music.BoardItem;
import com.android.music.boardsort.BoardSortItem;
import com.android.music.boardsort.SortItem;
import com.android.music.onlineserver.BannerInfoItem;
import com.android.music.onlineserver.CatalogItem;
import com.android.music.onlineserver.OnlineServer;
import com.android.music.onlineserver.OnlineServerBaseFactory;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.TrackSimpleItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.unicom.ResponseInfo;
import com.android.music.unicom.UnicomRingJSONResponse;
import com.ixderex.music.model.TopListDescription;
import com.ixderex.music.model.TopListDescriptionList;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.obtatec.music.search.MusicSearchResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The superclass is built without an explicit looper, so an instance must be created on a thread
 * that has one; every hook below runs on that thread.
 */
public abstract class AsyncOnlineQueryHandler extends Handler implements
        NetworkInfoListener {
    public static final String TAG = "AsyncOnlineQueryHandler";

	private NetworkInfoListener networkInfo;
	/**
	 * Event code of replies whose curPage holds a network state; handleMessage passes that state
	 * to onNetworkInfo.
	 */
	public static final int NETWORK_INFO = 12001;
	public static final int QUERY_TRACK_INFO_FROM_ID = 10007;
    
    /*----------Http Request Event Identifier--------------*/
    public static final int EVENT_ARG_UNICOM_SET_DEFAULT = 1000;
    /**
     * Event codes travel in Message.arg1 while what carries the caller's token, and both switches
     * dispatch on these values, so each code must stay distinct from every other, NETWORK_INFO
     * included.
     */
    public static final int EVENT_ARG_UNICOM_ORDER = 1001;
    public static final int EVENT_ARG_UNICOM_OPEN_NO_VERIFYCODE = 1002;
    public static final int EVENT_ARG_UNICOM_CHECK = 1003;
    public static final int EVENT_ARG_UNICOM_LOGIN = 1004;
    public static final int EVENT_ARG_UNICOM_GET_LOGIN_PASSWORD = 1005;
    public static final int EVENT_ARG_UNICOM_QUERY_DEFAULT_RING = 1006;
    public static final int EVENT_ARG_UNICOM_GET_ORDERED_LIST = 1007;
    /*----------End of Http Request Event Identifier--------------*/
    
    /*----------Begin of QueryHandler--------------*/
    public static final int EVENT_ARG_SEARCH_CMCC = 1008;
    public static final int EVENT_ARG_SEARCH_UNICOM = 1009;
    public static final int EVENT_ARG_UNICOM_CHECK_PRICE_VALIDATE = 1010;
    public static final int EVENT_ARG_QUERY_HOT_SONG_LIST = 1011;
    public static final int EVENT_ARG_QUERY_CATALOG_LIST = 1012;
    public static final int EVENT_ARG_QUERY_LIST_FROM_CATALOG = 1013;
    public static final int EVENT_ARG_QUERY_SEARCH_LIST = 1014;
    public static final int EVENT_ARG_QUERY_BANNER_LIST = 1015;
    public static final int EVENT_ARG_QUERY_BANNER_SONG_LIST = 1016;
    public static final int EVENT_ARG_DOWNLOAD_PICTURES = 1017;
    /** Replies that are not a query's result: a picture or file path, a network state, a progress. */
    private static final int EVENT_ARG_RECEIVE = 1018;
    private static final int EVENT_ARG_PROGRESS = 1019;
    private static final int EVENT_ARG_SINGLE_FILE_COMPLETE = 1020;
    /*----------End of QueryHandler----------------*/

    /** The rank group whose top lists are the catalogues and make the hot list. */
    private static final String RANK_LIST_GROUP = "Genre_RankList";
    /**
     * Used as the page size when asking for page 1 of every top list or board list, so at most
     * this many entries are read from each one.
     */
    private static final int ALL = 100;
    /**
     * Incremented under the class lock in startDownload; the first task gets id 1.
     */
    private static int sTaskId = 0;
    /**
     * Maps a download's task id to the one-element flag its thread polls. While the key is present
     * the task counts as live: cancelDownloadFileTask removes it, and so does handleMessage on a
     * final progress of 100 or -100.
     */
    private static final Map<Integer, boolean[]> sCancelled = new ConcurrentHashMap<Integer, boolean[]>();
    /**
     * Maps a target file path to the task id writing it, so a second request for the same path
     * gets the running task's id back; the download thread drops its entry when it ends.
     */
    private static final ConcurrentHashMap<String, Integer> sDownloading = new ConcurrentHashMap<String, Integer>();

    /**
     * Created lazily by the first constructor and kept for the process, so queries from every
     * instance run one after another on the same worker thread.
     */
    private static Looper sLooper = null;

    private Context mContext;
    private Handler mWorkerThreadHandler;
    
    /**
     * Runs on the shared worker looper and performs the blocking server calls.
     */
    protected class WorkerHandler extends Handler {
        public WorkerHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            WorkerArgs args = (WorkerArgs) msg.obj;
            int token = msg.what;
            int event = msg.arg1;
            // The server is looked up again for each message rather than cached.
            OnlineServer onlineServer = OnlineServerBaseFactory.getOnlineServer();
            // An event not listed here leaves result null, but a reply is still posted below.
            switch (event) {
                case EVENT_ARG_SEARCH_UNICOM:
                    args.result = onlineServer.startSearchUnicom(mContext, args.serverUrl, 
                            args.keyword, args.curPage);
                    break;
                case EVENT_ARG_SEARCH_CMCC:
                    args.result = onlineServer.startSearchCmcc(mContext, args.serverUrl, 
                            args.keyword, args.curPage, args.imsi);
                    break;
                case EVENT_ARG_UNICOM_OPEN_NO_VERIFYCODE:
                    args.result = onlineServer.openUnicomCrbtNoVerifycode(mContext,
                            args.serverUrl, args.phoneNumber);
                    break;
                case EVENT_ARG_UNICOM_ORDER:
                    args.result = onlineServer.orderUnicomCrbt(mContext,
                            args.serverUrl, args.phoneNumber, args.ringId);
                    break;
                case EVENT_ARG_UNICOM_CHECK:
                    args.result = onlineServer.checkUnicomCrbt(mContext,
                            args.serverUrl, args.phoneNumber);
                    break;
                case EVENT_ARG_UNICOM_LOGIN:
                    args.result = onlineServer.startUnicomLogin(mContext, args.serverUrl, args.phoneNumber,
                            args.password);
                    break;
                case EVENT_ARG_UNICOM_GET_LOGIN_PASSWORD:
                    args.result = onlineServer.getLoginPassword(mContext, args.serverUrl, args.phoneNumber);
                    break;
                case EVENT_ARG_UNICOM_SET_DEFAULT:
                    args.result = onlineServer.setUnicomDefaultRingtone(mContext,
                            args.serverUrl, args.phoneNumber, args.ringId);
                    break;
                case EVENT_ARG_UNICOM_QUERY_DEFAULT_RING:
                    args.result = onlineServer.unicomQueryDefaultRing(mContext, args.serverUrl,
                            args.phoneNumber);
                    break;
                case EVENT_ARG_UNICOM_GET_ORDERED_LIST:
                    args.result = onlineServer.unicomGetOrderedList(mContext, args.serverUrl,
                            args.phoneNumber, args.curPage);
                    break;
                case EVENT_ARG_UNICOM_CHECK_PRICE_VALIDATE:
                	args.result = onlineServer.startUnicomQueryValidatePrice(mContext, args.serverUrl,
                            args.ringId);
                    break;
                case EVENT_ARG_QUERY_HOT_SONG_LIST:
                case EVENT_ARG_QUERY_CATALOG_LIST:
                case EVENT_ARG_QUERY_LIST_FROM_CATALOG:
                case EVENT_ARG_QUERY_SEARCH_LIST:
                case EVENT_ARG_QUERY_BANNER_LIST:
                case EVENT_ARG_QUERY_BANNER_SONG_LIST:
                case EVENT_ARG_DOWNLOAD_PICTURES:
                    // queryOnline may post NETWORK_INFO and EVENT_ARG_RECEIVE replies of its own
                    // before the final reply below.
                    args.result = queryOnline(token, event, args);
                    break;
            }

            // The reply goes to the handler stored in args.mHandler, the instance that made the
            // request, with the same token and arg1, so handleMessage can tell which hook the
            // result belongs to; the same args object carries the result back.
            Message reply = args.mHandler.obtainMessage(token);
            reply.obj = args;
            reply.arg1 = msg.arg1;
            reply.sendToTarget();
        }
    }

    /**
     * Carries one request's inputs to the worker and its result back. Each request fills only the
     * fields it needs, and the rest keep their defaults. In replies built by reply, curPage holds
     * a state or progress value instead of a page number.
     */
    protected static final class WorkerArgs {
        private Handler mHandler;

        private String serverUrl;
        private String keyword;
        private String phoneNumber;
        private String password;
        private String imsi;
        private String ringId;
        private int curPage;
        private int pageSize;
        private int type;
        private List<String> names;
        private List<String> urls;
        private boolean isEnd;

        private Object result;
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own field
     * initializers.
     */
    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    public AsyncOnlineQueryHandler(Context context) {
    	networkInfo = new NetworkInfoListener() {

			@Override
			public void networkInfo(int netFlag, int errorResId) {
			}
    		
    	};
        mContext = context;
        // The class lock keeps two instances constructed at the same time from starting two worker
        // threads.
        synchronized (AsyncOnlineQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncOnlineQueryWorker");
                thread.start();

                // getLooper waits until the new thread has prepared its looper, so sLooper is
                // never handed out before it exists.
                sLooper = thread.getLooper();
            }
        }
        mWorkerThreadHandler = createHandler(sLooper);
    }
    
    /**
     * Every request method below follows the same steps: obtain a message from the worker handler
     * with the token as what, put the event in arg1, and set mHandler to this instance so the
     * result returns here.
     */
    public void startSearchUnicom(int token, String serverUrl, String keyword, int curPage) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_SEARCH_UNICOM;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.keyword = keyword;
        args.curPage = curPage;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    public void startSearchCmcc(int token, String serverUrl, String keyword, int curPage, String imsi) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_SEARCH_CMCC;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.keyword = keyword;
        args.imsi = imsi;
        args.curPage = curPage;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    public void getLoginPassword(int token, String serverUrl,
            String phoneNumber) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UNICOM_GET_LOGIN_PASSWORD;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.phoneNumber = phoneNumber;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    public void startUnicomLogin(int token, String serverUrl,
            String phoneNumber, String loginPasswd) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UNICOM_LOGIN;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.phoneNumber = phoneNumber;
        args.password = loginPasswd;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }

    public void startUnicomCheck(int token, String serverUrl,
            String phoneNumber) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UNICOM_CHECK;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.phoneNumber = phoneNumber;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    public void startUnicomOpenNoVerifyCode(int token, String serverUrl,
            String phoneNumber) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UNICOM_OPEN_NO_VERIFYCODE;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.phoneNumber = phoneNumber;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    public void startUnicomOrder(int token, String serverUrl,
            String phoneNumber, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UNICOM_ORDER;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.phoneNumber = phoneNumber;
        args.ringId = ringId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }
    
    public void startUnicomSetDefault(int token, String serverUrl,
            String phoneNumber, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UNICOM_SET_DEFAULT;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.phoneNumber = phoneNumber;
        args.ringId = ringId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }
    
    public void unicomGetOrderedList(int token, String serverUrl,
            String phoneNumber, int cur_page) {
        Log.i(TAG, "AsyncHanlder,unicomGetOrderedList");
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UNICOM_GET_ORDERED_LIST;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.phoneNumber = phoneNumber;
        args.curPage = cur_page;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
    }
    
    public void unicomQueryDefaultRing(int token, String serverUrl,
            String phoneNumber) {
        Log.i(TAG, "AsyncHanlder,unicomQueryDefaultRing");
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UNICOM_QUERY_DEFAULT_RING;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.phoneNumber = phoneNumber;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Removes only the replies with this token that are still queued on this handler. A request
     * already queued on the worker still runs, and a reply it posts after this call is still
     * delivered.
     */
    public final void cancelDownloadListOperation(int token) {
        removeMessages(token);
    }

    /**
     * The completion hooks do nothing by default; a subclass overrides the ones it needs, and they
     * run on this handler's thread with the token of the request.
     */
    protected void onCheckUnicomComplete(int token, ResponseInfo response) {

    }

    protected void onOpenUnicomNoVerifycodeComplete(int token,
            ResponseInfo response) {

    }

    
    protected void onOrderUnicomComplete(int token, ResponseInfo response) {

    }

    protected void onUnicomLoginComplete(int token, ResponseInfo response) {

    }
    
    protected void onUnicomGetLoginPasswordComplete(int token,
            ResponseInfo response) {

    }
    
    protected void onUnicomSetDefaultComplete(int token, ResponseInfo response) {
        
    }
    
    protected void onUnicomQueryDefaultRingComplete(int token, ResponseInfo response) {
        
    }
    
    protected void onUnicomGetOrderedListComplete(int token, UnicomRingJSONResponse response) {
        
    }

    protected void onUnicomSearchComplete(int token, UnicomRingJSONResponse response) {

    }
    
    protected void onCmccSearchComplete(int token, UnicomRingJSONResponse response) {

    }
    
    protected void onUnicomQueryValidatePriceComplete(int token, ResponseInfo response) {
        
    }
    
    /**
     * Receives both the worker's replies and the messages posted by reply from download threads
     * and from queryOnline.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Every message this class posts to itself carries a WorkerArgs, even when only curPage or
        // result is filled.
        WorkerArgs args = (WorkerArgs) msg.obj;

        int event = msg.arg1;

        int token = msg.what;
        LogUtil.d(TAG, "event =" + event);
        switch (event) {
            case EVENT_ARG_UNICOM_OPEN_NO_VERIFYCODE:
                onOpenUnicomNoVerifycodeComplete(token,
                        (ResponseInfo) (args.result));
                break;
            case EVENT_ARG_UNICOM_CHECK:
                onCheckUnicomComplete(token, (ResponseInfo) (args.result));
                break;
            case EVENT_ARG_UNICOM_ORDER:
                onOrderUnicomComplete(token, (ResponseInfo) (args.result));
                break;
            case EVENT_ARG_UNICOM_LOGIN:
                onUnicomLoginComplete(token, (ResponseInfo) args.result);
                break;
            case EVENT_ARG_UNICOM_GET_LOGIN_PASSWORD:
                ResponseInfo resInfo = (ResponseInfo) args.result;
                onUnicomGetLoginPasswordComplete(token, resInfo);
                break;
            case EVENT_ARG_UNICOM_SET_DEFAULT:
                onUnicomSetDefaultComplete(token, (ResponseInfo) (args.result));
                break;
            case EVENT_ARG_UNICOM_QUERY_DEFAULT_RING:
                onUnicomQueryDefaultRingComplete(token, (ResponseInfo) (args.result));
                break;
            case EVENT_ARG_UNICOM_GET_ORDERED_LIST:
                onUnicomGetOrderedListComplete(token, (UnicomRingJSONResponse) (args.result));
                break;
            case EVENT_ARG_SEARCH_UNICOM:
            	onUnicomSearchComplete(token, (UnicomRingJSONResponse) (args.result));
            	break;
            case EVENT_ARG_SEARCH_CMCC:
            	onCmccSearchComplete(token, (UnicomRingJSONResponse) (args.result));
            	break;
            case EVENT_ARG_UNICOM_CHECK_PRICE_VALIDATE:
            	onUnicomQueryValidatePriceComplete(token, (ResponseInfo) (args.result));
            	break;
            case EVENT_ARG_QUERY_HOT_SONG_LIST:
                // The hot list hook is always passed false for isClear.
                onQueryHotSongListComplete(token, false, (List<TrackSimpleItem>) args.result);
                break;
            case EVENT_ARG_QUERY_CATALOG_LIST:
                onQueryCatalogListComplete(token, (List<CatalogItem>) args.result);
                break;
            case EVENT_ARG_QUERY_LIST_FROM_CATALOG:
                onQueryListFromCatalogComplete(token, args.isEnd, (List<TrackSimpleItem>) args.result);
                break;
            case EVENT_ARG_QUERY_SEARCH_LIST:
                onQuerySearchListComplete(token, args.isEnd, (List<TrackSimpleItem>) args.result);
                break;
            case EVENT_ARG_QUERY_BANNER_LIST:
                onQueryBannerListComplete(token, (List<BannerInfoItem>) args.result);
                break;
            case EVENT_ARG_QUERY_BANNER_SONG_LIST:
                onQueryBannerSongListComplete(token, (List<TrackSimpleItem>) args.result);
                break;
            case EVENT_ARG_DOWNLOAD_PICTURES:
                onDownloadPicturesComplete(token, (List<String>) args.result);
                break;
            // result is a saved picture's path, a name whose picture was not saved, or the path of
            // a finished song download.
            case EVENT_ARG_RECEIVE:
                onReceive(token, (String) args.result);
                break;
            case NETWORK_INFO:
                onNetworkInfo(token, args.curPage);
                break;
            // Progress is delivered only while the task id is still in sCancelled, so nothing more
            // reaches onProgressUpdate after a cancel.
            case EVENT_ARG_PROGRESS:
                if (sCancelled.containsKey(token)) {
                    // 100 (success) and -100 (failure) are final. Removing the key drops any later
                    // progress and lets startDownload start a new task for the same path.
                    if (args.curPage == 100 || args.curPage == -100) {
                        sCancelled.remove(token);
                    }
                    onProgressUpdate(token, args.curPage);
                }
                break;
            // Posted by download after the EVENT_ARG_RECEIVE reply for the same path, so onReceive
            // runs first.
            case EVENT_ARG_SINGLE_FILE_COMPLETE:
                onDownloadSingleFileComplete(token, (String) args.result);
                break;
            

        }

    }
	
	/**
	 * Same steps as the other request methods, with only the ring id as input.
	 */
	public void queryRingtoneValidateAndPrice(int token, String serverUrl, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = EVENT_ARG_UNICOM_CHECK_PRICE_VALIDATE;

        WorkerArgs args = new WorkerArgs();
        args.mHandler = this;
        args.serverUrl = serverUrl;
        args.ringId = ringId;
        msg.obj = args;

        mWorkerThreadHandler.sendMessage(msg);
	}


    /*----------The older online lists, read from the music server (RealServerFactory)----------*/

    private void startOnlineQuery(int token, int event, WorkerArgs args) {
        // Sets mHandler so the worker's reply and any reply posted from queryOnline come back to
        // this instance.
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = event;
        args.mHandler = this;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /** The hot songs: the songs of the server's top lists, each once, paged. */
    public void startQueryHotSongList(int page, int pageSize, int token) {
        WorkerArgs args = new WorkerArgs();
        args.curPage = page;
        args.pageSize = pageSize;
        startOnlineQuery(token, EVENT_ARG_QUERY_HOT_SONG_LIST, args);
    }

    /** The catalogues: the server's top lists, their ids as bill ids. */
    public void startQueryCatalogList(int token) {
        startOnlineQuery(token, EVENT_ARG_QUERY_CATALOG_LIST, new WorkerArgs());
    }

    /** One page of the songs of the catalogue whose bill id is requestType. */
    public void startQueryListFromCatalog(int requestType, int pageSize, int page, int token) {
        WorkerArgs args = new WorkerArgs();
        // The catalogue id is passed as text in keyword, and queryOnline uses it as the top list
        // id.
        args.keyword = String.valueOf(requestType);
        args.curPage = page;
        args.pageSize = pageSize;
        startOnlineQuery(token, EVENT_ARG_QUERY_LIST_FROM_CATALOG, args);
    }

    /** One page of the songs the server finds for the keyword. */
    public void startQuerySearchList(int page, int pageSize, String keyword, int token) {
        WorkerArgs args = new WorkerArgs();
        args.keyword = keyword;
        args.curPage = page;
        args.pageSize = pageSize;
        startOnlineQuery(token, EVENT_ARG_QUERY_SEARCH_LIST, args);
    }

    /** The theme banners: the server's song lists, paged. */
    public void startQueryBannerList(int page, int pageSize, int token) {
        WorkerArgs args = new WorkerArgs();
        args.curPage = page;
        args.pageSize = pageSize;
        startOnlineQuery(token, EVENT_ARG_QUERY_BANNER_LIST, args);
    }

    /** The songs of the theme (song list) whose banner code is given. */
    public void startQueryBannerSongList(String code, int token) {
        WorkerArgs args = new WorkerArgs();
        // The banner code goes in keyword and becomes the song list id.
        args.keyword = code;
        startOnlineQuery(token, EVENT_ARG_QUERY_BANNER_SONG_LIST, args);
    }

    /**
     * Downloads the small pictures of the songs whose ids are given. Each picture is handed to
     * onReceive as its path, which holds "$$id$$"; a song without one as its bare id.
     */
    public void downloadPicturesList(int type, int token, List<String> songIds) {
        // With null urls, the worker parses each id as a long and looks up the track's small
        // picture, so every id must be numeric.
        downloadBannerPicturesList(type, token, songIds, null);
    }

    /** Same, for pictures whose URLs are given, named by their codes. */
    public void downloadBannerPicturesList(int type, int token, List<String> codes, List<String> urls) {
        WorkerArgs args = new WorkerArgs();
        args.type = type;
        args.names = codes;
        args.urls = urls;
        startOnlineQuery(token, EVENT_ARG_DOWNLOAD_PICTURES, args);
    }

    /**
     * Starts downloading the song into the download folder and the library. Returns its task id,
     * or OnlineConstant.DOWNLOAD_INFO_SDCARD_NO_MOUNTED without an SD card,
     * DOWNLOAD_INFO_SDCARD_NO_ENOUGH_SPACE without room on it, DOWNLOAD_INFO_FILE_EXIST when the
     * song is already downloaded.
     * While the song is still downloading, returns that download's task id.
     */
    public int downloadSingleFileFromSongId(int fileType, String title, int songId) {
        // A null url makes download ask the server for the play link by song id.
        return startDownload(null, title, fileType, songId);
    }

    /** Same, from the song's file link; the caller adds it to the featured list once it is in. */
    public int downloadSingleFileAddFeatured(String url, String fileName, int fileType,
            long fileSize, long songId) {
        // The given url skips the link lookup; songId still names the file and fetches the track
        // info that goes into the library.
        return startDownload(url, fileName, fileType, songId);
    }

    /** Stops the download; it reports nothing more and leaves no file. */
    public void cancelDownloadFileTask(int taskId) {
        // Removing the key stops progress delivery at once; setting the flag makes the download
        // loop stop at its next read and delete the temporary file. An unknown id does nothing.
        boolean[] cancelled = sCancelled.remove(taskId);
        if (cancelled != null) {
            cancelled[0] = true;
        }
    }

    private int startDownload(final String url, String title, int fileType, final long songId) {
        if (!OnlineUtil.isSDCardMounted()) {
            return OnlineConstant.DOWNLOAD_INFO_SDCARD_NO_MOUNTED;
        }
        if (!OnlineUtil.isSDCardSpaceEnough()) {
            return OnlineConstant.DOWNLOAD_INFO_SDCARD_NO_ENOUGH_SPACE;
        }
        // The file name joins the id and the title, for example song 42 titled "Song" gives
        // "42$$Song", so the same song with the same title maps to the same path.
        final String path = OnlineUtil.getFilePath(fileType, songId + "$$" + title, ".mp3");
        final int taskId;
        // The existence check, the lookup of a running task and the id allocation happen under one
        // lock, so two requests for the same path cannot both start a task.
        synchronized (AsyncOnlineQueryHandler.class) {
            if (new File(path).exists()) {
                return OnlineConstant.DOWNLOAD_INFO_FILE_EXIST;
            }
            Integer running = sDownloading.get(path);
            // A path whose task id has left sCancelled (cancelled or finished) does not block, and
            // a new task starts for it.
            if (running != null && sCancelled.containsKey(running)) {
                return running;
            }
            taskId = ++sTaskId;
            sDownloading.put(path, taskId);
        }
        final boolean[] cancelled = new boolean[1];
        // The flag is registered before the thread starts, so the thread's first progress message
        // is not dropped.
        sCancelled.put(taskId, cancelled);
        new Thread("AsyncOnlineDownload" + taskId) {
            @Override
            public void run() {
                try {
                    download(taskId, url, songId, path, cancelled);
                } finally {
                    // The two-argument remove drops the entry only while it still maps to this
                    // task, so it cannot remove a newer task's entry for the same path.
                    sDownloading.remove(path, taskId);
                }
            }
        }.start();
        return taskId;
    }

    /**
     * Runs on the task's own thread, never on the shared worker.
     */
    private void download(int taskId, String url, long songId, String path, boolean[] cancelled) {
        if (!NetworkUtil.isNetworkConnected(mContext)) {
            // State 102 is sent as a NETWORK_INFO reply, and the task returns without any progress
            // reply.
            reply(taskId, NETWORK_INFO, 102, null);
            return;
        }
        OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
        // Track info is fetched even when a url is given, because the library entry below is built
        // from it.
        TrackInfoItem track = server.getTrackInfoFromId(songId);
        if (url == null) {
            url = server.requestMusicPlayLinkById(songId, null);
        }
        // -100 is the final failure progress; handleMessage uses it to clear the task from
        // sCancelled.
        if (track == null || url == null) {
            reply(taskId, EVENT_ARG_PROGRESS, -100, null);
            return;
        }
        // Bytes go to a temporary file named with the task id, so a partial download never sits at
        // the final path and two tasks never share a file; it is renamed only on success.
        File tmp = new File(path + "." + taskId + ".tmp");
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            tmp.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The length is -1 when the server does not send it, and progress then stays at 0
            // until the end.
            long total = connection.getContentLengthLong();
            in = connection.getInputStream();
            out = new FileOutputStream(tmp);
            byte[] buf = new byte[8192];
            long done = 0;
            int shown = 0;
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                // Checked after each read and before the write; breaking out leaves the temporary
                // file, which is deleted below.
                if (cancelled[0]) {
                    break;
                }
                out.write(buf, 0, n);
                done += n;
                // Scaled to 99 so 100 stays reserved for the final success reply; for example
                // 4,000,000 of 8,000,000 bytes gives 49.
                int percent = total > 0 ? (int) (done * 99 / total) : 0;
                // A reply is posted only when the percentage rises, so at most 99 progress
                // messages are sent.
                if (percent > shown) {
                    shown = percent;
                    reply(taskId, EVENT_ARG_PROGRESS, percent, null);
                }
            }
        } catch (Exception e) {
            // Any failure while connecting, reading or writing deletes the temporary file and
            // reports state 103 as NETWORK_INFO.
            LogUtil.e(TAG, "download " + songId + " " + e);
            tmp.delete();
            reply(taskId, NETWORK_INFO, 103, null);
            return;
        } finally {
            FileUtil.closeStream(in);
            FileUtil.closeStream(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A cancelled task, or a failed rename, deletes the temporary file and reports nothing
        // more.
        if (cancelled[0] || !tmp.renameTo(new File(path))) {
            tmp.delete();
            return;
        }
        // Order matters: library entry, media scan, then progress 100 (which clears sCancelled),
        // then the receive and completion replies.
        MusicDBUtils.addFileToDB(mContext, track, track.getBitrate(), path);
        MediaDBUtils.scanFileForMediaScanner(mContext, path);
        reply(taskId, EVENT_ARG_PROGRESS, 100, null);
        reply(taskId, EVENT_ARG_RECEIVE, 0, path);
        reply(taskId, EVENT_ARG_SINGLE_FILE_COMPLETE, 0, path);
    }

    /** Posts a reply to this handler: a state or progress in curPage, a path in result. */
    private void reply(int token, int event, int value, Object result) {
        WorkerArgs args = new WorkerArgs();
        args.curPage = value;
        args.result = result;
        Message msg = obtainMessage(token, event, 0, args);
        sendMessage(msg);
    }

    /** Runs on the worker: reports the network state (101 on, 102 off), then reads the server. */
    private Object queryOnline(int token, int event, WorkerArgs args) {
        boolean online = NetworkUtil.isNetworkConnected(mContext);
        // The network reply is queued on the same handler before the worker's final reply, so
        // onNetworkInfo for a token arrives before that token's completion hook.
        reply(token, NETWORK_INFO, online ? 101 : 102, null);
        if (!online) {
            // Offline queries complete with a null result.
            return null;
        }
        OnlineMusicServer server = RealServerFactory.getOnlineMusicServer();
        switch (event) {
            case EVENT_ARG_QUERY_SEARCH_LIST:
                MusicSearchResult found = server.searchMusic(args.keyword, args.curPage, args.pageSize);
                // A null search result passes a null list to toSimpleItems, which marks the page
                // as the end and returns null.
                return toSimpleItems(found == null ? null : found.getMusicList(), args);
            case EVENT_ARG_QUERY_LIST_FROM_CATALOG:
                return toSimpleItems(server.getMusicListByTopListId(args.keyword, args.curPage,
                        args.pageSize), args);
            case EVENT_ARG_QUERY_BANNER_SONG_LIST:
                return toSimpleItems(server.getSongListById(args.keyword), args);
            case EVENT_ARG_QUERY_CATALOG_LIST:
                return getCatalogs();
            case EVENT_ARG_QUERY_HOT_SONG_LIST:
                List<TrackInfoItem> hot = new ArrayList<TrackInfoItem>();
                Set<Long> ids = new HashSet<Long>();
                List<CatalogItem> catalogs = getCatalogs();
                // A null catalogue list leaves hot empty, and the method then returns null.
                for (int i = 0; catalogs != null && i < catalogs.size(); i++) {
                    List<TrackInfoItem> songs = server.getMusicListByTopListId(
                            String.valueOf(catalogs.get(i).getBillId()), 1, ALL);
                    for (int j = 0; songs != null && j < songs.size(); j++) {
                        // The id set keeps each song once, at its first position across the lists
                        // in catalogue order.
                        if (ids.add(songs.get(j).getSongId())) {
                            hot.add(songs.get(j));
                        }
                    }
                }
                // Paging is applied after merging and deduplication; for example page 2 with
                // pageSize 20 gives merged items 20 to 39.
                return toSimpleItems(page(hot, args.curPage, args.pageSize), args);
            case EVENT_ARG_QUERY_BANNER_LIST:
                List<BannerInfoItem> banners = new ArrayList<BannerInfoItem>();
                Set<String> codes = new HashSet<String>();
                for (BoardSortItem sort : server.getAllBoardSortItems()) {
                    for (SortItem sub : sort.getSortList()) {
                        List<BoardItem> boards = server.getSongBoardListBySubCategory(
                                sub.getSubItemId(), 1, ALL);
                        for (int j = 0; boards != null && j < boards.size(); j++) {
                            BoardItem board = boards.get(j);
                            // Boards seen under several subcategories are kept once, by board id.
                            if (codes.add(board.getBoardId())) {
                                banners.add(new BannerInfoItem(board.getBoardId(), board.getBoardTitle(),
                                        board.getBoardDiscription(), board.getBoardSmallPicUrl(),
                                        board.getBackgroundUrl()));
                            }
                        }
                    }
                }
                // No banners gives null rather than an empty list.
                return banners.isEmpty() ? null : page(banners, args.curPage, args.pageSize);
            case EVENT_ARG_DOWNLOAD_PICTURES:
                List<String> paths = new ArrayList<String>();
                // urls, when given, is read at the same index as names, so it needs at least as
                // many entries.
                for (int i = 0; args.names != null && i < args.names.size(); i++) {
                    String name = args.names.get(i);
                    String url = args.urls != null ? args.urls.get(i) : null;
                    if (args.urls == null) {
                        TrackInfoItem track = server.getTrackInfoFromId(Long.parseLong(name));
                        url = track == null ? null : track.getSmallPicPath();
                    }
                    // The picture file is named from the id or code between "$$" markers, which
                    // onReceive can use to match a path back to its item.
                    String path = OnlineUtil.getPictureFilePath(args.type, 0, "$$" + name + "$$", ".jpg");
                    // A picture already on disk counts as saved without a new download; an empty
                    // or missing url counts as not saved.
                    boolean saved = new File(path).exists()
                            || (url != null && url.length() > 0 && OnlineUtil.downloadSingleFile(url, path));
                    // One receive reply is sent per name as soon as that name is handled, before
                    // the list reply that ends the batch.
                    reply(token, EVENT_ARG_RECEIVE, 0,
                            saved ? path : name);
                    if (saved) {
                        paths.add(path);
                    }
                }
                // Holds only the saved paths, so it can be shorter than names.
                return paths;
            default:
                return null;
        }
    }

    /**
     * Reads the top lists of the rank group synchronously through the application instance.
     */
    private static List<CatalogItem> getCatalogs() {
        Context app = com.android.music.GnMusicApp.getInstance();
        TopListDescriptionList lists = OnlineManagerEngine.getInstance(app).getTopListManager(app)
                .getTopListDescSync(app, RANK_LIST_GROUP, 0, true);
        // Any error code other than 50000, or a missing item list, counts as failure and gives
        // null.
        if (lists == null || lists.getErrorCode() != 50000 || lists.getItems() == null) {
            return null;
        }
        List<CatalogItem> catalogs = new ArrayList<CatalogItem>();
        for (TopListDescription each : lists.getItems()) {
            // Each top list id must parse as an int, since it becomes the catalogue's bill id.
            catalogs.add(new CatalogItem(Integer.parseInt(each.id), each.name));
        }
        return catalogs;
    }

    /** The songs as the older lists show them; isEnd once a page comes back short or empty. */
    private static List<TrackSimpleItem> toSimpleItems(List<TrackInfoItem> songs, WorkerArgs args) {
        // For example, pageSize 20 with 15 songs sets isEnd; exactly 20 does not, even when the
        // next page turns out empty.
        args.isEnd = songs == null || songs.size() < args.pageSize;
        // An empty page gives null rather than an empty list.
        if (songs == null || songs.isEmpty()) {
            return null;
        }
        List<TrackSimpleItem> items = new ArrayList<TrackSimpleItem>(songs.size());
        for (TrackInfoItem each : songs) {
            items.add(new TrackSimpleItem(each));
        }
        return items;
    }

    /**
     * Pages count from 1. For example page 3, pageSize 10 over 25 items gives from 20 and items 20
     * to 24. Page 0 or below is clamped to the start, and a page past the end gives an empty list.
     * The result is a copy, independent of all.
     */
    private static <T> List<T> page(List<T> all, int page, int pageSize) {
        int from = Math.max(0, (page - 1) * pageSize);
        return new ArrayList<T>(all.subList(Math.min(from, all.size()),
                Math.min(from + pageSize, all.size())));
    }

    /**
     * state is 101 or 102 from queryOnline, or 102 or 103 from a download.
     */
    protected void onNetworkInfo(int token, int state) {
    }

    protected void onReceive(int token, String path) {
    }

    /**
     * progress rises from 1 to 99 and ends with 100 on success or -100 on failure.
     */
    protected void onProgressUpdate(int taskId, int progress) {
    }

    protected void onDownloadSingleFileComplete(int taskId, String path) {
    }

    protected void onDownloadPicturesComplete(int token, List<String> paths) {
    }

    protected void onQueryHotSongListComplete(int token, boolean isClear, List<TrackSimpleItem> list) {
    }

    protected void onQueryCatalogListComplete(int token, List<CatalogItem> list) {
    }

    protected void onQueryListFromCatalogComplete(int token, boolean isEnd, List<TrackSimpleItem> list) {
    }

    protected void onQuerySearchListComplete(int token, boolean isEnd, List<TrackSimpleItem> list) {
    }

    protected void onQueryBannerListComplete(int token, List<BannerInfoItem> list) {
    }

    protected void onQueryBannerSongListComplete(int token, List<TrackSimpleItem> list) {
    }

    protected void onQueryTrackInfoFromIdComplete(int token, TrackInfoItem item) {
    }
}
