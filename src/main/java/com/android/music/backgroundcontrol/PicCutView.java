/*
 * A cropping view: it draws a bitmap that can be scaled and panned beneath a dimmed overlay with a
 * transparent window, either a rectangle or, in user-icon mode, a circle. The constructors size
 * the rectangle from the display metrics. onSizeChanged centres it and builds the overlay, and
 * setBitmap derives the starting scale from getMinScale. Drag and pinch events update the shared
 * offset (mMoveX/mMoveY) and mScale, each clamped so the picture keeps covering the window, then
 * invalidate so onDraw repaints. setIsUserIcon and setCirclePosition must be called before layout
 * and before setBitmap, because the overlay and the minimum scale read them.
 */
package com.android.music.backgroundcontrol;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.android.music.GnMusicApp;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;

public class PicCutView extends View {
    private String TAG = "PicCutView";
    /**
     * Fraction of the screen's width and height used for the rectangular window; a 1080x1920
     * screen gives 810x1440.
     */
    public static final float CUT_RECT_SCALE = 0.75f;
    /**
     * Owned by the view: setBitmap recycles the previous bitmap.
     */
    private Bitmap mPicBitmap;
    private int mWidth;
    private int mHeight;
    private int mPicWidth ;
    private int mPicHeight;
    private Rect mCutRect;
    private int mCutRectWidth;
    private int mCutRectHeight;
    private Paint mCutRectPaint;
    private Bitmap mCutRectBmp;
    private static final int CUTRECT_PAINT_COLOR = 0; 
    /**
     * Offset of the picture's centre from the view's centre, in pixels, kept within plus or minus
     * the current gap on each axis.
     */
    private float mMoveX = 0; 
    private float mMoveY = 0;
    /**
     * Last raw touch position; -1 means no position has been recorded yet.
     */
    private float mBeginX = -1;
    private float mBeginY = -1;
    /**
     * Finger distance at the last accepted pinch step; -1 after release, so the next pinch reseeds
     * it.
     */
    private float mBeginMove = 0;
    private float mScale ;
  
    private static final int FLAG_NONE = 0;
    private static final int FLAG_ZOOM = 1;
    /**
     * Becomes FLAG_ZOOM once a second finger goes down and returns to FLAG_NONE on any finger up
     * or cancel.
     */
    private int mToouchFlag;
    

    /**
     * Running product of pinch ratios, held between 0.5 and 4; setBitmap does not reset it.
     */
    private double mZoomNum=1;  //缩放比例
    /**
     * Set by setCirclePosition; onDraw treats (mPwidth/2, mPheight/2) as the circle centre.
     */
    private float mPwidth;
    private float mPheight;
    private int mIconRadius;  //圆大小
    private boolean isUserIcon = false;
    
    public PicCutView(Context context) {
        super(context);
        initParams(context);
        initPaint();
    }
    
