/*
 * Runs one upgrade version check for a package and reports the outcome through the request's
 * callback. run reads the shared upgrade state and either answers at once or moves the state to
 * CHECKING. In the second case it queries the server, parses the reply, saves it with
 * NewVersionPrefs, and posts one message code. handleJobMessage maps that code to a state change
 * and to a callback result or error code.
 */
package com.obtatec.appupgrade.jar.net;

import android.content.Context;
import android.os.Message;

import com.obtatec.appupgrade.jar.exception.AppUpgradeException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeNetException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeParserException;
import com.obtatec.appupgrade.jar.logic.CheckManager;
import com.obtatec.appupgrade.jar.logic.State;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.net.parser.CheckVersionParser;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.utils.Log;

public class CheckVersionJob extends Job {
    private static final String TAG  = "CheckVersionJob";

    private static final class MSG {
        /**
         * Codes run from 101 to 106, and each one names a single outcome of run.
         */
        private static final int BASE_CHECK_MSG = 100;

        static final int MSG_HAVE_NEW_VERSION   = BASE_CHECK_MSG + 1;
        static final int MSG_CHECKING           = BASE_CHECK_MSG + 2;
        static final int MSG_NETWORK_UNAVAILABLE= BASE_CHECK_MSG + 3;
        static final int MSG_SERVER_CONNECTION_ERROR = BASE_CHECK_MSG + 4;
        static final int MSG_HAVE_NO_VERSION    = BASE_CHECK_MSG + 5;
        static final int MSG_ALREADY_UPDATE     = BASE_CHECK_MSG + 6;
    }

    private CheckManager.Request mRequest;
    /**
     * Copied from the request. When true, a pending READY_TO_DOWNLOAD result is discarded and
     * checked again, and other idle states are first reset to INITIAL.
     */
    private boolean isIgonre;

    public CheckVersionJob(Context context, String packageName, CheckManager.Request request) {
        super(context, packageName);
        mRequest = request;
        isIgonre = request.isIgnore();
    }

    @Override
    public void run() {
        State state = mAppUpgrade.getState();
        Log.d(TAG, "^_^check start state = " + state);
        // A check already in progress acts as a lock: this run reports it and leaves the state
        // alone.
        if(state == State.CHECKING){
            sendMessage(MSG.MSG_CHECKING);
            return;
        } else if(state == State.READY_TO_DOWNLOAD){
            if(!isIgonre){
                // A version that was found but not yet downloaded is reported again without asking
                // the server.
                sendMessage(MSG.MSG_HAVE_NEW_VERSION);
                return;
            } else {
                mAppUpgrade.setState(State.INITIAL);
            }
        } else if(state == State.DOWNLOADING || state == State.INSTALLING) {
            sendMessage(MSG.MSG_ALREADY_UPDATE);
            return;
        } else {
            if(isIgonre){
               mAppUpgrade.setState(State.INITIAL);
            }
        }

        // Only INITIAL goes on to a check. Any other state that reached here through the last else
        // without ignore ends in the error log below.
        if(mAppUpgrade.getState() == State.INITIAL){
            mAppUpgrade.setState(State.CHECKING);
            if(!HttpUtils.isNetworkAvailable(mContext)){
                  sendMessage(MSG.MSG_NETWORK_UNAVAILABLE);
            } else {
                String response = null;
                try {
                    response = HttpUtils.parseString(HttpUtils.checkVersion(mContext,
                            mRequest, mPackageName));
                } catch (AppUpgradeNetException e) {
                    e.printStackTrace();
                } catch (AppUpgradeException e) {
                    e.printStackTrace();
                }
                // null means the request or the reading failed, since the exceptions above are
                // only printed. An empty body means the server has no version for this package.
                if(response == null){
                    sendMessage(MSG.MSG_SERVER_CONNECTION_ERROR);
                } else if("".equals(response)){
                    sendMessage(MSG.MSG_HAVE_NO_VERSION);
                } else {
                    CheckVersionParser parser = new CheckVersionParser(mContext, mPackageName);
                    NewVersion newVersion = null;
                    try {
                        newVersion = parser.parser(response);
                        // A failed log upload is only logged and the check goes on, because
                        // newVersion was already parsed before it.
                        HttpUtils.uploadLog(mContext, 10, newVersion);
                    } catch (AppUpgradeNetException e) {
                        Log.e(TAG, "checkversion upload error: ");
                    } catch (AppUpgradeParserException e) {
                        Log.e(TAG, "checkversion parser error: " + response);
                        sendMessage(MSG.MSG_SERVER_CONNECTION_ERROR);
                        return;
                    }
                    
                    NewVersionPrefs stroge = new NewVersionPrefs(mContext, mPackageName);
                    // 与保存的文件比较
                    NewVersion oldVerion = stroge.getNewVersion();
                    int oldversion = oldVerion.getVersion();
                    // Example: a stored version 5 and a new version 6 mark the result as over the
                    // old one. A stored 0 never sets the mark.
                    if(oldversion != 0
                            && oldversion != newVersion.getVersion()){
                        newVersion.setIsOverOld(true);
                    }
                    Log.d(TAG, "oldVerion = " + oldVerion);
                    Log.d(TAG, "newVerion = " + newVersion);
                    // Saving happens before the message is sent, so the stored version is already
                    // current when the callback is told.
                    stroge.setNewVersion(newVersion);
                    sendMessage(MSG.MSG_HAVE_NEW_VERSION);
                }
            }
        } else {
            Log.e(TAG, "error state = " + mAppUpgrade.getState());
        }
    }

