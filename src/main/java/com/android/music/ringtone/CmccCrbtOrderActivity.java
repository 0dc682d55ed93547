/*
 * Drives a screen for ordering one ringtone. Loading runs as a chain. Without details in the
 * starting Intent, a prelisten request fills the price, number, validity and stream URL. A check
 * request follows; it is skipped straight to when the Intent already holds those details. A
 * background thread then reads a VIP status, and mHandler moves the result onto the UI thread,
 * where fillDetails builds the price panel and updateProgressDialog(true) unlocks it. Taps on the
 * order panel send one of three requests, chosen by mOpened, isVipActive and the VIP checkbox.
 * OrderAsyncHanlder callbacks answer with toasts and sometimes chain further requests.
 * MediaPlayerManager plays the preview and reports back through the MediaStatusListener methods.
 */
package com.android.music.ringtone;

import amigoui.app.AmigoActionBar;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.unicom.ResponseInfo;
import com.android.music.unicom.RingToneUtils;
import com.obtatec.appupgrade.common.utils.NetworkUtils;
import com.umeng.analytics.MobclickAgent;
import com.youju.statistics.YouJuAgent;

/**
 * Acts as the MediaStatusListener for the shared MediaPlayerManager, so playback events switch the
 * play icon and the buffering spinner.
 */
