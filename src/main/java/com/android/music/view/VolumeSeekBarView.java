/*
 * Draws a horizontal slider for the music stream volume and sets that volume from drags. onMeasure
 * lays out the track rectangle, onDraw fills it up to mLeftProgress out of mMax and places the
 * thumb at the fill's end, and the touch handlers turn an x position into a step, store it with
 * setLeftProgress and pass it to AudioManager. An optional extra bar of width mExtraThumbLength
 * can be drawn right of the fill; startLeftThumbAnimator slides it and the thumb, and while
 * mAnimatorStage is not idle both are offset and touches are ignored. Touches and animation ends
 * post Handler messages that broadcast intents. setMax must come before setLeftProgress, which
 * clamps against it.
 */
package com.android.music.view;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.android.music.R;

public class VolumeSeekBarView extends View {

    private static final String TAG = "VolumeSeekBarView";
    /**
     * Values of mAnimatorStage: IDLE lets touches through and draws without animation offsets;
     * STAGE is set by startLeftThumbAnimator and makes onDraw and drawExtraThumb add the animated
     * translations.
     */
    public static final int ANIMATOR_IDLE = -1;
    public static final int ANIMATOR_STAGE = 0;

    private static final int DISPLAY_TIMEOUT_DELAY = 3000;

    private int mAnimatorStage = ANIMATOR_IDLE;

    private Drawable mLeftThumbDrawable;
    private int mLeftThumbWidth;
    private int mLeftThumbHeight;
    private Drawable mSeekBarUnSelectedDrawable;
    private Drawable mSeekBarSelectedDrawable;

    private RectF mSeekBarRect;
    private RectF mSeekBarSelectedRect;
    private Rect mLeftCursorRect;
    private float mSeekBarRectLength;

    private ShapeDrawable mExtraThumbDrawable;
    private ShapeDrawable mExtraThumbCircleDrawable;
    private ShapeDrawable mExtraThumbCircleLeftFirstDrawable;

    private static final int EXTRATHUMB_COLOR = 0xFFD6305F;
    private static final int SELECTED_COLOR = 0xFFFD9000;
    /**
     * Drawable state sets for the thumb: pressed and enabled while a touch starts on it; the
     * negated attribute in the second set means not pressed, which handleTouchUp restores.
     */
    private int[] mPressedEnableState = new int[]{
        android.R.attr.state_pressed, android.R.attr.state_enabled
    };
    private int[] mUnPresseEanabledState = new int[]{
        -android.R.attr.state_pressed, android.R.attr.state_enabled
    };
    /**
     * When true, onDraw calls drawExtraThumb before drawing the thumb, so the thumb is painted on
     * top of the extra bar.
     */
    private boolean bIsShowExtraThumb = false;

    /**
     * Width of the extra bar in pixels, set by setmExtraThumbLength; also the distance the thumb
     * travels in startLeftThumbAnimator.
     */
    private float mExtraThumbLength = 0;

    private ObjectAnimator mExtraThumbTranslateAnimator;
    private static final int ANIMATOR_STATE1_TIME = 300;
    private static final int ANIMATOR_STATE2_TIME = 600;
    private ObjectAnimator mLeftThumbTranslateAnimator;
    /**
     * Current offsets read from the running translate animators; onDraw and drawExtraThumb use
     * them only while in ANIMATOR_STAGE.
     */
    private float mLeftThumbTranslateLength = 0;
    private float mExtraThumbTranslateLength = 0;

    private ObjectAnimator mLongExtraThumbColorAnimator;
    private ObjectAnimator mShortExtraThumbColorAnimator;

    private AudioManager mAudioManager;
    private int mMaxVolume;
    /**
     * Last step applied during a drag, so repeated moves inside the same step skip
     * setStreamVolume; reset to -1 between drags.
     */
    private float mLastVolume = -1;
    private Context mContext;
    private int mSearchBar_height;
    private int mExtraThumbMaxWidth;

