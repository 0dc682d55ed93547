package com.android.music;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.music.adapters.PlayQueueAdapter;
import com.android.music.mediaplayback.FrameBgLoader;
import com.android.music.mediaplayback.MediaPlaybackStateRecord;
import com.android.music.mediaplayback.errorreport.ErrorReportHelper;
import com.android.music.mediaplayback.menu.MediaMenuFunHelper;
import com.android.music.mediaplayback.view.MediaViewPager;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.obtatec.music.thread.ThreadPoolManager;

/**
 * The now-playing screen: the view pager with the play queue, cover and lyric pages, the
 * progress bar and the play controls. The pieces in com.android.music.mediaplayback read the
 * current song through this activity.
 */
public class MediaPlaybackActivity extends MusicBaseActivity implements ServiceConnection {
    private static final String TAG = "MediaPlaybackActivity";
    private static final int REFRESH = 1;

    private IMediaPlaybackService mService;
    private MusicUtils.ServiceToken mToken;
    private MediaViewPager mViewPager;
    private MediaMenuFunHelper mFunHelper;
    private FrameBgLoader mFrameBgLoader;
    private PlayQueueAdapter mQueueAdapter;
    private View mProgressLayout;
    private View mInfoContent;
    private LinearLayout mDotsLayout;
    private SeekBar mProgress;
    private TextView mCurrentTime;
    private TextView mTotalTime;
    private ImageButton mPauseButton;
    private ImageButton mRepeatButton;
    private ImageButton mShuffleButton;
    private boolean mFromTouch = false;
    private boolean mPaused = true;

    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH) {
                queueNextRefresh(refreshNow());
            }
        }
    };

    private final BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (MediaPlaybackService.META_CHANGED.equals(intent.getAction())) {
                updateTrackInfo();
            }
            setPauseButtonImage();
            queueNextRefresh(1);
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.media_playback);
        mViewPager = (MediaViewPager) findViewById(R.id.media_viewpager);
        mProgressLayout = findViewById(R.id.progress_layout);
        mInfoContent = findViewById(R.id.info_content);
        mDotsLayout = (LinearLayout) findViewById(R.id.dots);
        mProgress = (SeekBar) findViewById(R.id.progress);
        mCurrentTime = (TextView) findViewById(R.id.currenttime);
        mTotalTime = (TextView) findViewById(R.id.totaltime);
        mPauseButton = (ImageButton) findViewById(R.id.pause);
        mRepeatButton = (ImageButton) findViewById(R.id.repeat);
        mShuffleButton = (ImageButton) findViewById(R.id.shuffle);
        mProgress.setMax(1000);
        mProgress.setOnSeekBarChangeListener(mSeekListener);
        mPauseButton.setOnClickListener(mControlListener);
        findViewById(R.id.prev).setOnClickListener(mControlListener);
        findViewById(R.id.next).setOnClickListener(mControlListener);
        mRepeatButton.setOnClickListener(mControlListener);
        mShuffleButton.setOnClickListener(mControlListener);

        mFunHelper = new MediaMenuFunHelper(this);
        ImageView[] dots = new ImageView[mDotsLayout.getChildCount()];
        for (int i = 0; i < dots.length; i++) {
            dots[i] = (ImageView) mDotsLayout.getChildAt(i);
        }
        mViewPager.initActivity(this);
        mViewPager.initThreeDots(dots);
        mViewPager.initializeViewPager();
        mQueueAdapter = new PlayQueueAdapter(this);
        mViewPager.getMediaListView().setAdapter(mQueueAdapter);
        mViewPager.getMediaListView().setOnItemClickListener(mQueueAdapter);
        mFrameBgLoader = new FrameBgLoader();
        mFrameBgLoader.setFrameView((ImageView) findViewById(R.id.clear_cover), mLayout);
        mFrameBgLoader.init(this);
        mViewPager.getOnMediaPageChangeListener().addObserver(mFrameBgLoader.getOnGradualChangeListener());
        mToken = MusicUtils.bindToService(this, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPaused = false;
        // The setting's keep screen on holds the screen on while this screen shows.
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().setFlags(MusicPreference.isAlwaysScreenOn(this) ? keepOn : 0, keepOn);
        IntentFilter f = new IntentFilter();
        f.addAction(MediaPlaybackService.PLAYSTATE_CHANGED);
        f.addAction(MediaPlaybackService.META_CHANGED);
        f.addAction(MediaPlaybackService.REFRESH_BAR);
        registerReceiver(mStatusListener, f, Context.RECEIVER_EXPORTED);
        updateTrackInfo();
        queueNextRefresh(refreshNow());
    }

    @Override
    protected void onStop() {
        mPaused = true;
        mHandler.removeMessages(REFRESH);
        unregisterReceiver(mStatusListener);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MusicUtils.unbindFromService(mToken);
        mService = null;
        mFrameBgLoader.clearBmps();
        super.onDestroy();
    }

    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = IMediaPlaybackService.Stub.asInterface(service);
        mQueueAdapter.setPlaybackService(mService);
        updateTrackInfo();
        setPauseButtonImage();
        queueNextRefresh(refreshNow());
    }

    public void onServiceDisconnected(ComponentName name) {
        mService = null;
    }

    private final View.OnClickListener mControlListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (mService == null) {
                return;
            }
            try {
                int id = v.getId();
                if (id == R.id.pause) {
                    if (mService.isPlaying()) {
                        mService.pause();
                    } else {
                        mService.play();
                    }
                } else if (id == R.id.prev) {
                    mService.prev();
                } else if (id == R.id.next) {
                    mService.next();
                } else if (id == R.id.repeat) {
                    mService.setRepeatMode((mService.getRepeatMode() + 1) % 3);
                } else if (id == R.id.shuffle) {
                    mService.setShuffleMode(mService.getShuffleMode() == MediaPlaybackService.SHUFFLE_NONE
                            ? MediaPlaybackService.SHUFFLE_NORMAL : MediaPlaybackService.SHUFFLE_NONE);
                }
                setPauseButtonImage();
            } catch (RemoteException e) {
                LogUtil.e(TAG, "control " + e);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            mFromTouch = true;
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (fromuser && mService != null) {
                try {
                    mService.seek(mService.duration() * progress / 1000);
                } catch (RemoteException e) {
                    LogUtil.e(TAG, "seek " + e);
                }
                refreshNow();
            }
        }

        public void onStopTrackingTouch(SeekBar bar) {
            mFromTouch = false;
        }
    };

    private void queueNextRefresh(long delay) {
        if (!mPaused) {
            mHandler.removeMessages(REFRESH);
            mHandler.sendEmptyMessageDelayed(REFRESH, delay);
        }
    }

    /** Shows the position and returns how long to wait before the next refresh. */
    private long refreshNow() {
        if (mService == null) {
            return 500;
        }
        try {
            long pos = mService.position();
            long duration = mService.duration();
            mCurrentTime.setText(MusicUtils.makeTimeString(this, pos / 1000));
            mTotalTime.setText(MusicUtils.makeTimeString(this, duration / 1000));
            if (!mFromTouch) {
                mProgress.setProgress(duration > 0 ? (int) (1000 * pos / duration) : 0);
                mProgress.setSecondaryProgress(mService.getBufferPercentage() * 10);
            }
            return mService.isPlaying() ? 500 - pos % 500 : 500;
        } catch (RemoteException e) {
            return 500;
        }
    }

    private void setPauseButtonImage() {
        try {
            if (mService != null) {
                mPauseButton.setImageResource(mService.isPlaying() ? R.drawable.stat_prelisten_pause
                        : R.drawable.stat_prelisten_play);
                mRepeatButton.setImageResource(
                        mService.getRepeatMode() == MediaPlaybackService.REPEAT_CURRENT
                                ? R.drawable.icon_lockscreen_single_state
                                : R.drawable.icon_lockscreen_cycle_state);
                mShuffleButton.setAlpha(
                        mService.getShuffleMode() == MediaPlaybackService.SHUFFLE_NORMAL ? 1f : 0.4f);
            }
        } catch (RemoteException e) {
            LogUtil.e(TAG, "setPauseButtonImage " + e);
        }
    }

    private void updateTrackInfo() {
        if (mService == null) {
            return;
        }
        mQueueAdapter.notifyDataSetChanged();
        mViewPager.updateIsOnline(getIsOnline());
        mViewPager.updateSongNameAndAristName(getSongName(), getArtistName());
        refreshLrcFromFile();
        refreshSingerPicFromFile();
    }

    // ---- the current song, as the mediaplayback pieces read it ----

    public String getSongName() {
        try {
            return mService == null ? PlayQueue.getInstance().getCurSong() : mService.getTrackName();
        } catch (RemoteException e) {
            return null;
        }
    }

    /** The artist as shown: the unknown artist gets its readable name. */
    public String getArtistName() {
        String artist = getRealArtistName();
        if (artist == null || AppConsts.UNKNOWN_ARTIST_TAG.equals(artist)) {
            return getString(R.string.unknown_artist_name);
        }
        return artist;
    }

    public String getRealArtistName() {
        try {
            return mService == null ? PlayQueue.getInstance().getCurArtist() : mService.getArtistName();
        } catch (RemoteException e) {
            return null;
        }
    }

    public String getRealAlbumName() {
        try {
            return mService == null ? PlayQueue.getInstance().getCurAlbum() : mService.getAlbumName();
        } catch (RemoteException e) {
            return null;
        }
    }

    public long getArtistId() {
        try {
            return mService == null ? PlayQueue.getInstance().getCurArtistId() : mService.getArtistId();
        } catch (RemoteException e) {
            return -1;
        }
    }

    public long getSongId() {
        try {
            return mService == null ? PlayQueue.getInstance().getCurSongId() : mService.getAudioId();
        } catch (RemoteException e) {
            return -1;
        }
    }

    public long getSDKSongId() {
        return PlayQueue.getInstance().getSDKSongId();
    }

    public String getLrcLink() {
        try {
            return mService == null ? PlayQueue.getInstance().getCurLrcLink() : mService.getLrcLink();
        } catch (RemoteException e) {
            return null;
        }
    }

    public String getTrackFilePathName() {
        try {
            return mService == null ? PlayQueue.getInstance().getCurFilePath()
                    : mService.getTrackFilePathName();
        } catch (RemoteException e) {
            return null;
        }
    }

    public boolean getIsOnline() {
        return PlayQueue.getInstance().isOnline();
    }

    public long getSize() {
        return PlayQueue.getInstance().getCurSize();
    }

    public String getMIMEType() {
        return PlayQueue.getInstance().getCurMimeType();
    }

    public long getDuration() {
        try {
            return mService == null ? 0 : mService.duration();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public long getPosition() {
        try {
            return mService == null ? 0 : mService.position();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public int getPageIndex() {
        return MediaPlaybackStateRecord.getInstance().getPageIndex();
    }

    public View getProgressBar() {
        return mProgressLayout;
    }

    public View getInfoContent() {
        return mInfoContent;
    }

    /** The menu slid up or down: the page dots only show while it is down. */
    public void setMenuUi(boolean isUp) {
        mDotsLayout.setVisibility(isUp ? View.INVISIBLE : View.VISIBLE);
    }

    public boolean shouldDownloadPic() {
        return OnlineUtil.checkWifiInfo(this)
                || (AppConfig.getInstance().isWifiSwitchCloseAndGprsOpen()
                        && MusicPreference.isEnabledToGetCover(this));
    }

    public void refreshSingerPicFromFile() {
        refreshBg(getSongId(), getRealAlbumName(), getArtistName());
    }

    /** Cover and background from the album's or singer's picture, read off the main thread. */
    public void refreshBg(final long songId, final String albumName, final String artistName) {
        ThreadPoolManager.getInstance().executeBackgroundTask(new Runnable() {
            public void run() {
                mFrameBgLoader.update(songId, artistName, albumName);
            }
        });
    }

    public void refreshLrcFromFile() {
        refreshLrc(getSongName(), getRealArtistName(), getLrcLink(), getTrackFilePathName());
    }

    public void refreshLrc(String songName, String artistName, String lrcLink, String filePath) {
        mViewPager.updateLrc(songName, artistName, lrcLink, filePath);
    }

    /** Reports wrong lyrics ("lrc") or a wrong picture ("pic"). */
    public void handleErrorReport(String type) {
        new ErrorReportHelper().sendErrorReportDirect(this, "pic".equals(type) ? 1 : 0);
    }

    /** Reports both lyrics and picture as wrong. */
    public void handleErrorReport() {
        new ErrorReportHelper().sendErrorReportDirect(this, 2);
    }

    /** The song's details were edited: the queue, the screen and the song lists show them. */
    public void refreshSongInfo(String song, String artist) {
        PlayQueue.getInstance().updateSonginfoById(getSongId(), song, artist);
        mViewPager.updateSongNameAndAristName(song, artist);
    }

    public void refreshNativeList() {
        sendBroadcast(new Intent(AppConsts.SERVICE_RELOAD_ACTION));
    }

    /** The share and collect buttons under the cover. */
    public void initShareAndCollectionView(LinearLayout block) {
        block.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mFunHelper.share(getIsOnline());
            }
        });
    }

    /** The sound quality button only applies to online songs. */
    public void initPlayQualityButton(ImageView button) {
        button.setVisibility(getIsOnline() ? View.VISIBLE : View.GONE);
    }

    /** Shows the singer of the current song, where songs like this one are. */
    public void playMenuRecommend() {
        mFunHelper.handleViewSinger(getIsOnline());
    }
}
