/*
 * Drives the VIP membership purchase page: it loads pricing packages, renders them as two
 * selectable tabs of priced items, shows the user's membership header, and runs the buy flow from
 * order creation through payment to order-status refresh. Network work is queued through
 * NetworkGuard, and its results come back as Messages to VipCenterHandler, which calls back into
 * the activity only while it is alive. Order creation pairs a one-second progress dialog with the
 * server reply through the shared mCreateOrderTransaction, and payment starts only when both have
 * happened. After a successful payment the order number, product id and duration are stored in
 * MusicPreference, so a later onCreate can resume the status refresh; refreshOrderSccess clears
 * them again.
 */
package com.obtatec.music.vip;

import amigo.app.AmigoAlertDialog;
import amigo.app.AmigoProgressDialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.backgroundcontrol.IndividualBgActivity;
import com.android.music.onlineserver.implementor.UltimateMusic;
import com.android.music.utils.DateTimeUtils;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.JumpUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Loginer;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;
import com.android.music.view.CircleImageView;
import com.obtatec.gsp.unified.UnifiedPaymentPlatform;
import com.obtatec.gsp.unified.listener.UnifiedPayCallback;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.view.LoadDataLayout;
import com.obtatec.music.vip.ultimate.UltimateVipInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixderex.music.model.User;
import com.ixderex.utils.TextUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, but only the two package tab layouts are registered with it;
 * every other button gets its own anonymous listener.
 */
public class VipCenterActivity extends MusicBaseActivity implements OnClickListener{
    private static final String TAG = "VipCenterActivity";
    /**
     * VipCenterHandler handles both login codes the same way, by rebuilding the user header.
     */
    private static final int MSG_LOGIN_SUCCEED = 0;
    private static final int MSG_LOGIN_FAIL = 1;
    /**
     * The codes from here to GET_VIP_DOWNLOADED_COUNT are put on Messages obtained from
     * vipCenterHandler and handed to MusicVipDataHelper, whose result then arrives in msg.obj
     * under the same code.
     */
    private static final int GET_PACKAGE_INFO = 3008;
    private static final int CREAT_ORDER_SUCCESS = 3032;
    private static final int REFRESH_ORDER_STATUS = 3064;
    private static final int GET_VIP_DOWNLOADED_COUNT = 3128;
    /**
     * setUserNotVipStateLayout appends "<uid>_user_icon.jpg" to this folder to find the locally
     * saved avatar.
     */
    private static final String ICON_FOLDER = IndividualBgActivity.USER_ICON_SETTED_PATH + "/";
    private RelativeLayout privilegeDownloadLayout;
    private RelativeLayout privilegeAuditionLayout;
    private RelativeLayout privilegeIdentityLayout;
    private RelativeLayout privilegeQualityLayout;
    /**
     * Holds the four privilege slots in a fixed order (download, audition, identity, quality);
     * updatePackagePrivileges puts entry i of a privilege list into slot i.
     */
    private List<RelativeLayout> privilegeLayouts = new ArrayList<RelativeLayout>();
    private LinearLayout packageListLayout;
    private RelativeLayout firstPackageLayout;
    private ImageView firstPackageCheckImg;
    private TextView firstPackageName;
    private RelativeLayout secondPackageLayout;
    private ImageView secondPackageCheckImg;
    private TextView secondPackageName;
    private TextView privilegeName;
    private TextView useTermsTv;
    /**
     * The two containers are created in code and are not in the layout file. Each holds the
     * inflated item rows of one package group, and the tab handlers swap one of them into
     * packageListLayout.
     */
    private LinearLayout leftPackageViewsLayout;
    private LinearLayout rightPackageViewsLayout;
    private MusicVipPricingPackageInfo.PackagesInfoBean.PrivilegeListBean leftPrivilegeListBean;
    private MusicVipPricingPackageInfo.PackagesInfoBean.PrivilegeListBean rightPrivilegeListBean;
    private String leftUseTerms;
    private String rightUseTerms;
    private String firstPrivilageName;
    private String secondPrivilageName;
    /**
     * Maps a package id to its inflated row so that showOpenBtnLoading can find every open button.
     * put replaces an earlier row that has the same id.
     */
    private Map<String, View> packageItemsViews = new HashMap<String, View>();
    private VipCenterHandler vipCenterHandler;
    private CircleImageView userIcon;
    private TextView userNameTv;
    private TextView userSecondaryTipsTv;
    private VipDownLoadCountProgressBar downloadCountProgress;
    private RelativeLayout userInfoLayout;
    private ImageView userVipIcon;
    private AmigoProgressDialog createOrderDialog;
    /**
     * Set when an open button is clicked, written to preferences after a successful payment, and
     * restored in onCreate. showOpenBtnLoading matches rows against productId, and the success
     * dialog shows productExprition.
     */
    private String productId;
    private String productExprition;
    /**
     * Refers only to the spinner that showOpenBtnLoading made visible most recently;
     * dismissOpenBtnLoading hides just that one.
     */
    private ProgressBar openVipProgressBar;
    private RelativeLayout unableOpenLayout;
    private ImageView unableOpenIcon;
    private TextView unableOpenMess;
    /**
     * Comes from the last pricing response; starts as the unrestricted value so that buttons
     * clicked before any response follow the normal order path.
     */
    private int packageLimitType = 1;
    private LoadDataLayout mLoadDataLayout;

    private static final int LIMITTYPE_UNRESTRICTED = 1;
    private static final int LIMITTYPE_UNABLE_OPEN = 2;
    private static final int LIMITTYPE_NOT_RENEW = 3;
    
    /**
     * Overridden with an empty body and no super call, so the base class's version of this step
     * never runs on this page.
     */
    @Override
    protected void setNavigationBarIconWhite() {
        // 开通会员页面为白色背景，需要将导航栏Icon设置为黑色
    }
    
