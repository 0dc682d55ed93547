/*
 * Builds the full-screen landing page for a polled ad and handles the app download it promotes.
 * The page has a title bar with a close icon, a WebView showing the ad's H5 page, an error overlay
 * and, only when the ad JSON has a non-empty "name", a bottom bar with icon, name, slogan, star
 * score, download count and a download button. The owner constructs it with the ad JSON and a
 * state listener, adds getWebPage() to its window, calls loadUrl, forwards onResume and onPause,
 * and calls destroy at the end. Downloads start from the button or from the WebView's
 * DownloadListener, pass through loadApppPatchNet and end in createDownloadItem. mDownloadUrls is
 * shared with every MyDownloadStateListener so that a URL downloading from the WebView is not
 * started twice.
 */
package com.obtatec.ad.sdkbase.core.loopweb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Build.VERSION;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.common.utils.AdFileUtils;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.common.utils.DownloadUtil;
import com.obtatec.ad.sdkbase.common.utils.DrawableUtils;
import com.obtatec.ad.sdkbase.common.utils.NetworkUtils;
import com.obtatec.ad.sdkbase.common.utils.StatusBarUtil;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.adproxy.FlowTipDialogView;
import com.obtatec.ad.sdkbase.core.downloadapp.AppInfo;
import com.obtatec.ad.sdkbase.core.downloadapp.DownLoadManager;
import com.obtatec.ad.sdkbase.core.downloadapp.DownloadItem;
import com.obtatec.ad.sdkbase.core.downloadapp.listener.BaseDownloadStateListener;
import com.obtatec.ad.sdkbase.core.imageloader.ImageLoader;
import com.obtatec.ad.sdkbase.core.imageloader.ImageLoader.LoadListener;
import com.obtatec.ad.sdkbase.core.track.TrackersTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 轮询广告的H5落地页
 *
 */
public class BrowserPagNative implements OnClickListener {
    /**
     * Icon edge in dp; the bottom-bar text column's margins are sized around it.
     */
    private static final int ICON_SIZE = 64;

    /**
     * Each name is both an asset file loaded by setViewBackgroundByFileName and the view tag that
     * onClick matches: index 0 is the close icon, index 1 the download button.
     */
    private static final String[] ICONSNAME = { "close", "download" };
    /**
     * Filled and empty star assets; createCommentAndDownloadsLayout picks one per star by
     * comparing the index with the score.
     */
    private static final String[] SCORE_IMAG = { "score_ok", "score_no" };
    /**
     * Asset name and view tag of the error-overlay image; a tap on it reloads the page.
     */
    private static final String ERO_IMAG = "hj_error";

    private static final int TITLE_COLOR = Color.parseColor("#efefef");
    private static final int APP_TITLE_COLOR = Color.parseColor("#cc000000");
    private static final int APP_SLOGAN_COLOR = Color.parseColor("#99000000");
    private static final int LINE_COLOR = Color.parseColor("#dadada");

    /**
     * Set just before initView, so nothing is built when adData is null.
     */
    private Context mContext;

    /**
     * Created lazily on the first progress report below 100 and then reused for every later page.
     */
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private BrowserPageStateListener mPageStateListener;
    /**
     * URLs whose download was started from the WebView and has not yet ended; each
     * MyDownloadStateListener holds this same list and removes its URL on error, stop, completion
     * or install.
     */
    private ArrayList<String> mDownloadUrls = new ArrayList<String>();
    private LinearLayout mPageLayout;
    /**
     * The frame holding the WebView, error overlay and bottom bar; the progress bar is added to it
     * later.
     */
    private ViewGroup mWebPage;
    /**
     * Error overlay, invisible until onReceivedError shows it.
     */
    private ViewGroup mEroView;

    /**
     * Stays 0 when the constructor gets null ad data.
     */
    private int mTitleBarHeight;
    /**
     * Set to 80dp only when the ad has a name; 0 means no bottom bar is added, and the error image
     * and progress bar heights derived from it are 0 too.
     */
    private int mTableBarHeight;
    private JSONObject mAdData;
    /**
     * Tracker arrays come from changeToArray and may be null; createDownloadItem serializes them
     * with Arrays.toString.
     */
    String[] mClickTrckUrl;
    private String[] mStartDownloadTrckUrl;
    private String[] mStart4gDownloadTrckUrl;
    private String[] mStartOrderDownloadTrckUrl;
    private String[] mLaunchTrckUrl;

    /**
     * Callbacks to the page's owner: start and finish of each page load, and a close request
     * raised by the close icon and by destroy.
     */
    interface BrowserPageStateListener {
        public void onWebLoadFinish();

        public void onWebStartLoad();

        public void onCloseBtnClick();

        public void onDownLoadChange(int state, String downloadUrl);
    }

