/*
 * Shows a music control screen over the keyguard with the clock and date, the track title and
 * artist, a timed lyric view and a background made from cached or downloaded album or singer art.
 * It binds to the playback service in onCreate and reads all track state through that binder.
 * Broadcasts for metadata, play state and bar refresh, plus the minute tick, drive the UI updates.
 * Background and lyric work is queued on two TaskExcutor instances, and the results reach the
 * views through mHandler messages or runOnUiThread. mHandler also paces lyric scrolling every 500
 * ms while playing, and it sends the task to the back when a pause comes less than 800 ms after a
 * resume.
 */
package com.android.music.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.IMediaPlaybackService;
import com.android.music.MediaPlaybackService;
import com.android.music.MusicUtils;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.desktoplrc.DeskTopLrcService;
import com.android.music.lyric.LrcLoader;
import com.android.music.lyric.SongLyric;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.task.Task;
import com.android.music.task.TaskExcutor;
import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.DeviceUtil;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcDownload;
import com.android.music.utils.LrcLine;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.StrUtils;
import com.android.music.view.LockScreenWholeLayout;
import com.android.music.view.LrcTextView;
import com.android.music.view.MarqueeTextView;
import com.obtatec.youju.statistics.sdk.YouJuAgent;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lifecycle callbacks raise and lower a running-activity counter held by the application object,
 * and the desktop-lyric checks read that counter.
 */
public class LockScreenActivity extends Activity {

    private static final String TAG = "LockScreenActivity";

    /**
     * Each type selects one SimpleDateFormat pattern in getCurrentTime.
     */
    private static final int TIME_TYPE_HOUR = 1;
    private static final int TIME_TYPE_MINUTE = 2;
    private static final int TIME_TYPE_MONTH = 3;
    private static final int TIME_TYPE_DAY = 4;
    private static final int TIME_TYPE_WEEK = 5;

    /**
     * Values of msg.what handled by mHandler. Every value except REFRESH_LRC is logged on arrival.
     */
    private static final int MSG_DEFAULT_COVER_DONE = 1;
    private static final int MSG_CLEAR_BITMAP_DONE = 2;
    private static final int NEXT_BUTTON = 3;
    private static final int PREV_BUTTON = 4;
    private static final int REFRESH_BACKGROUND = 5;
    private static final int REFRESH_LRC = 6;

    private static final int MSG_BLUR_BITMAP_DONE = 7;
    private static final int MSG_MOVE_TASK_BACK = 8;

    /**
     * Screen-side play modes. checkCurrentMode and updateShuffRepeatMode map them to the service's
     * repeat values: REPEATALLMODE is 2, REPEATCURRENTMODE is 1 and SHUFFMODE is 0.
     */
    private static final int REPEATALLMODE = 101;
    private static final int REPEATCURRENTMODE = 102;
    private static final int SHUFFMODE = 103;

    /**
     * Window in milliseconds. A pause that arrives, for example, 300 ms after a resume falls
     * inside it and counts as a bounce.
     */
    private static final int RESUME_PAUSE_INTERVAL_TIME = 800;

    private LockScreenWholeLayout mLockScreenWholeLayout;
    /**
     * mLockBg is the lower layer that shows the old image during a crossfade. mLockForeBg is the
     * top layer that fades in, and mLockBlurBg holds the blurred copy of the art.
     */
    private ImageView mLockBg;
    private ImageView mLockBlurBg;
    private Bitmap mLockBlurBgBitmap;
    private ImageView mLockanimIv;
    private ImageView mLockForeBg;
    private TextView mTimeHour;
    private TextView mTimeMinute;
    private TextView mDate;
    private MarqueeTextView mSongNameTv;
    private MarqueeTextView mArtistNameTv;
    private LrcTextView mLrcTextView;
    private ImageView mNextButton;
    private ImageView mPrevButton;
    private ImageView mPauseButton;
    private ImageView mPlayModeButton;
    /**
     * Set only when a crossfade ends. It keeps the bitmap that was just faded in, so the next
     * crossfade can use it as the underlay.
     */
    private Bitmap mLockBgBitmap;
    private Bitmap mLockForeBgBitmap;

    /**
     * Returned by bindToService in onCreate and released in onDestroy.
     */
    private MusicUtils.ServiceToken mToken;
    /**
     * Stays null until onServiceConnected runs. Several getters call it without a null check and
     * rely on their catch block to return a default value.
     */
    private IMediaPlaybackService mService = null;

    /**
     * Indexed by month number minus one, for non-Chinese locales.
     */
    private String[] mDisplayMonths = { "Jan", "Feb", "Mar", "Apr", "May",
            "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

    private GradientDrawable mGradientBgDrawable;
    /**
     * Stops of the diagonal gradient used as the default background.
     */
    private int colors[] = new int[] { -14808264, -13160055, -12046944,
            -14610621, -14676454 };

    /**
     * Starts as REPEATALLMODE. checkCurrentMode overwrites it only for stored values 0, 1 or 2.
     */
    private int mCurrentMode = REPEATALLMODE;

    /**
     * Track whose background was last requested. -1 means none. Play-state changes and the prev
     * and next buttons reset these three fields, so that updateMeta treats the next metadata as a
     * new song.
     */
    private long mLastSongId = -1;
    private SongLrc mCurLrc;
    private String mLastAlbumName;
    private String mLastArtistName;
    private String mCurLrcPath = "";
    /**
     * Song id of the newest background request. isCurrent compares it with the playing id to drop
     * results for a song that is no longer playing.
     */
    private long mGetbgSongId;

    /**
     * Last lyric task queued. addLrcTask compares new tasks with it so the same song and artist
     * are not queued twice in a row.
     */
    private LrcTask mCurLrcTask;
    /**
     * Separate executors let background loading and lyric loading queue independently of each
     * other.
     */
    private TaskExcutor mBackgroundTaskExcutor = new TaskExcutor();
    private TaskExcutor mLrcTaskExcutor = new TaskExcutor();

    /**
     * True between onPause and onResume. queueNextRefresh stops the lyric loop while it is set.
     */
    private boolean mIsPaused = false;
    // 上一次是否为默认背景，以及下一次切换背景时是否使用动画
    private boolean mIsDefaultBgBefore = true;
    /**
     * Cleared on every resume and pause, so the first background applied after returning shows
     * without a fade. Each background that is applied sets it back to true.
     */
    private boolean mIsChangeBgWithAnim = false;

    /**
     * Timestamps for bounce detection. isResumeAndOnPauseAlmostSameTime zeroes mResumeTime after
     * reading it.
     */
    private long mResumeTime = 0l;
    private long mPauseTime = 0l;
    /**
     * True after onCreate, or after a new intent with islaunch set. A pending MSG_MOVE_TASK_BACK
     * clears it instead of moving the task back, and onPause clears it when no bounce is detected.
     */
    private boolean mIsLaunch = false;

    /**
     * True only until the first onPause after a state restore. That pause keeps the pending
     * handler messages instead of clearing them.
     */
    private boolean isOnRestoreInstanceState = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.i(TAG, "onSaveInstanceState, songId == " + getSongId()
                + ", albunName == " + getRealAlbumName()
                + ", artistName == " + getArtistName());
        // These keys are read back in onCreate into the mLast* fields. updateMeta and
        // REFRESH_BACKGROUND fall back on those fields while the service reports song id -1.
        outState.putLong("songID", getSongId());
        outState.putString("songAlbumName", getRealAlbumName());
        outState.putString("songArtistName", getArtistName());

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A restored state means the background for the saved song can be requested before the
        // service has a current id.
        if (savedInstanceState != null) {
            isOnRestoreInstanceState = true;
            mLastSongId = savedInstanceState.getLong("songID");
            mLastAlbumName = savedInstanceState.getString("songAlbumName");
            mLastArtistName = savedInstanceState.getString("songArtistName");
            LogUtil.i(TAG, "onRestoreInstanceState, songId == " + mLastSongId
                    + ", albunName == " + mLastAlbumName
                    + ", artistName == " + mLastArtistName);
        }
        Window window = getWindow();
        // Lets the screen show on top of the keyguard and ask the keyguard to dismiss.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // On newer SDK levels the layout extends under transparent status and navigation bars.
        if (MusicUtils.isCurrentSDKVersionHigher(20)) {
            int option = 0x00000010 | 0x00000100 | 0x00000200 | 0x00000400;
            window.getDecorView().setSystemUiVisibility(option);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // Gives the first bounce after launch a pass: the move-back message then only clears this
        // flag.
        mIsLaunch = true;
        setContentView(R.layout.lockscreen_layout);
        initView();
        registerAllReceiver();
        // Binding happens last, so the views that onServiceConnected updates already exist.
        mToken = MusicUtils.bindToService(this, serviceConnection);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A missing extra reads as false, so the next bounce moves the task back.
            mIsLaunch = intent.getBooleanExtra("islaunch", false);
            LogUtil.i(TAG, "onNewIntent mIsLaunch=" + mIsLaunch);
        }
    }

