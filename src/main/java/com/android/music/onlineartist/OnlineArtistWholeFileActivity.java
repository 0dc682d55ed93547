/*
 * Shows a singer's full description text over a blurred copy of the singer's picture; the text and
 * the picture URL both come from the launching Intent. onCreate reads the extras first, then sets
 * up the title bar and text view. It then starts a background thread that downloads, scales and
 * blurs the picture, and fills in the text. The thread hands the finished bitmap to the UI thread,
 * and onDestroy releases it.
 */
package com.android.music.onlineartist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.GradientRelativeLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

public class OnlineArtistWholeFileActivity extends MusicBaseActivity {


    // MSG值
    private static final int MSG_DOWNLOAD_SUCCESS = 0;
    private static final int MSG_DOWNLOAD_FAIL = 1;

    // Signer的相关内容
    private String mSingerDescriptionString;
    /**
     * Null when the extra is absent, which skips the background work entirely.
     */
    private String mSignerPictureUrl;

    // Key值定义
    private static final String SINGER_PICTURE_URL_KEY = "singerPictureUrl";
    private static final String SINGER_DESCRIPTION_KEY = "singerDescription";

    // 基础背景
    private GradientRelativeLayout mBaseLayout;
    /**
     * Written by the blur thread and read on the UI thread and in onDestroy; stays null if no
     * picture was processed.
     */
    private Bitmap mBaseBg = null;

    // 内容TextView
    private TextView mContentTV;

    // 图片下载使用的器件
    private ImageLoader mImageLoader;

    /* All About Life Cycle [START] */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlineartist_whole_file_activity);

        // Must run before the later steps, which read the two fields it sets.
        parseIntent();

        // Obtained before initBlurBg because that method's thread uses it.
        mImageLoader = ImageLoader.getInstance();

        // Also assigns mContentTV, which initSingerDescription needs, so this call must come
        // first.
        initTitle();
        InitArtistImageView();
        initSingerDescription();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mBaseBg != null){
            ImageUtil.clear(mBaseBg);
        }
    }

    /* All About Life Cycle [END] */

    // 从Intent中获取信息
    private void parseIntent(){

        Intent intent = getIntent();
        mSignerPictureUrl = intent.getStringExtra(SINGER_PICTURE_URL_KEY);
        mSingerDescriptionString = intent.getStringExtra(SINGER_DESCRIPTION_KEY);
    }

    // 初始化ActionBar
    private void initTitle() {

        // back
        ImageButton back = (ImageButton) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Title
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(getResources().getString(R.string.onlineartist_whole_file));

        mContentTV = (TextView) findViewById(R.id.content);
        mContentTV.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
    }

    private void InitArtistImageView() {
        initBlurBg();
    }

    // 处理背景的模糊化效果
    private void initBlurBg() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    int screenHeight = wm.getDefaultDisplay().getHeight();

                    int screenWidth = wm.getDefaultDisplay().getWidth();

                    mBaseLayout = (GradientRelativeLayout) findViewById(R.id.musicbaselayout);

                    if (mSignerPictureUrl != null) {

                        Bitmap bg = mImageLoader.loadImageSync(mSignerPictureUrl);

                        // 使用createScaledBitmap的方式放大填充背景bitmap
                        int newWidth = screenWidth;
                        int newHeight = screenHeight;
                        // When a screen dimension equals the picture's, the target is one pixel
                        // larger: a 1080 x 800 picture on a 1080 x 1920 screen scales to 1081 x
                        // 1920.
                        if (screenWidth == bg.getWidth()){
                            newWidth = screenWidth + 1;
                        }

                        if (screenHeight == bg.getHeight()){
                            newHeight = screenHeight + 1;
                        }
                        Bitmap finalScaledBg = Bitmap.createScaledBitmap(bg,
                                newWidth, newHeight, true);

                        // 取得处理图片模糊化后的bg
                        final BlurBitmapParam param = new BlurBitmapParam(180, 180, 2);
                        mBaseBg = BlurBitmapUtils.getBlurBitmap(finalScaledBg, param);

                        // View changes must happen on the UI thread, so the blurred bitmap is
                        // handed over here.
                        runOnUiThread(new Runnable() {

                            @SuppressLint("NewApi")
                            @Override
                            public void run() {


                                // The layout's gradient is switched off before either background
                                // is applied. A white-background skin draws the picture inside the
                                // base layout; other skins put it on the window background.
                                mBaseLayout.setIsDrawGradientColor(false);
                                if (SkinMgr.getInstance().getIsWhiteBackgound()) {
                                    mBaseLayout.setUserBackground(mBaseBg);
                                } else {
                                    BitmapDrawable dr = new BitmapDrawable(mBaseBg);
                                    getWindow().setBackgroundDrawable(dr);
                                }
                            }
                        });

                    }

                } catch (Throwable e) {
                    // Any failure in loading, scaling or blurring is only printed and leaves the
                    // default background.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void initSingerDescription() {
        // A null description extra leaves the text view empty.
        mContentTV.setText(mSingerDescriptionString);
    }



}
