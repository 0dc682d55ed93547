/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) into bytes. map1 maps
 * an index to its character, and map2 is the reverse lookup, holding -1 for characters outside the
 * alphabet.
 */
package com.android.music.common.util;

public class Base64Decoder {
    private static char[]     map1 = new char[64];  
    static {   
      int i = 0;  
      for ( char c = 'A'; c <= 'Z'; c++ ) map1[i++] = c;
      for ( char c = 'a'; c <= 'z'; c++ ) map1[i++] = c;
      for ( char c = '0'; c <= '9'; c++ ) map1[i++] = c; 
      map1[i++] = '+'; map1[i++] = '/';
    }
  private static byte[]     map2 = new byte[128];  

  static {
    for ( int i = 0; i < map2.length; i++ ) map2[i] = -1;
    for ( int i = 0; i < 64; i++ ) map2[map1[i]] = (byte)i;
  }

  public static byte[] getDecodedString(String string) {

    String s = string.trim();
    int sLen = s.length();
    // A length that is not a multiple of 4 returns null rather than throwing.
    if ( sLen % 4 != 0 ) return null;

    while ( sLen > 0 && s.charAt(sLen-1) == '=' ) sLen--;
    // Padding is stripped before the output is sized, so 8 characters ending in "==" leave sLen at
    // 6 and oLen at 6*3/4 = 4 bytes.
    int oLen = (sLen * 3) / 4;

    byte[] out = new byte[oLen];
    int si = 0,oi = 0;

    while (si < sLen){  
      // When padding cuts the last group short, 65 ('A', which map2 turns into 0) fills the
      // missing slots, and the oLen checks below keep those filler bits out of the output.
      int b0 = s.charAt(si++),b1 = s.charAt(si++),
      b2 = si < sLen ? s.charAt(si++) : 65,b3 = si < sLen ? s.charAt(si++) : 65;
      if ( b0 > 127 || b1 > 127 || b2 > 127 || b3 > 127 ) throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

      b0 = map2[b0]; b1 = map2[b1];b2 = map2[b2];b3 = map2[b3];

      if ( b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0 ) throw new IllegalArgumentException("Illegal character in Base64 encoded data.");

      int o0 = ( b0 <<2) | (b1>>>4);int o1 = ((b1 & 0xf)<<4) | (b2>>>2);
      int o2 = ((b2 & 3)<<6)  | b3;
      out[oi++] = (byte)o0;
      if ( oi < oLen )
        out[oi++] = (byte)o1;
      if ( oi < oLen )
        out[oi++] = (byte)o2;
    }
    return out;
  }
}
