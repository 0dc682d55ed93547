/*
 * Turns stored user profile values into display values: a birth date into a constellation name, a
 * dotted level string into a badge index or an upload limit, and a sex code into a label.
 */
package com.android.music.utils;

import android.content.Context;

import com.android.music.GnMusicApp;
import com.android.music.R;

public class UserInfoUtils {
	private static String TAG = "getIndexByLevel";

	public static String birthToConstellation(String birth) {
		String[] constellations = GnMusicApp.getInstance().getResources()
				.getStringArray(R.array.Constellations);
		LogUtil.i(TAG, "转化星座的日期为~~~~~~~~~~~~~~~~：" + birth);
		// Splits on / or -, so 1990-03-25 and 1990/3/25 both give year, month and day at indexes 0
		// to 2; more than three parts throw ArrayIndexOutOfBoundsException, and a non-number
		// throws NumberFormatException.
		String[] births = birth.split("/|-");
		String constellation = "";
		int[] birthsint = new int[3];
		for (int i = 0; i < births.length; i++) {
			birthsint[i] = Integer.parseInt(births[i]);
		}
		// Index 0 spans 22 December to 19 January, and each next index starts where the one before
		// ends; 1990-03-25 has month 3, day 25 and gives constellations[3]. A month outside 1 to
		// 12 matches nothing and returns the empty string.
		if (birthsint[1] == 12 && birthsint[2] >= 22 || birthsint[1] == 1
				&& birthsint[2] <= 19) {
			constellation = constellations[0];
		} else if (birthsint[1] == 1 && birthsint[2] >= 20 || birthsint[1] == 2
				&& birthsint[2] <= 18) {
			constellation = constellations[1];
		} else if (birthsint[1] == 2 && birthsint[2] >= 19 || birthsint[1] == 3
				&& birthsint[2] <= 20) {
			constellation = constellations[2];
		} else if (birthsint[1] == 3 && birthsint[2] >= 21 || birthsint[1] == 4
				&& birthsint[2] <= 19) {
			constellation = constellations[3];
		} else if (birthsint[1] == 4 && birthsint[2] >= 20 || birthsint[1] == 5
				&& birthsint[2] <= 20) {
			constellation = constellations[4];
		} else if (birthsint[1] == 5 && birthsint[2] >= 21 || birthsint[1] == 6
				&& birthsint[2] <= 21) {
			constellation = constellations[5];
		} else if (birthsint[1] == 6 && birthsint[2] >= 22 || birthsint[1] == 7
				&& birthsint[2] <= 22) {
			constellation = constellations[6];
		} else if (birthsint[1] == 7 && birthsint[2] >= 23 || birthsint[1] == 8
				&& birthsint[2] <= 22) {
			constellation = constellations[7];
		} else if (birthsint[1] == 8 && birthsint[2] >= 23 || birthsint[1] == 9
				&& birthsint[2] <= 22) {
			constellation = constellations[8];
		} else if (birthsint[1] == 9 && birthsint[2] >= 23 || birthsint[1] == 10
				&& birthsint[2] <= 23) {
			constellation = constellations[9];
		} else if (birthsint[1] == 10 && birthsint[2] >= 24
				|| birthsint[1] == 11 && birthsint[2] <= 22) {
			constellation = constellations[10];
		} else if (birthsint[1] == 11 && birthsint[2] >= 23
				|| birthsint[1] == 12 && birthsint[2] <= 21) {
			constellation = constellations[11];
		}
		return constellation;
	}

	// 根据等级确定不同的等级范围的标识图片
	public static int getIndexByLevel(String mLevel) {
		int index = 0;
		try {
			// The number after the first dot is used, so x.25 gives 25 and index 2. A null string,
			// a missing dot or a non-number is caught and logged, leaving index 0, as does any
			// value below 10.
			int currentLevel = Integer.parseInt(mLevel.split("\\.")[1]);
			if (currentLevel < 10) {
				index = 0;
			} else if (currentLevel < 20) {
				index = 1;
			} else if (currentLevel < 30) {
				index = 2;
			} else if (currentLevel < 40) {
				index = 3;
			} else if (currentLevel < 50) {
				index = 4;
			} else if (currentLevel < 60) {
				index = 5;
			} else if (currentLevel < 70) {
				index = 6;
			} else if (currentLevel >= 70) {
				index = 7;
			}
		} catch (Throwable e) {
			LogUtil.i(TAG, "getIndexByLevel:e:" + e);
		}
		return index;
	}

	public static int getUserMaxBeAllowUpNum() {
		int couldUpPicNum = 4;
		// Only a value with exactly two dot-separated parts is parsed; anything else counts as
		// level 0. A non-number second part throws, since nothing catches it here. Level 15 gives
		// 6.
		String[] levelStrings= MusicPreference.getUserLevel(GnMusicApp.getInstance()).split("\\.");
		int level = 0;
		if(levelStrings.length==2){
			level = Integer.parseInt(levelStrings[1]);
		}
		//Level0-10:最多上传4张；	Level11-20：最多上传6张；	Level21-30：最多上传9张；	Level31以上：最多上传11张；	
		if (level >= 11 && level <= 20) {
			couldUpPicNum = 6;
		} else if (level >= 21 && level <= 30) {
			couldUpPicNum = 9;
		} else if (level >= 31) {
			couldUpPicNum = 11;
		}
		return couldUpPicNum;
	}

	public static  String getSex(Context context,String num){
		String sex = "";
		// Null or empty yields the empty string; codes other than 0 and 1 yield default_sex.
		if(num != null && !num.equals("")){
			if(num.equals("0")){
				sex =  context.getResources().getString(R.string.male);
			}else if(num.equals("1")){
				sex =  context.getResources().getString(R.string.female);
			}else{
				sex = context.getResources().getString(R.string.default_sex);
			}
		}
		return sex;
	}
	
	public static  String getSexNick(Context context,String num){
		String sexNick = context.getResources().getString(R.string.sex_secret);
	    // num must not be null; any code other than 0 and 1 keeps sex_secret.
	    if(num.equals("0")){
	    	sexNick = context.getResources().getString(R.string.handsome_boy);
	    }else if(num.equals("1")){
	    	sexNick = context.getResources().getString(R.string.beauty);
	     }
		return sexNick;
	}
}
