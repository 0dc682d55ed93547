/*
 * Runs one resumable download of a new version's file, reporting progress, completion and errors
 * to the request's callback. run checks the shared upgrade state and holds a partial wake lock
 * around execute. execute picks or checks the local file path, then loops: it appends bytes over
 * HTTP with executeHttp until the file length equals the expected size, then verifies the MD5 and
 * either finishes or starts a patch job. Each outcome is posted as an MSG code, and
 * handleJobMessage turns it into a callback and the next state. Pause, interrupt and cancel take
 * effect only because the loop and the per-chunk check reread the state and the cancel flag.
 */
package com.obtatec.appupgrade.jar.net;

import android.content.Context;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.obtatec.appupgrade.jar.exception.AppUpgradeDownloadException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeNetException;
import com.obtatec.appupgrade.jar.exception.AppUpgradeStrogeException;
import com.obtatec.appupgrade.jar.logic.DownloadManager;
import com.obtatec.appupgrade.jar.logic.State;
import com.obtatec.appupgrade.jar.logic.StrogeManager;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.storage.UpgradePrefs;
import com.obtatec.appupgrade.jar.utils.CommonUtils;
import com.obtatec.appupgrade.jar.utils.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

public class DownloadJob extends Job {
    private static final String TAG = "DownloadJob";
    private static final boolean DEBUG = false;
    private DownloadManager.Request mRequest;
    /**
     * Maps a patch result to a download message. Only 200 counts as completion; results not listed
     * post nothing.
     */
    private PatchJob.PatchListener mPatchListener = new PatchJob.PatchListener() {

        @Override
        public void onPatchResult(int result) {
            switch (result) {
                case 200:
                    sendMessage(MSG.MSG_DOWNLOAD_COMPLETE);
                    break;
                case 201:
                case 202:
                case 205:
                    //patch文件补丁失败，合成新版本apk失败
                    sendMessage(MSG.MSG_FILE_ERROR);
                    break;
                case 203:
                    //sdcard不可写
                    Log.e(TAG, "PATCH_FAILED_NO_SDCARD");
                    sendMessage(MSG.MSG_FILE_ERROR);
                    break;
                case 204:
                    //可用空间不足
                    Log.e(TAG, "PATCH_FAILED_SPACE_NOT_ENOUGH");
                    sendMessage(MSG.MSG_STORAGE_HAS_NO_ENOUGH_SPACE);
                    break;
            }
        }
    };

    public DownloadJob(Context context, String packageName, DownloadManager.Request request) {
        super(context, packageName);
        mRequest = request;
    }

    public void pause() {
        sendMessage(MSG.MSG_DOWNLOAD_PAUSED);
    }

    /**
     * The check order matters. States below READY_TO_DOWNLOAD mean the version check has not
     * finished. States from DOWNLOAD_COMPLETE upward are reported as already complete. Only
     * READY_TO_DOWNLOAD, DOWNLOAD_PAUSED and DOWNLOAD_INTERRUPT may start a transfer. Any other
     * state, DOWNLOADING included, is refused as already downloading.
     */
    @Override
    public void run() {
        State state = mAppUpgrade.getState();
        Log.d(TAG, "@_@ start download state = " + state);
        if (state.value() < State.READY_TO_DOWNLOAD.value()) {
            sendMessage(MSG.MSG_NOT_CHECK_COMPLETE);
        } else if (state.value() >= State.DOWNLOAD_COMPLETE.value()) {
            sendMessage(MSG.MSG_ALREADY_DOWNLOAD_COMPLETE);
        } else if (state == State.READY_TO_DOWNLOAD || state == State.DOWNLOAD_PAUSED || state == State.DOWNLOAD_INTERRUPT) {
            // The state becomes DOWNLOADING before the network check, so a second run in the
            // meantime is refused. If there is no network, the MSG_NETWORK_UNAVAILABLE handler
            // puts the state back to READY_TO_DOWNLOAD.
            mAppUpgrade.setState(State.DOWNLOADING);
            sendMessage(MSG.MSG_DOWNLOADING);
            if (!HttpUtils.isNetworkAvailable(mContext)) {
                sendMessage(MSG.MSG_NETWORK_UNAVAILABLE);
            } else {
                PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                // A partial wake lock keeps the CPU running while the screen is off for the whole
                // transfer. The thread id in the tag gives each job its own tag.
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG + Thread.currentThread().getId());
                wakeLock.acquire();
                try {
                    execute();
                } finally {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            }
        } else {
            Log.e(TAG, "download error state = " + mAppUpgrade.getState());
            sendMessage(MSG.MSG_ALREADY_DOWNLOADING);
        }
    }

