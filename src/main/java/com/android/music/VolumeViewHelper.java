/*
 * Shows a floating volume bar for the music stream as a window added through WindowManager, and
 * moves STREAM_MUSIC volume by one step on each displayVolumeLayout call. The first call builds
 * the window, reads the stream's max volume and keeps the seek bar, icon and text views; every
 * call then refreshes the volume and bar state. A delayed MSG_TIMEOUT on mHandler removes the
 * window and clears mVolumeLayout so the next call rebuilds it. resetVolumeViewDisplayTime
 * restarts the 3-second countdown, and dismissVolumeView removes the window at once. When
 * AudioEffects.isDtsOpen is true, the top two steps play seek bar animations and show a hint text.
 */
package com.android.music;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.utils.AudioEffects;
import com.android.music.view.VolumeSeekBarView;

public class VolumeViewHelper {

    private Context mContext;
    private WindowManager mWManager;
    private WindowManager.LayoutParams mVolumeWindowParam;
    private Resources mResources;
    /**
     * Max index of STREAM_MUSIC, read in createVolumeLayout; the seek bar max is set one below it.
     */
    private int mMaxVolume;
    private AudioManager mAudioManager;
    private static final int TIMEOUT_DELAY = 3000;
    private static final int MSG_TIMEOUT = 0;
    private static final int SEEKBAR_TRANSLATE_TIME = 300;
    private ImageView mStreamIconIV;
    private RelativeLayout mVolumeLayout = null;
    private TextView mVolumeTextView;
    private RelativeLayout mVolumeTextlayout;
    /**
     * Stays -1 until createVolumeLayout reads the dimension; half of it is the distance the seek
     * bar slides left.
     */
    private int mVolumeDialogImgWidth = -1;
    private VolumeSeekBarView mSeekBar;

    public VolumeViewHelper(Context context) {
        mContext = context;
        mResources = mContext.getResources();
    }

    /**
     * A window is added only while mVolumeLayout is null, so repeated key presses reuse one
     * window; the layout params are built once and kept.
     */
    public void displayVolumeLayout(boolean isKeyCodeVolumeUp) {
        if (mWManager == null) {
            mWManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        }
        if (mVolumeLayout == null) {
            if (mVolumeWindowParam == null) {
                mVolumeWindowParam = getParams();
            }
            mVolumeLayout = createVolumeLayout();
            mWManager.addView(mVolumeLayout, mVolumeWindowParam);
        }
        refreshVolumeDialogState(isKeyCodeVolumeUp);
    }

    private RelativeLayout createVolumeLayout() {
        RelativeLayout mainLayout = new RelativeLayout(mContext);
        View childview;

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        childview = inflater.inflate(R.layout.volume_adjust_item, null);
        // mAudioManager and mMaxVolume are set here, so refreshVolumeDialogState depends on this
        // having run, which displayVolumeLayout ensures.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mSeekBar = (VolumeSeekBarView) childview.findViewById(R.id.seekbar);
        mSeekBar.setMax(mMaxVolume - 1);
        mStreamIconIV = (ImageView) childview.findViewById(R.id.stream_icon);
        mVolumeDialogImgWidth = mResources
                .getDimensionPixelOffset(R.dimen.volumedialog_img_width);
        mVolumeTextView = (TextView) childview.findViewById(R.id.volumetextview);
        mVolumeTextlayout = (RelativeLayout) childview.findViewById(R.id.volume_toast_layout);
        mainLayout.addView(childview);
        return mainLayout;
    }

