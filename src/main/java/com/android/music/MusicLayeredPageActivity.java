/*
 * Hosts two stacked fragment layers, a fixed lower one and an upper one the user drags vertically,
 * and leaves the title, rest positions and scroll reactions to subclasses. onCreate picks a
 * layout, binds the music service, and then calls initLayout, initTitle, initLayoutUpParams and
 * initEffectParams in that order, so positions a subclass sets in initLayoutUpParams feed the
 * height and threshold math. Touches on the upper layer go to a gesture detector that moves it
 * with damping. On release the layer animates to its top, default or bottom rest position, and the
 * matching hook fires.
 */
package com.android.music;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.music.utils.DisplayUtils;
import com.android.music.view.ResponseEventLayout;

public abstract class MusicLayeredPageActivity extends MusicBaseActivity implements ServiceConnection{

    private MusicUtils.ServiceToken mToken;

    protected abstract void initTitle();
    protected abstract boolean isLayoutBottomToTitle();
    /**
     * Raw screen Y of the last handled touch point. It is set to -1 after each snap animation so
     * the next scroll starts from a fresh baseline.
     */
    private float mFingerY = 0;

    private ResponseEventLayout mLayoutDown;
    private ResponseEventLayout mLayoutUp;
    private LinearLayout mTitleLayout;
    private FrameLayout mFrameLayout;

    private GestureDetector mDetector;
    private FragmentTransaction mTransaction;

    /**
     * Rest positions of the upper layer: default is its starting Y, top is the smallest Y allowed,
     * and bottom is the gap kept above the end of the layered area, so the lowest rest Y is
     * mLayeredPageHeight minus this value.
     */
    private float mLayoutUpY_default = 300;
    private float mLayoutUpY_bottom = 150;
    private float mLayoutUpY_top = 0;

    /**
     * Release thresholds computed once in initEffectParams: the midpoint between top and default,
     * and the midpoint between default and the lowest rest Y.
     */
    private float mAutoScrollToTop;
    private float mAutoScrollToBottom;

    private int mScreenHeight;
    private int mStatusBarHeight;
    private int mLayeredPageHeight;

    protected abstract void doSomethingWhenScroll(float yScroll);
    protected void doWhenLayoutToTop(){}
    protected void doWhenLayoutToMid(){}
    protected void doWhenLayoutToDown(){}

    /**
     * Thresholds and the lower layer's margin are derived from these values only during onCreate,
     * so a later call moves the snap targets but not the points where a release chooses between
     * them.
     */
    public void setLayoutPosition(int def,float top, float bottom){
        mLayoutUpY_top = top;
        mLayoutUpY_default = def;
        mLayoutUpY_bottom = bottom;
    }

    /**
     * DAMP_RATE is the number of pixels per damping step below the default position; DAMP_MODULUS
     * is the step count at which downward drags stop moving the layer.
     */
    private int DAMP_MODULUS = 55;
    private int DAMP_RATE = 20;
    public void setScrollSample(int modulus,int rate){
        DAMP_MODULUS = modulus;
        DAMP_RATE = rate;
    }

    public void enableScroll(boolean b){
        mLayoutUp.enableResponse(b);
    }

    /**
     * Places down in layer1 and up in layer2 through the transaction begun in onCreate;
     * commitAllowingStateLoss lets the commit go ahead even after instance state was saved.
     */
    public void setLayout(Fragment up,Fragment down){
        if(up != null && down != null && mTransaction != null)
            mTransaction.replace(R.id.layer1, down)
                    .replace(R.id.layer2, up).commitAllowingStateLoss();
    }

    public void setLayoutDown(Fragment down){
        if(down != null && mTransaction != null)
        mTransaction.replace(R.id.layer1, down).commitAllowingStateLoss();
    }

    public void setLayoutUp(Fragment up){
        if(up != null && mTransaction != null)
            mTransaction.replace(R.id.layer2, up).commitAllowingStateLoss();
    }

    public LinearLayout getTitleLayout(){
        return mTitleLayout;
    }

    public View getLayoutDown(){
        return mLayoutDown;
    }
    public View getLayoutUp(){
        return mLayoutUp;
    }

    public View getBasePage(){
        return mFrameLayout;
    }

    public float getLayoutUpPos(){
        return mLayoutUp.getY();
    }

    protected abstract void initLayoutUpParams();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(isLayoutBottomToTitle()) {
            setContentView(R.layout.layeredpage);
        }else {
            setContentView(R.layout.layeredpage1);
        }

        // The token is kept so onDestroy can unbind the same connection.
        mToken = MusicUtils.bindToService(this, this);

        mDetector = new GestureDetector(this, onGestureListener);

        mTransaction = getFragmentManager().beginTransaction();

        initLayout();
        initTitle();