    /**
     * Cancels the job through the base class. It then deletes the stored local file only when dele
     * is true, so a cancel without delete keeps the partial file for a later resume.
     */
    public boolean cancel(boolean dele) {
        boolean isSuccess = false;
        isSuccess = cancel();
        UpgradePrefs prefs = new UpgradePrefs(mContext, mPackageName);
        String localFilePath = prefs.getString("key_download_local_filename", "");
        File file = new File(localFilePath);
        if (dele) {
            if (file.exists()) {
                file.delete();
            }
        }
        return isSuccess;
    }

    private void execute() {
        Log.d(TAG, "execute download--->>>>");
        UpgradePrefs prefs = new UpgradePrefs(mContext, mPackageName);
        String localFilePath = prefs.getString("key_download_local_filename", "");
        StrogeManager manager = new StrogeManager(mContext, mPackageName);
        // Runs before the path check, so a file left from an over-old version is gone.
        // isInvalidateLocalFilePath then forces a new path for it as well.
        deleteOldVersionFile(localFilePath);
        try {
            boolean invalidate = isInvalidateLocalFilePath(localFilePath, manager);
            Log.d(TAG, "invalidateLocalFilePath = " + invalidate);
            if (invalidate) {
                Log.d(TAG, "prefs localFileName isEmpty or the file path is different! localFilePath = " + localFilePath);
                // A new path is built in the requested directory and saved at once, so a later run
                // resumes into the same file.
                localFilePath = manager.getLocalFilePath(mRequest.getLocalDirectory());
                prefs.setString("key_download_local_filename", localFilePath);
            } else {
                localFilePath = manager.getLocalDir(localFilePath);
            }
        } catch (AppUpgradeStrogeException e) {
            Log.e(TAG, e.getMessage());
            // Only codes 10 and 11 are reported to the callback. Any other storage error ends the
            // download silently and resets the state to READY_TO_DOWNLOAD.
            if (e.getErrorCode() == 10) {
                sendMessage(MSG.MSG_FILE_ERROR);
                return;
            } else if(e.getErrorCode() == 11){
                sendMessage(MSG.MSG_STORAGE_HAS_NO_ENOUGH_SPACE);   
            } else {
                mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
            }
            return;
        }
        Log.d(TAG, "download localPath = " + localFilePath);

        // Each pass either finishes the file or resumes it over HTTP. Pause, interrupt or cancel
        // change the state or the flag, and that ends the loop. A failed transfer ends it with the
        // network error, which puts the state back to READY_TO_DOWNLOAD so a later start resumes.
        while (mAppUpgrade.getState() == State.DOWNLOADING && !isCanceled()) {
            try {
                NewVersionPrefs aprefs = new NewVersionPrefs(mContext, mPackageName);
                NewVersion ver = aprefs.getNewVersion();
                // The version is read from preferences on every pass. A file whose length equals
                // the expected size goes to MD5 check and is never downloaded again.
                if (checkFileFinish(localFilePath, ver.getFileSize())) {
                    Log.d(TAG, "file download finish!!!!");
                    if (verifyFileByMd5(localFilePath, ver.getMd5())) {
                        Log.d(TAG, "verify file success!!!");
                        // 11100 is logged once per verified download, and 12100 in executeHttp
                        // once per transfer that starts from an empty file.
                        HttpUtils.uploadLog(mContext, 11100, ver);
                        downloadCompleteOperate(ver);
                        break;
                    } else {
                        // The file is deleted only when the request asks for it. Otherwise the
                        // full-size file stays, and the next run goes straight back to
                        // verification.
                        if (mRequest.isDeleFileOnVerifyError()) {
                            CommonUtils.deleteDownloadFile(localFilePath);
                        }
                        sendMessage(MSG.MSG_DOWNLOAD_FILE_VERIFY_ERROR);
                        break;
                    }
                } else {
                    // Appends to the file and returns normally also when it stops for pause,
                    // cancel or a deleted file. The loop condition then ends the job, or the next
                    // pass sees the finished file.
                    executeHttp(localFilePath);
                    Log.d(TAG, "state:" + mAppUpgrade.getState() + ":" + isCanceled());
                }
            } catch (IOException e) {
                if (mAppUpgrade.getState() == State.DOWNLOAD_INTERRUPT) {
                    sendMessage(MSG.MSG_DOWNLOAD_INTERRUPT);
                }
                // With an unsupported network type and the state already moved away from
                // DOWNLOADING, the job stops without a network error.
                if (!DownloadManager.isSupportNetType(mContext, mRequest) && (mAppUpgrade.getState() != State.DOWNLOADING)) {
                    break;
                }
                if (mAppUpgrade.getState() == State.DOWNLOADING) {
                    sendMessage(MSG.MSG_NETWORK_UNAVAILABLE);
                    break;
                }
            } catch (AppUpgradeNetException e) {
                if (mAppUpgrade.getState() == State.DOWNLOAD_INTERRUPT) {
                    sendMessage(MSG.MSG_DOWNLOAD_INTERRUPT);
                }
                if (!DownloadManager.isSupportNetType(mContext, mRequest) && (mAppUpgrade.getState() != State.DOWNLOADING)) {
                    break;
                }
                if (mAppUpgrade.getState() == State.DOWNLOADING) {
                    sendMessage(MSG.MSG_NETWORK_UNAVAILABLE);
                    break;
                }
            }
        }
    }