    private WindowManager.LayoutParams getParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        int offset = mResources.getDimensionPixelOffset(R.dimen.volumedialog_y);
        int height = mResources.getDimensionPixelOffset(R.dimen.volumelayout_height);
        int diaplayWidth = mResources.getDisplayMetrics().widthPixels;
        // Density is truncated to an int, so 2.75 becomes 2; with 1080 px width and density 3 the
        // window is 1062 px wide at x = 9, a 3-unit margin each side.
        int density =  (int) mResources.getDisplayMetrics().density;
        params.type = 264183;
        params.width = diaplayWidth -  density * 6;
        params.height = height;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = density * 3;
        params.y = offset;
        // Not focusable and not touch modal, so key events and touches outside the bar go to the
        // windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        return params;
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this helper, and
     * timeouts are handled there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case MSG_TIMEOUT:
                        // Removal happens only while a window is shown; clearing mVolumeLayout
                        // makes the next displayVolumeLayout add a fresh window, and any throwable
                        // from removeView is printed, not rethrown.
                        if (mVolumeLayout != null) {
                            if (mSeekBar != null) {
                                mSeekBar.stopAnimator();
                            }
                           
                            if (mWManager == null) {
                                mWManager = (WindowManager) mContext.
                                        getSystemService(Context.WINDOW_SERVICE);
                            }
                            mWManager.removeView(mVolumeLayout);
                            mVolumeLayout = null;
                        }
                        break;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        };
    };

    /**
     * Over 300 ms this fades the stream icon out while sliding the seek bar left by half the image
     * width, feeding each frame's absolute offset into the extra thumb length; a 60 px width gives
     * offsets 0 to -30 and lengths 0 to 30.
     */
    private void startSeekBarAnimatorStateOne() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mStreamIconIV,
                "alpha", 1f, 0).setDuration(SEEKBAR_TRANSLATE_TIME);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(mSeekBar,
                "translationX", 0f,
                -mVolumeDialogImgWidth / 2f).setDuration(SEEKBAR_TRANSLATE_TIME);
        translateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float x = (Float) animation.getAnimatedValue();
                mSeekBar.setmExtraThumbLength(Math.abs(x));
            }

        });
        translateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The color animation starts only when the seek bar reports its animator idle.
                if (mSeekBar != null && mSeekBar.isAnimatorIdle()) {
                    mSeekBar.startShortExtraThumbColorAnimator(mContext);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animatorSet.play(translateAnimator).with(alphaAnimator);
        animatorSet.start();
    }

    private void startSeekBarAnimatorStateSecond() {
        // Cancels the pending timeout, so the bar stays up until a later reset or dismiss.
        removeHandlerMessage();
        mSeekBar.stopAnimator();
        mSeekBar.startLeftThumbAnimator(mContext);
    }

    public void stopAnimator() {
        if (mSeekBar != null) {
            mSeekBar.stopAnimator();
        }
    }

    private void refreshVolumeDialogState(boolean isKeyCodeVolumeUp) {
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isKeyCodeVolumeUp) {
            // A volume above mMaxVolume - 1 is already at max and stays there; otherwise it rises
            // by one, so with max 15, 14 becomes 15 and 15 stays 15. Flags 0 mean no system volume
            // UI is shown.
            if (volume > mMaxVolume - 1) {
                volume = mMaxVolume;
            } else {
                volume += 1;
            }
            mSeekBar.setLeftProgress(volume);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                    0);
            if (!AudioEffects.isDtsOpen(mAudioManager)) {
                mVolumeTextlayout.setVisibility(View.GONE);
                resetVolumeViewDisplayTime();
            } else {
                // One step below max starts the slide animation and shows the DTS warning; at max
                // the bar is placed directly at the slid position if the slide has not run, then
                // state two runs without a new timeout.
                if (volume == mMaxVolume - 1) {
                    mSeekBar.setExtraThumbShowFlag(true);
                    startSeekBarAnimatorStateOne();
                    mVolumeTextlayout.setVisibility(View.VISIBLE);
                    mVolumeTextView
                            .setText(R.string.volumekeyopendts_warn);
                    resetVolumeViewDisplayTime();
                } else if (volume == mMaxVolume) {
                    if (!mSeekBar.getExtraThumbShowFlag()) {
                        mStreamIconIV.setAlpha(0f);
                        mSeekBar.setExtraThumbShowFlag(true);
                        mSeekBar.setmExtraThumbLength(mVolumeDialogImgWidth / 2f);
                        // Places the bar where the slide animation of state one ends.
                        mSeekBar.setX(mSeekBar.getLeft()
                                - mVolumeDialogImgWidth / 2f);
                    }
                    startSeekBarAnimatorStateSecond();
                    mVolumeTextlayout.setVisibility(View.VISIBLE);
                    mVolumeTextView.setText(R.string.volumestrengthenswitchisopen);
                } else {
                    mSeekBar.resetExtraThumb();
                    resetVolumeViewDisplayTime();
                    mVolumeTextlayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Kept so the close hint shows only when stepping down from max while DTS is open.
            int volumeBefore = volume;
            // Volume is clamped at 0 and never goes below it.
            if (volume > 0) {
                volume -= 1;
            } else {
                volume = 0;
            }
            mSeekBar.setLeftProgress(volume);
            // Undoes both animation states: the bar returns to its layout position, the extra
            // thumb is cleared and the icon becomes opaque again.
            mSeekBar.setAnimatorStage(-1);
            mSeekBar.setX(mSeekBar.getLeft());
            mSeekBar.resetExtraThumb();
            mSeekBar.setExtraThumbShowFlag(false);
            mSeekBar.invalidate();
            mAudioManager
                    .setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            mStreamIconIV.setAlpha(1f);
            resetVolumeViewDisplayTime();
            if (volumeBefore == mMaxVolume && AudioEffects.isDtsOpen(mAudioManager)) {
                mVolumeTextlayout.setVisibility(View.VISIBLE);
                mVolumeTextView
                        .setText(R.string.volumestrengthenswitchisclose);
            } else {
                mVolumeTextlayout.setVisibility(View.GONE);
            }
        }
    }

    public void resetVolumeViewDisplayTime() {
        // Removing first keeps only one pending timeout, so each call pushes the dismissal to 3 s
        // from now.
        mHandler.removeMessages(MSG_TIMEOUT);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_TIMEOUT),
                TIMEOUT_DELAY);
    }

    public void dismissVolumeView() {
        mHandler.removeMessages(MSG_TIMEOUT);
        // Sends the timeout with no delay, so the handler removes the window on its next loop
        // turn.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_TIMEOUT));
    }

    public void removeHandlerMessage() {
        // Cancels the pending timeout without scheduling another, leaving the window shown.
        mHandler.removeMessages(MSG_TIMEOUT);
    }

}
