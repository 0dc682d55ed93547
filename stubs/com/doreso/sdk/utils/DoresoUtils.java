// Stand-in for the song recognition SDK's audio helper.
package com.doreso.sdk.utils;

public class DoresoUtils {
    /** Loudness of 16-bit little-endian PCM in decibels (RMS against 1). */
    public static double computeDb(byte[] pcm, int length) {
        double sum = 0;
        int count = length / 2;
        for (int i = 0; i < count; i++) {
            short sample = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return count == 0 ? 0 : 10 * Math.log10(Math.max(1, sum / count));
    }
}
