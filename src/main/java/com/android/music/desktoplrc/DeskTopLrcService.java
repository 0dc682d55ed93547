/*
 * Shows song lyrics in a floating window over other apps, run as a started service driven by the
 * PLAY, PAUSE, STOP and UNLOCK actions. onCreate binds to the playback service, listens for
 * play-state broadcasts and a system font setting, and loads the saved text size and colour. The
 * overlay is inflated and added to the WindowManager on the first PLAY; later PAUSE and PLAY calls
 * only change its visibility, and onDestroy removes it. Tapping the overlay toggles its control
 * panels, whose buttons drive playback and change size, colour and lock state, each saved through
 * MusicPreference. Locking makes the window ignore touches and posts a notification whose tap
 * sends UNLOCK back to this service.
 */
package com.android.music.desktoplrc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.android.music.IMediaPlaybackService;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.MusicPreference;

public class DeskTopLrcService extends Service {
    private static final String TAG = "DeskTopLrcService";

    private static final String FONT_STYLE_KEY = "amigo_font";
    /**
     * Bounds applied by setLrcSize to the stored and button-adjusted text size, in sp.
     */
    private static final int LRC_TEXT_SIZE_MAX = 20;
    private static final int LRC_TEXT_SIZE_MIN = 14;

    public final static String DESKTOP_LRC_PLAY = "com.obtatec.music.desktop_lrc_play";
    public final static String DESKTOP_LRC_PAUSE = "com.obtatec.music.desktop_lrc_pause";
    public final static String DESKTOP_LRC_STOP = "com.obtatec.music.desktop_lrc_stop";
    public static final String DESKTOP_LRC_UNLOCK = "com.obtatec.music.desktop_lrc_unlock";
    /**
     * Fixed id so that createNotifaction replaces and dismissNotifaction cancels the same
     * notification.
     */
    private static final int DESKTOP_LRC_NOTIFICATION_ID = 890;

    /**
     * One row per colour choice; the row index is the value saved as the text colour preference
     * and matches the button tags and both drawable arrays below.
     */
    private static final int[][] TEXT_COLORS = {{-899466, -1}, {-634623, -1},
            {-14748415, -1}, {-16720650, -1}, {-11252, -1}};
    private static final int[] COLORS_DRAWABLE_DEFAULT = {R.drawable.dll_color1, R.drawable.dll_color2,
            R.drawable.dll_color3, R.drawable.dll_color4, R.drawable.dll_color5};
    private static final int[] COLORS_DRAWABLE_CHOOSED = {R.drawable.dll_color1_choosed, R.drawable.dll_color2_choosed, R.drawable.dll_color3_choosed,
        R.drawable.dll_color4_choosed, R.drawable.dll_color5_choosed};

    private IMediaPlaybackService mService = null;
    private MusicUtils.ServiceToken mToken; 
    
    private WindowManager mWManager;
    private DeskTopLrcLayout mLayout;

    /**
     * True while the style and play control panels are visible; changeViewState flips it and
     * initDeskTopLrcView resets it to false to match the panels it hides.
     */
    private boolean mIsShowControl;
    /**
     * Reloaded from preferences on every start command and updated by changeLockState.
     */
    private boolean mIsLocked;
    private ImageButton mIBLock;
    private ImageButton mIBPlay;
    private ImageButton mIBPre;
    private ImageButton mIBNext;
    private ImageButton mIBEnlarge;
    private ImageButton mIBLessen;
    private ImageButton mIBColor1;
    private ImageButton mIBColor2;
    private ImageButton mIBColor3;
    private ImageButton mIBColor4;
    private ImageButton mIBColor5;
    /**
     * Colour buttons in index order, so mIBColors[i] pairs with TEXT_COLORS[i] and the drawables
     * at index i.
     */
    private ImageButton[] mIBColors;
    private ImageButton mIBClose;
    private DeskTopLrcView mLrcView;
    private RelativeLayout mStyleControlLayout;
    private RelativeLayout mPlayControlLayout;

