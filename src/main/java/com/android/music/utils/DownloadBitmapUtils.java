package com.android.music.utils;

import com.android.music.jumpmanage.OperationItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * the utils of downloading banner picture
 *
 */
public class DownloadBitmapUtils {

    /**
     * the TAG of class
     */
    private static  final String TAG = "DownloadBitmapUtils";

    /**
     * download banner picture unless it is already stored
     * @param item the info of operation item
     * @return true if the picture is present on disk afterwards
     */
    public static boolean downloadBitmap(OperationItem item) {
        boolean store = false;
        if (item != null) {
            String path = getBannerPicPath(item);
            // An existing file is treated as complete, so no download happens.
            if (FileUtil.isExist(path)) {
                store = true;
            } else {
                try {
                    // Any failure while opening the connection or reading leaves store false.
                    URL url = new URL(item.getSmallIconUrl());
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    httpConn.setDoInput(true);
                    httpConn.connect();
                    store = storeBitmapTemp(httpConn.getInputStream(), path);
                } catch (Exception e) {
                    LogUtil.i(TAG, "downloadBitmap e=" + e.toString());
                }
            }
        }
        return store;
    }

    /**
     * Store the bitmap to disk.
     * 
     * @param is
     *            the input stream for the bitmap
     * @param filename
     *            the filename to store to
     * @return false if store failed, true store succeed.
     */
    private static boolean storeBitmapTemp(final InputStream is, final String filename) {
        boolean succeed = true;
        FileOutputStream os = null;
        // A null path, such as one for an item with no banner id, is refused here.
        if (is == null || filename == null) {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            return false;
        }
        try {
            File file = new File(filename);
            String path = file.getParent();
            File parentDir = new File(path);
            if (!parentDir.exists()) {
                if (!parentDir.mkdirs()) {
                    LogUtil.i(TAG, "storeBitmapTemp");
                }
            }

            // The data is written to a ".tmp" file and renamed afterwards. This keeps a partial
            // download from ever sitting under the final name, which the existence check treats as
            // complete.
            os = new FileOutputStream(filename + ".tmp");

            byte[] buf = new byte[1024];
            int len = 0;
            while (true) {
                len = is.read(buf);
                if (len == -1) {
                    break;
                }
                os.write(buf, 0, len);
            }

            FileUtil.renameFile(filename + ".tmp", filename);
        } catch (Throwable e) {
            LogUtil.i(TAG, "storeBitmapTemp e " + e);
            succeed = false;
        } finally {
            // The caller's stream is closed here too, whatever the result.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return succeed;
    }

    /**
     * get the banner picture path
     * @param item the info of operation item
     * @return the path, or null if the item has no banner id
     */
    public static String getBannerPicPath(OperationItem item) {
        String path = null;
        if (item != null) {
            String bannerId = item.getBannerId();
            if (bannerId != null && !bannerId.isEmpty()) {
                // The file name is the banner id plus ".png". For example, id "12" gives "12.png".
                path = FilePathUtils.getBannerPicPath(bannerId + ".png");
            }
        }
        return path;
    }
    
}
