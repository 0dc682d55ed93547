/*
 * Keeps an in-memory copy of the player's settings, with one dirty flag per saved value, backed by
 * the app's default SharedPreferences. Each getter reads its key once and caches the result in a
 * static field. When a key is missing, some getters substitute a default and mark it dirty so that
 * the default is later written out. Setters replace the cached value and mark it dirty, but
 * nothing reaches storage until saveSettingValue writes every dirty value in one commit.
 * savePlayFilterValue is separate: it commits the recent-list keys at once and leaves the cached
 * copies and flags alone.
 */
package com.android.music.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class MusicValueSaveController {
	
	private static final String TAG = MusicValueSaveController.class.getSimpleName();

	/**
	 * A null string or a -1 int means "not loaded yet", so a lookup that ends at that marker, such
	 * as a missing RECENT_FILEPATH, is repeated on the next call.
	 */
	private static String mRecentFilePath = null;
	private static String mRecentFilterValue = null;
	private static String mPlaylistMenu = null;
	private static String mCustomEqualizer = null;
	private static String mMusicMenu = null;
	private static String mMusicMenuOrder = null;

	private static int mEffect = -1;
	private static int mEqualizer = -1;
	private static int mRepeat = -1;

	private static int mShuffle = -1;
	private static int mVisualization = -1;
	private static int mRecentListType = -1;
	private static int mCurrentTab = -1;

	
	/**
	 * A true flag means saveSettingValue must write the cached value; setters set it, and so do
	 * getters that fall back to a default. The recent-list values have no flag and are written
	 * only by savePlayFilterValue.
	 */
	private static boolean mSaveMusicMenuOrder = false;
	private static boolean mSaveMusicMenu = false;
	private static boolean mSavePlaylistMenu = false;
	private static boolean mSaveCustomEqualizer = false;
	private static boolean mSaveEffect = false;
	private static boolean mSaveEqualizer = false;
	private static boolean mSaveRepeat = false;
	private static boolean mSaveShuffle = false;
	private static boolean mSaveVisualization = false;
	private static boolean mSaveCurrentTab = false;
	
	/**
	 * A cache hit returns the cached string itself, while the first load returns a copy. The
	 * default is the pipe-terminated list "3|4|5|6|7|8|", which is marked dirty.
	 */
	public static String getMusicMenuOrder(Context context) {
	    if (mMusicMenuOrder != null) {
	    	return mMusicMenuOrder;
	    }
	    mMusicMenuOrder = PreferenceManager.getDefaultSharedPreferences(context).getString("TAB_MENU_LIST_ORDER", null);
	    if (mMusicMenuOrder == null) {
	    	mSaveMusicMenuOrder = true;
	    	mMusicMenuOrder = String.format("%d|%d|%d|%d|%d|%d|", 3, 4, 5, 6, 7, 8);
	    }
	    return new String(mMusicMenuOrder);
	}

	/**
	 * Same load pattern as the order list; the default "3|4|" is marked dirty.
	 */
	public static String getMusicMenu(Context context) {
	    if (mMusicMenu != null) {
	    	return mMusicMenu;
	    }
	    mMusicMenu = PreferenceManager.getDefaultSharedPreferences(context).getString("TAB_MENU_LIST", null);
	    if (mMusicMenu == null) {
	    	mSaveMusicMenu = true;
	    	mMusicMenu = String.format("%d|%d|", 3, 4);
	    }
	    return new String(mMusicMenu);
	}

	/**
	 * Same load pattern; the default "11|12|13|" is marked dirty.
	 */
	public static String getPlaylistMenu(Context context) {
	    if (mPlaylistMenu != null) {
	    	return mPlaylistMenu;
	    }
	    mPlaylistMenu = PreferenceManager.getDefaultSharedPreferences(context).getString("PLAYLIST_MENU_LIST", null);
	    if (mPlaylistMenu == null) {
	    	mSavePlaylistMenu = true;
	    	mPlaylistMenu = String.format("%d|%d|%d|", 11, 12, 13);
	    }
	    return new String(mPlaylistMenu);
	}

	/**
	 * Same load pattern; the default is eight pipe-terminated zeros, marked dirty.
	 */
	public static String getCustomEqualizer(Context context) {
		if (mCustomEqualizer != null) {
			return mCustomEqualizer;
		}
	    mCustomEqualizer = PreferenceManager.getDefaultSharedPreferences(context).getString("CUSTOM_EQUALIZER", null);
	    if (mCustomEqualizer == null) {
	    	mSaveCustomEqualizer = true;
	    	mCustomEqualizer = "0|0|0|0|0|0|0|0|";
	    }
	    return new String(mCustomEqualizer);
	}

	/**
	 * The int getters share this scheme, with -1 as the missing marker. The defaults are EFFECT 0,
	 * EQUALIZER 1, prefer.repeat 2 and VISUALIZATION 0, and each is marked dirty.
	 */
	public static int getEffect(Context context) {
		if (mEffect != -1) {
			return mEffect;
		}
		mEffect = PreferenceManager.getDefaultSharedPreferences(context).getInt("EFFECT", -1);
		if (mEffect == -1) {
			mSaveEffect = true;
			mEffect = 0;
		}
		return mEffect;
	}

	public static int getEqualizer(Context context) {
		if (mEqualizer != -1) {
			return mEqualizer;
		}
		mEqualizer = PreferenceManager.getDefaultSharedPreferences(context).getInt("EQUALIZER", -1);
		if (mEqualizer == -1) {
			mSaveEqualizer = true;
			mEqualizer = 1;
		}
		return mEqualizer;
	}

	public static int getRepeat(Context context) {
	    if (mRepeat != -1) {
	        return mRepeat;
	    }
	    mRepeat = PreferenceManager.getDefaultSharedPreferences(context).getInt("prefer.repeat", -1);
	    if (mRepeat == -1) {
	    	mSaveRepeat = true;
	    	mRepeat = 2;
	    }
	    return mRepeat;
	}

	public static int getVisualization(Context context) {
		if (mVisualization != -1) {
	        return mVisualization;
	    }
	    mVisualization = PreferenceManager.getDefaultSharedPreferences(context).getInt("VISUALIZATION", -1);
	    if (mVisualization == -1) {
	    	mSaveVisualization = true;
	    	mVisualization = 0;
	    }
	    return mVisualization;	}

	/**
	 * Shuffle is kept as an int under "prefer.shuffle" so that it can share the -1 marker; any
	 * stored value other than 0 reads as true.
	 */
	public static boolean getShuffle(Context context) {
		if (mShuffle != -1) {
			return mShuffle != 0;
		}
		mShuffle = PreferenceManager.getDefaultSharedPreferences(context).getInt("prefer.shuffle", -1);
		if (mShuffle == -1) {
			mSaveShuffle = true;
			mShuffle = 0;
		}
		return mShuffle != 0;
	}

	/**
	 * Falls back to 1 without marking anything dirty, because this value has no flag.
	 */
	public static int getRecentListType(Context context) {
	    if (mRecentListType != -1) {
	        return mRecentListType;
	    }
	    
	    mRecentListType = PreferenceManager.getDefaultSharedPreferences(context).getInt("RECENT_LIST_TYPE", -1);
	    if (mRecentListType == -1) {
	    	mRecentListType = 1;
	    }
	    return mRecentListType;
	}

	/**
	 * Returns null while the key has never been saved.
	 */
	public static String getRecentFilePath(Context context) {
	    if (mRecentFilePath != null) {
	        return mRecentFilePath;
	    }
	    
	    mRecentFilePath = PreferenceManager.getDefaultSharedPreferences(context).getString("RECENT_FILEPATH", null);
	    return mRecentFilePath;
	}

	public static String getRecentFilterValue(Context context) {
	    if (mRecentFilterValue != null) {
	        return mRecentFilterValue;
	    }

	    mRecentFilterValue = PreferenceManager.getDefaultSharedPreferences(context).getString("RECENT_FILTER_VALUE", null);
	    return mRecentFilterValue;
	}

	/**
	 * Has no default: -1 is returned as is, and the key is read again on each call until a tab is
	 * set.
	 */
	public static int getCurrentTab(Context context) {
	    if (mCurrentTab == -1) {
	    	mCurrentTab = PreferenceManager.getDefaultSharedPreferences(context).getInt("prefer.currenttab", -1);	    	
	    }
		return mCurrentTab;
	}
	
	//================================================================
	// setter
	//================================================================
	public static void setMusicMenuOrder(String musicMenuOrder) {
   		mSaveMusicMenuOrder = true;
   	    mMusicMenuOrder = new String(musicMenuOrder);
	}
	
	public static void setMusicMenu(String musicMenu) {
   		mSaveMusicMenu = true;
   		mMusicMenu = new String(musicMenu);
	}
	
	public static void setPlaylistMenu(String playlistMenu) {
   		mSavePlaylistMenu = true;
   	    mPlaylistMenu = new String(playlistMenu);
	}
	
	public static void setCustomEqualizer(String customEqualizer) {
   		mSaveCustomEqualizer = true;
   	    mCustomEqualizer = new String(customEqualizer);
	}
	
	public static void setEffect(int effect) {
   		mSaveEffect = true;
   	    mEffect = effect;
	}
	
	public static void setEqualizer(int equalizer) {
   		mSaveEqualizer = true;
   	    mEqualizer = equalizer;
	}
	
	public static void setRepeat(int repeat) {
   		mSaveRepeat = true;
   	    mRepeat = repeat;
	}
	
	public static void setVisualization(int visualization) {
   		mSaveVisualization = true;
   	    mVisualization = visualization;
	}
	
	public static void setShuffle(boolean shuffle) {
   		mSaveShuffle = true;
   	    // Stores 1 for true and 0 for false, matching what getShuffle reads back.
   	    mShuffle = (shuffle == false)?0:1;
	}
	
	public static void setCurrentTab(int currentTab) {
   		mSaveCurrentTab = true;
   	    mCurrentTab = currentTab;
	}

	//================================================================
	// Save value to file
	//================================================================
	public static void saveSettingValue(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        boolean needCommit = false;
        if (mSaveMusicMenuOrder) {
            editor.putString("TAB_MENU_LIST_ORDER", mMusicMenuOrder);
            mSaveMusicMenuOrder = false;
            needCommit = true;
        }
        if (mSaveMusicMenu) {
            editor.putString("TAB_MENU_LIST", mMusicMenu);
            mSaveMusicMenu = false;
            needCommit = true;
            // mMusicMenu is non-null here, because every path that sets its flag also assigns it.
            // This check runs before the current-tab block, so a reset tab is committed in the
            // same pass. Example: with menu "3|4|" and current tab 5, "5" is not contained, so the
            // tab becomes -1 and is marked dirty.
            if (!mMusicMenu.contains(Integer.toString(mCurrentTab))) {
				Log.e(TAG, "Make current tab as All tab.");
                mCurrentTab = -1;
                mSaveCurrentTab = true;
			}
        }
        if (mSavePlaylistMenu) {
            editor.putString("PLAYLIST_MENU_LIST", mPlaylistMenu);
            mSavePlaylistMenu = false;
            needCommit = true;
        }
        if (mSaveCustomEqualizer) {
            editor.putString("CUSTOM_EQUALIZER", mCustomEqualizer);
            mSaveCustomEqualizer = false;
            needCommit = true;
        }
        if (mSaveEffect) {
            editor.putInt("EFFECT", mEffect);
            mSaveEffect = false;
            needCommit = true;
        }
        if (mSaveEqualizer) {
            editor.putInt("EQUALIZER", mEqualizer);
            mSaveEqualizer = false;
            needCommit = true;
        }
        if (mSaveRepeat) {
            editor.putInt("prefer.repeat", mRepeat);
            mSaveRepeat = false;
            needCommit = true;
        }
        if (mSaveVisualization) {
            editor.putInt("VISUALIZATION", mVisualization);
            mSaveVisualization = false;
            needCommit = true;
        }
        if (mSaveShuffle) {
            editor.putInt("prefer.shuffle", mShuffle);
            mSaveShuffle = false;
            needCommit = true;
        }
        if (mSaveCurrentTab) {
            editor.putInt("prefer.currenttab", mCurrentTab);
            mSaveCurrentTab = false;
            needCommit = true;
        }
        if (needCommit) {
		Log.v(TAG, "Data saved");
            // commit writes synchronously on the calling thread.
            editor.commit();
		}
	}

	/**
	 * Writes all three keys at once; putString with a null filename or filter value removes that
	 * key. The cached recent fields are not updated, so getters that have already loaded them keep
	 * returning their earlier values.
	 */
	public static void savePlayFilterValue(Context context, int mode, String filename, String filtervalue) {
		Log.d(TAG, "savePlayFilterValue:" + mode + "," + filtervalue);
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("RECENT_LIST_TYPE", mode) ;
        editor.putString("RECENT_FILEPATH", filename) ;
        editor.putString("RECENT_FILTER_VALUE", filtervalue) ;
        editor.commit();
	}
}
