/*
 * Installs a downloaded update APK as a Job, moving the shared upgrade state along the way. run
 * checks the state, picks the APK path, verifies the file by MD5 or by size, and stores the path.
 * It then starts either the system installer intent or a hidden PackageManager install reached by
 * reflection. The state becomes INSTALLING before verification. A missing or bad file sets
 * READY_TO_DOWNLOAD, a thrown or reported install failure sets DOWNLOAD_COMPLETE, and success sets
 * INITIAL. Each outcome is posted as a MSG code, which handleJobMessage turns into a numeric code
 * on the request's callback.
 */
package com.obtatec.appupgrade.jar.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obtatec.appupgrade.jar.logic.InstallManager;
import com.obtatec.appupgrade.jar.logic.State;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.storage.UpgradePrefs;
import com.obtatec.appupgrade.jar.utils.CommonUtils;
import com.obtatec.appupgrade.jar.utils.Log;

import java.io.File;

public class InstallJob extends Job {
    private static final String TAG = "InstallJob";
    private InstallManager.Request mRequest;
    /**
     * Chooses the reflective install path instead of the installer intent.
     */
    private boolean isInstallSheild;
    private UpgradePrefs mUpgradePrefs;
    /**
     * Used only with startActivityForResult, when the request supplies an Activity.
     */
    private int mRequestCode;
    private Activity mActivity;

    public InstallJob(Context context, String client, InstallManager.Request request) {
        super(context, client);
        mRequest = request;
        mActivity = request.getActivity();
        mRequestCode = request.getRequestCode();
        isInstallSheild = request.isInstallShield();
        mUpgradePrefs = new UpgradePrefs(mContext, mPackageName);
    }

    @Override
    public void run() {
        State state = mAppUpgrade.getState();
        Log.d(TAG, "state = " + state);
        // Relies on the ordering of State.value(): below READY_TO_DOWNLOAD means no file, and
        // below DOWNLOAD_COMPLETE means the download is unfinished. Neither case changes the
        // state.
        if (state.value() < State.READY_TO_DOWNLOAD.value()) {
            sendMessage(MSG.MSG_INSTALL_FILE_NOT_EXIST);
            return;
        }
        if (state.value() < State.DOWNLOAD_COMPLETE.value()) {
            sendMessage(MSG.MSG_INSTALL_FILE_DOWNLOAD_NOT_COMPLETE);
            return;
        }
        // Set before verification, so every early return below must reset it.
        mAppUpgrade.setState(State.INSTALLING);

        NewVersionPrefs cfgPreferences = new NewVersionPrefs(mContext, mPackageName);
        NewVersion version = cfgPreferences.getNewVersion();
        String localPath = mUpgradePrefs.getString("key_download_local_filename",
                "");
        String requestPath = "";
        if (mRequest != null) {
            requestPath = mRequest.getApkPath();
        }
        Log.d(TAG, "localPath = " + localPath + " paramPath = " + requestPath);
        // A non-empty path on the request takes precedence over the stored download path.
        String filePath = TextUtils.isEmpty(requestPath) ? localPath : requestPath;
        Log.d(TAG, "install filePath = " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
            sendMessage(MSG.MSG_INSTALL_FILE_NOT_EXIST);
            return;
        }

        String fileMd5;
        // For a patch version the MD5 used is the full package's, not the patch's own.
        if (version.isPatchFile()) {
            fileMd5 = version.getFullPackageMd5();
            Log.d(TAG, "fileMd5 is FullPackageMd5: " + fileMd5);
        } else {
            fileMd5 = version.getMd5();
            Log.d(TAG, "fileMd5 is Md5: " + fileMd5);
        }
        // An empty MD5 falls back to checking the file size and display version instead.
        boolean verifyResult = fileMd5.equals("") ? CommonUtils.verifyFile(filePath,
                version.getFileSize(), mContext, version.getDisplayVersion()) : CommonUtils
                .verifyFileByMd5(filePath, fileMd5);
        Log.d(TAG, "verifyResult = " + verifyResult);
        if (!verifyResult) {
            mAppUpgrade.setState(State.READY_TO_DOWNLOAD);
            sendMessage(MSG.MSG_INSTALL_FILE_VERIFY_FAILED);
            // A file that fails verification is deleted, and the state goes back to
            // READY_TO_DOWNLOAD.
            CommonUtils.deleteDownloadFile(filePath);
            return;
        }

        Log.d(TAG, "install versionName :" + version.getDisplayVersion());
        mUpgradePrefs.setString("key_install_version_name",
                version.getDisplayVersion());
        // The chosen path is stored, so a path passed on the request becomes the stored path for
        // later runs.
        mUpgradePrefs.setString("key_download_local_filename", filePath);
        if (isInstallSheild) {
            installSheild(filePath);
        } else {
            installNormal(filePath);
        }
    }

