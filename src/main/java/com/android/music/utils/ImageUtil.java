package com.android.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Decoding, scaling and shaping of pictures.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";
    /** Longest side of a picture decoded to fill the screen. */
    private static final int SUITABLE_SIZE = 1280;
    /** Longest side of a singer's or song list's picture. */
    private static final int SINGER_PIC_SIZE = 300;

    public static void clear(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap decodeFile(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "decodeFile " + e);
            return null;
        }
    }

    public static Bitmap getBitmapFromFilePath(String path) {
        return decodeFile(path);
    }

    /** Decodes a picture subsampled so that its longest side is about maxSize, null when it can't. */
    public static Bitmap createBitmap(String path, int maxSize) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int longest = Math.max(opts.outWidth, opts.outHeight);
        int sample = 1;
        while (longest / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            LogUtil.e(TAG, "createBitmap " + e);
            return null;
        }
    }

    public static Bitmap getSuitableBmpFromFilePath(String path) {
        return createBitmap(path, SUITABLE_SIZE);
    }

    public static Bitmap getScaledSingerPic(String path) {
        return createBitmap(path, SINGER_PIC_SIZE);
    }

    /** Decodes a picture and scales it to width x height. */
    public static Bitmap getScaledPic(String path, int width, int height) {
        Bitmap b = createBitmap(path, Math.max(width, height));
        return b == null ? null : getScaledBitmap(b, width, height);
    }

    public static Bitmap getScaledBitmap(Bitmap b, int width, int height) {
        if (b == null || (b.getWidth() == width && b.getHeight() == height)) {
            return b;
        }
        return Bitmap.createScaledBitmap(b, width, height, true);
    }

    /** The centre width x height of a bitmap; the source is recycled when asked. */
    public static Bitmap crop(Bitmap b, int width, int height, boolean recycleSource) {
        int x = Math.max(0, (b.getWidth() - width) / 2);
        int y = Math.max(0, (b.getHeight() - height) / 2);
        Bitmap cropped = Bitmap.createBitmap(b, x, y, Math.min(width, b.getWidth()), Math.min(height, b.getHeight()));
        if (recycleSource && cropped != b) {
            b.recycle();
        }
        return cropped;
    }

    /** The bitmap scaled to width x height with its corners rounded by radius. */
    public static Bitmap round(Bitmap b, int width, int height, int radius, boolean recycleSource) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), rect, paint);
        if (recycleSource) {
            b.recycle();
        }
        return out;
    }

    public static Bitmap toRoundCorner(Bitmap b, int radius) {
        return round(b, b.getWidth(), b.getHeight(), radius, false);
    }

    /** The centre square of the bitmap cut to a circle. */
    public static Bitmap toRoundBitmap(Bitmap b) {
        int side = Math.min(b.getWidth(), b.getHeight());
        return round(crop(b, side, side, false), side, side, side / 2, false);
    }

    public static BitmapDrawable getRoundBitmapDrawable(Context context, String path) {
        Bitmap b = getSuitableBmpFromFilePath(path);
        return b == null ? null : new BitmapDrawable(context.getResources(), toRoundBitmap(b));
    }

    /** Shows the picture file as a circle, or the default picture when the file can't be read. */
    public static void setLocalBitmapFileAsCircleImage(ImageView view, String path, int defaultResId,
            boolean keepCurrentOnFailure) {
        Bitmap b = path == null ? null : getSuitableBmpFromFilePath(path);
        if (b != null) {
            view.setImageBitmap(toRoundBitmap(b));
        } else if (!keepCurrentOnFailure) {
            view.setImageResource(defaultResId);
        }
    }

    public static BitmapDrawable getBitmapDrawableById(Context context, int resId) {
        Bitmap b = BitmapFactory.decodeResource(context.getResources(), resId);
        return b == null ? null : new BitmapDrawable(context.getResources(), b);
    }

    public static BitmapDrawable getBitmapDrawableByPath(Context context, String path) {
        Bitmap b = getSuitableBmpFromFilePath(path);
        return b == null ? null : new BitmapDrawable(context.getResources(), b);
    }

    /** The bitmap after a round trip through the given compression, smaller in memory. */
    public static Bitmap imageCompress(Bitmap b, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(format, quality, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The file path of a picked picture's uri, null when it has none. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor c = context.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA},
                null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
