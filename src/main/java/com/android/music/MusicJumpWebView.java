/*
 * Shows the URL from the "link_url" intent extra in a WebView screen whose window and status-bar
 * styling depend on the SDK level and the skin. The WebView runs with JavaScript, zoom and DOM
 * storage on and caching off. Links starting with "http" stay inside the view, and the page
 * history serves the back key and the back button. When a page starts a download, OnlineUtil
 * resolves its URL on a worker thread. The UI thread then reports the file name and queues the
 * file with DownloadManager, adding the enqueue id to a stored list. Double-tapping the title
 * scrolls the page to the top.
 */
package com.android.music;

import amigo.app.AmigoActivity;
import amigo.changecolors.ChameleonColorManager;

import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.music.utils.FilePathUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;

import java.io.File;

public class MusicJumpWebView extends AmigoActivity {
    private static final String LOG_TAG = "MusicJumpWebView";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mLinkUrl;
    private GestureDetector mGestureDetector;
    /**
     * Only read in a log message in onPageStarted.
     */
    private boolean isFirst = true;
    AnimationDrawable anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.getInstance().setYujuStatics(true);
        try {
            // Above KITKAT_WATCH (API 20) the status bar is coloured from the skin; otherwise it
            // is translucent under an overlaid action bar. This runs before setContentView because
            // requestWindowFeature must be called before content is set. Any Throwable is only
            // logged, so the screen still opens if window styling fails.
            if (MusicUtils.isCurrentSDKVersionHigher(Build.VERSION_CODES.KITKAT_WATCH)) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				getWindow().setStatusBarColor
	                (SkinMgr.getInstance().getStatusbarBackgroudColorForWebView());
				// Dark status-bar icons are requested only when ChameleonColorManager is not
				// recolouring.
				if (!ChameleonColorManager.isNeedChangeColor()) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
            } else {
                requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } catch (Throwable e) {
        	LogUtil.i(LOG_TAG, "setWindowAttr e="+e.toString());
            e.printStackTrace();
        }
        setContentView(R.layout.music_jump_webview);
        mWebView = (WebView) findViewById(R.id.webview);
        View titlebar = findViewById(R.id.actionbar_layout);
        titlebar.setBackgroundColor(SkinMgr.getInstance().getAppbarColorForWebView());

        mProgressBar = (ProgressBar)findViewById(R.id.nu_progress);
        // init runs before the first loadUrl so the image-loading flag is already set; below SDK
        // 19 images stay off until onPageFinished turns them on.
        init();
        mLinkUrl = getIntent().getStringExtra("link_url");
        initTitle();


