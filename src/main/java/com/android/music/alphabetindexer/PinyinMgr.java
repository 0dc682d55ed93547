/*
 * Maps a name to one index letter. An uppercase or lowercase ASCII first letter is used as is,
 * uppercased. A first character with a Hanyu Pinyin reading gives the first letter of its first
 * reading, uppercased. Anything else gives a fallback, which is "#" unless the caller supplies
 * another. One shared instance is created lazily through getInstance, which also builds the
 * uppercase, toneless output format that the conversion uses.
 */
package com.android.music.alphabetindexer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinMgr {
	
    public static final String OTHERS = "#";
    private static final String LETTER_FILTER = ".*[a-zA-Z]+.*";
    private static final String EMPTY_STRING = "";
    private static HanyuPinyinOutputFormat format;
    /**
     * Volatile so the unlocked first check in getInstance sees a published instance, while the
     * second check under the lock stops two threads from both creating one.
     */
    private static volatile PinyinMgr sInstance = null;
    private static Object mLockOb = new Object();
    
	private PinyinMgr() {
		
	}
	
	public static PinyinMgr getInstance() {
		if (sInstance == null) {
			synchronized (mLockOb) {
				if (sInstance == null) {
					sInstance = new PinyinMgr();
					initFormat();
				}
			}
		}
		return sInstance;
	}
	
	private static void initFormat() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}
	
	/**
	 * Runs one conversion and discards the result, so only the call's effect inside the library
	 * matters.
	 */
	public void initPinYinResource() {
		PinyinHelper.toHanyuPinyinStringArray("a".toCharArray()[0]);
	}
	
	public String getFirstLetter(String sName) {
		return getFirstLetter(sName, OTHERS);
	}
	
	public String getFirstLetter(String sName, String others) {
        String strPinYin = null;
        if (sName == null || sName.equals(EMPTY_STRING) || sName.length() < 1) {
            strPinYin = others; //'#' , by default in the last of 26 letters
        } else {
            String substring = sName.substring(0, 1);
            // A single character matches the filter only if it is an ASCII letter, so "abc" gives
            // "A", while a leading digit or Chinese character falls through to the Pinyin path.
            if (substring.matches(LETTER_FILTER)) {
                strPinYin = substring.toUpperCase();
            } else {
                char chinese[] = sName.toCharArray();
                if (chinese == null || chinese.length == 0) {
                    strPinYin = others; //'#' , by default in the last of 26 letters
                } else {
	                try {
	                	// For a character with several readings only the first is used, and the
	                	// result is checked against the filter again so that only a letter is
	                	// returned, else the fallback.
	                	String ao[] = PinyinHelper.toHanyuPinyinStringArray(chinese[0], format);
	                    if (ao == null || ao.length == 0) {
	                        strPinYin = others; //'#' , by default in the last of 26 letters
	                    } else {
	                        String str = (String)ao[0].subSequence(0, 1);
	                        strPinYin = str.toUpperCase();
	                    }
	                    Pattern pattern = Pattern.compile(LETTER_FILTER);
	                    Matcher matcher = pattern.matcher(strPinYin);
	                    if (!matcher.matches()) {
	                        strPinYin = others;
	                    }
	                } catch (Throwable e) {
	                	e.printStackTrace();
	                   
	                }
                }
            }
        }
        return strPinYin;
    }
	
}