    private static String IDLE_ACTION = "music.VolumeSeekBarView.isidle";
    private static String REMOVE_TIMEOUT_ACTION = "music.VolumeSeekBarView.remove.timeout";

    private static final int HANDLE_MSG1 = 0;
    private static final int HANDLE_MSG2 = 1;
    private static final int HANDLE_MSG3 = 2;
    private static final int HANDLE_MSG4 = 3;
    /**
     * Built with the no-arg Handler constructor, so it runs on the looper of the thread that
     * creates the view. Each message carries in obj the Context used to inflate animators or send
     * broadcasts.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {

            Context mcontext = (Context) msg.obj;
            switch (msg.what) {
                case HANDLE_MSG1:
                    break;
                case HANDLE_MSG2:
                    // Posted when the extra bar's slide ends without a cancel: inflates the
                    // one-shot color animator and starts it; its end posts HANDLE_MSG3.
                    mLongExtraThumbColorAnimator = (ObjectAnimator) AnimatorInflater
                            .loadAnimator(mcontext, R.anim.volume_extra_thumb_anim);
                    mLongExtraThumbColorAnimator.setTarget(mExtraThumbDrawable);
                    mLongExtraThumbColorAnimator.setEvaluator(new ArgbEvaluator());
                    mLongExtraThumbColorAnimator
                            .addListener(new Animator.AnimatorListener() {

                                @Override
                                public void onAnimationStart(Animator animation) {}

                                @Override
                                public void onAnimationRepeat(Animator animation) {}

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Android calls onAnimationEnd after onAnimationCancel as
                                    // well, so a cancel from stopAnimator still leads to the idle
                                    // broadcast.
                                    Message msg = mHandler.obtainMessage();
                                    msg.obj = mcontext;
                                    msg.what = HANDLE_MSG3;
                                    mHandler.sendMessage(msg);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {}
                            });
                    mLongExtraThumbColorAnimator
                            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                                @Override
                                public void onAnimationUpdate(
                                        ValueAnimator animation) {
                                    // Copies the animated ARGB value to both the bar and its round
                                    // cap so they change color together; the gradient drawable
                                    // keeps its shader.
                                    Paint paint = mExtraThumbDrawable
                                            .getPaint();
                                    int color = (Integer) animation.getAnimatedValue();
                                    paint.setColor(color);

                                    Paint paintc = mExtraThumbCircleDrawable
                                            .getPaint();
                                    paintc.setColor(color);
                                    invalidate();
                                }
                            });
                    mLongExtraThumbColorAnimator.start();
                    break;
                case HANDLE_MSG3:
                    // Idle broadcast, posted after a drag ends, after the long color animation
                    // ends, and as the short color animation starts.
                    Intent intent = new Intent(IDLE_ACTION);
                    mcontext.sendBroadcast(intent);
                    break;
                case HANDLE_MSG4:
                    // Posted from each handled touch down, whether or not it hits the thumb.
                    Intent tointent = new Intent(REMOVE_TIMEOUT_ACTION);
                    mcontext.sendBroadcast(tointent);
                    break;
                default:
                    break;
            }
        }
    };

    public VolumeSeekBarView(Context context) {
        this(context, null);
    }

    public VolumeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeSeekBarView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttributes(context, attrs);
        initRect();
        setFocusable(true);
        setClickable(true);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        Resources res = context.getResources();
        // Density is truncated to an int before scaling, so a density of 2.75 gives 2 and a bar
        // height of 12 px; 1.5 gives 1 and 6 px.
        int density = (int) res.getDisplayMetrics().density;
        mSearchBar_height = density * 6;

    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.RangeSeekBar);
        // Raw indices into the RangeSeekBar styleable, so they depend on the attribute order
        // declared there. Without attrs, or where the layout sets none, the slider art is used.
        mSeekBarUnSelectedDrawable = ta.hasValue(4) ? ta.getDrawable(4)
                : context.getDrawable(R.drawable.m_setting_slider1_bg);
        mSeekBarSelectedDrawable = ta.hasValue(5) ? ta.getDrawable(5)
                : context.getDrawable(R.drawable.m_setting_slider1_lightdot);
        mLeftThumbDrawable = ta.hasValue(2) ? ta.getDrawable(2)
                : context.getDrawable(R.drawable.m_setting_slider1_reddot);
        ta.recycle();

        // Three shape drawables form the extra bar: a plain rectangle for the body, an oval for
        // its round ends, and a second rectangle painted with a gradient.
        RectShape rec = new RectShape();
        mExtraThumbDrawable = new ShapeDrawable(rec);
        mExtraThumbDrawable.getPaint().setColor(EXTRATHUMB_COLOR);
        OvalShape oval = new OvalShape();
        oval.resize(mSearchBar_height, mSearchBar_height);
        mExtraThumbCircleDrawable = new ShapeDrawable(oval);
        mExtraThumbCircleDrawable.getPaint().setColor(EXTRATHUMB_COLOR);
        mExtraThumbCircleLeftFirstDrawable = new ShapeDrawable(rec);
        Paint painte = mExtraThumbCircleLeftFirstDrawable.getPaint();
        int[] colors = new int[] {
                EXTRATHUMB_COLOR, SELECTED_COLOR
        };
        // Half of R.dimen.volumedialog_img_width, e.g. 200 px gives 100, used as the width of the
        // gradient strip in drawExtraThumb and as the gradient's span.
        mExtraThumbMaxWidth = getResources()
                .getDimensionPixelOffset(R.dimen.volumedialog_img_width) / 2;
        // The gradient runs from x = mExtraThumbMaxWidth in EXTRATHUMB_COLOR back to x = 0 in
        // SELECTED_COLOR and is clamped beyond those ends.
        LinearGradient linearGradient = new LinearGradient(mExtraThumbMaxWidth, 0, 0, 0, colors,
                null, Shader.TileMode.CLAMP);
        painte.setShader(linearGradient);
    }

    private void initRect() {
        mSeekBarRect = new RectF();
        mSeekBarSelectedRect = new RectF();
        mLeftCursorRect = new Rect();
    }

    public void setExtraThumbShowFlag(boolean flag) {
        bIsShowExtraThumb = flag;
    }

    public boolean getExtraThumbShowFlag() {
        return bIsShowExtraThumb;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Thumb size comes from the drawable's intrinsic size here, so onDraw and the hit test in
        // handleTouchDown depend on onMeasure having run.
        mLeftThumbWidth = mLeftThumbDrawable.getIntrinsicWidth();
        mLeftThumbHeight = mLeftThumbDrawable.getIntrinsicHeight();
        // The given height spec is replaced by an exact height of the taller of bar and thumb; the
        // width spec passes through unchanged.
        int height = MeasureSpec.makeMeasureSpec(
                Math.max(mSearchBar_height, mLeftThumbHeight),
                MeasureSpec.EXACTLY);

        int extrathumb_right_space = getResources()
                .getDimensionPixelOffset(R.dimen.extrathumb_right_space);

        // The track starts half a thumb in so the thumb centre can reach step 0, ends
        // extrathumb_right_space short of the width, and is centred on the thumb's middle.
        // Example: width 600, space 60, thumb 40×40 and bar 12 give left 20, right 540, top 14,
        // bottom 26 and length 520.
        mSeekBarRect.left = mLeftThumbWidth / 2F;
        mSeekBarRect.right = width - extrathumb_right_space;
        mSeekBarRect.top = mLeftThumbHeight / 2F - mSearchBar_height / 2F;
        mSeekBarRect.bottom = mSeekBarRect.top + mSearchBar_height;
        mSeekBarRectLength = mSeekBarRect.right - mSeekBarRect.left;

        mSeekBarSelectedRect.top = mSeekBarRect.top;
        mSeekBarSelectedRect.bottom = mSeekBarRect.bottom;

        super.onMeasure(widthMeasureSpec, height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fill end is proportional to progress: with mMax 15 and progress 5 on the 520 px track
        // above, right = 20 + 520 / 3 ≈ 193.3.
        float leftScale = (float) mLeftProgress / (float) mMax;
        mSeekBarSelectedRect.left = mSeekBarRect.left;
        mSeekBarSelectedRect.right = mSeekBarRect.left
                + mSeekBarRectLength * leftScale;

        // At 0 only the empty track is drawn, at mMax the selected drawable alone over the full
        // track, otherwise the selected part on top of the empty track.
        if (mLeftProgress == 0) { // left thumb at the start
            drawRect(canvas, mSeekBarUnSelectedDrawable, mSeekBarRect);
        } else if (mLeftProgress == mMax) { // left thumb at the end
            drawRect(canvas, mSeekBarSelectedDrawable, mSeekBarRect);
        } else {
            drawRect(canvas, mSeekBarUnSelectedDrawable, mSeekBarRect);
            drawRect(canvas, mSeekBarSelectedDrawable, mSeekBarSelectedRect);
        }

        if (bIsShowExtraThumb) {
            drawExtraThumb(canvas);
        }

        // The thumb is centred on the fill end (193.3 − 20 gives left 173 in the example); during
        // the animation its animated offset moves it right by up to mExtraThumbLength.
        if (mAnimatorStage == ANIMATOR_STAGE) {
            mLeftCursorRect.left = (int) (mSeekBarSelectedRect.right - mLeftThumbWidth / 2F + mLeftThumbTranslateLength);
        } else {
            mLeftCursorRect.left = (int) (mSeekBarSelectedRect.right - mLeftThumbWidth / 2F);
        }
        // This rect is both the thumb's draw bounds and the hit area tested on touch down.
        mLeftCursorRect.top = 0;
        mLeftCursorRect.right = mLeftCursorRect.left + mLeftThumbWidth;
        mLeftCursorRect.bottom = mLeftThumbHeight;
        mLeftThumbDrawable.setBounds(mLeftCursorRect);
        mLeftThumbDrawable.draw(canvas);

    }

    private void drawExtraThumb(Canvas canvas) {
        // Four rectangles share the track's vertical extent: the bar body, a left cap, a gradient
        // strip left of the body and a right cap. Caps are one bar height wide and centred on the
        // body's ends, so they round it off.
        RectF extraThumbRect = new RectF();
        extraThumbRect.top = mSeekBarRect.top;
        extraThumbRect.bottom = mSeekBarRect.bottom;
        RectF extraThumbRectLeftCircle = new RectF();
        extraThumbRectLeftCircle.top = mSeekBarRect.top;
        extraThumbRectLeftCircle.bottom = mSeekBarRect.bottom;
        RectF extraThumbRectLeftFirstRect = new RectF();
        extraThumbRectLeftFirstRect.top = mSeekBarRect.top;
        extraThumbRectLeftFirstRect.bottom = mSeekBarRect.bottom;
        RectF extraThumbRectRightCircle = new RectF();
        extraThumbRectRightCircle.top = mSeekBarRect.top;
        extraThumbRectRightCircle.bottom = mSeekBarRect.bottom;

        if (mAnimatorStage == ANIMATOR_STAGE) {
            // While animating, the body's left edge moves left from the fill end by the slide
            // offset and its right edge sits at the track end plus mExtraThumbLength, so the bar
            // grows leftwards; the gradient strip sits directly left of the body.
            extraThumbRect.left = mSeekBarSelectedRect.right - mExtraThumbTranslateLength;
            extraThumbRect.right = mSeekBarRect.right + mExtraThumbLength;
            extraThumbRectLeftCircle.left = extraThumbRect.left - mSearchBar_height / 2F;
            extraThumbRectLeftCircle.right = extraThumbRectLeftCircle.left + mSearchBar_height;
            extraThumbRectRightCircle.left = extraThumbRect.right - mSearchBar_height / 2F;
            extraThumbRectRightCircle.right = extraThumbRectRightCircle.left + mSearchBar_height;
            extraThumbRectLeftFirstRect.right = extraThumbRect.left;
            extraThumbRectLeftFirstRect.left = extraThumbRectLeftFirstRect.right - mExtraThumbMaxWidth;

            drawRect(canvas, mExtraThumbDrawable, extraThumbRect);
            drawRect(canvas, mExtraThumbCircleDrawable, extraThumbRectRightCircle);
            // The gradient strip is drawn only while its left edge lies more than half a bar
            // height right of the track start; past that, a cap is drawn instead with its left
            // edge pulled to the track start and its right edge unchanged, so the oval stretches
            // over that span.
            if (extraThumbRectLeftFirstRect.left > mSeekBarSelectedRect.left + mSearchBar_height / 2F) {
                drawRect(canvas, mExtraThumbCircleLeftFirstDrawable, extraThumbRectLeftFirstRect);
            } else {
                extraThumbRectLeftCircle.left = mSeekBarSelectedRect.left;
                drawRect(canvas, mExtraThumbCircleDrawable, extraThumbRectLeftCircle);
            }
        } else {
            // When idle, the body runs from the fill end for mExtraThumbLength, with caps centred
            // on both ends.
            extraThumbRect.left = mSeekBarSelectedRect.right;
            extraThumbRect.right = extraThumbRect.left + mExtraThumbLength;
            extraThumbRectLeftCircle.left = mSeekBarSelectedRect.right - mSearchBar_height / 2F;
            extraThumbRectLeftCircle.right = extraThumbRectLeftCircle.left + mSearchBar_height;
            extraThumbRectRightCircle.left = extraThumbRect.right - mSearchBar_height / 2F;
            extraThumbRectRightCircle.right = extraThumbRectRightCircle.left + mSearchBar_height;

            drawRect(canvas, mExtraThumbDrawable, extraThumbRect);
            drawRect(canvas, mExtraThumbCircleDrawable, extraThumbRectRightCircle);
            drawRect(canvas, mExtraThumbCircleDrawable, extraThumbRectLeftCircle);
        }
    }

    public boolean isAnimatorIdle() {
        return mAnimatorStage == ANIMATOR_IDLE;
    }

    /**
     * Setting ANIMATOR_STAGE directly also blocks touch handling and applies the stored offsets in
     * onDraw.
     */
    public void setAnimatorStage(int stage) {
        mAnimatorStage = stage;
    }

