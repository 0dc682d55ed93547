package com.android.music.discplus.util;

/**
 * Sine and cosine of angles in degrees, read from a table of whole degrees; a fractional angle
 * takes the table value of its whole degree. Any angle, negative or above 360, is folded into
 * 0..359.
 */
public class TriangleTable {
    private static final float[] SIN = new float[360];

    static {
        for (int i = 0; i < 360; i++) {
            SIN[i] = (float) Math.sin(Math.toRadians(i));
        }
    }

    private static int fold(int degree) {
        degree %= 360;
        return degree < 0 ? degree + 360 : degree;
    }

    public static float getSin(int degree) {
        return SIN[fold(degree)];
    }

    public static float getCos(int degree) {
        return SIN[fold(degree + 90)];
    }

    public static float getSin(float degree) {
        return getSin((int) degree);
    }

    public static float getCos(float degree) {
        return getCos((int) degree);
    }
}