    @Override
    protected void setWindowAttr() {
        // The light-status-bar flag draws dark status icons over the light page, and the
        // fullscreen-layout flag lets content extend under the status bar. This call replaces all
        // previously set visibility flags.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
    
    @Override
    protected void setNavigationBarBgColor(int type) {
        // Any Throwable here is only logged and never propagated to the caller.
        try {
            if (AppConfig.getInstance().getIsHasNavigationBar()) {
                // The translucent-navigation flag has to be cleared and the
                // draws-system-bar-backgrounds flag set before setNavigationBarColor has any
                // visible effect.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().setNavigationBarColor(getResources().getColor(R.color.navigationbar_white_color));
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "setNavigationBarColor():"+"e:"+e);
        }
    }

    @Override
    public void setBackground() {
        LogUtil.i(TAG, "IsBusinessModel");
        // Turns off the base layout's mask and gradient and paints a flat opaque ARGB color
        // instead.
        mLayout.setMask(false);
        mLayout.setIsDrawGradientColor(false);
        mLayout.setBackgroundColor(0xfffafafa);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initLoadDataLayout must run before loadingPackageInfo, whose
        // no-network callback uses mLoadDataLayout, and the handler must exist before
        // loadingPackageInfo obtains a Message from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vipcenter);
        
        initTitle();
        initLoadDataLayout();
        getViews();
        vipCenterHandler = new VipCenterHandler(this);
        loadingPackageInfo();
        // A purchase paid in an earlier session leaves its product id and duration in preferences.
        // Only non-empty stored values overwrite the fields.
        String productId = MusicPreference.getVipProductId(GnMusicApp.getInstance());
        String productExprition = MusicPreference.getVipProductExprition(GnMusicApp.getInstance());
        if (!TextUtil.isEmpty(productId)) {
            this.productId = productId;
        }
        if (!TextUtil.isEmpty(productExprition)) {
            this.productExprition = productExprition;
        }
        // Uses the local productId, not the field. A status refresh starts only if a paid order is
        // pending and VipCenterManager is not already refreshing one.
        if (!VipCenterManager.getInstance().isRefreshingOrder && !TextUtil.isEmpty(productId)) {
            refreshOrderStatus();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the header shows the current login and VIP state, for example
        // after returning from a login screen.
        refreshUserLayout();
        // Registers this page with VipCenterManager; onDestroy unregisters it by passing null.
        VipCenterManager.getInstance().setVipCenterActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog also sets mCreateOrderTransaction to null. Removing all callbacks
        // and messages drops pending results and the one-second createOrder runnable, so none of
        // them reach a destroyed page.
        dismissOrderCreateDialog();
        VipCenterManager.getInstance().setVipCenterActivity(null);
        vipCenterHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    
    private void initTitle() {
        RelativeLayout titlebar = (RelativeLayout) findViewById(R.id.titlebar);
        TextView title = (TextView) findViewById(R.id.title);
        // A non-zero VIP icon resource id selects the member title, and zero selects the generic
        // center title.
        if (MusicVipDataHelper.getInstance().getUserVipIcon() != 0) {
            title.setText(R.string.my_VIP_membership);
        } else {
            title.setText(R.string.vip_center_title);
        }
        title.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        titlebar.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
        ImageButton imageButton = (ImageButton) findViewById(R.id.back);
        imageButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_title_back_skin_white));
        imageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }
    
    /**
     * Binds the layout views and fills privilegeLayouts in slot order. It also builds the two
     * package containers, which stay unattached until a tab is selected.
     */
    private void getViews() {
        firstPackageLayout = (RelativeLayout)findViewById(R.id.vip_firstpackage_layout);
        firstPackageCheckImg = (ImageView)findViewById(R.id.vip_firstpackage_checkimg);
        firstPackageName = (TextView)findViewById(R.id.vip_firstpackage_name);
        secondPackageLayout = (RelativeLayout)findViewById(R.id.vip_secondpackage_layout);
        secondPackageCheckImg = (ImageView)findViewById(R.id.vip_secondpackage_checkimg);
        secondPackageName = (TextView)findViewById(R.id.vip_secondpackage_name);
        packageListLayout = (LinearLayout)findViewById(R.id.vip_package_itemslayout);
        userIcon = (CircleImageView)findViewById(R.id.vip_user_icon);
        userNameTv = (TextView)findViewById(R.id.vip_user_name);
        userSecondaryTipsTv = (TextView)findViewById(R.id.vip_info_tips);
        useTermsTv = (TextView)findViewById(R.id.vip_use_terms_tv);
        userInfoLayout = (RelativeLayout)findViewById(R.id.vip_user_layout);
        downloadCountProgress = (VipDownLoadCountProgressBar)findViewById(R.id.download_count_progress);
        userVipIcon = (ImageView)findViewById(R.id.vip_user_level);
        unableOpenLayout = (RelativeLayout)findViewById(R.id.vip_unable_open_layout);
        unableOpenIcon = (ImageView)findViewById(R.id.unable_open_icon);
        unableOpenMess = (TextView)findViewById(R.id.unable_open_message);
        privilegeName = (TextView)findViewById(R.id.privilege_name_tv);
        privilegeDownloadLayout = (RelativeLayout)findViewById(R.id.privilege_download_item);
        privilegeLayouts.add(privilegeDownloadLayout);
        privilegeAuditionLayout = (RelativeLayout)findViewById(R.id.privilege_audition_item);
        privilegeLayouts.add(privilegeAuditionLayout);
        privilegeIdentityLayout = (RelativeLayout)findViewById(R.id.privilege_identity_item);
        privilegeLayouts.add(privilegeIdentityLayout);
        privilegeQualityLayout = (RelativeLayout)findViewById(R.id.privilege_quality_item);
        privilegeLayouts.add(privilegeQualityLayout);
        
        firstPackageLayout.setOnClickListener(this);
        secondPackageLayout.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        leftPackageViewsLayout = new LinearLayout(this);
        leftPackageViewsLayout.setOrientation(LinearLayout.VERTICAL);
        leftPackageViewsLayout.setLayoutParams(params);
        rightPackageViewsLayout = new LinearLayout(this);
        rightPackageViewsLayout.setOrientation(LinearLayout.VERTICAL);
        rightPackageViewsLayout.setLayoutParams(params);
    }
    
    // 获取开通会员价格包信息
    private void loadingPackageInfo() {
        // The request runs only when NetworkGuard lets the action proceed, and its result arrives
        // in the handler as GET_PACKAGE_INFO.
        Runnable netWorkRunnable = new Runnable() {
            @Override
            public void run() {
                MusicVipDataHelper.getInstance().requestVipPricingPackageInfo(vipCenterHandler.obtainMessage(GET_PACKAGE_INFO));
            }
        };
        NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true, netWorkRunnable) {
            @Override
            public void onNetworkDisabled() {
                // Without a network the loading view switches to its no-network state; its reload
                // listener calls loadingPackageInfo again.
                mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
            }
        });
    }
    
    /**
     * The result arrives as REFRESH_ORDER_STATUS. This action has no onNetworkDisabled override,
     * so nothing on screen changes when it cannot run.
     */
    private void refreshOrderStatus() {
        Runnable netWorkRunnable = new Runnable() {
            @Override
            public void run() {
                MusicVipDataHelper.getInstance().refreshOrderStatus(vipCenterHandler.obtainMessage(REFRESH_ORDER_STATUS));
            }
        };
        NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true, true, netWorkRunnable));
    }
    
    /**
     * Shared between the network action that creates it, the one-second timer and the handler.
     * dismissOrderCreateDialog sets it to null, which ends the current purchase attempt.
     */
    private volatile CreateOrderTransaction mCreateOrderTransaction;
    /**
     * Acts as a meeting point for two events, the timer expiring and the order reply arriving.
     * Whichever comes second starts payment. For example, a reply at 300 ms is only stored, and
     * the timer at 1000 ms pays; a reply at 2500 ms finds progressBarDone already set and pays at
     * once.
     */
    private class CreateOrderTransaction {
        boolean progressBarDone = false;
        VipCreateOrderInfo orderInfo = null;
    }
    private void createOrder(final MusicVipPricingPackageInfo.PackagesInfoBean.PackageBean packageBean) {
        Runnable netWorkRunnable = new Runnable() {
            @Override
            public void run() {
                // The dialog is shown first and the new transaction is created right after it, so
                // both the timer and the handler see the dialog for this attempt.
                showCreateDialog();
                mCreateOrderTransaction = new CreateOrderTransaction();
                LogUtil.d(TAG, "vip-purchase createOrder START " + mCreateOrderTransaction.hashCode());
                // Keeps the progress dialog on screen for at least 1000 ms before payment can
                // start, whatever the reply time.
                vipCenterHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!MusicUtils.isActivityAlive(VipCenterActivity.this)) {
                            LogUtil.d(TAG, "vip-purchase createOrder Activity already gone "
                                    + mCreateOrderTransaction.hashCode());
                            return;
                        }
                        // The field is read once into a local, because dismissOrderCreateDialog
                        // can set it to null at any point.
                        final CreateOrderTransaction transaction = mCreateOrderTransaction;
                        if (transaction != null) {
                            transaction.progressBarDone = true;
                            if (transaction.orderInfo != null) {
                                gotoAmigoPay(transaction.orderInfo);
                            } else {
                                LogUtil.d(TAG, "vip-purchase createOrder order created lagged " + transaction.hashCode());
                            }
                        }
                    }
                }, 1000);
                // The reply is delivered as CREAT_ORDER_SUCCESS; the handler treats a missing or
                // wrong-typed payload as a timeout.
                MusicVipDataHelper.getInstance().createOrder(vipCenterHandler.obtainMessage(CREAT_ORDER_SUCCESS), 
                    packageBean.getId(), packageBean.getDiscountPrice(), packageBean.getLevel());
            }
        };
        NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true, true, netWorkRunnable));
    }

    /**
     * Called after the order is confirmed paid. Clearing the stored order number, product id and
     * duration stops the next onCreate from resuming a status refresh for this order.
     */
    public void refreshOrderSccess() {
        MusicPreference.setVipOrderNo(GnMusicApp.getInstance().getApplicationContext(), "");
        MusicPreference.setVipProductId(GnMusicApp.getInstance().getApplicationContext(), "");
        MusicPreference.setVipProductExprition(GnMusicApp.getInstance(), "");
        // 刷新会员信息
        // refreshVipInfo runs on a pool thread and refreshes the header and shows the success
        // dialog once the updated VIP info is stored.
        refreshVipInfo();
    }
    
    /**
     * Reloads the packages so that fresh rows with enabled buttons replace the disabled ones, then
     * hides the spinner.
     */
    public void refreshOrderFailed() {
        loadingPackageInfo();
        dismissOpenBtnLoading();
    }

    /**
     * Chooses between the blocked view and the package tabs. The blocked view is shown only when
     * the limit type is not unrestricted (literal 1) and stored VIP info exists and reports
     * isVipInvalid.
     */
    public void updatePackageLayout(MusicVipPricingPackageInfo pricingPackageInfo) {
        packageLimitType = pricingPackageInfo.getLimitType();
        MusicVipInfo musicVipInfo = MusicVipDataHelper.getInstance().getVipInfo();
        if (musicVipInfo != null && packageLimitType != 1 && musicVipInfo.isVipInvalid()) {
            unableOpenLayout.setVisibility(View.VISIBLE);
            mLoadDataLayout.setVisibility(View.GONE);
            DisplayImageOptions options = ImageLoaderOptions.getInstance().getOnlineImageLoaderOptions();
            ImageLoader.getInstance().displayImage(pricingPackageInfo.getWarnMessage().getWarnPicUrl(), unableOpenIcon, options);
            unableOpenMess.setText(pricingPackageInfo.getWarnMessage().getMessage());
        } else {
            // Only the first two package groups are used, as the left and right tabs. With fewer
            // than two groups the rows keep their earlier content, but the left tab is still
            // selected.
            if (pricingPackageInfo.getPackageInfo().size() >= 2) {
                MusicVipPricingPackageInfo.PackagesInfoBean leftPackagesInfoBean = pricingPackageInfo.getPackageInfo().get(0);
                List<MusicVipPricingPackageInfo.PackagesInfoBean.PackageBean>leftPackageItems = pricingPackageInfo.getPackageInfo().get(0).getPackageAttars();
                firstPrivilageName = leftPackagesInfoBean.getPrivilegeBean().getPrivilegeName();
                firstPackageName.setText(leftPackagesInfoBean.getCobomName());
                leftUseTerms = leftPackagesInfoBean.getUserterm();
                leftPrivilegeListBean = leftPackagesInfoBean.getPrivilegeBean();
                
                MusicVipPricingPackageInfo.PackagesInfoBean rightPackagesInfoBean = pricingPackageInfo.getPackageInfo().get(1);
                List<MusicVipPricingPackageInfo.PackagesInfoBean.PackageBean>rightPackageItems = pricingPackageInfo.getPackageInfo().get(1).getPackageAttars();
                secondPrivilageName = rightPackagesInfoBean.getPrivilegeBean().getPrivilegeName();
                secondPackageName.setText(rightPackagesInfoBean.getCobomName());
                rightUseTerms = rightPackagesInfoBean.getUserterm();
                rightPrivilegeListBean = rightPackagesInfoBean.getPrivilegeBean();
                
                // Clearing both containers before refilling stops a reload from appending
                // duplicate rows.
                leftPackageViewsLayout.removeAllViews();
                rightPackageViewsLayout.removeAllViews();
                updatePackageInfo(leftPackageItems, leftPackageViewsLayout);
                updatePackageInfo(rightPackageItems, rightPackageViewsLayout);
            }
            setLeftPackageViewsClick();
        }
    }
    
    /**
     * Inflates one row per package, adds it to the given container and registers it in
     * packageItemsViews. The list must be non-null, and an empty list adds nothing.
     */
    private void updatePackageInfo(List<MusicVipPricingPackageInfo.PackagesInfoBean.PackageBean>packageItems,
            LinearLayout viewsLayout) {
        if (packageItems.size() == 0) {
            return;
        }
        for (final MusicVipPricingPackageInfo.PackagesInfoBean.PackageBean packageBean : packageItems) {
            View itemsView = LayoutInflater.from(this).inflate(R.layout.vip_package_info_itemlayout, null);
            TextView timeTv = (TextView) itemsView.findViewById(R.id.vip_time_tv);
            TextView priceTv = (TextView) itemsView.findViewById(R.id.vip_price_tv);
            RelativeLayout openLayout = (RelativeLayout) itemsView.findViewById(R.id.vip_open_btn);
            TextView openTv = (TextView) itemsView.findViewById(R.id.open_vip_tv);
            LogUtil.i(TAG, "MusicVipInfo = "+MusicVipDataHelper.getInstance().getVipInfo());
            // The button reads renew only when stored VIP info is valid and an account is logged
            // in; in every other case it reads open.
            if (MusicVipDataHelper.getInstance().getVipInfo() != null &&
                    MusicVipDataHelper.getInstance().getVipInfo().isVipValid() && Loginer.getInstance().isAccountLogin()) {
                openTv.setText(getResources().getString(R.string.vip_renew));
            } else {
                openTv.setText(getResources().getString(R.string.open_vip));
            }
            // The duration is followed by a unit string, and the price string is followed by the
            // discount price, so the row text comes from server values plus localized affixes.
            timeTv.setText(packageBean.getExprition() + getString(R.string.vip_package_item_data));
            priceTv.setText(getString(R.string.vip_package_item_price) + packageBean.getDiscountPrice());
            openLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When logged in, an order starts only if stored VIP info exists and the limit
                    // type is not no-renew. No-renew shows a dialog instead, and missing VIP info
                    // makes the click do nothing. When logged out, the click starts a login that
                    // reports back through vipCenterHandler.
                    if (Loginer.getInstance().isAccountLogin()) {
                        if (MusicVipDataHelper.getInstance().getVipInfo() != null) {
                            if (packageLimitType == LIMITTYPE_NOT_RENEW) {
                                showUnableRenewDialog();
                            } else {
                                // The product is recorded before the order is created, so that
                                // showOpenBtnLoading and the payment success callback refer to
                                // this package.
                                productId = packageBean.getId();
                                productExprition = packageBean.getExprition();
                                createOrder(packageBean);
                            }
                        }
                    } else {
                        NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true, new Runnable() {
                            @Override
                            public void run() {
                                Loginer.getInstance().loginIn(vipCenterHandler);
                            }
                        }));
                    }
                }
            });
            viewsLayout.addView(itemsView);
            packageItemsViews.put(packageBean.getId(), itemsView);
        }
    }

    /**
     * Fills privilege slot i from entry i of the list. A null bean leaves every slot with its
     * earlier content. Each slot's children are replaced, so switching tabs does not stack items.
     */
    private void updatePackagePrivileges(MusicVipPricingPackageInfo.PackagesInfoBean.PrivilegeListBean privilegeListBean) {
        if (privilegeListBean != null) {
            DisplayImageOptions sUilOptions = ImageLoaderOptions.getInstance().getOnlineImageLoaderOptions();
            for (int i = 0; i < privilegeListBean.getPrivilegeList().size(); i++) {
                MusicVipPricingPackageInfo.PackagesInfoBean.PrivilegeListBean.PrivilegeBean levelBean =
                        privilegeListBean.getPrivilegeList().get(i);
                View itemLayout = LayoutInflater.from(GnMusicApp.getInstance()).inflate(R.layout.vip_center_privilege_itemlayout,null);
                TextView title = (TextView) itemLayout.findViewById(R.id.vip_privilege_title);
                TextView secondaryTitle = (TextView) itemLayout.findViewById(R.id.vip_privilege_explaintv);
                ImageView privilegeImage = (ImageView) itemLayout.findViewById(R.id.vip_privilege_image);
                title.setText(levelBean.getTitle());
                // The subtitle is HTML and is rendered as styled text rather than raw markup.
                Spanned audition_explain = Html.fromHtml(levelBean.getSubTitle());
                secondaryTitle.setText(audition_explain);
                ImageLoader.getInstance().displayImage(levelBean.getLogoUrl(), privilegeImage, sUilOptions);
                privilegeLayouts.get(i).removeAllViews();
                privilegeLayouts.get(i).addView(itemLayout);
            }
        }
    }
    
    // 格式如：<a href="..." target="_blank">《...》</a>
    private SpannableString getUserTermsLinkText(String originalHtmlText) {
        // Pulls the href value out of the anchor by hand and makes the text between the book-title
        // brackets clickable.
        LogUtil.d(TAG, "getUserTermsLinkText originalHtmlText=" + originalHtmlText);
        SpannableString displayedUserTermsText;
        if (TextUtils.isEmpty(originalHtmlText)) {
            LogUtil.e(TAG,"getUserTermsLinkText empty html text");
            displayedUserTermsText = new SpannableString("");
        } else {
            // Skips past href= and the opening quote. For <a href="u">《T》</a>, href= starts at 3,
            // so the URL starts at 3+5+1=9.
            int firstQuotationPos = originalHtmlText.indexOf("href=") + ("href=").length() + 1;
            int secondQuotationPos = firstQuotationPos + 1;
            // Scans forward to the closing quote. In the example, index 10 is the quote, so the
            // URL is the substring from 9 to 10, which is "u".
            while (secondQuotationPos < originalHtmlText.length()) {
                if (originalHtmlText.charAt(secondQuotationPos) == '"') {
                    break;
                }
                secondQuotationPos++;
            }
            final String url = originalHtmlText.substring(firstQuotationPos, secondQuotationPos);
            LogUtil.d(TAG, "getUserTermsLinkText url=" + url);
            // Overrides the default URLSpan click so that the link opens in the app's web view
            // through JumpUtils.
            URLSpan urlSpan = new URLSpan(url) {
                @Override
                public void onClick(View widget) {
                    Intent intent = JumpUtils.getJumpWebViewIntent(url);
                    startActivity(intent);
                }
            };
            // Html.fromHtml drops the tags, leaving "《T》" in the example. The span runs from the
            // index of 《 (0) to one past 》 (3), so both brackets are clickable.
            String displayedText = Html.fromHtml(originalHtmlText).toString();
            int clickStartPos = displayedText.indexOf('《');
            int clickEndPos = displayedText.indexOf('》') + 1;
            displayedUserTermsText = new SpannableString(displayedText);
            displayedUserTermsText.setSpan(urlSpan, clickStartPos, clickEndPos, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        return displayedUserTermsText;
    }
    
    /**
     * Selects the left tab. It attaches the left rows and terms, fills the privilege slots from
     * the left group, and styles the first tab as selected and the second as normal. The
     * 0xcc000000 terms color is a partly transparent black and is set only here.
     */
    private void setLeftPackageViewsClick() {
        useTermsTv.setTextColor(0xcc000000);
        useTermsTv.setText(getUserTermsLinkText(leftUseTerms));
        // LinkMovementMethod is what sends touches on the TextView to its URLSpan; without it the
        // terms link cannot be clicked.
        useTermsTv.setMovementMethod(LinkMovementMethod.getInstance());
        packageListLayout.removeAllViews();
        packageListLayout.addView(leftPackageViewsLayout);
        privilegeName.setText(firstPrivilageName);
        updatePackagePrivileges(leftPrivilegeListBean);
        firstPackageLayout.setBackground(getResources().getDrawable(R.drawable.vip_packagename_btnback_select));
        firstPackageCheckImg.setVisibility(View.VISIBLE);
        firstPackageName.setTextColor(getResources().getColor(R.color.vip_orange_tvcolor));
        secondPackageLayout.setBackground(getResources().getDrawable(R.drawable.vip_packagename_btnback_normal));
        secondPackageCheckImg.setVisibility(View.GONE);
        secondPackageName.setTextColor(getResources().getColor(R.color.vip_gray_tvcolor));
    }
    
    /**
     * Mirrors setLeftPackageViewsClick for the right group. The terms color is not set here and
     * keeps the value set by the left tab.
     */
    private void setRightPackageViewsClick() {
        useTermsTv.setText(getUserTermsLinkText(rightUseTerms));
        useTermsTv.setMovementMethod(LinkMovementMethod.getInstance());
        packageListLayout.removeAllViews();
        packageListLayout.addView(rightPackageViewsLayout);
        privilegeName.setText(secondPrivilageName);
        updatePackagePrivileges(rightPrivilegeListBean);
        secondPackageLayout.setBackground(getResources().getDrawable(R.drawable.vip_packagename_btnback_select));
        secondPackageCheckImg.setVisibility(View.VISIBLE);
        secondPackageName.setTextColor(getResources().getColor(R.color.vip_orange_tvcolor));
        firstPackageLayout.setBackground(getResources().getDrawable(R.drawable.vip_packagename_btnback_normal));
        firstPackageCheckImg.setVisibility(View.GONE);
        firstPackageName.setTextColor(getResources().getColor(R.color.vip_gray_tvcolor));
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.vip_firstpackage_layout:
            setLeftPackageViewsClick();
            break;
        case R.id.vip_secondpackage_layout:
            setRightPackageViewsClick();
            break;
        default:
            break;
        }
    }

    // 设置用户信息Layout
    private void refreshUserLayout() {
        if (Loginer.getInstance().isAccountLogin()) {
            MusicVipInfo musicVipInfo = MusicVipDataHelper.getInstance()
                    .getVipInfo();
            if (musicVipInfo != null && musicVipInfo.isVipValid()) {
                // 是会员并且未过期
                setUserVipStateLayout(musicVipInfo);
                String time = DateTimeUtils.parseDateToString(musicVipInfo.getVipEndDate());
                userSecondaryTipsTv.setText(getResources().getString(R.string.vip_validity_until, time));
            } else if (musicVipInfo != null && !musicVipInfo.isVipInvalid()) {
                // 是会员并已过期
                setUserVipStateLayout(musicVipInfo);
                userSecondaryTipsTv.setText(getResources().getString(R.string.vip_outdate) + 
                        musicVipInfo.getOutDates() + getResources().getString(R.string.vip_days));
            } else {
                // 普通用户
                setUserNotVipStateLayout();
            }
        } else {
            userNameTv.setText(getResources().getString(R.string.login_regist));
            userSecondaryTipsTv.setText(getResources().getString(R.string.user_unlogin_secondary_tips));
            userIcon.setImageDrawable(getResources().getDrawable(R.drawable.vip_user_unlogin_icon));
            userInfoLayout.setBackgroundColor(getResources().getColor(R.color.vip_light_gray_backcolor));
            downloadCountProgress.setVisibility(View.GONE);
            userVipIcon.setVisibility(View.GONE);
            userInfoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true, new Runnable() {
                        @Override
                        public void run() {
                            Loginer.getInstance().loginIn(vipCenterHandler);
                        }
                    }));
                }
            });
        }
    }

    /**
     * Styles the header for a member. It also asks for the used download count, which arrives as
     * GET_VIP_DOWNLOADED_COUNT and fills the progress bar, whose maximum is the monthly limit.
     */
    private void setUserVipStateLayout(MusicVipInfo musicVipInfo) {
        // 获取已下载次数
        MusicVipDataHelper.getInstance().requestVipDownloadUsedCount(vipCenterHandler.obtainMessage(GET_VIP_DOWNLOADED_COUNT));
        String nickNameString = MusicPreference.getUserNickName(GnMusicApp.getInstance());
        // A nickname stored as null or as the literal text "null" is not shown, and the name view
        // keeps its earlier text.
        if (nickNameString != null && !nickNameString.equals("null")) {
            userNameTv.setText(nickNameString);
        }
        userInfoLayout.setBackground(getResources().getDrawable(R.drawable.vip_user_login_infoback));
        userNameTv.setTextColor(getResources().getColor(R.color.vip_white_name_tvcolor));
        userSecondaryTipsTv.setTextColor(getResources().getColor(R.color.vip_white_secondarytitle_tvcolor));
        downloadCountProgress.setVisibility(View.VISIBLE);
        userVipIcon.setVisibility(View.VISIBLE);
        downloadCountProgress.setProgressMax(musicVipInfo.getMonthlyLimitCount());
        int vipIconId = MusicVipDataHelper.getInstance().getUserVipIcon();
        if (vipIconId != 0) {
            userVipIcon.setImageDrawable(getResources().getDrawable(vipIconId));
        }
        // Enlarges the avatar to 48 dp square with a 16 dp start margin and a 6 dp end margin;
        // dip2px converts these to pixels for this screen.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)userIcon.getLayoutParams();
        layoutParams.height = DisplayUtils.dip2px(this,48);
        layoutParams.width = DisplayUtils.dip2px(this,48);
        layoutParams.setMarginStart(DisplayUtils.dip2px(this,16));
        layoutParams.setMarginEnd(DisplayUtils.dip2px(this,6));
        userIcon.setLayoutParams(layoutParams);
        ImageUtil.setLocalBitmapFileAsCircleImage(userIcon, musicVipInfo.getIconUrl(), R.drawable.vip_user_unlogin_icon, false);
    }

    private void setUserNotVipStateLayout() {
        // For example, uid 42 gives ICON_FOLDER + "42_user_icon.jpg". If that image cannot be
        // loaded, the unlogged-in drawable is passed in as the placeholder.
        String myIconPathString = ICON_FOLDER + MusicPreference.getUId(GnMusicApp.getInstance()) + "_user_icon.jpg";
        ImageUtil.setLocalBitmapFileAsCircleImage(userIcon, myIconPathString,
                R.drawable.vip_user_unlogin_icon, false);
        userNameTv.setText(MusicPreference.getUserNickName(GnMusicApp.getInstance()));
        userSecondaryTipsTv.setText(getResources().getString(R.string.user_login_notvip_secondary_tips));
        userInfoLayout.setBackgroundColor(getResources().getColor(R.color.vip_light_gray_backcolor));
        downloadCountProgress.setVisibility(View.GONE);
        userVipIcon.setVisibility(View.GONE);
    }
    
    /**
     * Runs once per purchase attempt, from the timer or from the handler. Dismissing the dialog
     * first sets the transaction to null, so the other path cannot start a second payment.
     */
    private void gotoAmigoPay(final VipCreateOrderInfo orderInfo) {
        LogUtil.d(TAG, "vip-purchase createOrder DONE " + mCreateOrderTransaction.hashCode());
        dismissOrderCreateDialog();
        try {
            if ((null == orderInfo)) {
                LogUtil.e(TAG, "vip-purchase gotoAmigoPay invalid params");
                return;
            }
            // If the order reply says the package info is out of date, the packages are reloaded
            // instead of paying with stale prices.
            if (orderInfo.isPackageInfoOutOfDate()) {
                LogUtil.e(TAG, "vip-purchase gotoAmigoPay package info out of date");
                loadingPackageInfo();
                return;
            }

            // The order object's hash serves only as a tag that links the START, DONE and FAILED
            // log lines of one payment.
            final int purchaseToken = orderInfo.hashCode();
            LogUtil.i(TAG, "vip-purchase gotoAmigoPay START " + purchaseToken);
            String orderInfoString = orderInfo.getCreateOrderResponce();
            if (TextUtils.isEmpty(orderInfoString)) {
                LogUtil.e(TAG, "vip-purchase gotoAmigoPay orderInfoString is empty");
                return;
            }
            Bundle bundle = new Bundle();
            // The payment platform receives the raw order-creation response under the key
            // order_response_info.
            bundle.putString("order_response_info", orderInfoString);
            UnifiedPaymentPlatform.getInstance( GnMusicApp.getInstance()).pay(VipCenterActivity.this, bundle, new UnifiedPayCallback() {
                @Override
                public void onSuccess() {
                    LogUtil.d(TAG, "vip-purchase gotoAmigoPay DONE " + purchaseToken);
                    LogUtil.d(TAG, "vip-purchase gotoAmigoPay DONE, orderNo=" + orderInfo.getOrderInfo().getOutOrderNo());
                    // Storing the order number, product id and duration before the status refresh
                    // lets a later onCreate resume the refresh if this page is closed.
                    MusicPreference.setVipOrderNo(GnMusicApp.getInstance(), orderInfo.getOrderInfo().getOutOrderNo());
                    MusicPreference.setVipProductId(GnMusicApp.getInstance(), productId);
                    MusicPreference.setVipProductExprition(GnMusicApp.getInstance(), productExprition);
                    refreshOrderStatus();
                }

                @Override
                public void onError(Exception e) {
                    // Every payment error, including a cancel, is shown to the user as a canceled
                    // order.
                    ToastUtils.showToast(R.string.vip_order_canceled);
                    LogUtil.d(TAG, "vip-purchase gotoAmigoPay FAILED " + purchaseToken);
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            LogUtil.e(TAG, "vip-purchase gotoAmigoPay error happened");
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread pool. A null user from the SDK leaves the current VIP info untouched and
     * logs the error code. Either way the page is then refreshed on the main thread.
     */
    private void refreshVipInfo() {
        ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task() {
            @Override
            public Object executeTask() {
                String userId = MusicPreference.getUId(GnMusicApp.getInstance().getApplicationContext());
                String accountName = MusicPreference.getUserRegistName(GnMusicApp.getInstance().getApplicationContext());
                // Logs in to the SDK again on the pool thread to get the user's updated
                // membership; the stored VIP info is replaced only when a user comes back.
                User ultimateUser = UltimateMusic.getInstance().loginUltimateSdk(userId);
                if (ultimateUser != null) {
                    MusicVipInfo vipInfo = UltimateVipInfo.create(ultimateUser, accountName, Loginer.getUserAccountIconPath(userId));
                    MusicVipDataHelper.getInstance().updateVipInfo(vipInfo);
                } else {
                    LogUtil.d(TAG, "ultimate user info error " + UltimateMusic.getErrorCode(ultimateUser));
                }
                // UI work is posted to the handler's thread and is skipped when the page is no
                // longer alive. The header, packages, spinner and success dialog are all updated,
                // even when the SDK returned no user.
                vipCenterHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (MusicUtils.isActivityAlive(VipCenterActivity.this)) {
                            refreshUserLayout();
                            loadingPackageInfo();
                            dismissOpenBtnLoading();
                            showOrderSuccessDialog();
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Called on every order-status reply. It disables the open button on every row, and on the row
     * whose id matches productId it also shows the spinner and the opening text. With no pending
     * product it does nothing.
     */
    private void showOpenBtnLoading() {
        if (productId == null || "".equals(productId)) {
            return;
        }
        for (Map.Entry<String, View> entry : packageItemsViews.entrySet()) {
            View itemLayout = entry.getValue();
            final RelativeLayout openLayout = (RelativeLayout) itemLayout.findViewById(R.id.vip_open_btn);
            openLayout.setClickable(false);
            openLayout.setBackground(getResources().getDrawable(R.drawable.vip_package_disablebtn_back));
            if (entry.getKey().equals(productId)) {
                TextView openTv = (TextView) itemLayout.findViewById(R.id.open_vip_tv);
                openVipProgressBar =(ProgressBar) itemLayout.findViewById(R.id.open_loading_progressbar);
                openVipProgressBar.setVisibility(View.VISIBLE);
                openTv.setText(getResources().getString(R.string.opening_vip));
            }
        }
    }
    
    private void dismissOpenBtnLoading() {
        if (openVipProgressBar != null) {
            openVipProgressBar.setVisibility(View.GONE);
        }
    }
    
    private void showCreateDialog() {
        // Non-cancelable, so the user cannot dismiss it while the order is being created; only
        // dismissOrderCreateDialog closes it.
        createOrderDialog = new AmigoProgressDialog(this, 7);
        createOrderDialog.setMessage(getResources().getString(R.string.create_order_dialog_mess));
        createOrderDialog.setCancelable(false);
        createOrderDialog.show();
    }
    
    /**
     * Also sets mCreateOrderTransaction to null, which ends the current attempt: a later timer or
     * order reply then finds no transaction and does not pay.
     */
    private void dismissOrderCreateDialog() {
        if (createOrderDialog != null) {
            createOrderDialog.dismiss();
            createOrderDialog = null;
        }
        mCreateOrderTransaction = null;
    }
    
    private void showOrderSuccessDialog() {
        AmigoAlertDialog.Builder openSuccessDialog = new AmigoAlertDialog.Builder(this);
        openSuccessDialog.setCancelable(false);
        MusicVipInfo musicVipInfo = MusicVipDataHelper.getInstance().getVipInfo();
        // Without stored VIP info the end date is an empty string, and the message still shows the
        // purchased duration.
        String time = musicVipInfo != null ? DateTimeUtils.parseDateToString(musicVipInfo.getVipEndDate()) : "";
        openSuccessDialog.setTitle(getResources().getString(R.string.dialog_open_success_title));
        openSuccessDialog.setMessage(String.format(getResources().getString(R.string.dialog_open_mess),
                productExprition, time));
        openSuccessDialog.setPositiveButton(getResources().getString(R.string.dialog_sure), null);
        openSuccessDialog.create().show();
    }
    
    private void showUnableRenewDialog() {
        AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getResources().getString(R.string.dialog_unable_renew_title));
        builder.setMessage(getResources().getString(R.string.dialog_unable_renew_mess));
        builder.setPositiveButton(getResources().getString(R.string.dialog_unable_renew_sure), null);
        builder.create().show();
    }
    
    /**
     * Starts in the loading state; any reload request, such as after a no-network state, repeats
     * the package request.
     */
    private void initLoadDataLayout() {
        mLoadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
        mLoadDataLayout.setAllTipTextColor(SkinMgr.getInstance().getLoadDataLayoutFontColorResID());
        mLoadDataLayout.setOnReloadListener(new LoadDataLayout.OnReloadListener() {
            @Override
            public void onReload(View v, int status) {
                loadingPackageInfo();
            }
        });
        mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     * Messages that arrive after the activity has gone or finished are logged and dropped.
     */
    private static class VipCenterHandler  extends Handler {
        private WeakReference<VipCenterActivity> mVipHandlerRef;

        public VipCenterHandler(VipCenterActivity activity) {
            mVipHandlerRef = new WeakReference<VipCenterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VipCenterActivity vipCenterActivity = mVipHandlerRef.get();
            if (!MusicUtils.isActivityAlive(vipCenterActivity)) {
                LogUtil.d(TAG, "handleMessage Activity already gone");
                return;
            }
            switch (msg.what) {
            case MSG_LOGIN_SUCCEED:
            case MSG_LOGIN_FAIL:
                vipCenterActivity.refreshUserLayout();
                break;
            case GET_PACKAGE_INFO:
                // A null payload switches the loading view to its empty state, and its reload
                // listener can retry.
                MusicVipPricingPackageInfo pricingPackageInfo = (MusicVipPricingPackageInfo) msg.obj;
                if (pricingPackageInfo != null) {
                    vipCenterActivity.mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
                    vipCenterActivity.updatePackageLayout(pricingPackageInfo);
                } else {
                    vipCenterActivity.mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
                }
                break;
            case CREAT_ORDER_SUCCESS:
                // A reply needs a live transaction and a VipCreateOrderInfo payload. Otherwise a
                // timeout toast is shown and the attempt ends. A valid reply that comes before the
                // timer is only stored for the timer to use.
                final CreateOrderTransaction transaction = vipCenterActivity.mCreateOrderTransaction;
                if (transaction != null && (msg.obj instanceof VipCreateOrderInfo)) {
                    VipCreateOrderInfo orderInfo = (VipCreateOrderInfo) msg.obj;
                    transaction.orderInfo = orderInfo;
                    if (transaction.progressBarDone) {
                        vipCenterActivity.gotoAmigoPay(orderInfo);
                    }
                } else {
                    LogUtil.e(TAG, "vip-purchase createOrder order created null " +
                            (transaction != null ? transaction.hashCode() : 0));
                    ToastUtils.showToast(R.string.vip_create_order_timeout);
                    vipCenterActivity.dismissOrderCreateDialog();
                }
                break;
            case REFRESH_ORDER_STATUS:
                // orderStatus 0 (unpaid) hands the next refresh to VipCenterManager. Status 1 with
                // getStatus 1 completes the purchase, and status 1 with any other value is
                // refreshed again. Status 2 takes the failure path. Other values, and payloads of
                // any other type, change nothing beyond the disabled buttons.
                vipCenterActivity.showOpenBtnLoading();
                if (msg.obj instanceof VipOrderStateBean) {
                    VipOrderStateBean orderStateBean = (VipOrderStateBean) msg.obj;
                    switch (orderStateBean.getOrderStatus()) {
                    case 0:
                        // 待支付
                        VipCenterManager.getInstance().refreshOrderStatus();
                        break;
                    case 1:
                        // 已支付
                        if (orderStateBean.getStatus() == 1) {
                            vipCenterActivity.refreshOrderSccess();
                        } else {
                            VipCenterManager.getInstance().refreshOrderStatus();
                        }
                        break;
                    case 2:
                        // 支付失败
                        vipCenterActivity.refreshOrderFailed();
                        break;
                    }
                }
                break;
            case GET_VIP_DOWNLOADED_COUNT:
                // Only an Integer payload updates the used download count; anything else leaves
                // the bar unchanged.
                if (msg.obj instanceof Integer) {
                    vipCenterActivity.downloadCountProgress.setProgress((Integer) msg.obj);
                }
                break;
            }
        }
    }
}
