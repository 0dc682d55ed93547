/*
 * Null-tolerant string helpers for the pay code: blank-aware checks and comparison, joining, byte
 * and URL conversion, phone-number stripping, random strings, gzip, and handling of characters
 * outside the Basic Multilingual Plane. Many helpers treat null, empty and whitespace-only input
 * alike through isNullOrEmpty and return EMPTY or BYTEARRAY instead of throwing, and they swallow
 * UnsupportedEncodingException the same way. In the byte and URL conversions, a blank charset name
 * falls back to UTF-8.
 */
package com.android.music.pay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

public abstract class StringUtil {

    public static final String NEWLINE = "\r\n";

    public static final String EMPTY = "";

    public static final String UTF8 = "UTF-8";

    public static final Charset C_UTF8 = Charset.forName(UTF8);

    public static final int M_UTF8 = 0xFEFF;

    public static final String LINESEPARATOR = System.getProperty("line.separator");
 
    public static final String[] STRINGARRAY = new String[0];// Constants

    public static final byte[] BYTEARRAY = new byte[0];

    private static final String RANDOM_STRING_BUFFER = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private static final int FOUR_BYTES = (0xf0);

    private static final int SIX_BYTES = (0xfc);

    private static final int FIVE_BYTES = (0xf8);

    private static final int THREE_BYTES = (0xe0);

    private static final int TWO_BYTES = (0xc0);

    /*
     * Whether a {@link String} is <code>null</code>, empty("") or blank.
     */
    public static boolean isNullOrEmpty(String value) {
        // A whitespace-only value such as "  " counts as empty because trim removes it.
        return value == null || value.isEmpty() || value.trim().isEmpty();
    }

    /*
     * 比较字符串的严格意义上的相等性： 1. 两个字符串都为null或者empty，则相等。 2. 其他情况根据字符值进行比较。
     */
    public static boolean isEqual(String string1, String string2) {
        // null, "" and "  " all compare equal to one another, while a non-blank string1 compared
        // with null gives false through equals.
        if (isNullOrEmpty(string1)) {
            return isNullOrEmpty(string2);
        }
        return string1.equals(string2);
    }

    /*
     * 比较字符串的严格意义上的相等性： 1. 两个字符串都为null或者empty，则相等。 2. 其他情况根据字符值进行比较。
     */
    public static boolean isEqual(String string1, String string2, boolean ignoreCase) {
        if (isNullOrEmpty(string1)) {
            return isNullOrEmpty(string2);
        }
        // ignoreCase only matters for non-blank strings; blank ones are equal either way.
        return ignoreCase ? string1.equalsIgnoreCase(string2) : string1.equals(string2);
    }

    /*
     * 不加分隔符直接连接字符串数组
     */
    public static String concat(String... strings) {
        return concat(StringUtil.EMPTY, strings);
    }

    /*
     * 用连接字符串（分隔符）重新连接字符串数组
     */
    public static String concat(String connector, String... strings) {
        StringBuilder str = new StringBuilder();
        // A null connector becomes empty, which also keeps the length arithmetic below valid.
        if (connector == null) {
            connector = StringUtil.EMPTY;
        }
        if (strings != null) {
            for (String element : strings) {
                // Each element is followed by the connector, and the last connector is cut below.
                // For example, (",", "a", "b") builds "a,b," and then "a,b". A null element is
                // appended as "null".
                str.append(element).append(connector);
            }
        }
        // Trims only when something was appended, so zero strings or a null array give "".
        if (str.length() > 0) {
            str.setLength(str.length() - connector.length());
        }
        return str.toString();
    }

    public static byte[] getBytes(String value) {
        return getBytes(value, UTF8);
    }

    /*
     * Gets <code>{@link byte}</code> array by the specified charset name.
     */
    public static byte[] getBytes(String value, String charsetName) {
        // Blank input, including whitespace-only, gives an empty array rather than the bytes of
        // the spaces.
        if (isNullOrEmpty(value)) {
            return BYTEARRAY;
        }
        if (isNullOrEmpty(charsetName)) {
            charsetName = UTF8;
        }
        try {
            return value.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name gives an empty array as well.
            return BYTEARRAY;
        }
    }

    public static String getString(byte[] value) {
        return getString(value, UTF8);
    }

    /*
     * Gets <code>{@link String}</code> by the specified byte array and charset
     * name.
     */
    public static String getString(byte[] value, String charsetName) {
        if (value == null || value.length < 1) {
            return EMPTY;
        }
        if (isNullOrEmpty(charsetName)) {
            charsetName = UTF8;
        }
        try {
            return new String(value, charsetName);
        } catch (UnsupportedEncodingException e) {
        }
        return EMPTY;
    }

    public static String urlDecode(String value) {
        return urlDecode(value, UTF8);
    }

