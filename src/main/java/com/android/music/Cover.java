/*
 * Draws a stack of bitmaps (a disk, an envelope, a basic cover and album art on top) and slides
 * them sideways in short timed animations. The public methods set each layer's starting x and post
 * a first message to mHandler after 50 ms. Each handled message moves the x fields by a fixed
 * step, posts the next message until a target is reached, and calls invalidate so onDraw repaints.
 * expand and shrink slide the envelope and disk out and back, while the thumb-up methods nudge the
 * cover 60 px left and return it, using mState for direction.
 */
package com.android.music;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class Cover extends View {


    private static final String TAG = "Cover";

    /**
     * Left edges in pixels of each layer. The public animation methods set them, mHandler steps
     * them, and onDraw reads them.
     */
    private int mEnvelopeX;
    private int mDiskX;
    private int mAlbumX;
    private int mCoverBasicX;
    private int mGoodX;

    /**
     * Reused destination rectangle for the album, so onDraw allocates nothing per frame.
     */
    private Rect mDst = new Rect();

    private Bitmap mCoverBsic;
    private Bitmap mGood;
    private Bitmap mDisk;
    private Bitmap mAlbum;
    private Bitmap mEnvelope;

    /**
     * Holds the full display width in pixels, not half; it is halved where the cover is centred.
     */
    private int mScreenCenterWidth;

    /**
     * half of the basic cover bitmap width
     */
    private int mBitmapWidth;

    private int mBitmapHeight;

    /**
     * padding needed to fit the center screen
     */
    private int mPaddingLef;

    /**
     * left position of the good bitmap
     */
    private int mGoodPaddingLeft;

    /**
     * Vertical offset for the good bitmap, 58% of half the cover height: a 400 px tall cover gives
     * 200 × 0.58 = 116.
     */
    private int mGoodPaddingTop;
    /**
     * Distance right of mPaddingLef where the disk rests when expanded; mExpandWidth below does
     * the same for the envelope and good layers.
     */
    private int mDiskExpandWidth;

    private int mExpandWidth;

    /**
     * the margin left of album cover
     */
    private float mMarginLeft;

    /**
     * album margin top
     */
    private float mMarginTop;

    /**
     * album cover size, including width and height
     */
    private float mHeight;

    private Resources mRes;

    private static final int EXPAND = 0;
    private static final int SHRINK = 1;

    /**
     * movement of thumb up cover, moving the cover only
     */
    private static final int THUMB_UP_PLAY = 3;
    /**
     * movement of thumb up cover, moving cover, envelope and disk
     */
    private static final int THUMB_UP_PAUSE = 4;

    /**
     * Direction flag for the thumb-up animations, reusing EXPAND to mean moving left and SHRINK to
     * mean moving back. It starts at 0, which equals EXPAND, and each finished run sets it back to
     * EXPAND, so the next run starts leftwards.
     */
    private int mState;

    private boolean mCancleThmbUp = false;
    private boolean mCancleMark = false;

    public Cover(Context context, AttributeSet attrs) {
        super(context, attrs);

        mRes = context.getResources();
        mMarginLeft = mRes.getDimension(R.dimen.cover_margin_left);
        mMarginTop = mRes.getDimension(R.dimen.cover_margin_top);
        mHeight = mRes.getDimension(R.dimen.cover_height);
        mScreenCenterWidth = mRes.getDisplayMetrics().widthPixels;

        // basic cover
        mCoverBsic = BitmapFactory.decodeResource(mRes, R.drawable.m_cover_basic);
        mBitmapWidth = mCoverBsic.getWidth() / 2;

        mBitmapHeight = mCoverBsic.getHeight() / 2;

        // The x that centres the basic cover: on a 1080 px wide screen with a 600 px cover, 540 −
        // 300 gives 240.
        mPaddingLef = mScreenCenterWidth / 2 - mBitmapWidth;

        // good
        mGood = BitmapFactory.decodeResource(mRes, R.drawable.m_good);
        // disk
        mDisk = BitmapFactory.decodeResource(mRes, R.drawable.m_lp);
        // envelope
        mEnvelope = BitmapFactory.decodeResource(mRes, R.drawable.m_envelope);

        // 63% of the screen width, truncated: 1080 gives 680.
        mGoodPaddingLeft = (int) (mScreenCenterWidth * 0.63);

        mGoodPaddingTop = (int) (mBitmapHeight * 0.58);

        mDiskExpandWidth = (int) mRes.getDimension(R.dimen.disk_expand_width);
        mExpandWidth = (int) mRes.getDimension(R.dimen.expand_width);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later draws cover earlier ones, so the disk and envelope show only where their x puts
        // them outside the basic cover.
        canvas.save();

        //draw disk first
        canvas.drawBitmap(mDisk, mDiskX, 0, null);
        // draw envelope
        canvas.drawBitmap(mEnvelope, mEnvelopeX, 0, null);
        // draw cover basic
        canvas.drawBitmap(mCoverBsic, mCoverBasicX, 0, null);

        if (mAlbum != null) {
            // The album is scaled into a square of side mHeight, offset by the margins from
            // mAlbumX, so it moves with the cover.
            mDst.set(mAlbumX + (int) mMarginLeft, (int) mMarginTop,
                    (int) (mAlbumX + mMarginLeft + mHeight),
                    (int) (mMarginTop + mHeight));

            canvas.drawBitmap(mAlbum, null, mDst, null);
        }

        canvas.restore();
        super.onDraw(canvas);
    }

    /**
     * expand cover
     */
    public void expand() {
        // Resets every layer to the collapsed position at mPaddingLef before the EXPAND chain
        // starts, so the animation runs the full distance.
        mAlbumX = mPaddingLef;
        mCoverBasicX = mPaddingLef;
        mAlbumX = mPaddingLef;
        mDiskX = mPaddingLef;
        mGoodX = mGoodPaddingLeft;
        mEnvelopeX = mPaddingLef;

        Message msg = Message.obtain();
        msg.what = EXPAND;
        mHandler.sendMessageDelayed(msg, 50);
    }

    /**
     * shrink cover
     */
    public void shrink() {
    	mAlbumX = mPaddingLef;
        mCoverBasicX = mPaddingLef;
        mAlbumX = mPaddingLef;
        // Starts from the fully expanded positions so that SHRINK can step back down to
        // mPaddingLef.
        mDiskX = mPaddingLef + mDiskExpandWidth;
        mGoodX = mGoodPaddingLeft + mExpandWidth;
        mEnvelopeX = mPaddingLef + mExpandWidth;

        Message msg = Message.obtain();
        msg.what = SHRINK;
        mHandler.sendMessageDelayed(msg, 50);
    }

    /**
     * thumb up cover, starting from the expanded position
     */
    public void thumbUpPlay() {
        // The disk and envelope are placed expanded and stay there; THUMB_UP_PLAY moves only the
        // cover and album.
        mAlbumX = mPaddingLef;
        mCoverBasicX = mPaddingLef;
        mDiskX = mPaddingLef + mDiskExpandWidth;
        mGoodX = mGoodPaddingLeft + mExpandWidth;
        mEnvelopeX = mPaddingLef + mExpandWidth;
        Message msg = Message.obtain();
        msg.what = THUMB_UP_PLAY;
        mHandler.sendMessageDelayed(msg, 50);
    }

    /**
     * thumb up cover, starting from the shrunk position
     */
    public void thumbUpPause() {
        // Everything starts collapsed; THUMB_UP_PAUSE then pushes the envelope and disk out as the
        // cover moves left.
        mAlbumX = mPaddingLef;
        mCoverBasicX = mPaddingLef;
        mDiskX = mPaddingLef;
        mGoodX = mGoodPaddingLeft;
        mEnvelopeX = mPaddingLef;
        Message msg = Message.obtain();
        msg.what = THUMB_UP_PAUSE;
        mHandler.sendMessageDelayed(msg, 50);
    }

    /**
     * recycle the decoded bitmaps
     */
    public void recycleBitmap() {
        // Recycles only the four decoded resource bitmaps; the album from setImageBitmap is left
        // to its caller. onDraw draws these bitmaps, so this belongs after the view stops drawing.
        if (mCoverBsic != null) {
            mCoverBsic.recycle();
        }
        if (mGood != null) {
            mGood.recycle();
        }
        if (mDisk != null) {
            mDisk.recycle();
        }
        if (mEnvelope != null) {
            mEnvelope.recycle();
        }
    }

    /**
     * call when cancle disk thumb up
     * @param cancleThmbUp
     */
    public void isCancleThumbUp(boolean cancleThmbUp) {
        mCancleThmbUp = cancleThmbUp;
    }

    /**
     * set album bitmap
     * @param bitmap
     */
    public void setImageBitmap(Bitmap bitmap) {
        // A null bitmap hides the album, since onDraw skips it; invalidate schedules the redraw.
        mAlbum = bitmap;
        invalidate();
    }

    /**
     * Built with no Looper argument, it is bound to the Looper of the thread that constructs the
     * view. Every tick therefore changes the x fields on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The chain stops only when both targets are hit exactly on the same tick, so
                // expand_width must be 3n and disk_expand_width 8n for one n. For example, 24 and
                // 64 finish in 8 ticks, 400 ms.
                case EXPAND:
                    if (mEnvelopeX != mPaddingLef + mExpandWidth
                            || mDiskX != mPaddingLef + mDiskExpandWidth) {
                        mEnvelopeX += 3;
                        mGoodX += 3;
                        mDiskX += 8;
                        Message message = Message.obtain();
                        message.what = EXPAND;
                        mHandler.sendMessageDelayed(message, 50);
                    }
                    // Runs on the final tick too, where nothing moves and no further message is
                    // posted.
                    invalidate();
                    break;

                // Mirrors EXPAND back to mPaddingLef with the same 3:8 step ratio.
                case SHRINK:
                    if (mEnvelopeX != mPaddingLef || mDiskX != mPaddingLef) {
                        mEnvelopeX -= 3;
                        mGoodX -= 3;
                        mDiskX -= 8;
                        Message message1 = Message.obtain();
                        message1.what = SHRINK;
                        mHandler.sendMessageDelayed(message1, 50);
                    }
                    invalidate();
                    break;
                // One run: the cover and album step 6 px left every 15 ms until exactly
                // mPaddingLef − 60, which takes 10 steps. mState then flips to SHRINK, and the
                // next tick waits 300 ms. They step 6 px back for 10 more ticks, and on reaching
                // mPaddingLef mState returns to EXPAND and nothing more is posted.
                case THUMB_UP_PLAY:
                    if (mState == EXPAND) {
                        // Exact equality works only because the run starts at mPaddingLef and 60
                        // is a multiple of 6.
                        if (mCoverBasicX == mPaddingLef - 60) {
                            mState = SHRINK;
                            Message message3 = Message.obtain();
                            message3.what = THUMB_UP_PLAY;
                            mHandler.sendMessageDelayed(message3, 300);
                        } else {
                            mCoverBasicX -= 6;
                            mAlbumX -= 6;
                            Message message3 = Message.obtain();
                            message3.what = THUMB_UP_PLAY;
                            mHandler.sendMessageDelayed(message3, 15);
                        }
                        invalidate();
                    } else {
                        if (mCoverBasicX == mPaddingLef) {
                            mState = EXPAND;
                        } else {
                            mCoverBasicX += 6;
                            mAlbumX += 6;
                            Message message3 = Message.obtain();
                            message3.what = THUMB_UP_PLAY;
                            mHandler.sendMessageDelayed(message3, 15);
                        }
                        invalidate();
                    }
                    break;
                // Same timing as THUMB_UP_PLAY, but each tick also moves the envelope 3 px and the
                // disk 8 px opposite to the cover. At −60 they are out by 30 and 80, and they
                // return with it.
                case THUMB_UP_PAUSE:
                    if (mState == EXPAND) {
                        if (mCoverBasicX == mPaddingLef - 60) {
                            mState = SHRINK;
                            Message message4 = Message.obtain();
                            message4.what = THUMB_UP_PAUSE;
                            mHandler.sendMessageDelayed(message4, 300);
                        } else {
                            mCoverBasicX -= 6;
                            mAlbumX -= 6;
                            mEnvelopeX = mEnvelopeX + 3;
                            mGoodX = mGoodX + 3;
                            mDiskX = mDiskX + 8;
                            Message message4 = Message.obtain();
                            message4.what = THUMB_UP_PAUSE;
                            mHandler.sendMessageDelayed(message4, 15);
                        }
                        invalidate();
                    } else {
                        if (mCoverBasicX == mPaddingLef) {
                            mState = EXPAND;
                        } else {
                            mCoverBasicX += 6;
                            mAlbumX += 6;
                            mEnvelopeX = mEnvelopeX - 3;
                            mGoodX = mGoodX - 3;
                            mDiskX = mDiskX - 8;
                            Message message4 = Message.obtain();
                            message4.what = THUMB_UP_PAUSE;
                            mHandler.sendMessageDelayed(message4, 15);
                        }
                        invalidate();
                    }
                    break;
            }
        }
    };
}
