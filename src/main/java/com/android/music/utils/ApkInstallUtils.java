/*
 * Installs APK files in two ways and supports the download flow around them. The silent path calls
 * the package manager's hidden install method by reflection, passing a MyPackageInstallObserver.
 * The calling thread then spins until that observer's packageInstalled callback marks it finished,
 * and reads the stored return code. The other path hands the file to the system installer screen
 * through an ACTION_VIEW intent. Helpers resolve the local file path of a finished DownloadManager
 * download and compare dotted version strings.
 */
package com.android.music.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageInstallObserver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.android.music.GnMusicApp;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class ApkInstallUtils {
    private static final String LOG_TAG = "ApkUtils";

    /**
     * Binder callback that carries the install result from the package manager back to the thread
     * waiting in slientInstallFromFile; on success it also deletes the APK it was built with.
     */
    private static class MyPackageInstallObserver extends
            IPackageInstallObserver.Stub {

        private AtomicBoolean bInstallFinished = new AtomicBoolean(false);
        private String filePath = null;
        private int retureCode = 0;
        private boolean recordPref = false;

        public MyPackageInstallObserver(String apkFilePath, boolean bRecordPref) {
            filePath = apkFilePath;
            recordPref = bRecordPref;
        }

        public boolean isInstallFinished() {
            return bInstallFinished.get();
        }

        public int getReturnCode() {
            return retureCode;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public void packageInstalled(String packageName, int returnCode)
                throws RemoteException {
            LogUtil.i(LOG_TAG, "MyPackageInstallObserver packageInstalled()");
            LogUtil.i(LOG_TAG, "packageName = " + packageName);
            LogUtil.i(LOG_TAG, "returnCode = " + returnCode);

            // Only when recording was requested and the code is not 1 is the package's
            // first-install preference set to false; slientInstallFromFile builds the observer
            // with false, so that path never reaches this.
            if (returnCode != 1 && recordPref) {
                MusicPreference.setIsFirstInstall(GnMusicApp.getInstance(), false, packageName);
            }
            // A successful install removes the APK at filePath, so callers cannot reuse the file
            // afterwards.
            if (returnCode == PackageManager.INSTALL_SUCCEEDED) {
                FileUtil.deleteFile(filePath);
            }

            // The code is stored before the AtomicBoolean is set; the atomic set and get order
            // these writes, so a thread that sees isInstallFinished() return true also sees this
            // code.
            retureCode = returnCode;
            bInstallFinished.set(true);
        }
    }

    /**
     * Returns true only when the callback reports INSTALL_SUCCEEDED. Any Throwable, including a
     * missing installPackage method or a failed invoke, is printed and gives false. The call
     * blocks until the callback runs.
     */
    public static boolean slientInstallFromFile(Context ctx, String file, String pkg) {
        boolean res = false;
        try {
            LogUtil.i(LOG_TAG, "slientInstallFromFile()");

            int installFlags = 0;
            Uri packageUri = Uri.fromFile(new File(file));
            PackageManager pm = ctx.getPackageManager();

            installFlags |= 2; // INSTALL_REPLACE_EXISTING
            MyPackageInstallObserver myPackageInstallObserver = new MyPackageInstallObserver(
                    file, false);

            // installPackage is hidden and only older platforms have it; without it this throws.
            pm.getClass().getMethod("installPackage", Uri.class, IPackageInstallObserver.class, int.class,
                    String.class).invoke(pm, packageUri, myPackageInstallObserver, installFlags, pkg);

            // Wait some time for install finished
            while (myPackageInstallObserver.isInstallFinished() == false) {
                // This loop has no timeout: the thread keeps yielding and logging until
                // packageInstalled sets the flag.
                Thread.yield();
                LogUtil.i(LOG_TAG, "wait for install finish");
            }

            if (myPackageInstallObserver.getReturnCode() == PackageManager.INSTALL_SUCCEEDED) {
                res = true;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return res;
    }

    /**
     * A null path passes the empty-string check, fails in new File, and ends up only logged by the
     * catch; an empty path does nothing.
     */
    public static void installApk(Context context, String filePath) {
        LogUtil.i(LOG_TAG, "filePath  >>" + filePath);
        try {
            if (!"".equals(filePath)) {
                File file = new File(filePath);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri = FileProvider.getUriForFile(context, "com.android.music.fileprovider", file);
                        LogUtil.i(LOG_TAG, "uri  >>" + uri);
                        intent.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }

                LogUtil.i(LOG_TAG, "install Apk: intent >>" + intent.toString());
                context.startActivity(intent);
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "" + e.getLocalizedMessage());
        }
    }

    /**
     * Returns "" unless the download with this id has reached STATUS_SUCCESSFUL, because both
     * filters must match for the cursor to have a row.
     */
    public static String getDownloadFilePath(DownloadManager downloadManager,
            long downloadId) {
        String filePath = "";
        try {
            String FILE_BASE_URI = "file://";

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(cursor
                            .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                }
            }
            cursor.close();

            if (!TextUtils.isEmpty(filePath)) {
                filePath = filePath.replaceAll(FILE_BASE_URI, "");
            }
        } catch (Exception e) {
            LogUtil.e(LOG_TAG, "" + e.getLocalizedMessage());
        }

        return filePath;
    }

    /**
     * Compares segment by segment after lowercasing. A longer segment wins first, so "1.10" vs
     * "1.9" gives 1. Equal-length segments use String.compareTo, whose result can be any
     * sign-carrying number, not just ±1. If all shared segments match, the one with more segments
     * is greater, e.g. "1.2.1" vs "1.2" gives 3 - 2 = 1. Null input throws.
     */
    public static int versionCompare(String versionName1, String versionName2) {
        String[] curVersionArray = versionName1.toLowerCase().split("\\.");
        String[] serVersionArray = versionName2.toLowerCase().split("\\.");
        for (int i = 0, len = Math.min(serVersionArray.length, curVersionArray.length); i < len; i++) {
            String cur = curVersionArray[i];
            String ser = serVersionArray[i];
            if (cur.length() > ser.length()) {
                return 1;
            } else if (cur.length() < ser.length()) {
                return -1;
            }

            int ret = cur.compareTo(ser);
            if (ret != 0) {
                return ret;
            }
        }

        return curVersionArray.length - serVersionArray.length;
    }
}
