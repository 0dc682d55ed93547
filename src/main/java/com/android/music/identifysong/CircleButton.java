/*
 * Draws an animated round button with three modes, chosen again on every frame by onDraw: a
 * fade-in of two concentric rings, an idle breathing loop in which the rings shrink and grow, and
 * a recording mode with filled discs, a pulsing lilac halo, a volume-driven pink disc and a scaled
 * icon. Each mode changes its animation fields and calls invalidate, so the view keeps redrawing
 * and each frame advances the animation by one step. onLayout must run before drawing, because it
 * sets the inner diameter mWidth and the ring rectangles that every mode reads. Callers switch
 * modes with setRecording, pass loudness through setVolume and receive phase events through
 * CallBack.
 */
package com.android.music.identifysong;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.music.R;

public class CircleButton extends View{
    private static final int BREATH_IN = 1;
    private static final int BREATH_OUT = 2;
    /**
     * Alpha added per fade-in frame: from 1, forty frames reach 201, where onDraw leaves the
     * fade-in.
     */
    private static final float STEP = 5;
    /**
     * The rings may move inward by (1 - 0.96) / 2 of mWidth, so the breathing swing is 2 percent
     * of the inner diameter.
     */
    private static final float BREATHING_PERCENT = 0.96f;
    private static final int PURPLE_WHITE_SPACE = 5;
    private static final int PINK_LILAC_SPACE = 60;
    /**
     * Total margin, in dp, between the view edge and the inner circle; half of it lies on each
     * side.
     */
    private static final int PURPLE_LILAC_DOUBLE_SPACE = 150;

    private boolean isBreathing;
    private float mPurpleLineWidth;
    private float mWhiteLineWidth;
    private float mTwoCircleSpace;
    private RectF mRectPurple;
    private RectF mRectWhite;
    private RectF mRectBlack;
    /**
     * Fade-in progress, also used as the ring alpha; 0 means the delayed start has not fired yet.
     */
    private float mAlpha;
    private float mDensity;
    private Paint mPaintPurple;
    private Paint mPaintWhite;
    private Paint mPaintPink;
    private float mPurple;
    private float mWhite;
    /**
     * Current inward offset of the breathing rings, kept between 0 and mMaxDistance.
     */
    private float mDistance;
    private float mMaxDistance;
    private int mBreathState = BREATH_OUT;
    private Bitmap mResBitmap;
    private Bitmap mDesBitmap;
    private boolean isRecording;
    private CallBack mCallBack;
    private float mVolume;
    private float mPinkRadius ;
    private float mPinkMinWidth;
    private float mPinkMaxWidth;
    private float mWhiteRadius;
    /**
     * Icon animation phase: 0 is the first large pop, 1 a smaller second bounce, 2 follows the
     * volume.
     */
    private int mMatrixAnimTime;
    private boolean isMatrixIncrease = true;
    /**
     * Counts which zoom pass getDesMatrix is in; it picks the step size and the peak scale.
     */
    private int mScaleTime;
    private float mMatrixScale;
    private boolean ifSartDrawLilacCircle;
    private float mLilacInRadius;
    private float mLilacOutRadius;
    private boolean isLilacIn = true;
    private long mTime;
    private boolean mLalicPeriod;
    private float mBlack;
    private boolean mDrawBlack;
    private float mPurpleRadius;
    private boolean mPurpleBreathIn = true;
    private boolean mPurpleBreath = false;
    /**
     * Inner diameter, set once in onLayout as the view size minus 150 dp.
     */
    private int mWidth;
    private int mHeight;

    public CircleButton(Context context) {
        super(context);
        init();
    }

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public static interface CallBack{
        /**
         * alphaIn动画执行完之后onAnimationEnd方法会被调用*/
        void onAnimationEnd();
        void onBreathIn();
        void onBreathOut();
        void onCircleAlphaIn();
    }

    public void addCallBack(CallBack cb){
        mCallBack = cb;
    }

