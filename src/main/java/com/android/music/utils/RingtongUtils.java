/*
 * Opens the in-app web view on the configured ringtone page, passing the song title, the singer
 * and a code for the SIM card's operator as query parameters. Nothing happens when no ringtone URL
 * is configured.
 */
package com.android.music.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MusicJumpWebView;

public class RingtongUtils {
	public static void showRingtoneActivity(Context mContext,String songName,String singerName) {
		StringBuffer sb = new StringBuffer();
		String url = AppConfig.getInstance().getConfigVal().getRingtonePlayUrl();
		if (url != null) {
			 Uri.parse(url);
			 // Only the part up to and including the first '?' is kept, so any query already in
			 // the configured URL is replaced by the parameters built below.
			 String h = url.substring(0, url.indexOf("?")+1);
			 Log.d("Marlow", "host : " + h);
			 // 参数需编码，避免歌名或歌手中的 & 等字符破坏链接
			 sb.append(h+"song="+Uri.encode(songName)+"&sg="+Uri.encode(singerName)+"&ct="+getSIMCardOperator());
			 Log.d("Marlow", "buffer.toString() : " + sb.toString());
			 Intent intent = new Intent(mContext,MusicJumpWebView.class);
			 intent.putExtra("link_url", sb.toString());
			 mContext.startActivity(intent);
		}
	}
	
	/**
	 * 获取手机运营商 0 没有获取到运营商 1 中国移动 2 中国联通 3 中国电信
	 */
	private static int getSIMCardOperator() {
		// Returns 0 when the name is null, matches none of the three exact names, or the lookup
		// throws; otherwise the codes are 1, 2 or 3 in the order checked.
		int i = 0;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) GnMusicApp
					.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			String operator = telephonyManager.getSimOperatorName();
			Log.d("Marlow", ""+telephonyManager.getSimOperatorName());
			if (operator != null) {
				if (operator.equals("中国移动")) {
					i = 1;
				} else if (operator.equals("中国联通")) {
					i = 2;
				} else if (operator.equals("中国电信")) {
					i = 3;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("Marlow", "getSIMCardOperator : "+e);
		}
		return i;
	}
}
