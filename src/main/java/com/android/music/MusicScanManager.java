/*
 * Decides whether a media scan should run: only when external storage is mounted,
 * MediaScannerService reports no scan in progress, and the current volume id string differs from
 * the one saved in MusicPreference or nothing was saved.
 */
package com.android.music;

import android.content.Context;
import android.os.Environment;

import com.android.music.provider.MediaScannerService;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;

public class MusicScanManager {
	public static boolean isNeedScan(Context mContext){
		boolean isNeedScan = false;
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)){
			boolean isScanning = MediaScannerService.isScanning();
			if(!isScanning){
				isNeedScan = isNeedToScanByPreference(mContext);
			}
	    }
		return isNeedScan;
	}
	
	private static boolean isNeedToScanByPreference(Context mContext){
		boolean res =false;
		String curVolumeIds = FileUtil.getVolumeIds(mContext);
		String lastVolumeIds = MusicPreference.getSavedVolumeIds(mContext);
		// An empty saved value asks for a scan even when the current ids are also empty.
		if(
			!curVolumeIds.equals(lastVolumeIds)
			||lastVolumeIds.equals("")){
				LogUtil.i("music","lastVolumeIds is "+lastVolumeIds+ "and curVolumeIds :"+curVolumeIds);
				res = true;
		}
		return res;
	}
	
	
}
