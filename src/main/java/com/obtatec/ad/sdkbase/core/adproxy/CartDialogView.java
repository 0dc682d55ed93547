/*
 * Builds the content of an app-install ad dialog as a vertical card. From top to bottom it holds a
 * close image with a "see more" row, the app icon with its name and slogan, a five-star score row
 * with download count and size, a main action button and an optional "schedule wifi download"
 * link. Only the constructor that takes an ad and a download listener fills the card, reading all
 * text and images from the ad's game-store extra. getDownloadText picks the button label from
 * install and download state, and onClick dispatches on that same label, so the two must agree.
 * setAlertDialog must be called before any click, since every click dismisses the dialog; refresh
 * recomputes the label and the link's visibility.
 */
package com.obtatec.ad.sdkbase.core.adproxy;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtatec.ad.sdkbase.common.AbsAd;
import com.obtatec.ad.sdkbase.common.utils.DownloadUtil;
import com.obtatec.ad.sdkbase.common.utils.DrawableUtils;
import com.obtatec.ad.sdkbase.common.utils.NetworkUtils;
import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.downloadapp.DownLoadManager;
import com.obtatec.ad.sdkbase.core.downloadapp.DownloadItem;
import com.obtatec.ad.sdkbase.core.downloadapp.listener.BaseDownloadStateListener;
import com.obtatec.ad.sdkbase.core.imageloader.ImageLoader;

/**
 * The card is its own click listener for the close image, the action button and the wifi link;
 * onClick tells the last two apart by their string tags.
 */
public class CartDialogView extends LinearLayout implements View.OnClickListener {
    
    private static final String DIALOG_BACKGROUND_NAME = "dialog.9";
    /**
     * Asset names passed to setViewBackgroundByFileName: index 0 is the close image, 1 the forward
     * arrow next to "see more", 2 a filled score star and 3 an empty one.
     */
    private static final String[] CART_IMAGS = {"close_banner", "forward", "score_ok", "score_no"};

    /**
     * Every size below is in dip and is converted to pixels through getPx or UIUtils.dip2px where
     * it is used.
     */
    private static final int NORMAL_MARGIN_LEFT_OR_RIGHT = 18;
    private static final int CLOSE_IMG_WIDTH = 30;
    private static final int ICON_SIZE = 72;
    private static final int SLOGAN_MARGIN_TOP = 32;
    private static final int TITLE_MARGIN_TOP = 2;
    /**
     * 102 = 18dp icon left margin + 72dp icon + 12dp gap, so the title and slogan start just right
     * of the icon.
     */
    private static final int TITLE_MARGIN_LEFT = 102;
    private static final int DOWNLOAD_HEIGHT = 48;
    private static final int TITLE_MARGIN_RIGHT = NORMAL_MARGIN_LEFT_OR_RIGHT;
    private static final int CLOSE_IMG_TOP_MARGIN = 10;
    private static final int SLOGAN_MARGIN_LEFT = 102;
    private static final int TEXT_LOOK_MORE_SIZE = 12;
    private static final int TOP_LAYOUT_HEIGHT = 30;
    private static final int LOOK_MORE_IMG_WIDTH = 10;
    private static final int TOP_LAYOUT_MARGIN_BUTTOM = 12;
    private static final int DOWNLOAD_MARGIN_TOP_WHEN_HIDE = 30;
    private static final int TEXT_LOOK_MORE_RIGHT_MARGIN = 38;
    private static final int SCORE_LAYOUT_CHILD_HEIGHT = 12;
    private static final int CONTENT_HEIGHT = 72;
    private static final int SCORE_LAYOUT_HEIGHT = 15;
    private static final int DOWNLOAD_MARGIN_TOP = 15;
    private static final int DOWNLOAD_MARGIN_BUTTOM = 10;
    private static final int SCORE_MARGIN_TOP = 20;
    private static final int ORDER_DOWNLOAD_HEIGHT = 21;
    /**
     * Fixed height of the whole card, applied in init.
     */
    public static final int DIALOG_HEIGHT = 280;

    
    /**
     * Set as view tags and matched in onClick; the close image gets no tag, so clicking it only
     * dismisses the dialog.
     */
    private static final String TAG_DOWNLOAD = "download";
    private static final String TAG_ORDER_DOWNLOAD = "order_download";
    