    /**
     * Cancels whichever animators exist and are running, then returns to idle, which re-enables
     * touch handling and drops the offsets from drawing.
     */
    public void stopAnimator() {
        if (mExtraThumbTranslateAnimator != null
                && mExtraThumbTranslateAnimator.isRunning()) {
            mExtraThumbTranslateAnimator.cancel();
        }
        if (mLongExtraThumbColorAnimator != null
                && mLongExtraThumbColorAnimator.isRunning()) {
            mLongExtraThumbColorAnimator.cancel();
        }
        if (mShortExtraThumbColorAnimator != null
                && mShortExtraThumbColorAnimator.isRunning()) {
            mShortExtraThumbColorAnimator.cancel();
        }
        if (mLeftThumbTranslateAnimator != null
                && mLeftThumbTranslateAnimator.isRunning()) {
            mLeftThumbTranslateAnimator.cancel();
        }
        mAnimatorStage = ANIMATOR_IDLE;
    }

    /**
     * Puts the solid body and cap back to the base color after a color animation was cut short.
     */
    private void resetExtraThumbColor() {
        Paint paint = mExtraThumbDrawable.getPaint();
        paint.setColor(EXTRATHUMB_COLOR);
        Paint paintCircle = mExtraThumbCircleDrawable.getPaint();
        paintCircle.setColor(EXTRATHUMB_COLOR);
    }

