// Stand-in for the music SDK's download table address (the table DBHelper keeps).
package com.ixderex.music.download.db;

import android.net.Uri;

public class DBConfig {
    public static class DownloadItemColumns {
        public static Uri getContentUri() {
            return Uri.parse("content://Ultimate.Music.Download/" + DBHelper.TABLE_DOWNLOAD);
        }
    }
}
