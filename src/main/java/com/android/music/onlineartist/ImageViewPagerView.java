/*
 * A zoomable, draggable full-screen viewer for one image file. The constructor that takes a path
 * decodes the image and scales it to fit the area between the title bar and the bottom bar. It
 * centres the result with padding and records the starting image matrix. The touch listener then
 * turns one-finger drags and two-finger pinches into changes to that matrix. Dragging only works
 * after a pinch has left the image un-reset. A pinch that ends zoomed out schedules a delayed
 * message on the handler that restores the starting matrix and returns the view to its idle state.
 */
package com.android.music.onlineartist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.music.R;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;

import java.io.File;

public class ImageViewPagerView extends ImageView {

    private static final String TAG="ImageViewPagerView";
    
    /**
     * Path given to the second constructor; when it is null, no bitmap is loaded.
     */
    private String mImageViewPath = null;
    private Context mContext;
    /**
     * Fitted copy of the image built by initBitmapAndLayoutParam; stays null when the path is null
     * or the file is missing.
     */
    private Bitmap mBitmap = null;
    
    /**
     * Padding values worked out from the fitted image size; left and right stay 0 when the image
     * fills the screen width.
     */
    private int mMarginTop = 0;
    private int mMarginBottom = 0;
    private int mMarginLeft = 0;
    private int mMarginRight = 0;  
    
    /**
     * Set true on each ACTION_DOWN and cleared as soon as a move or pinch changes the image, so
     * callers reading getIsClickFlag can tell a tap from a gesture.
     */
    private boolean mIsClickFlag = true;
    
    /**
     * matrix is the matrix being edited. savedMatrix is the matrix at the start of the current
     * gesture, and each move is applied to it from scratch. initMatrix is the matrix right after
     * setup, used for the reset.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    private Matrix initMatrix = new Matrix();
    
    // 一个点(x, y) 用于记录前后触点位置
    private PointF startPoint = new PointF();
    // 两点触摸的中间点
    private PointF mid = new PointF();
    
    // 两个触摸点距离变量
    private float oldDist;
    // 当前scale
    private float mScale = 1f;// 缩放比例
    
    private final static int DRAG = 1;
    private final static int ZOOM = 2;
    private final static int MSG_RESET_IV = 0;
 
    /**
     * 0 means no gesture, DRAG one finger, ZOOM two fingers.
     */
    private int mTouchMode = 0;
    /**
     * True until a pinch has scaled the image and again after the reset; while true, one-finger
     * drags are ignored.
     */
    private boolean isIdleState = true;
    
    /**
     * The layout constructor does not set mContext or a path and never calls initImageView, so it
     * shows no image and has no touch handling.
     */
    public ImageViewPagerView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
    
    public ImageViewPagerView(Context context, String fn){
        super(context);
        
        mContext = context;
        mImageViewPath = fn;
        
        initImageView();
    }
    
    public boolean getIsClickFlag(){
        return mIsClickFlag;
    }
    
    public void setIsPointerTouchFlag(boolean isClick){
        mIsClickFlag = isClick;
    }

    /**
     * Any exception during decoding or setup is only logged, leaving the view without an image or,
     * if it failed early, without the touch listener.
     */
    private void initImageView(){
        try{
            initBitmapAndLayoutParam();
            if(mBitmap != null){
                setImageBitmap(mBitmap);
                setImageViewPadding();
            }
            
            setOnTouchListener(mOnTouchListener);
            // MATRIX scale type makes the ImageView draw with the matrix set by setImageMatrix,
            // which the touch handler depends on.
            setScaleType(ImageView.ScaleType.MATRIX);
            initMatrix.set(getImageMatrix());
            
        }catch(Exception e){
            LogUtil.i(TAG, "e="+e.toString());
        }
    }
    
    public Bitmap getBitmap(){
        return mBitmap;
    }
    
    /**
     * Moves the status bar height between top and bottom padding, so the image area shifts without
     * changing height. Calls must alternate between true and false to keep the padding balanced.
     * On KitKat it does nothing.
     */
    public void changePaddingWhenStatusBarShow(boolean isShow){
        if(Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT){
            return ;
        }
        
        if(isShow){
            int statusbar_height = DisplayUtils.getStatusBarHeight(mContext);
            setPadding(getPaddingLeft(),
                    getPaddingTop()-statusbar_height, 
                    getPaddingRight(),
                    getPaddingBottom()+statusbar_height);
        }else{
            int statusbar_height = DisplayUtils.getStatusBarHeight(mContext);
            setPadding(getPaddingLeft(),
                    getPaddingTop()+statusbar_height, 
                    getPaddingRight(),
                    getPaddingBottom()-statusbar_height);
        }
        this.invalidate();
    }
    
