/*
 * Shows the ringtones ordered by the phone number passed in the intent and lets the user choose a
 * default or open the service. onCreate takes one of three paths. With needCheck, it shows the
 * list with a loading footer and first asks whether the service is open. With isOpenVip, it loads
 * the list directly. Otherwise it shows the empty layout with an open link. Each server reply
 * arrives in the inner handler, which updates the adapter or switches the empty-state views. The
 * open flow runs from a confirm dialog to a non-cancelable progress dialog, and that progress
 * dialog is dismissed when the open reply arrives.
 */
package com.android.music.unicom;

import amigoui.app.AmigoAlertDialog;
import amigoui.app.AmigoProgressDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.AsyncOnlineQueryHandler;
import com.umeng.analytics.MobclickAgent;

public class UnicomOrderedActivity extends MusicBaseActivity {
    private static final String TAG = "UnicomOrderedActivityTag";

    /**
     * Result code that each completion callback treats as success.
     */
    private static final String RES_SUCCESS = "000000";

    /**
     * Default-query result code that triggers the toast saying no default ring exists.
     */
    private static final String RES_NO_DEFAULT = "400029";

    /**
     * Request tokens passed with each async call to tag the request.
     */
    protected static final int TOKEN_UNICOM_QUERY_DEFAULT = 100;
    protected static final int TOKEN_UNICOM_GET_ORDERED_LIST = 101;
    protected static final int TOKEN_UNICOM_SET_DEFAULT = 102;
    protected static final int TOKEN_UNICOM_CHECK_OPEN = 103;
    protected static final int TOKEN_UNICOM_OPEN = 104;
    /**
     * Read directly by the adapter when it sends requests, so both must be set before any request
     * goes out.
     */
    protected String mServerUrl;
    protected String mPhoneNumber;
    /**
     * Parsed from the list reply's total count; the adapter compares its loaded size against it to
     * stop paging.
     */
    protected int mOrderedTotalCount;
    /**
     * Built in onCreate before any adapter exists, because the adapter sends all its requests
     * through it.
     */
    protected UnicomOrderAsyncHandler mAsyncHandler;
    /**
     * Created only on the needCheck and isOpenVip paths and stays null on the not-open path, which
     * is why the callbacks check it.
     */
    private UnicomOrderAdapter mAdapter;
    
    private AutoRefreshListView mListView;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyText;
    private TextView mOpenText;
    