    public static String urlDecode(String value, String encoding) {
        if (isNullOrEmpty(value)) {
            return EMPTY;
        }
        if (isNullOrEmpty(encoding)) {
            encoding = UTF8;
        }
        try {
            // URLDecoder still throws IllegalArgumentException for a malformed escape such as a
            // trailing "%"; only UnsupportedEncodingException is swallowed.
            return URLDecoder.decode(value, encoding);
        } catch (UnsupportedEncodingException e) {
        }
        return EMPTY;
    }

    public static String urlEncode(String value) {
        return urlEncode(value, UTF8);
    }

    public static String urlEncode(String value, String encoding) {
        if (isNullOrEmpty(value)) {
            return EMPTY;
        }
        if (isNullOrEmpty(encoding)) {
            encoding = UTF8;
        }
        try {
            // URLEncoder turns spaces into "+", e.g. "a b" becomes "a+b".
            return URLEncoder.encode(value, encoding);
        } catch (UnsupportedEncodingException e) {
        }
        return EMPTY;
    }

    /*
     * Re-decodes a string whose chars hold raw bytes, using the given charset.
     */
    public static String getHTTPString(String value, String charsetName) {
        // Blank or null input comes back unchanged rather than as EMPTY.
        if (!isNullOrEmpty(value)) {
            try {
                if (isNullOrEmpty(charsetName)) {
                    // A blank charset falls back to the platform default here, not to UTF-8 as in
                    // the helpers above.
                    charsetName = Charset.defaultCharset().toString();
                }
                byte[] bytes = new byte[value.length()];
                for (int i = 0; i < value.length(); i++) {
                    bytes[i] = (byte) value.charAt(i);
                }
                value = new String(bytes, charsetName);
            } catch (UnsupportedEncodingException e) {
            }
        }
        // With an unknown charset, value is returned as it was passed in.
        return value;
    }

    /**
     * Converts telephone number to a readable string.<br/>
     * Only '+' and digits are kept, e.g.:
     * <ul>
     * <li>Remove '-'.</li>
     * <li>Remove white spaces.</li>
     * <li>Remove white lines.</li>
     * <li>Remove '(' and ')'.</li>
     * <li>Remove '\'.</li>
     * </ul>
     */
    public static String stripTel(String tel) {
        if (isNullOrEmpty(tel)) {
            return EMPTY;
        }
        StringBuilder norm = new StringBuilder(tel.length());
        char c;
        boolean b;
        for (int i = 0; i < tel.length(); i++) {
            c = tel.charAt(i);
            // Only '+' and ASCII digits pass, wherever they appear, e.g. "+86 (010) 123-45" gives
            // "+8601012345".
            b = c == '+' || (c >= '0' && c <= '9');
            if (b) {
                norm.append(c);
            }
        }
        return norm.toString();
    }

    public static String getRandomString(int length) {

        StringBuffer sb = new StringBuffer(length);
        // SecureRandom picks each character uniformly from the 62 characters of
        // RANDOM_STRING_BUFFER. Length 0 gives "", and a negative length makes the StringBuffer
        // constructor throw.
        Random r = new SecureRandom();
        int range = RANDOM_STRING_BUFFER.length();

        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_STRING_BUFFER.charAt(r.nextInt(range)));
        }
        return sb.toString();
    }

    public static byte[] compress(String src) throws IOException {
        // Blank input gives an empty array, not a gzip stream of the spaces.
        if (isNullOrEmpty(src)) {
            return BYTEARRAY;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(outputStream);
        gzip.write(src.getBytes(C_UTF8));
        // close writes the gzip trailer, so it must come before toByteArray or the output is cut
        // short.
        gzip.close();
        return outputStream.toByteArray();
    }

    private static void replaceWithSharp(byte[] src, int beginIndex, int length) {
        for (int i = 0; i < length; i++) {
            // beginIndex + length must not exceed src.length; otherwise
            // ArrayIndexOutOfBoundsException stops the loop with the earlier bytes already
            // changed.
            src[beginIndex + i] = '#';
        }
    }

    public static String escapeInvisibleCharacter(String src) {
        if (isNullOrEmpty(src)) {
            return EMPTY;
        }
        StringBuilder sb = new StringBuilder(src.length());
        int codePoint = 0;
        for (int i = 0; i < src.length(); i++) {
        	codePoint = src.codePointAt(i);
        	// drop supplementary characters, skipping their low surrogate
        	if(codePoint < 0x10000)
        		sb.append(src.charAt(i));
        	else
        		i++;
      
        }
        return sb.toString();
    }
    /**
     * Check the input string contain invisible character.
     * @return true if contain invisible character else false.
     */
    public static boolean containInvisibleCharacter(String str){
    	if (isNullOrEmpty(str)) {
            return false;
        }
        int length = str.length();
        int codePoint = 0;
        for (int i = 0; i < length; i++) {
            codePoint = str.codePointAt(i);
            if(codePoint >= 0x10000)
           	 return true;  
        }
    	return false;
    }
}
