/*
 * Creates one star for RadiationLayout with random properties: a position in a square of side
 * 1000×density/3 px centred on the display, a size, an opacity that falls as size grows, and a 9%
 * chance to fade out.
 */
package com.android.music.identifysong;

import android.graphics.Color;
import android.util.DisplayMetrics;

import java.util.Random;

public class StarPoint {
    private Random r = new Random();
    public float x, y; // 位置
    public float radius; // 半径，大小
    public int color; // 颜色
    public int alpha; // 颜色渐变
    public boolean alphaChange; // 闪烁

    public StarPoint(DisplayMetrics dm) {
        float density = dm.density; // 屏幕密度
        int h = dm.heightPixels;
        int w = dm.widthPixels;
        x = w / 2.0f - 500 * density / 3 + r.nextFloat() * 500 * 2 * density
                / 3;
        y = h / 2.0f - 500 * density / 3 + r.nextFloat() * 500 * 2 * density
                / 3;
        float f = r.nextFloat();
        // About 20% of stars get a radius up to 5·density/3, the rest up to density.
        if (f > 0.8f)
            radius = r.nextFloat() * 5 * density / 3;
        else
            radius = r.nextFloat() * 3 * density / 3;
        // E.g. radius 0.8 gives alpha 80–149, while a radius above 4 gives 10–49.
        if (radius <= 1) {
            alpha = r.nextInt(70) + 80;
        } else if (radius <= 2) {
            alpha = r.nextInt(50) + 50;
        } else if (radius <= 3) {
            alpha = r.nextInt(50) + 30;
        } else if (radius <= 4) {
            alpha = r.nextInt(50) + 20;
        } else {
            alpha = r.nextInt(40) + 10;
        }
        // nextInt(100) > 90 holds for 91–99, 9 values out of 100.
        alphaChange = r.nextInt(100) > 90; // 闪烁
        color = Color.WHITE;
    }
}