public class CmccCrbtOrderActivity extends MusicBaseActivity implements
        MediaStatusListener {
    private static final String TAG = "CmccCrbtOrderActivity";
    /**
     * Sent with every request to the server at mServerUrl, and passed on to CmccCrbtOrderService
     * after a VIP open.
     */
    private String mImsi;
    private String mServerUrl;
    private String mMusicId;
    private String mSongName;
    private String mSingerName;
    private String mFrom;
    private String mValidate;
    private String mNumber;
    /**
     * Per-ring price shown in the panel. It comes from the Intent extra "price" (default 0) or
     * from the prelisten response, and every total is built on it.
     */
    private int mPrice;
    /**
     * Preview stream address. When null, the play button does nothing, and a retry from the error
     * view restarts at prelisten instead of at check.
     */
    private String mOnlineUrl;
    /**
     * Chooses between a plain order and a one-key order in mOrderClickListener, and hides the
     * monthly fee in fillDetails when true. It starts false, and onCheckComplete sets it to false
     * again before each VIP query.
     */
    private boolean mOpened;
    /**
     * Set only in mHandler from the VIP status query. It picks the tip texts in updateVipRelatedUI
     * and is passed to startOneKeyOrder.
     */
    private boolean isVipActive = false;
    private AmigoActionBar mActionBar;
    private ImageView mPlayStateView;
    private ProgressBar mPlayBufferBar;
    private LinearLayout orderLayout, mPresentLayout;
    private FrameLayout mLoadLayout;
    /**
     * Looked up only inside fillDetails, so both stay null until details have loaded; the checkbox
     * listener relies on that null to ignore early changes.
     */
    private TextView order, totalPrice;
    private TextView mLoadingTip;
    private TextView mNetworkError;
    private LinearLayout mLoadingBlock;
    private Context mContext;
    private RelativeLayout mOrderVipBlock;
    private CheckBox mOrderVipCheckBox;

    /**
     * Created in onCreate before parseIntent, because parseIntent sends the first request through
     * it.
     */
    private OrderAsyncHanlder mAsyncHandler;
    private static final int EVENT_OPEN_VIP = 1;
    /**
     * Built while the activity is constructed, so it runs on the UI thread, and the VIP query
     * thread posts its result here to touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case EVENT_OPEN_VIP:
                // obj is 1 only when the status query returned 1. Otherwise obj is 0 and arg1
                // carries the price from the check response, which becomes the monthly fee.
                int vip = (Integer) msg.obj;
                if (vip == 1) {
                    // 会员已开通
                    isVipActive = true;
                    fillDetails(mOpened, 6);// 6元一个月
                } else {
                    // 会员未开通
                    isVipActive = false;
                    fillDetails(mOpened, msg.arg1);
                }
                // Only after the panel is filled are the loading overlay hidden and the order and
                // present areas enabled.
                updateProgressDialog(true, null);
                break;

            default:
                break;
            }
        }
    };

    private static final String ORDER_FAILED_CODE = "301013";
    private static final String RES_ALREADY_OPEN_VIP_CRBT = "2016";
    private static final String RES_ALREADY_OUT_OF_SERVICE = "2005";
    /**
     * Tokens passed with each request. The callbacks shown here take the token but branch only on
     * the response.
     */
    private static final int MSG_CRBT_CHECK = 100;
    private static final int MSG_CRBT_OPEN = 101;
    private static final int MSG_CRBT_ORDER = 102;
    private static final int MSG_CRBT_PRELISTEN = 103;
    private static final int MSG_OPNE_VIP = 104;
    private static final int MSG_CRBT_ONE_KEY_ORDER = 105;
    private static final String RES_QUERY_NOT_FOUND = "300003";
    private static final String RES_ALREADY_CUSTOM = "302011";
    // 歌曲不存在
    private static final String RES_SONG_NOT_FOUND = "999002";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views used by showProgressDialog and by the callbacks must be found before parseIntent,
        // which starts a request and shows the loading overlay at once.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        mContext = getApplicationContext();
        setContentView(R.layout.cmcc_crbt_order_layout);
        mAsyncHandler = new OrderAsyncHanlder(mContext);

        mOrderVipBlock = (RelativeLayout) findViewById(R.id.crbt_order_vip_block);
        mOrderVipCheckBox = (CheckBox) findViewById(R.id.crbt_order_checkbox);

        mLoadingTip = (TextView) findViewById(R.id.loading_tip);
        mLoadingBlock = (LinearLayout) findViewById(R.id.load_block);
        mLoadLayout = (FrameLayout) findViewById(R.id.load_layout);
        orderLayout = (LinearLayout) findViewById(R.id.crbt_order_panel);
        mPresentLayout = (LinearLayout) findViewById(R.id.present_layout);

        mNetworkError = (TextView) findViewById(R.id.network_error);
        mNetworkError.setOnClickListener(mNetworkErrorListener);

        parseIntent(getIntent());

        initTitle();
        // Tapping anywhere in the VIP row toggles the checkbox, which then fires the listener
        // below.
        mOrderVipBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOrderVipCheckBox
                        .setChecked(!mOrderVipCheckBox.isChecked());
            }
        });
        mOrderVipCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Until fillDetails has run, order and totalPrice are null, so a change
                        // before loading ends is only logged.
                        if (order == null || totalPrice == null) {
                            Log.i(TAG,
                                    "onCheckedChanged------order ==null || totalPrice==null");
                            return;
                        }
                        if (isChecked) {
                            order.setText(R.string.open_and_order);
                            // Checking the box adds 1 to the shown total, e.g. mPrice 3 shows 4
                            // checked and 3 unchecked, and the button text switches to
                            // open-and-order.
                            totalPrice.setText((mPrice + 1)
                                    + getString(R.string.total_price));
                        } else {
                            order.setText(R.string.order);
                            totalPrice.setText(mPrice
                                    + getString(R.string.total_price));
                        }
                    }
                });

    }

    @Override
    protected void onPause() {
        // Any preview still playing is stopped when the screen leaves the foreground, so audio
        // does not continue in the background.
        super.onPause();
        YouJuAgent.onPause(this);
        MediaPlayerManager manager = MediaPlayerManager.getInstance();
        if (manager.isPlaying()) {
            manager.stopPlay(true);
        }
        if (AppConfig.getInstance().getUmengStatics()) {
            MobclickAgent.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        YouJuAgent.onResume(this);
        if (AppConfig.getInstance().getUmengStatics()) {
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the shared player's resources when this screen goes away.
        MediaPlayerManager.getInstance().releaseMediaPlayer();
    }

    private void initTitle() {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.order);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * With a null Intent no request is sent and the loading overlay is never shown.
     */
    private void parseIntent(Intent intent) {
        if (intent != null) {
            mImsi = intent.getStringExtra("imsi");
            mServerUrl = intent.getStringExtra("serverUrl");
            mMusicId = intent.getStringExtra("musicId");
            mSongName = intent.getStringExtra("songName");
            mSingerName = intent.getStringExtra("singerName");
            mFrom = intent.getStringExtra("from");
            boolean hasDetails = intent.getBooleanExtra(
                    "hasDetails", false);
            // hasDetails means the caller already supplied validity, number, price and stream URL,
            // so the prelisten step can be skipped.
            if (hasDetails) {
                mValidate = intent
                        .getStringExtra("validate");
                mNumber = intent.getStringExtra("number");
                mPrice = intent.getIntExtra("price", 0);
                mOnlineUrl = intent.getStringExtra("url");
                Log.d(TAG, "start open check, mImsi = " + mImsi);
                mAsyncHandler.startCheck(MSG_CRBT_CHECK, mServerUrl, mImsi);
            } else {
                // Without details, onPrelistenComplete must first fill mValidate, mNumber, mPrice
                // and mOnlineUrl, and then it starts the check itself.
                mAsyncHandler.startPrelisten(MSG_CRBT_PRELISTEN, mServerUrl,
                        mImsi, mMusicId);
            }
            // Song and singer names come straight from the Intent, so they show at once while the
            // overlay waits for the server.
            displaySongInfo();
            showProgressDialog();
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to nearest: 40 dp at density 2.0
     * gives 80.5, cast to 80; at density 1.5 it gives 60.5, cast to 60.
     */
    private int dp2px(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
    
    private void displaySongInfo() {
        TextView song = (TextView) findViewById(R.id.order_song_name);
        TextView singer = (TextView) findViewById(R.id.order_singer_name);
        if (mSongName != null) {
            song.setText(mSongName);
        }
        if (mSingerName != null) {
            singer.setText(mSingerName);
        }
    }

    /**
     * Called from mHandler once the VIP status is known. It fills the panel, stores order and
     * totalPrice for the checkbox listener, and attaches the click listeners, so play, order and
     * present do nothing before this runs.
     */
    private void fillDetails(boolean isOpened, int monthPrice) {
        LinearLayout infoBlock = (LinearLayout) findViewById(R.id.info_block);
        TextView priceRingTone = (TextView) findViewById(R.id.price_ringtone);
        TextView crbtValidate = (TextView) findViewById(R.id.crbt_validate);
        TextView phoneNumber = (TextView) findViewById(R.id.phone_number_text);
        order = (TextView) findViewById(R.id.to_order);
        final TextView notOpenText = (TextView) findViewById(R.id.not_open_text);
        final LinearLayout crbtPriceBlock = (LinearLayout) findViewById(R.id.crbt_price_block);
        View priceMonthBlock = findViewById(R.id.price_month_layout);
        totalPrice = (TextView) findViewById(R.id.total_price);
        View playState = findViewById(R.id.play_button);
        mPlayStateView = (ImageView) findViewById(R.id.play_state);
        mPlayBufferBar = (ProgressBar) findViewById(R.id.crbt_buffer_progress);

        infoBlock.setVisibility(View.VISIBLE);
        priceRingTone.setText(mPrice + getString(R.string.order_price));
        phoneNumber.setText(getString(R.string.phone_number) + mNumber);
        crbtValidate.setText(mValidate);

        // When already opened, only the per-ring price counts toward the total, and the monthly
        // row is hidden.
        if (isOpened) {
            priceMonthBlock.setVisibility(View.GONE);
            totalPrice.setText(mPrice + getString(R.string.total_price));
            order.setText(R.string.order);
        } else {
            // Otherwise the monthly fee is added to the total, e.g. mPrice 2 and monthPrice 5 show
            // 7.
            priceMonthBlock.setVisibility(View.VISIBLE);
            TextView priceMonth = (TextView) findViewById(R.id.price_month);
            priceMonth.setText(monthPrice + getString(R.string.price_month));
            totalPrice
                    .setText((mPrice + monthPrice) + getString(R.string.total_price));
            order.setText(R.string.open_and_order);
            // Posted so the views are laid out before they move. Both rows slide down dp2px(40)
            // together over ANIMATION_DURING_TIME while the tip fades in.
            notOpenText.post(new Runnable() {

                @Override
                public void run() {
                    // 未开通提示和价格行同时下移，提示渐现
                    int distance = dp2px(40);
                    AnimatorSet s = new AnimatorSet();
                    ObjectAnimator notOpen = ObjectAnimator.ofFloat(notOpenText,
                            "translationY", 0, distance);
                    ObjectAnimator crbtPrice = ObjectAnimator.ofFloat(
                            crbtPriceBlock, "translationY", 0, distance);
                    notOpen.setInterpolator(new AccelerateDecelerateInterpolator());
                    crbtPrice.setInterpolator(new AccelerateDecelerateInterpolator());
                    s.playTogether(
                            notOpen,
                            ObjectAnimator.ofFloat(notOpenText, "alpha", 0, 1),
                            crbtPrice);
                    s.setDuration(ANIMATION_DURING_TIME);
                    s.start();
                }
            });
        }
        // Runs in both branches, so the tip texts and the VIP row match isVipActive whether or not
        // the animation plays.
        updateVipRelatedUI(notOpenText);
        playState.setOnClickListener(mPlayClickListener);
        orderLayout.setOnClickListener(mOrderClickListener);
        mPresentLayout.setOnClickListener(mPresentClickListener);
    }

    /**
     * The VIP checkbox row is shown only when VIP is active and mOpened is true. With VIP inactive
     * it is always hidden, so the checkbox cannot be reached then.
     */
    private void updateVipRelatedUI(final TextView notOpenText) {
        TextView priceMonthHead = (TextView) findViewById(R.id.price_month_head);
        if (isVipActive) {
            if (mOpened) {
                mOrderVipBlock.setVisibility(View.VISIBLE);
            }
            notOpenText.setText(R.string.crbt_not_open_vip_tip);
            priceMonthHead.setText(R.string.price_month_vip_head);
        } else {
            notOpenText.setText(R.string.crbt_not_open_tip);
            mOrderVipBlock.setVisibility(View.GONE);
            priceMonthHead.setText(R.string.price_month_head);
        }
    }

    private static final int ANIMATION_DURING_TIME = 1000;//毫秒为单位

    /**
     * Shows or hides the small spinner on the order panel. Each order tap turns it on, and each
     * order-related callback turns it off first.
     */
    private void setBufferStatus(boolean status) {
        ProgressBar orderProgress = (ProgressBar) findViewById(R.id.crbt_request_progress);
        orderProgress.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Toggles the preview. A started player is stopped; otherwise the player is initialised if
     * needed and started on mOnlineUrl, and the spinner stays up until onMediaStart or
     * onBufferingEnd restores the icon.
     */
    private View.OnClickListener mPlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checked before anything else, so with no network only a toast appears and the player
            // is untouched.
            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                Toast.makeText(mContext, R.string.no_network, Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            if (CmccCrbtOrderActivity.this.mOnlineUrl != null) {
                MediaPlayerManager mediaMgr = MediaPlayerManager.getInstance();
                if (mediaMgr.mediaPlayerStarted()) {
                    mediaMgr.stopPlay(true);
                } else {
                    if (!mediaMgr.isInitialised()) {
                        mediaMgr.initialise();
                    }
                    mediaMgr.startPlay(CmccCrbtOrderActivity.this.mOnlineUrl);
                    mediaMgr.registerMediaStatusListener(CmccCrbtOrderActivity.this);
                    mPlayStateView.setVisibility(View.GONE);
                    mPlayBufferBar.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private View.OnClickListener mPresentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //待实现，赠送彩铃

        }
    };

    /**
     * The toast is shown right after the request is queued, before any answer, and the result
     * toast comes later from the callback.
     */
    private View.OnClickListener mOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setBufferStatus(true);
            // When opened, a checked VIP box opens VIP with argument "3" and otherwise orders
            // directly. When not opened, one request opens and orders, carrying isVipActive.
            if (mOpened) {
                if (mOrderVipCheckBox.isChecked()) {
                    mAsyncHandler.openVip(MSG_OPNE_VIP, mServerUrl, mImsi,
                            "3");
                } else {
                    mAsyncHandler.startOrder(MSG_CRBT_ORDER, mServerUrl, mImsi,
                            mMusicId);
                }

            } else {
                mAsyncHandler.startOneKeyOrder(MSG_CRBT_ONE_KEY_ORDER,
                        mServerUrl, mImsi, mMusicId, isVipActive);
            }
            Toast.makeText(mContext, R.string.toast_order_request_sent,
                    Toast.LENGTH_SHORT).show();
        }
    };
    /**
     * Retries loading after a failure. A non-null mOnlineUrl means the song details are already
     * known, so only the check is repeated; otherwise the chain restarts at prelisten.
     */
    private View.OnClickListener mNetworkErrorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressDialog();
            if (CmccCrbtOrderActivity.this.mOnlineUrl != null) {
                mAsyncHandler.startCheck(MSG_CRBT_CHECK, mServerUrl, mImsi);

            } else {
                mAsyncHandler.startPrelisten(MSG_CRBT_PRELISTEN, mServerUrl,
                        mImsi, mMusicId);

            }

        }
    };

    /**
     * Playback has begun, so the spinner gives way to the icon, which now shows the stop image.
     */
    @Override
    public void onMediaStart() {
        mPlayBufferBar.setVisibility(View.GONE);
        mPlayStateView.setVisibility(View.VISIBLE);
        mPlayStateView.setImageResource(R.drawable.music_status_stop);

    }

    @Override
    public void onMediaStop() {
        mPlayStateView.setVisibility(View.VISIBLE);
        mPlayBufferBar.setVisibility(View.GONE);
        mPlayStateView.setImageResource(R.drawable.music_status_play);
    }

    @Override
    public void onMediaPause() {
    }

    @Override
    public void onMediaCompletion() {
        mPlayStateView.setVisibility(View.VISIBLE);
        mPlayBufferBar.setVisibility(View.GONE);
        mPlayStateView.setImageResource(R.drawable.music_status_play);
    }

    @Override
    public void onMediaInterrrupted() {
    }

    @Override
    public void onMediaProgress(int allTime) {
    }

    @Override
    public void onMediaPreparing() {
    }

    /**
     * Buffering mid-play swaps the icon for the spinner until onBufferingEnd.
     */
    @Override
    public void onBufferingStart() {
        mPlayStateView.setVisibility(View.GONE);
        mPlayBufferBar.setVisibility(View.VISIBLE);

    }

    @Override
    public void onBufferingEnd() {
        mPlayStateView.setVisibility(View.VISIBLE);
        mPlayBufferBar.setVisibility(View.GONE);

    }

    /**
     * Receives each request's result and updates the UI directly from it. As an inner class it
     * reads and writes the activity's fields and calls its helpers.
     */
    private class OrderAsyncHanlder extends AsyncHandler {

        public OrderAsyncHanlder(Context context) {
            super(context);
        }

        @Override
        protected void onCheckComplete(int token,
                CrbtResponseCommon responseCommon) {
            // A null response counts as a network failure and leaves the retry view in place. Any
            // response, even an unsuccessful one, moves on to the VIP query with its price.
            CmccCrbtResponse.CrbtOpenCheckResponse response = (CmccCrbtResponse.CrbtOpenCheckResponse) responseCommon;
            if (response == null) {
                Log.d(TAG, "check error");
                updateProgressDialog(false, null);
            } else {
                CmccCrbtOrderActivity.this.mOpened = false;
                final int price = response.getPrice();
                queryVipSwitcherState(price);
            }
        }

        /**
         * The status request runs on a new thread, and its outcome goes through mHandler, since
         * the views may only be touched on the UI thread.
         */
        private void queryVipSwitcherState(final int price) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Stays -1 unless the call returns a value, and any value other than 1 is
                    // treated as VIP not active.
                    int localServerStatusOfVip = -1;
                    localServerStatusOfVip = RequestService.getInstance()
                            .getLocalServerStatusOfVip(
                                    RingToneUtils.getGionServerUrl());

                    Message msg = mHandler.obtainMessage();
                    msg.what = EVENT_OPEN_VIP;
                    if (localServerStatusOfVip == 1) {
                        msg.obj = 1;

                    } else {
                        msg.obj = 0;
                        msg.arg1 = price;
                    }
                    Log.i(TAG, "localServerStatusOfVip="
                            + localServerStatusOfVip);
                    msg.sendToTarget();
                }
            }).start();
        }

        @Override
        protected void onOpenComplete(int token, CrbtResponseCommon response) {
            // An open failure is reported only when the request did not succeed and the code is
            // not "000001". Success, or that code, goes on to place the order.
            setBufferStatus(false);
            if (response == null) {
                Toast.makeText(mContext, R.string.toast_open_failed,
                        Toast.LENGTH_SHORT).show();
            } else if (!response.requestSuccess()
                    && !(response.getResCode().equals("000001"))) {
                Log.i(TAG, "result code=" + response.getResCode());
                Toast.makeText(mContext, R.string.toast_open_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                mAsyncHandler.startOrder(MSG_CRBT_ORDER, mServerUrl, mImsi,
                        mMusicId);
                Toast.makeText(mContext, R.string.crbt_open_normal_success,
                        Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * Success toasts and posts an order statistic. RES_ALREADY_CUSTOM and RES_QUERY_NOT_FOUND
         * each get their own message, and any other code is logged and shown as failed.
         */
        protected void onOrderComplete(int token, CrbtResponseCommon response) {
            setBufferStatus(false);
            if (response == null) {
                Toast.makeText(mContext, R.string.toast_order_network_exception,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (response.requestSuccess()) {
                    Toast.makeText(mContext, R.string.crbt_order_ringtone_success,
                            Toast.LENGTH_SHORT).show();
                    StatisticsUtils.postOrderCmccRingtoneComplete(mContext);
                } else if (RES_ALREADY_CUSTOM.equals(response.getResCode())) {
                    Toast.makeText(mContext, R.string.crbt_already_custom,
                            Toast.LENGTH_SHORT).show();
                } else if (RES_QUERY_NOT_FOUND.equals(response.getResCode())) {
                    Toast.makeText(mContext,
                            R.string.toast_query_not_found, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Log.i(TAG, "resCode=" + response.getResCode());
                    Toast.makeText(mContext, R.string.toast_order_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

        /**
         * Code "300005" gets the same success toast as a successful request.
         */
        protected void onOneKeyOrderComplete(int token,
                CrbtResponseCommon response) {
            setBufferStatus(false);
            if (response == null) {
                Toast.makeText(mContext, R.string.toast_one_key_order_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (response.requestSuccess()
                        || "300005".equals(response.getResCode())) {
                    Toast.makeText(mContext, R.string.crbt_one_key_order_success,
                            Toast.LENGTH_SHORT).show();

                } else {
                    Log.i(TAG, "onOneKeyOrderComplete, code="
                            + response.getResCode());
                    Toast.makeText(mContext, R.string.toast_one_key_order_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }

        }

        /**
         * Codes are logged only when present. "000000" starts CmccCrbtOrderService to finish the
         * order, RES_ALREADY_OPEN_VIP_CRBT orders right away here, and anything else is reported
         * as an open failure.
         */
        @Override
        protected void onOpenVipComplete(int token, ResponseInfo response) {
            setBufferStatus(false);
            if (response == null) {
                // 网络异常
                Toast.makeText(mContext,
                        R.string.toast_order_network_exception,
                        Toast.LENGTH_SHORT).show();
            } else {
                if (response.getResCode() != null) {
                    Log.i(TAG, "onOpenVipComplete,resCode="
                            + response.getResCode());
                    Log.i(TAG, "onOpenVipComplete,resMsg="
                            + response.getResMsg());
                }
                // 开通成功后启动订购服务
                if ("000000".equals(response.getResCode())) {
                    Toast.makeText(mContext, R.string.crbt_open_vip_success,
                            Toast.LENGTH_SHORT).show();
                    // The music id is sent under the key "mMusicId", unlike the "musicId" key this
                    // activity reads from its own Intent.
                    Intent serviceIntent = new Intent(mContext,
                            CmccCrbtOrderService.class);
                    serviceIntent.putExtra("imsi", mImsi);
                    serviceIntent.putExtra("mMusicId",
                            mMusicId);
                    startService(serviceIntent);
                } else if (RES_ALREADY_OPEN_VIP_CRBT.equals(response
                        .getResCode())) {
                    // 已开通VIP彩铃，可直接订制
                    Toast.makeText(mContext, R.string.crbt_already_open,
                            Toast.LENGTH_SHORT).show();
                    // Calls the handler's own startOrder, the same request mOrderClickListener
                    // sends for an opened user, so onOrderComplete reports the result.
                    startOrder(MSG_CRBT_ORDER, mServerUrl, mImsi, mMusicId);
                } else {
                    Toast.makeText(mContext, R.string.toast_open_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onPrelistenComplete(int token,
                CrbtResponseCommon responseCommon) {
            CmccCrbtResponse.CrbtPrelistenResponse response = (CmccCrbtResponse.CrbtPrelistenResponse) responseCommon;
            // A missing stream URL is treated like a failed request, since the preview and the
            // next steps depend on it.
            if (response == null || response.getStreamUrl() == null) {
                Log.d(TAG, "preslisten error");
                // Only a song-not-found response is passed on. Any other failure is passed as
                // null, so updateProgressDialog shows the retry view.
                updateProgressDialog(false, response != null
                        && RES_SONG_NOT_FOUND.equals(response.getResCode()) ? response : null);
            } else {
                CmccCrbtOrderActivity.this.mValidate = response
                        .getInvalidDate();
                CmccCrbtOrderActivity.this.mNumber = response.getMobileNum();
                CmccCrbtOrderActivity.this.mPrice = response.getPrice();
                CmccCrbtOrderActivity.this.mOnlineUrl = response.getStreamUrl();

                // Once the fields hold the song details, the check starts, and from there the path
                // is the same as when the Intent had details.
                mAsyncHandler.startCheck(MSG_CRBT_CHECK, mServerUrl, mImsi);
            }
        }
    }

    /**
     * Resets the overlay to its loading state and disables the order and present areas, so no
     * request can be sent while details load.
     */
    private void showProgressDialog() {
        mLoadLayout.setVisibility(View.VISIBLE);
        mLoadingBlock.setVisibility(View.VISIBLE);
        mLoadingTip.setText(R.string.downloading);
        mNetworkError.setVisibility(View.GONE);

        orderLayout.setEnabled(false);
        mPresentLayout.setEnabled(false);

    }

    /**
     * The three outcomes are success, hard failure and song not found.
     */
    private void updateProgressDialog(boolean success,
            CrbtResponseCommon responseCommon) {

        if (success) {
            mLoadLayout.setVisibility(View.GONE);
            orderLayout.setEnabled(true);
            mPresentLayout.setEnabled(true);
        } else {
            boolean isNotFound = false;
            if (responseCommon != null) {
                isNotFound = RES_SONG_NOT_FOUND.equals(responseCommon
                        .getResCode());
            }
            // A non-null response with any other code changes nothing, so the overlay stays as it
            // was; both callers pass only null or a not-found response.
            if (responseCommon == null || isNotFound) {
                mLoadLayout.setVisibility(View.VISIBLE);
                mPresentLayout.setEnabled(false);
                orderLayout.setEnabled(false);
                mNetworkError.setVisibility(View.VISIBLE);
                // For a missing song the error text is replaced, and the view is disabled so a tap
                // cannot start a retry.
                if (isNotFound) {
                    mNetworkError.setText(R.string.song_not_found);
                    mNetworkError.setEnabled(false);
                }
                mLoadingBlock.setVisibility(View.GONE);
            }
        }
    }

}