        initLayoutUpParams();
        // Runs last so the rest positions set in initLayoutUpParams are the ones measured against
        // the page height.
        initEffectParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName arg0, IBinder arg1) {

    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MusicUtils.unbindFromService(mToken);
    }

    private void initLayout(){
        mLayoutDown = (ResponseEventLayout) findViewById(R.id.layer1);
        mLayoutUp = (ResponseEventLayout)findViewById(R.id.layer2);
        mTitleLayout = (LinearLayout)findViewById(R.id.title_layout);
        mLayoutUp.setOnTouchListener(onTouchListener);
        mFrameLayout = (FrameLayout)findViewById(R.id.fl_basepage);

        // Only the upper layer gets the touch listener; the lower layer's response stays off.
        mLayoutDown.enableResponse(false);
    }

    private void initLayeredPageHeight(){
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        mScreenHeight = wm.getDefaultDisplay().getHeight();
        mStatusBarHeight = DisplayUtils.getStatusBarHeight(this);

        int play_height = getResources().getDimensionPixelSize(R.dimen.nowplaying_height_new);
        int title_height = 0;
        if(isLayoutBottomToTitle()){
            title_height = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        }

        // For example, a 1920 screen with a 72 status bar, a 168 play bar and a 144 title gives
        // 1536 for the draggable area.
        mLayeredPageHeight = mScreenHeight - mStatusBarHeight - play_height - title_height;

        setLayoutUpMargins(mLayoutUpY_default);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mLayoutDown.getLayoutParams();
        // The lower layer's bottom margin equals the bottom gap of the upper layer's lowest rest
        // position.
        lp.bottomMargin = (int) mLayoutUpY_bottom;
        mLayoutDown.setLayoutParams(lp);
    }

    private void initEffectParams(){
        initLayeredPageHeight();

        mAutoScrollToTop = (mLayoutUpY_default - mLayoutUpY_top) / 2;
        // With default 300, top 0, bottom 150 and a page height of 1200, the two thresholds come
        // out at 150 and (1200-300-150)/2+300 = 675.
        mAutoScrollToBottom = (mLayeredPageHeight - mLayoutUpY_default - mLayoutUpY_bottom)/2 + mLayoutUpY_default;

    }

    private void showAnimEffect(float y){
        // Using those numbers, a release at 700 snaps to 1050, one at 400 snaps to 300, and one at
        // 100 snaps to 0.
        if( y > mAutoScrollToBottom){
            startAnim(y,mLayeredPageHeight - mLayoutUpY_bottom);
        }else if(y < mAutoScrollToBottom && y > mAutoScrollToTop){
            startAnim(y,mLayoutUpY_default);
        }else{
            startAnim(y,mLayoutUpY_top);
        }
    }

    private void startAnim(float begin,float end){
        ValueAnimator animator = ValueAnimator.ofFloat(begin,end);

        animator.setDuration(200);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float)animation.getAnimatedValue();
                setLayoutUpMargins(value);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the finger position makes the next onScroll take its baseline from the
                // new touch rather than the old one.
                mFingerY = -1;
                enableScroll(false);

                // A hook runs only when the final Y matches one of the three rest positions;
                // otherwise none of them is called.
                if(MusicUtils.isfloatEqual(mLayoutUp.getY(),mLayoutUpY_top)){
                    doWhenLayoutToTop();
                }else if(MusicUtils.isfloatEqual(mLayoutUp.getY(),mLayoutUpY_default)){
                    doWhenLayoutToMid();
                }else if(MusicUtils.isfloatEqual(mLayoutUp.getY(),mLayeredPageHeight-mLayoutUpY_bottom)){
                    doWhenLayoutToDown();
                }
            }
        });
        animator.start();
    }

    private void setLayoutUpMargins(float y){

        // Only the upper bound on movement is clamped here. Subclasses get the clamped value on
        // every drag step and every animation frame.
        if(y <= mLayoutUpY_top) y = mLayoutUpY_top;
        mLayoutUp.setY(y);
        doSomethingWhenScroll(y);
    }

    private GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            mFingerY = motionEvent.getRawY();
            return true;
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent eventold, MotionEvent eventnow, float v, float v2) {

            // A reset or zero baseline is replaced by the current point, so the first step of a
            // new drag moves by zero.
            if(mFingerY <= 0) mFingerY = eventnow.getRawY();
            float diff = eventnow.getRawY() - mFingerY;
            mFingerY = eventnow.getRawY();

            setLayoutUpMargins(getDampValue(mLayoutUp.getY(), diff));

            return true;
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {

        }

        @Override
        public boolean onFling(MotionEvent eventold, MotionEvent eventnow, float vX, float vY) {

            return true;
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_UP is consumed here and never reaches the detector; the snap starts from the
            // view's current Y.
            if(event.getAction() == MotionEvent.ACTION_UP){
                showAnimEffect(v.getY());
                return true;
            }
            return mDetector.onTouchEvent(event);
        }
    };

    // Downward drags move less the further the upper layer is below its default position.
    private float getDampValue(float now,float dis){
        float changeY = now + dis;

        if(dis > 0){
            // With default 300, rate 20 and modulus 55, a 20 px drag from 800 gives yoffset 26 and
            // moves to about 810.5. Above the default, yoffset is negative and the move is
            // amplified: from 100 it reaches about 123.3. Once now plus dis reaches 1400, the
            // layer stops moving.
            float yoffset = (now + dis - mLayoutUpY_default) / DAMP_RATE;
            float result;
            if(yoffset < DAMP_MODULUS){
                result = now + (dis / DAMP_MODULUS) * (DAMP_MODULUS - yoffset);
            }else{
                result = now;
            }
            return result;
        }
        return changeY;
    }
}
