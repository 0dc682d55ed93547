package com.obtatec.infostreamsdk.widget;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obtatec.infostreamsdk.adapter.BaseDragAdapter;
import com.obtatec.infostreamsdk.infostream.InfoStreamManager;

/**
 * NewDragGridView provides basic functions to provide some special animation effects.
 */
public class NewDragGridView extends GridView implements View.OnTouchListener {
    private static final long DELAY_TIME = 10;
    private static final long ANIMATION_TIME = 200;
    private boolean mCanMove;
    private boolean isNotSafeClosed;
    private boolean isTouched;
    private int mDragPosition;    //The position of item to drag.
    private int mStartPosition;
    private int mDropPosition;
    private int mColumns;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private int mItemHeight;
    private int mItemWidth;
    private int mWinViewX;        //X offset of the touch point inside the dragged item.
    private int mWinViewY;        //Y offset of the touch point inside the dragged item.
    private int mDragOffsetX;
    private int mDragOffsetY;
    private int mHoldPosition;
    private int mLastDisabledPosition;
    private int mDownX;
    private int mDownY;
    private int mWindowX;         //X location of the touch-down point.
    private int mWindowY;         //Y location of the touch-down point.
    private View mDragImageView;
    private Handler mHandler;
    private String mLastAnimationID;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mWindowParams;
    private BaseDragAdapter mAdapter;
    private OnButtonStatusListener mOnButtonStatus;
    private String TAG = "DragGrid";

    public NewDragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NewDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewDragGridView(Context context) {
        super(context);
        init();
    }

