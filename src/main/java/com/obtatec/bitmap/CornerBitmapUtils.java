/*
 * Builds a new ARGB_8888 bitmap of the requested size that shows the source bitmap scaled into a
 * shape whose corners are rounded, except where a mask bit asks for a square corner.
 * generateRoundCornerBitmap draws the opaque rounded shape first, then fills in the masked corner
 * squares, then switches the shared Paint to SRC_IN and draws the source so it appears only where
 * the shape is opaque. The three helpers must run in that order on the same Canvas and Paint.
 */
package com.obtatec.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.android.music.utils.LogUtil;

public class CornerBitmapUtils {
    private static final String TAG = "CornerBitmapUtils";

    /**
     * Bit flags that can be OR-ed together for cornerMask; for example CORNER_TOP_LEFT |
     * CORNER_BOTTOM_RIGHT is 9 and squares those two corners.
     */
    public static final int CORNER_TOP_LEFT     = 1;
    public static final int CORNER_TOP_RIGHT    = 2;
    public static final int CORNER_BOTTOM_LEFT  = 4;
    public static final int CORNER_BOTTOM_RIGHT = 8;

    /**
     Create an round-corner bitmap based on input bitmap
     @param srcBm The source bitmap
     @param width The corner bitmap's width.
     @param height The corner bitmap's height.
     @param corner The corner's width or height.
     @param cornerMask A integer indicate which corner will be erase.
     @return A round-corner bitmap.
     */
   public static Bitmap generateRoundCornerBitmap(Bitmap srcBm,
                int width, int height, int corner, int cornerMask) {
       Bitmap corner_srcBm;
       // A null or recycled source gives a null result rather than an exception.
       if (srcBm == null || srcBm.isRecycled()) {
           LogUtil.e(TAG, "generateRoundCornerBitmap bad src bitmap");
           corner_srcBm = null;
       } else {
           corner_srcBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
           Canvas canvas = new Canvas(corner_srcBm);
           // Starts from fully transparent pixels so everything outside the drawn shape stays
           // transparent in the result.
           canvas.drawARGB(0, 0, 0, 0);
           Paint paint = new Paint();
           paint.setAntiAlias(true);//取消锯齿
           paint.setColor(Color.BLACK);

           drawFourRoundCornersRect(width, height, corner, canvas, paint);
           eraseNeedlessRoundCourners(width, height, corner, cornerMask, canvas, paint);
           drawBitmapOnRoundCornerRect(srcBm, width, height, canvas, paint);
       }
       return corner_srcBm;

   }

   private static void drawFourRoundCornersRect(int width, int height, int corner,
           Canvas canvas, Paint paint) {
       RectF rectf = new RectF();
       rectf.set(0, 0, width, height);

       canvas.drawRoundRect(rectf, corner, corner, paint);
   }

   private static void eraseNeedlessRoundCourners(int width, int height, int corner,
           int cornerMask, Canvas canvas, Paint paint) {
       RectF rectf = new RectF();
       // Each set bit fills a corner-by-corner square with the same opaque paint, covering the
       // curve drawn before, so that corner ends up square; with mask 0 all four corners stay
       // rounded.
       if ((cornerMask & CORNER_TOP_LEFT) != 0) {
           rectf.set(0, 0, corner, corner);
           canvas.drawRect(rectf, paint);
       }
       if ((cornerMask & CORNER_TOP_RIGHT) != 0) {
           rectf.set(width - corner, 0, width, corner);
           canvas.drawRect(rectf, paint);
       }
       if ((cornerMask & CORNER_BOTTOM_LEFT) != 0) {
           rectf.set(0, height - corner, corner, height);
           canvas.drawRect(rectf, paint);
       }
       if ((cornerMask & CORNER_BOTTOM_RIGHT) != 0) {
           rectf.set(width - corner, height - corner, width, height);
           canvas.drawRect(rectf, paint);
       }
   }

   private static void drawBitmapOnRoundCornerRect(Bitmap srcBm, int width, int height,
                Canvas canvas, Paint paint){
       Rect rect1 = new Rect(0, 0, srcBm.getWidth(), srcBm.getHeight());
       Rect rect2 = new Rect(0, 0, width, height);
       // SRC_IN keeps source pixels only where the shape already drawn has alpha, so this mode
       // must be set only after the shape is complete.
       paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
       // The whole source is scaled into width by height, stretching it if the aspect ratios
       // differ.
       canvas.drawBitmap(srcBm, rect1, rect2, paint);

   }
}