    private ImageButton mBackButton;
    private TextView mTitleText;
    private RelativeLayout mRootLayout;
    private LayoutInflater mInflater;
    private Context mContext;
    private AmigoProgressDialog mOpeningDialog;
    private boolean isNeedCheck;
    private boolean isOpenVip ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the inflater, the handler and the toasts.
        mContext = getApplicationContext();
        mInflater = LayoutInflater.from(mContext);
        mServerUrl = RingToneUtils.getGionServerUrl();
        mAsyncHandler = new UnicomOrderAsyncHandler(mContext);
        setContentView(R.layout.unicom_ordered_activity);
        // The intent is parsed and the views are bound before branching, because each branch reads
        // the flags and touches the views.
        parseIntent();
        initLayout();
        if(isNeedCheck){
            mEmptyLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // When the list reports exactly one entry, that entry is removed as a leftover footer
            // before a fresh one is set.
            int footerViewCount = mListView.getCount();
            if(footerViewCount == 1){
                mListView.removeFooterView(mListView.getChildAt(0));
            }
            View footERView = createFooterView();
            mListView.setFooterView(footERView);
            mAdapter = new UnicomOrderAdapter(this, mListView);
            mListView.bindContentAdapter(mAdapter);
            // On this path the adapter is attached without initialise; the first page is requested
            // only after the check reply reports state 1.
            mListView.setAdapter(mAdapter);
            mListView.updateFootViewState2(true, true);
            mAdapter.startCheck();
        }else if(isOpenVip){
            mEmptyLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            int footerViewCount = mListView.getCount();
            if(footerViewCount == 1){
                mListView.removeFooterView(mListView.getChildAt(0));
            }
            View footERView = createFooterView();
            mListView.setFooterView(footERView);
            mAdapter = new UnicomOrderAdapter(this, mListView);
            mListView.bindContentAdapter(mAdapter);
            // initialise attaches the adapter and sends the first page request together with the
            // default-ring query.
            mAdapter.initialise();
        }else{
            mEmptyLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            mEmptyText.setText(R.string.unicom_empty_text_not_open);
            mOpenText.setVisibility(View.VISIBLE);
        }
    }
    
    private View createFooterView(){
        View footerView = mInflater.inflate(R.layout.auto_refresh_list_foot,null);
        TextView mFootLoadTxt = (TextView) footerView.findViewById(R.id.downloading);
        String mFootTxt = getString(R.string.loading);
        mFootLoadTxt.setText(mFootTxt);
        // setTextSize with a bare number uses scaled pixels, so this is 16sp.
        mFootLoadTxt.setTextSize(16);
        return footerView;
    }
    
    /**
     * Missing boolean extras read as false, so an intent with neither flag leads to the not-open
     * empty view.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        mPhoneNumber = intent.getStringExtra("number");
        isNeedCheck = intent.getBooleanExtra("needCheck", false);
        isOpenVip = intent.getBooleanExtra("isOpenVip", false);
    }
    
    private void initLayout(){
        mEmptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
        mEmptyText = (TextView)findViewById(R.id.empty_text);
        mOpenText = (TextView)findViewById(R.id.open_immed);
        mRootLayout = (RelativeLayout)findViewById(R.id.root);
        mBackButton = (ImageButton)findViewById(R.id.back);
        mTitleText = (TextView)findViewById(R.id.title);
        mBackButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mOpenText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Log.i(TAG,"mOpenText setOnClickListener");
                showOpenDialog();
            }
        });
        
        mTitleText.setText(R.string.unicom_setting_title);
        mListView = (AutoRefreshListView)findViewById(R.id.list);
    }
    private void showOpenDialog(){
        AmigoAlertDialog.Builder build = new AmigoAlertDialog.Builder(this);
        build.setTitle(R.string.unicom_open_prompt_title);
        String message = getString(R.string.unicom_open_prompt_message);
        // The number is put in by a literal replacement of "%s", not by format, so any other
        // placeholders in the string stay as they are.
        message = message.replace("%s", mPhoneNumber);
        build.setMessage(message);
        
        // A null listener means the negative button only dismisses the dialog.
        build.setNegativeButton(R.string.unicom_open_later, null);
        build.setPositiveButton(R.string.unicom_open_immediately, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mOpeningDialog = new AmigoProgressDialog(UnicomOrderedActivity.this);
                // The progress dialog cannot be cancelled by the user; only
                // onOpenUnicomNoVerifycodeComplete dismisses it.
                mOpeningDialog.setCancelable(false);
                mOpeningDialog.setCanceledOnTouchOutside(false);
                mOpeningDialog.setMessage(getString(R.string.unicom_openning));
                mOpeningDialog.show();
                mAsyncHandler.startUnicomOpenNoVerifyCode(UnicomOrderedActivity.TOKEN_UNICOM_OPEN, mServerUrl, mPhoneNumber);
            }
        });
        AmigoAlertDialog dialog = build.create();
        dialog.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        // The statistics call is wrapped so that any Throwable from it, Errors included, is
        // printed and super.onResume still runs.
        try{
            if(AppConfig.getInstance().getUmengStatics()){
                MobclickAgent.onResume(this);
            }
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        super.onResume();
    }


    @Override
    protected void onPause() {
        try{
            if(AppConfig.getInstance().getUmengStatics()){
                MobclickAgent.onPause(this);
            }
        }catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        super.onPause();
    }


    /**
     * Receives the result of each request sent with the tokens above and routes it to the adapter
     * or to the empty-state views. A null reply means the request failed.
     */
    protected class UnicomOrderAsyncHandler extends AsyncOnlineQueryHandler {

        public UnicomOrderAsyncHandler(Context context) {
            super(context);
        }
        
        @Override
        protected void onUnicomGetOrderedListComplete(int token, UnicomRingJSONResponse info) {
            // A failed request shows a toast and turns the footer to its non-loading state;
            // mIsLoading in the adapter is not cleared here.
            if (info == null) {
                Toast.makeText(mContext, R.string.toast_get_order_list_network_exception,  Toast.LENGTH_SHORT).show();
                mListView.updateFootViewState(false);
            } else {
                // mTotalCount must be a decimal integer string; otherwise parseInt throws
                // NumberFormatException.
                mOrderedTotalCount = Integer.parseInt(info.mTotalCount);
                // A total of zero shows the not-ordered empty view without the open link, and the
                // page's items are not appended.
                if(mOrderedTotalCount == 0){
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mOpenText.setVisibility(View.GONE);
                    mListView.setVisibility(View.GONE);
                    mEmptyText.setText(R.string.unicom_empty_text_not_order);
                }else{
                    if (mAdapter != null) {
                        mAdapter.append(info.mRingList);
                    }
                }
                
                
            }
        }
        
        @Override
        protected void onUnicomQueryDefaultRingComplete(int token, ResponseInfo response) {
            if (response == null) {
                Toast.makeText(mContext, R.string.unicom_query_default_network_exception,  Toast.LENGTH_SHORT).show();
            } else {
                Log.i("AsyncOnlineQueryHandler", "resCode=" + response.getResCode());
                // On success the server's default id goes to the adapter. RES_NO_DEFAULT shows a
                // toast, and any other code is ignored.
                if (RES_SUCCESS.equals(response.getResCode())) {
                    String defaultTongId = response.getTongId();
                    if (mAdapter != null) {
                        mAdapter.setDefaultToneId(defaultTongId);
                    }
                } else if (RES_NO_DEFAULT.equals(response.getResCode())) {
                    Toast.makeText(mContext, R.string.unicom_ring_default_not_exist,  Toast.LENGTH_SHORT).show();
                }

            }
        }
        @Override
        protected void onUnicomSetDefaultComplete(int token, ResponseInfo response) {
            if (response == null) {
                Toast.makeText(mContext, R.string.unicom_set_default_ring_fail_net_error,  Toast.LENGTH_SHORT).show();
            } else {
                String resultCode = response.getResCode();
                // On success the adapter moves the check to the row tapped last; on failure the
                // flags are left unchanged.
                if (RES_SUCCESS.equals(resultCode)) {
                    Toast.makeText(mContext, R.string.unicom_set_default_ring,  Toast.LENGTH_SHORT).show();
                    if (mAdapter != null) {
                        mAdapter.showCurrentRingImage();
                    }
                } else {
                    Toast.makeText(mContext, R.string.unicom_set_default_ring_fail,  Toast.LENGTH_SHORT).show();
                }
            }
        }
        
        @Override
        public void networkInfo(int token, int state) {
        }
        
        @Override
        protected void onCheckUnicomComplete(int token, ResponseInfo info){
            mAdapter.isCheck = false;
            isOpenVip = false;
            if (info == null) {
                Toast.makeText(mContext, R.string.unicom_check_network_exception,  Toast.LENGTH_SHORT).show();
                mListView.updateFootViewState(false);
            } else if (RES_SUCCESS.equals(info.getResCode())) {
                // State 1 starts the first page and the default query, and state 0 shows the
                // not-open view. Any other state changes nothing.
                if(info.getState() == 1){
                    isOpenVip = true;
                    mAdapter.initialise();
                }else if(info.getState() == 0){
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mOpenText.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    mEmptyText.setText(R.string.unicom_empty_text_not_open);
                }
            } else if ("301001".equals(info.getResCode())) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mOpenText.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                mEmptyText.setText(R.string.unicom_empty_text_not_open);
            } else {
                // Any other code shows the raw code and message in a toast.
                mListView.updateFootViewState(true);
                Toast.makeText(mContext, info.getResCode() + ":" + info.getResMsg(), Toast.LENGTH_SHORT).show();
            }
        }
        
        @Override
        protected void onOpenUnicomNoVerifycodeComplete(int token, ResponseInfo info) {
            // Dismissed first so the progress dialog closes whatever the reply.
            mOpeningDialog.dismiss();
            if (info == null) {

                Toast.makeText(mContext, R.string.unicom_open_network_exception, Toast.LENGTH_SHORT).show();
            } else if (RES_SUCCESS.equals(info.getResCode())||"000001".equals(info.getResCode())) {
                Toast.makeText(mContext, R.string.unicom_crbt_open_normal_success, Toast.LENGTH_SHORT).show();
                mEmptyLayout.setVisibility(View.VISIBLE);
                mOpenText.setVisibility(View.GONE);
                mEmptyText.setText(R.string.unicom_empty_text_not_order);
            } else {
                Toast.makeText(mContext, R.string.toast_open_failed, Toast.LENGTH_SHORT).show();
            }
        }
    
    }
}
