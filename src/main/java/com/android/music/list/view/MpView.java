/*
 * Draws a list or grid cell with a scaled background bitmap, an optional play/pause icon and a
 * playback progress bar. The icon and bar appear only on the instance whose myNum equals the
 * static playFocusIndex, which SetProgressValue sets and SetNoIndex clears. Because that index is
 * shared, a progress update on one view removes the overlay from every other view once they
 * redraw. Callers must set the id with SetIdIndex before SetProgressValue. Writes to the shared
 * index and the equality checks in onDraw run under the static mSync lock.
 */
package com.android.music.list.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.android.music.R;

public class MpView extends View {
    /**
     * Shared by all instances: the id of the cell currently showing playback, or null for none.
     */
    private static String playFocusIndex = null;
    /**
     * Static lock shared by all instances; guards playFocusIndex and the progress values stored
     * with it.
     */
    private static String mSync = "Sync";
    /**
     * X offset in pixels where a partial progress bar starts.
     */
    private int progressBarStartX = 0;

    private Bitmap bg1 = null;
    private Bitmap bg2 = null;

    /**
     * rc2 is the destination rectangle that bg2 is scaled into; rc1 plays the same role for bg1.
     */
    private Rect rc1 = new Rect();
    private Rect rc2 = new Rect();

    private String myNum = null;
    /**
     * A progressValue of 0 hides the bar; maxProgressValue is the full-scale value.
     */
    private long progressValue = 0;
    private long maxProgressValue = 0;
    /**
     * 0 draws no icon, 1 a pause icon and 2 a play icon; other positive values draw nothing.
     */
    private int icon = 0;
    /**
     * Selects the pressed rather than the normal artwork for the icon.
     */
    private boolean PressEnable = false;

    public MpView(Context context) {
        super(context);
    }

    public MpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void SetProgressBarStartPosition(int x) {
        progressBarStartX = x;
    }

    public void SetIcon(int i) {
        icon = i;
    }

    public void SetEnablePress(boolean p) {
        PressEnable = p;
    }

    public static void SetNoIndex() {
        synchronized (mSync) {
            playFocusIndex = null;
        }
    }

    /**
     * Also claims the shared index for this view by copying myNum into it; if myNum is still null,
     * no view shows the overlay. No invalidate is issued, so the new values appear on the next
     * draw.
     */
    public void SetProgressValue(long currentValue, long max) {
        synchronized (mSync) {
            playFocusIndex = myNum;
            progressValue = currentValue;
            maxProgressValue = max;
        }
    }
    
    public void SetIdIndex(String num) {
        myNum = num;
    }

