/*
 * Shows the playback background for the current song in two layers: a sharp picture in the
 * clear_cover ImageView and a blurred copy set as the background of the gradient base layout.
 * update records the song and looks first for a cached singer picture, then for a cached album
 * picture. If neither exists, it shows the default cover and, when the activity allows, tries
 * several download sources. Decoded bitmaps are posted to a Handler, which drops results for a
 * song that is no longer current, recycles the bitmap being replaced and sets the clear layer's
 * alpha for the current page. The menu and page-swipe callbacks returned by the getters shrink and
 * fade the clear image, so init must first record its base height.
 */
package com.android.music.mediaplayback.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.music.MediaPlaybackActivity;
import com.android.music.R;
import com.android.music.mediaplayback.MediaPlaybackStateRecord;
import com.android.music.mediaplayback.OnGradualChangeListener;
import com.android.music.mediaplayback.OnMenuHeightUpdate;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;
import com.android.music.view.GradientRelativeLayout;

public class BackgroundFrameLayout extends FrameLayout {
    private final static String LOG_TAG = "BackgroundFrameLayout";

    private static final int MSG_DEFAULT_COVER_DONE = 0;
    private static final int MSG_CLEAR_BITMAP_DONE = 1;
    private static final int MSG_BLUR_BITMAP_DONE = 2;

    /**
     * Menu height in pixels, the same dimension the menu animator counts up to; onMenuDown uses it
     * to undo the upward offset.
     */
    private int mMenuHeight;

    private ImageView mClearImage;
    private GradientRelativeLayout mBaseLayout;

    /**
     * Bitmaps currently on screen; each is recycled with ImageUtil.clear when it is replaced or
     * when the default cover is shown.
     */
    private Bitmap mClearBitmap;
    private Bitmap mBlurBitmap;
    /**
     * Song whose picture is being loaded; isCurrent compares it with the activity's song id.
     */
    private long mSongId;
    private String mArtistFilePath;
    private String mArtistName;
    private String mAlbumName;
    /**
     * True once a clear picture has been applied for the current song. While false, the clear
     * layer stays fully opaque and swipe fades are ignored.
     */
    private boolean mIsBgSetted;
    /**
     * Clear image height from its first layout, the baseline that menu offsets are applied to.
     */
    private int mDefaultClearHeight;
    private MediaPlaybackActivity mActivity;

    public BackgroundFrameLayout(Context context) {
        this(context, null);
    }

    public BackgroundFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BackgroundFrameLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Changes only the height in the existing layout params and sets them again so the view lays
     * out anew.
     */
    private void setClearImageHeight(int height) {
        ViewGroup.LayoutParams lp = mClearImage.getLayoutParams();
        lp.height = height;
        mClearImage.setLayoutParams(lp);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mClearImage = (ImageView) findViewById(R.id.clear_cover);
        mBaseLayout = (GradientRelativeLayout) findViewById(R.id.musicbaselayout);
    }

    /**
     * Without a song picture, the default cover stays at alpha 1 on every page. With one, it is
     * opaque only on the cover page and hidden on the list and lyrics pages; other indices leave
     * alpha unchanged.
     */
    private void initAlpha() {
        if (!mIsBgSetted) {
            mClearImage.setAlpha(1.0f);
            return;
        }
        int index = MediaPlaybackStateRecord.getInstance().getPageIndex();
        switch (index) {
        case MediaViewPager.PAGE_INDEX_LIST:
            mClearImage.setAlpha(0.0f);
            break;
        case MediaViewPager.PAGE_INDEX_COVER:
            mClearImage.setAlpha(1.0f);
            break;
        case MediaViewPager.PAGE_INDEX_LRC:
            mClearImage.setAlpha(0.0f);
            break;
        default:
            break;
        }
    }

    /**
     * Resizes the clear image as the menu animates. With a base of 1000 and a menu of 300, raising
     * at offset 300 gives 700; lowering runs offsets 0 to 300 and gives 700 back up to 1000.
     */
    private OnMenuHeightUpdate mOnBackgroundSubject = new OnMenuHeightUpdate() {
        @Override
        public void onMenuUp(int offset) {
            setClearImageHeight(mDefaultClearHeight - offset);
        }

        @Override
        public void onMenuDown(int offset) {
            setClearImageHeight(mDefaultClearHeight - mMenuHeight + offset);
        }
    };

    public OnMenuHeightUpdate getOnBackgroundHeightChange() {
        return mOnBackgroundSubject;
    }

