/*
 * Draws a circular jog dial and turns touch angles on it into rows of a shared cursor. Touches
 * inside the ring set mLastDegree (clockwise from the top). Each redraw finds the segment of
 * mDiscPlusListInfos that covers that angle, highlights it, and posts mIndexCycleCursorDataSet.
 * That runnable maps the angle to a cursor row, fills the caller's TextViews and stores the row in
 * DiscPlusData; setNowDegree does the reverse, turning a stored row back into an angle. Before the
 * first draw or touch, callers must call setCycleCursorIndexData and setArrowUp, because drawing
 * and touch handling dereference the views these set, then supply data through
 * setTypeIndexDataInfos.
 */
package com.android.music.discplus.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.common.util.ListUtil;
import com.android.music.common.util.MusicPlayerUtil;
import com.android.music.discplus.data.DiscPlusData;
import com.android.music.discplus.data.DiscPlusListInfo;
import com.android.music.discplus.data.DiscPlusListInfoInData;
import com.android.music.discplus.util.TriangleTable;
import com.android.music.player.service.ICorePlayerService;

import java.util.ArrayList;

public class TouchJogDial extends View {
    private static final String TAG = TouchJogDial.class.getSimpleName();

    private Context mContext = null;
    /**
     * Stays -1 until setTypeIndexDataInfos runs; the value 1 switches the center tap from changing
     * the view to starting playback.
     */
    private int mDiscPlusDataType = -1;
    private DiscPlusData mDiscPlusData = null;
    /**
     * Dial segments; each holds a touch degree range, a cursor row range, a drawing degree range,
     * a label and the index of the entry whose label it shows.
     */
    private ArrayList<DiscPlusListInfo> mDiscPlusListInfos = null;

    private Drawable mBackgroundDrawable = null;
    private Drawable mCycleCursorDrawable = null;
    /**
     * Offscreen image holding every segment label, sized to the content area and reused (cleared,
     * never resized) on later rebuilds.
     */
    private Bitmap mDiscIndexCycleTextBitmap = null;
    /**
     * Offscreen image holding one rotated copy of the part graphic per drawn segment.
     */
    private Bitmap mDiscIndexCyclePartBitmap = null;

    private int mBGViewWidth = 0;
    private int mBGViewHeight = 0;
    /**
     * Half the cursor drawable's intrinsic size, so bounds are centered as x ± mCCViewWidth, y ±
     * mCCViewHeight.
     */
    private int mCCViewWidth = 0;
    private int mCCViewHeight = 0;

    private int mCenterX = 0;
    private int mCenterY = 0;

    /**
     * Dial angle in [0, 360], clockwise from twelve o'clock; written by touches and setNowDegree,
     * read by every drawing step and by getNowPosition.
     */
    private double mLastDegree = 0;
    /**
     * Squared radii, compared against squared touch distances so no square root is needed; for
     * example half-width 150 and half-cursor 20 give 28900 and 16900.
     */
    private int mAllowMaxRadius = 0;
    private int mAllowMinRadius = 0;

    private float mPaintTextRadiusX = 0;
    private float mPaintTextRadiusY = 0;
    private float mPaintTextSize = 0;
    private float mPaintTextHeight = 0;

    private float mArcX = 0;
    private float mArcY = 0;
    private float mStrokWidth = 0;
    private float mCycleRadius = 0;

    private Paint mTextPaint = null;
    private Paint mFocusedTextPaint = null;
    private Paint mArcPaint = null;

    /**
     * Index of the segment under mLastDegree, chosen during drawing and read by the runnable and
     * by the focused-label step.
     */
    private int mNowInfoListIndex = 0;
    private int mTwColor81 = 0xFF0000FF;
    private int mTwColor87 = 0xFFFFFFFF;

    /**
     * While true, every loop over mDiscPlusListInfos stops early and the runnable skips its
     * update, so a list being replaced elsewhere is not read.
     */
    public boolean mIsDataChange = false;

    /**
     * The handler is created without a Looper argument, so it runs on the thread that builds the
     * view; message 1 only asks for a redraw.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                invalidate();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Posted from drawDiscIndexCyclePartFocus so that the cursor lookups and TextView updates run
     * after the frame, not inside onDraw.
     */
    private Runnable mIndexCycleCursorDataSet = new Runnable() {
        public void run() {
            if (mDiscPlusData == null || (mDiscPlusData != null && mDiscPlusData.mDiscPlusListCursor == null)
                    || mDiscPlusListInfos == null || (mDiscPlusListInfos != null && mDiscPlusListInfos.size() <= 0)) {
                return;
            }
            Cursor cursor = mDiscPlusData.mDiscPlusListCursor;
            DiscPlusListInfo discPlusListInfo = null;
            try {
                // A stale index, or a pending data change, leaves discPlusListInfo null and the
                // runnable does nothing.
                if (mIsDataChange == false && mDiscPlusListInfos != null && mNowInfoListIndex >= 0
                        && (mDiscPlusListInfos != null && mDiscPlusListInfos.size() > mNowInfoListIndex)) {
                    discPlusListInfo = mDiscPlusListInfos.get(mNowInfoListIndex);
                }
            } catch (Exception e) {
                Log.e(TAG, "IndexCycleCursorDataSet Runnable Execption : " + e.toString());
            }

            if (discPlusListInfo != null) {
                float startDegree = discPlusListInfo.mStartDegree;
                float endDegree = discPlusListInfo.mEndDegree;
                int cursorStartPositon = discPlusListInfo.mCursorStartPosition;
                int cursorEndPosition = discPlusListInfo.mCursorEndPosition;
                String focusedIndex = discPlusListInfo.mFocusedIndex;
                // The row is derived from mLastDegree and the current segment's row and degree
                // ranges.
                int nowPosition = getNowPosition(cursor.getCount(), cursorStartPositon, cursorEndPosition, startDegree, endDegree);
                setDiscIndexCycleCursorData(nowPosition, cursor, focusedIndex);
                if (mDiscPlusData != null) {
                    mDiscPlusData.setDiscPlusNowPosition(nowPosition);
                }
            }
        }
    };

