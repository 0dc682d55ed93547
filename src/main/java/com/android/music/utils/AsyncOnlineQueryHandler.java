package com.android.music.utils;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.music.onlineserver.OnlineServer;
import com.android.music.onlineserver.OnlineServerBaseFactory;
import com.android.music.unicom.ResponseInfo;
import com.android.music.unicom.UnicomRingJSONResponse;

/**
 * Runs each online request on a shared background thread and delivers the result back to this
 * handler, on the thread that constructed it. Subclasses override the on...Complete hooks. Each
 * hook receives the caller's token and the result exactly as the server call returned it.
 */
public abstract class AsyncOnlineQueryHandler extends Handler implements
        NetworkInfoListener {
    public static final String TAG = "AsyncOnlineQueryHandler";

	private NetworkInfoListener networkInfo;
	public static final int NETWORK_INFO = 12001;
	public static final int QUERY_TRACK_INFO_FROM_ID = 10007;
    
    /*----------Http Request Event Identifier--------------*/
    public static final int EVENT_ARG_UNICOM_SET_DEFAULT = 1000;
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
    /*----------End of QueryHandler----------------*/

    private static Looper sLooper = null;

    private Context mContext;
    private Handler mWorkerThreadHandler;
    
    /**
     * Runs on the shared worker thread. msg.what carries the caller's token and arg1 the event.
     * Both are copied into the reply so the outer handleMessage can route it.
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
            OnlineServer onlineServer = OnlineServerBaseFactory.getOnlineServer();
            // An event not listed here leaves result null but is still answered with a reply.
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
            }

            // The reply is posted to the issuing handler, so the completion hook runs on that
            // handler's thread rather than on the worker.
            Message reply = args.mHandler.obtainMessage(token);
            reply.obj = args;
            reply.arg1 = msg.arg1;
            reply.sendToTarget();
        }
    }

    /**
     * One holder serves every request type. Each start method fills only the fields its event
     * reads and leaves the rest null or 0. result is written on the worker and read on the issuing
     * thread once the reply arrives.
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

        private Object result;
    }

    /**
     * Called from the base constructor, so an override runs before any subclass field is
     * initialized.
     */
    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    /**
     * Must run on a thread that has a Looper, because the implicit no-argument Handler constructor
     * binds this object to the current thread's Looper and throws otherwise.
     */
    public AsyncOnlineQueryHandler(Context context) {
    	networkInfo = new NetworkInfoListener() {

			@Override
			public void networkInfo(int netFlag, int errorResId) {
			}
    		
    	};
        mContext = context;
        // The class lock stops two first constructions on different threads from starting two
        // worker threads.
        synchronized (AsyncOnlineQueryHandler.class) {
            if (sLooper == null) {
                HandlerThread thread = new HandlerThread("AsyncOnlineQueryWorker");
                thread.start();

                // getLooper blocks until the new thread has prepared its Looper, so sLooper is not
                // null after this.
                sLooper = thread.getLooper();
            }
        }
        mWorkerThreadHandler = createHandler(sLooper);
    }
    
    /**
     * token comes back unchanged as msg.what in handleMessage and is the key
     * cancelDownloadListOperation matches. curPage is passed to the server as given.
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
    
    /**
     * Same as the Unicom search, but also carries the IMSI.
     */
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
     * Removes only replies with this token that are already queued on this handler. A request
     * still waiting or running on the worker posts its reply later, and that reply is delivered.
     */
    public final void cancelDownloadListOperation(int token) {
        removeMessages(token);
    }

    /**
     * The default hooks do nothing. Subclasses override only the ones they need.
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
     * Runs on this handler's thread. Each cast assumes the worker stored a ResponseInfo or
     * UnicomRingJSONResponse matching the event. Any other type throws ClassCastException here,
     * while null passes through to the hook.
     */
    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args = (WorkerArgs) msg.obj;

        int event = msg.arg1;

        int token = msg.what;
        LogUtil.d(TAG, "event =" + event);
        // Events not listed here are ignored.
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
            

        }

    }
	
	/**
	 * Unlike the other Unicom requests, this one carries no phone number.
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

}
