/*
 * Shows one full-size image in a WebView by filling an HTML template from a raw resource with the
 * HTML-escaped image URL taken from the intent. onCreate sets up the WebView, reads the template,
 * loads the page and then starts a 30-second timer. When the page finishes loading, the
 * WebViewClient sets mImageOk and cancels the timer. If the timer fires first while mImageOk is
 * still false, the activity finishes and shows a network warning toast. onPause also cancels the
 * timer, and both the timer check and the page-finished work run on the UI thread through
 * runOnUiThread.
 */
package com.android.music;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

public class SingerWeiboFullImageActivity extends MusicBaseActivity {
    
    private static final String BASE_URL = "file:///android_asset/";
    /**
     * Starts empty because readTemplateString appends to it; String.format later puts the escaped
     * URL into its first %s.
     */
    private String mTemplate = "";
    private String mOriginalPic;
    private String mOriginalPicRetweeted;
    private WebView mViewer;
    private WebSettings mSettings;
    private LinearLayout mProgressLayout;
    /**
     * Written only by onPageFinished and read by the timeout task to decide whether to give up.
     */
    private boolean mImageOk = false;
    private Timer mTimer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singer_weibo_fullimage);
        mViewer = (WebView) findViewById(R.id.imageview);
        mProgressLayout = (LinearLayout) findViewById(R.id.progresslayout);
        mSettings = mViewer.getSettings();
        Intent intent = getIntent();
        mOriginalPic = intent.getStringExtra("original_pic");
        mOriginalPicRetweeted = intent.getStringExtra("original_pic_retweeted");
        initViewer();
        // Must run before the loads below, which format mTemplate; if neither extra is present
        // nothing loads, mImageOk stays false and the timer later closes the activity.
        readTemplateString();
        // The original picture is used when both extras are present; the retweeted one is only a
        // fallback.
        if (mOriginalPic != null) {
            // htmlEncode escapes characters such as & and quotes so the URL can sit inside the
            // template markup, and the asset base URL lets the template refer to files under
            // assets.
            mViewer.loadDataWithBaseURL(BASE_URL, String.format(mTemplate, TextUtils.htmlEncode(mOriginalPic)),
                    "text/html", "utf-8", null);
        } else if (mOriginalPicRetweeted != null) {
            mViewer.loadDataWithBaseURL(BASE_URL,
                    String.format(mTemplate, TextUtils.htmlEncode(mOriginalPicRetweeted)), "text/html",
                    "utf-8", null);
        }
        startTimerForWait();
    }

    /**
     * Schedules one check 30 s (30 * 1000 ms) later on the Timer's own thread; runOnUiThread moves
     * the mImageOk check and finish onto the UI thread.
     */
    void startTimerForWait() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (!mImageOk) {
                            finish();
                            Toast.makeText(SingerWeiboFullImageActivity.this, getResources().getString(
                                    R.string.singerweibo_net_warning), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }, 30 * 1000);
    }
    
    private void initViewer() {
        mSettings.setLoadsImagesAutomatically(true);
        mSettings.setUseWideViewPort(true);
        mSettings.setLoadWithOverviewMode(true);
        mSettings.setLightTouchEnabled(true);
        mSettings.setBuiltInZoomControls(true);
        mSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mViewer.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mViewer.setHorizontalScrollBarEnabled(false);
        mViewer.setVerticalScrollBarEnabled(false);
        mViewer.clearCache(true);
        mViewer.setFocusable(false);
        mViewer.setBackgroundColor(Color.BLACK);
        mViewer.setWebViewClient(new WebViewClient() {
            
                   @Override
                   public boolean shouldOverrideUrlLoading(WebView view, String url) {
                       // Returning false lets the WebView load navigations itself.
                       return false;
                   }
                   
                   @Override
                   public void onPageFinished(WebView view, String url) {
                       // Hides the progress layout, shows the image and cancels the timer, so the
                       // timeout cannot close the activity after a successful load.
                       runOnUiThread(new Runnable() {
                           public void run() {
                               mImageOk = true;
                               mProgressLayout.setVisibility(View.GONE);
                               mViewer.setVisibility(View.VISIBLE);
                               if (mTimer != null) {
                                   mTimer.cancel();
                                   mTimer = null;
                               }
                           }
                       });
                   }
                   
                   @Override
                   public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                   }

        });
    }

    @Override
    protected void onPause() {
        // Cancelling here keeps the timeout from firing while the activity is paused; nothing in
        // this class starts it again on resume.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onPause();
    }

    private void readTemplateString() {
        InputStreamReader isr = new InputStreamReader(getResources().openRawResource(R.raw.image_view));
        BufferedReader br = null;
        String line = null;
        try {
            br = new BufferedReader(isr);
            // readLine drops line terminators, so the lines are joined with no newlines between
            // them.
            while ((line = br.readLine()) != null) {
                mTemplate += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and the raw resource
            // stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
