/*
 * Runs ringtone-service requests off the caller's thread and hands each result back to that thread
 * as a callback. A public request method packs its inputs into a fresh WorkerArgs and builds a
 * Message: what holds a token the caller picks, arg1 holds an event code, and obj holds the
 * WorkerArgs. It posts the Message to a WorkerHandler running on one background looper that all
 * instances share. The WorkerHandler calls RequestService or JSONRequestHelper for that event,
 * stores the return value in the same WorkerArgs, and posts it back to this handler with the token
 * and event unchanged. handleMessage then casts the result and calls the matching protected
 * on...Complete hook, which subclasses override; a request that threw arrives with a null result.
 */
package com.android.music.ringtone;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.music.unicom.ResponseInfo;
import com.android.music.unicom.UnicomRingJSONResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Base class for request clients: subclasses override only the on...Complete hooks they care
 * about. The implicit super() binds this Handler to the constructing thread's Looper, so an
 * instance must be created on a thread that has one, and every hook runs on that thread.
 */
public abstract class AsyncHandler extends Handler implements Serializable {
    
    /**
     * Executes requests on the shared background looper. As an inner class it reads the enclosing
     * instance's mContext, so each AsyncHandler gets its own WorkerHandler. All of them share one
     * thread, so requests from every instance run one at a time.
     */
    protected class WorkerHandler extends Handler {

        public WorkerHandler(Looper looper) { super(looper); }
        