    /**
     * Inflates the looping variant and starts it, then posts the idle broadcast at once rather
     * than at the animation's end. Each call replaces mShortExtraThumbColorAnimator, so
     * stopAnimator can cancel only the latest one.
     */
    public void startShortExtraThumbColorAnimator(final Context mcontext) {
        mShortExtraThumbColorAnimator = (ObjectAnimator) AnimatorInflater
                .loadAnimator(mcontext, R.anim.volume_extra_thumb_anim_infinite);
        mShortExtraThumbColorAnimator.setTarget(mExtraThumbDrawable);
        mShortExtraThumbColorAnimator.setEvaluator(new ArgbEvaluator());
        mShortExtraThumbColorAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Paint paint = mExtraThumbDrawable.getPaint();
                        Paint paintc = mExtraThumbCircleDrawable.getPaint();
                        int color = (Integer) animation.getAnimatedValue();
                        paint.setColor(color);
                        paintc.setColor(color);
                        invalidate();
                    }
                });
        mShortExtraThumbColorAnimator.start();

        Message msg = mHandler.obtainMessage();
        msg.obj = mcontext;
        msg.what = HANDLE_MSG3;
        mHandler.sendMessage(msg);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops update listeners from invalidating a view that is no longer
        // attached.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    /**
     * Runs two slides together: the thumb moves right by mExtraThumbLength over 300 ms while the
     * bar's offset grows over 600 ms; only the bar slide's uncancelled end posts HANDLE_MSG2 to
     * start the long color animation.
     */
    public void startLeftThumbAnimator(final Context mcontext) {
        mAnimatorStage = ANIMATOR_STAGE;
        if (mShortExtraThumbColorAnimator != null
                && mShortExtraThumbColorAnimator.isRunning()) {
            mShortExtraThumbColorAnimator.cancel();
        }
        // Clearing any short color animation and the old bar offset first makes the bar start from
        // the fill end in the base color.
        resetExtraThumbColor();
        mExtraThumbTranslateLength = 0;
        AnimatorSet animatorSet = new AnimatorSet();
        mLeftThumbTranslateAnimator = ObjectAnimator
                .ofFloat(mLeftThumbDrawable, "translationX", 0, mExtraThumbLength)
                .setDuration(ANIMATOR_STATE1_TIME);
        mLeftThumbTranslateAnimator.setInterpolator(new AccelerateInterpolator());
        mLeftThumbTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLeftThumbTranslateLength = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        int volumelayout_seekbar_width =
                mContext.getResources()
                        .getDimensionPixelOffset(R.dimen.volumelayout_seekbar_width);
        int extrathumb_right_space = getResources()
                .getDimensionPixelOffset(R.dimen.extrathumb_right_space);
        // Slide distance comes from dimensions rather than the measured track, with integer
        // halves: width 600, space 60, thumb 40 and bar 12 give 600 − 60 − 20 − 6 = 514.
        float length = volumelayout_seekbar_width - extrathumb_right_space
                - mLeftThumbDrawable.getIntrinsicWidth() / 2 - mSearchBar_height / 2;
        mExtraThumbTranslateAnimator = ObjectAnimator
                .ofFloat(mExtraThumbDrawable, "translationX", 0, -length)
                .setDuration(ANIMATOR_STATE2_TIME);
        mExtraThumbTranslateAnimator.setInterpolator(new AccelerateInterpolator());
        mExtraThumbTranslateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value runs from 0 to −length; abs stores it as a positive distance
                // that drawExtraThumb subtracts from the fill end.
                mExtraThumbTranslateLength = Math
                        .abs((float) animation.getAnimatedValue());
                invalidate();
            }
        });
        mExtraThumbTranslateAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // Per-listener flag: since onAnimationEnd also runs after a cancel, it keeps a
            // cancelled slide from starting the color animation.
            private boolean mCanceled = false;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCanceled) {
                    return;
                }
                Message msg = mHandler.obtainMessage();
                msg.obj = mcontext;
                msg.what = HANDLE_MSG2;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }
        });
        animatorSet.play(mExtraThumbTranslateAnimator).with(
                mLeftThumbTranslateAnimator);
        animatorSet.start();

    }

    public void resetExtraThumb() {
        mExtraThumbLength = 0;
    }

    public void setmExtraThumbLength(float length) {
        mExtraThumbLength = length;
        invalidate();
    }

    /**
     * Bounds are truncated to whole pixels, e.g. 193.3 becomes 193.
     */
    private void drawRect(Canvas canvas, Drawable drawable, RectF rectF) {
        drawable.setBounds((int) rectF.left, (int) rectF.top,
                (int) rectF.right, (int) rectF.bottom);
        drawable.draw(canvas);
    }

    private int mMax;
    private int mLeftProgress;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During an animation the drag handling below is skipped, but the base View still handles
        // the event.
        if (mAnimatorStage != ANIMATOR_IDLE) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouchMove(event);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                handleTouchUp(event);
                break;
            default:
                break;
        }

        return super.onTouchEvent(event);
    }

    private void handleTouchDown(MotionEvent event) {
        // Pressed state is set only when the touch lands inside the thumb's last drawn bounds; the
        // timeout-removal message is posted for any handled down.
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        if (mLeftCursorRect.contains(x, y)) {
            mLeftThumbDrawable.setState(mPressedEnableState);
        }
        Message msg = mHandler.obtainMessage();
        msg.obj = mContext;
        msg.what = HANDLE_MSG4;
        mHandler.sendMessage(msg);
    }

    private void handleTouchMove(MotionEvent event) {
        float xNow = event.getX();
        float seekBarLength = mSeekBarRect.right - mSeekBarRect.left;
        // Maps x to a step by integer division with a whole-pixel step width: track 520 and mMax
        // 15 give 34 px, and x 200 gives (200 − 20) / 34 = 5. The int cast applies to the distance
        // before dividing.
        int partOfSeekbarLength = (int) (seekBarLength / mMax);
        int offsetProgress = (int) (xNow - mSeekBarRect.left)
                / partOfSeekbarLength;

        // Volume is set only when the step changes; setLeftProgress clamps the drawn value to
        // 0..mMax.
        if (offsetProgress != mLastVolume) {
            setLeftProgress(offsetProgress);
            invalidate();
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, offsetProgress, 0);
        }
        mLastVolume = offsetProgress;

    }

    private void handleTouchUp(MotionEvent event) {
        // Same mapping as a move, but applied unconditionally; afterwards mLastVolume returns to
        // -1 so the next drag's first step is not taken for a repeat.
        float xNow = event.getX();
        float seekBarLength = mSeekBarRect.right - mSeekBarRect.left;
        int partOfSeekbarLength = (int) (seekBarLength / mMax);
        int offsetProgress = (int) (xNow - mSeekBarRect.left)
                / partOfSeekbarLength;

        setLeftProgress(offsetProgress);
        invalidate();
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, offsetProgress, 0);
        mLastVolume = -1;

        mLeftThumbDrawable.setState(mUnPresseEanabledState);
        Message msg = mHandler.obtainMessage();
        msg.obj = mContext;
        msg.what = HANDLE_MSG3;
        mHandler.sendMessage(msg);
    }

    /**
     * Clamps to 0..mMax, e.g. with mMax 15, 20 becomes 15 and -3 becomes 0, and redraws only when
     * the value changes.
     */
    public void setLeftProgress(int progress) {
        if (progress < 0) {
            progress = 0;
        }
        if (progress > mMax) {
            progress = mMax;
        }
        if (progress != mLeftProgress) {
            mLeftProgress = progress;
            invalidate();
        }
    }

    public int getLeftProgress() {
        return mLeftProgress;
    }

    /**
     * Does not re-clamp the current progress or redraw; the next setLeftProgress or drag uses the
     * new bound.
     */
    public void setMax(int max) {
        mMax = max;
    }
}
