/*
 * Static helpers for display text that keep no state: turning '&' into line breaks, rejoining
 * split text with newlines, testing for non-blank text and cutting text to a maximum length.
 */
package com.android.music.musiccover;

import com.android.music.utils.LogUtil;

public class StringUtils {

    private static final String LOG_TAG = "StringUtils";

    /**
     * @param title : the original string need to be parsed
     * @return : return the new string which is parsed.
     */
    public static String getParseTitle(String title) {
        String ret = null;
        try {
            // replaceAll reads "&" as a regex that matches the plain character; a null title
            // throws inside the try, so the method returns null.
            ret = title.replaceAll("&", "\n");
        } catch (Exception e) {
            LogUtil.d(LOG_TAG, "parse cover title exception");
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * <p>代码说明：按分隔符拆分字符串，各部分之间用换行符连接</p>
     * @param musicCoverContent :需要被操作的字符串
     * @return 操作完之后的字符串
     */
    public static String getParsedMusicCoverContent(String musicCoverContent,
                                                    String seperator) {
        StringBuilder sb = new StringBuilder();
        // seperator is a regular expression, and split drops trailing empty pieces, so "a|b||"
        // split on "\\|" becomes "a\nb".
        String[] strArrays = musicCoverContent.split(seperator);
        LogUtil.d(LOG_TAG, "content.length ==" + strArrays.length);
        for (int i = 0; i < strArrays.length; i++) {
            sb.append(strArrays[i]);
            if (i != strArrays.length - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();

    }

    public static boolean isStringNotEmpty(String str) {
        // trim makes whitespace-only text such as "  " count as empty.
        if (str != null && str.trim().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public static String getGivenNumberString(String str, int lenght) {
        String ret = null;
        if (str != null) {
            // For "abcdef" and 4 this gives "abcd"; a shorter string comes back unchanged, and
            // null stays null.
            if (str.length() > lenght) {
                ret = str.substring(0, lenght);
            } else {
                ret = str;
            }
        }
        return ret;
    }

}
