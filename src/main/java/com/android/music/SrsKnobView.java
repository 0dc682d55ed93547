/*
 * Draws a circular knob whose sweep runs from 0 to 270 degrees and turns finger drags into that
 * sweep angle. An angle arrives in one of two ways. setAngle scales a 0..1 fraction by 270 and
 * raises a one-shot flag. A touch move measures the angle from a fixed start point on the
 * lower-left of the ring to the finger, through getArfa and getBetweenAngle, stores it and
 * notifies the DegreeListener. onDraw rotates the canvas by the current angle about the circle
 * centre, which carries the two dots round the ring, and then draws a matching arc.
 */
package com.android.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SrsKnobView extends View{
    
    private final String mTAG = "touchpaint";
    private Paint mPaint;
    private Bitmap mBgBitmap,mRedPointBitmap,mWhitePointBitmap;
    private float mWhitePointRadius = 0,mRedPointRadius = 0;
    /**
     * mSaveAngle is the angle shown on ordinary redraws, and mSetAngle is a pending value from
     * setAngle that onDraw uses once.
     */
    private int mNewAngle,mSetAngle,mSaveAngle,mWhitePointAngle;
    /**
     * The circle centre used throughout is (mCircleR + mMarginLeftDistance, mCircleR +
     * mMarginTopDistance); only the left margin comes from resources.
     */
    private int mCircleR,mMarginLeftDistance,mMarginTopDistance = 5;
    /**
     * Inward offset of the red dot from the white dot, measured along the start diagonal toward
     * the centre.
     */
    private float mDistance;
    private RectF mRectF;
    private Boolean mIsResponTouchEvent = true;
    /**
     * True only between a setAngle call and the next onDraw, which clears it.
     */
    private boolean mIsSetAngle = false;

    private DegreeListener mDegreeListener;
    public interface DegreeListener {
        public void onDegreeChange(int deg);
    }
    
    public SrsKnobView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SrsKnobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SrsKnobView(Context context) {
        super(context);
        requestFocus();
        init(context);
    }

    /**
     * Field initializers such as mStartF and mSqrt2To2 run before any constructor body, so they
     * are ready here even though they are declared further down.
     */
    public void init(Context context){
        mPaint = new Paint();
        mPaint.setAntiAlias(true);       
        mPaint.setDither(true);            
        mPaint.setColor(android.graphics.Color.WHITE);                   
        mPaint.setStyle(Paint.Style.STROKE);  
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);    
        mPaint.setStrokeWidth(1);
        
        mBgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_setting_slider1_bg);
        mRedPointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_setting_slider1_reddot);
        mWhitePointBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_setting_slider1_lightdot);
        mWhitePointRadius = (float) (mWhitePointBitmap.getWidth() / 2);
        mRedPointRadius = (float) (mRedPointBitmap.getWidth() / 2);
        // The radius is half the background width, so the ring is taken to fill the bitmap's
        // width.
        mCircleR = (mBgBitmap.getWidth() / 2);
        mDistance = context.getResources().getDimension(R.dimen.srsknobview_distance);
        mMarginLeftDistance = (int) context.getResources().getDimension(R.dimen.margin_left_distance);
        mWhitePointAngle = (int) context.getResources().getDimension(R.dimen.while_point_angle);
        // The start point lies 45 degrees below-left of the centre, at x = centre − R·√2/2 and y =
        // centre + R·√2/2, truncated to int; with R = 100 and a left margin of 5 it is (34, 175).
        mStartF.x = (int) ((1 - Math.sqrt(2) / 2) * mCircleR + mMarginLeftDistance);
        mStartF.y = (int) ((1 + Math.sqrt(2) / 2) * mCircleR + mMarginTopDistance);

        float left = (float) mMarginLeftDistance;
        float top = (float) mMarginTopDistance;
        float right = (float) mBgBitmap.getWidth() + mMarginLeftDistance;
        float bottom = (float) mBgBitmap.getHeight() + mMarginTopDistance;
        // The arc's oval matches the background bitmap's bounds, so drawArc follows the same ring.
        mRectF = new RectF(left,top,right,bottom);
        invalidate();
    }
    
    private float mSqrt2 = FloatMath.sqrt(2);
    private float mSqrt2To2 = (mSqrt2/2); 
    /**
     * onDraw 用于绘制滚动圆和掠过弧度
     */
    @Override
    public void onDraw(Canvas canvas){ 
        canvas.drawBitmap(mBgBitmap, mMarginLeftDistance, mMarginTopDistance, null);
        // 根据setAngle设置的弧度绘制掠过弧度
        if (mIsSetAngle) {              
            canvas.save();
            mPaint.setAntiAlias(true); 
            //以圆形背景中心为圆心旋转画布
            canvas.rotate(mSetAngle, mCircleR+mMarginLeftDistance, mCircleR+mMarginTopDistance);
  
            //绘制小的红色球
            canvas.drawBitmap(mRedPointBitmap, (1-mSqrt2To2)*mCircleR + mMarginLeftDistance + mSqrt2To2*mDistance-mRedPointRadius,
                    (mSqrt2To2+1)*mCircleR + mMarginTopDistance- mSqrt2To2*mDistance-mRedPointRadius, mPaint);
            //绘制大的白色球，浅色
            canvas.drawBitmap(mWhitePointBitmap, (1-mSqrt2To2)*mCircleR+mMarginLeftDistance - mWhitePointRadius, 
                    (mSqrt2To2+1)*mCircleR + mMarginTopDistance - mWhitePointRadius, mPaint);
            canvas.restore(); 
            //绘制弧度     
            canvas.drawArc(mRectF, 133, mSetAngle, false, mPaint);
            // The pending angle is moved into mSaveAngle so that later redraws take the else
            // branch and keep showing it.
            mIsSetAngle = false;      
            mSaveAngle = mSetAngle;
            mSetAngle = 0;
 
        } else {                
                // Clamps the sweep so neither the dots nor the arc go past 270 degrees.
                if (mSaveAngle > 270){
                    mSaveAngle = 270;
                }
                canvas.save();             
                mPaint.setAntiAlias(true);              
                // A positive rotation turns clockwise on screen, which matches drawArc's positive
                // sweep below.
                canvas.rotate(mSaveAngle, mCircleR+mMarginLeftDistance, mCircleR+mMarginTopDistance);
                //绘制小的红色球
                canvas.drawBitmap(mRedPointBitmap, (1-mSqrt2To2)*mCircleR + mMarginLeftDistance + mSqrt2To2*mDistance-mRedPointRadius,
                        (mSqrt2To2+1)*mCircleR+mMarginTopDistance - mSqrt2To2*mDistance - mRedPointRadius, mPaint);
                //绘制大的白色球，浅色
                canvas.drawBitmap(mWhitePointBitmap,(1-mSqrt2To2)*mCircleR + mMarginLeftDistance - mWhitePointRadius, 
                        (mSqrt2To2+1)*mCircleR+ mMarginTopDistance - mWhitePointRadius, mPaint );
                canvas.restore(); 
                //绘制弧度                  
                canvas.drawArc(mRectF, 133, mSaveAngle, false, mPaint);
                Log.d(mTAG, "mSaveAngle   ondraw = "+mSaveAngle);
            
        }
    }
    
    private PointF mMoveF = new PointF();        
    private PointF mStartF = new PointF();
    /**
     * 获取手指坐标，并计算手指滑动的角度
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        
                // When touch is turned off, events are still consumed by the return true below but
                // nothing changes.
                if (mIsResponTouchEvent){
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:break;
                        case MotionEvent.ACTION_MOVE:          
                                mMoveF.x = (int)event.getX();
                                mMoveF.y = (int)event.getY();                  
                                mNewAngle = getArfa(mStartF, mMoveF);
                                // getArfa can return up to 359, so any result of 270 or more is
                                // dropped and the knob stays at the last accepted angle.
                                if (mNewAngle<270){
                                    mSaveAngle = mNewAngle;
                                    if(mDegreeListener != null){
                                        mDegreeListener.onDegreeChange(mSaveAngle);
                                    }
                                    invalidate();
                                }
                                break;
                        case MotionEvent.ACTION_UP:
                                mMoveF.x = 0;
                                mMoveF.y = 0;
                                break;
                        default:
                          break;
                     }
                }
        // Returning true from ACTION_DOWN is what makes the view receive the gesture's later MOVE
        // events.
        return true;
    }
    
    //求从起始点startF到手指所在点endF掠过的角度
    public int getArfa(PointF startF,PointF endF){
        // a1 and b1 describe the line through the centre and the start point, y = a1·x + b1; for
        // the lower-left start a1 is close to −1.
        float a1 = (mCircleR + mMarginTopDistance - startF.y) / (mCircleR + mMarginLeftDistance - startF.x);
        float b1 = (float) (mCircleR + mMarginTopDistance) - (float) (mCircleR+mMarginLeftDistance) * a1;
        float pointY = endF.x*a1 + b1;
        int angle = getBetweenAngle(startF, endF);
        // The test asks whether the finger lies below the diameter through the start point, in
        // screen coordinates. getBetweenAngle only returns 0..180, so fingers on that side are
        // mapped to 360 minus the result. Example with centre (105, 105) and R = 100: a finger at
        // (205, 105) gives pointY ≈ 6.4 < 105, so 135 becomes 225. A finger at (5, 105) gives
        // pointY ≈ 203.6, so its value stays as it is.
        if (pointY < endF.y){
            angle = 360-angle;
        }
        return angle;
    }
    
    //计算两点间的距离
    public  double chordLength(float px, float py, float qx, float qy) {
        return Math.hypot(py - qy, px - qx);
    }
    
    //计算两点间的角度
    public int getBetweenAngle(PointF startF,PointF endF) {
        // Projects the start point and the finger onto the circle along their radii, then turns
        // the chord between the two projections into a central angle of 0..180 degrees.
        PointF stF = new PointF();       
        PointF enF = new PointF();

        float a1 = (mCircleR + mMarginTopDistance - startF.y) / (mCircleR + mMarginLeftDistance - startF.x);
        float b1 = (float) (mCircleR + mMarginTopDistance) - (float) (mCircleR+mMarginLeftDistance) * a1;     
        // Touch coordinates are whole pixels, so half a pixel keeps the slope finite on the centre line.
        float endX = (endF.x == mCircleR + mMarginLeftDistance) ? endF.x + 0.5f : endF.x;
        float a2 = (mCircleR + mMarginTopDistance - endF.y)/(mCircleR + mMarginLeftDistance - endX);
        float b2 = (float) (mCircleR + mMarginTopDistance) - (float) (mCircleR+mMarginLeftDistance) * a2;
        
        // Substituting y = a·x + b into (x − cx)² + (y − cy)² = R² gives e·x² + f·x + g = 0. The
        // two roots are the ends of the diameter through the given point.
        float  e1 = a1 * a1 + 1;
        float  f1 = 2*((b1 * a1) - (mCircleR+mMarginTopDistance) * a1 - (mCircleR+mMarginLeftDistance));
        float  g1 = (float)((mCircleR+mMarginLeftDistance) * (mCircleR+mMarginLeftDistance)) + (b1 - 
                     mCircleR - mMarginTopDistance) * (b1 - mCircleR - mMarginTopDistance) - mCircleR * mCircleR;
        
        float  e2 = a2 * a2 + 1;
        float  f2 = 2*((b2 * a2) - (mCircleR+mMarginTopDistance) * a2 - (mCircleR+mMarginLeftDistance));
        float  g2 = (float)((mCircleR+mMarginLeftDistance) * (mCircleR+mMarginLeftDistance)) + (b2 - 
                      mCircleR - mMarginTopDistance) * (b2 - mCircleR - mMarginTopDistance) - mCircleR * mCircleR;
                         
        double x11 = (-f1 + FloatMath.sqrt((f1 * f1 -4  * e1 * g1)))/(2 * e1);   
        double x12 = (-f1 - FloatMath.sqrt((f1 * f1 -4  * e1 * g1)))/(2 * e1);      double y11 = a1*x11 + b1;
              double y12 = a1*x12 + b1;
        double x21 = (-f2 + FloatMath.sqrt((f2 * f2 -4  * e2 * g2)))/(2 * e2);  
        double x22 = (-f2 - FloatMath.sqrt((f2 * f2 -4  * e2 * g2)))/(2 * e2);           
        double y21 = a2*x21 + b2;
        double y22 = a2*x22 + b2; 

        double c11 = chordLength((float) x11, (float) y11, startF.x, startF.y);
        double c12 = chordLength((float) x12, (float) y12, startF.x, startF.y);
        double c21 =  chordLength((float) x21, (float) y21, endF.x, endF.y);
        double c22 =  chordLength((float) x22, (float) y22, endF.x, endF.y);
       
        // Of the two diameter ends, the one nearer the original point is the projection on that
        // point's side of the centre.
        if(c11 <= c12){
            stF.x = (float) x11;
            stF.y = (float) y11;
        } else {
            stF.x = (float) x12;
            stF.y = (float) y12; 
        }
        if (c21 <= c22){
            enF.x = (float) x21 ;
            enF.y = (float) y21;
        } else {
            enF.x = (float) x22 ;
            enF.y = (float) y22;
        }
        // A chord c spans a central angle θ with c = 2R·sin(θ/2), so θ = 2·asin(c / 2R). Example:
        // projections (33.8, 175.2) and (205, 105) give c ≈ 185.1, asin(0.925) ≈ 67.7°, and the
        // method returns 135.
        double d = chordLength(stF.x, stF.y, enF.x, enF.y)/2 ;
        double  sita = Math.asin(d / mCircleR);
        double temp = 180*sita/Math.PI;

        return (int) (2*temp);    
    }
    public void setAngle(double degree) {
        mIsSetAngle = true;
        // degree is a fraction of the full sweep; for example 0.5 gives 135.
        mSetAngle = (int)(degree*270);
        Log.i(mTAG, "mSetAngle--- "+mSetAngle);
        invalidate();
    }
    
    public void isResponTouchEvent(Boolean isResponTouchEvent){
        mIsResponTouchEvent = isResponTouchEvent;
    }

    /**
     * Only one listener is held, so each call replaces the previous one.
     */
    public void registerDegListener(DegreeListener d){
        mDegreeListener = d;
    }
    
    }