    /**
     * Buckets loudness into nine steps from 0 to 8, which changeRecordingMatrix and
     * changePinkRadius turn into target sizes; for example 0.62 falls between 0.6 and 0.65 and
     * gives 4.
     */
    public void setVolume(double volume){
        if(volume < 0.4){
            mVolume = 0;
        }else if(volume < 0.5){
            mVolume = 1;
        }else if(volume < 0.55){
            mVolume = 2;
        }else if(volume < 0.6){
            mVolume = 3;
        }else if(volume < 0.65){
            mVolume = 4;
        }else if(volume < 0.7){
            mVolume = 5;
        }else if(volume < 0.75){
            mVolume = 6;
        }else if(volume < 0.8){
            mVolume = 7;
        }else{
            mVolume = 8;
        }
    }

    private void init(){
        mDensity = getResources().getDisplayMetrics().density;
        mTwoCircleSpace = 1.3f * mDensity;
        mWhiteLineWidth = 2.1f * mDensity;
        mPurpleLineWidth = 1.3f * mDensity;
        // Starts below zero so the white disc stays hidden while the purple disc starts to grow;
        // at 4 dp per frame it reaches zero or more on the fifth frame.
        mWhiteRadius = -17 * mDensity;

        mAlpha = 0;
        mPaintWhite = new Paint();
        mPaintWhite.setAntiAlias(true);
        mPaintWhite.setStyle(Paint.Style.STROKE);
        mPaintWhite.setColor(0xffffffff);
        mPaintWhite.setStrokeWidth(mWhiteLineWidth);

        mPaintPink = new Paint();
        mPaintPink.setAntiAlias(true);
        mPaintPink.setStyle(Paint.Style.FILL);
        // The pink disc starts fully transparent; drawPink raises its alpha frame by frame.
        mPaintPink.setColor(Color.argb(0, 0x74, 0x58, 0xB0));

        mPaintPurple = new Paint();
        mPaintPurple.setAntiAlias(true);
        mPaintPurple.setStyle(Paint.Style.STROKE);
        mPaintPurple.setColor(Color.argb(204, 0xA5, 0x7C, 0xD2));
        mPaintPurple.setStrokeWidth(mPurpleLineWidth);
        setWillNotDraw(false);
    }