    private boolean verifyFileByMd5(String localFileName, String md5) {
        return CommonUtils.verifyFileByMd5(localFileName, md5);
    }

    /**
     * Deletes the file at the stored path only when the new version is marked over-old and a path
     * is stored, so the download begins again from zero bytes.
     */
    private void deleteOldVersionFile(String localFilePath) {
        NewVersionPrefs aprefs = new NewVersionPrefs(mContext, mPackageName);
        NewVersion ver = aprefs.getNewVersion();
        Log.d(TAG, "deleteOldVersionFile(" + localFilePath + ") isOverOld = " + ver.isOverOld() + " isEmpty = " + TextUtils.isEmpty(localFilePath));
        if (ver.isOverOld() && !TextUtils.isEmpty(localFilePath)) {
            File oldFile = new File(localFilePath);
            if (oldFile.exists()) {
                oldFile.delete();
            }
        }
    }

    /**
     * The stored path is invalid when none is stored, when the version is over-old, or when the
     * request names a directory that differs from the one getLocalPath derives from the stored
     * path. An empty request directory never counts as a mismatch.
     */
    private boolean isInvalidateLocalFilePath(String localFilePath, StrogeManager manager) {
        boolean emptyLocal = TextUtils.isEmpty(localFilePath);
        String localPath = emptyLocal ? "" : manager.getLocalPath(localFilePath);
        String rdir = mRequest.getLocalDirectory();
        // Only one trailing separator is removed, because lastIndexOf finds the one at the end.
        // For example, "/sdcard/dl/" becomes "/sdcard/dl" before the equals check.
        if (!TextUtils.isEmpty(rdir) && rdir.endsWith(File.separator)) {
            rdir = rdir.substring(0, rdir.lastIndexOf(File.separator));
        }
        Log.d(TAG, "localPath = " + localPath + " requestPath = " + rdir);
        boolean unequalDownloadDir = !TextUtils.isEmpty(rdir) && !emptyLocal && !rdir.equals(localPath);
        NewVersionPrefs aprefs = new NewVersionPrefs(mContext, mPackageName);
        NewVersion ver = aprefs.getNewVersion();
        Log.d(TAG, "isInvalidateLocalFilePath() emptyLocal = " + emptyLocal + " unequalDownloadDir = " + unequalDownloadDir
                + " isOverOld = " + ver.isOverOld());

        return emptyLocal || unequalDownloadDir || ver.isOverOld();
    }

    private void downloadCompleteOperate(NewVersion version) {
        // The patch job runs synchronously on this thread. Completion is reported through
        // mPatchListener, and results 203 and 204 are reported as file and storage errors.
        if (version.isPatchFile()) {
            PatchJob patchJob = new PatchJob(mContext, mPackageName, mPatchListener);
            patchJob.run();
        } else {
            sendMessage(MSG.MSG_DOWNLOAD_COMPLETE);
        }
    }

