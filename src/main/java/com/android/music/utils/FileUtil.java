package com.android.music.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * File and storage helpers.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    /** Free space a storage must keep for downloads. */
    private static final long MIN_FREE_SPACE = 10L * 1024 * 1024;

    public static boolean isExist(String path) {
        return path != null && new File(path).exists();
    }

    /** True when the folder that holds the file exists. */
    public static boolean isDirectory(File file) {
        File parent = file.getParentFile();
        return parent != null && parent.isDirectory();
    }

    /** Makes the folder with its parents; true when it exists afterwards. */
    public static boolean createNewDirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Creates an empty file (with its folder) unless one is there. */
    public static void createNullFile(String path) {
        File file = new File(path);
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            file.createNewFile();
        } catch (IOException e) {
            LogUtil.e(TAG, "createNullFile " + e);
        }
    }

    /** The folder part of a path, "/a/b/c.lrc" gives "/a/b". */
    public static String getDirectory(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash);
    }

    /** The file name without folder and extension, "/a/b/song.mp3" gives "song". */
    public static String getFileNameNoPostfix(String path) {
        if (path == null) {
            return null;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static boolean isFileMp3(String path) {
        return path != null && path.toLowerCase(Locale.US).endsWith(".mp3");
    }

    public static File getPopOpenfile(String dir, String name) {
        return new File(dir, name);
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean renameFile(String from, String to) {
        return new File(from).renameTo(new File(to));
    }

    /** Deletes a folder with all it holds. */
    public static void delDirectory(String path) {
        deleteFolderFile(path, true);
    }

    /** Deletes the files below path; the folders too when deleteThisPath is set. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    /** The size of a file, or of all files below a folder. */
    public static long getFileSizes(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFileSizes(child);
        }
        return size;
    }

    public static void copyFile(String from, String to) {
        copyFile(from, to, true);
    }

    /** Copies a file; an existing target is replaced only when overwrite is set. */
    public static boolean copyFile(String from, String to, boolean overwrite) {
        File target = new File(to);
        if (target.exists() && !overwrite) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "copyFile " + e);
            return false;
        } finally {
            closeStream(in);
            closeStream(out);
        }
    }

    public static boolean writeStringToFile(String text, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "writeStringToFile " + e);
            return false;
        } finally {
            closeStream(out);
        }
    }

    public static void closeStream(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                LogUtil.e(TAG, "closeStream " + e);
            }
        }
    }

    /** A size in bytes for display, e.g. 1536 gives "1.50KB". */
    public static String formetFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** A song's size for display in megabytes, e.g. 3670016 gives "3.50M". */
    public static String byteToDisplaySize(long size) {
        return new DecimalFormat("0.00").format(size / (1024.0 * 1024)) + "M";
    }

    /** A play count for display: from ten thousand on it is counted in ten thousands, 12345 gives "1.2万". */
    public static String transferUnit(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        return new DecimalFormat("0.0").format(count / 10000.0) + "万";
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardSpaceEnough() {
        return isSpaceEnoughByPath(Environment.getExternalStorageDirectory().getPath());
    }

    public static boolean isSpaceEnoughByPath(String path) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes() > MIN_FREE_SPACE;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The paths of the mounted storages, the primary one first. */
    public static String[] getStorageVolumePaths(Context context) {
        List<String> paths = new ArrayList<String>();
        for (StorageVolume volume : mountedVolumes(context)) {
            if (volume.getDirectory() != null) {
                paths.add(volume.getDirectory().getPath());
            }
        }
        if (paths.isEmpty() && isSDCardAvailable()) {
            paths.add(Environment.getExternalStorageDirectory().getPath());
        }
        return paths.toArray(new String[paths.size()]);
    }

    /** The ids of the mounted storages joined by commas; it changes when a card comes or goes. */
    public static String getVolumeIds(Context context) {
        StringBuilder sb = new StringBuilder();
        for (StorageVolume volume : mountedVolumes(context)) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(volume.isPrimary() ? "primary" : volume.getUuid());
        }
        return sb.toString();
    }

    private static List<StorageVolume> mountedVolumes(Context context) {
        List<StorageVolume> mounted = new ArrayList<StorageVolume>();
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (sm != null) {
            for (StorageVolume volume : sm.getStorageVolumes()) {
                if (Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    mounted.add(volume);
                }
            }
        }
        return mounted;
    }
}