    private static final int LOOK_MORE_COLOR = Color.parseColor("#80000000");
    private static final int APP_TITLE_COLOR = Color.parseColor("#cc000000");
    private static final int APP_SLOGAN_COLOR = Color.parseColor("#99000000");
    
    private AlertDialog mDialog;
    private Context mContext;
    private TextView mLookMoreTextView;
    private DownloadView mDownloadView;
    private TextView mOrderDownloadTv;
    private AbsAd.Ad.GameStoreExtra mGameExtra;
    private AbsAd.Ad mAd;
    /**
     * Attached to download items through setListener and pointed at the action button; cleared
     * again when the card leaves the window.
     */
    private BaseDownloadStateListener mListener;

    /**
     * The only constructor that runs init; the ad must have a non-null game-store extra, because
     * every section reads from it.
     */
    public CartDialogView(Context context, AbsAd.Ad ad, BaseDownloadStateListener listener) {
        super(context);
        mAd = ad;
        mGameExtra = mAd.mGameStoreExtra;
        mListener = listener;
        init(context);
    }
    
    /**
     * Does not run init, so the card stays empty and the ad, extra and listener fields stay null.
     */
    public CartDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CartDialogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public TextView getLookMoreTextView() {
        return mLookMoreTextView;
    }

    public void setAlertDialog(AlertDialog alertDialog) {
        this.mDialog = alertDialog;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaches the action button from the listener so later download-state callbacks no longer
        // write to a view that is gone.
        super.onDetachedFromWindow();
        mListener.setTextView(null);
    }

