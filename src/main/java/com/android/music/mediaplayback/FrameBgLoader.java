/*
 * Chooses a cover image for the current song and shows it twice: as a square clear image, and as a
 * blurred background the size of the screen, with fade and scale transitions between them. update
 * stores the song, then tries a cached album file, then a cached artist file, then the image
 * loader's disk cache or a download, and otherwise falls back to a default cover. Each change
 * first queues a 300 ms hide animation. When that animation ends, a delayed runnable decodes the
 * bitmaps and posts DONE messages, and the handler applies them only while the stored song id
 * still matches the activity's. init must run before update, because the lookup and isCurrent read
 * mActivity.
 */
package com.android.music.mediaplayback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.android.music.MediaPlaybackActivity;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.mediaplayback.view.MediaViewPager;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;
import com.android.music.view.GradientRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class FrameBgLoader {
    
    private static final String LOG_TAG = "FrameBgLoader";
    /**
     * Screen size in pixels, read in init and used to size the blurred bitmap.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * Full menu height, the upper bound of menu offsets in the height listener.
     */
    private int mMenuHeight;
    /**
     * Clear-image height when the menu offset equals mMenuHeight; smaller offsets shrink the image
     * from this value.
     */
    private int mDefaultClearHeight;
    private MediaPlaybackActivity mActivity;
    /**
     * Song the pending load belongs to; isCurrent compares it with the activity's song id so that
     * late results for an older song are dropped.
     */
    private long mSongId;
    private String mArtistName;
    private String mAlbumName;
    private ImageView mClearImage;
    /**
     * Bitmaps currently on screen, released through ImageUtil.clear when they are replaced, on the
     * default cover, or in clearBmps.
     */
    private Bitmap mClearBitmap;
    private Bitmap mBlurBitmap;
    /**
     * Source file of the last clear image, which setMenuSongPic reads.
     */
    private String mSongPicPath = "";
    private GradientRelativeLayout mBlurBaseLayout;
    
    public void setFrameView(ImageView clearBg, GradientRelativeLayout blurBg) {
        mClearImage = clearBg;
        mBlurBaseLayout = blurBg;
    }
    
    /**
     * Handler codes: the START codes run hide animations, and the DONE codes apply decoded bitmaps
     * or the default cover.
     */
    private static final int MSG_DEFAULT_COVER_DONE = 0;
    private static final int MSG_CLEAR_BITMAP_DONE = 1;
    private static final int MSG_BLUR_BITMAP_DONE = 2;
    private static final int MSG_START_ANIM = 3;
    private static final int MSG_START_DEFAULT_ANIM = 4;
    
    /**
     * Size argument given to ImageUtil.createBitmap for the clear image.
     */
    private static final int IAMGE_SIZE = 400;

    /**
     * Needs mClearImage to be set; the view is resized through its layout params.
     */
    private void setClearImageHeight(int height) {
        ViewGroup.LayoutParams lp = mClearImage.getLayoutParams();
        lp.height = height;
        mClearImage.setLayoutParams(lp);
    }
    
    /**
     * Returns 0 when there is no activity or no info content.
     */
    private int getInfoContentHeight() {
        return mActivity != null && mActivity.getInfoContent() != null ? mActivity.getInfoContent().getHeight() : 0;
    }

    /**
     * The show set fades from 0 to 1 over 700 ms while scaling from 0.8 to 1 over 300 ms, so it
     * lasts 700 ms. The hide set fades out and shrinks, both over 300 ms. The handler uses that
     * 300 ms length to recognise a running hide set.
     */
    private AnimationSet getClearImageAnimation(boolean bShow, final String path) {
        Animation myAnimation_Alpha;
        Animation myAnimation_Scale;
        if (bShow) {
            myAnimation_Alpha = new AlphaAnimation(0.0f, 1.0f);
            myAnimation_Alpha.setDuration(700);
            myAnimation_Alpha.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationEnd(Animation animation) {
                    LogUtil.i(LOG_TAG, "onAnimationEnd");
                    initAlpha();
                }
            });
            // Scales about the horizontal centre and the top edge of the view.
            myAnimation_Scale = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            myAnimation_Scale.setDuration(300);
        } else {
            myAnimation_Alpha = new AlphaAnimation(1.0f, 0.0f);
            myAnimation_Alpha.setDuration(300);
            myAnimation_Alpha.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {

                }

                public void onAnimationRepeat(Animation animation) {

                }

                // After the hide ends, loading starts 100 ms later, with the given path or with
                // the default cover when path is null. The decoding runs on the looper of the
                // thread that handles this callback.
                public void onAnimationEnd(Animation animation) {
                    LogUtil.i(LOG_TAG, "hide onAnimationEnd path=" + path);
                    if (path != null) {
                        new Handler().postDelayed(new Runnable(){ 
                            public void run() {
                                setBackground1(path);
                            }
                        },100);  
                    } else {
                        new Handler().postDelayed(new Runnable(){ 
                            public void run() {
                                setDefaultBackground1();
                            }
                        },100);  
                    }
                }
            });
            myAnimation_Scale = new ScaleAnimation(1.0f, 0.8f, 1.0f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            myAnimation_Scale.setDuration(300);
        }

        AnimationSet aa = new AnimationSet(false);
        aa.setInterpolator(new LinearInterpolator());
        aa.addAnimation(myAnimation_Alpha);
        aa.addAnimation(myAnimation_Scale);
        return aa;
    }
    
    /**
     * Shows the clear image only on the cover page; the list and lyrics pages make it transparent,
     * and other indices leave the alpha unchanged.
     */
    private void initAlpha() {
        if (mClearImage != null) {
            int index = MediaPlaybackStateRecord.getInstance().getPageIndex();
            LogUtil.i(LOG_TAG, "PageIndex=" + index);
            switch(index){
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
    }

    /**
     * Resizes the clear image as the menu moves; it uses mClearImage unchecked, so setFrameView
     * must have run first.
     */
    private OnMenuHeightUpdate mOnBackgroundSubject = new OnMenuHeightUpdate() {

        // The offset is capped at mMenuHeight minus the info height. Example: default 900, menu
        // 300, info 100, offset 250 gives a cap of 200 and a height of 700.
        @Override
        public void onMenuUp(int height) {
            LogUtil.i(LOG_TAG , "infoheight == " + FrameBgLoader.this.getInfoContentHeight());
            int infoheight = FrameBgLoader.this.getInfoContentHeight();
            mClearImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int realHeight = height > (mMenuHeight - infoheight) ? (mMenuHeight - infoheight)
                    : height;
            FrameBgLoader.this.setClearImageHeight(mDefaultClearHeight - realHeight);
        }

        // The offset is floored at the info height, and the height becomes default minus menu plus
        // offset. Example: offset 50 with info 100 gives 900 - 300 + 100 = 700, the same limit
        // onMenuUp reaches. An offset equal to mMenuHeight restores the default height and
        // switches to center crop.
        @Override
        public void onMenuDown(int height) {
            LogUtil.i(LOG_TAG , "infoheight == " + FrameBgLoader.this.getInfoContentHeight());
            int infoheight = FrameBgLoader.this.getInfoContentHeight();
            height = height < infoheight ? infoheight : height;
            FrameBgLoader.this
                    .setClearImageHeight(FrameBgLoader.this.mDefaultClearHeight
                            - FrameBgLoader.this.mMenuHeight + height);
            if (height == FrameBgLoader.this.mMenuHeight) {
                mClearImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }
    };
    
    /**
     * Skips alpha updates while a transition is running, so the transition's own fade is not
     * overridden.
     */
    private OnGradualChangeListener mOnBackgroundGradual = new OnGradualChangeListener() {
        public void onGradualChange(float alpha) {
            Animation anim = mClearImage.getAnimation();
            if (anim != null && !anim.hasEnded()) {
                LogUtil.i(LOG_TAG, "anim.hasEnded() == false--return");
            } else {
                mClearImage.setAlpha(alpha);
            }
        }
        @Override
        public void onGradualStateChanged(int state) {
        }
    };

    public OnMenuHeightUpdate getOnBackgroundHeightChange() {
        return mOnBackgroundSubject;
    }
    
    public OnGradualChangeListener getOnGradualChangeListener() {
        return mOnBackgroundGradual;
    }

    /**
     * The resource reads below need mActivity, so the argument is expected to be a
     * MediaPlaybackActivity.
     */
    public void init(Activity activity) {
        if (activity instanceof MediaPlaybackActivity) {
            mActivity = (MediaPlaybackActivity)activity;
        }
        mScreenWidth = mActivity.getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = mActivity.getResources().getDisplayMetrics().heightPixels;
        mMenuHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.media_playback_gridview_height);
        mDefaultClearHeight = mActivity.getResources().getDimensionPixelOffset(R.dimen.media_playback_image_height);
    }
    
    /**
     * May download the picture inside this call before any message is posted.
     */
    public void update(long songId, String artistName, String albumName) {
        mSongId = songId;
        mArtistName = artistName;
        mAlbumName = albumName;
        doExcuteBackground();
    }
    
    /**
     * Order: album file, artist file, then, only when the activity allows downloads, the disk
     * cache entry for the track's big picture URL, then a network download. Any exception, for
     * instance a missing track item, leaves filePath null and leads to the default cover.
     */
    private void doExcuteBackground() {
        String artistFilePath=CacheDirUtils.getSingerPicPath(mArtistName);
        String albumFilePath=CacheDirUtils.getAlbumFilePath(mArtistName,mAlbumName);
        if (FileUtil.isExist(albumFilePath)) {
            LogUtil.i(LOG_TAG , "albumFilePath exist");
            setBackground(albumFilePath);
        } else if (FileUtil.isExist(artistFilePath)) {
            LogUtil.i(LOG_TAG , "artistFilePath exist");
            setBackground(artistFilePath);
        } else {
            boolean toDownload = mActivity.shouldDownloadPic();
            LogUtil.i(LOG_TAG , "doExcuteBackground() albumFilePath and ArtistFilePath no exist toDownload=" + toDownload);
            if (toDownload) {
                String filePath = null;
                TrackInfoItem trackInfo = PlayQueue.getInstance().getCurTrackInfoItem();
                File file = null;
                try {
                    if (trackInfo.getBigPicPath() != null) {
                        file = ImageLoader.getInstance().getDiskCache().get(trackInfo.getBigPicPath());                        
                    }                    
                    if (file != null && file.exists()) {
                        filePath = file.getAbsolutePath();
                    } else {
                        filePath = downloadBackgroundPic(mSongId, mAlbumName, mArtistName);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
                LogUtil.d(LOG_TAG, "cur filePath = " + filePath);
                if (filePath != null) {
                    // The broadcast goes out only for a picture found in the cache or downloaded,
                    // before the transition starts.
                    Intent intent = new Intent("com.obtatec.music.updateNotification");
                    mActivity.sendBroadcast(intent);
                    setBackground(filePath);
                } else {
                    setDefaultBackground();
                }
            } else {
                 setDefaultBackground();
            }
        }
    }

    /**
     * Dropping a queued MSG_START_ANIM means only the latest path starts a hide transition; the
     * path rides in msg.obj.
     */
    private void setBackground(String filePath) {
        mHandler.removeMessages(MSG_START_ANIM);
        Message message = mHandler.obtainMessage(MSG_START_ANIM);
        message.what = MSG_START_ANIM;
        message.obj = filePath;
        mHandler.sendMessage(message);
    }
    
    private void setBackground1(String filePath) {
        setClearBackground(filePath);
        setBlurBackground(filePath);

        LogUtil.i(LOG_TAG , "setBackground1 setClear and Blur");
    }
    
    /**
     * Same coalescing for the default-cover transition.
     */
    private void setDefaultBackground() {
        mHandler.removeMessages(MSG_START_DEFAULT_ANIM);
        Message message = mHandler.obtainMessage(MSG_START_DEFAULT_ANIM);
        message.what = MSG_START_DEFAULT_ANIM;
        mHandler.sendMessage(message);
    }
    
    /**
     * Skips the hide animation and goes straight to applying the default cover.
     */
    private void setDefaultBackground1() {
        mHandler.removeMessages(MSG_DEFAULT_COVER_DONE);
        Message message = mHandler.obtainMessage(MSG_DEFAULT_COVER_DONE);
        message.what = MSG_DEFAULT_COVER_DONE;
        mHandler.sendEmptyMessage(MSG_DEFAULT_COVER_DONE);
    }
    
    /**
     * Decodes the file bounded by IAMGE_SIZE and crops it to a square of its shorter side, so
     * 400x300 becomes 300x300. A failed decode shows the default cover.
     */
    private void setClearBackground(String filePath) {
        mSongPicPath = filePath;
        LogUtil.i(LOG_TAG , "MSG_START_ANIM1");
        Bitmap clearBitmap = ImageUtil.createBitmap(filePath, IAMGE_SIZE);
        if (clearBitmap == null) {
            setDefaultBackground1();
        } else {
            int width = clearBitmap.getWidth();
            int height = clearBitmap.getHeight();
            width = height = width > height ? height : width;
            Bitmap croppedBitmap = ImageUtil.crop(clearBitmap, width, height, true);
            mHandler.removeMessages(MSG_CLEAR_BITMAP_DONE);
            Message message = mHandler.obtainMessage(MSG_CLEAR_BITMAP_DONE);
            message.what = MSG_CLEAR_BITMAP_DONE;
            message.obj = croppedBitmap;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Decodes the file with a size argument of 10 and scales it to half the screen plus a pixel or
     * two. Example: on a 1080x1920 screen, a bitmap that does not match gives (1082/2)x(1922/2) =
     * 541x961. Intermediate bitmaps are released after use. Any Throwable, including a failed
     * decode, leaves blurBitmap null and shows the default cover.
     */
    private void setBlurBackground(String filePath) {
        Bitmap blurBitmap = null;        
        try {
            Bitmap tmpBitmap = ImageUtil.createBitmap(filePath, 10);
            int width = mScreenWidth == tmpBitmap.getWidth() ? mScreenWidth + 1 : mScreenWidth + 2;
            int height = mScreenHeight == tmpBitmap.getHeight() ? mScreenHeight + 1 : mScreenHeight + 2;
            Bitmap tmp = Bitmap.createScaledBitmap(tmpBitmap, width / 2, height / 2, true);
            LogUtil.i(LOG_TAG , "setBlurBackground,tmpBitmap: " + tmpBitmap);
            ImageUtil.clear(tmpBitmap);
            blurBitmap = BlurBitmapUtils.getBlurBitmap(tmp, new BlurBitmapParam(70, 70, 2));
            LogUtil.i(LOG_TAG , "setBlurBackground,bmp1: " + tmp);
            ImageUtil.clear(tmp);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(LOG_TAG, "create blur bg occur exception, e == " + e.toString());
        }
        
        LogUtil.i(LOG_TAG , "blurBitmap== " + blurBitmap);
        if (blurBitmap == null) {
            setDefaultBackground1();
        } else {
            mHandler.removeMessages(MSG_BLUR_BITMAP_DONE);
            Message message = mHandler.obtainMessage(MSG_BLUR_BITMAP_DONE);
            message.what = MSG_BLUR_BITMAP_DONE;
            message.obj = blurBitmap;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Runs on the looper of the thread that built this object; any Throwable in a message is
     * logged and swallowed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case MSG_CLEAR_BITMAP_DONE:
                    // A result for a song that is no longer playing hides the image and switches
                    // to the default cover.
                    if (!isCurrent()) {
                        LogUtil.i(LOG_TAG, "MSG_CLEAR_BITMAP_DONE not current");
                        setDefaultBackground();
                        break;
                    }

                    Bitmap bmp = (Bitmap) msg.obj;
                    if (mClearImage == null) {
                        LogUtil.i(LOG_TAG , "MSG_CLEAR_BITMAP_DONE null return bmp=" + bmp);
                        ImageUtil.clear(bmp);
                        break;
                    }

                    // A hide set has a duration of 300 and a show set 700, so this drops the
                    // bitmap while a hide transition is still running; that transition's end
                    // starts a fresh load.
                    Animation currentAnim = mClearImage.getAnimation();
                    if (currentAnim != null && currentAnim.getDuration() == 300
                            && !currentAnim.hasEnded()) {
                        LogUtil.i(LOG_TAG , "MSG_CLEAR_BITMAP_DONE return bmp=" + bmp);
                        ImageUtil.clear(bmp);
                        break;
                    }

                    // The new bitmap goes into the view before the old one is released, so the
                    // view never draws a released bitmap.
                    if (bmp != null && !bmp.isRecycled()) {
                        LogUtil.i(LOG_TAG , "MSG_CLEAR_BITMAP_DONE,mClearBitmap: " + mClearBitmap);
                        mClearImage.setImageBitmap(bmp);
                        ImageUtil.clear(mClearBitmap);
                        mClearBitmap = bmp;
                        LogUtil.i(LOG_TAG , "MSG_CLEAR_BITMAP_DONE,mClearBitmap: " + mClearBitmap);
                    }
                    // Resets alpha for the current page before the show animation starts.
                    initAlpha();
                    AnimationSet anim = getClearImageAnimation(true, null);
                    mClearImage.startAnimation(anim);
                    break;
                case MSG_BLUR_BITMAP_DONE:
                    LogUtil.i(LOG_TAG, "MSG_BLUR_BITMAP_DONE");
                    if (!isCurrent()) {
                        setDefaultBackground();
                        LogUtil.d(LOG_TAG, "not current");
                        break;
                    }
                    Bitmap blurBitmap = (Bitmap)msg.obj;
                    LogUtil.i(LOG_TAG, "is current");
                    if (null == mBlurBaseLayout) {
                        LogUtil.i(LOG_TAG , "MSG_BLUR_BITMAP_DONE,bmp: " + blurBitmap);
                        ImageUtil.clear(blurBitmap);
                    } else {
                        if (blurBitmap !=null && !blurBitmap.isRecycled()) {
                            // Gradient drawing is switched off while a user background is shown;
                            // the default cover switches it back on.
                            mBlurBaseLayout.setIsDrawGradientColor(false);
                            mBlurBaseLayout.setUserBackground(blurBitmap);
                            LogUtil.i(LOG_TAG , "MSG_BLUR_BITMAP_DONE,mBlurBitmap: " + mBlurBitmap);
                            ImageUtil.clear(mBlurBitmap);
                            mBlurBitmap = blurBitmap;
                        }
                    }
                    break;
                case MSG_DEFAULT_COVER_DONE:
                    LogUtil.i(LOG_TAG, "MSG_DEFAULT_COVER_DONE");
                    initAlpha();
                    if (mClearImage != null) {
                        mClearImage.setImageResource(R.drawable.media_default_cover);
                        AnimationSet defanim = getClearImageAnimation(true, null);
                        mClearImage.startAnimation(defanim);
                    }
                    if (mBlurBaseLayout != null) {
                        mBlurBaseLayout.setIsDrawGradientColor(true);
                        mBlurBaseLayout.setUserBackground(null);
                    }
                    // Both views now show default content, so the held bitmaps are released.
                    ImageUtil.clear(mClearBitmap);
                    ImageUtil.clear(mBlurBitmap);
                    break;
                case MSG_START_ANIM:
                    String path = (String)msg.obj;
                    LogUtil.i(LOG_TAG, "MSG_START_ANIM path=" + path);
                    if (mClearImage != null) {
                        AnimationSet show = getClearImageAnimation(false, path);
                        // Fill-after keeps the image hidden after the hide ends, until the show
                        // animation replaces it.
                        show.setFillAfter(true); 
                        mClearImage.startAnimation(show);
                    }
                    break;
                case MSG_START_DEFAULT_ANIM:
                    LogUtil.i(LOG_TAG, "MSG_START_DEFAULT_ANIM");
                    if (mClearImage != null) {
                        AnimationSet defaultShow = getClearImageAnimation(false, null);
                        defaultShow.setFillAfter(true);
                        mClearImage.startAnimation(defaultShow);
                    }
                    break;
                }
            } catch (Throwable e) {
                LogUtil.i(LOG_TAG, "handleMessage()/e = " + e.toString());
            }
        }
    };
    
    /**
     * True only when the stored song id equals the activity's current song id.
     */
    private boolean isCurrent() {
        boolean isCurrent = false;
        if (mSongId == mActivity.getSongId()) {
            isCurrent = true;
        }
        return isCurrent;
    }
    
    /**
     * Downloads the album/track pic
     * 
     */
    public String downloadBackgroundPic(long id, final String albumName,
            final String artistName) {
        // Returns the album cache path only if the song is still current and the download
        // succeeded; otherwise it returns null.
        String result = null;
        if (!isCurrent()) {
            LogUtil.d(LOG_TAG, "downloadBackgroundPic non-current");
        } else {
            boolean isDown = downloadAlbumPicBySongId(id, albumName, artistName);
            if (isDown) {
                LogUtil.d(LOG_TAG, "downloadBackgroundPic download from network");
                result = CacheDirUtils.getAlbumFilePath(artistName, albumName);
            }
        }
        return result;
    }
    /**
     * 下载专辑图片
     */
    private boolean downloadAlbumPicBySongId(long songId, String albumStr,
            String artistName) {
        // Downloads the current track's big picture URL into the album cache path. An empty path
        // or any exception yields false.
        boolean result = false;
        boolean isLoadSuccess = false;
        try {
            String albumFilePath = CacheDirUtils.getAlbumFilePath(artistName,
                    albumStr);
            if (TextUtils.isEmpty(albumFilePath)) {
                LogUtil.e(LOG_TAG, "downloadAlbumPicBySongId empty albumFilePath");
                return result;
            }          
            TrackInfoItem trackInfo = PlayQueue.getInstance().getCurTrackInfoItem();
            String imageUrl = trackInfo.getBigPicPath();
            isLoadSuccess = OnlineUtil.downloadSingleFile(imageUrl, albumFilePath);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        result =  isLoadSuccess;
        return result;
    }
    
    /**
     * Releases both held bitmaps.
     */
    public void clearBmps() {
        ImageUtil.clear(mClearBitmap);
        ImageUtil.clear(mBlurBitmap);
    }
    
    /**
     * Loads the last clear-image source file into the given view with rounded-image options.
     */
    public void setMenuSongPic(ImageView menuSongPic) {
        String localPicUri = "file://" + mSongPicPath;
        ImageLoader.getInstance().displayImage(localPicUri, menuSongPic,
                ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptionsForSong());
    }
}