        @Override
        public void handleMessage(Message msg) {
            // The whole dispatch and the reply sit inside this try, so a Throwable from a network
            // helper goes to the catch below, which still answers the caller, instead of escaping
            // into the shared looper.
            try {
                // obj must be a WorkerArgs built by one of the request methods; any other object
                // makes this cast throw, and the catch then sends no reply.
                final WorkerArgs args = (WorkerArgs)msg.obj;
                // The token is opaque here: it is copied unchanged into the reply, so the caller
                // can match the callback to its request.
                int token = msg.what;
                int event = msg.arg1;
                // Both helpers are fetched as singletons for each message. The EVENT_ARG_CMCC_*
                // events, the IMSI ordered list, check, open, order, prelisten, VIP and stream
                // query use RequestService, which takes no Context; every other event goes through
                // JSONRequestHelper with mContext.
                RequestService service = RequestService.getInstance();
                JSONRequestHelper jsonHelper = JSONRequestHelper.getInstance();
                // An event code with no case here leaves args.result null, yet the reply is still
                // sent. Adding an event therefore needs a constant, a request method, a case in
                // this switch and a case in handleMessage, or no hook ever fires.
                switch (event) {
                    case EVENT_ARG_CMCC_SEARCH:
                        args.result = service.startCmccSearch(args.serverUri, args.param, args.begin, args.imsi);
                        break;
                    case EVENT_ARG_UNICOM_SEARCH:
                        args.result = jsonHelper.startUnicomSearch(mContext, args.serverUri, args.param, args.begin );
                        break;
                    case EVENT_ARG_GET_HOT_WORDS_BY_MNC:
                        args.result = jsonHelper.getHotWords(mContext, args.serverUri, args.param);
                        break;
                    case EVENT_ARG_CMCC_ONE_KEY_ORDER:
                        // isOneKeyVip is the flag set by startOneKeyOrder; no other request method
                        // sets it, so it stays false elsewhere.
                        args.result = service.oneKeyOrder(args.serverUri, args.imsi, args.ringId, args.isOneKeyVip);
                        break;
                    case EVENT_ARG_GET_ORDERED_LIST_BY_IMSI:
                        args.result = service.getOrderedRingList(args.serverUri, args.imsi);
                        break;
                    case EVENT_ARG_GET_SPREAD_LIST:
                        // type and param come from getSpreadList's type and resolution arguments,
                        // in that order.
                        args.result = jsonHelper.getSpreadList(mContext,args.serverUri, args.type, args.param);
                        break;
                    case EVENT_ARG_UNICOM_QUERY_DEFAULT_RING:
                        args.result = jsonHelper.unicomQueryDefaultRing(mContext,args.serverUri,args.number);
                        break;
                    case EVENT_ARG_UNICOM_GET_ORDERED_LIST:
                        // This listing reads its page from pageIndex, while the class and chart
                        // listings below read theirs from begin.
                        args.result = jsonHelper.unicomGetOrderedList(mContext,args.serverUri, args.number, args.pageIndex);
                        break;
                    case EVENT_ARG_UNICOM_SET_DEFAULT:
                        args.result = jsonHelper.setUnicomDefaultRingtone(mContext, args.serverUri, args.number, args.ringId);
                        break;
                    case EVENT_ARG_UNICOM_LOGIN:
                        // param carries the password set by startUnicomLogin; there is no
                        // dedicated password field.
                        args.result = jsonHelper.startUnicomLogin(mContext,args.serverUri,args.number,args.param);
                        break;
                    case EVENT_ARG_UNICOM_GET_LOGIN_PASSWORD:
                        args.result = jsonHelper.getLoginPassword(mContext,args.serverUri,args.number);
                        break;
                    case EVENT_ARG_UNICOM_LIST_RING_BY_CLASS:
                        // Here the page travels in begin and carrier is the last argument.
                        // unicomListByClass and unicomListByChart fill exactly these fields.
                        args.result = jsonHelper.unicomListByClass(mContext,args.serverUri,args.param,args.begin,args.carrier);
                        break;
                    case EVENT_ARG_UNICOM_LIST_RING_BY_CHART:
                        args.result = jsonHelper.unicomListByChart(mContext,args.serverUri,args.param,args.begin,args.carrier);
                        break;
                    case EVENT_ARG_UNICOM_GET_VERIFYCODE:
                        // The verify-code call is the only one that reads isOpenMonthly, and it
                        // also takes both number and ringId.
                        args.result = jsonHelper.getVerifycode(mContext, args.serverUri, args.number, args.isOpenMonthly, args.ringId);
                        break;
                    case EVENT_ARG_UNICOM_CHECK_PRICE_VALIDATE:
                        args.result = jsonHelper.queryRingtoneValidateAndPrice(mContext, args.serverUri, args.ringId);
                        break;
                    case EVENT_ARG_CHECK:
                        args.result = service.checkCrbt(args.serverUri, args.imsi);
                        break;
                    case EVENT_ARG_OPEN:
                        args.result = service.openCrbt(args.serverUri, args.imsi);
                        break;
                    case EVENT_ARG_ORDER:
                        args.result = service.orderCrbt(args.serverUri, args.imsi, args.ringId);
                        break;
                    case EVENT_ARG_PRELISTEN:
                        args.result = service.prelistenCrbt(args.serverUri, args.imsi, args.ringId);
                        break;
                    case EVENT_ARG_OPEN_VIP:
                        // type is the string passed to openVip; the caller side casts this result
                        // to ResponseInfo.
                        args.result = service.openVip(args.serverUri, args.imsi, args.type);
                        break;
                    case EVENT_ARG_LIST_CHART:
                        args.result = jsonHelper.listChart(mContext, args.serverUri, args.pageIndex);
                        break;
                    case EVENT_ARG_LIST_TAG:
                        args.result = jsonHelper.listClass(mContext, args.serverUri, args.param, args.pageIndex);
                        break;
                    case EVENT_ARG_LIST_BY_TAG:
                        args.result = jsonHelper.listByClass(mContext, args.serverUri, args.param, args.pageIndex);
                        break;
                    case EVENT_ARG_LIST_BY_CHART:
                        args.result = jsonHelper.listByChart(mContext, args.serverUri, args.param, args.pageIndex);
                        break;
                    case EVENT_ARG_STREAM_QUERY:
                        // param holds the musicId given to startStreamQuery.
                        args.result = service.streamQuery(args.serverUri, args.imsi, args.param);
                        break;
                    case EVENT_ARG_LIST_RINGS_BY_CHART:
                        args.result = jsonHelper.listRingsByChart(mContext, args.serverUri, args.param, args.pageIndex);
                        break;
                    case EVENT_ARG_LIST_RING_CHARTS:
                        args.result = jsonHelper.listRingCharts(mContext, args.serverUri, args.pageIndex);
                        break;
                    case EVENT_ARG_GET_RINGINFO_BY_ID:
                        // param holds the ring id here. handleMessage passes the same param on to
                        // onGetRingInfoComplete, so the hook knows which ring was asked for even
                        // when the result is null.
                        args.result = jsonHelper.getRingInfoById(mContext,args.serverUri,args.param);
                        break;
                    case EVENT_ARG_UNICOM_CHECK:
                        args.result = jsonHelper.checkUnicomCrbt(mContext, args.serverUri, args.number);
                        break;
                    case EVENT_ARG_UNICOM_PRELISTEN:
                        args.result = jsonHelper.prelistenUnicomCrbt(mContext, args.serverUri, args.ringId);
                        break;
                    case EVENT_ARG_UNICOM_OPEN_NO_VERIFYCODE:
                        args.result = jsonHelper.openUnicomCrbtNoVerifycode(mContext, args.serverUri, args.number);
                        break;
                    case EVENT_ARG_UNICOM_OPEN:
                        // verifycode is read only by this event.
                        args.result = jsonHelper.openUnicomCrbt(mContext, args.serverUri, args.number, args.verifycode);
                        break;
                    case EVENT_ARG_UNICOM_ORDER:
                        args.result = jsonHelper.orderUnicomCrbt(mContext,args.serverUri,args.number, args.ringId);
                        break;
                    case EVENT_ARG_GET_SPREAD_INFO:
                        // getSpreadInfo puts its inputs in the same fields as getSpreadList; the
                        // event code alone selects getBannerInfo here.
                        args.result = jsonHelper.getBannerInfo(mContext, args.serverUri, args.type, args.param);
                        break;
                }
                // Hand the result back to the caller's thread
                Message reply = args.handler.obtainMessage(token);
                // The same WorkerArgs goes back as obj, so the result is handed over without
                // copying. Each request method builds a new WorkerArgs, so two requests never
                // share one.
                reply.obj = args;
                // obtainMessage(token) sets only what, so the event code must be copied into arg1.
                // Without this the reply would carry 0, which matches no case in handleMessage,
                // and no hook would run.
                reply.arg1 = msg.arg1;
                // localLOGV is the constant true, so this line is logged for every reply.
                if (localLOGV) Log.d(TAG, "WorkerHandler.handleMsg: msg.arg1="+msg.arg1 +", reply.what="+reply.what);
                // The reply is queued on the caller's looper; the hook runs there later, not
                // inside this method.
                reply.sendToTarget();
            } catch (Throwable e) {
                // Failures are printed and then reported to the caller as a null result rather
                // than rethrown.
                e.printStackTrace();
                // No reply is possible when obj was not a WorkerArgs (the cast above is what
                // failed) or has no reply handler, so this case only prints.
                if (msg.obj instanceof WorkerArgs && ((WorkerArgs)msg.obj).handler != null) {
                    WorkerArgs failed = (WorkerArgs)msg.obj;
                    // The result is forced to null so the hook sees null whatever stage failed.
                    // For example, if the helper throws for startCheck with token 7,
                    // onCheckComplete(7, null) is called.
                    failed.result = null;
                    // This four-argument obtainMessage rebuilds the reply with the same token in
                    // what and event in arg1, leaving arg2 at 0.
                    failed.handler.obtainMessage(msg.what, msg.arg1, 0, failed).sendToTarget();
                }
            }
        }
    }

