package com.android.music.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's string helpers. The general ones (isEqual, getBytes, getRandomString, ...) come from
 * the pay package's StringUtil.
 */
public abstract class StringUtil extends com.android.music.pay.StringUtil {
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");

    /** A comment as shown: "" for null, URL-decoded (comments are sent URL-encoded), as it is when not encoded. */
    public static String getFormattedStr(String s) {
        try {
            return urlDecode(s);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** "" for null, else the string itself. */
    public static String getNonNull(String s) {
        return s == null ? "" : s;
    }

    /** True for a non-empty string of decimal digits only. */
    public static boolean isNumberString(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /** The int a string holds, or 0 when it holds none. */
    public static int transeStringToInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The text with every occurrence of the key (ignoring case) in matchColor. */
    public static SpannableString matcherSearchText(int matchColor, String text, String key) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        if (key == null || key.length() == 0) {
            return span;
        }
        String lower = span.toString().toLowerCase(Locale.getDefault());
        String lowerKey = key.toLowerCase(Locale.getDefault());
        for (int i = lower.indexOf(lowerKey); i >= 0; i = lower.indexOf(lowerKey, i + lowerKey.length())) {
            span.setSpan(new ForegroundColorSpan(matchColor), i, i + lowerKey.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** The text in textColor with every occurrence of the key in matchColor (the later span wins). */
    public static SpannableString matcherSearchText(int textColor, int matchColor, String text, String key) {
        SpannableString span = new SpannableString(text == null ? "" : text);
        span.setSpan(new ForegroundColorSpan(textColor), 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString matches = matcherSearchText(matchColor, text, key);
        for (ForegroundColorSpan match : matches.getSpans(0, matches.length(), ForegroundColorSpan.class)) {
            span.setSpan(match, matches.getSpanStart(match), matches.getSpanEnd(match), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    /** The number a string holds, or 0 when it holds none. */
    public static long transeStringToLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** The strings joined by commas, e.g. [1, 2, 3] gives "1,2,3". */
    public static String combineMultiStringWithComma(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String s : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    public static boolean containInArray(String[] array, String s) {
        if (array == null) {
            return false;
        }
        for (String item : array) {
            if (item != null && item.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /** The date part (yyyy-MM-dd) of a time string, "" when it has none. */
    public static String extractDate(String time) {
        if (time == null) {
            return "";
        }
        Matcher m = DATE.matcher(time);
        return m.find() ? m.group() : "";
    }
}