    private Paint getPurplePaint(){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(204, 0xA5, 0x7C, 0xD2));
        return paint;
    }

    private Paint getWhitePaint(){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        paint.setAlpha(204);
        return paint;
    }
    private Paint getBlackPaint(){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xff000000);
        paint.setAlpha(60);
        return paint;
    }

    private Paint getLilacPaint(boolean in, float radius){
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if(in){
            paint.setStyle(Paint.Style.FILL);
        }else{
            paint.setStyle(Paint.Style.STROKE);
            // A stroke is centred on the radius, so this width puts the ring's outer edge at width
            // / 2 - 1 dp, and the ring gets thinner as the radius grows.
            paint.setStrokeWidth(getWidth() - 2*radius - 2 * mDensity);
        }
        paint.setColor(Color.argb(20, 0xA5, 0x7C, 0xD2));
        return paint;
    }

    /**
     * Leaving recording resets every recording animation, so the next recording starts over.
     */
    public void setRecording(boolean recording){
        isRecording = recording;
        if(!isRecording){
            resetStatus();
        }
        invalidate();
    }

    /**
     * The ring paint alpha needs no reset here, because startBreathing applies mAlpha to it again
     * on every frame.
     */
    private void resetStatus(){
        mPurpleRadius = 0;
        mLilacInRadius = mWidth / 2f - 2 * mDensity;
        mLilacOutRadius = (getWidth() + mWidth) / 4f;
        mWhiteRadius = -17 * mDensity;

        mMatrixScale = 0;
        mMatrixAnimTime = 0;
        isMatrixIncrease = true;
        mScaleTime = 0;
        mPaintPink.setAlpha(0);;
        ifSartDrawLilacCircle = false;
        isLilacIn = true;
        mLalicPeriod = false;
        mTime = 0;
        mPinkRadius = getWidth() / 2f - PINK_LILAC_SPACE * mDensity;
        mDrawBlack = false;

        mPurpleBreathIn = true;
        mPurpleBreath = false;
    }

    /**
     * Draws the rings inset by mDistance, with a dark filled disc while the view is pressed, then
     * moves the inset by 0.12 px toward its current limit; with mWidth 300 the limit is 6 px, so
     * each half breath takes 50 frames.
     */
    private void startBreathing(Canvas canvas){
        initPaintAlpha();
        canvas.drawArc(mRectPurple, 270, 360, false, mPaintPurple);
        canvas.drawArc(mRectWhite, 270, 360, false, mPaintWhite);
        if(mDrawBlack) {
            canvas.drawArc(mRectBlack, 270, 360, true, getBlackPaint());
        }

        // Runs only on the first breathing frame, which marks the end of the fade-in for the
        // callback.
        if(!isBreathing){
            isBreathing = true;
            if(mCallBack != null){
                mCallBack.onAnimationEnd();
                mCallBack.onBreathOut();
            }
        }

        // At either limit the state flips and the matching callback fires, and mDistance does not
        // move on that frame.
        switch(mBreathState) {
            case BREATH_IN:
                if (mDistance <= 0) {
                    mBreathState = BREATH_OUT;
                    if(mCallBack != null)
                        mCallBack.onBreathOut();
                }else{
                    mDistance -= 0.12f;
                }
                break;
            case BREATH_OUT:
                if(mDistance >= mMaxDistance){
                    mBreathState = BREATH_IN;
                    if(mCallBack != null)
                        mCallBack.onBreathIn();
                }else{
                    mDistance += 0.12f;
                }
                break;
        }

        // The rectangles are built after drawing, so the new offset shows on the next frame.
        mRectPurple = new RectF(
                mPurple + mDistance,
                mPurple + mDistance,
                getWidth() - mPurple - mDistance,
                getHeight() - mPurple - mDistance);

        mRectWhite = new RectF(
                mWhite + mDistance,
                mWhite + mDistance,
                getWidth() - mWhite - mDistance,
                getHeight() - mWhite - mDistance);

        mRectBlack = new RectF(
                mBlack + mDistance,
                mBlack + mDistance,
                getWidth() - mBlack - mDistance,
                getHeight() - mBlack - mDistance);

        invalidate();
    }

    /**
     * While mAlpha is 0 nothing is drawn; after 800 ms the posted task sets it to 1, and later
     * frames step it by STEP.
     */
    private void startAlphaIn(Canvas canvas){
        if(mAlpha == 0){
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mCallBack != null){
                        mCallBack.onCircleAlphaIn();
                    }
                    mAlpha += 1;
                    invalidate();
                }
            }, 800);
        }else{
            initPaintAlpha();
            canvas.drawArc(mRectPurple, 270, 360, false, mPaintPurple);
            canvas.drawArc(mRectWhite, 270, 360, false, mPaintWhite);
            mAlpha += STEP;
            invalidate();
        }
    }

    /**
     * Frees the bitmaps of the previous recording frame, because drawEarPhone and startRecording
     * create new ones on every frame.
     */
    private void recycle(){
        if(mResBitmap != null ){
            mResBitmap.recycle();
            mResBitmap = null;
        }
        if(mDesBitmap != null ){
            mDesBitmap.recycle();
            mDesBitmap = null;
        }
    }

    /**
     * Moves the icon scale toward 0.7 + 0.1 × volume: upward by half the gap, downward by a fifth.
     * For example, from 1.0 with volume 8 the target is 1.5 and the new scale is 1.25.
     */
    private void changeRecordingMatrix(){
        float max = 0.7f + 0.1f * mVolume;
        if(max > mMatrixScale){
            mMatrixScale += (max - mMatrixScale) / 2f;
        }else{
            mMatrixScale -= (mMatrixScale - max)/ 5f;
        }
    }

    /**
     * Phase 0 grows by 0.13 per frame to 1.5, then shrinks by 0.11 to 0.85 and enters phase 1;
     * phase 1 grows by 0.1 to 1.07, then shrinks by the larger second step, and once the scale is
     * 1.0 or below it enters phase 2, where the volume drives the scale from wherever it ended.
     */
    private Matrix getDesMatrix(){
        final float MAX_ZOOM_SIZE = 1.5f;
        final float MAX_ZOOM_SIZE2 = 1.07f;
        final float ZOOM_STEP = 0.1f;
        final float ZOOM_STEP2 = 0.13f;
        final float ZOOM_SLOW_STEP = 0.11f;
        final float ZOOM_SLOW_STEP2 = 0.9f;
        final float ZOOM_IN_SIZE = 0.85f;
        Matrix matrix = new Matrix();
        if(mMatrixAnimTime == 2){
            changeRecordingMatrix();
            matrix.postScale(mMatrixScale, mMatrixScale);
        }else if(isMatrixIncrease){
            if(mScaleTime == 0){
                mMatrixScale += ZOOM_STEP2;
            }else{
                if(mScaleTime == 1){
                    mScaleTime ++;
                }
                mMatrixScale += ZOOM_STEP;
            }
            if(mMatrixScale >= (mScaleTime == 2 ? MAX_ZOOM_SIZE2 : MAX_ZOOM_SIZE)){
                mMatrixScale = mScaleTime == 2 ? MAX_ZOOM_SIZE2 : MAX_ZOOM_SIZE;
                isMatrixIncrease = false;
            }
            matrix.postScale(mMatrixScale, mMatrixScale);
        }else{
            if(mScaleTime == 0){
                mScaleTime ++;
            }

            if(mScaleTime == 1){
                mMatrixScale -= ZOOM_SLOW_STEP;
            }else{
                mMatrixScale-= ZOOM_SLOW_STEP2;
            }
            // The frame that enters phase 2 draws the icon at its natural size.
            if(mMatrixScale <= 1.0f && mMatrixAnimTime == 1){
                mMatrixAnimTime = 2;
                matrix.postScale(1, 1);
                return matrix;
            }
            if(mMatrixScale <= ZOOM_IN_SIZE){
                mMatrixScale = ZOOM_IN_SIZE;
                mMatrixAnimTime ++;
                isMatrixIncrease = true;
            }
            matrix.postScale(mMatrixScale, mMatrixScale);
        }
        return matrix;
    }

    private void drawEarPhone(Canvas canvas){
        // Scaling with a new bitmap each frame means the icon is centred by its scaled size rather
        // than by the view's origin.
        mDesBitmap = Bitmap.createBitmap(mResBitmap, 0, 0, mResBitmap.getWidth(), mResBitmap.getHeight(), getDesMatrix(), true);
        float left = (getWidth() - mDesBitmap.getWidth()) / 2f;
        float top = (getHeight() - mDesBitmap.getHeight()) / 2f;
        canvas.drawBitmap(mDesBitmap, left, top, null);
    }

    private void drawPink(Canvas canvas){
        // getAlpha returns an int and Math.round rounds .5 up, so alpha in fact rises by 1 per
        // frame, for example 10 to 10.5 to 11, up to 102.
        float alpha = mPaintPink.getAlpha();
        if(alpha < 102){
            alpha += 0.5f;
            if(alpha >= 102){
                alpha = 102;
            }
        }
        // The lilac halo starts once the pink disc is past alpha 51, about fifty frames in.
        if(!ifSartDrawLilacCircle && alpha > 51){
            ifSartDrawLilacCircle = true;
        }
        mPaintPink.setAlpha(Math.round(alpha));
        int width = getWidth();
        int height = getHeight();
        changePinkRadius();
        canvas.drawCircle(width/2f, height/2f, mPinkRadius, mPaintPink);
    }

    private void changePinkRadius(){
        final int MAX_A = 8;
        // Target radius moves linearly from mPinkMinWidth at volume 0 to mPinkMaxWidth at volume
        // 8; it is eased like the icon scale, up by half the gap and down by a fifth.
        float a = mPinkMinWidth + (mPinkMaxWidth - mPinkMinWidth)* mVolume / MAX_A;
        if(a > mPinkRadius){
            mPinkRadius += (a - mPinkRadius) / 2;
        }else{
            mPinkRadius -= (mPinkRadius - a)/ 5;
        }
    }

    /**
     * Each cycle grows a filled disc by 2 dp per frame, then grows a ring whose outer edge stays
     * fixed, then pauses for one second; no halo is drawn during the pause.
     */
    private void drawLilacCircle(Canvas canvas){
        if(mLalicPeriod){
            // The first paused frame only records the time; later frames return until 1000 ms have
            // passed.
            if(mTime == 0){
                mTime = System.currentTimeMillis();
                return;
            }
            if((System.currentTimeMillis() - mTime) < 1000) return;
            mTime = 0;
            mLalicPeriod = false;
        }
        int width = getWidth();
        int height = getHeight();
        if(isLilacIn){
            mLilacInRadius += 2 * mDensity;
            if(mLilacInRadius >= (width / 2f - 2 * mDensity)){
                mLilacInRadius = width / 2f - 2 * mDensity;
                // The ring starts midway between the inner circle radius and half the view width.
                mLilacOutRadius = (mWidth + width) / 4f;
                isLilacIn = false;
            }
            canvas.drawCircle(width/2f, height/2f, mLilacInRadius, getLilacPaint(true, 0));
        }else{
            mLilacOutRadius += 2 * mDensity;
            if(mLilacOutRadius >= width / 2f - 2 * mDensity){
                mLilacOutRadius = width / 2f - 2 * mDensity;
                mLilacInRadius = mWidth / 2f - 2 * mDensity;
                isLilacIn = true;
                mLalicPeriod = true;
            }
            canvas.drawCircle(width/2f, height/2f, mLilacOutRadius, getLilacPaint(false, mLilacOutRadius));
        }
    }

    /**
     * Once the purple disc is full size it swings by 0.2 px per frame between mWidth / 2 -
     * mMaxDistance and mWidth / 2 + mMaxDistance.
     */
    private void changePurpleRadius(){
        if(mPurpleBreathIn){
            mPurpleRadius += 0.2;
            if(mWidth / 2f + mMaxDistance < mPurpleRadius){
                mPurpleRadius = mWidth / 2f + mMaxDistance;
                mPurpleBreathIn = false;
            }
        }else{
            mPurpleRadius -= 0.2;
            if(mWidth / 2f - mMaxDistance > mPurpleRadius){
                mPurpleRadius = mWidth / 2f - mMaxDistance;
                mPurpleBreathIn = true;
            }
        }
    }

    /**
     * First fades the rings by 20 alpha per frame, about ten frames from 201; only at zero alpha
     * do the discs, pink layer and icon start.
     */
    private void startRecording(Canvas canvas){
        final int STEP = 20;
        recycle();
        if(ifSartDrawLilacCircle){
            drawLilacCircle(canvas);
        }
        int alpha = mPaintPurple.getAlpha();
        if(alpha > 0){
            alpha -= STEP;
            if(alpha < 0){
                alpha = 0;
            }
        }else{
            alpha = 0;
        }
        if(alpha == 0){
            // The purple disc grows by 7 dp per frame to mWidth / 2; the icon and the pink disc
            // appear only after it is full size.
            if(mPurpleRadius < mWidth / 2f && !mPurpleBreath){
                mPurpleRadius += 7 * mDensity;
                if(mPurpleRadius >= mWidth / 2f){
                    mPurpleRadius = mWidth / 2f;
                    mPurpleBreath = true;
                }
            }else{
                // Decoded again on each frame because recycle freed the previous copy at the start
                // of this method.
                mResBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.music_identify_icon_ear);
                drawPink(canvas);
            }
            if(mWhiteRadius < mWidth / 2f - 5 * mDensity){
                mWhiteRadius += 4 * mDensity;
                if(mWhiteRadius >= mWidth / 2f - 5 * mDensity){
                    mWhiteRadius = mWidth / 2f - 5 * mDensity;
                }
            }
            if(mPurpleBreath){
                changePurpleRadius();
            }

            canvas.drawCircle(getWidth()/2f, getHeight()/2f, mPurpleRadius, getPurplePaint());
            // Skipped while the white radius is still below zero from its start value.
            if(mWhiteRadius >= 0) canvas.drawCircle(getWidth()/2f, getHeight()/2f, mWhiteRadius, getWhitePaint());
            if (mResBitmap != null) {
                drawEarPhone(canvas);
            }
        }else{
            mPaintPurple.setAlpha(alpha);
            mPaintWhite.setAlpha(alpha);
            canvas.drawArc(mRectPurple, 270, 360, false, mPaintPurple);
            canvas.drawArc(mRectWhite, 270, 360, false, mPaintWhite);
        }

        invalidate();
    }

    private void initPaintAlpha(){
        mPaintWhite.setAlpha((int)(Math.floor(mAlpha)));
        mPaintPurple.setAlpha((int)Math.floor(mAlpha));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only on the first layout, so later size changes keep the first values.
        if(mWidth == 0 || mHeight == 0){
            int space = (int) (PURPLE_LILAC_DOUBLE_SPACE * mDensity);
            mWidth = getWidth() - space;
            mHeight = getHeight() - space;
            mLilacInRadius = mWidth / 2f - 2 * mDensity;
            mLilacOutRadius = (getWidth() + mWidth) / 4f;

            // For example, density 2 and a width of 600 give a space of 300, mWidth 300 and
            // mMaxDistance 6.
            mMaxDistance = (float) mWidth * (1 - BREATHING_PERCENT) / 2;
            // Half the stroke is added so the whole purple stroke lies inside the margin.
            mPurple = mPaintPurple.getStrokeWidth() / 2 + space / 2f;
            mPinkRadius = getWidth() / 2f - PINK_LILAC_SPACE * mDensity;
            mPinkMinWidth = mPinkRadius - 7.5f;
            mPinkMaxWidth = mPinkRadius + PINK_LILAC_SPACE * mDensity / 2 ;


            mRectPurple = new RectF(
                    mPurple,
                    mPurple,
                    getWidth() - mPurple,
                    getHeight() - mPurple);
            // The white ring sits just inside the purple stroke, separated by mTwoCircleSpace.
            mWhite = mPaintPurple.getStrokeWidth() + space / 2f + mTwoCircleSpace + mPaintWhite.getStrokeWidth() / 2;
            mRectWhite = new RectF(
                    mWhite,
                    mWhite,
                    getWidth() - mWhite,
                    getHeight() - mWhite);
            // One white stroke width less inset than the white ring, so the pressed disc reaches a
            // little past the white ring.
            mBlack = mWhite - mPaintWhite.getStrokeWidth();
            mRectBlack = new RectF(
                    mBlack,
                    mBlack,
                    getWidth() - mBlack,
                    getHeight() - mBlack);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fade-in always runs first; after it, isRecording picks recording or breathing on
        // every frame.
        if(mAlpha < 201){
            startAlphaIn(canvas);
        } else if(isRecording){
            startRecording(canvas);
        }else{
            startBreathing(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the pressed state of the dark overlay changes here; the breathing loop reads it on
        // its next frame.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                mDrawBlack = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDrawBlack = false;
                break;
        }
        return super.onTouchEvent(event);
    }
}
