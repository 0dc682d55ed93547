/*
 * Shows one splash ad as a video, an unzipped H5 page or a still image, chosen by the loader's
 * type, and falls back to the image when the video or H5 path cannot start. The public
 * showSplashAd() builds the layout and picks the path. The image is decoded on a worker thread and
 * handed back through mHandler, and views are only touched from that handler's thread. An optional
 * host load animation can run first; informSplashAnimFinished, called by the host or by a 4 s
 * timeout, then starts the countdown. CountDownRunnable counts down on a pool thread and posts
 * MSG_DISMISS, with MSG_FORCE_CLOSE as a backstop. Every end path goes through doAdPlayEnd and
 * recycle, which release receivers, the player, the listener and, one second later, the bitmap and
 * H5 view. The shared fields mStartHomeTaskDelay, mStartShowTime, recycled and the animation flags
 * tie these paths together, and a front/background listener stops the countdown and resumes it
 * with the time that was left.
 */
package com.tencent.tads.splash;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.adcore.data.AdShareInfo;
import com.tencent.adcore.service.AdCoreConfig;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.view.AdServiceListener;
import com.tencent.ads.mraid.MraidAdView;
import com.tencent.ads.plugin.MraidAdViewFactory;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.SystemUtil;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.view.AdPage;
import com.tencent.tads.base.AppSwitchObserver;
import com.tencent.tads.data.SplashAdLoader;
import com.tencent.tads.data.TadOrder;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.report.TadPing;
import com.tencent.tads.service.AppTadConfig;
import com.tencent.tads.utility.CostAnalysis;
import com.tencent.tads.utility.TadUtil;
import com.tencent.tads.utility.VcSystemInfo;
import com.tencent.tads.utility.WorkThreadManager;
import com.tencent.tads.view.SplashLogoImageView;
import com.tencent.tads.view.TadServiceHandler;

import java.io.File;

/**
 * Also serves as the bridge object handed to the MRAID view, which is why the H5 callback methods
 * near the end are overridden here; most of them only log that the splash H5 does not support
 * them.
 */
public class SplashAdView extends SplashAdViewAdapter
{
    /**
     * Prefix for the log line written by each H5 bridge callback that the splash view does not
     * support.
     */
    private static final String H5_ERR_MSG = "UnsupportedOperationException for splash h5 ad: ";
    /**
     * Milliseconds to wait for the host's load animation; if informSplashAnimFinished has not been
     * called by then, MSG_ANIMATION_FINISHED calls it.
     */
    private static final int LOAD_ANIMATION_DURATION = 4000;
    /**
     * Action string of the system volume-change broadcast, matched again inside
     * AdVideoVolumeReceiver before it acts.
     */
    private static final String VOLUME_CHANGE_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String TAG = "SplashAdView";
    /**
     * Message codes handled by mHandler; MSG_DISMISS and MSG_FORCE_CLOSE both end the ad the same
     * way, and only differ in who posts them and when.
     */
    private static final int MSG_DISMISS = 1;
    private static final int MSG_SHOW_BM = 2;
    private static final int MSG_RECYCLE = 3;
    private static final int MSG_VIDEO_ERROR = 4;
    private static final int MSG_FORCE_CLOSE = 5;
    private static final int MSG_VIDEO_ENTER_BACKGROUND = 6;
    private static final int MSG_EXIT_FULLSCREEN = 7;
    private static final int MSG_ANIMATION_FINISHED = 8;
    /**
     * 广告容器组件
     */
    private FrameLayout frameLayout;
    /**
     * 广告背景
     */
    private ImageView imageView;
    /**
     * The decoded splash image, kept so recycleDelay can detach it from imageView and free it.
     */
    private Bitmap bitmap;
    /**
     * 视频播放组件
     */
    private AdVideoView mVideoView;
    /**
     * Set on the first accepted tap on the clickable cover, so later taps are consumed without
     * reporting or jumping again.
     */
    private boolean isAdClicked = false;
    /**
     * Reference time for skip, play-time and background calculations; set when showing starts and
     * set again when the load animation finishes.
     */
    private long mStartShowTime;
    private long clickTimeFromSplashStart;

    /**
     * Milliseconds the ad should stay on screen; the 5000 default is replaced by the ad's own
     * lifetime for its type, or by the time left after a background switch or a video failure.
     */
    private long mStartHomeTaskDelay = 5000;
    /**
     * Cleared by onUserSkip so that doAdPlayEnd sends the skip report instead of the normal-finish
     * report.
     */
    private boolean isNormalFinish = true;
    /**
     * Time left in ms when the image replaces a failed or interrupted video; showSplashAd uses it
     * only when it is over 2000.
     */
    private long mVideoSplashLeftTime = 0;
    /**
     * Taken from the app config at construction and may be null; every use checks for null before
     * asking it to handle an intent URI.
     */
    private TadServiceHandler adServiceHandler = AppTadConfig.getInstance().getTadServiceHandler();
    private Context mContext;
    private AdPage mAdPage;
    private MraidAdView mBaseMraidAdView;
    /**
     * Becomes true once recycle has run; blocks a second recycle and makes a late MSG_SHOW_BM free
     * its bitmap instead of showing it.
     */
    private boolean recycled;
    private SplashAdLoader mAd;
    private SplashManager.OnSplashAdShowListener adShowListener;
    /**
     * Lets onRichMediaPageLoaded act once, whether the page reports its load or the 3 s fallback
     * fires first.
     */
    private boolean pageLoaded = false;
    private long h5LoadStartTime;
    private SplashLayout mSplashLayout;
    private View mSkipImg;
    private SplashLogoImageView mBottomLogo;
    /* 底部边距，类似于高度 */
    private int mBottomMargin = -1;

    /**
     * Created and registered only while an H5 ad is shown, so the page can be told about network
     * changes; unregisterReceiver releases it.
     */
    private BroadcastReceiver mConnectionChangeReceiver;

    /**
     * Raw screen coordinates saved at ACTION_DOWN and compared with ACTION_UP to tell a tap from a
     * swipe.
     */
    private float downX = 0, downY = 0;
    /**
     * True only when enterFullScreen found the window not already fullscreen, so exitFullScreen
     * restores only the flags this view added.
     */
    private boolean needHideStatusBar;
    private AppSwitchObserver.IFrontBackgroundSwitchListener mFrontBackListener;
    /**
     * Set on each switch to background and cleared on the next switch to front, so a front switch
     * with no earlier background switch is ignored.
     */
    private boolean isAppInBackground;

    private AdVideoVolumeReceiver mVolumeReceiver;
    private MediaPlayer mMediaPlayer;
    /**
     * Maximum music-stream volume, read when the video starts; it divides system volume changes to
     * get the player's 0..1 volume.
     */
    private float maxVolume;
    /**
     * At most one countdown is meant to run; dismissSplash retimes a running one and creates a new
     * one only when none is running.
     */
    private CountDownRunnable countDownRunnable;

    /**
     * Makes doPreVideoPlay run once, even though the rendering-start info can be reported again.
     */
    private boolean isPreVideoPlayExecuted;
    /**
     * Makes informSplashAnimFinished act once per animation, whether the host or the timeout
     * message reaches it first.
     */
    private boolean isPreSplashAnimFinish;
    /**
     * True between calling the host's onLoadAnim and informSplashAnimFinished; a second
     * callPreSplashAnim during that time returns at once.
     */
    private boolean isCallingPreSplashAnim;

    /**
     * Ensures the custom exposure ping in layoutOtherUI is sent once, even though several show
     * paths call layoutOtherUI.
     */
    private boolean isCustomExpPinged;
    /**
     * True when the image is shown in place of a video; showSplashAd then skips the load animation
     * and starts the countdown directly.
     */
    private boolean isFromVideo;
    private View welcomeView;