        WebSettings webSettings = mWebView.getSettings();
        // 设置支持缩放
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDatabaseEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置WebView隐藏其控件
        webSettings.setDisplayZoomControls(false);
        webSettings.setBlockNetworkImage(false);
		webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        if (Build.VERSION.SDK_INT >= 19){
            mWebView.setLayerType(WebView.LAYER_TYPE_NONE, null);
        }
        // 设置焦点
        mWebView.requestFocus();
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        mWebView.loadUrl(mLinkUrl);
        Log.d(LOG_TAG, "mLineUrl 1 = "+mLinkUrl);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(LOG_TAG, "shouldOverrideUrlLoading"+url);
                try {
                    if (url != null && url.startsWith("http")) {
                        mWebView.loadUrl(url);
                    }
                } catch (Throwable e) {
                    Log.d(LOG_TAG, "shouldOverrideUrlLoading e == "+ e);
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      android.graphics.Bitmap favicon) {
                Log.d(LOG_TAG, "onPageStarted"+url+"isFirst == "+isFirst);
                // The progress bar appears at each page start and is hidden by onProgressChanged
                // once progress reaches 100.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            public void onPageFinished(WebView view, String url) {
                Log.d(LOG_TAG, "onPageFinishe"+url+"view.getTitle() = "+view.getTitle());
                try {
                    // Turns automatic image loading back on after a page finishes, which changes
                    // something only below SDK 19, where init turned it off.
                    if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                        mWebView.getSettings().setLoadsImagesAutomatically(true);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            };

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Log.d(LOG_TAG, "newProgress == "+newProgress);
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }

        });
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(final String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                Log.d(LOG_TAG, "onDownloadStart == ==  "+url);

                try {
                    // OnlineUtil.getWebViewUrl runs on a new worker thread, and only its result is
                    // handed to the UI thread; a null result ends the download attempt silently.
                    new Thread(new Runnable(){
                        public void run(){
                            try {

                                final OnlineUtil.WebViewUrlInfo info = 
                                        OnlineUtil.getWebViewUrl(getApplicationContext(), url);

                                if (info != null) {

                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                String urlTemp = null;
                                                // Status 0 downloads the page's own URL, and status
                                                // 1 downloads the URL returned by OnlineUtil. Status
                                                // 2, or any other value, leaves urlTemp null so
                                                // nothing is downloaded.
                                                switch (info.statu) {
                                                    case 0:
                                                        urlTemp = url;
                                                        break;
                                                    case 1:
                                                        urlTemp = info.url;
                                                        break;
                                                    case 2:
                                                        urlTemp = null;
                                                    default:
                                                        break;
                                                }
                                                if (urlTemp != null) {

                                                    if(url.contains("kaola")){
                                                        Log.d(LOG_TAG, "StatisticsUtils.postClickEvent");
                                                    }

                                                    String[] sp = urlTemp.split("\\?")[0].split("/");
                                                    String apkName = sp[sp.length - 1];
                                                    Log.d(LOG_TAG, "spStr[]"+sp[sp.length - 1] + " apkname = "+apkName);
                                                    // The report with status 0 runs on its own thread,
                                                    // and the download is queued without waiting for it.
                                                    reportedServerInfo(0, apkName);
                                                    downloadWebviewurl(urlTemp, apkName);
                                                }
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                        }}
                                        );
                                }
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        mGestureDetector = new GestureDetector(getApplicationContext(), new MyGestureListener());
        mGestureDetector.setOnDoubleTapListener(new MyGestureListener());
    }

    /**
     * Each call starts a new thread that is never joined, and no result comes back to the caller.
     */
    private void reportedServerInfo(final int status, final String name) {
        new Thread(new Runnable(){
            public void run(){
                OnlineUtil.reportedServerInfo(getApplicationContext(), name, status);
            }
        }).start();
    }
    
    /**
     * Queues the URL with the system DownloadManager, saving under
     * FilePathUtils.WEBVIEW_DOWNLOAD_PATH in external public storage with the given name. A
     * notification stays visible and remains after completion. The MIME type is guessed from the
     * URL's extension and is null when the extension is unknown. Any Throwable is only logged, so
     * a failed request shows just the toast.
     */
    private void downloadWebviewurl(final String url, String name){
        try {
            if (url != null) {
                ToastUtils.showToast(R.string.notify_downloading);
                DownloadManager downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request downloadrequest = new DownloadManager.Request(Uri.parse(url));
                downloadrequest.allowScanningByMediaScanner();
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String mimeString = mime.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
                downloadrequest.setMimeType(mimeString);
                downloadrequest.setDestinationInExternalPublicDir(FilePathUtils.WEBVIEW_DOWNLOAD_PATH,name);
                downloadrequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                long mReference = downloadManager.enqueue(downloadrequest);

                // Enqueue ids are kept as one '/'-joined string: an empty value becomes "42", and
                // a later id 43 makes it "42/43".
                String downloadedReference = MusicPreference.getDownloadedReference(getApplicationContext());
                if(downloadedReference.equals("")){
                    downloadedReference = String.valueOf(mReference);
                } else{
                    downloadedReference = downloadedReference + "/" + mReference;
                }
                MusicPreference.setDownloadedReference(getApplicationContext(), downloadedReference);
            }
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Exception = "+e);
            e.printStackTrace();
        }
    }

    /**
     * Image auto-loading is on from the start on SDK 19 and above; below that it starts off.
     */
    public void init() {
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            mWebView.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    private void openFile(File file) {
        Log.e(LOG_TAG, file.getName());
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file),
                              "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Returns true after going back one page when the WebView has history. It returns false when
     * there is none or when any Throwable is caught.
     */
    private boolean handleBackOperation() {
        try {
            boolean isFromCover = getIntent().getBooleanExtra("isFromCover", false);
            if (mWebView.canGoBack()) {
                LogUtil.d(LOG_TAG, "WebView go back");
                mWebView.goBack();
                return true;
            }
        } catch (Throwable e) {
            Log.d(LOG_TAG, "onKeyDown e"+e);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            // Back walks the page history first and only reaches super when there is none.
            case KeyEvent.KEYCODE_BACK:
                // Only the key-down is consumed when history exists; the matching key-up, and any
                // back press with no history, go to super.
                if (event.getAction() == KeyEvent.ACTION_DOWN && handleBackOperation()) {
                    return true;
                }
                break;

            default:
                return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private void initTitle() {
        try {
            TextView mTitle = ((TextView)findViewById(R.id.title));
            mTitle.setText(R.string.about_welcome);
            mTitle.setTextColor(SkinMgr.getInstance().getBusinessContentColorPrimaryOnAppbar());
            // All title touches go to the gesture detector and are consumed. The detector is
            // created at the end of onCreate, after this method, but touches can only arrive once
            // onCreate has returned.
            mTitle.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    mGestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            ImageButton backButton = (ImageButton) findViewById(R.id.back);
            if(ChameleonColorManager.isNeedChangeColor()){
                SkinMgr.getInstance().changeIconColor(backButton);
            } else {
                backButton.setImageResource(R.drawable.icon_title_back_skin_white);
            }
            // The button steps back once in the history and then finishes anyway, so one tap
            // always closes the screen.
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    handleBackOperation();
                    finish();
                }
            });
        } catch (Throwable e) {
            Log.e(LOG_TAG, "Throwable e  == "+e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The WebView is paused and resumed with the activity; the null checks matter after
        // onDestroy clears the field.
        if(mWebView != null){
            mWebView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.d(LOG_TAG, "onResume");
        if (mWebView != null) {
            mWebView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The WebView is torn down before super, and the field is nulled so later null checks skip
        // it.
        removeWebView(mWebView);
        mWebView = null;
        super.onDestroy();
    }

    private void removeWebView(WebView mywebView) {
        if (mywebView != null) {
            // Loading stops and the view is detached from its parent before destroy, so the view
            // tree no longer holds a destroyed WebView.
            mywebView.stopLoading();
            mywebView.removeAllViews();
            if (mywebView.getParent() != null) {
                ViewGroup parent = (ViewGroup)mywebView.getParent();
                parent.removeView(mywebView);
            }
            mywebView.destroy();
        }
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {

            // Animates scrollY from its current value to 0 over 200 ms. Returning false leaves the
            // double-tap event unconsumed.
            ObjectAnimator anim = ObjectAnimator.ofInt(mWebView, "scrollY", mWebView.getScrollY(), 0);
            anim.setDuration(200).start();
            return false;
        }
    }
}
