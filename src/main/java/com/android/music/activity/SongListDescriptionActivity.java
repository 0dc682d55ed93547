/*
 * Shows a song list's title, description and cover image, taken from a bundle in the launching
 * intent. The cover is displayed directly and is also loaded again on a pool thread to build a
 * blurred copy. That copy arrives on the main thread through a Handler message and becomes the
 * window background. The window is laid out without limits and the status bar made transparent, so
 * the background can reach the screen edges.
 */
package com.android.music.activity;

import amigo.app.AmigoActivity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.R;
import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.LogUtil;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SongListDescriptionActivity extends AmigoActivity {
    
    private static final String TAG = "SongListDescriptionActivity";
    public static final String SONG_LIST_DESCRIPTION_KEY = "songListDescription";
    private ImageLoader mImageLoader;
    public static final String SONG_LIST_BLUR_BG_KEY = "songListBlurBgKey";
    View baseView;
    private static final int INIT_BLUR_BG_SUCCESS = 100;
    /**
     * Applies a message only if its what is INIT_BLUR_BG_SUCCESS and its obj is a Bitmap. Any
     * other message, or a null result, leaves the background unchanged.
     */
    private Handler mDownFragmentHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.obj != null && msg.obj instanceof Bitmap && msg.what == INIT_BLUR_BG_SUCCESS) {
                Bitmap mBlurBitmap = (Bitmap)msg.obj;
                getWindow().getDecorView().setBackground(new BitmapDrawable(mBlurBitmap));

            }
        }
    };
    
    @Override
    protected void onCreate(Bundle arg0) {
        // Window flags like this are set before super.onCreate and setContentView so the layout is
        // created with them.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        super.onCreate(arg0);
        setNavigationBarBgColor();
        setContentView(R.layout.activity_song_list_description);
        initView();
        setNavigationBarIconWhite();
    }
    
    private void initView() {
        mImageLoader = ImageLoader.getInstance();
        // The bundle under SONG_LIST_DESCRIPTION_KEY carries the title, description and
        // boardCoverUrl. Each missing key falls back to an empty string.
        Bundle bundle = getIntent().getBundleExtra(SONG_LIST_DESCRIPTION_KEY);
        String songListTitle = bundle.getString("title", "");
        String songListDescription = bundle.getString("description", "");
        String songListPictureUrl = bundle.getString("boardCoverUrl", "");
        baseView = findViewById(R.id.description_view);
        ImageView backIcon = (ImageView) findViewById(R.id.back_icon);
        ImageView songListPictureView = (ImageView) findViewById(R.id.songlist_picture);
        TextView songListTitleView = (TextView) findViewById(R.id.song_list_name);
        TextView songListDescriptionView = (TextView) findViewById(R.id.song_list_detail_description);
        backIcon.setOnClickListener(backIconOnclickListener);
        songListTitleView.setText(songListTitle);
        songListDescriptionView.setText(songListDescription);
        mImageLoader.displayImage(songListPictureUrl, songListPictureView, ImageLoaderOptions.getInstance().getOnlineImageLoaderOptions());
        initHeadBlurBackground(songListPictureUrl);
    }
    
    private void initHeadBlurBackground(final String pictureUrl) {
        // The message is taken from the handler so it targets that handler, and it is passed to
        // the Task along with the background work.
        Message message = mDownFragmentHandler.obtainMessage();
        message.what = INIT_BLUR_BG_SUCCESS;
        ThreadPoolManager.getInstance().executeForegroundTask(new Task(message) {
            @Override
            public Object executeTask() {
                // loadImageSync blocks, which is why it runs inside the pool task and not on the
                // main thread.
                Bitmap bitmap = mImageLoader.loadImageSync(pictureUrl);
                LogUtil.i("ceshi", "image:" + bitmap);
                // The blurred bitmap is the task's return value, the result the handler expects in
                // msg.obj.
                return BlurBitmapUtils.getBlurBitmap(bitmap, new BlurBitmapParam(180f, 180f, 2));
            }
        });
    }
    
    private View.OnClickListener backIconOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            SongListDescriptionActivity.this.finish();
        }
    };
    
    protected void setNavigationBarBgColor() {
        // Any Throwable, including Errors, is caught and logged so window styling problems do not
        // stop the screen from opening.
        try {
            if(AppConfig.getInstance().getIsHasNavigationBar()) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(0);
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "setNavigationBarColor():e:"+e);
        }
    }
    protected void setNavigationBarIconWhite () {
        if(AppConfig.getInstance().getIsHasNavigationBar()) {
            // The bit is ORed into the current visibility flags so flags already set are kept.
            int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
            uiOptions |= 0x00000010;
            getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        }

    }
}