    /**
     * Children are stacked in this order; createOrderDownloadLayout must come after
     * createDownloadLayout because it changes mDownloadView's top margin.
     */
    private void init(Context context) {
        mContext = context;
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(DIALOG_HEIGHT)));
        setViewBackgroundByFileName(this, DIALOG_BACKGROUND_NAME);
        addView(createTopRelativeLayout());
        addView(createContentLayout());
        addView(createScoreLayout());
        addView(createDownloadLayout());
        addView(createOrderDownloadLayout());
    }

    private RelativeLayout createTopRelativeLayout() {
        RelativeLayout layout = new RelativeLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getPx(TOP_LAYOUT_HEIGHT));
        layoutParams.topMargin = getPx(CLOSE_IMG_TOP_MARGIN);
        layoutParams.bottomMargin = getPx(TOP_LAYOUT_MARGIN_BUTTOM);
        layout.setLayoutParams(layoutParams);
        ImageView mCloseImg = new ImageView(mContext);
        mCloseImg.setOnClickListener(this);
        setViewBackgroundByFileName(mCloseImg, CART_IMAGS[0]);
        RelativeLayout.LayoutParams closeImgLayoutParams = new RelativeLayout.LayoutParams(
                getPx(CLOSE_IMG_WIDTH), getPx(CLOSE_IMG_WIDTH));
        // The close image's left margin reuses the 10dp top-margin value.
        closeImgLayoutParams.leftMargin = getPx(CLOSE_IMG_TOP_MARGIN);
        closeImgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        mCloseImg.setLayoutParams(closeImgLayoutParams);
        layout.addView(mCloseImg);
        RelativeLayout.LayoutParams lookMoreLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lookMoreLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // 38dp keeps the text clear of the 10dp forward arrow placed at an 18dp right margin (18 +
        // 10 = 28), leaving a 10dp gap.
        lookMoreLayoutParams.rightMargin = getPx(TEXT_LOOK_MORE_RIGHT_MARGIN);
        lookMoreLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The text reads "see more"; no listener is set here, and the view is handed out through
        // getLookMoreTextView.
        mLookMoreTextView = createTextView("查看更多", LOOK_MORE_COLOR, TEXT_LOOK_MORE_SIZE); 
        mLookMoreTextView.setLayoutParams(lookMoreLayoutParams);
        layout.addView(mLookMoreTextView);
        ImageView forwardImg = new ImageView(mContext);
        setViewBackgroundByFileName(forwardImg, CART_IMAGS[1]);
        RelativeLayout.LayoutParams forwardImgLayoutParams = new RelativeLayout.LayoutParams(
                getPx(LOOK_MORE_IMG_WIDTH), getPx(LOOK_MORE_IMG_WIDTH));
        forwardImgLayoutParams.rightMargin = getPx(NORMAL_MARGIN_LEFT_OR_RIGHT);
        forwardImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        forwardImgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        forwardImg.setLayoutParams(forwardImgLayoutParams);
        layout.addView(forwardImg);
        return layout;
    }

    private RelativeLayout createContentLayout() {
        RelativeLayout layout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getPx(CONTENT_HEIGHT));
        layout.setLayoutParams(layoutParams);

        addIcon(layout);
        
        // Title at 20dip, made single-line and ellipsized by createTextView so a long name cannot
        // push the slogan down.
        TextView titleTv = createTextView(mGameExtra.name, APP_TITLE_COLOR, 20);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(getPx(TITLE_MARGIN_LEFT), getPx(TITLE_MARGIN_TOP),
                getPx(TITLE_MARGIN_RIGHT), 0);
        titleTv.setLayoutParams(titleParams);
        layout.addView(titleTv);
        
        TextView sloganTv = createTextView(mGameExtra.slogan, APP_SLOGAN_COLOR, 14);
        RelativeLayout.LayoutParams sloganParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A top margin of 32dp places the slogan below the title, which starts 2dp from the top of
        // the same layout.
        sloganParams.setMargins(getPx(SLOGAN_MARGIN_LEFT), getPx(SLOGAN_MARGIN_TOP),
                getPx(NORMAL_MARGIN_LEFT_OR_RIGHT), 0);
        sloganTv.setLayoutParams(sloganParams);
        layout.addView(sloganTv);
        return layout;
    }

    /**
     * The icon first gets a rounded 72dp placeholder with no bitmap; when ImageLoader calls back,
     * the same rounding is applied to the loaded bitmap.
     */
    private void addIcon(RelativeLayout layout) {
        ImageView icon = new ImageView(mContext);
        icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        DrawableUtils.setImageRoundedCorner(icon, null, UIUtils.dip2px(ICON_SIZE), UIUtils.dip2px(ICON_SIZE));
        ImageLoader.load(mGameExtra.iconUrl, new ImageLoader.LoadListener() {
            
            @Override
            public void onLoadComplete(Bitmap bitmap) {
                DrawableUtils.setImageRoundedCorner(icon, bitmap, UIUtils.dip2px(ICON_SIZE), UIUtils.dip2px(ICON_SIZE));
            }
        });
        
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                UIUtils.dip2px(ICON_SIZE), UIUtils.dip2px(ICON_SIZE));
        iconLayoutParams.leftMargin = getPx(NORMAL_MARGIN_LEFT_OR_RIGHT);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layout.addView(icon, iconLayoutParams);
    }

    /**
     * One row with three children: the star strip, the download count centered, and the app size
     * right-aligned.
     */
    private LinearLayout createScoreLayout() {
        LinearLayout layout = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UIUtils.dip2px(SCORE_LAYOUT_HEIGHT));
        layoutParams.setMargins(getPx(NORMAL_MARGIN_LEFT_OR_RIGHT), getPx(SCORE_MARGIN_TOP), getPx(NORMAL_MARGIN_LEFT_OR_RIGHT), 0);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layout.setLayoutParams(layoutParams);
        
        LinearLayout mScoreLayout = new LinearLayout(mContext);
        // All five stars share this one params object, so the margin set inside the loop is
        // written to that shared object.
        LinearLayout.LayoutParams mScoreLayoutParams = new LinearLayout.LayoutParams(UIUtils.dip2px(SCORE_LAYOUT_CHILD_HEIGHT), UIUtils.dip2px(SCORE_LAYOUT_CHILD_HEIGHT));
        mScoreLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        // Stars below the score are filled and the rest are empty. For example, a score of 3 gives
        // three filled and two empty stars; a score of 0 or less leaves all five empty.
        for (int i = 0; i < 5; i++) {
            if (i > 0) {
                mScoreLayoutParams.leftMargin = UIUtils.dip2px(3);
            }
            ImageView imageView = new ImageView(mContext);
            if (i < mGameExtra.score) {
                setViewBackgroundByFileName(imageView, CART_IMAGS[2]);
            } else {
                setViewBackgroundByFileName(imageView, CART_IMAGS[3]);
            }
            mScoreLayout.addView(imageView, mScoreLayoutParams);
        }
        
        // Weight 1 is shared by the star strip, the count and the size, so the three split the
        // row's leftover width equally; because it is one object, the gravity set below applies to
        // all three.
        LinearLayout.LayoutParams childLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,UIUtils.dip2px(SCORE_LAYOUT_HEIGHT),1);
        mScoreLayout.setLayoutParams(childLayoutParams);
        layout.addView(mScoreLayout);
        
        TextView downloadsTv = createTextView(mGameExtra.dwnlCnt, APP_SLOGAN_COLOR, 12);
        downloadsTv.setGravity(Gravity.CENTER);
        childLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        downloadsTv.setLayoutParams(childLayoutParams);
        layout.addView(downloadsTv);
        
        TextView appSizeTv = createTextView(mGameExtra.size, APP_SLOGAN_COLOR, 12);
        appSizeTv.setGravity(Gravity.RIGHT);
        appSizeTv.setLayoutParams(childLayoutParams);
        layout.addView(appSizeTv);
        return layout;
    }

    /**
     * Keeps the button in mDownloadView for later label updates; its label is computed once here
     * and again on refresh.
     */
    private View createDownloadLayout() {
        mDownloadView = new DownloadView(mContext);
        mDownloadView.setTag(TAG_DOWNLOAD);
        mDownloadView.setOnClickListener(this);
        mDownloadView.setText(getDownloadText());
        mDownloadView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mDownloadView.setGravity(Gravity.CENTER);
        mDownloadView.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams downloadParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(DOWNLOAD_HEIGHT));
        downloadParams.setMargins(getPx(NORMAL_MARGIN_LEFT_OR_RIGHT),
                getPx(DOWNLOAD_MARGIN_TOP), getPx(NORMAL_MARGIN_LEFT_OR_RIGHT), getPx(DOWNLOAD_MARGIN_BUTTOM));
        mDownloadView.setLayoutParams(downloadParams);
        return mDownloadView;
    }

    /**
     * The checks run in order: installed app gives "open now" before any download lookup. No known
     * download gives "download now", with "(4G)" on mobile data. A waiting or running item gives
     * "downloading". An installed-state item gives plain "download now". Start type 2, used by the
     * wifi link, gives the download-now label again, and anything else gives "continue download".
     */
    private String getDownloadText() {
        String downLoadText;
        String packageName =mGameExtra.bundle;
        if (DownLoadManager.obtain().isAppInstalled(packageName)) {
            downLoadText = "立即打开";
            return downLoadText;
        }
        DownloadItem downloadItem = DownLoadManager.obtain().getDownloadItem(mGameExtra.dwnlUrl);
        if (downloadItem == null) {
            downLoadText = NetworkUtils.isMobileNet() ? "立即下载(4G)" : "立即下载";
            return downLoadText;
        }
        // The listener is bound to the item and the button only when an item already exists, so
        // its later state changes can update this button.
        setListener(downloadItem);
        if (downloadItem.getCurrentState() == DownloadItem.STATE_DOWNLOADING
                || downloadItem.getCurrentState() == DownloadItem.STATE_WAITING) {
            downLoadText = "正在下载";
        } else if (downloadItem.getCurrentState() == DownloadItem.STATE_INSTALLED) {
            downLoadText = "立即下载";
        } else if (downloadItem.getStartDownloadType() == 2) {
            downLoadText = NetworkUtils.isMobileNet() ? "立即下载(4G)" : "立即下载";
        } else {
            downLoadText = "继续下载";
        }
        return downLoadText;
    }

    /**
     * The link reads "schedule wifi download"; its visibility is settled right away from the
     * button's label.
     */
    private View createOrderDownloadLayout() {
        mOrderDownloadTv = createTextView("预约wifi下载", APP_TITLE_COLOR, 14);
        mOrderDownloadTv.setOnClickListener(this);
        mOrderDownloadTv.setTag(TAG_ORDER_DOWNLOAD);
        mOrderDownloadTv.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams orderDownloadParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(ORDER_DOWNLOAD_HEIGHT));
        mOrderDownloadTv.setLayoutParams(orderDownloadParams);
        setOrderDownloadIsVisible();
        return mOrderDownloadTv;
    }

    /**
     * Hiding the link raises the button's top margin from 15dp to 30dp, which shifts the button
     * down to fill the row the link no longer takes.
     */
    private void setOrderDownloadIsVisible() {
        LinearLayout.LayoutParams downloadViewParams = (LinearLayout.LayoutParams) mDownloadView.getLayoutParams();
        if (hideOrderDownload()) {
            mOrderDownloadTv.setVisibility(View.GONE);
            downloadViewParams.topMargin = getPx(DOWNLOAD_MARGIN_TOP_WHEN_HIDE);
        } else {
            mOrderDownloadTv.setVisibility(View.VISIBLE);
            downloadViewParams.topMargin = getPx(DOWNLOAD_MARGIN_TOP);
        }
    }

    /**
     * Hides the link when the app is installed or the device is not on mobile data. For example,
     * on wifi the link is always hidden, whatever the label.
     */
    private boolean hideOrderDownload() {
        return mDownloadView.getText().equals("立即打开") || !NetworkUtils.isMobileNet();
    }

    public void refresh() {
        // The text update is posted to the button's thread, and the visibility check runs after
        // it so it reads the new label.
        mDownloadView.post(new Runnable() {
            
            @Override
            public void run() {
                mDownloadView.setText(getDownloadText());
                setOrderDownloadIsVisible();
            }
        });
    }

    /**
     * Points the listener at the action button before registering it on the item; called from
     * getDownloadText and createDownloadItem.
     */
    private void setListener(DownloadItem downloadItem) {
        mListener.setTextView(mDownloadView);
        downloadItem.setListener(mListener);
    }

    /**
     * Exceptions are caught so that an asset that cannot be decoded leaves the view without a
     * background instead of failing the card's construction.
     */
    private void setViewBackgroundByFileName(View view, String assetsFileName) {
        try {
            DrawableUtils.setBackgroundByVersion(view, DrawableUtils.decodeDrawableFromAsset(mContext, assetsFileName));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared text factory: single line, ellipsized at the end, with the size in dip.
     */
    private TextView createTextView(String title, int textColor, int textSize) {
        TextView textView = new TextView(mContext);
        textView.setText(title);  
        textView.setTextColor(textColor);  
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    private int getPx(float dip) {
        return UIUtils.dip2px(dip);
    }

    @Override
    public void onClick(View v) {
        // Untagged views such as the close image skip the switch and fall through to dismiss.
        if (v.getTag() instanceof String) {
            String tag = (String)v.getTag();
            switch (tag) {
                case TAG_DOWNLOAD:
                    String textStr = mDownloadView.getText().toString();
                    // Start type 1 means mobile data and 0 means otherwise; the wifi link uses 2,
                    // which getDownloadText later treats as a fresh download.
                    int type = NetworkUtils.isMobileNet() ? 1 : 0;
                    // A new item is built from the ad on each click, with the listener bound to
                    // the button.
                    DownloadItem downloadItem = createDownloadItem(type);
                    switch (textStr) {
                        case "立即下载":
                        case "立即下载(4G)":
                        case "继续下载":
                            // The label switches to "downloading" before the download is started.
                            DownloadUtil.refreshButtonText(mDownloadView, "正在下载");
                            DownLoadManager.obtain().downloadWithShow(downloadItem);
                            break;
                        // getDownloadText never returns "tap to install", so this case matches
                        // only when the button's text was set elsewhere.
                        case "点击安装":
                            DownLoadManager.obtain().installApp(downloadItem);
                            break;
                        case "立即打开":
                            String packageName = mGameExtra.bundle;
                            // Installation is checked again at click time. If the app was removed
                            // after the label was set, a download starts instead; otherwise the
                            // launch tracker state is reported before the app is opened.
                            if (DownLoadManager.obtain().isAppInstalled(packageName)) {
                                DownLoadManager.obtain().onDownloadState(downloadItem, "launch_tracker");
                                DownLoadManager.obtain().openApp(downloadItem.getDeeplink(), packageName, -1);
                            } else {
                                DownLoadManager.obtain().downloadWithShow(downloadItem);
                            }
                            break;
                    }
                    break;
                case TAG_ORDER_DOWNLOAD:
                    // The wifi link always starts its download with type 2.
                    DownLoadManager.obtain().downloadWithShow(createDownloadItem(2));
                    break;
            }
        }
        // Runs on every click, so mDialog must already be set.
        mDialog.dismiss();
    }

    /**
     * Builds a download item for this ad with the given start type (0, 1 or 2 as used in onClick)
     * and the listener bound to the button.
     */
    public DownloadItem createDownloadItem(int downloadType) {
        DownloadItem downloadItem = DownloadUtil.createDownloadItem(mAd);
        downloadItem.setStartDownloadType(downloadType);
        setListener(downloadItem);
        return downloadItem;
    }
}