    public PicCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
        initPaint();
    }

    /**
     * Recycles the old bitmap, so callers must not use it afterwards. The scale is recomputed, but
     * the offset and mZoomNum keep their values.
     */
    public void setBitmap(Bitmap bitmap){
        if(mPicBitmap != null && !mPicBitmap.isRecycled()){
            mPicBitmap.recycle();
        }
        mPicBitmap = bitmap;
        initScale();
        invalidate();
    }
    
    public float getScale(){
    	return mScale;
    	
    }
    
    public double getZoomNum() {
		return mZoomNum;
	}
    
    public float getMoveY() {
		return mMoveY;
	}
    
    public float getMoveX() {
		return mMoveX;
	}
    
    public int getViewWidth (){
        return mWidth;
    }
    
    public int getViewHeight (){
        return mHeight;
    }
    
    /**
     * Returns the left inset of the window, not a width; a 1080 px view with an 810 px window
     * gives 135.
     */
    public int getCutRectWidth (){
        return (mWidth - mCutRectWidth) / 2;
    }
    
    /**
     * Returns the top inset of the window, computed the same way from the heights.
     */
    public int getCutRectHeight (){
        return (mHeight - mCutRectHeight) / 2;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    	super.onSizeChanged(w, h, oldw, oldh);
    	LogUtil.i(TAG, "onSizeChanged\u6267\u884c\u4e86-----------");
    	mWidth = w;
        mHeight = h;
        // Centres the window; if the view is smaller than the window, these become negative.
        int left = (mWidth - mCutRectWidth) / 2;
        int top = (mHeight - mCutRectHeight) / 2;
        mCutRect = new Rect(left, top, left + mCutRectWidth, top + mCutRectHeight);
        // The overlay is rebuilt only here, so the mode must already be set.
        creatCutRectBg();
    }

    @Override
    protected void onDraw(Canvas canvas) {
    	LogUtil.i(TAG, "ondraw\u6267\u884c\u4e86-----------");
        if(canvas != null){
            if(mPicBitmap != null && !mPicBitmap.isRecycled()){
              //to center
                float x = (mWidth - mPicWidth * mScale ) / 2 + mMoveX;
                float y = (mHeight - mPicHeight* mScale) / 2  + mMoveY;
                Matrix matrix = new Matrix();
                matrix.postScale(mScale, mScale);
                
                // Keeps each picture edge at least one pixel beyond the circle on that side. With
                // px 1080 and radius 450, the right edge must pass 990 and x may not exceed 89.
                if (isUserIcon) {
                	float px = mPwidth;
                	float py = mPheight / 2;
                	
                	if ((x + mPicWidth * mScale) <= px / 2 + mIconRadius) {
                		x = px / 2 + mIconRadius - mPicWidth * mScale + 1;
                	}
                	if ((y + mPicHeight * mScale) <= py + mIconRadius) {
                		y = py + mIconRadius - mPicHeight * mScale + 1;
                	}
                	
                	if (x > px / 2 - mIconRadius) {
                		x = px / 2 - mIconRadius - 1;
                	}
                	
                	if (y > py - mIconRadius) {
                		y = py - mIconRadius - 1;
                	}
                }
                
                
                matrix.postTranslate(x, y);
                canvas.drawBitmap(mPicBitmap, matrix, new Paint());
            }
            if(mCutRectBmp != null){
                // Drawn after the picture so the dimming lies on top of it.
                canvas.drawBitmap(mCutRectBmp, 0, 0, new Paint());
            }
        }
    }

    private void initParams(Context context){
        // The context must be an Activity, otherwise this cast throws ClassCastException.
        Activity act = (Activity) context;
        DisplayMetrics metric = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int w = metric.widthPixels;
        int h = metric.heightPixels;
        mCutRectWidth = (int) (w * CUT_RECT_SCALE);
        mCutRectHeight = (int) (h * CUT_RECT_SCALE);
    }

    private void initPaint(){
        mCutRectPaint = new Paint();
        mCutRectPaint.setColor(CUTRECT_PAINT_COLOR);
        mCutRectPaint.setStrokeWidth(5);
        // CLEAR mode with colour 0 erases the pixels it covers to transparent, which punches the
        // window through the overlay.
        mCutRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mCutRectPaint.setAntiAlias(true);
    }

    private void creatCutRectBg(){
    	try {
    		// ARGB_8888 keeps an alpha channel, so cleared areas stay transparent. A zero size
    		// throws here; it is caught below, mCutRectBmp keeps its old value, and onDraw skips
    		// the overlay if that value is null.
    		mCutRectBmp = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        	Rect bgRect = new Rect(0, 0, mWidth, mHeight);
        	
        	Paint allbgPaint = new Paint();
        	// Translucent black that dims the whole view.
        	allbgPaint.setColor(0x60000000);
        	allbgPaint.setStrokeWidth(5);
        	allbgPaint.setAntiAlias(true);
        	
        	// 10 px larger than the window on every side; it is filled white and then its inside
        	// is cleared, leaving a 10 px frame.
        	Rect borderRect = new Rect(mCutRect.left - 10, mCutRect.top - 10,
        			mCutRect.right + 10, mCutRect.bottom + 10);
        	
        	
        	Canvas cv = new Canvas(mCutRectBmp);
        	cv.drawRect(bgRect, allbgPaint);
        
        	Paint whitePaint = new Paint();
        	whitePaint.setColor(0xAAFFFFFF);
        	whitePaint.setStrokeWidth(5);
        	whitePaint.setAntiAlias(true);
        
        	if (!isUserIcon) {
        		cv.drawRect(borderRect, whitePaint);
                cv.drawRect(mCutRect, mCutRectPaint);
        	} else {
        		Paint recPaint = new Paint();
            	recPaint.setStrokeWidth(5);
            	recPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            	recPaint.setAntiAlias(true);
            	recPaint.setColor(0);
            	
            	// A 151 dp white disc is drawn and a 150 dp disc is then cleared from it, leaving
            	// a 1 dp ring. mIconRadius also limits panning and zooming.
            	mIconRadius = (DisplayUtils.dip2px(GnMusicApp.getInstance(), 150));
            	
            	int iconRadius = DisplayUtils
						.dip2px(GnMusicApp.getInstance(), 151);
            	
            	cv.drawCircle(mWidth / 2.0f, mHeight / 2.0f, iconRadius, whitePaint);
            	cv.drawCircle(mWidth / 2.0f, mHeight / 2.0f, mIconRadius, recPaint);
        	}
        	
        	// With nothing drawn between them, save and restore leave the bitmap unchanged.
        	cv.save(Canvas.ALL_SAVE_FLAG);
        	cv.restore();
			
		} catch (Throwable e) {
			e.printStackTrace();
			Log.i(TAG, "creatCutRectBg: " + e.toString());
			Log.i(TAG, "creatCutRectBg: mWidth " + mWidth + ", mHeight " + mHeight);
		}
        
        
    }

    private void initScale(){
        if(mPicBitmap != null){
            mPicWidth  = mPicBitmap.getWidth();
            mPicHeight = mPicBitmap.getHeight();
            Log.i(TAG, "width " + mPicWidth + ", height " + mPicHeight);
            mScale = getMinScale();
        }
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean ret = true;
    	Log.i(TAG, "onTouchEvent" + event.getAction() );
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		// Raw screen coordinates make the drag deltas independent of where the view sits.
    		mBeginX = event.getRawX();
    		mBeginY = event.getRawY();
    		mToouchFlag = FLAG_NONE;
    		break;
    	// A second finger arrives: its distance is stored, so the following handleZoomMoveEvent
    	// call sees a ratio of 1.
    	case MotionEvent.ACTION_POINTER_2_DOWN:
    		mToouchFlag = FLAG_ZOOM;
    		float distX = event.getX(0) - event.getX(1);
    		float distY = event.getY(0) - event.getY(1);
    		mBeginMove = FloatMath.sqrt(distX * distX + distY * distY);
    		handleZoomMoveEvent(event);
    		break;
    	case MotionEvent.ACTION_MOVE:
    		handleMoveEvent(event);
    		break;
    	case MotionEvent.ACTION_UP:
    	case MotionEvent.ACTION_POINTER_1_UP:
    	case MotionEvent.ACTION_POINTER_2_UP:
    	case MotionEvent.ACTION_CANCEL:
    		// Clears every gesture anchor, so the next drag or pinch starts fresh.
    		mBeginX = -1;
    		mBeginY = -1;
    		mBeginMove = -1;
    		mToouchFlag = FLAG_NONE;
    		ret = super.onTouchEvent(event);
    		break;
    	default:
    		Log.i("aaa", "onTouchEvent" + event.getAction() );
    		ret = super.onTouchEvent(event);
    		break;
    	}
    	return ret;
    }
    
    private void handleMoveEvent(MotionEvent event){
        if(mToouchFlag == FLAG_NONE){
            handleSingleMoveEvent(event);
        }else{
            handleZoomMoveEvent(event);
        }
    }

    private void handleSingleMoveEvent(MotionEvent event){
        // With no stored anchor, the current point becomes the anchor and the first delta is zero.
        if(mBeginX < 0 || mBeginY < 0){
            mBeginX = event.getRawX();
            mBeginY = event.getRawY();
        }
        float x = mMoveX + event.getRawX() - mBeginX;
        float y = mMoveY + event.getRawY() - mBeginY;
        mBeginX = event.getRawX();
        mBeginY = event.getRawY();
        
        // Each gap is half of how much the scaled picture exceeds the window on that axis. A 1000
        // px scaled width against an 810 px window gives 95, so x stays within plus or minus 95.
        float xGap;
        float yGap;
        if (!isUserIcon) {
        	xGap = (mPicWidth * mScale - mCutRectWidth ) / 2;
            yGap = (mPicHeight *mScale - mCutRectHeight) / 2;
		} else {
			// In icon mode the bound is the half size minus the circle radius.
			xGap = mPicWidth * mScale / 2 - mIconRadius;
            yGap = mPicHeight *mScale / 2 - mIconRadius;
		}
        
        if (x >= xGap) {
        	x = xGap;
		} else if (x < -xGap) {
			x = -xGap;
		}
        
        if (y >= yGap) {
        	y = yGap;
		} else if (y < -yGap) {
			y = -yGap;
		}
        
        mMoveX = x;
        mMoveY = y;
        Log.i(TAG, "none mMoveX " + mMoveX + " mMoveY " + mMoveY);
        invalidate();
    }

    private void handleZoomMoveEvent(MotionEvent event){
    	try {
    		float distX = event.getX(0) - event.getX(1);
        	float distY = event.getY(0) - event.getY(1);       
        	float endMove = FloatMath.sqrt(distX * distX + distY * distY);
        	
        	if(mBeginMove < 0){
        		mBeginMove = endMove;
        	}
        	// Ratio of the current finger distance to the last one; 300 to 330 gives 1.1.
        	float scale = endMove / mBeginMove;

        		LogUtil.i(TAG, "scale-----------------:"+scale);
        	// Applied tentatively; the else branch divides it back out when the step is rejected.
        	mZoomNum = mZoomNum * scale;
        	// Accepts the step only if the running zoom stays within 0.5 to 4 and the scaled
        	// picture stays at least one circle diameter tall and wide.
        	if (mZoomNum <= 4 && mZoomNum >= 0.5 && mScale*scale*mPicHeight >= mIconRadius*2  && mScale*scale*mPicWidth >= mIconRadius*2) {//设置缩放范围
        		LogUtil.i(TAG, "mZoomNum-----------------:"+mZoomNum);
        		// The anchor moves only on accepted steps, so after a rejection the next ratio is
        		// measured against the older distance.
        		mBeginMove = endMove;
				mScale = mScale * scale;

				//非头像模式限制最大缩放比例
				LogUtil.i(TAG, "mScale-----------------:"+mScale);
					// In rectangle mode the scale never exceeds 0.75.
					if (!isUserIcon && mScale > 0.75f) {
						mScale = 0.75f;

						Log.i(TAG, "scale = " + mScale);
					}
				
				// If the scale no longer covers the window, it snaps back to the minimum covering
				// scale.
				if (!isUserIcon) {
					if ((mScale * mPicWidth) < mCutRectWidth
							|| (mPicHeight * mScale) < mCutRectHeight) {
						mScale = getMinScale();
					}
				} else {
					if (mScale * mPicWidth < mIconRadius * 2) {
						mScale = getMinScale();
					}
				}

				// Zooming out shrinks the gaps, so the existing offset is clamped again.
				float xGap = isUserIcon ? mPicWidth * mScale / 2 - mIconRadius
						: (mPicWidth * mScale - mCutRectWidth) / 2;
				float yGap = isUserIcon ? mPicHeight * mScale / 2 - mIconRadius
						: (mPicHeight * mScale - mCutRectHeight) / 2;
				mMoveX = Math.min(xGap, Math.max(-xGap, mMoveX));
				mMoveY = Math.min(yGap, Math.max(-yGap, mMoveY));

				Log.i(TAG, "mMoveX " + mMoveX + ", mMoveY " + mMoveY
						+ ", mScale " + mScale);

				Log.i(TAG, "zoom mMoveX " + mMoveX + " mMoveY " + mMoveY);
				invalidate();
        		
			} else {
        		mZoomNum = mZoomNum /scale;
			}
        	

		} catch (Exception e) {
			e.printStackTrace();
		}

        
        
    }

    /**
     * 获取最小缩放比例，可将宽或高铺满剪切框
     */
    private float getMinScale(){
        float scaleWidth = 1f;
        if(!isUserIcon){
        	// Fits the height first, then the width if the picture falls short. A 1000x2000
        	// picture in an 810x1440 window gives 0.72, whose 720 px width is under 810, so the
        	// result is 0.81.
        	float scaleHeight = ((float) mCutRectHeight / mPicHeight);
        	scaleWidth = scaleHeight;
        	
        	if (mPicWidth * scaleHeight < mCutRectWidth) {
        		scaleWidth = (float) mCutRectWidth / mPicWidth;
        	}
    	}else{
    		mIconRadius = (DisplayUtils.dip2px(GnMusicApp.getInstance(),
					150));
    		//将原图大小缩放到跟圆一样宽/高，scale>1放大,scale<1缩小
    		float scaleWd = mPwidth / mPicWidth;
    		float scaleHj = mPwidth / mPicHeight;
    		float scale;

    		//取缩放比较大的那个
    		if (scaleWd < scaleHj) {
    			scale = scaleHj;
    		}else{
    			scale = scaleWd;
    		}

    		//最小缩放比例不小于1
			if (scaleWidth < scale) {
				scaleWidth = scale;
			}
    	}
        
        LogUtil.i(TAG, "getMinScale() = "+scaleWidth);
        return scaleWidth;
    }
    
    
    /**
     * 设置圆所在区域的宽高，圆心位于区域中点
     * @param pWid 宽度
     * @param pHeight 高度
     */
    public void setCirclePosition(float pWid, float pHeight){
    	mPwidth = pWid;
    	mPheight = pHeight;
    }
    
    /**
     * Neither rebuilds the overlay nor rescales; the change shows at the next size change or
     * setBitmap call.
     */
    public void setIsUserIcon(boolean isUserIcon) {
		this.isUserIcon = isUserIcon;
	}

	
}