    BrowserPagNative(Context context, BrowserPageStateListener closeListener, JSONObject adData) {
        // With null ad data no field is set and no view is built, so getWebPage returns null.
        if (adData != null) {
            mTitleBarHeight = UIUtils.dip2px(50);

            // A non-empty app name is what turns on the bottom download bar.
            if (!TextUtils.isEmpty(adData.optString("name"))) {
                mTableBarHeight = UIUtils.dip2px(80);
            }

            mPageStateListener = closeListener;
            mAdData = adData;
            // Each tracker field is read as a string and split into URLs; absent or empty fields
            // give null arrays.
            mClickTrckUrl = changeToArray(mAdData.optString("clktrackers"));
            mStartDownloadTrckUrl = changeToArray(mAdData.optString("dwnlst"));
            mStart4gDownloadTrckUrl = changeToArray(mAdData.optString("dwnlst_4g"));
            mStartOrderDownloadTrckUrl = changeToArray(mAdData.optString("dwnlst_order"));
            mLaunchTrckUrl = changeToArray(mAdData.optString("launchtrackers"));
            // Any failure while building views is only printed, so the page can be partly built.
            try {
                mContext = context;
                initView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns a bracketed list string into parts by stripping every bracket and splitting on commas.
     * For example "[a,b]" gives {"a","b"}, while a JSON form such as ["u1","u2"] keeps the quotes,
     * giving "u1" and "u2" with their quote marks. Empty input, "[]" and other strings of two
     * characters or fewer return null.
     */
    private String[] changeToArray(String url) {
        String[] urls = null;
        if (TextUtils.isEmpty(url) || "[]".equals(url)) {
            AdLogUtils.d("监播地址为空");
        } else {
            if (url.length() > 2)
                urls = url.replace("[", "").replace("]", "").split(",");
        }
        return urls;
    }

    /**
     * Root view for the owner to add to its window; null if the constructor built nothing.
     */
    View getWebPage() {
        return mPageLayout;
    }

    /**
     * Stacks the title bar above a frame that fills the rest of the height. Inside the frame later
     * children draw over earlier ones, so the error overlay covers the WebView and the bottom bar
     * covers the foot of both.
     */
    private void initView() throws Exception {
        StatusBarUtil.setStatusBarColor(mContext, TITLE_COLOR);
        mPageLayout = new LinearLayout(mContext);
        mPageLayout.setOrientation(LinearLayout.VERTICAL);

        mPageLayout.addView(createTitleView(), new LinearLayout.LayoutParams(-1, mTitleBarHeight));

        FrameLayout contentLayout = new FrameLayout(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.setMargins(0, 0, 0, 0);
        contentLayout.addView(createContentView(), layoutParams);
        // Added after the content so that, when made visible, it hides the WebView beneath it.
        contentLayout.addView(creatErrorView(), new FrameLayout.LayoutParams(-1, -1));
        // The bottom bar is skipped when the ad has no name, leaving the WebView the whole frame.
        if (mTableBarHeight != 0) {
            contentLayout.addView(createTableBar(), new FrameLayout.LayoutParams(-1, mTableBarHeight, Gravity.BOTTOM));
        }
        mPageLayout.addView(contentLayout, new LinearLayout.LayoutParams(-1, -1));
        // Saved after the frame is complete so onProgressChanged can place the progress bar on top
        // of it.
        mWebPage = contentLayout;
    }

    /**
     * 创建标题栏
     */
    private View createTitleView() {
        // The close icon is a square whose side equals the title-bar height, centred vertically at
        // the left edge.
        FrameLayout mTitleView = new FrameLayout(mContext);
        mTitleView.setBackgroundColor(TITLE_COLOR);
        mTitleView.setVisibility(View.VISIBLE);

        ImageView closeImg = new ImageView(mContext);
        setViewBackgroundByFileName(closeImg, ICONSNAME[0]);
        // The tag, not the view instance, is how onClick recognises the close icon.
        closeImg.setTag(ICONSNAME[0]);
        closeImg.setOnClickListener(this);
        mTitleView.addView(closeImg, new FrameLayout.LayoutParams(mTitleBarHeight, mTitleBarHeight, Gravity.CENTER_VERTICAL));
        return mTitleView;
    }

    /**
     * Loads a drawable from assets and sets it as the background; any failure is only printed and
     * the view keeps no background.
     */
    private void setViewBackgroundByFileName(final View view, final String assetsFileName) {
        try {
            Drawable drawable = DrawableUtils.decodeDrawableFromAsset(mContext, assetsFileName);
            DrawableUtils.setBackgroundByVersion(view, drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建加载错误view
     */
    @SuppressLint("NewApi")
    private View creatErrorView() {
        // Starts invisible; onReceivedError shows it and onPageFinished hides it again after an
        // error-free load.
        mEroView = new FrameLayout(mContext);
        mEroView.setBackgroundColor(Color.WHITE);
        mEroView.setVisibility(View.INVISIBLE);
        ImageView errorImag = new ImageView(mContext);
        errorImag.setOnClickListener(this);
        errorImag.setTag(ERO_IMAG);
        setViewBackgroundByFileName(errorImag, ERO_IMAG);

        // The image is four times the bottom-bar height square, 320dp when a name exists; when
        // mTableBarHeight is 0 this gives a 0 by 0 image.
        int d = mTableBarHeight * 4;
        mEroView.addView(errorImag, new FrameLayout.LayoutParams(d, d, Gravity.CENTER));
        return mEroView;
    }

    /**
     * Builds the white bottom bar: icon on the left, download button on the right, text column
     * between them and a hairline on top. Its own click listener finds no tag, so onClick does
     * nothing, but the bar still takes the taps that would otherwise reach the WebView under it.
     */
    private View createTableBar() throws IOException {
        RelativeLayout lTableBar = new RelativeLayout(mContext);
        lTableBar.setBackgroundColor(Color.WHITE);
        addIcon(lTableBar);
        addDownloadBtn(lTableBar);
        addButtomContentLayout(lTableBar);

        // 横线
        addLine(lTableBar);

        // 事件监听拦截
        lTableBar.setOnClickListener(this);
        return lTableBar;
    }

    private void addLine(RelativeLayout lTableBar) {
        LinearLayout line = new LinearLayout(mContext);
        line.setBackgroundColor(LINE_COLOR);
        // A hairline of 0.67dp across the top edge of the bar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(0.67f));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lTableBar.addView(line, layoutParams);
    }

    /**
     * Builds the three-row text column: name, slogan, then stars plus download count.
     */
    private void addButtomContentLayout(RelativeLayout tableBar) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UIUtils.dip2px(60));
        // The left margin of 94dp clears the icon's 20dp margin and 64dp width, leaving a 10dp
        // gap.
        contentLayoutParams.leftMargin = UIUtils.dip2px(80 + 14);
        // The right margin of 110dp clears the 80dp download button and its 20dp right margin,
        // leaving a 10dp gap.
        contentLayoutParams.rightMargin = UIUtils.dip2px(110);
        contentLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);


        // One 150 by 20dp params object is shared by all three rows, so the 60dp column holds
        // exactly three rows.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(150),
                UIUtils.dip2px(20));
        layout.addView(createTextView(mAdData.optString("name"), 16, APP_TITLE_COLOR), layoutParams);
        layout.addView(createTextView(mAdData.optString("slogan"), 12, APP_SLOGAN_COLOR), layoutParams);
        // A missing "score" reads as 0, which shows five empty stars.
        layout.addView(createCommentAndDownloadsLayout(mAdData.optInt("score"), mAdData.optString("dwnl_cnt"), 10, APP_SLOGAN_COLOR),
                layoutParams);
        tableBar.addView(layout, contentLayoutParams);
    }

    /**
     * Lays out five 12dp stars spaced 3dp apart, then the download count text after a 10dp gap.
     * Stars with index below score are filled: a score of 3 gives three filled and two empty; 0 or
     * less gives none filled, 5 or more gives all five.
     */
    private View createCommentAndDownloadsLayout(int score, String downloads, int downloadTextSize, int downloadTextColor) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams scoreLayoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(12), UIUtils.dip2px(12));
        scoreLayoutParams.gravity = Gravity.CENTER_VERTICAL;

        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                scoreLayoutParams.leftMargin = UIUtils.dip2px(3);
            }
            ImageView imageView = new ImageView(mContext);
            if (i < score) {
                setViewBackgroundByFileName(imageView, SCORE_IMAG[0]);
            } else {
                setViewBackgroundByFileName(imageView, SCORE_IMAG[1]);
            }
            layout.addView(imageView, scoreLayoutParams);
        }

