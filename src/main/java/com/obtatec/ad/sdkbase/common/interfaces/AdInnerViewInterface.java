/*
 * Contract for an ad view that paints text, images and an ad badge onto a Canvas, with the text
 * and image methods returning a RectF. It also renders an AbsAd.Ad, makes the view showable,
 * accepts an AdInnerViewOnDrawListener, and exposes the underlying View.
 */
package com.obtatec.ad.sdkbase.common.interfaces;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.listeners.AdInnerViewOnDrawListener;

public interface AdInnerViewInterface {

    /**
     * 绘制文字内容
     */
    public RectF drawtext(Canvas canvas, String text, int x, int y, int textX, int textY, int textSize, int length, int containSize, boolean topFlag);

    /**
     * 绘制图片
     */
    public RectF drawImg(Canvas canvas, Bitmap bitmap, int x, int y, int screenWidth, int screenHeight, int round);

    /**
     * 绘制广告标识
     */
    public void drawAdLogo(Canvas canvas, float beginY, int height);

    /**
     * 绘制广告
     */
    public boolean renderAdView(AbsAd.Ad ad);

    /**
     * 设置可显示
     */
    public boolean showView();

    public void setOnDrawListener(AdInnerViewOnDrawListener listener);

    /**
     * 获得逻辑view
     */
    public View getView();

}