    /**
     * From Android N on, a FileProvider content URI with a read grant is used. A missing authority
     * throws, which the catch below turns into DOWNLOAD_COMPLETE plus an unknown-error message.
     * The installer runs as an activity, and nothing here calls installSuccess, so the state stays
     * INSTALLING afterwards.
     */
    public void installNormal(String file) {
        try {
            Log.d(TAG, "installNormal " + file);
            File apkFile = new File(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String authority = mRequest.getFileProviderAuthority();
                if (TextUtils.isEmpty(authority)) {
                    throw new RuntimeException("after android N you should set fileProvider Authority!");
                }
                uri = FileProvider.getUriForFile(mContext, authority, apkFile);
            } else {
                uri = Uri.fromFile(apkFile);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (mActivity == null) {
                mContext.startActivity(intent);
            } else {
                mActivity.startActivityForResult(intent, mRequestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "catch an Exception! the message is: " + e.getMessage());
            mAppUpgrade.setState(State.DOWNLOAD_COMPLETE);
            sendMessage(MSG.MSG_INSTALL_FAILED_UNKNOWN_ERROR);
        }
    }

    /**
     * Acts only while INSTALLING, so a repeated call posts MSG_INSTALLED at most once per install.
     */
    public void installSuccess() {
        if (mAppUpgrade.getState() == State.INSTALLING) {
            mAppUpgrade.setState(State.INITIAL);
            sendMessage(MSG.MSG_INSTALLED);
        }
    }

    /**
     * Asks for replacement of the existing package and passes an observer for the result. Any
     * exception, such as the method not existing or the call being refused, resets the state to
     * DOWNLOAD_COMPLETE and reports an unknown error.
     */
    private void installSheild(String file) {
        Log.d(TAG, "installSheild " + file);
        PackageManager pm = mContext.getPackageManager();
        // installPackage is a system ROM's hidden call; it is reached by reflection where it exists.
        try {
            PackageManager.class.getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class,
                    String.class).invoke(pm, Uri.fromFile(new File(file)), new PackageInstallObserver(mContext,
                    file), PackageManager.INSTALL_REPLACE_EXISTING, mPackageName);
        } catch (Exception e) {
            e.printStackTrace();
            mAppUpgrade.setState(State.DOWNLOAD_COMPLETE);
            sendMessage(MSG.MSG_INSTALL_FAILED_UNKNOWN_ERROR);
        }
    }

    /**
     * Message codes start at 100; handleJobMessage maps them to callback codes.
     */
    private static final class MSG {
        private static final int BASE_INSTALL_MSG = 100;
        static final int MSG_INSTALLING = BASE_INSTALL_MSG + 1;
        static final int MSG_INSTALLED = BASE_INSTALL_MSG + 2;
        static final int MSG_INSTALL_FILE_NOT_EXIST = BASE_INSTALL_MSG + 3;
        static final int MSG_INSTALL_FILE_VERIFY_FAILED = BASE_INSTALL_MSG + 4;
        static final int MSG_INSTALL_FILE_DOWNLOAD_NOT_COMPLETE = BASE_INSTALL_MSG + 5;
        static final int MSG_INSTALL_FAILED_UNKNOWN_ERROR = BASE_INSTALL_MSG + 6;
        static final int MSG_INSTALL_FAILED_ALREADY_EXISTS = BASE_INSTALL_MSG + 7;
        static final int MSG_INSTALL_FAILED_INVALID_APK = BASE_INSTALL_MSG + 8;
        static final int MSG_INSTALL_FAILED_INSUFFICIENT_STORAGE = BASE_INSTALL_MSG + 9;
    }

    private class PackageInstallObserver extends IPackageInstallObserver.Stub {
        private Context mContext;

        public PackageInstallObserver(Context context, String client) {
            mContext = context;
        }

        /**
         * Success goes through installSuccess. Three known failure codes get their own messages
         * and every other code counts as unknown. After any failure the state returns to
         * DOWNLOAD_COMPLETE, so the install can be retried without downloading again.
         */
        @Override
        public void packageInstalled(String packageName, int returnCode) {
            Log.d(TAG, "packageInstalled() packageName = " + packageName + " returnCode = "
                    + returnCode);
            if (returnCode == PackageManager.INSTALL_SUCCEEDED) {
                installSuccess();
            } else {
                switch (returnCode) {
                case PackageManager.INSTALL_FAILED_ALREADY_EXISTS:
                    sendMessage(MSG.MSG_INSTALL_FAILED_ALREADY_EXISTS);
                    break;
                case PackageManager.INSTALL_FAILED_INVALID_APK:
                    sendMessage(MSG.MSG_INSTALL_FAILED_INVALID_APK);
                    break;
                case PackageManager.INSTALL_FAILED_INSUFFICIENT_STORAGE:
                    sendMessage(MSG.MSG_INSTALL_FAILED_INSUFFICIENT_STORAGE);
                    break;
                default:
                    sendMessage(MSG.MSG_INSTALL_FAILED_UNKNOWN_ERROR);
                }
                mAppUpgrade.setState(State.DOWNLOAD_COMPLETE);
            }
        }
    }

    @Override
    void handleJobMessage(Message msg) {
        // With no callback on the request, every message is dropped.
        InstallManager.InstallCallBack mCallBack = mRequest.getCallBack();
        if (mCallBack == null) {
            return;
        }
        switch (msg.what) {
        case MSG.MSG_INSTALLING:
            mCallBack.onError(4001);
            break;
        case MSG.MSG_INSTALLED:
            mCallBack.onResult(true);
            break;
        case MSG.MSG_INSTALL_FILE_NOT_EXIST:
            mCallBack.onError(4002);
            break;
        case MSG.MSG_INSTALL_FILE_DOWNLOAD_NOT_COMPLETE:
            mCallBack.onError(4004);
            break;
        case MSG.MSG_INSTALL_FAILED_UNKNOWN_ERROR:
            mCallBack.onError(4005);
            break;
        // A file that fails verification and an APK the system rejects as invalid both report
        // 4003.
        case MSG.MSG_INSTALL_FILE_VERIFY_FAILED:
        case MSG.MSG_INSTALL_FAILED_INVALID_APK:
            mCallBack.onError(4003);
            break;
        case MSG.MSG_INSTALL_FAILED_ALREADY_EXISTS:
            mCallBack.onError(4006);
            break;
        case MSG.MSG_INSTALL_FAILED_INSUFFICIENT_STORAGE:
            mCallBack.onError(4007);
            break;
        }
    }
}
