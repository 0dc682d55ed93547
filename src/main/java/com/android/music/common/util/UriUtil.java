package com.android.music.common.util;

import android.content.ContentResolver;
import android.os.Environment;
import android.util.Log;

public class UriUtil {
	private static final String PREFIX_FILE_EXTERNAL = ContentResolver.SCHEME_FILE + "://" + Environment.getExternalStorageDirectory().toString();

    public static int getAudioIdFromContentUri(String uri) {
    	int nId = -1;

    	// Only content-scheme strings are parsed; a null or any other scheme goes straight to the
    	// -1 result.
    	if(uri != null && uri.startsWith(ContentResolver.SCHEME_CONTENT + "://")) {
    		int idStart = uri.lastIndexOf("/");
    		int idLen = uri.length();
    		if(idStart < idLen-1) {
        		nId = Integer.parseInt(uri.substring(idStart+1));
    		}

    		Log.d("UriUtil", String.format("getAudioIdFromUri(uri=%s) :id=[%d]", uri, nId));
    	} else {
    		Log.e("UriUtil", "getAudioIdFromUri(null) is called");
    	}

    	return nId;
    }
}
