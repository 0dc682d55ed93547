package com.obtatec.ad.sdkbase.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

public class DrawableUtils {
    /** 默认应用icon背景色 */
    public static final int APP_ICON_DEFAULT_COLOR = Color.parseColor("#f1f1f1");
    /** 默认应用icon背景圆角大小 */
    public static final int APP_ICON_DEFAULT_CORNERSIZE = UIUtils.dip2px(8);

    /**
     * 创建简单的背景
     * 
     * @param backgroundColor 填充色
     * @param strokeColor 边框色
     * @param radius 圆角
     */
    public static GradientDrawable createDrawable(int backgroundColor, int strokeColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        drawable.setColor(backgroundColor);
        drawable.setStroke(1, strokeColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * normalState must be non-null and provide a constant state when pressedState is null. The
     * fallback pressed look is a copy of normal, darkened by MULTIPLY with #30000000.
     */
    public static StateListDrawable createSelector(Drawable normalState, Drawable pressedState) {
        StateListDrawable bg = new StateListDrawable();
        if (pressedState == null) {
            pressedState = normalState.getConstantState().newDrawable();
            pressedState.setColorFilter(Color.parseColor("#30000000"), PorterDuff.Mode.MULTIPLY);
        }
        // StateListDrawable uses the first matching entry, so pressed must come before enabled,
        // and the empty catch-all must come last.
        bg.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressedState);
        bg.addState(new int[] { android.R.attr.state_enabled }, normalState);
        bg.addState(new int[] {}, normalState);
        return bg;
    }

    /**
     * 生成selector
     * 
     * @param normalColor 默认色
     * @param pressedColor 点击色
     */
    public static StateListDrawable createSelector(int normalColor, int pressedColor) {
        Drawable normalState = createDrawable(normalColor, normalColor, 0);
        Drawable pressedState = createDrawable(pressedColor, pressedColor, 0);
        return createSelector(normalState, pressedState);
    }

    /**
     * 创建关闭按钮“X”的线条
     * 
     * @param cx 中心横坐标
     * @param cy 中心纵坐标
     * @param w 宽
     */
    public static float[] getXPath(float cx, float cy, float w) {
        float[] data = {
                // a
                cx - w / 2, cy - w / 2, cx + w / 2, cy + w / 2,
                // b
                cx - w / 2, cy + w / 2, cx + w / 2, cy - w / 2,
        };
        return data;
    }

    /**
     * 将区域向外扩大range，并限制在View范围内
     */
    public static RectF getArea(View v, RectF rect, int range) {
        float l = Math.max(0, rect.left - range);
        float t = Math.max(0, rect.top - range);
        float r = Math.min(v.getWidth(), rect.right + range);
        float b = Math.min(v.getHeight(), rect.bottom + range);
        return new RectF(l, t, r, b);
    }

    /**
     * 获取显示的动画
     */
    public static Animation getDisplayAnim() {
        return AnimationUtils.loadAnimation(UIUtils.getContext(), android.R.anim.fade_in);
    }

    /**
     * 将图片转换成圆角
     * 
     * @param bitmap
     *            需要转换的bitmap
     * @param roundPx
     *            圆角的大小
     * @return 圆角bitmap
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            Rect rect2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rect3 = new RectF(rect2);

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            canvas.drawRoundRect(rect3, roundPx, roundPx, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Rect rect22 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, rect22, rect1, paint);
        } catch (Exception e) {
            output = bitmap;
        }
        return output;
    }

    /**
     * 把Bitmap转换成圆角
     */
    public static void setImageRoundedCorner(ImageView icon, Bitmap bitmap, int withDip, int heightDip) {
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(UIUtils.dip2px(withDip), UIUtils.dip2px(heightDip), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(APP_ICON_DEFAULT_COLOR);
        }

        bitmap = getRoundedCornerBitmap(bitmap, APP_ICON_DEFAULT_CORNERSIZE);
        icon.setImageBitmap(bitmap);
    }

    /**
     * 从assets中加载Drawable文件。
     * 
     * 1. 支持9 patch； 2. 支持一般PNG；
     * 
     * @param backgroundName
     *            在assets中的图片名称。
     */
    public static Drawable decodeDrawableFromAsset(Context context, String backgroundName) throws Exception {
        InputStream inputStream = UIUtils.getContext().getAssets()
                .open("gionee_ad" + File.separator + backgroundName + ".png");

        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } finally {
            inputStream.close();
        }

        byte[] chunk = bitmap.getNinePatchChunk();

        Drawable drawable = null;
        // Only compiled nine-patch images carry a chunk. Plain PNGs become a BitmapDrawable.
        if (chunk == null) {
            drawable = new BitmapDrawable(bitmap);
        } else {
            Rect paddingRect = new Rect();
            readPaddingFromChunk(bitmap.getNinePatchChunk(), paddingRect);
            drawable = new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), paddingRect,
                    null);
        }
        
        return drawable;
    }

    /**
     * Padding is stored as four 32-bit ints at byte offsets 12, 16, 20 and 24, in left, right,
     * top, bottom order.
     */
    private static void readPaddingFromChunk(byte[] chunk, Rect padding) {
        padding.left = getInt(chunk, 12);
        padding.right = getInt(chunk, 16);
        padding.top = getInt(chunk, 20);
        padding.bottom = getInt(chunk, 24);
    }

    /**
     * Reads a little-endian int. The masks stop the sign extension of Java's signed bytes; for
     * example, byte 0xFF would otherwise become -1 and fill the high bits. Example: bytes
     * {0x10,0,0,0} give 16.
     */
    private static int getInt(byte[] ary, int offset) {
        int value = 0x00000000;
        value |= ((int) ary[offset + 0]) & 0x000000ff;
        value |= (((int) ary[offset + 1]) << 8) & 0x0000ff00;
        value |= (((int) ary[offset + 2]) << 16) & 0x00ff0000;
        value |= (((int) ary[offset + 3]) << 24) & 0xff000000;
        return value;
    }

    public static void setBackgroundByVersion(View view, Drawable drawable) {
        try {
            // setBackground is unavailable before API 16, so the deprecated call covers those
            // versions and API 16 itself.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackgroundDrawable(drawable);
            } else {
                view.setBackground(drawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