    /**
     * Stores the context, makes sure the shared worker looper exists, then creates this instance's
     * worker handler on it.
     */
    public AsyncHandler(Context context) {
        mContext = context;
        // Locking on the class object makes the lazy creation happen once, even when instances are
        // built on several threads at the same time. Without the lock, two threads could each
        // start a worker thread and overwrite sLooper.
        synchronized (AsyncHandler.class) {
            if (sLooper == null) {
                // The thread is started once and never quit in this class, so it serves every
                // later instance for the life of the process.
                HandlerThread thread = new HandlerThread("CmccAsyncWorker");
                thread.start();
                // HandlerThread.getLooper blocks until the new thread has prepared its looper, so
                // sLooper is never set to null here.
                sLooper = thread.getLooper();
            }
        }
        // createHandler is an overridable call made from the constructor. An override runs before
        // the subclass's own field initializers, so it must not depend on them.
        mWorkerThreadHandler = createHandler(sLooper);
    }

    /**
     * Subclasses can supply their own worker handler on the shared looper. Whatever is returned
     * must accept WorkerArgs messages and reply to args.handler, keeping what and arg1, or no
     * callback arrives.
     */
    protected Handler createHandler(Looper looper) {
        return new WorkerHandler(looper);
    }

    /**
     * Queues a search. param carries the search word, and begin and imsi are passed through
     * unchanged; the result reaches onCmccSearchComplete as UnicomRingJSONResponse. Every request
     * method follows this pattern: it takes a message from the worker handler with what set to the
     * token, sets arg1 to the event code, attaches a fresh WorkerArgs whose handler is this, and
     * returns at once.
     */
    public void startCmccSearch(int token, String serverUri, String searchWord, int begin, String imsi) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_CMCC_SEARCH;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.param = searchWord;
        args.begin = begin;
        args.imsi = imsi;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Same field layout as startCmccSearch but without imsi; the result reaches
     * onUnicomSearchComplete.
     */
    public void startUnicomSearch(int token, String serverUri, String searchWord, int begin) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_SEARCH;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.param = searchWord;
        args.begin = begin;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * The mnc string travels in param; the result is cast to HotwordsResponse for
     * onGetHotwordsComplete.
     */
    public void getHotwords(int token, String serverUri, String mnc) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_GET_HOT_WORDS_BY_MNC;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.param = mnc;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Needs only imsi; the result is cast to ResponseInfo for onGetOrderedListByImsiComplete.
     */
    public void getOrderedListByImsi(int token, String serverUri, String imsi) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_GET_ORDERED_LIST_BY_IMSI;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * type goes in type and resolution in param; the result reaches onGetSpreadListComplete.
     */
    public void getSpreadList(int token, String serverUri, String type, String resolution) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_GET_SPREAD_LIST;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.type = type;
        args.param = resolution;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Same arguments and fields as getSpreadList. Only the event code differs, which selects the
     * banner call on the worker and onGetSpreadInfoComplete here.
     */
    public void getSpreadInfo(int token, String serverUri, String type, String resolution) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_GET_SPREAD_INFO;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.type = type;
        args.param = resolution;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Example round trip: startCheck(7, uri, imsi) posts what=7 and arg1=1. The worker calls
     * checkCrbt and replies with what=7 and arg1=1. handleMessage then calls onCheckComplete(7,
     * result cast to CrbtResponseCommon).
     */
    public void startCheck(int token, String serverUri, String imsi) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_CHECK;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * curPage goes into pageIndex, unlike the class and chart listings, which use begin. The
     * result is cast to UnicomRingJSONResponse.
     */
    public void unicomGetOrderedList(int token, String serverUri, String number, int curPage) {
        Log.i(TAG,"AsyncHanlder,unicomGetOrderedList");
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_GET_ORDERED_LIST;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        args.pageIndex = curPage;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Needs only number; the result reaches onUnicomQueryDefaultRingComplete as ResponseInfo.
     */
    public void unicomQueryDefaultRing(int token, String serverUri, String number) {
        Log.i(TAG,"AsyncHanlder,unicomQueryDefaultRing");
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_QUERY_DEFAULT_RING;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * tagId goes in param, curPage in begin and carrierId in carrier; onUnicomListByClassComplete
     * receives the result as a raw List.
     */
    public void unicomListByClass(int token, String serverUri, String tagId, int curPage, String carrierId) {
        Log.i(TAG,"AsyncHanlder,unicomListByClass");
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_LIST_RING_BY_CLASS;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.param = tagId;
        args.begin = curPage;
        args.carrier = carrierId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Same layout as unicomListByClass, with chartId in param; only the event code differs.
     */
    public void unicomListByChart(int token, String serverUri, String chartId, int curPage, String carrierId) {
        Log.i(TAG,"AsyncHanlder,unicomListByChart");
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_LIST_RING_BY_CHART;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.param = chartId;
        args.begin = curPage;
        args.carrier = carrierId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Needs only number; the result reaches onUnicomGetLoginPasswordComplete.
     */
    public void getLoginPassword(int token, String serverUri, String number) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_GET_LOGIN_PASSWORD;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * The password is stored in param; the result reaches onUnicomLoginComplete as ResponseInfo.
     */
    public void startUnicomLogin(int token, String serverUri, String number, String password) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_LOGIN;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        args.param = password;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Sets number, ringId and isOpenMonthly together, and the worker passes all three on; the
     * result reaches onGetVerifycodeComplete.
     */
    public void getVerifyCode(int token, String serverUri, String number, boolean isOpenMonthly, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_GET_VERIFYCODE;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        args.ringId = ringId;
        args.isOpenMonthly = isOpenMonthly;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Needs only ringId; the result reaches onQueryRingtoneValidateAndPriceComplete.
     */
    public void queryRingtoneValidateAndPrice(int token, String serverUri, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_CHECK_PRICE_VALIDATE;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.ringId = ringId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Keys the request by number and yields ResponseInfo, whereas startCheck keys by imsi and
     * yields CrbtResponseCommon.
     */
    public void startUnicomCheck(int token, String serverUri, String number) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_CHECK;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Needs only number; the result reaches onOpenUnicomNoVerifycodeComplete.
     */
    public void startUnicomOpenNoVerifyCode(int token, String serverUri, String number) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_OPEN_NO_VERIFYCODE;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * The code goes in its own verifycode field; the result reaches onOpenUnicomComplete.
     */
    public void startUnicomOpen(int token, String serverUri, String number, String verifycode) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_OPEN;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        args.verifycode = verifycode;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Sets number and ringId; the result reaches onUnicomSetDefaultComplete.
     */
    public void startUnicomSetDefault(int token, String serverUri, String number, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_SET_DEFAULT;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        args.ringId = ringId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Same fields as startUnicomSetDefault; only the event code differs, leading to
     * onOrderUnicomComplete.
     */
    public void startUnicomOrder(int token, String serverUri, String number, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_ORDER;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.number = number;
        args.ringId = ringId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Sets ringId but no number; the result reaches onPrelistenUnicomComplete.
     */
    public void startUnicomPrelisten(int token, String serverUri, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_UNICOM_PRELISTEN;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.ringId = ringId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * isVip is stored as isOneKeyVip; the result reaches onOneKeyOrderComplete as
     * CrbtResponseCommon.
     */
    public void startOneKeyOrder(int token, String serverUri, String imsi, String ringId, boolean isVip) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_CMCC_ONE_KEY_ORDER;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        args.ringId = ringId;
        args.isOneKeyVip = isVip;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Sets imsi and ringId; the result reaches onOrderComplete.
     */
    public void startOrder(int token, String serverUri, String imsi, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_ORDER;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        args.ringId = ringId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Needs only imsi; the result reaches onOpenComplete.
     */
    public void startOpen(int token, String serverUri, String imsi) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_OPEN;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * type is stored in the type field. handleMessage casts this result to ResponseInfo, not
     * CrbtResponseCommon as for the other RequestService calls.
     */
    public void openVip(int token, String serverUri, String imsi, String type) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_OPEN_VIP;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        args.type = type;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Sets imsi and ringId; the result reaches onPrelistenComplete.
     */
    public void startPrelisten(int token, String serverUri, String imsi, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_PRELISTEN;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        args.ringId = ringId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * pageIndex selects the page; the result reaches onListChartComplete as a raw List.
     */
    public void startListChart(int token, String serverUri, String imsi, int pageIndex) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_LIST_CHART;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        args.pageIndex = pageIndex;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * The chart id goes in param and the page in pageIndex; the result reaches
     * onListByChartComplete.
     */
    public void startListByChart(int token, String serverUri, String id, int pageIndex) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_LIST_BY_CHART;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.pageIndex = pageIndex;
        args.param = id;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * parentId is stored in param; the result reaches onListTagComplete.
     */
    public void startListTag(int token, String serverUri, String imsi, int pageIndex, String parentId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_LIST_TAG;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        args.pageIndex = pageIndex;
        args.param = parentId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * pageIndex comes before tagId in this signature, the reverse of startListByChart; tagId ends
     * up in param.
     */
    public void startListByTag(int token, String serverUri, int pageIndex, String tagId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_LIST_BY_TAG;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.pageIndex = pageIndex;
        args.param = tagId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * musicId is stored in param; the result reaches onStreamQueryComplete.
     */
    public void startStreamQuery(int token, String serverUri, String imsi, String musicId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_STREAM_QUERY;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.imsi = imsi;
        args.param = musicId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * Needs only pageIndex; the result reaches onListRingChartsComplete.
     */
    public void startListRingCharts(int token, String serverUri, int pageIndex) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_LIST_RING_CHARTS;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.pageIndex = pageIndex;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * pageIndex comes before chartId here; chartId ends up in param.
     */
    public void startListRingsByChart(int token, String serverUri, int pageIndex, String chartId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_LIST_RINGS_BY_CHART;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.pageIndex = pageIndex;
        args.param = chartId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * The ring id goes in param rather than ringId, because handleMessage reads param back to pass
     * it to onGetRingInfoComplete.
     */
    public void startGetRingInfo(int token, String serverUri, String ringId) {
        Message msg = mWorkerThreadHandler.obtainMessage(token);
        msg.arg1 = AsyncHandler.EVENT_ARG_GET_RINGINFO_BY_ID;
        WorkerArgs args = new WorkerArgs();
        args.handler = this;
        args.serverUri = serverUri;
        args.param = ringId;
        msg.obj = args;
        mWorkerThreadHandler.sendMessage(msg);
    }

    /**
     * The hooks default to doing nothing and run on the thread that owns this handler. Each one
     * receives the token given to its request method, and a null result when the worker's call
     * threw.
     */
    protected void onCmccSearchComplete(int token, UnicomRingJSONResponse result) {
    }

    protected void onUnicomSearchComplete(int token, UnicomRingJSONResponse result) {
    }

    protected void onGetHotwordsComplete(int token, HotwordsResponse result) {
    }
    
    protected void onCheckComplete(int token, CrbtResponseCommon result) {
    }

    protected void onGetOrderedListByImsiComplete(int token, ResponseInfo result) {
    }

    protected void onOrderComplete(int token, CrbtResponseCommon result) {
    }

    protected void onOpenComplete(int token, CrbtResponseCommon result) {
    }
    
    protected void onOneKeyOrderComplete(int token, CrbtResponseCommon result) {
    }

    protected void onPrelistenComplete(int token, CrbtResponseCommon result) {
    }

    protected void onStreamQueryComplete(int token, CrbtResponseCommon result) {
    }

    /**
     * List results arrive as raw List; the element type is whatever JSONRequestHelper returned,
     * and the cast is unchecked.
     */
    protected void onListChartComplete(int token, List result) {
    }

    protected void onListByChartComplete(int token, List result) {
    }

    protected void onListTagComplete(int token, List result) {
    }

    protected void onListByTagComplete(int token, List result) {
    }

    /**
     * Fed by openVip; receives ResponseInfo even though the request goes through RequestService.
     */
    protected void onOpenVipComplete(int token, ResponseInfo result) {
    }

    protected void onGetSpreadListComplete(int token, UnicomRingJSONResponse result) {
    }

    protected void onGetSpreadInfoComplete(int token, UnicomRingJSONResponse result) {
    }
    
    protected void onListRingChartsComplete(int token, List result) {
    }

    protected void onListRingsByChartComplete(int token, List result) {
    }

    /**
     * ringId is the value passed to startGetRingInfo, and it is supplied even when result is null.
     */
    protected void onGetRingInfoComplete(int token, RingInfo result ,String ringId) {
    }
    
    protected void onCheckUnicomComplete(int token, ResponseInfo result) {
    }

    protected void onOrderUnicomComplete(int token, ResponseInfo result) {
    }

    protected void onPrelistenUnicomComplete(int token, ResponseInfo result) {
    }

    protected void onOpenUnicomNoVerifycodeComplete(int token, ResponseInfo result) {
    }
    
    protected void onOpenUnicomComplete(int token, ResponseInfo result) {
    }

    protected void onGetVerifycodeComplete(int token, ResponseInfo result) {
    }

    protected void onQueryRingtoneValidateAndPriceComplete(int token, ResponseInfo result) {
    }

    protected void onUnicomSetDefaultComplete(int token, ResponseInfo result) {
    }

    protected void onUnicomLoginComplete(int token, ResponseInfo result) {
    }

    protected void onUnicomGetLoginPasswordComplete(int token, ResponseInfo result) {
    }

    protected void onUnicomQueryDefaultRingComplete(int token, ResponseInfo result) {
    }

    protected void onUnicomListByClassComplete(int token, List result) {
    }

    protected void onUnicomListByChartComplete(int token, List result) {
    }

    /**
     * Receives UnicomRingJSONResponse, while the class and chart listings receive a raw List.
     */
    protected void onUnicomGetOrderedListComplete(int token, UnicomRingJSONResponse result) {
    }

    /**
     * Receives the worker's replies on this handler's thread, with the token in what and the event
     * in arg1, and routes each one to its hook.
     */
    @Override
    public void handleMessage(Message msg) {
        WorkerArgs args;
        try {
            // A message sent here by other code with no WorkerArgs fails at this cast or at
            // args.result; the exception is only printed.
            args = (WorkerArgs)msg.obj;
            int token = msg.what;
            int event = msg.arg1;
            // Each cast must match the type the worker's helper returns; a mismatch throws
            // ClassCastException, caught below, and that hook is skipped. A null result passes
            // every cast, so hooks must handle null.
            switch (event) {
                case EVENT_ARG_CMCC_SEARCH:
                    onCmccSearchComplete(token, (UnicomRingJSONResponse)args.result);
                    break;
                case EVENT_ARG_UNICOM_SEARCH:
                    onUnicomSearchComplete(token, (UnicomRingJSONResponse)args.result);
                    break;
                case EVENT_ARG_GET_HOT_WORDS_BY_MNC:
                    onGetHotwordsComplete(token, (HotwordsResponse)args.result);
                    break;
                case EVENT_ARG_CMCC_ONE_KEY_ORDER:
                    onOneKeyOrderComplete(token, (CrbtResponseCommon)args.result);
                    break;
                case EVENT_ARG_GET_ORDERED_LIST_BY_IMSI:
                    onGetOrderedListByImsiComplete(token, (ResponseInfo)args.result);
                    break;
                case EVENT_ARG_GET_SPREAD_LIST:
                    onGetSpreadListComplete(token, (UnicomRingJSONResponse)args.result);
                    break;
                case EVENT_ARG_UNICOM_QUERY_DEFAULT_RING:
                    onUnicomQueryDefaultRingComplete(token, (ResponseInfo)args.result);
                    break;
                case EVENT_ARG_UNICOM_GET_ORDERED_LIST:
                    onUnicomGetOrderedListComplete(token, (UnicomRingJSONResponse)args.result);
                    break;
                case EVENT_ARG_UNICOM_SET_DEFAULT:
                    onUnicomSetDefaultComplete(token, (ResponseInfo)args.result);
                    break;
                case EVENT_ARG_UNICOM_GET_LOGIN_PASSWORD:
                    onUnicomGetLoginPasswordComplete(token,(ResponseInfo)args.result);
                    break;
                case EVENT_ARG_UNICOM_LOGIN:
                    onUnicomLoginComplete(token, (ResponseInfo)args.result);
                    break;
                case EVENT_ARG_UNICOM_LIST_RING_BY_CLASS:
                    onUnicomListByClassComplete(token,(List)args.result);
                    break;
                case EVENT_ARG_UNICOM_LIST_RING_BY_CHART:
                    onUnicomListByChartComplete(token,(List)args.result);
                    break;
                case EVENT_ARG_UNICOM_GET_VERIFYCODE:
                    onGetVerifycodeComplete(token,(ResponseInfo)args.result);
                    break;
                case EVENT_ARG_UNICOM_CHECK_PRICE_VALIDATE:
                    onQueryRingtoneValidateAndPriceComplete(token,(ResponseInfo)args.result);
                    break;
                case EVENT_ARG_GET_SPREAD_INFO:
                    onGetSpreadInfoComplete(token, (UnicomRingJSONResponse)args.result);
                    break;
                case EVENT_ARG_CHECK:
                    onCheckComplete(token, (CrbtResponseCommon)args.result);
                    break;
                case EVENT_ARG_UNICOM_CHECK:
                    onCheckUnicomComplete(token, (ResponseInfo)args.result);
                    break;
                case EVENT_ARG_UNICOM_OPEN_NO_VERIFYCODE:
                    onOpenUnicomNoVerifycodeComplete(token,(ResponseInfo)args.result);
                    break;
                case EVENT_ARG_OPEN:
                    onOpenComplete(token, (CrbtResponseCommon)args.result);
                    break;
                case EVENT_ARG_UNICOM_OPEN:
                    onOpenUnicomComplete(token, (ResponseInfo)args.result);
                    break;
                case EVENT_ARG_UNICOM_ORDER:
                    onOrderUnicomComplete(token, (ResponseInfo)args.result);
                    break;
                case EVENT_ARG_UNICOM_PRELISTEN:
                    onPrelistenUnicomComplete(token, (ResponseInfo)args.result);
                    break;
                case EVENT_ARG_ORDER:
                    onOrderComplete(token, (CrbtResponseCommon)args.result);
                    break;
                case EVENT_ARG_PRELISTEN:
                    onPrelistenComplete(token, (CrbtResponseCommon)args.result);
                    break;
                case EVENT_ARG_LIST_CHART:
                    onListChartComplete(token, (List)args.result);
                    break;
                case EVENT_ARG_LIST_TAG:
                    onListTagComplete(token, (List)args.result);
                    break;
                case EVENT_ARG_LIST_BY_TAG:
                    onListByTagComplete(token, (List)args.result);
                    break;
                case EVENT_ARG_LIST_BY_CHART:
                    onListByChartComplete(token, (List)args.result);
                    break;
                case EVENT_ARG_STREAM_QUERY:
                    onStreamQueryComplete(token, (CrbtResponseCommon)args.result);
                    break;
                case EVENT_ARG_OPEN_VIP:
                    onOpenVipComplete(token, (ResponseInfo)args.result);
                    break;
                case EVENT_ARG_LIST_RING_CHARTS:
                    onListRingChartsComplete(token, (List)args.result);
                    break;
                case EVENT_ARG_LIST_RINGS_BY_CHART:
                    onListRingsByChartComplete(token, (List)args.result);
                    break;
                case EVENT_ARG_GET_RINGINFO_BY_ID:
                    // The only hook with a third argument: param still holds the ring id set by
                    // startGetRingInfo.
                    onGetRingInfoComplete(token, (RingInfo)args.result,args.param);
                    break;
            }
        } catch (Exception e) {
            // Exceptions thrown inside a subclass's hook are also caught here and only printed, so
            // they never reach the looper.
            e.printStackTrace();
        }
    }

    /**
     * Per-request carrier: the requesting thread fills the inputs before sending, the worker
     * writes result, and this handler reads it after the reply arrives. Fields are shared across
     * events, so what a field means depends on arg1.
     */
    protected static final class WorkerArgs {
        /**
         * The reply target; every request method sets it to this.
         */
        public Handler handler;
        /**
         * Declared as Object because the event decides the type; only the worker writes it, and it
         * is null after a failure.
         */
        public Object result;

        /**
         * The page for the chart, tag and ordered-list requests; the searches and the class or
         * chart listings use begin instead.
         */
        public int pageIndex;
        public String imsi;
        public String serverUri;
        public String ringId;
        /**
         * Multipurpose string input: search word, mnc, resolution, tag, chart, parent or music id,
         * password, or the ring id for startGetRingInfo, depending on the event.
         */
        public String param;
        public String number;
        public String verifycode;
        public String type;
        public String carrier;
        public boolean isOneKeyVip;
        public boolean isOpenMonthly;
        /**
         * Holds the search begin value, or the page for unicomListByClass and unicomListByChart.
         */
        public int begin;
    }

    /**
     * Shared by every instance; created lazily in the constructor under the class lock.
     */
    private static Looper sLooper = null;
    /**
     * This instance's worker handler on sLooper, produced by createHandler; all requests are sent
     * through it.
     */
    private Handler mWorkerThreadHandler;
    /**
     * Read on the worker thread by the JSONRequestHelper calls, and held for this instance's
     * lifetime.
     */
    private Context mContext;

    private static final String TAG = "AsyncHandler";
    /**
     * Set to true, so the debug log in the worker's reply path always runs.
     */
    private static final boolean localLOGV = true;

    /**
     * Event codes carried in arg1, numbered 1 to 34. They must stay distinct because both switches
     * select on them; the token in what is separate, so callers may choose any token values.
     */
    private static final int EVENT_ARG_CHECK = 1;
    private static final int EVENT_ARG_OPEN = 2;
    private static final int EVENT_ARG_ORDER = 3;
    private static final int EVENT_ARG_PRELISTEN = 4;
    private static final int EVENT_ARG_LIST_CHART = 5;
    private static final int EVENT_ARG_LIST_BY_CHART = 6;
    private static final int EVENT_ARG_LIST_TAG = 7;
    private static final int EVENT_ARG_LIST_BY_TAG = 8;
    private static final int EVENT_ARG_STREAM_QUERY = 9;
    private static final int EVENT_ARG_OPEN_VIP = 10;
    private static final int EVENT_ARG_LIST_RING_CHARTS = 11;
    private static final int EVENT_ARG_LIST_RINGS_BY_CHART = 12;
    private static final int EVENT_ARG_GET_RINGINFO_BY_ID = 13;
    private static final int EVENT_ARG_UNICOM_CHECK = 14;
    private static final int EVENT_ARG_UNICOM_OPEN = 15;
    private static final int EVENT_ARG_UNICOM_ORDER = 16;
    private static final int EVENT_ARG_UNICOM_GET_VERIFYCODE = 17;
    private static final int EVENT_ARG_UNICOM_PRELISTEN = 18;
    private static final int EVENT_ARG_UNICOM_OPEN_NO_VERIFYCODE = 19;
    private static final int EVENT_ARG_UNICOM_CHECK_PRICE_VALIDATE = 20;
    private static final int EVENT_ARG_UNICOM_LIST_RING_BY_CHART = 21;
    private static final int EVENT_ARG_UNICOM_LIST_RING_BY_CLASS = 22;
    private static final int EVENT_ARG_UNICOM_GET_LOGIN_PASSWORD = 23;
    private static final int EVENT_ARG_UNICOM_LOGIN = 24;
    private static final int EVENT_ARG_UNICOM_SET_DEFAULT = 25;
    private static final int EVENT_ARG_UNICOM_GET_ORDERED_LIST = 26;
    private static final int EVENT_ARG_UNICOM_QUERY_DEFAULT_RING = 27;
    private static final int EVENT_ARG_GET_SPREAD_INFO = 28;
    private static final int EVENT_ARG_GET_SPREAD_LIST = 29;
    private static final int EVENT_ARG_GET_ORDERED_LIST_BY_IMSI = 30;
    private static final int EVENT_ARG_GET_HOT_WORDS_BY_MNC = 31;
    private static final int EVENT_ARG_UNICOM_SEARCH = 32;
    private static final int EVENT_ARG_CMCC_SEARCH = 33;
    private static final int EVENT_ARG_CMCC_ONE_KEY_ORDER = 34;
}