    @Override
    protected void handleJobMessage(Message msg) {
        CheckManager.CheckCallBack callback = mRequest.getCallBack();
        // With no callback only the state that this run set to CHECKING is put back, below.
        if(callback != null ){
            switch(msg.what){
                case MSG.MSG_HAVE_NEW_VERSION:
                    // When run answered from READY_TO_DOWNLOAD without checking, the state is not
                    // CHECKING. It is left as it is and only an error is logged.
                    if(mAppUpgrade.getState() == State.CHECKING){
                        mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
                    } else {
                        Log.e(TAG, "checkversion state error: " + mAppUpgrade.getState());
                    }
                    callback.onResult(true);
                    break;
                // Error codes: 2001 means a check is in progress, 1001 no network, 1002 a server
                // or parse failure, and 2002 a download or install under way. The 2001 and 2002
                // cases keep the state.
                case MSG.MSG_CHECKING:
                    // 锁机制
                    callback.onError(2001);
                    break;
                case MSG.MSG_NETWORK_UNAVAILABLE:
                    // Failures reset the state to INITIAL so that a later check can start.
                    mAppUpgrade.setState(State.INITIAL);
                    callback.onError(1001);
                    break;
                case MSG.MSG_SERVER_CONNECTION_ERROR:
                    // 网络不通畅
                    mAppUpgrade.setState(State.INITIAL);
                    callback.onError(1002);
                    break;
                case MSG.MSG_HAVE_NO_VERSION:
                    mAppUpgrade.setState(State.INITIAL);
                    callback.onResult(false);
                    break;
                case MSG.MSG_ALREADY_UPDATE:
                    callback.onError(2002);
                    break;
            }
        } else if(msg.what != MSG.MSG_CHECKING && mAppUpgrade.getState() == State.CHECKING){
            // For example, MSG_SERVER_CONNECTION_ERROR moves CHECKING back to INITIAL, while
            // MSG_HAVE_NEW_VERSION moves it to READY_TO_DOWNLOAD.
            mAppUpgrade.setState(msg.what == MSG.MSG_HAVE_NEW_VERSION
                    ? State.READY_TO_DOWNLOAD : State.INITIAL);
        }
    }

}
