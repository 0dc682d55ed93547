/*
 * Keeps a four-slot mode array and a genre-derived value (autoeq_genre) and folds them into one
 * sum in getR2vsSum. It also maps ID3 genre names to EQ values through a static map that
 * getEqDefined fills on its first call from two parallel arrays. Both parts share only static
 * state, so any caller that changes r2vs_mode_array or autoeq_genre changes the next sum.
 */
package com.android.music.common.util;

import android.util.Log;

import java.util.HashMap;

public class R2vsUtil {
    /**
     * Four slots read by getR2vsSum; slot 0 set to 0 means the genre value autoeq_genre is used in
     * its place.
     */
    public static int[] r2vs_mode_array = {
    	0,
    	0,
    	0,
    	0,
    };

    /**
     * 各モード値の合計を求める
     *
     * @return int モード値の合計
     */
    public static int getR2vsSum() {
   		int ms_r2vs_sum;

   		// Special case: when slot 2 holds this exact value, slots 0 and 1 are ignored and the sum
   		// is slot 2 plus a fixed offset plus slot 3.
   		if( r2vs_mode_array[2] == 2097152 ) {
   			ms_r2vs_sum = r2vs_mode_array[2] + 4097
   					+ r2vs_mode_array[3];
    	} else {
    		// 0 のときはジャンルから決めた値を使う
    		if (r2vs_mode_array[0] == 0) {
    			ms_r2vs_sum = autoeq_genre;
    		} else {
    			ms_r2vs_sum = r2vs_mode_array[0];
    		}
    		// Example: slots {0, 2, 0, 8} with autoeq_genre 1 give 1 + 2 + 0 + 8 = 11.
    		for( int i = 1; i < 4; i++ ){
    			ms_r2vs_sum = ms_r2vs_sum + r2vs_mode_array[i];
    		}
    	}
    	Log.e("Music_R2vsUtil", "getR2vsSum: " + r2vs_mode_array[0] + "(" + autoeq_genre + ")" + r2vs_mode_array[1] + ","
   			+ r2vs_mode_array[2] + "," + r2vs_mode_array[3] + ", R2vsSum = " + ms_r2vs_sum );

    	return ms_r2vs_sum;
    }

    /**
     * Starts at 1, the same value getEqDefined returns for a genre it does not know.
     */
    public static int autoeq_genre = 1;

    public static final HashMap<String, Integer> mGenreEqMap = new HashMap<String, Integer>();

    private static String[] ID3_GENRES = {
        "Alternative/Indie", "Blues", "Children's", "Classical", "ComedySpoken",
        "Country", "Dance", "Easy Listening", "Electronic", "Folk", "Religious", "House", "Holiday", "Jazz",
        "Latin", "Others", "Soundtrack", "New Age", "Pop", "R&B/Soul", "Rap/Hip Hop", "Reggae", "Rock", "Trance",
        "Unknown", "Vocal", "World"
    };

    /** ID3_GENRES と同じ並びのEQ値 */
    private static int[] ID3_TO_DEFINED_EQ =  {
        2, 4, 256, 16, 256, 256, 128, 256, 128, 2, 256, 128, 256, 4, 128, 256, 16,
        16, 256, 256, 128, 256, 2, 128, 256, 256, 256
    };

    /**
     * Relies on ID3_GENRES and ID3_TO_DEFINED_EQ having the same length and order (27 entries
     * each); index i of one pairs with index i of the other.
     */
    static private void initGenreHashMap() {
		for(int i = 0; i < ID3_GENRES.length; i++) {
			mGenreEqMap.put(ID3_GENRES[i], ID3_TO_DEFINED_EQ[i]);
		}
    }

    /**
     * ジャンルに対応するEQ値を返す。未定義のジャンルなら 1 を返す
     *
     * @param strGenre ID3のGenre情報
     * @return int EQ値
     */
    static public int getEqDefined (String strGenre) {
    	// Fills the map on the first call only; later calls reuse it.
    	if( mGenreEqMap.isEmpty() ) {
    		initGenreHashMap();
    	}

    	int r2VsMode = 1;

    	// Match is exact and case-sensitive: "Jazz" gives 4, while "jazz" or null finds no key and
    	// keeps 1.
    	if(mGenreEqMap.containsKey(strGenre)) {
    		r2VsMode = mGenreEqMap.get(strGenre);
    	}

    	Log.d("Music_R2vsUtil", String.format("getEqDefined : Genre[%s] return r2VsMode[%d]", strGenre, r2VsMode) );
    	return r2VsMode;
    }
}
