/*
 * Works out where a downloaded upgrade file is written on local storage, and makes sure it can be
 * written there. getLocalFilePath reads the saved NewVersion for the package and falls back to the
 * external Downloads folder when no directory is given. It then builds a file name not yet taken,
 * creates the directory, and checks free space against the version's file size. It throws
 * AppUpgradeStrogeException with code 10 or 11 when a step fails.
 */
package com.obtatec.appupgrade.jar.logic;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obtatec.appupgrade.jar.exception.AppUpgradeStrogeException;
import com.obtatec.appupgrade.jar.logic.vo.NewVersion;
import com.obtatec.appupgrade.jar.storage.NewVersionPrefs;
import com.obtatec.appupgrade.jar.utils.CommonUtils;
import com.obtatec.appupgrade.jar.utils.Log;

import java.io.File;

public class StrogeManager {
    private static final String TAG = "StrogeManager";

    /**
     * Suffix counter that the name search starts from; 0 adds no "(n)" suffix to the name.
     */
    private static final int DEF_FILE_NUMBER = 0;

    private Context mContext;
    private String mPackageName;

    public StrogeManager(Context context, String packageName){
        mContext = context;
        mPackageName = packageName;
    }

    public String getLocalPath(String path) {
        // Cuts the path at its last separator, so "/a/b/c.apk" gives "/a/b".
        return path.substring(0, path.lastIndexOf(File.separator) );
    }

    public String getLocalFilePath(String path) throws AppUpgradeStrogeException {
        Log.d(TAG, "path = " + path);
        NewVersionPrefs prefs = new NewVersionPrefs(mContext, mPackageName);
        NewVersion newVersion = prefs.getNewVersion();
        final String localFilePath = getFilePath(path);
        final String filePath = getFilePath(localFilePath, newVersion, DEF_FILE_NUMBER);
        File file = new File(filePath);
        // The parent here is the download directory itself, because the file name was appended to
        // that directory.
        if(!file.getParentFile().exists() && !file.getParentFile().mkdirs()){
            // create dir failed
            throw new AppUpgradeStrogeException(10);
        }
        Log.d(TAG, "fileSize = " + newVersion.getFileSize() + "  totalSize = " + newVersion.getTotalFileSize());
        if(!CommonUtils.isStorageAvailableSpaceEnough(newVersion.getFileSize(),
                filePath)){
            // not enough storage space
            throw new AppUpgradeStrogeException(11);
        }
        return filePath;
    }

    public String getLocalDir(String dir) throws AppUpgradeStrogeException {
        Log.d(TAG, "dir = " + dir);
        final String localDir = dir;
        File file = new File(localDir);
        // Only the parent of dir is created, not dir itself; for "/a/b/c" that is "/a/b".
        if(!file.getParentFile().exists() && !file.getParentFile().mkdirs()){
            // create dir failed
            throw new AppUpgradeStrogeException(10);
        }
        return localDir;
    }

    private String getFilePath(final String path, NewVersion newVersion, int num){
        String localePath = path;
        if(!path.endsWith(File.separator)){
            localePath = localePath + File.separator;
        }
        StringBuilder builder = new StringBuilder(localePath);
        builder.append(mPackageName);

        if(!TextUtils.isEmpty(newVersion.getDisplayVersion())){
            builder.append("_");
            builder.append(newVersion.getDisplayVersion());
        }
        // Example: directory "/sdcard/Download", package "com.x", display version "1.2" and a full
        // apk give "/sdcard/Download/com.x_1.2.apk". If that name is taken, the next call tries
        // "com.x_1.2(1).apk", then "(2)", until a free name is found.
        if(num != 0){
            builder.append('(');
            builder.append(num);
            builder.append(')');
        }
        if(newVersion.isPatchFile()){
            builder.append(".patch");
        } else {
            builder.append(".apk");
        }
        String filePath = builder.toString();
        final File file = new File(filePath);
        Log.d(TAG, "file exist = " + file.exists() + "   absPath = " + filePath);
        if(file.exists()){
            // localePath already ends with a separator, so the recursive call does not add another
            // one.
            filePath = getFilePath(localePath, newVersion, num + 1);
        }
        return filePath;
    }

    private static String getFilePath(String path) {
        final String filePath;
        // A null or empty directory means the external storage Downloads folder.
        if(TextUtils.isEmpty(path)){
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + Environment.DIRECTORY_DOWNLOADS;
        } else {
            filePath = path;
        }
        return filePath;
    }

}