    /**
     * Reads the spacing, registers the touch listener and creates the handler.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void init() {
        mHorizontalSpacing = getRequestedHorizontalSpacing();
        mVerticalSpacing = getVerticalSpacing();
        setOnTouchListener(this);
        mHandler = new Handler();
        Log.d(TAG, "horizontalSpacing:" + mHorizontalSpacing + " verticalSpacing:" + mVerticalSpacing);
    }

    /**
     * Measures the grid at its full height and, on first measure, reads the column count and adapter.
     * @param widthMeasureSpec Used for measuring the width of this view.
     * @param heightMeasureSpec Used for measuring the height of this view.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps its mode in the top two bits, so MAX_VALUE >> 2 is the largest size it
        // can carry. Using it with AT_MOST makes the grid report the height of all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
        // These are read once, on the first measure. The adapter must already be set and must be a
        // BaseDragAdapter. Later changes to the column count or mLastDisabledPosition are not
        // picked up.
        if (mColumns <= 0) {
            mColumns = getNumColumns();
            mAdapter = (BaseDragAdapter) getAdapter();
            mLastDisabledPosition = mAdapter.mLastDisabledPosition;
            Log.d(TAG, " numColumns:" + mColumns);
        }
    }

    /**
     * Touch event, including the start of the animation effect, the end of the animation.
     * @param view The view which is moving and stopping form here.
     * @param event Motion event.
     * @return The event has been consumed or not.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                mDownX = (int) event.getX();
                mDownY = (int) event.getY();
                mWindowX = (int) event.getX();
                mWindowY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX();
                int moveY = (int) event.getY();
                // While dragging is off, the long-press listener is reinstalled so a long press
                // can turn it on. While dragging is on, the listener is removed so holding still
                // mid-drag does not fire it again.
                if (!mCanMove) {
                    setOnItemClickListener();
                } else {
                    setOnItemLongClickListener(null);
                }
                // Moves within 5 px of the down point on both axes are ignored.
                boolean xCanMove = moveX <= mDownX + 5 && moveX >= mDownX - 5;
                boolean yCanMove = moveY <= mDownY + 5 && moveY >= mDownY - 5;
                if (xCanMove && yCanMove) {
                    break;
                }
                if (mCanMove) {
                    int downPosition = pointToPosition(mDownX, mDownY);
                    // Only items after the last disabled position can be lifted.
                    if (downPosition > mLastDisabledPosition) {
                        beginMove(downPosition, event);
                    }
                }
                if (mCanMove && mDragImageView != null && mDragPosition > mLastDisabledPosition) {
                    // Keeps parents from taking over the gesture mid-drag.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    moveToLocation(event, moveX, moveY);
                }
                break;
            case MotionEvent.ACTION_UP:
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                // An up at exactly the down point is not treated as a drop unless a drag is under way.
                if (upX != mDownX || upY != mDownY || mDragImageView != null) {
                    upToNewLocation(event, upX, upY);
                }
                isTouched = false;
                break;
            default:
                break;
        }
        // Returning false lets GridView still handle the event for clicks and long presses.
        return false;
    }

    /**
     * Sets a long-click listener that shows the close icons and enables dragging.
     */
    public void setOnItemClickListener() {
        // A long press shows the close icons, enables dragging after DELAY_TIME and updates the
        // button text. mOnButtonStatus must be set before this can fire.
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                setIsIconShow(true);
                afterVisibilityDone();
                mOnButtonStatus.setButtonText(true);
                InfoStreamManager.getInstance().onStatisticsEvent("Channel_press");
                return true;
            }
        });
    }

    /**
     * Begin to move.
     * @param position The position of current channel to be dragged out.
     * @param event Motion event.
     */
    private void beginMove(int position, MotionEvent event) {
        // The null check makes the snapshot happen once per drag. Later moves only reposition the
        // overlay.
        if (mDragImageView == null) {
            int x = (int)event.getX();
            int y = (int)event.getY();
            mStartPosition = position;
            mDragPosition = position;
            mDropPosition = position;
            ViewGroup dragViewGroup =
                (ViewGroup) getChildAt(mDragPosition);
            mItemHeight = dragViewGroup.getHeight();
            mItemWidth = dragViewGroup.getWidth();
            int left = dragViewGroup.getLeft();
            int top = dragViewGroup.getTop();
            // This is the finger's offset inside the item, so the floating copy stays grabbed at
            // the same spot. Example: down at x 130 on an item whose left edge is 100 gives 30,
            // and the overlay's left edge is kept 30 px left of the raw touch.
            mWinViewX = mWindowX - left;
            mWinViewY = mWindowY - top;
            mDragOffsetX = (int) (event.getRawX() - x);
            mDragOffsetY = (int) (event.getRawY() - y);
            // Destroying the old cache first makes the snapshot match the item's current look. The
            // bitmap is copied from the view's cache.
            dragViewGroup.destroyDrawingCache();
            dragViewGroup.setDrawingCacheEnabled(true);
            Bitmap dragBitmap = Bitmap.createBitmap(dragViewGroup.getDrawingCache());
            startDrag(dragBitmap, (int)event.getRawX(), (int)event.getRawY());
            // The real item is hidden only after the overlay is added.
            hideDropItem();
            dragViewGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Allows moving after a short delay.
     */
    private void afterVisibilityDone() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCanMove = true;
            }
        }, DELAY_TIME);
    }

    /**
     * Hide the drop item during the drag process.
     */
    private void hideDropItem() {
        mAdapter.setShowDropItem(false);
    }

    /**
     * Preparing drag, create mDragImageView which is the moveable box.
     * @param dragBitmap The Bitmap drawn when the grid moves out.
     * @param x The raw X coordinate on the screen.
     * @param y The raw Y coordinate on the screen.
     */
    public void startDrag(Bitmap dragBitmap, int x, int y) {
        mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowParams.x = x - mWinViewX;
        mWindowParams.y = y - mWinViewY;
        mWindowParams.width = dragBitmap.getWidth();
        mWindowParams.height = dragBitmap.getHeight();
        // Not touchable, so touches keep reaching this grid. Window animations are off, so the
        // copy follows the finger without a transition.
        mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mWindowParams.format = PixelFormat.TRANSLUCENT;
        mWindowParams.windowAnimations = 0;
        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(dragBitmap);
        mWindowManager = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.addView(iv, mWindowParams);
        mDragImageView = iv;
    }

    private void onDrag(int rawX, int rawY) {
        if (mDragImageView != null) {
            mWindowParams.x = rawX - mWinViewX;
            mWindowParams.y = rawY - mWinViewY;
            mWindowManager.updateViewLayout(mDragImageView, mWindowParams);
        }
    }

    /**
     * Get the position of point.
     * @param screenX The X coordinate in the original parent View.
     * @param screenY The Y coordinate in the original parent View.
     */
    private void onDrop(int screenX, int screenY) {
        int tempPosition = pointToPosition(screenX, screenY);
        // Positions 0 and below, including -1 for a point off any item, keep the previous drop
        // position.
        if (tempPosition > 0) {
            mDropPosition = tempPosition;
        }
        mAdapter.setShowDropItem(true);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * This method is for animation and data replacement.
     * @param x The X coordinate in the original parent View.
     * @param y The Y coordinate in the original parent View.
     */
    public void onMove(int x, int y) {
        int position = pointToPosition(x, y);
        // Disabled slots and the slot already held cause no reordering.
        if (position <= mLastDisabledPosition || position == mDragPosition) {
            return;
        }
        int moveCount = position - mDragPosition;
        int moveCountAbs = Math.abs(moveCount);
        // Offsets are multiples of the item's own size, as RELATIVE_TO_SELF expects. Example:
        // width 100 with spacing 20 gives 1.2, one column step.
        float xValue = (float)mHorizontalSpacing / mItemWidth + 1;
        float yValue = (float)mVerticalSpacing / mItemHeight + 1;
        for (int i = 0; i < moveCountAbs; i++) {
            // invoke() sets mHoldPosition, which moveAnimation reads next, so it must run first.
            // Each step shifts one item lying between the old and new slot.
            GetMoveLocation getMoveLocation = new GetMoveLocation(moveCount, xValue, yValue, i).invoke();
            float moveX = getMoveLocation.getMoveX();
            float moveY = getMoveLocation.getMoveY();
            moveAnimation(moveX, moveY, position);
        }
        // Updated only after the loop, because GetMoveLocation picks the items from the old value.
        mDragPosition = position;
        mDropPosition = position;
    }

    private void moveAnimation(float moveX, float moveY, final int position) {
        ViewGroup moveViewGroup = (ViewGroup) getChildAt(mHoldPosition);
        moveViewGroup.clearAnimation();
        Animation moveAnimation = getMoveAnimation(moveX, moveY);
        moveViewGroup.startAnimation(moveAnimation);
        // The target slot's item is animated last. Only the end of its animation commits the
        // exchange. A newer move overwrites mLastAnimationID, so an older sequence's end commits
        // nothing.
        if (mHoldPosition == position) {
            mLastAnimationID = moveAnimation.toString();
        }
        moveAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animation.toString().equalsIgnoreCase(mLastAnimationID)) {
                    // mStartPosition advances, so the next commit continues from this slot.
                    mAdapter.exchange(mStartPosition, position);
                    mStartPosition = position;
                }

            }
        });
    }

    private class GetMoveLocation {
        private int moveCount;
        private float xValue;
        private float yValue;
        private float moveX;
        private float moveY;
        private int i;

        public GetMoveLocation(int moveCount, float xValue, float yValue, int i) {
            this.moveCount = moveCount;
            this.xValue = xValue;
            this.yValue = yValue;
            this.i = i;
        }

        public float getMoveX() {
            return moveX;
        }

        public float getMoveY() {
            return moveY;
        }

        /**
         * Forward moves shift items one column left; backward moves shift them one column right.
         * The wrap cases use 4 columns: an item at a row start jumps 3 columns right and one row
         * up, and one at a row end jumps 3 left and one row down. Example: drag 2 to 5 moves item
         * 3 left, sends item 4 up to slot 3, and moves item 5 left.
         */
        public GetMoveLocation invoke() {
            if (moveCount > 0) {
                mHoldPosition = mDragPosition + i + 1;
                // Items in the dragged item's row never wrap.
                if (mDragPosition / mColumns == mHoldPosition / mColumns) {
                    moveX = -xValue;
                    moveY = 0.0f;
                } else if (mHoldPosition % 4 == 0) {
                    moveX = 3 * xValue;
                    moveY = -yValue;
                } else {
                    moveX = -xValue;
                    moveY = 0.0f;
                }
            } else {
                mHoldPosition = mDragPosition - i - 1;
                if (mDragPosition / mColumns == mHoldPosition / mColumns) {
                    moveX = xValue;
                    moveY = 0.0f;
                } else if ((mHoldPosition + 1) % 4 == 0) {
                    moveX = -3 * xValue;
                    moveY = yValue;
                } else {
                    moveX = xValue;
                    moveY = 0.0f;
                }
            }
            return this;
        }
    }

    private void moveToLocation(MotionEvent e, int x, int y) {
        if (mCanMove) {
            onDrag((int) e.getRawX(), (int) e.getRawY());
        }
        onMove(x, y);
    }

    private void stopDrag() {
        if (mDragImageView != null) {
            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    private void upToNewLocation(final MotionEvent e, int x, int y) {
        final ViewGroup moveViewGroup =
            (ViewGroup) getChildAt(mDropPosition);
        if (moveViewGroup != null) {
            int[] j = new int[2];
            moveViewGroup.getLocationInWindow(j);
            int newX = j[0];
            int newY = j[1];
            // The start is where the overlay sits now; the end is the drop slot's window location.
            float oldX = e.getRawX() - mWinViewX;
            float oldY = e.getRawY() - mWinViewY;
            final Point startPoint = new Point(oldX, oldY);
            final Point endPoint = new Point(newX, newY);
            // && binds before ||, so this animates when a drag is active, or when dragging was
            // switched off mid-touch.
            if(mCanMove && mDragImageView != null || isNotSafeClosed) {
               startAnimations(x, y, startPoint, endPoint);
               InfoStreamManager.getInstance().onStatisticsEvent("Channel_drag");
            }
        }
    }

    public Animation getMoveAnimation(float toXValue, float toYValue) {
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, toXValue,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, toYValue);
        // fillAfter keeps each shifted item at its new spot until the exchange rebinds the views.
        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(ANIMATION_TIME);
        return mTranslateAnimation;
    }

    /**
     * Sets whether items can be dragged.
     * @param isCanMove True or false. Set if it can move.
     */
    public void setIsCanMove(boolean isCanMove) {
        mCanMove = isCanMove;
        // Switching during a touch lets the drop animation still run and keeps dragging off after
        // it ends.
        if (isTouched) {
            isNotSafeClosed = true;
        }
    }

    /**
     * Get mCanMove.
     * @return The mCanMove attribute.
     */
    public boolean getIsCanMove() {
        // Besides returning the flag, this shows the close icons when dragging is off and hides
        // them when it is on.
        setIsIconShow(!mCanMove);
        return mCanMove;
    }

    /**
     * Sets whether to show the delete/close icon.
     * @param isCanMove Can move or not.
     */
    public void setIsIconShow(boolean isCanMove) {
        mAdapter.setIsIconShow(isCanMove);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Animates the dragged image to its final location and drops it there.
     * @param x The X location used for the drop.
     * @param y The Y location used for the drop.
     * @param startPoint The previous start location of point.
     * @param endPoint The end location of point.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void startAnimations(final int x, final int y, final Point startPoint, Point endPoint) {
        final NewDragGridView view = this;
        ValueAnimator anim = ValueAnimator.ofObject(new PointEvaluator(), startPoint, endPoint);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point currentPoint = (Point) animation.getAnimatedValue();
                float x = currentPoint.getX();
                float y = currentPoint.getY();
                mWindowParams.x = (int) x;
                mWindowParams.y = (int) y;
                if (mDragImageView != null) {
                    mWindowManager.updateViewLayout(mDragImageView, mWindowParams);
                }
            }
        });
        anim.setDuration(ANIMATION_TIME);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // During the fly-back the buttons, dragging and the whole grid are disabled.
                mOnButtonStatus.setButtonStatus(false);
                mCanMove = false;
                view.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // x and y are grid coordinates. The hidden item is shown again here.
                onDrop(x, y);
                mOnButtonStatus.setButtonStatus(true);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.setEnabled(true);
                        // A mid-touch switch-off is consumed here and dragging stays off;
                        // otherwise dragging is restored. The overlay is removed only after this
                        // delay.
                        if (isNotSafeClosed) {
                            isNotSafeClosed = false;
                        } else {
                            mCanMove = true;
                        }
                        stopDrag();
                    }
                }, DELAY_TIME);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * Initialize OnButtonStatusListener.
     * @param status OnButtonStatusListener.
     */
    public void setOnButtonStatusListener(OnButtonStatusListener status) {
        mOnButtonStatus = status;
    }

    /**
     * An interface Class that displays the button state and status.
     */
    public interface OnButtonStatusListener {
        void setButtonStatus(boolean isButtonDisable);

        void setButtonText(boolean isText);
    }

    /**
     * Interpolates between two points.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public class PointEvaluator implements TypeEvaluator {
        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            Point startPoint = (Point) startValue;
            Point endPoint = (Point) endValue;
            // Linear interpolation: fraction 0.5 from (0, 0) to (100, 40) gives (50, 20).
            float x = startPoint.getX() + (endPoint.getX() - startPoint.getX()) * fraction;
            float y = startPoint.getY() + (endPoint.getY() - startPoint.getY()) * fraction;
            return new Point(x, y);
        }
    }

    /**
     * A class for solving point location.
     */
    public class Point {
        private float x;
        private float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }
    }
}