    /**
     * Page-swipe fade of the clear layer, applied only after a song picture is set, so the default
     * cover never fades.
     */
    private OnGradualChangeListener mOnBackgroundGradual = new OnGradualChangeListener() {
        @Override
        public void onGradualChange(float alpha) {
            if (!mIsBgSetted) {
                return;
            }
            mClearImage.setAlpha(alpha);
        }

        @Override
        public void onGradualStateChanged(int state) {
        }
    };

    public OnGradualChangeListener getOnGradualChangeListener() {
        return mOnBackgroundGradual;
    }

    /**
     * Bound to the looper of the thread that creates the view; loaders post results here so bitmap
     * swaps and view changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case MSG_DEFAULT_COVER_DONE:
                // Default state: both bitmaps are recycled, the base layout goes back to its
                // gradient color with no picture, and the clear layer shows the default cover
                // resource.
                ImageUtil.clear(mClearBitmap);
                if (mBaseLayout != null) {
                    mBaseLayout.setIsDrawGradientColor(true);
                    mBaseLayout.setUserBackground(null);
                }
                ImageUtil.clear(mBlurBitmap);
                initAlpha();
                mClearImage.setImageResource(R.drawable.media_default_cover);
                break;
            case MSG_CLEAR_BITMAP_DONE:
                // A result for a song that is no longer playing is discarded, and the default
                // cover is shown instead.
                if (!isCurrent()) {
                    setDefaultBackground();
                    return;
                }
                Bitmap bmp = (Bitmap) msg.obj;
                // The old bitmap is recycled only after the new one is on screen, so the view
                // never draws a recycled bitmap.
                if (bmp != null && !bmp.isRecycled()) {
                    LogUtil.i(LOG_TAG,
                            "MSG_CLEAR_BITMAP_DONE,setImageBitmap: " + bmp);
                    mClearImage.setImageBitmap(bmp);
                    ImageUtil.clear(mClearBitmap);
                    mClearBitmap = bmp;
                }
                // Set even when the bitmap was null or recycled, so initAlpha then applies the
                // page-based alpha.
                mIsBgSetted = true;
                LogUtil.i(LOG_TAG, "set clear image mIsBgSetted == "
                        + mIsBgSetted);
                initAlpha();
                break;
            case MSG_BLUR_BITMAP_DONE:
                if (!isCurrent()) {
                    setDefaultBackground();
                    return;
                }
                bmp = (Bitmap) msg.obj;
                // The blurred bitmap replaces the gradient color as the base layout's background.
                if (mBaseLayout != null && bmp != null && !bmp.isRecycled()) {
                    mBaseLayout.setIsDrawGradientColor(false);
                    mBaseLayout.setUserBackground(bmp);
                    ImageUtil.clear(mBlurBitmap);
                    mBlurBitmap = bmp;
                }
                break;
            default:
                break;
            }
        };
    };

    /**
     * Must run after onFinishInflate, since it registers on mClearImage, and before update, which
     * uses mActivity.
     */
    public void init(Activity activity) {
        if (activity instanceof MediaPlaybackActivity) {
            mActivity = (MediaPlaybackActivity) activity;
        }
        mMenuHeight = mActivity.getResources().getDimensionPixelOffset(
                R.dimen.media_playback_gridview_height);
        mClearImage.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Captured once after the first layout. The listener then removes itself,
                        // so later menu-driven resizes do not overwrite the baseline.
                        mDefaultClearHeight = mClearImage.getHeight();
                        LogUtil.w(LOG_TAG,
                                "onGlobalLayout mDefaultClearHeight == "
                                        + mDefaultClearHeight);
                        getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                    }
                });
    }

    /**
     * Resets mIsBgSetted so swipe fades are ignored until the new song's picture arrives.
     */
    public void update(long songId, String artistName, String albumName) {
        mSongId = songId;
        mArtistName = artistName;
        mAlbumName = albumName;
        mIsBgSetted = false;
        LogUtil.i(LOG_TAG, "update mIsBgSetted == " + mIsBgSetted);
        doExcuteBackground();
    }

    public String getArtistFilePath() {
        return mArtistFilePath;
    }

    /**
     * Picks the picture in this order: cached singer picture, then cached album picture. If
     * neither file exists, the default cover is posted before any download is attempted.
     */
    private void doExcuteBackground() {
        mArtistFilePath = CacheDirUtils.getSingerPicPath(mArtistName);
        String albumFilePath = CacheDirUtils.getAlbumFilePath(mArtistName,
                mAlbumName);
        if (FileUtil.isExist(mArtistFilePath)) {
            setBackground(mArtistFilePath);
            return;
        }
        if (FileUtil.isExist(albumFilePath)) {
            setBackground(albumFilePath);
            return;
        }
        setDefaultBackground();
        if (!mActivity.shouldDownloadPic()) {
            return;
        }

        String filePath = downloadBackgroundPic(mSongId, mAlbumName, mArtistName);
        if (filePath == null) {
            return;
        }
        // A broadcast goes out only after a download succeeded, before the picture is applied.
        Intent intent = new Intent("com.obtatec.music.updateNotification");
        mActivity.sendBroadcast(intent);

        setBackground(filePath);
    }

    /**
     * Both layers come from the same file, each decoded separately.
     */
    private void setBackground(String filePath) {
        setClearBackground(filePath);
        setBlurBackground(filePath);
    }

    private void setDefaultBackground() {
        // Cleared here as well, because this path is also taken when a late result belongs to
        // another song.
        mIsBgSetted = false;
        Message message = mHandler.obtainMessage(MSG_DEFAULT_COVER_DONE);
        message.what = MSG_DEFAULT_COVER_DONE;
        mHandler.sendEmptyMessage(MSG_DEFAULT_COVER_DONE);
    }

    private void setClearBackground(String filePath) {
        Bitmap clearBitmap = ImageUtil.createBitmap(filePath, 400);
        Message message = mHandler.obtainMessage(MSG_CLEAR_BITMAP_DONE);
        message.what = MSG_CLEAR_BITMAP_DONE;
        message.obj = clearBitmap;
        mHandler.sendMessage(message);
    }

    private void setBlurBackground(String filePath) {
        // The blur source is decoded apart from the clear bitmap and recycled once the blurred
        // copy exists; only the blurred result is posted.
        Bitmap tmpBitmap = ImageUtil.createBitmap(filePath, 10);
        Bitmap blurBitmap = BlurBitmapUtils.getBlurBitmap(tmpBitmap,
                new BlurBitmapParam(60.0f, 60.0f, 1));
        ImageUtil.clear(tmpBitmap);
        Message message = mHandler.obtainMessage(MSG_BLUR_BITMAP_DONE);
        message.what = MSG_BLUR_BITMAP_DONE;
        message.obj = blurBitmap;
        mHandler.sendMessage(message);
    }

    private boolean isCurrent() {
        boolean isCurrent = false;
        if (mSongId == mActivity.getSongId()) {
            isCurrent = true;
        }
        return isCurrent;
    }

    /**
     * Tries sources in order and returns the path of the first success, or null: the singer
     * picture through OnlineUtil, then the singer picture from the online music server, then the
     * album cover by song id, but only when the activity reports being online. Returns null at
     * once if the song has changed.
     */
    public String downloadBackgroundPic(long songId, String albumName,
            String artistName) {
        if (!isCurrent()) {
            return null;
        }
        String bmpFilePath = CacheDirUtils.getSingerPicPath(artistName);
        boolean isDown = OnlineUtil.downloadSingerPicFromGioneeServer(
                artistName, bmpFilePath);
        if (isDown) {
            return bmpFilePath;
        }

        // On success the singer path is returned, just as for the first source.
        if (downloadSingerPicFromOtherServer(artistName)) {
            return bmpFilePath;
        }

        if (mActivity.getIsOnline()) {
            String albumFilePath = CacheDirUtils.getAlbumFilePath(artistName,
                    albumName);
            if (downloadAlbumPicBySongId(songId, albumName, artistName)) {
                return albumFilePath;
            }
        }
        return null;
    }

    private boolean downloadSingerPicFromOtherServer(String artistName) {
        try {
            OnlineMusicServer musicServer = RealServerFactory
                    .getOnlineMusicServer();
            return musicServer.downloadBigCoverPicUrlFromArtist(artistName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean downloadAlbumPicBySongId(long songId, String albumStr,
            String artistStr) {
        boolean isLoadSuccess = false;
        try {
            OnlineMusicServer musicServer = RealServerFactory
                    .getOnlineMusicServer();
            String urlString = musicServer.getBigCoverPicUrlFromSongId(songId);
            String albumFilePath = CacheDirUtils.getAlbumFilePath(artistStr,
                    albumStr);
            // Without an album path there is nowhere to save the file, so the download is skipped.
            if (albumFilePath == null) {
                return false;
            }
            isLoadSuccess = OnlineUtil.downloadSingleFile(urlString,
                    albumFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLoadSuccess;
    }
}