    /**
     * Resumes the transfer from the current file length. It asks HttpUtils for bytes from that
     * offset and appends them in 16 KB chunks until the stream ends.
     */
    private void executeHttp(String filePath) throws AppUpgradeNetException, IOException {
        NewVersionPrefs aprefs = new NewVersionPrefs(mContext, mPackageName);
        NewVersion ver = aprefs.getNewVersion();
        File f = new File(filePath);
        int curlen = (int) f.length();
        // An empty or absent file means a fresh start, which is logged as 12100 before the
        // request.
        if (curlen == 0) {
            HttpUtils.uploadLog(mContext, 12100, ver);
        }
        int fileSize = (int) ver.getFileSize();
        InputStream is = null;

        FileOutputStream fos = null;
        // This is a JVM-wide system property, so it turns off keep-alive for every
        // HttpURLConnection in the process, not only this one.
        System.setProperty("http.keepAlive", "false");
        try {
            is = HttpUtils.downloadApk(mContext, ver.getStrUrl(), curlen, fileSize);
            byte buf[] = new byte[16384];
            // Opened in append mode, so bytes already on disk are kept and new ones follow them at
            // offset curlen.
            fos = new FileOutputStream(f, true);
            BufferedInputStream bis = new BufferedInputStream(is);
            for (;;) {
                int readSize = bis.read(buf, 0, 16384);
                if (readSize == -1)
                    break;

                // The check runs after each read and before the write, so after a pause, interrupt
                // or cancel no further chunk is written.
                if (!checkDownloadState() || this.isCanceled()) {
                    throw new AppUpgradeDownloadException("state error or job is canceled");
                }
                if (!f.exists()) {
                    sendMessage(MSG.MSG_FILE_ERROR);
                    throw new AppUpgradeDownloadException("file deleted when downloading");
                }
                fos.write(buf, 0, readSize);

                // curlen keeps the absolute offset. For example, resuming at 32768 with one full
                // read gives a progress of 49152 out of fileSize.
                curlen += readSize;
                Message message = obtainMessage(MSG.MSG_DOWNLOAD_PROGRESS);
                message.arg1 = curlen;
                message.arg2 = fileSize;
                sendMessage(message);
            }
        } catch (AppUpgradeDownloadException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            if (fos != null) {
                fos.flush();
                fos.close();
            }
            // The input stream is closed through a sync message handled in handleJobSyncMessage,
            // after the output file is flushed and closed.
            Message syncMessage = obtainSyncMessage(MSG.MSG_IO_CLOSE);
            syncMessage.obj = is;
            sendSyncMessage(syncMessage);
        }
    }

