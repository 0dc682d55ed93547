/*
 * Shows an animated GIF in an ImageView by handing the data to a GifDecoder and drawing whichever
 * Bitmap is current. The decoder reports progress through parseOk. Depending on the GifImageType
 * set before loading, parseOk shows the first frame, starts a DrawThread, or both. That thread
 * pulls frames with next(), stores each one in mCurrentImage, posts an invalidate and sleeps for
 * the frame delay, while onDraw on the UI thread paints mCurrentImage. The volatile flags mPause
 * and mIsRunning are shared between the two threads: showCover and showAnimation toggle the first,
 * and free clears the second.
 */
package com.obtatec.ad.sdkbase.common.gifView;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;

import java.io.InputStream;

public class GifView extends ImageView implements GifAction {

    private GifDecoder mGifDecoder = null;

    /**
     * Written by parseOk, showCover and the draw thread, and read by onDraw; while it is null,
     * onDraw pulls getImage() from the decoder instead.
     */
    private Bitmap mCurrentImage = null;

    private volatile boolean mIsRunning = true;

    private volatile boolean mPause = false;

    /**
     * A value of -1 means draw at the bitmap's own size; setShowDimension sets this together with
     * mRect to switch to scaled drawing.
     */
    private int mShowWidth = -1;

    private int mShowHeight = -1;

    private Rect mRect = null;

    private DrawThread mDrawThread = null;

    /**
     * Read only in parseOk, and changeable only while no decoder exists.
     */
    private GifImageType mAnimationType = GifImageType.SYNC_DECODER;

    public GifView(Context context) {
        super(context);
    }

    public GifView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public GifView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 释放旧的解码器并启动新的解码器
     */
    private void setGifDecoderImage(final byte[] gif) {
        if (null != mGifDecoder) {
            mGifDecoder.free();
            mGifDecoder = null;
        }
        // The view registers itself as the GifAction callback, so parseOk and onOOM receive this
        // decoder's results. A DrawThread that is already running is not replaced; it reads
        // mGifDecoder on each pass, so it continues with the new decoder.
        mGifDecoder = new GifDecoder(gif, this);
        mGifDecoder.start();
    }

    private void setGifDecoderImage(final InputStream is) {
        if (null != mGifDecoder) {
            mGifDecoder.free();
            mGifDecoder = null;
        }
        mGifDecoder = new GifDecoder(is, this);
        mGifDecoder.start();
    }

    public void setGifImage(final byte[] gif) {
        setGifDecoderImage(gif);
    }

    public void setGifImage(final InputStream is) {
        setGifDecoderImage(is);
    }

    public void setGifImage(final int resId) {
        final Resources r = getResources();
        // The stream is passed on to the decoder and is not closed in this method.
        final InputStream is = r.openRawResource(resId);
        setGifDecoderImage(is);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            super.onDraw(canvas);
            if (null != mGifDecoder) {
                // Before any frame has been posted, fall back to the decoder's current image; if
                // nothing is decoded yet, only the ImageView's own content is drawn.
                if (null == mCurrentImage) {
                    mCurrentImage = mGifDecoder.getImage();
                }
                if (null == mCurrentImage) {
                    return;
                }
                int saveCount = canvas.getSaveCount();
                canvas.save();
                // Offsetting by the padding places the frame inside the space that onMeasure
                // reserved for it.
                canvas.translate(getPaddingLeft(), getPaddingTop());
                if (mShowWidth == -1) {
                    canvas.drawBitmap(mCurrentImage, 0, 0, null);
                } else {
                    // Stretches the whole bitmap into mRect; for example, after
                    // setShowDimension(200, 100), a 100x50 frame is drawn at 200x100 starting from
                    // the padding corner.
                    canvas.drawBitmap(mCurrentImage, null, mRect, null);

                }

                canvas.restoreToCount(saveCount);
            }
        } catch (Exception e) {
            // Any drawing failure is logged rather than thrown, so the GIF is skipped for this
            // pass.
            AdLogUtils.e("OOM    :   " + e.getMessage());
        }

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int pleft = getPaddingLeft();
        int pright = getPaddingRight();
        int ptop = getPaddingTop();
        int pbottom = getPaddingBottom();

        int widthSize;
        int heightSize;

        int w;
        int h;
        if (null == mGifDecoder) {
            w = 1;
            h = 1;
        } else {
            w = mGifDecoder.mWidth;
            h = mGifDecoder.mHeight;
        }
        // The size is the decoder's frame size plus padding, or 1x1 plus padding before a GIF is
        // set. For example, a 100x50 GIF with 10px padding on every side asks for 120x70 before
        // the minimum and the measure spec apply. setShowDimension does not affect this.
        w += pleft + pright;
        h += ptop + pbottom;

        w = Math.max(w, getSuggestedMinimumWidth());
        h = Math.max(h, getSuggestedMinimumHeight());

        widthSize = resolveSize(w, widthMeasureSpec);
        heightSize = resolveSize(h, heightMeasureSpec);

