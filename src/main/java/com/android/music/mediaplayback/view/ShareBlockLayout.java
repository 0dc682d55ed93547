/*
 * A horizontal strip of action icons on the playback screen: share, collect (thumb-up) and,
 * outside the local build, download. onFinishInflate looks the icons up among the inflated
 * children and attaches one click listener to each. Every listener ignores a second click that
 * comes within 300 ms of the first. The share and download listeners branch on mIsOnline, which
 * only update() changes. The share and collect listeners read the current song from the
 * MediaPlaybackActivity given to setActivity, while download takes the current track from the play
 * queue. update() also swaps which of collect and download is visible.
 */
package com.android.music.mediaplayback.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.MediaPlaybackActivity;
import com.android.music.MusicUtils;
import com.android.music.NewSelectionActivity;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.download.MusicDownloadManager;
import com.android.music.identifysong.ClickUtils;
import com.android.music.mediaplayback.MediaPlaybackStateRecord;
import com.android.music.mediaplayback.OnGradualChangeListener;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.view.MusicStyleChangeImageView;

public class ShareBlockLayout extends LinearLayout{
    /** Context for ShareblockLayout */ 
    private Context mContext;
    /** For share button in shareblockLayout */
    private ImageView mShare;
    /** For thumb up button in shareblockLayout */ 
    private ImageView mThumbUp;
    /** For download button in shareblockLayout */ 
    private ImageView mDownload;
    
    /** For the activity instance  */ 
    private MediaPlaybackActivity mActivity;
    
    /** Log tag */
    private static final String LOG_TAG = "BlockLayout";
    // 收藏和下载图标与其他图标的距离
    private static final int OFFSET_DIP = 15;
    /**
     * Pixel equivalent of OFFSET_DIP for the current display density, set in init. For example, 15
     * dip at density 2.0 gives 30 px, which becomes the left margin of the collect and download
     * icons built in code.
     */
    private int mOffset;
    
    /** 跟双击相关 */
    private static final int FAST_DOUBLE_CLICK_TIME = 300;
    
    /**
     * Read once when the view is constructed. onFinishInflate uses it to decide whether a download
     * icon is looked up at all.
     */
    private boolean mIsLocalVersion = AppConfig.getInstance().getIsLocal();
    private OnGradualChangeListener mOnGradualListener = new OnGradualChangeListener() {
        
        @Override
        public void onGradualStateChanged(int state) {
        }
        
        @Override
        public void onGradualChange(float value) {
        }
    };
    
    /**
     * Whether the current track is network music. It starts false, only update() sets it, and the
     * share and download clicks branch on it.
     */
    private boolean mIsOnline;
    