    private void setImageViewPadding(){
        setPadding(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
        invalidate();
    }
    
    /**
     * Picks the smaller of the width ratio and the usable-height ratio so the whole image fits.
     * Example: screen 1080x1920, title bar 150, bottom bar 120, image 500x1000. The width ratio is
     * 2.16 and the height ratio is 1650/1000 = 1.65. So percent = 1.65, the scaled width is 825,
     * the side margins are (1080-825)/2 = 127, and the top and bottom margins are 150 and 120.
     */
    private void initBitmapAndLayoutParam(){
        if(mImageViewPath != null){
            File file = new File(mImageViewPath);
            if(file.exists()){
                Bitmap tempBitmap = ImageUtil.decodeFile(mImageViewPath);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                int titlebar_height = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
                int magicbar_item_height = getResources().getDimensionPixelSize(R.dimen.magicbar_item_height);
                float percent;
                
                float widthPercent = ((float)dm.widthPixels / (float)(tempBitmap.getWidth()));
                float heightPercent = ((float)(dm.heightPixels - titlebar_height - magicbar_item_height) / (float)(tempBitmap.getHeight()));

                if(widthPercent > heightPercent){
                    percent = heightPercent;
                    int besideMargin = (dm.widthPixels - (int)(tempBitmap.getWidth() * percent))/2;
                    mMarginLeft = besideMargin;
                    mMarginRight = besideMargin;
                    mMarginTop = titlebar_height;
                    mMarginBottom = magicbar_item_height;
                }else{
                    percent = widthPercent;
                    // The height is the limit here, so the leftover vertical space is split evenly
                    // and added on top of the bar heights.
                    int besideMargin = (dm.heightPixels - (int)(tempBitmap.getHeight() * percent) - titlebar_height - magicbar_item_height)/2;
                    mMarginTop = besideMargin + titlebar_height;
                    mMarginBottom = besideMargin + magicbar_item_height;
                }
                mBitmap = ImageUtil.getScaledPic(mImageViewPath, (int)(tempBitmap.getWidth() * percent), (int)(tempBitmap.getHeight() * percent));
                
                setImageViewPadding();
                invalidate();
                // The full-size decode is only needed for its dimensions, so it is recycled once
                // the scaled copy exists.
                tempBitmap.recycle();
            }
        }
    }
    
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener(){        
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                // 主点按下
                case MotionEvent.ACTION_DOWN:
                    mIsClickFlag = true;
                    mTouchMode = DRAG;
                    // Starts each gesture from the matrix currently shown, so a new drag continues
                    // from where a previous zoom left the image.
                    matrix.set(getImageMatrix());
                    savedMatrix.set(matrix);
     
                    startPoint.set(event.getX(), event.getY());
                    break;
                // 副点按下
                case MotionEvent.ACTION_POINTER_DOWN:
                    mTouchMode = ZOOM;
                    savedMatrix.set(matrix);
                    oldDist = get2PointDistance(event);
                    startPoint.set(event.getX(), event.getY());
                    // Very close fingers would give a ratio near zero on the next move; the pivot
                    // is only updated when the fingers are more than 10 px apart.
                    if (oldDist > 10f) {
                        makePointMid(mid, event);
                    }
                    break;
                // 副点放开
                case MotionEvent.ACTION_POINTER_UP:
                    mTouchMode = 0;
                    break;
                // 主点放开
                case MotionEvent.ACTION_UP:
                    // mScale still holds the last pinch ratio here. If it is below 1, the image
                    // was shrunk, and after 600 ms the handler restores initMatrix. A zoom-in is
                    // kept.
                    if(mScale < 1.0f){
                        Message msg = mHandler.obtainMessage(MSG_RESET_IV);
                        mHandler.sendMessageDelayed(msg, 600);
                    }
                    mScale = 1.0f;
                    mTouchMode = 0;
                    break;
                // 移动
                case MotionEvent.ACTION_MOVE:
     
                    // 拖拽
                    if (mTouchMode == DRAG && !isIdleState) {
                        float x = event.getX() - startPoint.x;
                        float y = event.getY() - startPoint.y;
     
                        if(x != 0 || y!= 0){
                            mIsClickFlag = false;
                        }
                            
                        
                        matrix.set(savedMatrix);
                        matrix.postTranslate(x, y);
                    }
     
                    // 缩放
                    else if (mTouchMode == ZOOM) {
                        float newDist = get2PointDistance(event);
                        if (newDist > 10f) {
                            mIsClickFlag = false;
                            matrix.set(savedMatrix);
                            // The ratio is taken against the distance at POINTER_DOWN and applied
                            // to savedMatrix, so it is absolute for the gesture, not added up per
                            // move. Example: 200 px apart growing to 300 px gives a scale of 1.5
                            // around the midpoint.
                            mScale = newDist / oldDist;
                            
                            matrix.postScale(mScale, mScale, mid.x, mid.y);
                            
                            isIdleState = false;
                        }
                    }
                    break;
                }
     
                setImageMatrix(matrix);
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs after the matrix update.
                return false;
            }
        };
        
    /** 
     * 获取两个触摸点的距离 
     */  
    private float get2PointDistance(MotionEvent event) {
        // 若小于2个触点，则直接返回0
        if (event.getPointerCount() < 2)
            return 0f;
        // Straight-line distance between pointers 0 and 1; for example, offsets of 3 and 4 give 5.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }
     
    /** 
     * 获取两个触摸点的中间点 
     */  
    private void makePointMid(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what)
            {
                case MSG_RESET_IV:
                    resetImageViewMatrix();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Restoring initMatrix undoes both drag and zoom; setting idle disables dragging until the
     * next pinch.
     */
    private void resetImageViewMatrix(){
        setImageMatrix(initMatrix);
        isIdleState = true;
    }
    
    
}