        setMeasuredDimension(widthSize, heightSize);
    }

    public void showCover() {
        if (null != mGifDecoder) {
            // Pausing makes the draw thread idle, and whatever the decoder currently returns is
            // shown in its place.
            mPause = true;
            mCurrentImage = mGifDecoder.getImage();
            invalidate();
        }
    }

    public void showAnimation() {
        // Clearing the flag resumes the draw thread within its 10 ms polling sleep; it does not
        // start a thread if none exists.
        if (mPause) {
            mPause = false;
        }
    }

    public void setGifImageType(final GifImageType type) {
        // Ignored once a decoder exists, so this must be called before setGifImage.
        if (mGifDecoder == null) {
            mAnimationType = type;
        }
    }

    public void setShowDimension(final int width, final int height) {
        // Non-positive sizes are ignored, so the previous drawing mode stays in effect.
        if (width > 0 && height > 0) {
            mShowWidth = width;
            mShowHeight = height;
            mRect = new Rect();
            mRect.left = 0;
            mRect.top = 0;
            mRect.right = width;
            mRect.bottom = height;
        }
    }

    @Override
    public void parseOk(final boolean parseStatus, final int frameIndex) {
        // Frame index 1 is handled as the first decoded frame and -1 as the final report; a false
        // parseStatus is dropped without any action.
        if (parseStatus) {
            if (null != mGifDecoder) {
                switch (mAnimationType) {
                case WAIT_FINISH:
                    // WAIT_FINISH acts only on -1: it animates if there are several frames, and
                    // otherwise redraws so that onDraw fetches the single image.
                    if (frameIndex == -1) {
                        if (mGifDecoder.getFrameCount() > 1) {
                            if (mDrawThread == null) {
                                mDrawThread = new DrawThread();
                                mDrawThread.start();
                            }
                        } else {
                            reDraw();
                        }
                    }
                    break;
                case COVER:
                    // COVER shows frame 1 at once but starts animating only on -1, in the same way
                    // as WAIT_FINISH.
                    if (frameIndex == 1) {
                        mCurrentImage = mGifDecoder.getImage();
                        reDraw();
                    } else if (frameIndex == -1) {
                        if (mGifDecoder.getFrameCount() > 1) {
                            if (mDrawThread == null) {
                                mDrawThread = new DrawThread();
                                mDrawThread.start();
                            }
                        } else {
                            reDraw();
                        }
                    }
                    break;
                case SYNC_DECODER:
                    // SYNC_DECODER animates during decoding: the first report after frame 1 starts
                    // the thread, guarded so it starts only once, and -1 only redraws.
                    if (frameIndex == 1) {
                        mCurrentImage = mGifDecoder.getImage();
                        reDraw();
                    } else if (frameIndex == -1) {
                        reDraw();
                    } else {
                        if (mDrawThread == null) {
                            mDrawThread = new DrawThread();
                            mDrawThread.start();
                        }
                    }
                    break;
                default:
                    break;
                }
            } else {
                Log.e("gif", "parse error");
            }
        }
    }

    @Override
    public void onOOM(byte[] gifData) {
        // Falls back to a static bitmap decoded from the raw bytes, which ImageView draws itself;
        // null or empty data is ignored.
        if (gifData != null && gifData.length > 0) {
            setImageBitmap(BitmapFactory.decodeByteArray(gifData, 0, gifData.length));
        }
    }

    /**
     * Loops until free clears mIsRunning. Any exception from next(), including one caused by a
     * null frame, ends the thread, and mDrawThread is not reset to null, so parseOk does not start
     * another one.
     */
    private class DrawThread extends Thread {
        @Override
        public void run() {
            if (null == mGifDecoder) {
                return;
            }

            while (mIsRunning) {
                if (!mPause) {
                    try {
                        GifFrame frame = mGifDecoder.next();
                        mCurrentImage = frame.mImage;
                        long sp = frame.mDelay;
                        reDraw();
                        // The frame delay is in milliseconds; a delay of 0 moves straight on to
                        // the next frame.
                        SystemClock.sleep(sp);
                    } catch (Exception e) {
                        break;
                    }
                } else {
                    SystemClock.sleep(10);
                }
            }
        }
    }

    private void reDraw() {
        // postInvalidate is used because DrawThread calls this method from outside the UI thread.
        postInvalidate();
    }

    public enum GifImageType {
        WAIT_FINISH(0), /*
                         * 等待解码完成才开始显示，解码期间会处于黑屏状态，直到解码全部完成才显示GIF第1帧后开始显示GIF动画
                         */
        SYNC_DECODER(1), /* 解码与显示同步进行，边解码边显示，解码出一帧就立即显示这一帧 */
        COVER(2); /* 先显示第1帧，但view不会显示帧动画，直到全部解码完成才开始显示GIF动画 */

        GifImageType(final int i) {
            this.nativeInt = i;
        }

        final int nativeInt;
    }

    public void free() {
        // The draw thread sees this flag on its next loop check, after its current sleep. Nothing
        // here sets the flag back to true, so this view does not animate again after free.
        mIsRunning = false;
        if (mGifDecoder != null) {
            mGifDecoder.free();
        }
        if (mCurrentImage != null && !mCurrentImage.isRecycled()) {
            mCurrentImage.recycle();
        }
    }
}