    /**
     * Last row written to the TextViews; -1 forces the next row to be written even if it matches
     * the earlier one.
     */
    private int mSyncNowPosition = -1;

    private TopView mTopView = null;
    private TextView mFocusedIndexTV = null;
    private TextView mItemTitleTV = null;
    private TextView mArtistNameTV = null;
    private TextView mNoItem = null;
    private Arrow mArrowUp = null;
    private ImageView mPlayBtn = null;
    private CenterTouchArea mCenterArea = null;

    /**
     * The up arrow, its flick image, whether the current gesture began on it, and its enlarged hit
     * rectangle.
     */
    static class Arrow {
        ImageView arrow;
        ImageView flickup;
        boolean pressed;
        Rect rc;
    };

    /**
     * Tap region above the arrow; pressed is only set in play mode.
     */
    static class CenterTouchArea {
        boolean pressed;
        Rect rc;
    };

    public TouchJogDial(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Both colors come from resources looked up by raw id, replacing the defaults in the field
        // initializers.
        mTwColor81 = context.getResources().getColor(33882192);
        mTwColor87 = context.getResources().getColor(33882198);
        initTouchJogDial();
    }

    /**
     * Recycles both offscreen bitmaps and drops the handler. Later touch and data calls then skip
     * their redraw messages, and drawing no longer posts the runnable.
     */
    public void clearTouchJogDial() {
        if (mBackgroundDrawable != null) {
            mBackgroundDrawable = null;
        }
        if (mCycleCursorDrawable != null) {
            mCycleCursorDrawable = null;
        }
        if (mDiscIndexCycleTextBitmap != null) {
            synchronized (mDiscIndexCycleTextBitmap) {
                mDiscIndexCycleTextBitmap.recycle();
                mDiscIndexCycleTextBitmap = null;
            }
        }
        if (mDiscIndexCyclePartBitmap != null) {
            synchronized (mDiscIndexCyclePartBitmap) {
                mDiscIndexCyclePartBitmap.recycle();
                mDiscIndexCyclePartBitmap = null;
            }
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(mIndexCycleCursorDataSet);
            mIndexCycleCursorDataSet = null;
            mHandler = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Ignores the measure specs, so the view always takes the background drawable's intrinsic
        // size.
        setMeasuredDimension(mBGViewWidth, mBGViewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only when data, its cursor and a non-empty segment list all exist; otherwise it
        // switches to the no-item message.
        if ((mDiscPlusData != null && (mDiscPlusData == null || mDiscPlusData.mDiscPlusListCursor != null))
                && (mDiscPlusListInfos != null && (mDiscPlusListInfos == null || mDiscPlusListInfos.size() > 0))) {

            mNoItem.setVisibility(View.GONE);

            final int paddingLeft = getPaddingLeft();
            final int paddingTop = getPaddingTop();
            final int width = getWidth() - paddingLeft - getPaddingRight();
            final int height = getHeight() - paddingTop - getPaddingBottom();

            // Painting order: build the part image if needed, then labels, then the highlight arc
            // with the part image and focused label, and the cursor knob last so it sits on top.
            canvas.save();
            canvas.translate(paddingLeft, paddingTop);
            drawDiscIndexCyclePart(canvas, width, height);
            drawDiscIndexCycleText(canvas, width, height);
            drawDiscIndexCyclePartFocus(canvas, width, height);
            drawDiscIndexCycleCursor(canvas, width, height);
            canvas.restore();

            super.onDraw(canvas);
        } else {
            invisibleCycleCursorIndexData();
        }
    }

    /**
     * Measures drawables and derives every radius and offset from the background's half-width, so
     * the geometry follows the background asset.
     */
    private void initTouchJogDial() {
        if (mBackgroundDrawable == null) {
            mBackgroundDrawable = mContext.getResources().getDrawable(R.drawable.music_play_disc_index_cycle_bg);
            mBGViewWidth = mBackgroundDrawable.getIntrinsicWidth();
            mBGViewHeight = mBackgroundDrawable.getIntrinsicHeight();
            mCenterX = mBGViewWidth / 2;
            mCenterY = mBGViewHeight / 2;
        }

        if (mCycleCursorDrawable == null) {
            mCycleCursorDrawable = mContext.getResources().getDrawable(R.drawable.music_play_disc_index_cycle_cursor);
            mCCViewWidth = mCycleCursorDrawable.getIntrinsicWidth() / 2;
            mCCViewHeight = mCycleCursorDrawable.getIntrinsicHeight() / 2;
            // Valid touch band is the background radius ± half the cursor width, squared.
            mAllowMaxRadius = (mCenterX + mCCViewWidth) * (mCenterX + mCCViewWidth);
            mAllowMinRadius = (mCenterX - mCCViewWidth) * (mCenterX - mCCViewWidth);
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // Only exactly DENSITY_HIGH gets the larger offsets and text size; every other density
        // uses the smaller values.
        boolean isHighDensity = dm.densityDpi == DisplayMetrics.DENSITY_HIGH;
        mPaintTextRadiusX = mCenterX + (isHighDensity ? 9 : 3);
        mPaintTextRadiusY = mCenterY + (isHighDensity ? 9 : 3);
        mPaintTextSize = isHighDensity ? 22 : 11;
        mArcX = mCenterX - (isHighDensity ? 17.0f : 8.5f);
        mArcY = mCenterY - (isHighDensity ? 17.0f : 8.5f);
        mStrokWidth = isHighDensity ? 14.0f : 7.5f;
        mCycleRadius = mCenterX - (isHighDensity ? 22 : 11);

        if (mTextPaint == null) {
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(mTwColor87);
            mTextPaint.setTextSize(mPaintTextSize);
            // Ascent is negative and descent positive, so this is ascent minus descent in
            // magnitude; lower-half labels are pushed down by it.
            mPaintTextHeight = Math.abs(mTextPaint.ascent() + mTextPaint.descent());
        }

        if (mFocusedTextPaint == null) {
            mFocusedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            mFocusedTextPaint.setColor(mTwColor81);
            mFocusedTextPaint.setTextSize(mPaintTextSize);
            mPaintTextHeight = Math.abs(mTextPaint.ascent() + mFocusedTextPaint.descent());
        }

        if (mArcPaint == null) {
            mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mArcPaint.setColor(mTwColor81);
            mArcPaint.setStrokeWidth(mStrokWidth);
            mArcPaint.setStyle(Paint.Style.STROKE);
        }
    }

    /**
     * Returns the angle of (x, y) around the content center, clockwise from straight up, in [0,
     * 360). Passing (lx, ly) to atan2 with ly flipped puts 0 at the top. A point to the right
     * gives atan2(lx, 0) = 90, a point below gives 180, and a point to the left gives -90, which
     * becomes 270.
     */
    private float getDegree(int x, int y) {
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();

        final int hWidth = width >> 1;
        final int hHeight = height >> 1;

        final int lx = x - hWidth;
        final int ly = 0 - (y - hHeight);
        final double r = Math.atan2(lx, ly);
        float degree = (float) Math.toDegrees(r);
        if (degree < 0.0f) {
            degree += 360f;
        }
        return degree;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        boolean bIsPlayAction = false;
        // Any touch on the dial closes the type selector first.
        if (mTopView != null) {
            mTopView.closeTypeSelect();
        }

        // Only touches inside the ring band move the dial, and changes under one degree are
        // dropped to avoid needless redraws.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            if (isDrawPosition(x, y)) {
                double degree = getDegree(x, y);
                if (Math.abs(mLastDegree - degree) >= 1) {
                    mLastDegree = degree;
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
        }

        if (mDiscPlusDataType == 1) {
            bIsPlayAction = true;
        }

        // The arrow's hit rectangle is widened by 30 on each side and raised by 20. The center
        // area then spans 40 more on each side, from 160 above that top down to it. Example: a hit
        // rect of (100,300,160,340) becomes (70,280,190,340), and the center area is
        // (30,120,230,280).
        if (action == MotionEvent.ACTION_DOWN) {
            mArrowUp.arrow.getHitRect(mArrowUp.rc);
            mArrowUp.rc.left -= 30;
            mArrowUp.rc.right += 30;
            mArrowUp.rc.top -= 20;

            mCenterArea.rc.left = mArrowUp.rc.left - 40;
            mCenterArea.rc.right = mArrowUp.rc.right + 40;
            mCenterArea.rc.top = mArrowUp.rc.top - 160;
            mCenterArea.rc.bottom = mArrowUp.rc.top;

            // Outside play mode the arrow rectangle grows to cover the center area too, so a tap
            // there counts as the arrow.
            if (bIsPlayAction == false) {
                mArrowUp.rc.left = mCenterArea.rc.left;
                mArrowUp.rc.right = mCenterArea.rc.right;
                mArrowUp.rc.top = mCenterArea.rc.top;
            } else {
                if (mCenterArea.rc.contains(x, y)) {
                    mCenterArea.pressed = true;
                }
            }

            if (mArrowUp.rc.contains(x, y)) {
                mArrowUp.pressed = true;
                mArrowUp.arrow.setPressed(true);
                mArrowUp.flickup.setVisibility(View.VISIBLE);
            }

        } else if (action == MotionEvent.ACTION_MOVE) {
            // Dragging off the arrow un-highlights it, and dragging back on restores it, without
            // ending the gesture.
            if (mArrowUp.pressed) {
                if (mArrowUp.rc.contains(x, y)) {
                    mArrowUp.arrow.setPressed(true);
                    mArrowUp.flickup.setVisibility(View.VISIBLE);
                } else {
                    mArrowUp.arrow.setPressed(false);
                    mArrowUp.flickup.setVisibility(View.INVISIBLE);
                }
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // A center tap only acts if the gesture both started and ended inside the center area.
            if (mCenterArea.pressed) {
                if (mCenterArea.rc.contains(x, y)) {
                    if (bIsPlayAction) {
                        int audioID = 0;
                        if (mDiscPlusData.mDiscPlusListCursor != null) {
                            // Moving to the row and reading column 0 happen under the cursor's
                            // lock, so other code synchronizing on the same cursor cannot move it
                            // between the two steps.
                            synchronized (mDiscPlusData.mDiscPlusListCursor) {
                                Cursor c = mDiscPlusData.mDiscPlusListCursor;
                                if (c.moveToPosition(mDiscPlusData.mDiscPlusNowPosition)) {
                                    audioID = c.getInt(0);
                                }
                            }
                        }
                        // Column 0 is treated as the audio id; a missing row or a non-positive id
                        // starts nothing.
                        if (audioID > 0) {
                            ICorePlayerService sService = MusicPlayerUtil.sService;
                            try {
                                sService.setPlayIterator(audioID, 1, -1, null, -1, null);
                            } catch (RemoteException e) {
                                Log.e(TAG, "RemoteException : " + e.toString());
                            }

                            // Records on the shared DiscPlusData instance that playback was
                            // started from the dial.
                            DiscPlusData.createInstance(mContext.getApplicationContext()).mIsPlayed = true;
                        }
                    } else {
                        if (mTopView != null) {
                            mTopView.changeDiscView();
                        }
                    }
                }
            }
            if (mArrowUp.pressed) {
                if (mArrowUp.rc.contains(x, y)) {
                    if (mTopView != null) {
                        mTopView.changeDiscView();
                    }
                }
            }
            // Pressed states are reset on every up event, wherever it lands, so a new gesture
            // starts clean.
            mCenterArea.pressed = false;
            mArrowUp.pressed = false;
            mArrowUp.arrow.setPressed(false);
            mArrowUp.flickup.setVisibility(View.INVISIBLE);
        }
        // Always consumes the event so the move and up events of the gesture keep arriving here.
        return true;
    }

    /**
     * Replaces the data set and resets the segment index and shown row. If the loader thread has
     * stopped and oldNowPosition is valid, the angle is restored from that row; otherwise the dial
     * goes back to 0. Both images are then rebuilt and a redraw is requested.
     */
    public void setTypeIndexDataInfos(boolean isDataThreadStop, int oldNowPosition, int dataType, DiscPlusData topViewData,
            ArrayList<DiscPlusListInfo> typeIndexDataInfosList) {
        mDiscPlusDataType = dataType;
        mDiscPlusData = topViewData;
        mDiscPlusListInfos = typeIndexDataInfosList;
        mNowInfoListIndex = 0;
        mSyncNowPosition = -1;

        if (isDataThreadStop && oldNowPosition >= 0) {
            mDiscPlusData.setDiscPlusNowPosition(oldNowPosition);
            setNowDegree();
        } else {
            mLastDegree = 0;
        }

        setDiscIndexCycleText();
        setDiscIndexCyclePart();

        if (mHandler != null) {
            mHandler.sendEmptyMessage(1);
        }
    }

    /**
     * The label image is built lazily here, because building it needs a laid-out size that may not
     * exist when data arrives.
     */
    private void drawDiscIndexCycleText(Canvas canvas, int width, int height) {
        if (mDiscIndexCycleTextBitmap != null) {
            try {
                canvas.drawBitmap(mDiscIndexCycleTextBitmap, 0, 0, null);
            } catch (Exception e) {
                Log.e(TAG, "drawDiscIndexCycleText Execption : " + e.toString());
            }
        } else {
            setDiscIndexCycleText();
            if (mDiscIndexCycleTextBitmap != null) {
                canvas.drawBitmap(mDiscIndexCycleTextBitmap, 0, 0, null);
            }
        }
    }

    /**
     * Only ensures the part image exists; drawDiscIndexCyclePartFocus paints it after the
     * highlight arc.
     */
    private void drawDiscIndexCyclePart(Canvas canvas, int width, int height) {
        if (mDiscIndexCyclePartBitmap == null) {
            setDiscIndexCyclePart();
        }
    }

    /**
     * Picks the first segment whose touch range contains mLastDegree, so on a shared boundary the
     * earlier segment wins. With no match, start and end stay 0 and the arc has zero sweep.
     */
    private void drawDiscIndexCyclePartFocus(Canvas canvas, int width, int height) {
        float startDegree = 0;
        float endDegree = 0;

        final int loopCount = (mDiscPlusListInfos == null) ? 0 : mDiscPlusListInfos.size();
        for (int i = 0; i < loopCount; ++i) {
            if (mIsDataChange == true) {
                break;
            }
            DiscPlusListInfo discPlusListInfo = null;
            try {
                if (mIsDataChange == false && mDiscPlusListInfos != null && i >= 0
                        && (mDiscPlusListInfos != null && mDiscPlusListInfos.size() > i)) {
                    discPlusListInfo = mDiscPlusListInfos.get(i);
                }
            } catch (Exception e) {
                Log.e(TAG, "drawDiscIndexCyclePartFocus1 Execption : " + e.toString());
            }
            if (discPlusListInfo == null) {
                return;
            }
            float tempStartDegree = discPlusListInfo.mStartDegree;
            float tempEndDegree = discPlusListInfo.mEndDegree;
            if (tempStartDegree <= mLastDegree && tempEndDegree >= mLastDegree) {
                startDegree = discPlusListInfo.mDrawStartDegree;
                endDegree = discPlusListInfo.mDrawEndDegree;
                mNowInfoListIndex = i;
                if (mHandler != null) {
                    // Removing before posting keeps at most one copy of the runnable queued,
                    // however often frames are drawn.
                    mHandler.removeCallbacks(mIndexCycleCursorDataSet);
                    mHandler.post(mIndexCycleCursorDataSet);
                }
                break;
            }
        }

        final int hWidth = width >> 1;
        final int hHegiht = height >> 1;

        if (mArcPaint == null) {
            mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mArcPaint.setColor(mTwColor81);
            mArcPaint.setStrokeWidth(mStrokWidth);
            mArcPaint.setStyle(Paint.Style.STROKE);
        }

        // Canvas arcs start at three o'clock, so adding 270 moves 0 to twelve o'clock to match
        // getDegree; a segment drawn from 30 to 90 gives start 300 and sweep 60.
        canvas.drawArc(new RectF(hWidth - mArcX, hHegiht - mArcY, hWidth + mArcX, hHegiht + mArcY), 270 + startDegree,
                endDegree - startDegree, false, mArcPaint);

        try {
            // Offset by the background's half-size from the content center. If drawing fails, the
            // focused label is skipped for this frame.
            canvas.drawBitmap(mDiscIndexCyclePartBitmap, hWidth - mCenterX, hHegiht - mCenterY, null);
        } catch (Exception e) {
            Log.e(TAG, "drawDiscIndexCyclePartFocus2 Execption : " + e.toString());
            return;
        }

        if (mFocusedTextPaint == null) {
            mFocusedTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mFocusedTextPaint.setColor(mTwColor81);
            mFocusedTextPaint.setTextSize(mPaintTextSize);
        }

        DiscPlusListInfo discPlusListInfo = null;
        try {
            if (mIsDataChange == false && mDiscPlusListInfos != null && mNowInfoListIndex >= 0
                    && (mDiscPlusListInfos != null && mDiscPlusListInfos.size() > mNowInfoListIndex)) {
                discPlusListInfo = mDiscPlusListInfos.get(mNowInfoListIndex);
            }
        } catch (Exception e) {
            Log.e(TAG, "drawDiscIndexCyclePartFocus3 Execption : " + e.toString());
        }
        if (discPlusListInfo != null) {
            int position = discPlusListInfo.mDrawPosition;
            float drawDegree = discPlusListInfo.mDrawStartDegree;
            String focusedIndex = null;
            // A segment may display another entry's label; mDrawPosition names that entry, and an
            // out-of-range value leaves no label.
            if (position == mNowInfoListIndex) {
                focusedIndex = discPlusListInfo.mFocusedIndex;
            } else {
                if (mDiscPlusListInfos.size() > position && position >= 0) {
                    focusedIndex = mDiscPlusListInfos.get(position).mFocusedIndex;
                }
            }
            if (focusedIndex != null) {
                // Places the label on an ellipse of radii mPaintTextRadiusX/Y around the center at
                // drawDegree clockwise from the top: x = c + r·sin, y = c − r·cos. With center
                // 150, radius 153 and 90 degrees this gives x 303 and y 150.
                int x = (int) Math.abs(hWidth + (mPaintTextRadiusX * TriangleTable.getSin(drawDegree)));
                int y = (int) Math.abs(hHegiht - (mPaintTextRadiusY * TriangleTable.getCos(drawDegree)));

                // Labels in the right half grow rightward, those in the left half grow leftward,
                // and those exactly at top or bottom are centered. Those in the lower half drop by
                // one text height so they sit outside the ring.
                float degree = getDegree(x, y);
                if (degree > 0 && degree < 180) {
                    mFocusedTextPaint.setTextAlign(Paint.Align.LEFT);
                } else if (degree > 180 && degree < 360) {
                    mFocusedTextPaint.setTextAlign(Paint.Align.RIGHT);
                } else {
                    mFocusedTextPaint.setTextAlign(Paint.Align.CENTER);
                }
                if (degree > 90 && degree < 270) {
                    y += (int) mPaintTextHeight;
                }
                canvas.drawText(focusedIndex, x, y, mFocusedTextPaint);
            }
        }
    }

    private void drawDiscIndexCycleCursor(Canvas canvas, int width, int height) {
        if (mCycleCursorDrawable != null) {
            // Converts the clockwise-from-top angle to the counterclockwise-from-three-o'clock
            // form used for cos and sin, after truncating to whole degrees. Example: mLastDegree 0
            // becomes 90 (top of the circle) and 90 becomes 0 (right side).
            final int degree = 0 - ((int) mLastDegree - 90);
            final int x = ((width >> 1) + ((int) (mCycleRadius * TriangleTable.getCos(degree))));
            final int y = ((height >> 1) - ((int) (mCycleRadius * TriangleTable.getSin(degree))));

            mCycleCursorDrawable.setBounds(x - mCCViewWidth, y - mCCViewHeight, x + mCCViewWidth, y + mCCViewHeight);
            mCycleCursorDrawable.draw(canvas);
        }
    }

    /**
     * Needs a laid-out size: with zero width or height it returns without an image, and the next
     * onDraw tries again.
     */
    private void setDiscIndexCycleText() {
        final int paddingLeft = getPaddingLeft();
        final int paddingTop = getPaddingTop();
        final int width = getWidth() - paddingLeft - getPaddingRight();
        final int height = getHeight() - paddingTop - getPaddingBottom();

        if (mTextPaint == null) {
            mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mTextPaint.setColor(mTwColor87);
            mTextPaint.setTextSize(mPaintTextSize);
        }

        if (mDiscIndexCycleTextBitmap == null) {
            if (width > 0 && height > 0) {
                try {
                    mDiscIndexCycleTextBitmap = Bitmap.createBitmap((width), (height), Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "setDiscIndexCycleText OutOfMemoryError : " + e.toString());
                    return;
                } catch (Exception e) {
                    Log.e(TAG, "setDiscIndexCycleText1 Execption : " + e.toString());
                    return;
                }
            } else {
                return;
            }
        } else {
            mDiscIndexCycleTextBitmap.eraseColor(Color.TRANSPARENT);
        }

        Canvas overlayCanvas = null;

        if (mDiscIndexCycleTextBitmap != null) {
            overlayCanvas = new Canvas(mDiscIndexCycleTextBitmap);
            overlayCanvas.save();
        }

        if (overlayCanvas != null) {
            final int infoListSize = (mDiscPlusListInfos == null) ? 0 : mDiscPlusListInfos.size();
            final int hWidth = width >> 1;
            final int hHegiht = height >> 1;
            float drawDegree = 0;

            // Labels are drawn only for entries that show their own label. The first goes at 0
            // degrees and each later one at the previous drawn entry's mDrawEndDegree, and drawing
            // stops once that reaches 360.
            for (int i = 0; drawDegree < 360 && i < infoListSize; ++i) {
                if (mIsDataChange == true) {
                    break;
                }
                DiscPlusListInfo discPlusListInfo = null;
                try {
                    if (mIsDataChange == false && mDiscPlusListInfos != null && i >= 0
                            && (mDiscPlusListInfos != null && mDiscPlusListInfos.size() > i)) {
                        discPlusListInfo = mDiscPlusListInfos.get(i);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "setDiscIndexCycleText2 Execption : " + e.toString());
                }
                if (discPlusListInfo == null) {
                    break;
                }

                int position = discPlusListInfo.mDrawPosition;
                if (position == i) {
                    String focusedIndex = discPlusListInfo.mFocusedIndex;
                    float endDegree = discPlusListInfo.mDrawEndDegree;

                    int x = (int) Math.abs(hWidth + (mPaintTextRadiusX * TriangleTable.getSin(drawDegree)));
                    int y = (int) Math.abs(hHegiht - (mPaintTextRadiusY * TriangleTable.getCos(drawDegree)));

                    float degree = getDegree(x, y);
                    if (degree > 0 && degree < 180) {
                        mTextPaint.setTextAlign(Paint.Align.LEFT);
                    } else if (degree > 180 && degree < 360) {
                        mTextPaint.setTextAlign(Paint.Align.RIGHT);
                    } else {
                        mTextPaint.setTextAlign(Paint.Align.CENTER);
                    }
                    if (degree > 90 && degree < 270) {
                        y += (int) mPaintTextHeight;
                    }
                    overlayCanvas.drawText(focusedIndex, x, y, mTextPaint);
                    drawDegree = endDegree;
                }
            }
            overlayCanvas.restore();
        }
    }

    /**
     * Decodes the part graphic and stamps one copy per self-labelled segment, rotated to its
     * mDrawStartDegree about the image center, then recycles the decoded source.
     */
    private void setDiscIndexCyclePart() {
        Bitmap orgPartBitmap = null;
        try {
            orgPartBitmap = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.music_play_disc_index_cycle_part);
            if (orgPartBitmap == null) {
                return;
            }
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "setDiscIndexCyclePart OutOfMemoryError : " + e.toString());
            return;
        } catch (Exception e) {
            Log.e(TAG, "setDiscIndexCyclePart Execption : " + e.toString());
            return;
        }

        // The target takes the part graphic's size and is reused and cleared on later rebuilds.
        if (mDiscIndexCyclePartBitmap == null) {
            try {
                mDiscIndexCyclePartBitmap = Bitmap.createBitmap(orgPartBitmap.getWidth(), orgPartBitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "setDiscIndexCyclePart OutOfMemoryError : " + e.toString());
                return;
            } catch (Exception e) {
                Log.e(TAG, "setDiscIndexCyclePart1 Execption : " + e.toString());
                return;
            }
        } else {
            mDiscIndexCyclePartBitmap.eraseColor(Color.TRANSPARENT);
        }

        Canvas overlayCanvas = null;
        if (mDiscIndexCyclePartBitmap != null) {
            overlayCanvas = new Canvas(mDiscIndexCyclePartBitmap);
        }

        if (overlayCanvas != null) {
            final float px = mDiscIndexCyclePartBitmap.getWidth() >> 1;
            final float py = mDiscIndexCyclePartBitmap.getHeight() >> 1;

            final int loopCount = (mDiscPlusListInfos == null) ? 0 : mDiscPlusListInfos.size();
            for (int i = 0; i < loopCount; ++i) {
                if (mIsDataChange == true) {
                    break;
                }
                DiscPlusListInfo discPlusListInfo = null;
                try {
                    if (mIsDataChange == false && mDiscPlusListInfos != null && i >= 0
                            && (mDiscPlusListInfos != null && mDiscPlusListInfos.size() > i)) {
                        discPlusListInfo = mDiscPlusListInfos.get(i);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "setDiscIndexCyclePart2 Execption : " + e.toString());
                }
                if (discPlusListInfo == null) {
                    break;
                }

                int position = discPlusListInfo.mDrawPosition;

                if (position == i) {
                    float drawDegree = discPlusListInfo.mDrawStartDegree;

                    overlayCanvas.save();
                    overlayCanvas.rotate(drawDegree, px, py);
                    overlayCanvas.drawBitmap(orgPartBitmap, 0, 0, null);
                    overlayCanvas.restore();
                }
            }
        }

        if (orgPartBitmap != null) {
            orgPartBitmap.recycle();
        }
    }

    /**
     * Looks up the display strings for a row. The play button is refreshed on every call, while
     * the three TextViews change only when the row differs from the last one shown.
     */
    private void setDiscIndexCycleCursorData(int nowPosition, Cursor cursor, String focusedIndexTitle) {
        if (mDiscPlusData != null && mFocusedIndexTV != null && mItemTitleTV != null && mArtistNameTV != null) {

            if (mDiscPlusData != null) {
                DiscPlusListInfoInData discLPlusListInfoInData = mDiscPlusData.getDiscPlusListInfo(true, nowPosition,
                        focusedIndexTitle, mDiscPlusDataType, cursor, (cursor == null) ? 0 : cursor.getCount());
                // A row with no details hides the detail views and may show the no-item message.
                if (discLPlusListInfoInData == null) {
                    invisibleCycleCursorIndexData();
                    return;
                }

                String focusedIndex = discLPlusListInfoInData.mFocusedIndex;
                String itemTitle = discLPlusListInfoInData.mItemTitle;
                String artistName = discLPlusListInfoInData.mArtistName;

                if (mPlayBtn != null) {
                    if (mDiscPlusData.getAudioItemCount() > 0) {
                        mPlayBtn.setVisibility(View.VISIBLE);
                    } else {
                        mPlayBtn.setVisibility(View.GONE);
                    }
                }

                // The runnable fires after every frame, so an unchanged row returns here and no
                // text is reset.
                if (mSyncNowPosition == nowPosition) {
                    return;
                } else {
                    mSyncNowPosition = nowPosition;
                }

                if (focusedIndex != null && focusedIndex.length() > 0) {
                    mFocusedIndexTV.setText(focusedIndex);
                    // Selection is what lets a TextView with marquee ellipsizing scroll its text.
                    mFocusedIndexTV.setSelected(true);
                    mFocusedIndexTV.setVisibility(View.VISIBLE);
                } else {
                    mFocusedIndexTV.setVisibility(View.GONE);
                }

                if (itemTitle != null && itemTitle.length() > 0) {
                    mItemTitleTV.setText(itemTitle);
                    mItemTitleTV.setSelected(true);
                    mItemTitleTV.setVisibility(View.VISIBLE);
                } else {
                    mItemTitleTV.setVisibility(View.GONE);
                }

                if (artistName != null && artistName.length() > 0) {
                    mArtistNameTV.setText(artistName);
                    mArtistNameTV.setSelected(true);
                    mArtistNameTV.setVisibility(View.VISIBLE);
                } else {
                    mArtistNameTV.setVisibility(View.GONE);
                }

                if (mTopView != null) {
                    // Called only after the text actually changed.
                    mTopView.resetRenderMode();
                }
            }
        } else {
            invisibleCycleCursorIndexData();
        }
    }

    /**
     * Maps mLastDegree linearly onto a segment's row range. Example: rows 10..19 over 36..72
     * degrees at 54 gives 10·18/36 = 5, so row 15; exactly 72 gives 10, which is clamped to 19.
     */
    private int getNowPosition(int cursorCount, int cursorStartPositon, int cursorEndPosition, float startDegree,
            float endDegree) {
        int nowPosition = 0;

        int inRange = (cursorEndPosition - cursorStartPositon + 1);
        float inDegreeRate = endDegree - startDegree;
        float nowDegreeRate = (float) (mLastDegree - startDegree);

        // Float division: a zero-width degree range gives Infinity, which casts to
        // Integer.MAX_VALUE and clamps to the end row, or NaN, which casts to 0 and gives the
        // start row.
        int inPosition = (int) (inRange * nowDegreeRate / inDegreeRate);

        if (inPosition >= inRange) {
            nowPosition = cursorEndPosition;
        } else {
            nowPosition = (cursorStartPositon + inPosition);
        }

        // A segment's row range may run past the cursor's end and wrap once to the start; with 18
        // rows, row 19 becomes 1.
        if (nowPosition >= cursorCount) {
            nowPosition -= cursorCount;
        }
        return nowPosition;
    }

    /**
     * True when the squared distance from the content center lies within the allowed ring band,
     * ends included.
     */
    private boolean isDrawPosition(int x, int y) {
        boolean isDraw = false;
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();

        final int hWidth = width >> 1;
        final int hHeight = height >> 1;

        final int lx = x - hWidth;
        final int ly = 0 - (y - hHeight);
        int radius = (lx * lx) + (ly * ly);
        if (radius <= mAllowMaxRadius && radius >= mAllowMinRadius) {
            isDraw = true;
        }

        return isDraw;
    }

    /**
     * True only strictly inside the ring's inner circle.
     */
    public boolean isMoveUpPosition(int x, int y) {
        boolean isArrowUp = false;
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        final int height = getHeight() - getPaddingTop() - getPaddingBottom();

        final int hWidth = width >> 1;
        final int hHeight = height >> 1;

        final int lx = x - hWidth;
        final int ly = 0 - (y - hHeight);
        int radius = (lx * lx) + (ly * ly);

        if (radius < mAllowMinRadius) {
            isArrowUp = true;
        }

        return isArrowUp;
    }

    // player sync
    public void setNowDegree() {
        double nowDegree = 0;

        final int loopCount = (mDiscPlusListInfos == null || mIsDataChange == true) ? 0 : mDiscPlusListInfos.size();
        if (mDiscPlusData != null && loopCount > 0) {
            float startDegree = 0.0f;
            float endDegree = 0.0f;
            int inPostion = 0;
            int count = 1;

            int nowPosition = mDiscPlusData.mDiscPlusNowPosition;
            int cursorCount = mDiscPlusData.mDiscPlusListCursor.getCount();

            for (int i = 0; i < loopCount; ++i) {
                DiscPlusListInfo discPlusListInfo = null;
                try {
                    if (mIsDataChange == false && mDiscPlusListInfos != null && i >= 0
                            && (mDiscPlusListInfos != null && mDiscPlusListInfos.size() > i)) {
                        discPlusListInfo = mDiscPlusListInfos.get(i);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "setNowDegree Execption : " + e.toString());
                }

                // A missing entry leaves mLastDegree unchanged.
                if (discPlusListInfo == null) {
                    return;
                }

                if (discPlusListInfo != null) {
                    int cursorStartPositon = discPlusListInfo.mCursorStartPosition;
                    int cursorEndPosition = discPlusListInfo.mCursorEndPosition;

                    // Handles a segment that wraps past the cursor end. With 20 rows, a segment
                    // 18..21 and row 1: the row becomes 21 and the end becomes 1, so 1 ≤ 1 and 18
                    // ≤ 21 match, giving in-segment offset 3 of 4.
                    boolean isOutRange = ((cursorEndPosition >= cursorCount && nowPosition < cursorStartPositon) ? true
                            : false);
                    int sinkNowPosition = (isOutRange) ? (nowPosition + cursorCount) : nowPosition;
                    int sinkCursorEndPosition = (isOutRange) ? cursorEndPosition - cursorCount : cursorEndPosition;

                    if (nowPosition <= sinkCursorEndPosition && cursorStartPositon <= sinkNowPosition) {
                        startDegree = discPlusListInfo.mStartDegree;
                        endDegree = discPlusListInfo.mEndDegree;
                        inPostion = sinkNowPosition - cursorStartPositon;
                        count = (cursorEndPosition - cursorStartPositon + 1);
                        break;
                    }
                }
            }
            // With no matching segment, both degrees stay 0 and the angle becomes 0; results at or
            // over 360 are capped at 360.
            float diffDegree = endDegree - startDegree;
            double startEndPos = startDegree + (inPostion / (float) count * diffDegree);
            double endStartPos = startDegree + ((inPostion + 1) / (float) count * diffDegree);
            nowDegree = (startEndPos + endStartPos) / 2.0f;
        }
        mLastDegree = (nowDegree >= 360) ? 360 : nowDegree;
    }

    /**
     * Must run before drawing, since invisibleCycleCursorIndexData dereferences these views
     * without checks.
     */
    public void setCycleCursorIndexData(TopView topView, RelativeLayout relativeLayout) {
        mTopView = topView;
        mFocusedIndexTV = (TextView) relativeLayout.findViewById(R.id.topview_focued_index);
        mItemTitleTV = (TextView) relativeLayout.findViewById(R.id.topview_item_title);
        mArtistNameTV = (TextView) relativeLayout.findViewById(R.id.topview_artist_name);
        mNoItem = (TextView) relativeLayout.findViewById(R.id.topview_item_notitle);
    }

    /**
     * Must run before the first touch, since onTouchEvent uses mArrowUp and mCenterArea without
     * null checks, and before invisibleCycleCursorIndexData, which hides mPlayBtn.
     */
    public void setArrowUp(RelativeLayout relativeLayout) {
        mArrowUp = new Arrow();
        mArrowUp.pressed = false;
        mArrowUp.rc = new Rect();
        mArrowUp.arrow = (ImageView) relativeLayout.findViewById(R.id.topview_arrowup);
        mArrowUp.flickup = (ImageView) relativeLayout.findViewById(R.id.topview_flickup);
        mPlayBtn = (ImageView) relativeLayout.findViewById(R.id.topview_btn_play);
        mCenterArea = new CenterTouchArea();
        mCenterArea.rc = new Rect();
    }

    /**
     * Hides the row details and resets mSyncNowPosition, so the next valid row is written in full.
     */
    public void invisibleCycleCursorIndexData() {
        mFocusedIndexTV.setVisibility(View.GONE);
        mArtistNameTV.setVisibility(View.GONE);
        mItemTitleTV.setVisibility(View.GONE);
        mPlayBtn.setVisibility(View.GONE);
        mSyncNowPosition = -1;

        Cursor cursor = (mDiscPlusData == null) ? null : mDiscPlusData.mDiscPlusListCursor;

        // The message appears only when data, cursor or segments are missing or empty.
        if (mDiscPlusData == null || cursor == null || mDiscPlusListInfos == null
                || (mDiscPlusListInfos != null && mDiscPlusListInfos.size() <= 0)) {
            mNoItem.setVisibility(View.VISIBLE);
            int cursorCount = (cursor == null) ? 0 : cursor.getCount();
            // Outside a data change, a missing or empty cursor shows the per-type no-item text;
            // otherwise, for example while segments are still being built, the preparing text is
            // shown.
            if (mIsDataChange == false && (cursor == null || cursorCount <= 0)) {
                mNoItem.setTextColor(mContext.getResources().getColor(33882203));
                mNoItem.setText(ListUtil.getNoItemString(mContext.getApplicationContext(), mDiscPlusDataType));
            } else {
                mNoItem.setTextColor(mContext.getResources().getColor(33882112));
                mNoItem.setText(mContext.getApplicationContext().getResources().getString(R.string.preparing));
            }
        }
    }
}