    @Override
    protected void onStart() {
        LogUtil.i(TAG, "onStart");
        // The counter is raised before the check. With the preference on, a positive count or a
        // foreground app sends the stop action to the desktop lyric service.
        int num = GnMusicApp.getInstance().getmActivityRunningNum() + 1;
        GnMusicApp.getInstance().setmActivityRunningNum(num);
        // DeskTopLrc
        if (shouldStartDeskTopServiceWithStop()) {
            LogUtil.i(TAG, "关闭桌面歌词服务");
            Intent intent = new Intent();
            intent.setAction("com.obtatec.music.desktop_lrc_stop");
            intent.setClass(this, DeskTopLrcService.class);
            startService(intent);
        }
        // DeskTopLrc
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtil.i(TAG, "onResume");
        // A resume never fades in the first background it receives.
        mIsChangeBgWithAnim = false;

        try {
            if (AppConfig.getInstance().getYujuStatics()) {
                YouJuAgent.onResume(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Runs only after a real pause. The mode may have changed elsewhere, and minute ticks may
        // have been missed, so mode, time and date are re-read and the whole layout is redrawn.
        if (mIsPaused) {
            mResumeTime = System.currentTimeMillis();
            checkCurrentMode();
            updateModeUI(mCurrentMode);
            refreshTime();
            refreshDate();
            if (mLockScreenWholeLayout != null) {
                mLockScreenWholeLayout.invalidate();
            }

            // A resume that comes, for example, 200 ms after the pause cancels the move-back that
            // the pause scheduled.
            if (mResumeTime - mPauseTime < RESUME_PAUSE_INTERVAL_TIME) {
                mHandler.removeMessages(MSG_MOVE_TASK_BACK);
            }
        }

        // mIsPaused must be cleared before queueNextRefresh, because that method does nothing
        // while paused. The 1 ms delay restarts the lyric loop almost at once.
        mIsPaused = false;
        queueNextRefresh(1);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mPauseTime = System.currentTimeMillis();
        try {
            if (AppConfig.getInstance().getYujuStatics()) {
                YouJuAgent.onPause(this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Drops every pending handler message, including the lyric loop and any queued background
        // refresh. The first pause after a restore is the only exception.
        if (!isOnRestoreInstanceState) {
            LogUtil.d(TAG, "isOnRestoreInstanceState == " + isOnRestoreInstanceState);
            mHandler.removeCallbacksAndMessages(null);
        }
        isOnRestoreInstanceState = false;
        LogUtil.i(TAG, "onPause mIsLaunch=" + mIsLaunch);
        // This message is sent after the clearing above, so it survives. If the pause comes within
        // 800 ms of the last resume, the task is moved back after 500 ms unless a resume cancels
        // it first.
        if (isResumeAndOnPauseAlmostSameTime()) {
            mHandler.sendEmptyMessageDelayed(MSG_MOVE_TASK_BACK,500);
        } else {
            mIsLaunch = false;
        }

        mIsPaused = true;
        mIsChangeBgWithAnim = false;
        super.onPause();
    }

    /**
     * Measures the time since the last resume and then zeroes mResumeTime, so a second call in a
     * row returns false. If onResume did not record a time, for example on the first resume after
     * onCreate, the elapsed value is the whole clock value and the result is false.
     */
    private boolean isResumeAndOnPauseAlmostSameTime() {
        long timeslot = System.currentTimeMillis() - mResumeTime;
        mResumeTime = 0l;
        LogUtil.i(TAG, "isResumeAndOnPauseAlmostSameTime timeslot=" + timeslot);
        // Both bounds are strict. A timeslot of 0 or of 800 ms or more is not a bounce.
        if (timeslot < RESUME_PAUSE_INTERVAL_TIME && timeslot > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onStop() {
        LogUtil.i(TAG, "onStop");
        // The counter is lowered before the check. A count of 0, or an app no longer in the
        // foreground, starts the desktop lyrics when the preference is on.
        int num = GnMusicApp.getInstance().getmActivityRunningNum() - 1;
        GnMusicApp.getInstance().setmActivityRunningNum(num);
        // DeskTopLrc
        if (shouldStartDeskTopServiceWithPlay()) {
            LogUtil.i(TAG, "启动桌面歌词服务");
            Intent intent = new Intent();
            intent.setAction("com.obtatec.music.desktop_lrc_play");
            intent.setClass(this, DeskTopLrcService.class);
            startService(intent);
        }
        // DeskTopLrc
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        // Receivers stay registered from onCreate until here, so they also fire while the activity
        // is stopped.
        MusicUtils.unbindFromService(mToken);
        serviceConnection = null;
        mService = null;
        unregisterAllReceiver();
        ImageUtil.clear(mLockBgBitmap);
        ImageUtil.clear(mLockForeBgBitmap);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike GONE.
     */
    public void setLockanimIvVisible(boolean visible) {
        if (visible) {
            mLockanimIv.setVisibility(View.VISIBLE);
        } else {
            mLockanimIv.setVisibility(View.INVISIBLE);
        }

    }

    private void initView() {

        // A single gradient instance serves both as the default foreground and as the crossfade
        // underlay after a default screen.
        mGradientBgDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TL_BR, colors);
        mGradientBgDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        mLockScreenWholeLayout = (LockScreenWholeLayout) findViewById(R.id.lockscreen_music);
        mLockScreenWholeLayout.setActivity(this);
        mTimeHour = (TextView) findViewById(R.id.timehour);
        mTimeMinute = (TextView) findViewById(R.id.timesecond);
        mDate = (TextView) findViewById(R.id.date);
        mSongNameTv = (MarqueeTextView) findViewById(R.id.songname);
        mArtistNameTv = (MarqueeTextView) findViewById(R.id.artistname);
        mLockanimIv = (ImageView) findViewById(R.id.lockanim);
        // The cast expects the view's background to be an AnimationDrawable. The animation is
        // started once here.
        AnimationDrawable d = (AnimationDrawable) mLockanimIv.getBackground();
        d.start();
        // The hour and the minute use different typefaces from the application. The minute text
        // carries its own leading colon.
        mTimeHour.setText(getCurrentTime(TIME_TYPE_HOUR));
        mTimeHour.setTypeface(GnMusicApp.getInstance().getTypeface(1));
        mTimeMinute.setText(":" + getCurrentTime(TIME_TYPE_MINUTE));
        mTimeMinute.setTypeface(GnMusicApp.getInstance().getTypeface(0));
        refreshDate();

        mLockBg = (ImageView) findViewById(R.id.lockbg);
        mLockForeBg = (ImageView) findViewById(R.id.lockforebg);
        mLockForeBg.setImageDrawable(mGradientBgDrawable);
        mLockBlurBg = (ImageView) findViewById(R.id.lockblurbg);

        mPlayModeButton = (ImageView) findViewById(R.id.play_mode);
        mPlayModeButton.setOnClickListener(mShuffRepeatClickListener);
        mPrevButton = (ImageView) findViewById(R.id.prev);
        mPrevButton.setOnClickListener(mPrevListener);
        mPauseButton = (ImageView) findViewById(R.id.pause);
        mPauseButton.setOnClickListener(mPauseClickListener);
        mNextButton = (ImageView) findViewById(R.id.next);
        mNextButton.setOnClickListener(mNextListener);

        mLrcTextView = (LrcTextView) findViewById(R.id.lrcTextView);
        mLrcTextView.initLockScreenData();
        mLrcTextView.init();
    }

    // DeskTopLrc
    private boolean shouldStartDeskTopServiceWithPlay() {
        // Returns true only when the preference is on and either no activity is counted as running
        // or the app is not in the foreground.
        boolean isDeskTopLrcOpen = MusicPreference
                .getDeskTopLrcOpenStatus(this);
        boolean flag = false;
        if (isDeskTopLrcOpen) {
            int num = GnMusicApp.getInstance().getmActivityRunningNum();
            LogUtil.i(TAG, "num =" + num);
            if (num == 0 || (!MusicUtils.isForeground(this))) {
                flag = true;
            } else {
                flag = false;
            }

        }
        return flag;
    }

    /**
     * Returns true only when the preference is on and either a running activity is counted or the
     * app is in the foreground.
     */
    private boolean shouldStartDeskTopServiceWithStop() {
        boolean isDeskTopLrcOpen = MusicPreference
                .getDeskTopLrcOpenStatus(this);
        boolean flag = false;
        if (isDeskTopLrcOpen) {
            int num = GnMusicApp.getInstance().getmActivityRunningNum();
            if (num > 0 || MusicUtils.isForeground(this)) {
                flag = true;
            } else {
                flag = false;
            }
        }

        return flag;
    }

    // DeskTopLrc
    private void startBgAnim(final Bitmap bmp) {
        ObjectAnimator revealAnimator = ObjectAnimator.ofFloat(mLockForeBg,
                "alpha", 0, 1);
        revealAnimator.setDuration(200);
        revealAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {

                mLockForeBg.setAlpha(0);
                mLockBg.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {

                mLockBg.setVisibility(View.GONE);
                ImageUtil.clear(mLockBgBitmap);
                mLockBgBitmap = bmp;
            }

            @Override
            public void onAnimationCancel(Animator arg0) {

            }
        });

        revealAnimator.start();
    }

    private void registerAllReceiver() {
        // Metadata, play-state and refresh broadcasts are all routed to mStatusListener.
        IntentFilter f = new IntentFilter();
        f.addAction("com.android.music.metachanged");
        f.addAction("com.android.music.playstatechanged");
        f.addAction("com.android.music.refreshbar");
        registerReceiver(mStatusListener, f);

        // 启动时间更新
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(mTimeReceiver, intentFilter);
    }

    private void unregisterAllReceiver() {
        if (mStatusListener != null) {
            unregisterReceiver(mStatusListener);
        }
        if (mTimeReceiver != null) {
            unregisterReceiver(mTimeReceiver);
        }
    }

    /**
     * On connect, the screen reads the mode, title, artist and play button state, and starts a
     * lyric load. The background is not requested here; it follows the next metadata broadcast.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            LogUtil.d(TAG, "onServiceDisconnected");
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            LogUtil.d(TAG, "onServiceConnected");
            mService = IMediaPlaybackService.Stub.asInterface(arg1);
            checkCurrentMode();
            updateModeUI(mCurrentMode);
            updateSongInfo();
            setPauseButtonImage();
            refreshLrc();
        }
    };

    /**
     * Failures are swallowed, and the locally changed mCurrentMode is kept even if the service
     * call fails.
     */
    private void setRepeatMode(int repeatMode) {

        try {
            if (mService != null) {
                mService.setRepeatMode(repeatMode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each tap advances the mode in a cycle: all, then single (1), then shuffle (0), then back to
     * all (2). A toast names each new mode.
     */
    private void updateShuffRepeatMode() {
        switch (mCurrentMode) {
        case REPEATALLMODE:
            mCurrentMode = REPEATCURRENTMODE;
            setRepeatMode(1);
            Toast.makeText(getApplicationContext(),
                    getString(R.string.single_cycle), Toast.LENGTH_SHORT)
                    .show();
            break;
        case REPEATCURRENTMODE:
            mCurrentMode = SHUFFMODE;
            setRepeatMode(0);
            Toast.makeText(getApplicationContext(),
                    getString(R.string.random_playing), Toast.LENGTH_SHORT)
                    .show();
            break;
        case SHUFFMODE:
            mCurrentMode = REPEATALLMODE;
            setRepeatMode(2);
            Toast.makeText(getApplicationContext(),
                    getString(R.string.sequential_playing), Toast.LENGTH_SHORT)
                    .show();
            break;
        default:
            break;
        }

    }

    /**
     * A stored value of -1 (none) or any value outside 0 to 2 leaves mCurrentMode unchanged.
     */
    private void checkCurrentMode() {
        int repeatMode = getSharedPreferences("Music", 0).getInt("repeatmode",
                -1);

        if (repeatMode == 2) {
            mCurrentMode = REPEATALLMODE;
        } else if (repeatMode == 1) {
            mCurrentMode = REPEATCURRENTMODE;
        } else if (repeatMode == 0) {
            mCurrentMode = SHUFFMODE;
        }
    }

    /**
     * Any mode other than shuffle or single shows the cycle icon.
     */
    private void updateModeUI(int currentMode) {

        if (mPlayModeButton != null) {
            if (currentMode == SHUFFMODE) {
                mPlayModeButton
                        .setImageResource(R.drawable.icon_lockscreen_random_state);
            } else if (currentMode == REPEATCURRENTMODE) {
                mPlayModeButton
                        .setImageResource(R.drawable.icon_lockscreen_single_state);
            } else {
                mPlayModeButton
                        .setImageResource(R.drawable.icon_lockscreen_cycle_state);
            }
        }
    }

    // 慢速更新时间的广播接收
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                    refreshTime();
                }
            } catch (Throwable e) {
                LogUtil.i(TAG, "mScreenStatusListener e=" + e.toString());
                e.printStackTrace();
            }

        }
    };

    /**
     * If the service is missing or the call fails, the exception is caught and "" is returned.
     */
    public String getLrcLink() {
        String lrcLink = "";
        try {
            lrcLink = mService.getLrcLink();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lrcLink;
    }

    public String getTrackFilePathName() {
        String path = "";
        try {
            path = mService.getTrackFilePathName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Reloads from disk only when no lyric is cached, or when the cached one belongs to another
     * artist or song. It also requires that the lyric file exists.
     */
    private void handleLrc(String artistName, String songName) {
        try {
            if (mCurLrc == null
                    || mCurLrc.artist == null
                    || mCurLrc.song == null
                    || (!StrUtils.compareStr(mCurLrc.artist, artistName) || (!StrUtils
                            .compareStr(mCurLrc.song, songName)))) {
                if (LrcUtil.isExistLrcFile(artistName, songName)) {
                    loadLrcFromFile(artistName, songName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks LrcLoader for the current queue song by id and online flag. The callback moves to the
     * UI thread, copies the result into mCurLrc, pushes the lines, timing and offset into the
     * view, and restarts the 500 ms refresh loop.
     */
    private void updateLrc(String songName, final String artistName,
            String lrcLink, String filePath) {
        long songId = PlayQueue.getInstance().getCurSongId();
        boolean isOnline = PlayQueue.getInstance().isOnline();
        LrcLoader.getInstance(getApplicationContext()).loadLrc(songId,
                isOnline, artistName, songName, new LrcLoader.LrcTaskCallback() {
                    @Override
                    public void doWhenLrcLoaded(final SongLyric newLrc) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(mCurLrc == null){
                                    mCurLrc = new SongLrc();
                                }
                                mCurLrc.update(newLrc);
                                mLrcTextView.setLyricLines(mCurLrc.lrcLines);
                                mLrcTextView.setHasTime(mCurLrc.hasTime);
                                mLrcTextView.setIncrement(mCurLrc.increment);
                                updateLrcTxts();
                                queueNextRefresh(500);
                            }

                        });
                    }
                });
    }

    private void refreshLrc() {
        try {
            // Dropping the cached lyric first makes shouldCleanLrc true until the loader answers,
            // so updateLrcTxts stops indexing the old lines.
            mCurLrc = null;
            updateLrc(PlayQueue.getInstance().getCurSong(), PlayQueue.getInstance().getCurArtist(),
                    PlayQueue.getInstance().getCurFilePath(), getTrackFilePathName());
        } catch (Throwable e) {
            LogUtil.i(TAG, "refreshLrc e=" + e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Without a bound service the text views keep their previous values.
     */
    private void updateSongInfo() {
        LogUtil.d(TAG, "updateSongInfo");
        if (mService != null) {
            try {
                String songName = getSongName();
                String artistName = getArtistName();
                mSongNameTv.setText(songName);
                mArtistNameTv.setText(artistName);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * When the id has not changed, a request is made again only while it is -1, through a 200 ms
     * delayed retry. When the id has changed, for example from 5 to 7 with album "X", a direct
     * request refreshBg(7, "X", artist) cancels any pending delayed one. The new values are then
     * stored.
     */
    private void updateMeta() {
        if (mLastSongId == getSongId()) {
            if (mLastSongId == -1) {
                LogUtil.i(TAG, "updateMeta, songid -1");
                refreshBgWithHandler();
            }
        } else {
            // A non-null stored album, restored from saved state or left from the previous song,
            // is used only when no current song id is available.
            if (getSongId() == -1 && mLastAlbumName != null) {
                mHandler.removeMessages(REFRESH_BACKGROUND);
                refreshBg(mLastSongId, mLastAlbumName, mLastArtistName);
            } else if (getRealAlbumName() != null) {
                mHandler.removeMessages(REFRESH_BACKGROUND);
                refreshBg(getSongId(), getRealAlbumName(), getArtistName());
            } else {
                refreshBgWithHandler();
            }
            mLastSongId = getSongId();
            mLastAlbumName = getRealAlbumName();
            mLastArtistName = getArtistName();
        }
    }

    /**
     * The existing message is removed and a new one is sent, so bursts of calls collapse into one
     * refresh 200 ms after the last call.
     */
    private void refreshBgWithHandler() {
        Message msg = mHandler.obtainMessage(REFRESH_BACKGROUND);
        mHandler.removeMessages(REFRESH_BACKGROUND);
        mHandler.sendMessageDelayed(msg, 200);
    }

    private void refreshBg(long songId, String albunName, String artistName) {
        LogUtil.i(TAG, "refreshBg, songId == " + songId + ", albunName == "
                + albunName + ", artistName == " + artistName);
        addBackgroundTask(songId, albunName, artistName);
    }

    /**
     * Nothing is loaded while the artist text contains the buffering label. The executor is
     * started only when it is idle; a running executor is expected to pick up the new task from
     * its queue.
     */
    private void addBackgroundTask(long songId, String albumName,
            String artistName) {
        String artistBufferName = getResources().getString(
                R.string.online_buffering);
        if (artistName != null && artistName.contains(artistBufferName)) {
            return;
        } else {
            LoadBackgroundTask backgroundTask = new LoadBackgroundTask(songId,
                    albumName, artistName);
            mBackgroundTaskExcutor.addTask(backgroundTask, true);
            if (!mBackgroundTaskExcutor.isWorking()) {
                mBackgroundTaskExcutor.execute();
            }
        }
    }

    /**
     * Non-online builds never download. Wi-Fi always allows a download. Otherwise a download needs
     * the mobile-data config switch and the cover preference.
     */
    private boolean shouldDownloadPic() {
        boolean shouldDownload = false;
        if (AppConfig.isNotOnlineProduct()) {
            LogUtil.d(TAG, "shouldDownloadPic forbidden on non-online");
            return false;
        }
        if (OnlineUtil.checkWifiInfo(this)) {
            shouldDownload = true;
        } else if (AppConfig.getInstance().isWifiSwitchCloseAndGprsOpen()
                && MusicPreference.isEnabledToGetCover(this)) {
            shouldDownload = true;
        }

        return shouldDownload;
    }

    private void updateBg(long songId, String artistName, String albumName) {
        mGetbgSongId = songId;
        doExcuteBackground(songId, artistName, albumName);
    }

    /**
     * The cached album art wins over the cached singer picture. If neither exists, the default is
     * shown at once, so the previous song's art does not stay on screen while a download runs.
     */
    private void doExcuteBackground(long songId, String artistName,
            String albumName) {
        String mArtistFilePath = CacheDirUtils.getSingerPicPath(artistName);
        String albumFilePath = CacheDirUtils.getAlbumFilePath(artistName,
                albumName);
        LogUtil.i(TAG, "albumFilePath: " + albumFilePath);
        LogUtil.i(TAG, "mArtistFilePath: " + mArtistFilePath);
        if (FileUtil.isExist(albumFilePath)) {
            LogUtil.i(TAG, "albumFilePath exist");
            setBackground(albumFilePath);
        } else if (FileUtil.isExist(mArtistFilePath)) {
            LogUtil.i(TAG, "mArtistFilePath exist");
            setBackground(mArtistFilePath);
        } else {
            setDefaultBackground();
            if (shouldDownloadPic()) {
                String filePath = downloadBackgroundPic(songId, albumName,
                        artistName);
                if (filePath != null) {
                    setBackground(filePath);
                }
            }
        }

    }

    /**
     * Compares the newest requested id with the playing id. Since getSongId returns -1 when the
     * service is missing, a request for song -1 then still counts as current.
     */
    private boolean isCurrent() {
        boolean isC = false;
        if (mGetbgSongId == getSongId()) {
            isC = true;
        }
        return isC;
    }

    /**
     * Gives up if another song has been requested since. Online tracks first try the album cover
     * found by song id. Otherwise the singer picture is tried from two servers in turn. Returns
     * the file path to decode, or null when every attempt fails.
     */
    private String downloadBackgroundPic(long songId, String albumName,
            String artistName) {

        String bmpFilePath = null;

        if (!isCurrent()) {
            return null;
        }
        try {
            if (mService.isOnlineMusic()) {
                String albumFilePath = CacheDirUtils.getAlbumFilePath(
                        artistName, albumName);
                if (downloadAlbumPicBySongId(songId, albumName, artistName)) {
                    bmpFilePath = albumFilePath;
                    return bmpFilePath;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If the second server reports success, the singer path computed here is still the path
        // that is returned.
        bmpFilePath = CacheDirUtils.getSingerPicPath(artistName);
        if (!OnlineUtil.downloadSingerPicFromGioneeServer(artistName,
                bmpFilePath)) {
            if (!downloadSingerPicFromOtherServer(artistName)) {
                bmpFilePath = null;
            }
        }

        return bmpFilePath;
    }

    private boolean downloadSingerPicFromOtherServer(String artistName) {

        boolean isDownloaded = false;
        try {
            OnlineMusicServer musicServer = RealServerFactory
                    .getOnlineMusicServer();
            isDownloaded = musicServer
                    .downloadBigCoverPicUrlFromArtist(artistName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDownloaded;
    }

    /**
     * Resolves the cover URL by song id and writes it to the album cache path. A null path or any
     * exception gives false.
     */
    private boolean downloadAlbumPicBySongId(long songId, String albumStr,
            String artistStr) {
        boolean isLoadSuccess = false;
        try {
            OnlineMusicServer musicServer = RealServerFactory
                    .getOnlineMusicServer();
            String urlString = musicServer.getBigCoverPicUrlFromSongId(songId);

            String albumFilePath = CacheDirUtils.getAlbumFilePath(artistStr,
                    albumStr);
            if (albumFilePath == null) {
                isLoadSuccess = false;
            } else {
                isLoadSuccess = OnlineUtil.downloadSingleFile(urlString,
                        albumFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLoadSuccess;
    }

    /**
     * Only posts a message, so the views change on the thread that owns mHandler, which is the
     * main thread that built the activity.
     */
    private void setDefaultBackground() {
        Message message = mHandler.obtainMessage(MSG_DEFAULT_COVER_DONE);
        message.what = MSG_DEFAULT_COVER_DONE;
        mHandler.sendEmptyMessage(MSG_DEFAULT_COVER_DONE);

    }

    /**
     * Sends two messages in order: the clear bitmap first, so the sharp art appears before the
     * blur is computed, and then the blurred copy. A failed decode falls back to the default
     * background.
     */
    private void setBackground(String filePath) {
        Bitmap clearBitmap = ImageUtil.createBitmap(filePath, 400);

        if (clearBitmap == null) {
            LogUtil.i(TAG, "get bmp fail,set clear image");
            setDefaultBackground();
        } else {
            Message message = mHandler.obtainMessage(MSG_CLEAR_BITMAP_DONE);
            message.what = MSG_CLEAR_BITMAP_DONE;
            message.obj = clearBitmap;
            mHandler.sendMessage(message);

            Bitmap blurBitmap = BlurBitmapUtils.getBlurBitmap(clearBitmap,
                    new BlurBitmapParam(30.0F, 30.0F, 2));

            Message msg = mHandler.obtainMessage(MSG_BLUR_BITMAP_DONE);
            msg.what = MSG_BLUR_BITMAP_DONE;
            msg.obj = blurBitmap;
            mHandler.sendMessage(msg);
        }
    }

    // 用于获取音乐状态的广播接收
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d(TAG, "mStatusListener action=" + action);
            if (action.equals("com.android.music.metachanged")) {
                updateSongInfo();
                updateMetaDelayed();
                setPauseButtonImage();
            } else if (action.equals("com.android.music.refreshbar")) {
                updateSongInfo();
            } else if (action.equals("com.android.music.playstatechanged")) {
                mLastSongId = -1;
                mLastAlbumName = null;
                mLastArtistName = null;
                setPauseButtonImage();
                refreshLrcDelayed();
            }
        }
    };

    /**
     * Kept in fields so that removeCallbacks can cancel a pending post before a new one is made.
     */
    private Runnable mRefreshLrcRunnable = new Runnable() {
        public void run() {
            refreshLrc();
        }
    };

    private Runnable mUpdateMetaRunnable = new Runnable() {
        public void run() {
            updateMeta();
        }
    };

    /**
     * 获取当前歌曲的id
     */
    private long getSongId() {
        long id = -1;
        try {
            if (mService != null) {
                id = mService.getAudioId();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * 获取当前歌曲的name
     */
    private String getSongName() {
        String trackName = "";
        try {
            trackName = mService.getTrackName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return trackName;
    }

    /**
     * "unknown", "" and a failed call all become the localized unknown-artist text. A null from
     * the service stays null.
     */
    private String getArtistName() {
        String artistName = "";
        try {
            artistName = mService.getArtistName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (artistName != null
                && (artistName.equals("unknown") || artistName.equals(""))) {
            artistName = getString(R.string.unknown_artist_name);
        }

        return artistName;
    }

    private String getRealAlbumName() {
        String albumName = "";
        try {
            albumName = mService.getAlbumName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return albumName;
    }

    /**
     * Bursts of metadata broadcasts collapse into one updateMeta, 100 ms after the last one.
     */
    private void updateMetaDelayed() {
        mHandler.removeCallbacks(mUpdateMetaRunnable);
        mHandler.postDelayed(mUpdateMetaRunnable, 100);
    }

    private void refreshLrcDelayed() {
        mHandler.removeCallbacks(mRefreshLrcRunnable);
        mHandler.postDelayed(mRefreshLrcRunnable, 100);
    }

    /**
     * Pushes the cached lyric into the view. If mCurLrc is null, the exception this throws is
     * caught and printed.
     */
    private void showRunLrc() {
        try {
            if (mService != null && mLrcTextView != null) {
                LrcUtil.getLrcFilePath(mService.getArtistName(), mService.getTrackName());
                mLrcTextView.setLyricLines(mCurLrc.lrcLines);
                mLrcTextView.setHasTime(mCurLrc.hasTime);
                mLrcTextView.setIncrement(mCurLrc.increment);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the file into lines and reads the time offset from the same file. It then tags the
     * result with the song and artist, so shouldCleanLrc accepts it for this track, and restarts
     * the refresh loop.
     */
    private void loadLrcFromFile(String artistName, String songName) {

        if(mCurLrc == null){
            mCurLrc = new SongLrc();
        }
        mCurLrcPath = LrcUtil.getLrcFilePath(
                artistName,
                songName);
        mCurLrc.lrcLines = new ArrayList<LrcLine>();
        mCurLrc.hasTime = LrcUtil.getLinesFromFile(mCurLrcPath, mCurLrc.lrcLines);
        mCurLrc.increment = LrcUtil.getIncrement(mCurLrcPath);
        // Sorted by position in ascending order, so the lines are in time order before they reach
        // the view.
        Comparator<Object> cpt = new ComparatorLrcLine();
        Collections.sort(mCurLrc.lrcLines, cpt);
        mCurLrc.song = songName;
        mCurLrc.artist = artistName;
        mLrcTextView.setLyricLines(mCurLrc.lrcLines);
        mLrcTextView.setHasTime(mCurLrc.hasTime);
        mLrcTextView.setIncrement(mCurLrc.increment);
        updateLrcTxts();
        queueNextRefresh(500);
    }

    /**
     * Updates the lyric highlight and returns the fixed 500 ms period for the next tick.
     */
    private long refreshNow() {
        updateLrcTxts();
        return 500;
    }

    /**
     * Only one REFRESH_LRC is kept pending. The loop REFRESH_LRC, then refreshNow, then this
     * method ends on its own when playback stops or the activity pauses. onResume or the next
     * lyric load starts it again.
     */
    private void queueNextRefresh(long delay) {
        try {
            if (mService != null && mService.isPlaying() && !mIsPaused) {
                Message msg = mHandler.obtainMessage(REFRESH_LRC);
                mHandler.removeMessages(REFRESH_LRC);
                mHandler.sendMessageDelayed(msg, delay);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "queueNextRefresh e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * True when there are no lines, or when the cached lyric's song or artist differs from the
     * playing track. A failed service call also gives true.
     */
    private boolean shouldCleanLrc() {

        boolean b = false;
        try {
            if (mCurLrc == null || mCurLrc.lrcLines == null
                    || mCurLrc.lrcLines.size() == 0) {
                b = true;
            } else if (!StrUtils.compareStr(mCurLrc.song, mService.getTrackName())
                    || !StrUtils.compareStr(mCurLrc.artist,
                            mService.getArtistName())) {
                LogUtil.i(TAG, "updateLrcTxts return1");
                b = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            b = true;
        }
        return b;
    }

    private void updateLrcTxts() {
        try {
            if (!shouldCleanLrc()) {
                // Treats the position as milliseconds and the offset as seconds. For example, a
                // position of 61500 plus an offset of 0.5 gives 62000, which is passed to
                // getCurIndex as second 62.
                float increment = getPosition() + mCurLrc.increment * 1000;
                int index = LrcUtil.getCurIndex((long)(increment / 1000), mCurLrc.lrcLines);
                updateScrollLrc(index);
                updateLineLrc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Text that is blank, including text made only of ideographic spaces (U+3000), is skipped.
     * Other text is padded with a space on each side and wrapped in a background-color span.
     */
    private void updateLineLrc() {

        String text = mLrcTextView.getCurrentLrc();
        if (text != null && text.trim().length() > 0
                && text.replaceAll("\u3000", " ").trim().length() > 0) {
            text = " " + text + " ";
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            int color = getResources().getColor(R.color.single_lrc_color);
            style.clearSpans();
            style.setSpan(new BackgroundColorSpan(color), 0, text.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private void updateScrollLrc(int index) {
        if (mCurLrc != null) {
            // Untimed lyrics keep their current index, since the position cannot pick a line.
            if (mCurLrc.hasTime) {
                mLrcTextView.setLyricIndex(index);
            }
        }
    }

    /**
     * Returns -1 when unbound or when the call fails.
     */
    private long getPosition() {
        long position = -1;
        try {
            position = mService.position();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return position;
    }

    // 播放与暂停键的监听,根据播放情况选择图片., BEGIN
    private View.OnClickListener mShuffRepeatClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            updateShuffRepeatMode();
            updateModeUI(mCurrentMode);
        }
    };
    
    private View.OnClickListener mPauseClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            doPauseResume();            
        }
    };
    /**
     * Does nothing until the service reports a loaded path. After toggling, the button is updated
     * at once instead of waiting for the playstatechanged broadcast.
     */
    private void doPauseResume() {
        try {
            if (mService != null && mService.getPath() != null) {
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    mService.play();
                }
                setPauseButtonImage();
            } 
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * While the player is buffering or preparing, the button is left exactly as it was.
     */
    private void setPauseButtonImage() {
        try {
            if (mService != null) {
                if (mService.isPlaying()) {
                    int playerState = mService.getPlayerState();
                    if (playerState != MediaPlaybackService.PLAYER_STATE_BUFFERING
                            && playerState != MediaPlaybackService.PLAYER_STATE_PREPARING) {
                        mPauseButton
                                .setImageResource(R.drawable.icon_lockscreen_pause_state);
                        mPauseButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    int playerState = mService.getPlayerState();
                    if (playerState != MediaPlaybackService.PLAYER_STATE_BUFFERING
                            && playerState != MediaPlaybackService.PLAYER_STATE_PREPARING) {
                        mPauseButton.setVisibility(View.VISIBLE);
                        mPauseButton
                                .setImageResource(R.drawable.icon_lockscreen_play_state);
                    }
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private View.OnClickListener mPrevListener = new View.OnClickListener() {
        public void onClick(View v) {            
            // Forgetting the last song makes the coming metadata change request a new background.
            // The message is queued rather than handled inline, and an unprocessed earlier
            // PREV_BUTTON is dropped, so fast taps collapse into one.
            mLastSongId = -1;
            mLastAlbumName = null;
            mLastArtistName = null;
            Message numsg = mHandler.obtainMessage(PREV_BUTTON, null);
            mHandler.removeMessages(PREV_BUTTON);
            mHandler.sendMessage(numsg);
           
        }
    };

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        public void onClick(View v) {           
            // Same flow as mPrevListener, but for NEXT_BUTTON.
            mLastSongId = -1;
            mLastAlbumName = null;
            mLastArtistName = null;
            Message numsg = mHandler.obtainMessage(NEXT_BUTTON, null);
            mHandler.removeMessages(NEXT_BUTTON);
            mHandler.sendMessage(numsg);
            
        }
    };

    // 根据不同的播放图片状态进行处理，, END
    private String getCurrentTime(int type) {
        String timeType = null;
        switch (type) {
        case TIME_TYPE_HOUR:
            timeType = "HH";
            break;
        case TIME_TYPE_MINUTE:
            timeType = "mm";
            break;
        case TIME_TYPE_MONTH:
            timeType = "MM";
            break;
        case TIME_TYPE_DAY:
            timeType = "d";
            break;
        case TIME_TYPE_WEEK:
            timeType = "EEEE";
            break;

        default:
            break;
        }
        return timeType == null ? "" : new SimpleDateFormat(timeType,
                Locale.US).format(new Date(System.currentTimeMillis()));
    }

    /**
     * In a Chinese locale, month 3 day 7 gives "03月7日" followed by the weekday. Otherwise "03" is
     * parsed to 3, and mDisplayMonths[2] gives "Mar.7". The English weekday from Locale.US is
     * appended in both cases.
     */
    private String getDateString() {
        StringBuilder timeString = new StringBuilder();
        if (DeviceUtil.isChineseEnv(this)) {
            timeString.append(getCurrentTime(TIME_TYPE_MONTH)).append("月")
                    .append(getCurrentTime(TIME_TYPE_DAY)).append("日");
        } else {
            int month = Integer.parseInt(getCurrentTime(TIME_TYPE_MONTH));
            timeString.append(mDisplayMonths[month - 1]).append(".")
                    .append(getCurrentTime(TIME_TYPE_DAY));
        }

        timeString.append(" ").append(getCurrentTime(TIME_TYPE_WEEK));

        return timeString.toString();
    }

    /**
     * Both views must exist; the fields are set in initView, which runs before the receivers are
     * registered.
     */
    private void refreshTime() {
        if (mTimeHour != null) {
            if (mTimeMinute != null) {
                mTimeHour.setText(getCurrentTime(TIME_TYPE_HOUR));
                mTimeMinute.setText(":" + getCurrentTime(TIME_TYPE_MINUTE));
            }
        }
    }

    private void refreshDate() {
        if (mDate != null) {
            mDate.setText(getDateString());
        }
    }

    private void cleanCurLrc() {
        mCurLrc = null;
    }

    /**
     * Resets the highlighted line, removes the lines and forces a redraw. mCurLrc is left as it
     * is.
     */
    public void clearLrcTxts() {
        LogUtil.i(TAG, "clearLrcTxts ");
        mLrcTextView.resetCurrentLrc();
        mLrcTextView.setLyricLines(null);
        mLrcTextView.invalidate();
    }

    /**
     * Skips artists that contain the buffering label. It first clears the view if the cached lyric
     * does not fit the playing track. It then queues a task unless the last task had the same song
     * and artist. The call mCurLrcTask.equals(task) resolves to the LrcTask overload below.
     */
    private void addLrcTask(String artistName, String songName, String lrcLink,
            String filePath) {
        String artistBufferName = getResources().getString(
                R.string.online_buffering);
        if (artistName != null && artistName.contains(artistBufferName)) {
            return;
        } else {
            // 需要时先清除歌词显示
            if (shouldCleanLrc()) {
                clearLrcTxts();
            }
            LrcTask task = new LrcTask(artistName, songName, lrcLink, filePath);
            if (mCurLrcTask == null || !mCurLrcTask.equals(task)) {
                mCurLrcTask = task;
                mLrcTaskExcutor.addTask(task, true);
                if (!mLrcTaskExcutor.isWorking()) {
                    mLrcTaskExcutor.execute();
                }
            }

        }
    }

    /**
     * Creates the lyric directory if needed. A failed download deletes the target file, so a later
     * existence check does not find a partial lyric.
     */
    private boolean downloadLrcFileFromOurServer(String artistName,
            String songName) {
        String lrcpath = FilePathUtils.getLrcPath();
        if (!FileUtil.isExist(lrcpath)) {
            FileUtil.createNewDirectory(lrcpath);
        }
        String lrcFilePath = LrcUtil.getLrcFilePath(
                artistName, songName);
        boolean res = OnlineUtil.downloadLrcFileFromGioneeServer(
                songName, artistName, lrcFilePath);
        if (!res) {
            FileUtil.deleteFile(lrcFilePath);
        }
        return res;
    }

    /**
     * Looks for the lyric of one artist and song: first in the lyric directory, then next to the
     * audio file, then in the old lyric location, and last by download. It then updates or clears
     * the view on the UI thread.
     */
    private class LrcTask extends Task {

        private String artist;
        private String song;
        private String lrcLink;
        private String filePath;

        public LrcTask(String artist, String song, String lrcLink,
                String filePath) {
            this.artist = artist;
            this.song = song;
            this.lrcLink = lrcLink;
            this.filePath = filePath;
        }

        @Override
        public Object onExecute() {

            // LRC_EXIST: lyric file already exists, LRC_DOWNLOADED: copied locally,
            // LRC_FAILED: failed
            int status = LrcDownload.LRC_DOWNLOADING;
            // Status values follow the codes below. LRC_DOWNLOADING is the starting value and is
            // kept if nothing else is set, including when an exception is thrown before any branch
            // sets the status.
            boolean isNeedToUpdate = false;
            if (isNeedToUpdate) {
                downloadLrcFileFromOurServer(artist, song);
            }
            try {
                if (LrcUtil.isExistLrcFile(artist,
                        song)) {
                    status = LrcDownload.LRC_EXIST;
                } else {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!LrcUtil
                                    .isExistLrcFile(artist, song)) {
                                LogUtil.i(TAG, "clearLrcTxts 00");
                            }

                        }
                    });
                    // The audio path comes from the song that is playing when the task runs, not
                    // from the song stored in the task. The lookup name is the audio file's
                    // directory plus "/" plus artist, "_", song and ".lrc".
                    String path = MusicDBUtils.getPathById(LockScreenActivity.this,
                            getSongId());
                    String dir = FileUtil.getDirectory(path);
                    String lrcSrcPath = dir + "/" + artist + "_" + song + ".lrc";
                    String lrcDestPath = LrcUtil
                            .getLrcFilePath(artist, song);
                    String lrcOldPath = FilePathUtils.getOldLrcFilePath(
                            artist, song);
                    if (FileUtil.isExist(lrcSrcPath)) {
                        // The destination directory is created before copying. A failed mkdirs is
                        // only logged, and the copy is still attempted.
                        File file = new File(FileUtil.getDirectory(lrcDestPath));
                        if (!file.exists()) {
                            if (!file.mkdirs()) {
                                LogUtil.i("", "mkdirs");
                            }
                        }
                        FileUtil.copyFile(lrcSrcPath, lrcDestPath);
                        status = LrcDownload.LRC_DOWNLOADED;
                    } else if (FileUtil.isExist(lrcOldPath)) {
                        File file = new File(FileUtil.getDirectory(lrcDestPath));
                        if (!file.exists()) {
                            if (!file.mkdirs()) {
                                LogUtil.i("", "mkdirs");
                            }
                        }
                        FileUtil.copyFile(lrcOldPath, lrcDestPath);
                        status = LrcDownload.LRC_DOWNLOADED;
                    } else {
                        // The download reports progress to mLrcDownloadHandler and returns the
                        // final status code.
                        status = LrcDownload.getInstance().downloadLrc(artist,
                                song, lrcLink, filePath, mLrcDownloadHandler);
                    }
                }
            } catch (Throwable e) {
                LogUtil.i(TAG, "onExecute e=" + e.toString());
                e.printStackTrace();
            }
            LogUtil.i(TAG, "LRC onExecute status == " + status);

            // A failed lookup clears both the view and the cached lyric, so no lyric from another
            // song stays visible.
            if (status == LrcDownload.LRC_FAILED) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        LogUtil.i(TAG, "clearLrcTxts 1");
                        clearLrcTxts();
                        cleanCurLrc();
                    }

                });
            } else if (status == LrcDownload.LRC_DOWNLOADED
                    || status == LrcDownload.LRC_EXIST) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The lyric is loaded only if this task's song is still playing. A null
                        // song is always accepted.
                        if (song == null
                                || song.equals(getSongName())) {
                            handleLrc(artist, song);
                        }
                    }

                });
            }
            return null;
        }

        /**
         * A task with a null song or artist never equals another task, so such tasks are always
         * queued.
         */
        public boolean equals(LrcTask task) {
            if (song != null && artist != null) {
                return song.equals(task.song) && artist.equals(task.artist);
            } else {
                return false;
            }
        }
    }

    /**
     * Loads the background for one song on the executor.
     */
    private class LoadBackgroundTask extends Task {

        String artistName;
        String albumName;
        long songId;

        public LoadBackgroundTask(long songId, String albumName,
                String artistName) {
            // Setting mGetbgSongId at construction makes any older pending task stale for
            // isCurrent, even before this task runs.
            mGetbgSongId = songId;
            this.songId = songId;
            this.albumName = albumName;
            this.artistName = artistName;
        }

        @Override
        public Object onExecute() {
            LogUtil.d(TAG, "background onExecute");
            updateBg(songId, artistName, albumName);
            return null;
        }
    }

    /**
     * Orders lines by position, with equal positions returning 0. Collections.sort is stable, so
     * lines with the same time keep the order they had in the file.
     */
    private static class ComparatorLrcLine implements Comparator, Serializable {

        private static final long serialVersionUID = 1L;

        @Override
        public int compare(Object arg0, Object arg1) {
            LrcLine l1 = (LrcLine) arg0;
            LrcLine l2 = (LrcLine) arg1;
            int value;
            if (l1.getPos() < l2.getPos()) {
                value = -1;
            } else if (l1.getPos() == l2.getPos()) {
                value = 0;
            } else {
                value = 1;
            }
            return value;
        }

    }

    /**
     * Cached lyric for one song and artist. update copies the loader's references into the fields.
     */
    private static class SongLrc {
        String song;
        String artist;
        List<LrcLine> lrcLines;
        float increment;
        boolean hasTime;

        public void update(SongLyric newLrc) {
            this.song = newLrc.getSong();
            this.artist = newLrc.getArtist();
            this.lrcLines = newLrc.getLrcLines();
            this.increment = newLrc.getIncrement();
            this.hasTime = newLrc.isHasTime();
        }
    }

    // 宣告一個Handler 用來處理Thread所傳來的訊息
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what != REFRESH_LRC) {
                LogUtil.i(TAG, "mHandlerE msg.what=" + msg.what);
            }
            switch (msg.what) {
            // The gradient replaces the art, and the blur layer is emptied. A fade happens only
            // when the previous screen showed art and animation is enabled: the old bitmap becomes
            // the underlay, and the fade ends with mLockBgBitmap set to null.
            case MSG_DEFAULT_COVER_DONE:
                mLockForeBg.setImageDrawable(mGradientBgDrawable);
                mLockScreenWholeLayout.setIsDefault(true);
                mLockBlurBg.setImageBitmap(null);
                if (!mIsDefaultBgBefore && mIsChangeBgWithAnim) {
                    mLockBg.setImageBitmap(mLockBgBitmap);
                    startBgAnim(null);
                }
                mIsDefaultBgBefore = true;
                mIsChangeBgWithAnim = true;
                break;
            case MSG_CLEAR_BITMAP_DONE:
                // A decoded bitmap whose request is no longer the playing song is replaced by the
                // default, unless the service has no current id.
                if (getSongId() != -1 && !isCurrent()) {
                    LogUtil.i(TAG, "set default image");
                    setDefaultBackground();
                    break;
                }
                Bitmap bmp = (Bitmap) msg.obj;
                if (bmp != null && !bmp.isRecycled()) {
                    mLockForeBg.setImageBitmap(bmp);
                    mLockScreenWholeLayout.setIsDefault(false);
                    // The underlay shows whatever was on screen before: the gradient after a
                    // default, or the last faded-in art.
                    if (mIsDefaultBgBefore) {
                        mLockBg.setImageDrawable(mGradientBgDrawable);
                    } else {
                        mLockBg.setImageBitmap(mLockBgBitmap);
                    }
                    if (mIsChangeBgWithAnim) {
                        startBgAnim(bmp);
                    }
                    mIsDefaultBgBefore = false;
                    mIsChangeBgWithAnim = true;
                }
                break;
            case NEXT_BUTTON:
                if (mService != null) {
                    // The button is disabled only while MusicUtils.next runs on this thread. The
                    // old lyric is cleared right away.
                    mNextButton.setEnabled(false);
                    mNextButton.setFocusable(false);
                    MusicUtils.next(LockScreenActivity.this,mService);
                    mNextButton.setEnabled(true);
                    mNextButton.setFocusable(true);
                    clearLrcTxts();
                }
                break;
            case PREV_BUTTON:
                if (mService != null) {
                    mPrevButton.setEnabled(false);
                    mPrevButton.setFocusable(false);
                    MusicUtils.prev(LockScreenActivity.this, mService);
                    mPrevButton.setEnabled(true);
                    mPrevButton.setFocusable(true);
                    clearLrcTxts();
                }
                break;
            case REFRESH_BACKGROUND:
                // Without a current id, the last known song, album and artist are used. After a
                // restore these are the saved values.
                if (getSongId() == -1) {
                    refreshBg(mLastSongId, mLastAlbumName,
                            mLastArtistName);
                } else {
                    refreshBg(getSongId(), getRealAlbumName(),
                            getArtistName());
                }

                break;
            // One tick of the lyric loop. queueNextRefresh decides whether another tick follows.
            case REFRESH_LRC:
                long next = refreshNow();
                queueNextRefresh(next);
                break;
            case MSG_BLUR_BITMAP_DONE:
                // A blur for a song that is no longer current is not shown. The previous blur
                // bitmap is recycled before it is replaced.
                if (isCurrent()) {
                    Bitmap blurBitmap = (Bitmap) msg.obj;

                    if (blurBitmap != null && !blurBitmap.isRecycled()) {
                        if (mLockBlurBgBitmap != null
                                && !mLockBlurBgBitmap.isRecycled()) {
                            mLockBlurBgBitmap.recycle();
                        }
                        mLockBlurBgBitmap = blurBitmap;
                        mLockBlurBg.setImageBitmap(mLockBlurBgBitmap);
                    }
                }
                break;
            case MSG_MOVE_TASK_BACK:
                // The first bounce after a launch only clears the flag. Later bounces send the
                // whole task to the back without finishing the activity.
                if (!mIsLaunch) {
                    LogUtil.d(TAG, "MSG_MOVE_TASK_BACK");
                    moveTaskToBack(true);
                } else {
                    mIsLaunch = false;
                }
                break;
            default:
                break;
            }
        }

    };

    // 回調handler
    private Handler mLrcDownloadHandler = new Handler() {
        public void handleMessage(Message msg) {

            handleLrcDownloadEvent(msg);

        }
    };

    /**
     * Builds the key for the playing artist and song and compares it with the key carried by the
     * message. Any exception gives false.
     */
    private boolean isCurrentSongDownloadInfo(String result) {
        try {
            String tmp = LrcDownload.getSongKey(getArtistName(), getSongName());
            if (tmp.equals(result)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Only codes LRC_EXIST to LRC_FAILED are treated as download events. msg.obj carries the song
     * key, which is compared against the key of the track now playing. Returns true when the
     * message was in that range.
     */
    private boolean handleLrcDownloadEvent(Message msg) {
        boolean b = false;
        if (msg != null) {
            try {
                if (msg.what >= LrcDownload.LRC_EXIST
                        && msg.what <= LrcDownload.LRC_FAILED) {
                    String result = (String) msg.obj;
                    LogUtil.i(TAG, msg.what + result);
                    switch (msg.what) {
                    case LrcDownload.LRC_DOWNLOADING:
                        if (isCurrentSongDownloadInfo(result)) {
                            LogUtil.i(TAG, "clearLrcTxts 3");

                        }
                        break;
                    case LrcDownload.LRC_FAILED:
                        if (isCurrentSongDownloadInfo(result)) {
                            LogUtil.i(TAG, "clearLrcTxts 2");

                        }
                        break;
                    default:
                        break;
                    }
                    b = true;
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
        return b;
    }

}