        LinearLayout.LayoutParams downloadsLayout = new LinearLayout.LayoutParams(UIUtils.dip2px(72), UIUtils.dip2px(12));
        downloadsLayout.leftMargin = UIUtils.dip2px(10);
        downloadsLayout.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(createTextView(downloads, downloadTextSize, downloadTextColor), downloadsLayout);
        return layout;
    }

    /**
     * Styling is applied only when text is non-empty; empty text yields a blank, unstyled TextView
     * that still holds its slot in the layout.
     */
    private TextView createTextView(String text, int size, int color) {
        TextView textTv = new TextView(mContext);
        if (!TextUtils.isEmpty(text)) {
            textTv.setText(text);
            textTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            textTv.setTextColor(color);
            textTv.setGravity(Gravity.CENTER_VERTICAL);
            textTv.setSingleLine();
            textTv.setEllipsize(TextUtils.TruncateAt.END);
        }
        return textTv;
    }

    /**
     * Shows a rounded placeholder at once, then redraws the rounded icon when ImageLoader delivers
     * the bitmap from "icon_url".
     */
    private void addIcon(RelativeLayout tableBar) {
        final ImageView icon = new ImageView(mContext);
        icon.setScaleType(ScaleType.CENTER_CROP);
        DrawableUtils.setImageRoundedCorner(icon, null, UIUtils.dip2px(ICON_SIZE), UIUtils.dip2px(ICON_SIZE));
        ImageLoader.load(mAdData.optString("icon_url"), new LoadListener() {
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                DrawableUtils.setImageRoundedCorner(icon, bitmap, UIUtils.dip2px(ICON_SIZE), UIUtils.dip2px(ICON_SIZE));
            }
        });
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(ICON_SIZE), UIUtils.dip2px(ICON_SIZE));
        iconLayoutParams.leftMargin = UIUtils.dip2px(20);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tableBar.addView(icon, iconLayoutParams);
    }

    /**
     * Builds the download button and, below it, an optional hint. The button's label doubles as
     * its state, because onClick chooses its action by the label text.
     */
    private void addDownloadBtn(RelativeLayout tableBar) {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button downloadBtn = new Button(mContext);
        setViewBackgroundByFileName(downloadBtn, ICONSNAME[1]);
        String packageName = mAdData.optString("bundle");
        String downloadUrl = mAdData.optString("dwnl_url");
        // May also attach a download-state listener to the button when a download for this URL
        // already exists.
        String downloadText = getDownloadTextStatus(downloadBtn, packageName, downloadUrl);
        downloadBtn.setText(downloadText);
        downloadBtn.setGravity(Gravity.CENTER);
        downloadBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        downloadBtn.setTextColor(Color.WHITE);
        downloadBtn.setOnClickListener(this);
        downloadBtn.setPadding(0, 0, 0, 0);
        downloadBtn.setTag(ICONSNAME[1]);
        LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(UIUtils.dip2px(80),
                UIUtils.dip2px(32));
        layout.addView(downloadBtn, downloadParams);
        // The hint reads "Schedule Wi-Fi download".
        TextView orderDownloadTv = createTextView("预约wifi下载", 10, APP_SLOGAN_COLOR);
        orderDownloadTv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams orderParams = new LinearLayout.LayoutParams(UIUtils.dip2px(80),
                UIUtils.dip2px(12));
        orderParams.topMargin = UIUtils.dip2px(4);
        layout.addView(orderDownloadTv, orderParams);
        // 仅在移动网络且未安装时显示预约下载提示
        boolean singButton = !NetworkUtils.isMobileNet() || downloadText.equals("立即打开");
        // The column is 48dp with the hint (32dp button, 4dp gap, 12dp hint), or just the 32dp
        // button when the hint is hidden. The hint stays only on a mobile network when the label
        // is not "Open now".
        int layoutHeight = UIUtils.dip2px(48);
        if (singButton) {
            orderDownloadTv.setVisibility(View.GONE);
            layoutHeight = UIUtils.dip2px(32);
        }

        RelativeLayout.LayoutParams downloadLayoutParams = new RelativeLayout.LayoutParams(UIUtils.dip2px(80),
                layoutHeight);
        downloadLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        downloadLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        downloadLayoutParams.rightMargin = UIUtils.dip2px(20);

        tableBar.addView(layout, downloadLayoutParams);
    }

    /**
     * Picks the button label from install and download state: "Open now" when the package is
     * installed, "Download now" when there is no download item, "Downloading" while downloading or
     * waiting, "Download now" for an installed-state item or a start type of 2, and otherwise
     * "Continue download".
     */
    private String getDownloadTextStatus(Button downloadBtn, String packageName, String downloadUrl) {
        String s;
        if (DownLoadManager.obtain().isAppInstalled(packageName)) {
            s = "立即打开";
        } else {
            // Download items are looked up by the ad's "dwnl_url", so every page showing the same
            // URL shares one item.
            DownloadItem downloadItem = DownLoadManager.obtain().getDownloadItem(mAdData.optString("dwnl_url"));
            if (downloadItem == null) {
                s = "立即下载";
            } else {
                // The existing item's listener is bound to this button so that later state changes
                // can update its label.
                setListener(downloadBtn, mAdData.optString("dwnl_url"), downloadItem);
                if (downloadItem.getCurrentState() == DownloadItem.STATE_DOWNLOADING || downloadItem.getCurrentState() == DownloadItem.STATE_WAITING) {
                    s = "正在下载";
                } else {
                    if (downloadItem.getCurrentState() == DownloadItem.STATE_INSTALLED) {
                        s = "立即下载";
                    } else {
                        if (downloadItem.getStartDownloadType() == 2) {
                            s = "立即下载";
                        } else {
                            s = "继续下载";
                        }
                    }
                }
            }

        }
        return s;
    }

    /**
     * Creates the WebView inside its container and wires link handling, load state, the error
     * overlay, the progress bar and page-triggered downloads.
     */
    private View createContentView() {
        final WebviewContainer layout = new WebviewContainer(mContext);
        mWebView = new WebView(mContext);
        // An initial scale of 0 leaves scaling to the WebView default, together with the
        // wide-viewport and overview settings made in initWebView.
        mWebView.setInitialScale(0);
        initWebView(mContext, mWebView, new WebViewClient() {
            // Status of the current load: reset to 200 when a page starts and replaced by the
            // error code from onReceivedError.
            private int eroCode;

            // Returning true means the WebView does not load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AdLogUtils.i("shouldOverrideUrlLoading   :   " + url);
                // Stays true for any scheme other than tel, sms and http(s), so such links are
                // swallowed without opening anything.
                boolean result = true;
                // Dial and SMS links are handed to the system as intents instead of being loaded.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    if (null != mContext) {
                        mContext.startActivity(intent);
                    }
                } else if (url.startsWith("smsto:") || url.startsWith("sms:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (null != mContext) {
                        mContext.startActivity(intent);
                    }
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    try {
                        // For web URLs the hit-test type tells a tapped link from a redirect: a
                        // tapped anchor is loaded explicitly and reported handled, while a
                        // redirect (unknown type) or any other type is left to the WebView.
                        HitTestResult hit = view.getHitTestResult();
                        int hitType = hit.getType();
                        if (hitType == HitTestResult.SRC_ANCHOR_TYPE) {
                            AdLogUtils.d("shouldOverrideUrlLoading 超链：" + url);
                            view.loadUrl(url);
                        } else if (hitType == HitTestResult.UNKNOWN_TYPE) {
                            AdLogUtils.d("shouldOverrideUrlLoading 302:" + url);
                            result = false;
                        } else {
                            result = false;
                        }
                    } catch (Exception e) {
                        // If the hit test fails, the WebView loads the URL normally.
                        result = false;
                        e.printStackTrace();
                    }
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                AdLogUtils.d("BrowserPagNative onPageStarted ：   " + url);
                // Reset here so that an error from an earlier page does not keep the overlay up.
                eroCode = HttpURLConnection.HTTP_OK;
                if (mPageStateListener != null) {
                    mPageStateListener.onWebStartLoad();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                AdLogUtils.d("BrowserPagNative onPageFinished：" + url);
                // The overlay is hidden only when no error arrived since the page started; after a
                // failure it stays up until a reload succeeds.
                if (eroCode == HttpURLConnection.HTTP_OK) {
                    mEroView.setVisibility(View.INVISIBLE);
                }
                if (mPageStateListener != null) {
                    mPageStateListener.onWebLoadFinish();
                }
            }

            // Shows the overlay and records the code, so onPageFinished for the same load leaves
            // it visible.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                eroCode = errorCode;
                mEroView.setVisibility(View.VISIBLE);
                AdLogUtils.i("onReceivedError()" + " \n errorCode:" + errorCode + "\n description"
                        + description + "\n failingUrl" + failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the request, so such a page does not load and no
                // prompt is shown.
                handler.cancel();
            }
        }, new WebChromeClient() {
            // Last progress value shown; used to thin out bar updates.
            private int curProgress;

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                AdLogUtils.i("newProgress:" + newProgress);
                // At 100 the bar is hidden and reset to 0, so the next page's progress starts from
                // an empty bar.
                if (newProgress > 99) {
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(View.INVISIBLE);
                        mProgressBar.setProgress(curProgress = 0);
                    }

                } else {
                    // The first report below 100 only creates the bar and adds it across the top
                    // of the content frame, mTableBarHeight / 15 pixels high by integer division;
                    // no progress value is set on that call.
                    if (mProgressBar == null) {
                        mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
                        // A ClipDrawable drawn from the left reveals the colour in proportion to
                        // the progress level.
                        Drawable drawable = new ClipDrawable(new ColorDrawable(Color.parseColor("#ff8800")),
                                Gravity.LEFT, ClipDrawable.HORIZONTAL);
                        mProgressBar.setProgressDrawable(drawable);
                        if (mWebPage != null) {
                            mWebPage.addView(mProgressBar,
                                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mTableBarHeight / 15, Gravity.TOP));
                        }
                    } else {
                        // Only advances of more than 4 points update the bar: from 10, a report of
                        // 14 is skipped and 15 is shown.
                        if (newProgress - curProgress > 4) {
                            mProgressBar.setProgress(curProgress = newProgress);
                            mProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        mWebView.setDownloadListener(new DownloadListener() {
            // The last WebView download seen; lets a repeat request for the same URL open the app
            // once it is installed.
            AppInfo appInfo;

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                // Downloads with an empty URL or a non-positive length are ignored.
                if (!TextUtils.isEmpty(url) && contentLength > 0L) {
                    // A repeat of a URL still in progress only shows a "Downloading" toast.
                    if (mDownloadUrls.contains(url) && DownLoadManager.obtain().getDownloadItem(url) != null) {
                        UIUtils.showToastSafe("正在下载");
                    } else {

                        // If the same URL was downloaded before and its package is now installed,
                        // the app is opened instead of downloading again.
                        if (appInfo != null && url.equals(appInfo.getDownloadUrl())) {
                            String packageName = appInfo.getPackageName();
                            if (DownLoadManager.obtain().isAppInstalled(packageName)) {
                                DownLoadManager.obtain().openApp(null, packageName, -1);
                                AdLogUtils.i("WebView 打开 已安装 app:" + packageName);
                                return;
                            }
                        }
                        // Recorded before the network check, so a second tap is caught by the
                        // check above while this download runs.
                        mDownloadUrls.add(url);
                        appInfo = new AppInfo(url, contentLength);
                        // A null button marks this as a WebView download in createDownloadItem,
                        // setListener and downLoadApp.
                        loadApppPatchNet(null, NetworkUtils.getNetworkType(), url);
                    }
                }
            }
        });

        layout.addView(mWebView, new FrameLayout.LayoutParams(-1, -1));
        return layout;
    }

    /**
     * Returns the manager's existing item for url or builds a new one. New items from the WebView
     * (null button) are named from the URL only; items from the button take the ad name, falling
     * back to the URL file name, plus the ad's md5 and deep link.
     */
    public DownloadItem createDownloadItem(final Button button, String url, int downloadType) {
        // An existing item is reused unchanged apart from its start type and listener, so its
        // trackers and name stay as first built.
        DownloadItem downloadItem = DownLoadManager.obtain().getDownloadItem(url);
        if (downloadItem == null) {
            downloadItem = new DownloadItem();
            if (button == null) {
                downloadItem.setName(AdFileUtils.getFileNameByUrl(url));
            } else {
                String appName = mAdData.optString("name");
                if (TextUtils.isEmpty(appName)) {
                    appName = AdFileUtils.getFileNameByUrl(url);
                }
                downloadItem.setName(appName);
                downloadItem.setFileMd5(mAdData.optString("md5"));
                downloadItem.setDeeplink(mAdData.optString("deep_link"));
            }

            // Array tracker fields are stored through Arrays.toString, giving "[a, b]" for
            // {"a","b"} and "null" for a null array, while the other tracker fields are passed as
            // the raw JSON strings.
            downloadItem.setDownLoadUrl(url.trim());
            downloadItem.setClickTracker(Arrays.toString(mClickTrckUrl));
            downloadItem.setDownloadedTracker(mAdData.optString("dwnltrackers"));
            downloadItem.setDownloaded4gTracker(mAdData.optString("dwnltrackers_4g"));
            downloadItem.setDownloadedOrderTracker(mAdData.optString("dwnltrackers_order"));
            downloadItem.setStartDownloadTracker(Arrays.toString(mStartDownloadTrckUrl));
            downloadItem.setStart4gDownloadTracker(Arrays.toString(mStart4gDownloadTrckUrl));
            downloadItem.setStartOrderDownloadTracker(Arrays.toString(mStartOrderDownloadTrckUrl));
            downloadItem.setInstalledTracker(mAdData.optString("intltrackers"));

            downloadItem.setLaunchTrackers(Arrays.toString(mLaunchTrckUrl));
        }

        // The start type is overwritten on every call, even for an existing item; callers pass 0
        // for a direct start, 1 and 2 for the two dialog choices.
        downloadItem.setStartDownloadType(downloadType);
        setListener(button, url, downloadItem);

        return downloadItem;
    }

    /**
     * WebView downloads always get a fresh listener tied to mDownloadUrls. Button downloads keep
     * the item's current listener when there is one, create one otherwise, and bind the button to
     * it for label updates.
     */
    private void setListener(final Button button, final String url, DownloadItem downloadItem) {
        BaseDownloadStateListener listener;
        if (button == null) {
            listener = new MyDownloadStateListener(url, mDownloadUrls);
        } else {
            listener = downloadItem.getListener();
            if (listener == null) {
                listener = new MyDownloadStateListener(url, mDownloadUrls);
            }
            listener.setTextView(button);
        }
        downloadItem.setListener(listener);
    }

    /**
     * History is cleared first so that going back cannot return to the previous ad's pages.
     */
    void loadUrl(String url) {
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.clearHistory();
            mWebView.loadUrl(url);
        }
    }

    /**
     * Routes all clicks by the view's String tag; views with a null or other tag, such as the
     * bottom bar, do nothing.
     */
    @Override
    public void onClick(View v) {
        String vTag = (String) v.getTag();

        if (ICONSNAME[0].equals(vTag)) {
            if (mPageStateListener != null) {
                mPageStateListener.onCloseBtnClick();
            }
        } else if (ERO_IMAG.equals(vTag)) {
            reload();
        } else if (ICONSNAME[1].equals(vTag) && v instanceof Button) {
            // The download button acts on its current label, the state text set by
            // getDownloadTextStatus and later label updates.
            final Button downloadBtn = (Button) v;
            String text = downloadBtn.getText().toString();
            final String downloadUrl = mAdData.optString("dwnl_url");
            switch (text) {
                // "Open now": if the package is installed the launch trackers fire first and then
                // the app opens through the deep link; if it was removed since the label was set,
                // the download path runs instead.
                case "立即打开": {
                    String bundle = mAdData.optString("bundle");
                    if (DownLoadManager.obtain().isAppInstalled(bundle)) {
                        trackerLaucherEvent();
                        DownLoadManager.obtain().openApp(mAdData.optString("deep_link"), bundle, -1);
                        break;
                    } else {
                        loadApppPatchNet(downloadBtn, NetworkUtils.getNetworkType(), downloadUrl);
                        break;
                    }
                }
                // "Click to install": installs from the item for the ad's download URL, building
                // one with start type 0 if none exists.
                case "点击安装": {
                    DownloadItem downloadItem = createDownloadItem(downloadBtn, downloadUrl, 0);
                    DownLoadManager.obtain().installApp(downloadItem);
                    break;
                }
                // "Download now" and "Continue download" both start through the network check; any
                // other label, such as "Downloading", does nothing.
                case "立即下载":
                case "继续下载": {
                    loadApppPatchNet(downloadBtn, NetworkUtils.getNetworkType(), downloadUrl);
                    break;
                }
            }

        }
    }

    /**
     * A network type of -1 only shows a "No network" toast. Any other type except 2 shows a
     * confirmation dialog when the "dwlconfirm" preference is true (it defaults to true);
     * otherwise the download starts at once with type 0.
     */
    private void loadApppPatchNet(final Button button, int networkInfo, final String url) {
        boolean alertDialog = false;
        if (networkInfo == -1) {
            UIUtils.showToastSafe("当前无网络");
        } else {
            alertDialog = (networkInfo != 2);
            alertDialog &= UIUtils.getSp().getBoolean("dwlconfirm", true);

            if (alertDialog) {
                try {
                    final AlertDialog mDialog = UIUtils.createDialog(mContext);
                    final FlowTipDialogView dialogView = new FlowTipDialogView(mContext);
                    // The dialog is shown only if one was created and is not already showing; a
                    // failure here is only printed, and no download starts.
                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.show();
                        UIUtils.setContentViewToDialog(dialogView, mDialog, mContext, Gravity.BOTTOM, 0, 210);
                        View negativeView = dialogView.getNegativeView();
                        negativeView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The negative choice starts the item with type 2 directly,
                                // without changing the button label or recording the URL in
                                // mDownloadUrls.
                                DownLoadManager.obtain().downloadWithShow(
                                        createDownloadItem(button, url, 2));
                                mDialog.dismiss();
                            }
                        });

                        View positiveView = dialogView.getPositiveView();
                        positiveView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The positive choice goes through downLoadApp with type 1, which
                                // also sets the button to "Downloading".
                                downLoadApp(button, url, 1);
                                mDialog.dismiss();
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                downLoadApp(button, url, 0);
            }
        }
    }

    /**
     * Records WebView URLs not already recorded, sets the button label to "Downloading" and hands
     * the item to the manager to start.
     */
    private void downLoadApp(Button button, String url, int downloadType) {
        if (button == null && !mDownloadUrls.contains(url)) {
            mDownloadUrls.add(url);
        }
        DownloadUtil.refreshButtonText(button, "正在下载");
        DownLoadManager.obtain().downloadWithShow(createDownloadItem(button, url, downloadType));
    }

    /**
     * Sends the launch tracker URLs on the IO executor so the network calls stay off the calling
     * thread.
     */
    public void trackerLaucherEvent() {
        TrackersTask task = new TrackersTask(7, mLaunchTrckUrl);
        MultipleExecutor.executeIOTask(task);
    }

    void reload() {
        if (mWebView != null) {
            mWebView.reload();
        }
    }

    /**
     * Pause and resume of the WebView are called only from Honeycomb on.
     */
    void onResume() {
        if (mWebView != null) {
            if (VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.onResume();
            }
        }
    }

    void onPause() {
        if (mWebView != null) {
            if (VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mWebView.onPause();
            }
            // The cache is cleared on every pause, so a resumed page reloads its resources.
            mWebView.clearCache(true);
        }
    }

    /**
     * Static, so it keeps no reference to the page; it holds only its URL and the shared
     * mDownloadUrls list.
     */
    static class MyDownloadStateListener extends BaseDownloadStateListener {
        String mUrl;
        ArrayList<String> mDownloadUrls;

        public MyDownloadStateListener(String url, ArrayList<String> downloadUrls) {
            mUrl = url;
            mDownloadUrls = downloadUrls;
        }

        /**
         * Each end state (error, stop, completion, install) frees the URL so the WebView can start
         * it again, then defers to the base listener.
         */
        @Override
        public void onDownloadError(DownloadItem downloadItem, int errorCode, String msg) {
            mDownloadUrls.remove(mUrl);
            super.onDownloadError(downloadItem, errorCode, msg);
        }

        @Override
        public void onDownloaded(DownloadItem downloadInfo) {
            mDownloadUrls.remove(mUrl);
            super.onDownloaded(downloadInfo);
        }

        @Override
        public void onInstalled(DownloadItem downloadItem) {
            mDownloadUrls.remove(mUrl);
            super.onInstalled(downloadItem);
        }

        @Override
        public void onDownloadStop(DownloadItem downloadItem) {
            mDownloadUrls.remove(mUrl);
            super.onDownloadStop(downloadItem);
        }
    }

    /**
     * Teardown for the owner: raises the close callback, unbinds the button from the shared
     * download listener, then stops and releases the WebView.
     */
    void destroy() {
        if (mPageStateListener != null) {
            mPageStateListener.onCloseBtnClick();
        }
        if (mAdData != null) {
            String downloadUrl = mAdData.optString("dwnl_url");
            DownloadItem item = DownLoadManager.obtain().getDownloadItem(downloadUrl);
            // The download item outlives the page, so the button is unbound to keep later progress
            // from updating a discarded view.
            if (item != null && item.getListener() != null) {
                item.getListener().setTextView(null);
            }
        }
        if (mWebView != null) {
            mWebView.stopLoading();
            // The WebView is detached from its parent before destroy.
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
            // Clearing the field makes later loadUrl, reload, onResume and onPause calls no-ops.
            mWebView = null;
        }
    }

    /**
     * Static setup shared by callers: enables JavaScript, DOM storage, zoom and wide-viewport
     * overview, sets a cache and zoom by screen density, then installs whichever clients are
     * non-null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void initWebView(Context context, WebView wView, WebViewClient webClient, WebChromeClient chromeClient) {
        WebSettings webSettings = wView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Remote debugging of web contents is turned on only for debuggable builds on KitKat and
        // later.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        // A fixed 100 percent text zoom keeps page text from following the system font scale.
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        // 5242880 bytes is 5 MB of application cache, kept in the app's cache directory.
        webSettings.setAppCacheMaxSize(5242880);
        String appCachePath = context.getCacheDir().getAbsolutePath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wManager = (WindowManager) wView.getContext().getSystemService(Context.WINDOW_SERVICE);
        wManager.getDefaultDisplay().getMetrics(metrics);
        int mDensity = metrics.densityDpi;
        // Densities 240, XHIGH (320) and TV (213) get FAR, 160 gets MEDIUM and 120 gets CLOSE;
        // every other density keeps the default zoom.
        if (mDensity == 240) {
            webSettings.setDefaultZoom(ZoomDensity.FAR);
        } else if (mDensity == 160) {
            webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
        } else if (mDensity == 120) {
            webSettings.setDefaultZoom(ZoomDensity.CLOSE);
        } else if (mDensity == DisplayMetrics.DENSITY_XHIGH) {
            webSettings.setDefaultZoom(ZoomDensity.FAR);
        } else if (mDensity == DisplayMetrics.DENSITY_TV) {
            webSettings.setDefaultZoom(ZoomDensity.FAR);
        }

        if (webClient != null) {
            wView.setWebViewClient(webClient);
        }
        if (chromeClient != null) {
            wView.setWebChromeClient(chromeClient);
        }

        // Scrollbars are hidden in both directions.
        wView.setHorizontalScrollBarEnabled(false);
        wView.setVerticalScrollBarEnabled(false);
        // From Lollipop on, mixed content follows the compatibility mode, allowing some insecure
        // content on secure pages.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

    }

}