    /**
     * Number of video pixels, on the 1920-high design scale, that resizeVideoArea pushes above the
     * top edge on screens wider than 9:16.
     */
    private int topCrop;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates this view; worker threads post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg == null)
            {
                return;
            }
            switch (msg.what)
            {
                // Both the countdown's normal end and the forced-close backstop end the ad through
                // onAdPlayEnd, which reports a normal end.
                case MSG_DISMISS:
                case MSG_FORCE_CLOSE:
                    SLog.d(TAG, "MSG_FORCE_CLOSE, onAdPlayEnd, case: " + msg.what);
                    onAdPlayEnd();
                    break;
                case MSG_SHOW_BM:
                    // The view was recycled while the image was being decoded, so the new bitmap
                    // is freed at once instead of being drawn.
                    if (recycled)
                    {
                        if (msg.obj instanceof Bitmap)
                        {
                            ((Bitmap) msg.obj).recycle();
                        }
                        break;
                    }
                    // A null bitmap means decoding failed, and the ad ends instead of showing an
                    // empty frame.
                    if (msg.obj instanceof Bitmap)
                    {
                        Bitmap bm = (Bitmap) msg.obj;
                        showSplashAd(bm);
                    } else
                    {
                        SLog.d(TAG, "MSG_SHOW_BM obj is null");
                        onAdPlayEnd();
                    }
                    break;
                case MSG_RECYCLE:
                    recycleDelay();
                    break;
                // arg1 carries the milliseconds still to show: the 2 s watchdog in
                // showSplashVideoAd posts 3000, and the player error path posts the real time
                // left, which is always over 2000.
                case MSG_VIDEO_ERROR:
                    SLog.d(TAG, "MSG_VIDEO_ERROR");
                    releasePlayerResource();
                    TadUtil.safeRemoveChildView(mVideoView);
                    if (mAd.isValidImageAd())
                    {
                        mVideoSplashLeftTime = msg.arg1;
                        isFromVideo = true;
                        showSplashImageAd();
                    } else
                    {
                        onAdPlayEnd();
                    }
                    break;
                // Posted 500 ms after the app goes to the background; the video is torn down, and
                // the front switch later shows the image or ends the ad.
                case MSG_VIDEO_ENTER_BACKGROUND:
                    SLog.d(TAG, "MSG_VIDEO_ENTER_BACKGROUND");
                    releasePlayerResource();
                    TadUtil.safeRemoveChildView(mVideoView);
                    break;
                case MSG_EXIT_FULLSCREEN:
                    exitFullScreen();
                    break;
                // The host never reported the end of its load animation within
                // LOAD_ANIMATION_DURATION, so the animation is treated as finished.
                case MSG_ANIMATION_FINISHED:
                    SLog.d(TAG, "timeout for pre splash anim");
                    informSplashAnimFinished();
                    break;
            }
        }
    };

    /**
     * Only stores its inputs; nothing is shown until showSplashAd() is called.
     */
    public SplashAdView(Context context, SplashAdLoader ad,
                        SplashManager.OnSplashAdShowListener adShowListener)
    {
        super(context);
        mContext = context;
        mAd = ad;
        this.adShowListener = adShowListener;
        this.isPreVideoPlayExecuted = false;
        this.isPreSplashAnimFinish = false;
        this.isCallingPreSplashAnim = false;
        this.isFromVideo = false;
    }

    /**
     * Attaches the current frameLayout to this view at full size; it is detached from any earlier
     * parent first, because Android refuses to add a view that still has a parent.
     */
    private void showSplashViewAd()
    {
        SLog.d(TAG, "showSplashViewAd invoked");
        ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        TadUtil.safeRemoveChildView(frameLayout);
        addView(frameLayout, params);
    }

    /**
     * Creates the in-app landing page once and reuses it; a share click is reported for the order
     * and consumed, and every other share action falls through to the default handling.
     */
    private void initAdPage(boolean useSafeInterface)
    {
        if (mAdPage == null)
        {
            mAdPage = new AdPage(mContext, null, true, useSafeInterface, adServiceHandler)
            {
                @Override
                public void callbackShareStatus(AdServiceListener.ShareAction action, AdServiceListener.ShareItem item)
                {
                    boolean ifHandled = false;
                    switch (action)
                    {
                    case shareClicked:
                        SplashReporter.getInstance().pingMind(SplashAdView.this.mAd.getOrder(), "10233");
                        ifHandled = true;
                        break;
                    default:
                        break;
                    }
                    if (!ifHandled)
                    {
                        super.callbackShareStatus(action, item);
                    }
                }
            };
            mAdPage.setInPlayer(false);
        }
    }

    /**
     * Returns the scale that makes content of the given size cover the whole screen. For 1080x1920
     * content on a 1080x2340 screen: sourceRatio is 0.5625, targetHeight 1080/0.5625 = 1920 is
     * below 2340, so the height is matched and the ratio is 2340/1920 = 1.21875.
     */
    private float calcResizeRatio(int contentWidth, int contentHeight)
    {
        float ratio;
        // One positive dimension is enough for the scaling branch; only when both are zero or less
        // does the screen-height fallback below apply.
        if (contentWidth > 0 || contentHeight > 0)
        {
            float sourceRatio = contentWidth / (contentHeight * 1.0f);
            int displayWidth = TadUtil.sWidth;
            int displayHeight = TadUtil.sHeight;
            SLog.d(TAG, "calcResizeRatio, displayWidth: " + displayWidth + ", displayHeight: "
                    + displayHeight);
            // Content that already matches the screen exactly keeps scale 1.
            if (contentWidth == displayWidth && contentHeight == displayHeight)
            {
                ratio = 1.0f;
            } else
            {
                int targetHeight = (int) (displayWidth / sourceRatio);
                int targetWidth = displayWidth;
                // Fitting the width left the height short of the screen, so the height is matched
                // instead and the width overflows; the returned ratio always follows the target
                // height.
                if (targetHeight < displayHeight)
                {
                    targetWidth = (int) (displayHeight * sourceRatio);
                    targetHeight = displayHeight;
                }
                ratio = targetHeight / (contentHeight * 1.0f);
            }
        } else
        {
            // No content size is known, so the screen height is scaled against a 1280 or 1920
            // design height: a 2340-high screen gives 2340/1920 = 1.21875, a 1280-high one gives
            // 1.0.
            ratio = TadUtil.sHeight <= 1280 ? TadUtil.sHeight / 1280f : TadUtil.sHeight / 1920f;
        }
        return ratio;
    }

    /**
     * 1920x1080是标准的设计稿。
     */
    private void calcSkipBottomMargin(int contentWidth, int contentHeight, float ratio)
    {
        // Computed only once per view, while mBottomMargin is still -1, and only when an ad is
        // present.
        if (mBottomMargin == -1 && mAd != null)
        {
            // -1 asks for the ad's own size; an ad without a positive width and height is treated
            // as the 1080x1920 design size.
            if (contentWidth == -1 || contentHeight == -1)
            {
                contentWidth = mAd.getWidth();
                contentHeight = mAd.getHeight();
                if (contentWidth < 1 || contentHeight < 1)
                {
                    contentWidth = 1080;
                    contentHeight = 1920;
                }
            }
            // Scales the ad's margin from the 1920-high design to the content height and rounds
            // up; with a margin of 200 and 1920-high content this stays 200.
            mBottomMargin = (int) Math.ceil(mAd.getSplashMargin() * contentHeight / 1920.0d);

            if (ratio == -1.0f)
            {
                ratio = calcResizeRatio(contentWidth, contentHeight);
            }
            // Applies the screen scale: 200 at ratio 1.21875 gives 243 after truncation; a video
            // ad then adds 5, giving 248.
            mBottomMargin = (int) (mBottomMargin * ratio);

            if (mAd.type == 1)
            {
                // 视频
                mBottomMargin += 5;
            }
        }
        SLog.d(TAG, "calcSkipBottomMargin, contentWidth: " + contentWidth + ", contentHeight: "
                + contentHeight + ", scale: " + ratio + ", mBottomMargin: " + mBottomMargin);
    }

    /**
     * Asks the host to play its load animation, passing whether the ad is not H5 and the bottom
     * margin it should leave free; without a host listener nothing happens.
     */
    private void callPreSplashAnim()
    {
        SLog.d(TAG, "callPreSplashAnim, isPreSplashAnimFinish: " + isPreSplashAnimFinish
                + ", isCallingPreSplashAnim: " + isCallingPreSplashAnim);
        // An animation request is still pending, so a second one is not sent.
        if (isCallingPreSplashAnim)
        {
            return;
        }
        SplashManager.OnLoadAnimationListener onLoadAnimationListener = SplashManager
                .getOnLoadAnimationListener();
        if (onLoadAnimationListener != null)
        {
            isPreSplashAnimFinish = false;
            isCallingPreSplashAnim = true;

            calcSkipBottomMargin(-1, -1, -1.0f);
            SLog.d(TAG, "callPreSplashAnim, onLoadAnim, mBottomMargin: " + mBottomMargin);
            // Type 2 is the H5 ad, so the host is told false only for H5.
            boolean isNonH5 = (mAd.type != 2);
            if (mHandler != null)
            {
                // Backstop so the ad continues even if the host never calls
                // informSplashAnimFinished.
                mHandler.sendEmptyMessageDelayed(MSG_ANIMATION_FINISHED, LOAD_ANIMATION_DURATION);
            }
            onLoadAnimationListener.onLoadAnim(isNonH5, mBottomMargin);
        }
    }

    /**
     * 显示开屏图片广告，1. 启动图广告; 2. 视频广告播放失败
     */
    private void showSplashImageAd()
    {
        // Runs for image ads and as the fallback for a failed or interrupted video; without a
        // valid image nothing is shown and the caller's other timers decide when the ad ends.
        if (mAd == null || mAd.getOrder() == null || mHandler == null || !mAd.isValidImageAd())
        {
            return;
        }
        SLog.i(TAG, "showSplashImageAd invoked");
        frameLayout = mSplashLayout.getImageLayout();
        // The layout stays hidden until layoutOtherUI makes it visible after the bitmap has been
        // set.
        frameLayout.setVisibility(View.INVISIBLE);
        imageView = mSplashLayout.getWelcomeImgView();
        welcomeView = mSplashLayout.getWelcomeView();

        if (frameLayout == null || (imageView == null && welcomeView == null))
        {
            SLog.v(TAG, "Weclome image and view got null, return.");
            return;
        }

        // The container is attached before decoding starts, so the welcome view can show while the
        // image loads.
        showSplashViewAd();

        // 创建Bitmap
        final Message msg = Message.obtain(mHandler, MSG_SHOW_BM);
        // The message is obtained on this thread and filled on a pool thread; sendToTarget returns
        // the bitmap, possibly null, to mHandler, which calls showSplashAd(Bitmap).
        WorkThreadManager.getInstance().getCachedThreadPool().execute(new Runnable()
        {
            @Override
            public void run()
            {
                CostAnalysis.bitmapDecodeStartTime = System.currentTimeMillis();
                Bitmap bm = mAd.getSplashImageBitmap();
                CostAnalysis.bitmapDecodeEndTime = System.currentTimeMillis();
                msg.obj = bm;
                msg.sendToTarget();
            }
        });
    }

    /**
     * Does anything only when the manager asks for full screen and the platform is KitKat or
     * newer: it hides the navigation bar in sticky immersive mode, sets the window fullscreen flag
     * and lets the layout extend past the screen decorations.
     */
    private void enterFullScreen()
    {
        if (SplashManager.needFullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if (mContext == null)
            {
                return;
            }
            SLog.d(TAG, "enterFullScreen");
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            if (mContext != null && mContext instanceof Activity)
            {
                Activity ctx = (Activity) mContext;
                // Remembered so exitFullScreen clears the fullscreen flags only when this view set
                // them, and leaves an already fullscreen host as it was.
                boolean isCurrentFullscreen = (ctx.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
                SLog.d(TAG, "enterFullScreen, isCurrentFullscreen: " + isCurrentFullscreen);
                if (!isCurrentFullscreen)
                {
                    needHideStatusBar = true;
                } else
                {
                    needHideStatusBar = false;
                }
                WindowManager.LayoutParams attrs = ctx.getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                ctx.getWindow().setAttributes(attrs);
                ctx.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * Undoes enterFullScreen under the same conditions; the system UI flags are always reset, the
     * window flags only when needHideStatusBar is set.
     */
    private void exitFullScreen()
    {
        if (SplashManager.needFullScreen && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            if (mContext == null)
            {
                return;
            }
            SLog.d(TAG, "exitFullScreen");
            setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            if (mContext != null && mContext instanceof Activity && needHideStatusBar)
            {
                Activity ctx = (Activity) mContext;
                WindowManager.LayoutParams attrs = ctx.getWindow().getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                ctx.getWindow().setAttributes(attrs);
                ctx.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * Stops playback and drops both player references; any failure from stopPlayback is logged,
     * and the references are cleared anyway.
     */
    private void releaseMediaPlay()
    {
        SLog.d(TAG, "releaseMediaPlay");
        if (mVideoView != null)
        {
            try
            {
                mVideoView.stopPlayback();
            } catch (Throwable e)
            {
                SLog.e(TAG, "releaseMediaPlay.", e);
            }
            mVideoView = null;
            mMediaPlayer = null;
        }
    }

    /**
     * Registers for volume changes only once the player is prepared and the maximum volume is
     * known; a failed registration is ignored, and the player then keeps its starting volume.
     */
    private void registerReceiver()
    {
        if (maxVolume <= 0 || mMediaPlayer == null)
        {
            return;
        }
        // 监听声音调节
        try
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction(VOLUME_CHANGE_ACTION);
            mVolumeReceiver = new AdVideoVolumeReceiver();
            mContext.registerReceiver(mVolumeReceiver, filter);
        } catch (Throwable e)
        {
        }
    }

    /**
     * Unregisters the volume receiver, ignoring failures, for example when it was never
     * registered, then releases the player.
     */
    private void releasePlayerResource()
    {
        if (mVolumeReceiver != null)
        {
            try
            {
                mContext.unregisterReceiver(mVolumeReceiver);
            } catch (Throwable e)
            {
            }
        }
        releaseMediaPlay();
    }

    /**
     * Sizes the video against a 1080x1920 design, but only when its parent is a LinearLayout; a
     * screen with exactly that aspect ratio gets the video at full screen size.
     */
    private void resizeVideoArea(final AdVideoView videoView)
    {
        if (videoView == null)
        {
            return;
        }
        if (videoView.getParent() instanceof LinearLayout)
        {
            int sHeight = TadUtil.sHeight;
            int sWidth = TadUtil.sWidth;
            SLog.d(TAG, "resizeVideoArea: scrrenH = " + sHeight + ", scrrenW = " + sWidth);
            // 全屏
            if (sHeight * 1080 == sWidth * 1920)
            {
                videoView.setVideoSize(sWidth, sHeight);
            } else
            {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) videoView
                        .getLayoutParams();
                // The screen is relatively wider than 9:16: on 1080x1800, 1800/1920 = 0.94 is
                // below 1080/1080 = 1.0, so the video fills the width.
                if (sHeight / 1920f < sWidth / 1080f)
                {
                    // 裁减高度，上下居中
                    p.width = sWidth;
                    // For 1080x1800 the height becomes 1920 and topMargin 1800 - 1920 = -120, so
                    // the video's bottom meets the screen's bottom and 120 pixels lie above the
                    // top; topCrop is -120*1920/1920 = -120.
                    p.height = sWidth * 1920 / 1080;
                    p.topMargin = sHeight - p.height;
                    topCrop = p.topMargin * 1920 / p.height;
                } else
                {
                    // 留白，左右居中
                    p.height = sHeight;
                    // The screen is relatively taller: on 1080x2340 the width becomes
                    // 2340*1080/1920 = 1316 and leftMargin (1080 - 1316)/2 = -118, so the video
                    // fills the height and is centred, with 118 pixels cut on each side.
                    p.width = sHeight * 1080 / 1920;
                    p.leftMargin = (sWidth - p.width) / 2;
                }
                videoView.setVideoSize(p.width, p.height);
                SLog.d(TAG, "resizeVideoArea: p.width = " + p.width + ", p.height = " + p.height);
                videoView.invalidate();
            }
        }
    }

    /**
     * mraid
     */
    private void showMraidAdView()
    {
        // Starts the H5 page, which was loaded hidden, hides the welcome view and lays out the
        // tag, cover and skip button over it.
        if (mBaseMraidAdView != null)
        {
            mBaseMraidAdView.startPlay("splash");
            mBaseMraidAdView.setVisibility(View.VISIBLE);
        }
        if (mSplashLayout != null)
        {
            mSplashLayout.hideWelcome();
        }
        layoutOtherUI();
    }

    /**
     * 显示开屏视频。
     */
    private boolean showSplashVideoAd()
    {
        // Returns false when the video layout is missing or any step throws, so showSplashAd falls
        // back to the image; true only means playback was started.
        try
        {
            final long start = System.currentTimeMillis();
            String path = mAd.getVideoPath();
            mStartHomeTaskDelay = mAd.getVideoTimelife();
            SLog.i(TAG, "showSplashVideoAd " + path + ", timeLife: " + mStartHomeTaskDelay);
            frameLayout = mSplashLayout.getVideoLayout();
            frameLayout.setVisibility(View.INVISIBLE);
            mVideoView = mSplashLayout.getAdVideoView();
            if (frameLayout == null || mVideoView == null)
            {
                SLog.v(TAG, "got null");
                return false;
            }

            showSplashViewAd();

            // The video is started while its container is still invisible; layoutOtherUI reveals
            // it from doPreVideoPlay once a frame is ready.
            mVideoView.setVideoPath(path);
            resizeVideoArea(mVideoView);
            AudioManager audioManager = (AudioManager) mContext
                    .getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            mVideoView.start();
            // Watchdog: if the player has not reported prepared within 2 s, MSG_VIDEO_ERROR
            // switches to the image with 3000 ms to show; onPrepared removes this message.
            mHandler.removeMessages(MSG_VIDEO_ERROR);
            Message errMsg = mHandler.obtainMessage(MSG_VIDEO_ERROR, 3000, 0);
            mHandler.sendMessageDelayed(errMsg, 2000);
            // The ad's volume is a percentage: 50 becomes 0.5 on both channels.
            final float adVolumn = mAd.getVolume() / 100f;

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
            {

                @Override
                public void onCompletion(MediaPlayer mp)
                {
                    SLog.d(TAG, "videoview onCompletion: " + (System.currentTimeMillis() - start));
                    TadPing.recordDp3FillItem(mAd.getOrder(), 956);
                    // Completion after recycling does nothing; otherwise the ad ends 200 ms later
                    // on player level 21 or above and 100 ms later below it.
                    if (!recycled)
                    {
                        if (VcSystemInfo.getPlayerLevel() >= 21)
                        {
                            dismissSplash(200);
                        } else
                        {
                            dismissSplash(100);
                        }
                    }
                }
            });

            mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
            {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra)
                {
                    long duration = System.currentTimeMillis() - start;
                    // Time still owed to the ad: with a 6000 ms lifetime and an error after 2500
                    // ms, 3500 remain and the image takes over; at 2000 or less the ad ends at
                    // once.
                    int leftTime = (int) (mAd.getVideoTimelife() - duration);
                    SLog.w(TAG, "videoview is on error, what: " + what + ", extra: " + extra
                            + ", left: " + leftTime);
                    mHandler.removeMessages(MSG_VIDEO_ERROR);
                    if (leftTime > 2000)
                    {
                        mHandler.obtainMessage(MSG_VIDEO_ERROR, leftTime, 0).sendToTarget();
                    } else
                    {
                        dismissSplash(0);
                    }
                    SplashReporter.getInstance().fillResourceCheck(1257, mAd.getOrder());
                    // Returning true marks the error as handled, so the platform does not also
                    // call the completion listener.
                    return true;
                }
            });

            mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
            {

                @Override
                public void onPrepared(MediaPlayer mp)
                {
                    SLog.d(TAG, "videoview on prepared");
                    // From Jelly Bean MR1 the overlay waits for the first rendered frame; older
                    // platforms lack that info event and proceed as soon as the player is
                    // prepared.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    {
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                                SLog.d(TAG, "videoview, mMediaPlayer onInfo, what: " + what + ", extra: " + extra);
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                                {
                                    SplashAdView.this.doPreVideoPlay();
                                }
                                return true;
                            }
                        });
                    } else
                    {
                        SplashAdView.this.doPreVideoPlay();
                    }
                    // The prepared player is kept for the volume receiver, which changes its
                    // volume directly.
                    mMediaPlayer = mp;
                    mp.setVolume(adVolumn, adVolumn);
                    registerReceiver();
                    mHandler.removeMessages(MSG_VIDEO_ERROR);
                }
            });
        } catch (Throwable e)
        {
            SLog.d(TAG, e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Runs once the first video frame is ready: it lays out the overlays and removes the welcome
     * image. With a host load animation the video is paused until informSplashAnimFinished
     * restarts it; otherwise the countdown starts with 500 ms added to the video's lifetime.
     */
    private void doPreVideoPlay()
    {
        if (isPreVideoPlayExecuted)
        {
            return;
        }
        layoutOtherUI();
        ImageView welcomeImgView = mSplashLayout.getWelcomeImgView();
        if (welcomeImgView != null)
        {
            welcomeImgView.setVisibility(View.GONE);
        }
        if (SplashManager.getOnLoadAnimationListener() != null)
        {
            if (this.mVideoView != null)
            {
                SLog.d(TAG, "doPreVideoPlay, hasPreSplashAnim pause videoView");
                this.mVideoView.pause();
            }
            callPreSplashAnim();
        } else
        {
            dismissSplash(mStartHomeTaskDelay + 500);
        }
        isPreVideoPlayExecuted = true;
    }

    /**
     * 系统h5
     */
    private boolean showSplashH5View(File h5)
    {
        SLog.i(TAG, "showSplashH5View invoked");
        // Unzips the H5 package next to itself, loads its index.html hidden into a new MRAID view
        // and returns true only when loading started; every failure returns false so the caller
        // falls back to the image.
        long start = System.currentTimeMillis();
        String h5FilePath = h5.getAbsolutePath();
        // 原来的文件夹路径，去除文件名后剩余
        String zipPath = null;
        // 解压h5zip资源
        int index = h5FilePath.lastIndexOf(".");
        // The folder is the package path without its extension: "/data/ad/page.zip" unzips into
        // "/data/ad/page/"; a path without a dot gets a separator appended instead.
        if (index > 0)
        {
            zipPath = h5FilePath.substring(0, index) + File.separator;
        } else
        {
            zipPath = h5FilePath + File.separator;
        }
        try
        {
            // Any earlier copy of the folder is deleted before unzipping; an unzip failure is
            // recorded for the order and the H5 path is abandoned.
            File f = new File(zipPath);
            Utils.deleteFile(f);
            TadUtil.unZipFile(h5FilePath, f);
        } catch (Exception e)
        {
            TadPing.recordDp3FillItem(mAd.getOrder(), 962);
            return false;
        }
        long unzip = System.currentTimeMillis();
        SLog.d(TAG, "h5 unzip cost: " + (unzip - start));
        // 注册网络变化监听
        if (mConnectionChangeReceiver == null)
        {
            // Registered only once per view; a failed registration is ignored, and the page then
            // gets no network updates.
            mConnectionChangeReceiver = new ConnectionChangeReceiver();
            try
            {
                IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                mContext.registerReceiver(mConnectionChangeReceiver, filter);
                SLog.d(TAG, "registerConnectionChangeReceive:");
            } catch (Throwable e)
            {
            }
        }
        long registerReceive = System.currentTimeMillis();
        SLog.d(TAG, "h5 registerConnectionChangeReceive cost: " + (registerReceive - unzip));

        // The page is added into the splash container, so without one there is nowhere to show it.
        FrameLayout p = mSplashLayout.getSplashContainer();
        if (p == null)
        {
            SLog.d(TAG, "got null");
            return false;
        }
        try
        {
            // A creation failure is reported for the order and rethrown or logged through
            // TadUtil.unignoreableException, depending on its behaviour, before the image fallback
            // is used.
            mBaseMraidAdView = (MraidAdView) MraidAdViewFactory.createMraidAdView(mContext, this,
                    null, adServiceHandler, mAd.getOrder().useSafeInterface, true);
            mBaseMraidAdView.setBackgroundColor(Color.WHITE);
        } catch (Throwable e)
        {
            SLog.e(TAG, "H5 mraid ad view create error.", e);
            SplashReporter.getInstance().fillResourceCheck(1256, mAd.getOrder());
            TadUtil.unignoreableException("showSplashH5 Failed", e);
            return false;
        }
        // 检测是否有index.html
        File indexHtml = new File(zipPath + File.separator + "index.html");
        // Timing marks from here on are only logged to measure each H5 setup step.
        long webViewPrepare = System.currentTimeMillis();
        SLog.d(TAG, "h5 createMraidAdView cost: " + (webViewPrepare - registerReceive));
        // 开始加载html文件
        h5LoadStartTime = webViewPrepare;
        // 加载本地页面
        if (indexHtml.exists())
        {
            // A missing index.html is reported for the order and the method returns false.
            if (mBaseMraidAdView != null)
            {
                String url = "file://" + zipPath + File.separator + "index.html";
                mBaseMraidAdView.loadRichAdUrl(url);
                // Kept invisible until showMraidAdView, which runs either after the page reports
                // its load or after the host's load animation ends.
                mBaseMraidAdView.setVisibility(View.INVISIBLE/* 关键代码 */);
                ViewGroup.LayoutParams mraidLayoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Inserted at child index 1 of the container, so it sits above the first child and
                // below any later ones.
                p.addView(mBaseMraidAdView, 1, mraidLayoutParams);
                // 广告倒计时时间
                mStartHomeTaskDelay = mAd.getH5Timelife();
                SLog.d(TAG, "showSplashH5View, timeLife: " + mStartHomeTaskDelay);

                // Without a host load animation the countdown starts now; with one it starts in
                // informSplashAnimFinished.
                if (SplashManager.getOnLoadAnimationListener() == null)
                {
                    dismissSplash(mStartHomeTaskDelay);
                }
                // Fallback: if the page has not reported its load within 3 s, it is treated as
                // loaded; pageLoaded keeps a later real report from acting twice.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRichMediaPageLoaded();
                    }
                }, 3000);
                long loadH5File = System.currentTimeMillis();
                SLog.d(TAG, "h5 load html cost: " + (loadH5File - webViewPrepare));
                return true;
            } else
            {
                SLog.d(TAG, "showSplashH5View, mBaseMraidAdView == null");
            }
        } else
        {
            SLog.d(TAG, "showSplashH5View, index.html is not exist.");
            SplashReporter.getInstance().fillResourceCheck(1254, mAd.getOrder());
        }
        return false;
    }

    /**
     * 立即执行的逻辑，展示开屏广告，不作展示的判断。
     */
    private void showSplashAd(Bitmap bitmap)
    {
        // Shows a decoded image. Coming from a failed video with 4500 ms left, the countdown uses
        // 4500; otherwise, or with 2000 ms or less left, it uses the image ad's own lifetime.
        long start = System.currentTimeMillis();
        mStartHomeTaskDelay = mVideoSplashLeftTime > 2000 ? mVideoSplashLeftTime : mAd.getTimelife();
        SLog.i(TAG, "showSplashAd invoked: bm = " + bitmap + ", mVideoSplashLeftTime: "
                + mVideoSplashLeftTime + ", mStartHomeTaskDelay: " + mStartHomeTaskDelay
                + ", isFromVideo: " + isFromVideo);
        this.bitmap = bitmap;

        // The host animation runs only for a first-choice image; an image that replaces a video
        // starts counting down at once.
        if (SplashManager.getOnLoadAnimationListener() != null && !isFromVideo)
        {
            CostAnalysis.callVideoAnimStartTime = System.currentTimeMillis();
            callPreSplashAnim();
        } else
        {
            dismissSplash(mStartHomeTaskDelay);
        }

        SLog.d(TAG, "callPreSplashAnim cost: " + (System.currentTimeMillis() - start));
        long reek = System.currentTimeMillis();

        if (imageView != null)
        {
            imageView.setImageBitmap(this.bitmap);
            imageView.setVisibility(View.VISIBLE);
        }
        layoutOtherUI();

        CostAnalysis.splashImageShowTime = System.currentTimeMillis();
        SLog.d(TAG, "draw image cost: " + (System.currentTimeMillis() - reek));
        SLog.d(TAG, "show splash image cost: " + (System.currentTimeMillis() - mStartShowTime));
    }

    /**
     * Makes the ad visible with its overlays and tells the listener it will show.
     * showClickableCover must run before showSkip, since it computes mBottomMargin, which the skip
     * button's layout uses.
     */
    private void layoutOtherUI()
    {
        SLog.d(TAG, "layoutOtherUI");

        // With a host load animation, full screen is entered later by informSplashAnimFinished.
        if (SplashManager.getOnLoadAnimationListener() == null)
        {
            enterFullScreen();
        }

        showTag();
        showClickableCover();
        showSkip();
        frameLayout.setVisibility(View.VISIBLE);
        if (adShowListener != null)
        {
            adShowListener.onSplashWillShow();
        }
        if (!isCustomExpPinged)
        {
            SplashReporter.getInstance().fillCustomPing(mAd.getOrder());
            isCustomExpPinged = true;
        }
    }

    /**
     * 展示开屏广告时的静态tag，包括：广告、或者投放者的icon图标；展示，隐藏逻辑。
     */
    private void showTag()
    {
        // Shows the tag layout, then the DSP name when the order has one, and the ad label.
        SLog.d(TAG, "showTag, mSplashLayout: " + mSplashLayout);
        if (mSplashLayout == null)
        {
            return;
        }
        mSplashLayout.showTagLayout();
        StrokeTextView dspTag = mSplashLayout.getDspTag();
        StrokeTextView advTag = mSplashLayout.getAdvTag();

        if (mAd == null || mAd.getOrder() == null)
        {
            return;
        }
        // 设置dspname
        if (dspTag != null)
        {
            // The DSP name is shown only when non-empty; otherwise the tag keeps whatever
            // visibility the layout gave it.
            String dspName = mAd.getOrder().dspName;
            SLog.d(TAG, "showTag, dspName: " + dspName);
            if (!TextUtils.isEmpty(dspName))
            {
                dspTag.resetStrokeTextColor(0x7F000000);
                dspTag.setText(dspName);
                dspTag.setVisibility(View.VISIBLE);
            }
        }
        // 设置adicon
        if (advTag != null)
        {
            String adIcon = mAd.getOrder().adIcon;
            SLog.d(TAG, "showTag, adIcon: " + adIcon);
            // A null icon falls back to the default "广告" label; "" or "0" hides the label; any
            // other text is shown as it is.
            if (adIcon == null)
            {
                advTag.setText("广告");
                advTag.setVisibility(View.VISIBLE);
            } else
            {
                if ("".equalsIgnoreCase(adIcon) || "0".equalsIgnoreCase(adIcon))
                {
                    advTag.setText(adIcon);
                    advTag.setVisibility(View.GONE);
                } else
                {
                    advTag.setText(adIcon);
                    advTag.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void showSkip()
    {
        if (mAd != null && mAd.getOrder() != null)
        {
            // The skip button is placed using mBottomMargin and the ad's icon, and a tap on it is
            // handled as a user skip.
            mSplashLayout.layoutSkip(mBottomMargin, mAd.getIcon());
            mSkipImg = mSplashLayout.getSkipView();
            if (mSkipImg == null)
            {
                SLog.v(TAG, "mSkipImg got null");
                return;
            }

            mSkipImg.setVisibility(View.VISIBLE);
            mSkipImg.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    SLog.d(TAG, "mSkipImg is clicked!");
                    onUserSkip();
                }
            });
            mBottomLogo = mSplashLayout.getBottomLogo();
            if (mBottomLogo == null)
            {
                SLog.v(TAG, "mBottomLogo got null");
            } else
            {
                // The bottom logo follows the order's hideSplashLogo setting.
                if (mAd.getOrder().hideSplashLogo)
                {
                    mBottomLogo.hide();
                } else
                {
                    mBottomLogo.show();
                }
            }
        } else
        {
            SLog.d(TAG, "mAd == null || mAd.getOrder() == null");
        }
    }

    /**
     * Makes the whole ad area a tap target when the order allows full-screen clicks and there is
     * somewhere to go: a jump URL or a canvas URL. It also computes the bottom margin first, even
     * when clicks are off.
     */
    private void showClickableCover()
    {
        SLog.d(TAG, "showClickAbleCover invoked");
        if (mAd == null || mAd.getOrder() == null || frameLayout == null)
        {
            return;
        }
        calcSkipBottomMargin(-1, -1, -1);

        if (mAd.getOrder().fullScreenClick != 1)
        {
            // 全屏幕不可点击
            return;
        }
        // With an empty jump URL, a canvas URL alone is enough to make the cover clickable.
        final String mStrJumpUrl = mAd.getUrl();
        if (TextUtils.isEmpty(mStrJumpUrl))
        {
            if (TextUtils.isEmpty(mAd.getOrder().canvasHorizontalUrl)
                    && TextUtils.isEmpty(mAd.getOrder().canvasVerticalUrl))
            {
                return;
            }
        }

        frameLayout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent)
            {
                if (motionEvent == null)
                {
                    return false;
                }
                switch (motionEvent.getAction())
                {
                    case MotionEvent.ACTION_UP:
                    {
                        float upX = motionEvent.getRawX();
                        float upY = motionEvent.getRawY();
                        // Straight-line distance between the down and up points; from (100,100) to
                        // (160,180) it is exactly 100, which is not below the 100 threshold, so
                        // that gesture counts as a swipe and is ignored.
                        double distanceDelta = Math
                                .sqrt((downX - upX) * (downX - upX) + (downY - upY)
                                        * (downY - upY));
                        SLog.d(TAG, "onTouch, downX: " + downX + ", downY: " + downY
                                + ", upX: " + upX + ", upY: " + upY + ", dis: " + distanceDelta);
                        // 判断手势是点击还是滑动
                        if (distanceDelta < 100)
                        {
                            clickTimeFromSplashStart = System.currentTimeMillis() - mStartShowTime;
                            SLog.d(TAG, "splash frameLayout click, isAdClicked: " + isAdClicked
                                    + ", clickTimeFromSplashStart: " + clickTimeFromSplashStart);
                            // Only the first tap is reported and acted on; later taps are still
                            // consumed.
                            if (isAdClicked)
                            {
                                return true;
                            }
                            isAdClicked = true;
                            SplashReporter.getInstance().pingClick(mAd.getOrder(), true);
                            int openType = mAd.getOpenSchemeType();
                            SLog.d(TAG, "openType: " + openType);
                            // Open type 2 opens the order's link-to-vid URI: the service handler
                            // gets the first chance, then the default app jump, and the ad ends
                            // 1000 ms later even if opening failed.
                            if (openType == 2)
                            {
                                // 服务器下发本地跳转
                                try
                                {
                                    onAdJump(downX, downY, clickTimeFromSplashStart);
                                    String uri = mAd.getLinkToVid();
                                    if (adServiceHandler == null
                                            || !adServiceHandler.handleIntentUri(getContext(),
                                            uri))
                                    {
                                        processJumpApp(uri);
                                    }
                                } catch (Throwable t)
                                {
                                    SLog.e("Splash Click ERROR: " + t);
                                }
                                // The ad is ended even when opening the URI threw, since onAdJump
                                // has already recycled the view.
                                dismissSplash(1000);
                            } else
                            {
                                jumpToAdLandingPage(mStrJumpUrl, downX, downY,
                                        clickTimeFromSplashStart);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_DOWN:
                    {
                        downX = motionEvent.getRawX();
                        downY = motionEvent.getRawY();
                        break;
                    }
                }
                return true;
            }
        });
    }
    
    /**
     * Chooses where a click goes, in this order: a canvas page when the order has a canvas URL and
     * a canvas activity is set; for an empty or HTTP URL the host's listener, then the system
     * browser, then the in-app landing page; any other URL is opened as an app scheme.
     */
    private void jumpToAdLandingPage(String mStrJumpUrl, float downX, float downY, long clickTimeFromSplashStart)
    {
        SLog.d(TAG, "jumpToAdLandingPage invoked: url = " + mStrJumpUrl);
        TadOrder order = mAd.getOrder();
        if (order != null
                && (!TextUtils.isEmpty(order.canvasHorizontalUrl) || !TextUtils.isEmpty(order.canvasVerticalUrl))
                && SplashManager.canvasActivityClass != null)
        {
            SLog.d(TAG, "jumpToAdLandingPage, openCanvasLandingPage.");
            onAdJump(downX, downY, clickTimeFromSplashStart);
            openCanvasLandingPage(mContext, order);
            return;
        }

        // An empty URL also takes this branch, so the host listener or landing page receives an
        // empty URL.
        if (TextUtils.isEmpty(mStrJumpUrl)
                || TadUtil.isHttp(mStrJumpUrl))
        {
            // 使用onOpenLandingPageListener
            SplashManager.OnOpenLandingPageListener onOpen = SplashManager
                    .getOnOpenLandingPageListener();
            if (onOpen != null)
            {
                SLog.d(TAG, "jumpToAdLandingPage, use onOpenLandingPageListener.");
                onAdJump(downX, downY, clickTimeFromSplashStart);
                onOpen.jumpToAdLandingPage(mStrJumpUrl, mAd.getOrder());
            } else if (AppAdConfig.getInstance().getOpenLandingPageWay() == 0
                    && !Utils.isIntercepted(mStrJumpUrl)/* 黑名单中的域名 */)
            {
                SLog.d(TAG, "jumpToAdLandingPage, use system browser.");
                openSystemBrowser(mStrJumpUrl, downX, downY, clickTimeFromSplashStart);
            } else
            {
                // 广告落地页
                SLog.d(TAG, "jumpToAdLandingPage, use AdLandingPage.");
                onAdJump(downX, downY, clickTimeFromSplashStart);
                // The in-app landing page is used when the host gave no listener, or when the
                // config does not ask for the system browser, or when the URL's domain is
                // intercepted.
                boolean useSafeInterface = mAd.getOrder().useSafeInterface;
                AdShareInfo shareInfo = mAd.getOrder().shareInfo;
                // 使用广告落地页Activity
                if (AdConfig.getInstance().useLandingActivity()
                        || AppTadConfig.getInstance().isUseLandingActivty())
                {
                    // The host's landing activity class is used if set, otherwise the built-in
                    // one; the new-task flag is needed because mContext may not be an Activity.
                    Class<?> landingActivityClass = SplashManager.landingPageActivityClass == null ? AdLandingPageActivity.class
                            : SplashManager.landingPageActivityClass;
                    SLog.d(TAG, "use landing activity, class: " + landingActivityClass);
                    Intent i = new Intent(mContext, landingActivityClass);
                    i.putExtra("isFromSplash", true);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("AD_LANDING_PAGE_URL", mStrJumpUrl);
                    i.putExtra("AD_LANDING_PAGE_OERDER", mAd.getOrder().uoid);
                    i.putExtra("share_info", shareInfo);
                    i.putExtra("original_from", false);

                    // If the activity cannot be started, the code falls through to the
                    // landing-page view below.
                    try
                    {
                        mContext.startActivity(i);
                        return;
                    } catch (Throwable t)
                    {
                    }
                }
                // The landing page view is attached to the current activity and loads the URL in
                // its own web view.
                SLog.d(TAG, "use landing view.");
                // 用广告落地页View来使用webview实现落地页
                initAdPage(useSafeInterface);
                mAdPage.setShareInfo(shareInfo);
                mAdPage.setOid(mAd.getOrder().oid);
                mAdPage.attachToCurrentActivity();
                mAdPage.loadWebView(mStrJumpUrl);
            }
        } else
        {
            // A non-HTTP URL is treated as an app scheme; the service handler gets the first
            // chance, and the default jump opens it otherwise.
            SLog.d(TAG, "jumpToAdLandingPage, open scheme uri.");
            onAdJump(downX, downY, clickTimeFromSplashStart);
            if (adServiceHandler == null
                    || !adServiceHandler.handleIntentUri(getContext(), mStrJumpUrl))
            {
                // 未从外部接管scheme，这里用默认实现打开活跃页面
                processJumpApp(mStrJumpUrl);
            }
        }
    }

    /**
     * 打开系统浏览器。
     *
     * @param url
     *            系统浏览器跳转页面URL
     */
    private void openSystemBrowser(String url, float downX, float downY, long clickTimeFromSplashStart)
    {
        // Sends the URL to whichever app handles ACTION_VIEW; a null URL does nothing.
        SLog.d(TAG, "openSystemBrowser invoked: url = " + url);
        if (null != url)
        {
            try
            {
                onAdJump(downX, downY, clickTimeFromSplashStart);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e)
            {
                SLog.d(TAG, "openSystemBrowser exception");
                // onAdJump already recycled the view; recycled is reset so that onAdPlayEnd's end
                // handling runs recycle again before reporting the end.
                recycled = false;
                onAdPlayEnd();
            }
        }
    }

    /**
     * 打开画布落地页面
     */
    private boolean openCanvasLandingPage(Context context, TadOrder order)
    {
        // Opens the canvas landing activity and returns true only if startActivity did not throw;
        // it returns false when the context, order, canvas URL or activity class is missing.
        boolean ret = false;
        if (context == null
                || order == null)
        {
            SLog.d(TAG, "openCanvasLandingPage, context == null || order == null.");
            return ret;
        }

        if (TextUtils.isEmpty(order.canvasHorizontalUrl)
                && TextUtils.isEmpty(order.canvasVerticalUrl))
        {
            SLog.d(TAG, "openCanvasLandingPage, no canvas url in order.");
            return ret;
        }

        if (SplashManager.canvasActivityClass == null)
        {
            SLog.d(TAG, "openCanvasLandingPage, SplashManager.canvasActivityClass == null");
            return ret;
        }

        Intent i = new Intent(context, SplashManager.canvasActivityClass);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The vertical canvas URL wins when both are present, and isVertical tells the activity
        // which one it received.
        if (!TextUtils.isEmpty(order.canvasVerticalUrl))
        {
            i.putExtra("canvasUrl", order.canvasVerticalUrl);
            i.putExtra("isVertical", true);
        } else
        {
            i.putExtra("canvasUrl", order.canvasHorizontalUrl);
            i.putExtra("isVertical", false);
        }

        // 开屏默认静音打开
        i.putExtra("isVideoDefaultMute", true);

        i.putExtra("oid", order.oid);
        i.putExtra("soid", order.soid);
        i.putExtra("adtype", "splash");

        try
        {
            SLog.d(TAG, "openCanvasLandingPage, try to open canvas landing activity");
            context.startActivity(i);
            ret = true;
        } catch (Throwable t)
        {
            SLog.e(TAG, "openCanvasLandingPage, open canvas landing activity failed.", t);
        }

        return ret;
    }

    /**
     * 处理app如何跳入活跃页面
     */
    private void processJumpApp(String url)
    {
        // Opens the URI with ACTION_VIEW only when TadUtil judges that a native app can take it;
        // otherwise, or when starting fails, nothing happens besides logging.
        boolean canJumpApp = TadUtil.canJumpNativeApp(url);
        SLog.d(TAG, "processJumpApp, open scheme uri, ServiceHander not implement, use default way, canJumpApp: " + canJumpApp);
        if (canJumpApp)
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                getContext().startActivity(intent);
            } catch (Throwable t)
            {
                SLog.e(TAG, "processJumpApp, open scheme error.", t);
            }
        }
    }

    /**
     * 处理广告跳转。
     *
     */
    private void onAdJump(float downX, float downY, long clickTimeFromSplashStart)
    {
        // Prepares for leaving to a landing page: full screen is exited, the view is recycled
        // once, the open is reported with the tap position and time since show (-1 values when the
        // click came from the H5 page), and the listener's onJump is called; onEnd is not called
        // here.
        exitFullScreen();
        if (!recycled)
        {
            recycle();
        }
        SplashReporter.getInstance().fillAdlandingPageOpen(mAd.getOrder(), downX, downY, clickTimeFromSplashStart);
        SLog.d(TAG, "onAdJump");
        if (adShowListener != null)
        {
            adShowListener.onJump();
        }
    }

    /**
     * 处理展示完毕
     */
    private void onAdPlayEnd()
    {
        // 处理展示完毕
        doAdPlayEnd();
        // End code 0 marks a normal end; onUserSkip sends 1 instead.
        if (adShowListener != null)
        {
            // 正常展示完毕
            adShowListener.onEnd(0);
        }
    }

    /**
     * 处理开屏用户交互的跳过操作
     */
    private void onUserSkip()
    {
        // Cleared before doAdPlayEnd runs, so the normal-finish report is not sent for a skip.
        isNormalFinish = false;
        long skipTimeFromSplashStart = System.currentTimeMillis() - mStartShowTime;
        SLog.d(TAG, "onUserSkip, skipTimeFromSplashStart: " + skipTimeFromSplashStart);
        // 开屏手动跳过
        SplashReporter.getInstance().fillSkip(1352, mAd.getOrder(), skipTimeFromSplashStart);
        doAdPlayEnd();
        if (adShowListener != null)
        {
            adShowListener.onEnd(1);
        }
    }

    /**
     * A positive timeLife starts the countdown, or retimes it if one exists. A running countdown
     * is retimed so that the new value counts from now. Zero or less
     * dismisses at once and drops the forced close.
     */
    private void dismissSplash(long timeLife)
    {
        // timeLife is in milliseconds, like every caller's argument.
        SLog.d(TAG, "dismissSplash, timelife: " + timeLife);
        if (timeLife > 0)
        {
            // A countdown whose loop has exited cannot be restarted, so a fresh one is made and
            // marked running before it is handed to the pool.
            if (countDownRunnable == null || !countDownRunnable.isRunning)
            {
                countDownRunnable = new CountDownRunnable(timeLife);
                countDownRunnable.isRunning = true;
                WorkThreadManager.getInstance().getCachedThreadPool().execute(countDownRunnable);
            } else
            {
                countDownRunnable.setTimeLife(timeLife);
            }
        } else
        {
            // Dismisses through the handler so the end runs on the handler's thread, and cancels
            // the forced close so the ad does not end a second time.
            mHandler.sendEmptyMessage(SplashAdView.MSG_DISMISS);
            mHandler.removeMessages(MSG_FORCE_CLOSE);
        }
    }

    /**
     * Follows system volume changes for the music stream while the video plays, scaling them into
     * the player's 0..1 range.
     */
    private class AdVideoVolumeReceiver extends BroadcastReceiver
    {
        /**
         * Starts at 0, so a first broadcast at volume 0 is also treated as no change.
         */
        private int lastVolume;

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (!TadUtil.isSame(VOLUME_CHANGE_ACTION, intent.getAction()))
            {
                return;
            }
            if (maxVolume <= 0 || mMediaPlayer == null)
            {
                return;
            }
            // Broadcasts for other streams, or without the stream extra (-1), are ignored.
            int v = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
            if (v != AudioManager.STREAM_MUSIC)
            {
                return;
            }
            int volume = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", -1);
            if (volume == lastVolume)
            {
                return;
            } else
            {
                lastVolume = volume;
                // With a maximum of 15, a system volume of 6 gives 0.4; a missing value of -1
                // gives a negative position and is ignored.
                float position = volume / maxVolume;
                if (position < 0 || position > 1)
                {
                    return;
                }
                try
                {
                    mMediaPlayer.setVolume(position, position);
                } catch (Throwable e)
                {
                }
            }
        }
    }

    /**
     * 处理广告播放完整结束展示，需要移除所有存在的状态（线程、播放、注册）
     */
    private void doAdPlayEnd()
    {
        // Releases everything the ad holds; it reaches the same cleanup whether the ad finished,
        // was skipped or was force-closed.
        SLog.d(TAG, "onAdPlayEnd, mHandler: " + mHandler + ", recycled: " + recycled + ", isNormalFinish: " + isNormalFinish);
        if (countDownRunnable != null && countDownRunnable.isRunning)
        {
            countDownRunnable.stop();
        }
        // Only a normal finish reports how long the ad played, measured from mStartShowTime.
        if (isNormalFinish)
        {
            // 开屏正常展示结束
            long playTime = System.currentTimeMillis() - mStartShowTime;
            SplashReporter.getInstance().fillSkip(1353, mAd.getOrder(), playTime);
        }
        // The pending animation timeout is dropped, and full screen is exited 500 ms later instead
        // of at once.
        if (mHandler != null)
        {
            mHandler.removeMessages(MSG_ANIMATION_FINISHED);
            mHandler.sendEmptyMessageDelayed(MSG_EXIT_FULLSCREEN, 500);
        }
        if (!recycled)
        {
            recycle();
        }

        if (mHandler != null)
        {
            mHandler.removeMessages(MSG_FORCE_CLOSE);
        }

        // The loader's own copy of the image bitmap is released as well as this view's.
        if (mAd != null)
        {
            mAd.recycleImageBitmap();
        }

        // Queued reports are sent now and the timing marks printed, since the splash is over.
        SplashReporter.getInstance().reportNow();
        CostAnalysis.print();
    }

    private void registerFrontBackListener()
    {
        // Pauses the ad when the app leaves the foreground and resumes it on return with the time
        // that was left; recycle unregisters this listener.
        mFrontBackListener = new AppSwitchObserver.IFrontBackgroundSwitchListener()
        {
            @Override
            public void onSwitchFront(Context context)
            {
                SLog.d(TAG, "onSwitchFront, mStartHomeTaskDelay: " + mStartHomeTaskDelay
                        + ", isAppInBackground: "
                        + isAppInBackground);
                // A front switch without an earlier background switch is ignored.
                if (!isAppInBackground)
                {
                    return;
                }
                isAppInBackground = false;

                // The backstop is re-armed for the remaining time before the ad is resumed.
                forceCloseSplash(mStartHomeTaskDelay);

                enterFullScreen();

                // 开屏广告返回
                if (mAd.type == 1)
                {
                    // 视频
                    if (mStartHomeTaskDelay > 0)
                    {
                        // A video cannot continue after its player was released, so the image
                        // takes over with the remaining time when it is valid; otherwise the ad
                        // ends.
                        if (mAd.isValidImageAd())
                        {
                            mVideoSplashLeftTime = mStartHomeTaskDelay;
                            isFromVideo = true;
                            showSplashImageAd();
                        } else
                        {
                            onAdPlayEnd();
                        }
                    } else
                    {
                        onAdPlayEnd();
                    }
                } else if (SplashAdView.this.mStartHomeTaskDelay > 0)
                {
                    // 启动图广告
                    dismissSplash(mStartHomeTaskDelay);
                } else
                {
                    onAdPlayEnd();
                }
            }

            @Override
            public void onSwitchBackground(Context context)
            {
                SLog.d(TAG, "onSwitchBackground");

                isAppInBackground = true;
                if (mAd == null || mAd.getOrder() == null)
                {
                    return;
                }

                // Remaining time is the type's lifetime minus the time already shown, never below
                // 0: a 5000 ms ad that has shown for 1800 ms keeps 3200.
                final long delta = System.currentTimeMillis() - mStartShowTime;

                SLog.d(TAG, "onSwitchBackground, mAd.type: " + mAd.type + ", delta: " + delta);

                // The video is released 500 ms later through MSG_VIDEO_ENTER_BACKGROUND; its
                // remaining time is based on getTimelife, the same value the image fallback uses.
                if (mAd.type == 1)
                {
                    // 视频类型，延迟释放视频
                    SplashAdView.this.mHandler.sendEmptyMessageDelayed(MSG_VIDEO_ENTER_BACKGROUND, 500);
                    mStartHomeTaskDelay = Math.max(0, mAd.getTimelife() - delta);
                } else
                {
                    if (mAd.type == 2)
                    {
                        // H5类型
                        mStartHomeTaskDelay = Math.max(0, mAd.getH5Timelife() - delta);
                    } else
                    {
                        // 启动图类型
                        mStartHomeTaskDelay = Math.max(0, mAd.getTimelife() - delta);
                    }
                }
                // Both timers stop while in the background, so the ad cannot end there;
                // onSwitchFront restarts them.
                if (mHandler != null)
                {
                    mHandler.removeMessages(MSG_FORCE_CLOSE);
                }
                if (countDownRunnable != null && countDownRunnable.isRunning)
                {
                    countDownRunnable.stop();
                }
            }
        };
        AppSwitchObserver.register(mFrontBackListener);
    }

    /**
     * 指定时刻后，强制关闭开屏
     */
    public void forceCloseSplash(long timelife)
    {
        // Backstop that ends the ad if no other path has done so; it is skipped for a negative
        // lifetime or when the configured extra delay is 0 or less.
        if (mHandler == null || timelife < 0 || AdCoreConfig.getInstance().getSplashForceCloseDelay() <= 0)
        {
            return;
        }
        // 多几秒的容差时间
        long delay = AdCoreConfig.getInstance().getSplashForceCloseDelay() * 1000;
        // The configured delay is in seconds: a 5000 ms lifetime with 3 s configured ends the ad
        // after 8000 ms.
        long totalDelay = delay + timelife;
        SLog.d(TAG, "forceCloseSplash, timelife: " + timelife + ", splashForceCloseDelay: " + delay + ", totalDelay: " + totalDelay);
        // Only one forced close is pending at a time; a new call replaces the earlier one.
        mHandler.removeMessages(MSG_FORCE_CLOSE);
        mHandler.sendEmptyMessageDelayed(MSG_FORCE_CLOSE, totalDelay);
    }

    /**
     * 取消开屏倒计时
     */
    @Override
    public void cancelSplashAdCountdown()
    {
        // Stops the countdown and the forced close without ending the ad; the ad then stays until
        // a skip, a click or another dismiss ends it.
        SLog.d(TAG, "cancelSplashAdCountdown");
        if (countDownRunnable != null && countDownRunnable.isRunning)
        {
            countDownRunnable.stop();
        }
        if (mHandler != null)
        {
            SLog.d(TAG, "removeMessages MSG_FORCE_CLOSE");
            mHandler.removeMessages(MSG_FORCE_CLOSE);
        }
    }

    /**
     * Runs on a pool thread, reports whole seconds left to the host's playing listener about every
     * 200 ms, and posts MSG_DISMISS when time is up.
     */
    private class CountDownRunnable implements Runnable
    {
        /**
         * Volatile because stop() and the owning view change it from other threads while run()
         * polls it.
         */
        private volatile boolean isRunning = false;
        /**
         * Volatile because setTimeLife resets it from another thread to restart the count from
         * now.
         */
        private volatile long startTime;
        private long timeLife;

        private CountDownRunnable(long timeLife)
        {
            this.timeLife = timeLife;
        }

        @Override
        public void run()
        {
            startTime = System.currentTimeMillis();
            SplashManager.OnSplashPlayingListener onSplashPlayingListener = SplashManager
                    .getOnSplashPlayingListener();
            while (isRunning)
            {
                // A lifetime of zero or less ends the loop without dismissing; dismissSplash only
                // creates countdowns with a positive lifetime.
                if (timeLife > 0 && startTime > 0)
                {
                    float countF = (timeLife - System.currentTimeMillis() + startTime) / 1000f;
                    // Math.round(x + 0.4) equals floor(x + 0.9): 2.3 s left shows 3, 0.15 s shows
                    // 1, and below 0.1 s the count reaches 0 and the ad is dismissed.
                    int count = Math.round(countF + 0.4f);
                    SLog.d(TAG, "CountDownRunnable, delta: " + countF + ", count: " + count + ", timeLife: " + timeLife);
                    // The dismiss goes through mHandler, since this loop does not run on the
                    // handler's thread; the forced close is cancelled to keep the end from running
                    // twice.
                    if (count <= 0)
                    {
                        mHandler.sendEmptyMessage(MSG_DISMISS);
                        mHandler.removeMessages(MSG_FORCE_CLOSE);
                        count = 0;
                        isRunning = false;
                    }
                    // The host also receives the final 0.
                    if (onSplashPlayingListener != null)
                    {
                        onSplashPlayingListener.onCountDown(count);
                    }
                    try
                    {
                        Thread.sleep(200);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    // An invalid lifetime or start time stops the loop.
                    isRunning = false;
                }
            }
        }

        /**
         * Only clears the flag; the loop sees it after its current sleep of at most 200 ms.
         */
        synchronized public void stop()
        {
            SLog.d(TAG, "CountDownRunnable stop");
            isRunning = false;
        }

        /**
         * The new lifetime counts from the moment of this call, not from when the countdown first
         * started.
         */
        synchronized public void setTimeLife(long timeLife)
        {
            this.timeLife = timeLife;
            this.startTime = System.currentTimeMillis();
        }
    }

    /**
     * ********************* 以下是h5 mraid方法**********************
     */
    @Override
    public void richMediaViewPing()
    {
        // The H5 bridge callbacks below that only log are not supported for splash ads.
        SLog.e(TAG, H5_ERR_MSG + "richMediaViewPing");
    }

    @Override
    public void getUrlsForVids(String[] vids, String callbackFunction)
    {
        SLog.e(TAG, H5_ERR_MSG + "getUrlsForVids");
    }

    @Override
    public String getParams()
    {
        SLog.e(TAG, H5_ERR_MSG + "getParams");
        // Returns an empty string, so the page receives no parameters.
        return "";
    }

    /**
     * Gives the page the value TadUtil.getEncryptDataStr returns.
     */
    @Override
    public String getUserKey()
    {
        return TadUtil.getEncryptDataStr();
    }

    @Override
    public void pause()
    {
        SLog.e(TAG, H5_ERR_MSG + "pause");
    }

    @Override
    public void resume()
    {
        SLog.e(TAG, H5_ERR_MSG + "resume");
    }

    @Override
    public float getVideoPlayedProgress()
    {
        SLog.e(TAG, H5_ERR_MSG + "getProgress");
        return 0;
    }

    /**
     * A "view more" from the page is reported as a click first; an empty or "undefined" URL falls
     * back to the order's URL, and if that is empty too, nothing opens after the report.
     */
    @Override
    public void viewMore(String url)
    {
        SLog.d(TAG, "mraid viewMore:" + url);
        SplashReporter.getInstance().pingClick(mAd.getOrder(), true);
        String jumpUrl = url;
        if (TextUtils.isEmpty(url)
                || url.equalsIgnoreCase("undefined"))
        {
            jumpUrl = mAd.getUrl();
            if (TextUtils.isEmpty(jumpUrl))
            {
                return;
            }
        }
        // The page gives no tap position or time, so -1 values are passed on to the open report.
        jumpToAdLandingPage(jumpUrl, -1, -1, -1);
    }

    @Override
    public void onRichMediaPageLoaded()
    {
        long onLoad = System.currentTimeMillis();
        SLog.d(TAG, "onRichMediaPageLoaded cost: " + (onLoad - h5LoadStartTime)
                + ", pageLoaded: " + pageLoaded);
        // The 3 s fallback and the page's own report can both arrive; only the first one acts.
        if (pageLoaded)
        {
            return;
        }
        pageLoaded = true;
        // With a host load animation the page stays hidden until informSplashAnimFinished shows
        // it; otherwise it is shown now.
        if (SplashManager.getOnLoadAnimationListener() != null)
        {
            callPreSplashAnim();
        } else
        {
            showMraidAdView();
        }
        TadPing.recordDp3FillItem(mAd.getOrder(), 965);
    }

    @Override
    public void setObjectViewable(int x, boolean flag)
    {
        SLog.e(TAG, H5_ERR_MSG + "setObjectViewable");
    }

    /**
     * Returns null when there is no ad or order.
     */
    public String getOrderId()
    {
        if (mAd != null && mAd.getOrder() != null)
        {
            return mAd.getOrder().oid;
        }
        return null;
    }

    @Override
    public void onH5StageReady()
    {
        SLog.e(TAG, H5_ERR_MSG + "stageReady");
    }

    /**
     * A skip from the page counts as a user skip.
     */
    @Override
    public void onH5SkipAd()
    {
        SLog.d(TAG, "onH5SkipAd invoked");
        onUserSkip();
    }

    /**
     * Removing the rich ad is handled as a skip from the page.
     */
    @Override
    public void removeRichAd()
    {
        onH5SkipAd();
    }

    /**
     * Only detaches the page from its rich-media view; recycleDelay destroys the view itself.
     */
    private void destroyH5View()
    {
        mBaseMraidAdView.setRichMediaAdView(null);
    }

    /**
     * Marks the view recycled before releasing anything, so later calls skip it; receivers, player
     * and the front/background listener go at once. The bitmap and H5 view are freed 1000 ms later
     * through MSG_RECYCLE, and only when there is one to free.
     */
    private void recycle()
    {
        recycled = true;
        unregisterReceiver();
        releasePlayerResource();

        // 移除监听
        AppSwitchObserver.unregister(mFrontBackListener);

        if ((bitmap != null && !bitmap.isRecycled()) || mBaseMraidAdView != null)
        {
            if (mBaseMraidAdView != null)
            {
                destroyH5View();
            }
            // Uses mHandler, so recycle must not run after the handler is gone.
            mHandler.sendEmptyMessageDelayed(MSG_RECYCLE, 1000);
        }
    }

    /**
     * Destroys the H5 view, deletes its unzipped folder, then frees the image bitmap.
     */
    private void recycleDelay()
    {
        SLog.d(TAG, "recycle");
        if (mBaseMraidAdView != null)
        {
            mBaseMraidAdView.destroy();

            // Rebuilds the folder showSplashH5View unzipped into: "/data/ad/page.zip" gives
            // "/data/ad/page/"; a path not ending in ".zip" leaves its folder in place.
            String path = mAd.getH5Path();
            if (path.endsWith(".zip"))
            {
                String zipPath = path.substring(0, path.length() - 4);
                zipPath += File.separator;
                try
                {
                    Utils.deleteFile(new File(zipPath));
                } catch (Exception e)
                {
                    SLog.e(TAG, "Unzip h5file ERROR: " + e);
                }
            }

            mBaseMraidAdView = null;
        }
        if (bitmap != null && !bitmap.isRecycled())
        {
            SLog.d(TAG, "recycle:" + imageView);
            // The image view is cleared before the bitmap is recycled, because Android throws if a
            // view draws a recycled bitmap.
            if (imageView != null)
            {
                imageView.setImageBitmap(null);
            }
            SLog.d(TAG, "recycle:" + bitmap);
            bitmap.recycle();
            bitmap = null;
        }
    }

    /**
     * 处理网络变化
     *
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver
    {
        /**
         * Passes the current network status to the H5 page whenever connectivity changes while the
         * page exists.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (mBaseMraidAdView != null)
            {
                mBaseMraidAdView.onNetworkStatusChange(SystemUtil
                        .getMraidNetworkStatus(mContext));
            }
        }
    }

    /**
     * Unregisters only the network receiver; the field is cleared only when unregistering
     * succeeds.
     */
    private void unregisterReceiver()
    {
        if (mConnectionChangeReceiver != null)
        {
            try
            {
                mContext.unregisterReceiver(mConnectionChangeReceiver);
                mConnectionChangeReceiver = null;
                SLog.d(TAG, "unregister ConnectionChangeReceiver");
            } catch (Throwable t)
            {

            }
        }
    }

    /**
     * 外部调用方法
     */
    public void skipSplashAd()
    {
        // Lets the host skip the ad; it behaves like a tap on the skip button, including the skip
        // report and end code 1.
        SLog.d(TAG, "skipSplashAd");
        onUserSkip();
    }

    /**
     * Entry point: without an ad or order it ends at once with a normal end. Otherwise a video ad
     * is tried first, then an H5 ad, and the image is used when either fails; each successful path
     * arms the forced close with its own lifetime.
     */
    public void showSplashAd()
    {
        CostAnalysis.showSplashAdStartTime = System.currentTimeMillis();
        if (mAd == null || mAd.getOrder() == null)
        {
            SLog.i(TAG, "SplashAdLoader is null or order is null");
            onAdPlayEnd();
            return;
        }
        mStartShowTime = System.currentTimeMillis();
        // The layout is built and the background listener registered before any show path runs,
        // since both are used by all of them.
        mSplashLayout = new SplashLayout(mContext);
        registerFrontBackListener();
        int splashAdType = mAd.type;
        SLog.i(TAG, "showSplashAd, splashAdType: " + splashAdType);
        // A video that fails to start falls through to the image path below, since its type is not
        // 2.
        if (splashAdType == 1 && showSplashVideoAd())
        {
            forceCloseSplash(mAd.getVideoTimelife());
        } else
        {
            // The H5 page is placed inside the image layout, so that layout is attached and hidden
            // first.
            if (splashAdType == 2)
            {
                frameLayout = mSplashLayout.getImageLayout();
                frameLayout.setVisibility(View.INVISIBLE);
                showSplashViewAd();
                if (showSplashH5View(new File(mAd.getH5Path())))
                {
                    forceCloseSplash(mAd.getH5Timelife());
                    return;
                }

            }
            // Reached for image ads and for failed video or H5 ads; showSplashImageAd returns
            // without showing anything when there is no valid image.
            showSplashImageAd();
            forceCloseSplash(mAd.getTimelife());
        }
    }

    /**
     * Called by the host when its load animation ends, or by MSG_ANIMATION_FINISHED after 4 s;
     * only the first call per animation acts.
     */
    public void informSplashAnimFinished() {
        CostAnalysis.videoAnimCallbackTime = System.currentTimeMillis();
        SLog.d(TAG, "informSplashAnimFinished, isPreSplashAnimFinish: " + isPreSplashAnimFinish);
        // The timeout is removed and the pending flag cleared even on a repeated call, so a new
        // animation request is possible again.
        mHandler.removeMessages(MSG_ANIMATION_FINISHED);
        isCallingPreSplashAnim = false;

        if (isPreSplashAnimFinish) {
            return;
        }
        isPreSplashAnimFinish = true;
        // Show time restarts here, so skip and play times exclude the animation.
        mStartShowTime = System.currentTimeMillis();
        SLog.d(TAG, "informSplashAnimFinished, mStartShowTime: " + mStartShowTime + ", mStartHomeTaskDelay: " + mStartHomeTaskDelay);
        enterFullScreen();

        // An image ad starts its countdown; a video is restarted after the pause in
        // doPreVideoPlay, and an H5 page is revealed, both with 500 ms added to the countdown.
        if (mAd.type == 0) // 图片
        {
            dismissSplash(mStartHomeTaskDelay);
        } else if (mAd.type == 1) // 视频
        {
            try {
                SLog.d(TAG, "informSplashAnimFinished, mVideoView: " + mVideoView);
                // Without a video view the countdown runs without the extra 500 ms and the forced
                // close below is not re-armed.
                if (mVideoView == null) {
                    dismissSplash(mStartHomeTaskDelay);
                    return;
                } else {
                    mVideoView.start();
                }
            } catch (Throwable t) {
                SLog.e(TAG, "mMediaPlayer start error." + t);
            }
            dismissSplash(mStartHomeTaskDelay + 500);
        } else if (mAd.type == 2) {
            showMraidAdView();
            dismissSplash(mStartHomeTaskDelay + 500);
        } else {
            SLog.e(TAG, "informSplashAnimFinished, splash type error.");
        }
        // Replaces the earlier forced close, so the backstop counts from the end of the animation.
        forceCloseSplash(mStartHomeTaskDelay);
    }
}