    /**
     * Returns false for any state other than DOWNLOADING. It posts an interrupt event only for
     * DOWNLOAD_INTERRUPT, so a pause ends the chunk loop without that event.
     */
    private boolean checkDownloadState() {
        State state = mAppUpgrade.getState();
        if (state != State.DOWNLOADING) {
            if (state == State.DOWNLOAD_INTERRUPT) {
                this.sendMessage(MSG.MSG_DOWNLOAD_INTERRUPT);
            }
            Log.e(TAG, "checkDownloadState state = " + state);
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the file exists and its length equals a positive expected size. The
     * checks that return false also clear bad leftovers.
     */
    private boolean checkFileFinish(String fileName, long fileSize) {
        File f = new File(fileName);
        int curlen = 0;
        if (f.exists()) {
            curlen = (int) f.length();
            if (fileSize > 0) {
                // A file longer than expected is deleted, so the next executeHttp starts from
                // offset 0. For example, 1200 bytes on disk against a size of 1000 leads to a full
                // re-download.
                if (curlen > fileSize) {
                    f.delete();
                } else if (curlen == fileSize) {
                    return true;
                }
            } else {
                // With no positive expected size, any existing file is deleted and the method
                // reports not finished.
                f.delete();
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Turns each posted MSG code into a callback. Network, file, storage and verify errors also
     * reset the state to READY_TO_DOWNLOAD, so run accepts a new start.
     */
    @Override
    void handleJobMessage(Message msg) {
        DownloadManager.DownloadCallBack callback = mRequest.getCallBack();

        // Each case checks the callback itself, so the state resets run even without one.
            switch (msg.what) {
                case MSG.MSG_NOT_CHECK_COMPLETE:
                    if (callback != null) {
                        callback.onError(3001);
                    }
                    break;
                case MSG.MSG_ALREADY_DOWNLOADING:
                    if (callback != null) {
                        callback.onError(3002);
                    }
                    break;
                case MSG.MSG_NETWORK_UNAVAILABLE:
                    if (callback != null) {
                        callback.onError(1001);
                    }
                    mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
                    break;
                case MSG.MSG_DOWNLOAD_COMPLETE:
                    // Completion counts only while still DOWNLOADING, so a pause or interrupt that
                    // has already changed the state suppresses the complete event.
                    if (mAppUpgrade.getState() == State.DOWNLOADING) {
                        mAppUpgrade.setState(State.DOWNLOAD_COMPLETE);
                        if (callback != null) {
                            callback.onEvent(DownloadManager.EventType.DOWNLOAD_COMPLETE);
                        }
                    }
                    break;
                case MSG.MSG_FILE_ERROR:
                    if (callback != null) {
                        callback.onError(3003);
                    }
                    mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
                    break;
                case MSG.MSG_ALREADY_DOWNLOAD_COMPLETE:
                    if (callback != null) {
                        callback.onEvent(DownloadManager.EventType.DOWNLOAD_COMPLETE);
                    }
                    break;
                case MSG.MSG_DOWNLOAD_PAUSED:
                    // A pause applies only while downloading or interrupted. Otherwise the state
                    // and callback are left alone.
                    if (mAppUpgrade.getState() == State.DOWNLOADING || mAppUpgrade.getState() == State.DOWNLOAD_INTERRUPT) {
                        mAppUpgrade.setState(State.DOWNLOAD_PAUSED);
                        if (callback != null) {
                            callback.onEvent(DownloadManager.EventType.DOWNLOAD_PAUSED);
                        }
                    }
                    break;
                case MSG.MSG_DOWNLOAD_INTERRUPT:
                    if (callback != null) {
                        callback.onEvent(DownloadManager.EventType.DOWNLOAD_INTERRUPT);
                    }
                    break;
                case MSG.MSG_DOWNLOAD_PROGRESS:
                    if (callback != null) {
                        int curlen = msg.arg1;
                        int fileSize = msg.arg2;
                        // The callback takes the total first, the reverse of the message order,
                        // where arg1 is the offset and arg2 is the total.
                        callback.onDownloading(fileSize, curlen);
                    }
                    break;
                case MSG.MSG_DOWNLOADING:
                    if (callback != null) {
                        callback.onEvent(DownloadManager.EventType.DOWNLOADING);
                    }
                    break;
                case MSG.MSG_STORAGE_HAS_NO_ENOUGH_SPACE:
                    if(callback != null) {
                        callback.onError(1003);
                    }
                    mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
                    break;
                case MSG.MSG_DOWNLOAD_FILE_VERIFY_ERROR:
                    if(callback != null) {
                        callback.onError(3006);
                    }
                    mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
                    break;
            }
    }

    /**
     * Runs the cleanup requested through sync messages. A null stream is skipped, and a failing
     * close is only printed.
     */
    @Override
    protected void handleJobSyncMessage(Message message) {
        switch (message.what) {
            case MSG.MSG_IO_CLOSE:
                InputStream is = (InputStream) message.obj;
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                break;
            case MSG.MSG_ENTITY_STREAMING_CLOSE:
                HttpEntity entity = (HttpEntity) message.obj;
                consume(entity);
                break;
        }
    }

    /**
     * The message codes are offsets from 100 and all differ. The verify-error code (114) follows
     * the two sync codes (112 and 113) in value.
     */
    private static final class MSG {
        private static final int BASE_DOWNLOAD_MSG = 100;
        static final int MSG_NOT_CHECK_COMPLETE = BASE_DOWNLOAD_MSG + 1;
        static final int MSG_ALREADY_DOWNLOADING = BASE_DOWNLOAD_MSG + 2;
        static final int MSG_NETWORK_UNAVAILABLE = BASE_DOWNLOAD_MSG + 3;

        static final int MSG_DOWNLOAD_COMPLETE = BASE_DOWNLOAD_MSG + 4;
        static final int MSG_FILE_ERROR = BASE_DOWNLOAD_MSG + 5;
        static final int MSG_ALREADY_DOWNLOAD_COMPLETE = BASE_DOWNLOAD_MSG + 6;
        static final int MSG_DOWNLOAD_PAUSED = BASE_DOWNLOAD_MSG + 7;
        static final int MSG_DOWNLOAD_INTERRUPT = BASE_DOWNLOAD_MSG + 8;
        static final int MSG_DOWNLOAD_PROGRESS = BASE_DOWNLOAD_MSG + 9;
        static final int MSG_DOWNLOADING = BASE_DOWNLOAD_MSG + 10;

        static final int MSG_STORAGE_HAS_NO_ENOUGH_SPACE = BASE_DOWNLOAD_MSG + 11;

        static final int MSG_DOWNLOAD_FILE_VERIFY_ERROR = BASE_DOWNLOAD_MSG + 14;

        /**sync message**/
        static final int MSG_IO_CLOSE = BASE_DOWNLOAD_MSG + 12;
        static final int MSG_ENTITY_STREAMING_CLOSE = BASE_DOWNLOAD_MSG + 13;
    }
}