    /**
     * Working copies of the saved size and colour index; the views only exist after
     * initDeskTopLrcView, which applies them.
     */
    private int mTextSpSize;
    private int mTextColor;

    private FontChangeContentObserver mContentObserver;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The playback binder arrives later in mServiceConnection, so mService stays null until
        // then and every use of it is guarded or inside a try.
        mToken = MusicUtils.bindToService(this, mServiceConnection);
        registerPlayStateReceiver();
        mTextSpSize = MusicPreference.getDeskTopLrcTextSize(this);
        mTextColor = MusicPreference.getDeskTopLrcTextColor(this);
        registerFontChangeMonitor();
        LogUtil.i(TAG, "onCreate()");
    }

    /**
     * Hides and removes the overlay and cancels the notification before unbinding. The receiver
     * and observer registered in onCreate are released here.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        LogUtil.i(TAG, "service onDestroy");
        dismissDeskTopLrc();
        if (mLayout != null && mWManager != null) {
            try {
                mWManager.removeView(mLayout);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mLayout = null;
        }
        dismissNotifaction();
        MusicUtils.unbindFromService(mToken);
        unregisterReceiver(mPlayStatusListener);
        unregisterFontChangeMonitor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int ret;
        // Lock state is re-read here so the window flags built in getWindowParams match the saved
        // state.
        mIsLocked = MusicPreference.getDeskTopLrcLockState(this);

        // A null intent comes with a restart by the system rather than an explicit action, so the
        // service stops itself instead of showing anything.
        if (intent == null) {
            stopSelf();
            ret = super.onStartCommand(null, flags, startId);
        } else {
            String action = intent.getAction();
            LogUtil.i(TAG, "onStartCommand action=" + action);
            if (DESKTOP_LRC_PLAY.equals(action)) {
                showDeskTopLrc();
            } else if (DESKTOP_LRC_PAUSE.equals(action)) {
                dismissDeskTopLrc();
            } else if (DESKTOP_LRC_STOP.equals(action)) {
                // stopSelf only schedules destruction, so the overlay is hidden and the
                // notification cancelled right away; onDestroy then does the full teardown.
                stopSelf();
                dismissDeskTopLrc();
                dismissNotifaction();
            }else if (DESKTOP_LRC_UNLOCK.equals(action)) {
                LogUtil.i(TAG, "DESKTOP_LRC_UNLOCK");
                // Sent by the lock notification's content intent, so tapping the notification
                // unlocks the overlay.
                changeLockState(false);
            }

            ret = super.onStartCommand(intent, flags, startId);
        }

        return ret;
    }

    /**
     * Toggles the background and both control panels together; after the flip mIsShowControl says
     * whether they are now showing.
     */
    private void changeViewState() {
        LogUtil.i(TAG, "changeViewState() mIsShowControl=" + mIsShowControl);
        if (mIsShowControl) {
            mLrcView.setBgState(false);
            mStyleControlLayout.setVisibility(View.INVISIBLE);
            mPlayControlLayout.setVisibility(View.INVISIBLE);
        } else {
            mLrcView.setBgState(true);
            mStyleControlLayout.setVisibility(View.VISIBLE);
            mPlayControlLayout.setVisibility(View.VISIBLE);
        }
        
        mIsShowControl = !mIsShowControl;
    }

    private DeskTopLrcLayout.LayoutClickEvent mEvent = new DeskTopLrcLayout.LayoutClickEvent() {
        public void onClick() {
            changeViewState();
        }
    };

    /**
     * First call builds and adds the window; later calls only make the existing layout visible
     * again. A failure, such as being refused permission to draw over other apps, is caught and
     * reported with a toast instead of crashing the service.
     */
    private void showDeskTopLrc() {
        try {
            if (mWManager == null) {
                mWManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            }

            if (mLayout == null) {
                initDeskTopLrcView();
                WindowManager.LayoutParams lp = getWindowParams();
                // Window params come from the layout's own LayoutParams object, so
                // setWindowParamsStatus can later change that same object's flags and re-apply it.
                mWManager.addView(mLayout, lp);
            } else {
                mLayout.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.system_aleam_window),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Must run before any method that touches mLrcView, mLayout or the buttons without a null
     * check, such as setLrcSize, setLrcColor and setLrcLockStatus.
     */
    private void initDeskTopLrcView() {
        mLayout = (DeskTopLrcLayout) LayoutInflater.from(this).inflate(R.layout.desktop_lrc_layout, null);
        mLrcView = (DeskTopLrcView) mLayout.findViewById(R.id.dll_lrcview);
        mStyleControlLayout = (RelativeLayout) mLayout.findViewById(R.id.dll_style_control);
        mPlayControlLayout = (RelativeLayout) mLayout.findViewById(R.id.dll_play_control);
        mIBLock = (ImageButton) mLayout.findViewById(R.id.dll_lock);
        mIBPre = (ImageButton) mLayout.findViewById(R.id.dll_pre);
        mIBNext = (ImageButton) mLayout.findViewById(R.id.dll_next);
        mIBPlay = (ImageButton) mLayout.findViewById(R.id.dll_play);
        mIBEnlarge = (ImageButton) mLayout.findViewById(R.id.dll_enlarge);
        mIBLessen = (ImageButton) mLayout.findViewById(R.id.dll_lessen);
        mIBColor1 = (ImageButton) mLayout.findViewById(R.id.dll_color1);
        mIBColor2 = (ImageButton) mLayout.findViewById(R.id.dll_color2);
        mIBColor3 = (ImageButton) mLayout.findViewById(R.id.dll_color3);
        mIBColor4 = (ImageButton) mLayout.findViewById(R.id.dll_color4);
        mIBColor5 = (ImageButton) mLayout.findViewById(R.id.dll_color5);
        mIBClose = (ImageButton) mLayout.findViewById(R.id.dll_close);

        mIBColors = new ImageButton[COLORS_DRAWABLE_CHOOSED.length];
        mIBColors[0] = mIBColor1;
        mIBColors[1] = mIBColor2;
        mIBColors[2] = mIBColor3;
        mIBColors[3] = mIBColor4;
        mIBColors[4] = mIBColor5;

        // The panels start hidden, matching mIsShowControl false, so the first tap on the layout
        // shows them.
        mIsShowControl = false;
        mLayout.setLayoutClickEvent(mEvent);
        mPlayControlLayout.setVisibility(View.INVISIBLE);
        mStyleControlLayout.setVisibility(View.INVISIBLE);
        mIBLock.setOnClickListener(lockOnClickListener);
        mIBPlay.setOnClickListener(playOnClickListener);
        mIBPre.setOnClickListener(preOnClickListener);
        mIBNext.setOnClickListener(nextOnClickListener);
        mIBEnlarge.setOnClickListener(enlargeOnClickListener);
        mIBLessen.setOnClickListener(lessenOnClickListener);
        // Tags carry each button's colour index, which colorOnClickListener reads back to pick the
        // row of TEXT_COLORS.
        mIBColor1.setTag(0);
        mIBColor2.setTag(1);
        mIBColor3.setTag(2);
        mIBColor4.setTag(3);
        mIBColor5.setTag(4);
        mIBColor1.setOnClickListener(colorOnClickListener);
        mIBColor2.setOnClickListener(colorOnClickListener);
        mIBColor3.setOnClickListener(colorOnClickListener);
        mIBColor4.setOnClickListener(colorOnClickListener);
        mIBColor5.setOnClickListener(colorOnClickListener);
        mIBClose.setOnClickListener(closeOnClickListener);
        // setLrcSize below clamps the stored size and calls setTextSize again, so an out-of-range
        // saved value is corrected and saved back.
        mLrcView.setTextSize(this, mTextSpSize);
        setLrcSize();
        for (int i = 0; i < COLORS_DRAWABLE_CHOOSED.length; i++) {
            if (i == mTextColor) {
                mIBColors[i].setImageResource(COLORS_DRAWABLE_CHOOSED[i]);
            } else {
                mIBColors[i].setImageResource(COLORS_DRAWABLE_DEFAULT[i]);
            }
        }
        setLrcColor(mTextColor);
        // Restores a saved lock on startup, which also re-posts the unlock notification.
        setLrcLockStatus();
        LogUtil.i(TAG, "initDeskTopLrcView()");
    }

    private WindowManager.LayoutParams getWindowParams() {

        WindowManager.LayoutParams lp = mLayout.getWindowLayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        // Flags follow the current lock state; see getWindowFlagByLockStatus.
        lp.flags = getWindowFlagByLockStatus(mIsLocked);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.x = 0;
        // A negative saved position means none has been stored yet. The default is the top margin
        // dimension minus the status bar height, saved so later calls reuse it; for example a
        // 100px margin and a 24px status bar give y = 76.
        int top = MusicPreference.getDeskTopLrcPosition(this);
        if (top < 0) {
             top = (int) getResources().getDimension(R.dimen.dll_margin_top);
             top -= DisplayUtils.getStatusBarHeight(this);
             MusicPreference.setDeskTopLrcPosition(this, top);
        }
        lp.y = top;
        return lp;
    }

    /**
     * Hides rather than removes the window so showDeskTopLrc can reuse it, and stops the lyric
     * view's progress.
     */
    private void dismissDeskTopLrc() {
        try {
            if (mLayout != null && mWManager != null) {
                mLayout.setVisibility(View.INVISIBLE);
            }
            if(mLrcView!=null){
                mLrcView.end();
            }
            LogUtil.i(TAG, "dismissDeskTopLrc()");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * On each play-state broadcast the lyric view runs only while the service reports playing and
     * a player state other than 1; any other case, including no binder yet, shows the paused
     * state.
     */
    private BroadcastReceiver mPlayStatusListener = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "mPlayStatusListener " + intent.getAction());
            try {
                if (mService != null) {
                    if (mService.isPlaying() && mService.getPlayerState() != 1) {
                        showRunLrc();
                    } else {
                        setPauseStatus();
                    }
                } else {
                    setPauseStatus();
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "mPlayStatusListener " + e.toString());
                e.printStackTrace();
            }
        }
    };

    private void registerPlayStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.music.playstatechanged");
        registerReceiver(mPlayStatusListener, filter);
    }

    /**
     * Both views may still be null before the overlay is built, hence the checks.
     */
    private void setPauseStatus() {
        if (mLrcView != null) {
            mLrcView.end();
        }
        if (mIBPlay != null) {
            mIBPlay.setImageResource(R.drawable.dll_play);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
            LogUtil.i(TAG, "Disconnected");
        }

        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mService = IMediaPlaybackService.Stub.asInterface(obj);
            // Starts the lyrics as soon as the binder arrives; this does nothing if the overlay
            // has not been built yet.
            showRunLrc();
            LogUtil.i(TAG, "service onServiceConnected");
        }
    };

    /**
     * Loads the current track's artist, title, lyric link and file path into the view and starts
     * it from the player's position and duration. It needs both the binder and the view;
     * showDeskTopLrc does not call it, so a newly built overlay gets its song from the next
     * play-state broadcast or service connection.
     */
    private void showRunLrc() {
        try {
            if (mService != null && mLrcView != null) {
                // The lyric file is looked up by artist and track name, not by the audio file
                // path.
                String lrcPath = LrcUtil.getLrcFilePath(mService.getArtistName(), mService.getTrackName());
                mLrcView.setSongInfo(mService.getArtistName(), mService.getTrackName(), mService.getLrcLink(), mService.getTrackFilePathName());
                mLrcView.setLrcPath(lrcPath);
                mLrcView.start(mService.position(), mService.duration());
                // Starting and then pausing keeps the view on the current position while showing
                // the play icon.
                if (!mService.isPlaying()) {
                    setPauseStatus();
                } else {
                    if (mIBPlay != null) {
                        mIBPlay.setImageResource(R.drawable.dll_pause);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View.OnClickListener preOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            MusicUtils.prev(DeskTopLrcService.this, mService);
        }
    };
    private View.OnClickListener playOnClickListener = new View.OnClickListener() {
        // Without a binder this throws inside the try and the click is dropped.
        public void onClick(View view) {
            try {
                if (mService.isPlaying()) {
                    mService.pause();
                    mIBPlay.setImageResource(R.drawable.dll_play);
                } else {
                    mService.play();
                    mIBPlay.setImageResource(R.drawable.dll_pause);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private View.OnClickListener nextOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            MusicUtils.next(DeskTopLrcService.this, mService);
        }
    };
    private View.OnClickListener lockOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Locking comes only from this button; unlocking comes only through the notification's
            // UNLOCK action.
            changeLockState(true);
        }
    };

    private View.OnClickListener enlargeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The unchecked increment is clamped by setLrcSize; for example 20 becomes 21 and is
            // set back to 20.
            mTextSpSize++;
            setLrcSize();
        }
    };
    private View.OnClickListener lessenOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            mTextSpSize--;
            setLrcSize();
        }
    };
    private View.OnClickListener colorOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The tag set in initDeskTopLrcView gives the colour index; the loop then marks
                // only that button as chosen.
                int index = (Integer) v.getTag();
                setLrcColor(index);
                for (int i = 0; i < COLORS_DRAWABLE_CHOOSED.length; i++) {
                    if (i == index) {
                        mIBColors[i].setImageResource(COLORS_DRAWABLE_CHOOSED[i]);
                    } else {
                        mIBColors[i].setImageResource(COLORS_DRAWABLE_DEFAULT[i]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clearing the open status is what separates this close from a PAUSE, which keeps the
            // service and its setting alive.
            MusicPreference.setDeskTopLrcOpenStatus(DeskTopLrcService.this, false);
            dismissNotifaction();
            dismissDeskTopLrc();
            stopSelf();
        }
    };
    
    /**
     * Clamps mTextSpSize to 14..20, applies it and saves it, so the working copy, the view and the
     * preference stay equal.
     */
    private void setLrcSize(){
        if(mTextSpSize < LRC_TEXT_SIZE_MIN){
            mTextSpSize = LRC_TEXT_SIZE_MIN;
        }else if(mTextSpSize > LRC_TEXT_SIZE_MAX){
            mTextSpSize = LRC_TEXT_SIZE_MAX;
        }
        mLrcView.setTextSize(this, mTextSpSize);
        MusicPreference.setDeskTopLrcTextSize(this, mTextSpSize);
    }
    
    private void setLrcColor(int color){
        // Any index outside TEXT_COLORS falls back to 0; the view's second argument is true only
        // for index 0.
        final int index = (color < TEXT_COLORS.length && color >= 0) ? color : 0;
        mLrcView.setTextColor(TEXT_COLORS[index], index == 0);
        MusicPreference.setDeskTopLrcTextColor(this, index);
    }
    
    private void setLrcLockStatus() {
        // Sync the layout with the lock state and make the notification present exactly when
        // locked.
        mLayout.setLockState(mIsLocked);
        if (mIsLocked) {
            createNotifaction();
        } else {
            dismissNotifaction();
        }
    }

    @SuppressWarnings("deprecation")
    private void createNotifaction() {
        RemoteViews view = new RemoteViews(getPackageName(), R.layout.desktoplrc_notifaction_view);
        // Explicit intent to this service, so a tap on the notification arrives in onStartCommand
        // as DESKTOP_LRC_UNLOCK.
        Intent intent = new Intent(DESKTOP_LRC_UNLOCK);
        intent.setClass(this, DeskTopLrcService.class);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification status = new Notification();
        status.contentView = view;
        // Ongoing keeps the notification from being swiped away while locked; auto-cancel removes
        // it once tapped.
        status.flags |= Notification.FLAG_ONGOING_EVENT;
        status.flags |= Notification.FLAG_AUTO_CANCEL;
        status.icon = R.drawable.dll_noti_lock;
        status.tickerText = getResources().getString(R.string.desktoplrc_noti_text);
        status.contentIntent = PendingIntent.getService(this, 0, intent, 0);
        manager.notify(DESKTOP_LRC_NOTIFICATION_ID, status);
        LogUtil.i(TAG, "createNotifaction()");
    }

    private void dismissNotifaction() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(DESKTOP_LRC_NOTIFICATION_ID);
        // After cancelling, a broadcast tells other parts of the app to refresh their own
        // notification.
        Intent intent = new Intent("com.obtatec.music.updateNotification");
        sendBroadcast(intent);
    }
    /**
     * Saves the state, updates the layout and re-applies window flags so touches are blocked or
     * restored at once. Locking also toggles the panels through changeViewState, which hides them
     * when they were showing, and posts the notification; unlocking leaves the panels as they are.
     */
    private void changeLockState(boolean isNeedLock){
        try {
            LogUtil.i(TAG, "changeLockState() NeedLock=" + isNeedLock);
            mIsLocked = isNeedLock;
            MusicPreference.setDeskTopLrcLockState(this, isNeedLock);
            mLayout.setLockState(isNeedLock);
            setWindowParamsStatus(isNeedLock);
            if(isNeedLock){
                changeViewState();
                createNotifaction();
                Toast.makeText(this, R.string.desktoplrc_noti_text, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void setWindowParamsStatus(boolean isNeedLock){
        try {
            WindowManager.LayoutParams lp = mLayout.getWindowLayoutParams();
            lp.flags = getWindowFlagByLockStatus(isNeedLock);
            // updateViewLayout needs the layout to be attached; if it is not, the exception is
            // caught and the flags apply on the next add.
            mWManager.updateViewLayout(mLayout, lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private int getWindowFlagByLockStatus(boolean isNeedLock){
        // A locked window lets all touches pass through to whatever is below it
        int flags = isNeedLock ? (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                : (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        return flags;
    }
    
    /**
     * Watches one system setting key, including its descendant URIs, and redraws the lyrics in the
     * new font when it changes.
     */
    private void registerFontChangeMonitor(){
        try {
            // Handler on the thread creating the service, so onChange runs there and may touch the
            // views.
            mContentObserver = new FontChangeContentObserver(new Handler());
            getContentResolver().registerContentObserver(Settings.System.getUriFor(FONT_STYLE_KEY), true,
                    mContentObserver);
        } catch (Exception e) {
            LogUtil.i(TAG, "registerFontChangeMonitor " + e.toString());
            e.printStackTrace();
        }
    }
    
    private void unregisterFontChangeMonitor() {
        try {
            if (mContentObserver != null) {
                getContentResolver().unregisterContentObserver(mContentObserver);
            }
        } catch (Exception e) {
            LogUtil.i(TAG, "unregisterFontChangeMonitor " + e.toString());
            e.printStackTrace();
        }
    }
    
    private class FontChangeContentObserver extends ContentObserver{
        public FontChangeContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                String fontstyle = Settings.System.getString(getContentResolver(), FONT_STYLE_KEY);
                LogUtil.i(TAG, "amigo_font_style = " + fontstyle);
                mLrcView.initPaint();
                mLrcView.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