    public ShareBlockLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }
    
    public ShareBlockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
    
    public ShareBlockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
    
    private void initAlpha() {
        int pageIndex = MediaPlaybackStateRecord.getInstance().getPageIndex(); 
        if (pageIndex == 1) {
            setGradualAlpha(1.0f);
        } else {
            setGradualAlpha(0.0f);
        }
        
        if (pageIndex == 1) {
            setIconsVisiablity(VISIBLE);
        } else {
            setIconsVisiablity(GONE);
        }
    }
    
    public OnGradualChangeListener getOnGradualChangeListener() {
        return mOnGradualListener;
    }
    
    private void setGradualAlpha(float alpha) {
        if (mShare != null) {
            mShare.setAlpha(alpha);
        }
        if (mThumbUp != null) {
            mThumbUp.setAlpha(alpha);
        }
        if (mDownload != null) {
            mDownload.setAlpha(alpha);
        }
    }
    
    private void setVisibleWhenStateChanged(int state) {
        int pageIndex = MediaPlaybackStateRecord.getInstance().getPageIndex(); 
        if (state == 1) {
            setIconsVisiablity(VISIBLE);
        } else if (state == 0) {
            if (pageIndex != 1) {
                setIconsVisiablity(GONE);
            }
        }
        LogUtil.d(LOG_TAG, "setVisibleWhenStateChanged state == " + state + ", index == " + pageIndex);
    }
    
    private void setIconsVisiablity(int visible) {
        if (mShare != null) {
            mShare.setVisibility(visible);
        }
        if (mThumbUp != null) {
            mThumbUp.setVisibility(visible);
        }
        if (mDownload != null) {
            mDownload.setVisibility(visible);
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the local build mDownload is never assigned here. That is why the alpha and
        // visibility helpers null-check each icon.
        if (mIsLocalVersion) {
            // For local version, there is share and collection button. 
            /* For share button */
            mShare = (MusicStyleChangeImageView)findViewById(R.id.block_share);
            mShare.setOnClickListener(mOnShareClickListener);
            /* For collection button */
            mThumbUp = (MusicStyleChangeImageView)findViewById(R.id.thumb_up);
            mThumbUp.setOnClickListener(mOnThumbUpClickListener);
        } else {
            // For online version, there is shared, downlod, collection button.
            mShare = (MusicStyleChangeImageView)findViewById(R.id.block_share);
            mShare.setOnClickListener(mOnShareClickListener);
            mThumbUp = (MusicStyleChangeImageView)findViewById(R.id.thumb_up);
            mThumbUp.setOnClickListener(mOnThumbUpClickListener);
            mDownload = (MusicStyleChangeImageView)findViewById(R.id.thumb_download);
            mDownload.setOnClickListener(mOnDownloadClickListener);
        }
    }
    
    /**
     * Any other activity type is ignored and leaves mActivity unchanged. The share and collect
     * listeners read song data through mActivity, so this must be called before those icons are
     * used.
     */
    public void setActivity(Activity activity) {
        if (activity instanceof MediaPlaybackActivity) {
            mActivity = (MediaPlaybackActivity) activity;
        }
    }
    
    private void init() {
        /** Prepare needed resources */ 
        mOffset = DisplayUtils.dip2px(mContext, OFFSET_DIP);
    }

    /**
     * Passes the ids under "items" together with isOneSong=true and starts NewSelectionActivity
     * from mActivity. The collect listener always passes a one-element array holding the current
     * song id.
     */
    private void addToSelectionMusicStartIntent(long[] deleteList) {
        // 传参数
        Bundle pBundle = new Bundle();
        pBundle.putLongArray("items", deleteList);

        // 调用NewSelectionActivity的intent
        Intent pIntent = new Intent();
        pIntent.setClass(mActivity, NewSelectionActivity.class);

        pIntent.putExtras(pBundle);
        pIntent.putExtra("isOneSong", true);

        mActivity.startActivity(pIntent);       
    }

    /**
     * Start async-download of the current track.
     */
    private void startDownload() {
        // Casts getContext() to Activity, so this view must be inflated with an Activity context.
        // The track is whatever the play queue reports as current at click time.
        MusicDownloadManager.getInstance().startDownload((Activity) getContext(),
                PlayQueue.getInstance().getCurTrackInfoItem());
    }
    
    private OnClickListener mOnShareClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            /** 双击的处理 */
            if (ClickUtils.isFastDoubleClick(FAST_DOUBLE_CLICK_TIME)) {
                // A click within FAST_DOUBLE_CLICK_TIME (300 ms) of the previous one counts as a
                // double click and is only logged.
                LogUtil.d(LOG_TAG, "mOnShareClickListener fast-click");
            } else {
                // Any exception while sharing is logged and swallowed, so a failed share leaves
                // the playback screen running.
                try {
                    LogUtil.d(LOG_TAG, "mOnShareClickListener mIsOnline=" + mIsOnline);
                    // Online tracks go straight to the online share. Local tracks first collect
                    // path, title, artist, album and id from the activity for the native share.
                    if (mIsOnline) {
                        MusicUtils.handleOnlineSocialShare(mActivity);
                    } else {
                        String mPath = mActivity.getTrackFilePathName();
                        String mTitle = mActivity.getSongName();
                        String mArtist = mActivity.getRealArtistName();
                        String mAbl = mActivity.getRealAlbumName();
                        long mSongId = mActivity.getSongId();
                        LogUtil.d("ShareBlockLayout zzz", "songId ==" + mActivity.getSongId());
                        MusicUtils.handleNativeSocialShare(mActivity, mTitle, mArtist, mAbl, mPath,
                                mSongId);
                    }
                } catch (Exception e) {
                    LogUtil.d(LOG_TAG, "mOnShareClickListener music share failed");
                    e.printStackTrace();
                }
            }
        }
    };

    private OnClickListener mOnThumbUpClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            /** 双击的处理 */
            if (ClickUtils.isFastDoubleClick(FAST_DOUBLE_CLICK_TIME)) {
                LogUtil.i(LOG_TAG, "mOnThumbUpClickListener ");
            } else {
                try {
                    // When the play queue reports type 4, nothing is collected and a toast is
                    // shown instead.
                    if (PlayQueue.getInstance().getQueueType() == 4) {
                        Toast.makeText(
                                mActivity,
                                mActivity.getResources().getString(
                                        R.string.shoucang_xitong), Toast.LENGTH_SHORT).show();
                    } else {
                        long mCurrentId = mActivity.getSongId();
                        // A song is collected only if the local database still has its id. The id
                        // is wrapped in a one-element array because the selection screen takes a
                        // list.
                        if (MusicDBUtils.isLocalSongExists(mActivity, String.valueOf(mCurrentId))) {
                            long[] mDeleteList = new long[1];
                            mDeleteList[0] = mCurrentId;
                            addToSelectionMusicStartIntent(mDeleteList);
                        } else {
                            Toast.makeText(
                                    mActivity,
                                    mActivity.getResources().getString(
                                            R.string.song_not_found), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Throwable e) {
                    // Catches Throwable, so errors as well as exceptions end here and are only
                    // logged.
                    LogUtil.i(LOG_TAG, "点击收藏报错=" + e.toString());
                }
            }
        }

    };
    
    private OnClickListener mOnDownloadClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            /** 双击的处理 */
            if (ClickUtils.isFastDoubleClick(FAST_DOUBLE_CLICK_TIME)) {
                LogUtil.i(LOG_TAG, "mOnDownloadClickListener ");
            } else {
                // Only network music starts a download. For a local track the toast says the song
                // already exists.
                if(mIsOnline) {
                    startDownload();
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.song_downloaded_exist),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    public void update(boolean networkMusic) {
        // Acts only when the state flips. The first call with false changes nothing because
        // mIsOnline starts false, which leaves the inflated visibility as it is. Online shows
        // download and hides collect, offline does the reverse, and share is never touched.
        if (mIsOnline != networkMusic) {
            mIsOnline = networkMusic;
            if (mIsOnline) {
                mDownload.setVisibility(View.VISIBLE);
                mThumbUp.setVisibility(View.GONE);
            } else {
                mThumbUp.setVisibility(View.VISIBLE);
                mDownload.setVisibility(View.GONE);
            }
        }
    }

    private void addShareView() {
        mShare = new MusicStyleChangeImageView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mShare.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mShare.setLayoutParams(lp);
        mShare.setClickable(true);
        mShare.setImageResource(R.drawable.icon_block_share);
        mShare.setOnClickListener(mOnShareClickListener);
        addView(mShare);
    }

    //　这是收藏按钮
    private void addILikeView() {
        mThumbUp = new MusicStyleChangeImageView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mThumbUp.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The left margin of mOffset pixels spaces this icon from the one before it in the
        // horizontal strip.
        lp.setMargins(mOffset, 0, 0, 0);
        mThumbUp.setLayoutParams(lp);
        mThumbUp.setClickable(true);
        mThumbUp.setImageResource(R.drawable.icon_block_collect);
        mThumbUp.setOnClickListener(mOnThumbUpClickListener);
        addView(mThumbUp);
    }

    // 这是下载按钮
    private void addDownloadView() {
        mDownload = new MusicStyleChangeImageView(mContext);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mDownload.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Same mOffset spacing as the collect icon, so the two icons sit the same distance from
        // their neighbours.
        lp.setMargins(mOffset, 0, 0, 0);
        mDownload.setLayoutParams(lp);
        mDownload.setClickable(true);
        mDownload.setImageResource(R.drawable.icon_block_download);
        mDownload.setOnClickListener(mOnDownloadClickListener);
        addView(mDownload);
    }
}