    /**
     * The whole source bitmap is drawn scaled into the given rectangle, in view coordinates.
     */
    public void SetBackImageBitmap(Bitmap b, int left, int top, int right, int bottom) {
        this.bg2 = b;
        this.rc2.left = left;
        this.rc2.top = top;
        this.rc2.right = right;
        this.rc2.bottom = bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Rect temp = new Rect();
        int mWindowWidth = this.getWidth();
        int mWindowHeight = this.getHeight();

        // The background bitmap goes first, so bg1 and the overlays paint on top of it.
        if (bg2 != null) {
            temp.left = 0;
            temp.top = 0;
            temp.right = bg2.getWidth();
            temp.bottom = bg2.getHeight();
            canvas.drawBitmap(bg2, temp, rc2, null);
        }

        if (bg1 != null) {
            temp.left = 0;
            temp.top = 0;
            temp.right = bg1.getWidth();
            temp.bottom = bg1.getHeight();
            canvas.drawBitmap(bg1, temp, rc1, null);
        }

        // The cheap null checks run before taking the lock; the match against this view's id runs
        // under it.
        if (icon > 0 && playFocusIndex != null && this.myNum != null) {
            synchronized (mSync) {
                if (playFocusIndex.equals(this.myNum)) {
                    Drawable image = null;
                    if (icon == 1) {
                        if (PressEnable == true) {
                            image = this.getContext()
                                    .getResources()
                                    .getDrawable(R.drawable.music_play_grid_icon_pause_press);
                        } else {
                            image = this.getContext()
                                    .getResources()
                                    .getDrawable(R.drawable.music_play_grid_icon_pause_normal);
                        }
                    } else if (icon == 2) {
                        if (PressEnable == true) {
                            image = this.getContext()
                                    .getResources()
                                    .getDrawable(R.drawable.music_play_grid_icon_play_press);
                        } else {
                            image = this.getContext()
                                    .getResources()
                                    .getDrawable(R.drawable.music_play_grid_icon_play_normal);
                        }
                    }
                    if (image != null) {
                        // The icon is centred at about 1/2.14 of each dimension. A 214 by 107 view
                        // gives a 100 by 50 icon drawn from (57, 28) to (157, 78).
                        int width = (int) (mWindowWidth / 2.14);
                        int height = (int) (mWindowHeight / 2.14);
                        int sx = (mWindowWidth - width) / 2;
                        int sy = (mWindowHeight - height) / 2;
                        int ex = sx + width;
                        int ey = sy + height;
                        image.setBounds(sx, sy, ex, ey);
                        image.draw(canvas);
                    }
                }

            }
        }

        if (progressValue != 0 && playFocusIndex != null && this.myNum != null) {
            synchronized (mSync) {
                {
                    if (playFocusIndex.equals(this.myNum)) {
                        Drawable foreground;
                        Drawable background;
                        // All four state branches load the same pair of drawables.
                        if (this.isPressed()) {
                            foreground =
                                    this.getContext().getResources().getDrawable(
                                            R.drawable.music_play_progressive_list);
                            background =
                                    this.getContext().getResources().getDrawable(
                                            R.drawable.music_play_progressive_bar_list_bg);
                        } else if (this.isFocused()) {
                            foreground =
                                    this.getContext().getResources().getDrawable(
                                            R.drawable.music_play_progressive_list);
                            background =
                                    this.getContext().getResources().getDrawable(
                                            R.drawable.music_play_progressive_bar_list_bg);
                        } else if (this.isSelected()) {
                            foreground =
                                    this.getContext().getResources().getDrawable(
                                            R.drawable.music_play_progressive_list);
                            background =
                                    this.getContext().getResources().getDrawable(
                                            R.drawable.music_play_progressive_bar_list_bg);
                        } else {
                            foreground =
                                    this.getContext().getResources().getDrawable(
                                            R.drawable.music_play_progressive_list);
                            background =
                                    this.getContext().getResources().getDrawable(
                                            R.drawable.music_play_progressive_bar_list_bg);
                        }

                        Rect temp2 = new Rect();
                        // A partial value scales into the width left after progressBarStartX and a
                        // 10 px margin. For example, width 300, start 20 and value 50 of 100 give
                        // percent 135, a foreground from x 20 to 165 and a background from 20 to
                        // 300. A value at or above the maximum, including a positive value with
                        // maximum 0, takes the else branch: it fills the full width and skips the
                        // division.
                        if (progressValue < maxProgressValue) {
                            long percent =
                                    progressValue * (mWindowWidth - progressBarStartX - 10)
                                            / maxProgressValue;
                            temp.set(progressBarStartX, 1, (int) (progressBarStartX + percent + 10),
                                    mWindowHeight - 1);
                            temp2.set(progressBarStartX, 0, mWindowWidth, mWindowHeight);
                        } else {
                            temp.set(0, 1, mWindowWidth, mWindowHeight - 1);
                            temp2.set(0, 0, mWindowWidth, mWindowHeight);
                        }

                        foreground.setBounds(temp);
                        background.setBounds(temp2);
                        // The background is drawn first so the foreground fill sits on top of it.
                        background.draw(canvas);
                        foreground.draw(canvas);
                    }
                }
            }

        }
        super.onDraw(canvas);
    }
}
