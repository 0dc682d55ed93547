/*
 * Hosts the news stream as a ViewPager of per-channel fragments, with a tab indicator and an add
 * button that opens channel management. An InfoStreamController created in initEvent drives the
 * screen through the InfoStreamView methods, supplying channels, red-dot state and open and close
 * events. mCurrentFragment follows the visible page: exposure recording ends on the old fragment
 * and starts on the new one. Lifecycle events are recorded through InfoStream.record, and
 * onDestroy releases the shared network, image, manager and ad singletons.
 */
package com.obtatec.infostreamsdk.infostream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.obtatec.infostreamsdk.R;
import com.obtatec.infostreamsdk.adapter.StreamPagerStateAdapter;
import com.obtatec.infostreamsdk.fragment.BaseStreamFragment;
import com.obtatec.infostreamsdk.gioneeads.GioneeAdsManager;
import com.obtatec.infostreamsdk.imageloader.GNImageLoader;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.model.param.InfoStreamParam;
import com.obtatec.infostreamsdk.netinterface.NetInterfaceManager;
import com.obtatec.infostreamsdk.presenter.InfoStreamController;
import com.obtatec.infostreamsdk.util.log.LLog;
import com.obtatec.infostreamsdk.view.channel.ChannelManagerActivity;
import com.obtatec.infostreamsdk.view.stream.AllowScrollViewpager;
import com.obtatec.infostreamsdk.widget.StreamTabIndicator;

import java.util.ArrayList;
import java.util.List;

public class InfoStreamActivity extends FragmentActivity implements InfoStreamView {
    /**
     * Extra key under which InfoStream.start stores the serialized InfoStreamParam.
     */
    public static final String INFO_STREAM_PARAM = "info_stream_param";
    private static final String TAG = "InfoStreamActivity";
    private AllowScrollViewpager mStreamViewPager;
    private StreamTabIndicator mIndicator;
    private ImageView mAddIcon;
    private StreamPagerStateAdapter mStreamPagerAdapter;
    /**
     * Fragment of the visible page; it receives exposure, refresh and load-more calls.
     */
    private BaseStreamFragment mCurrentFragment;
    
    private InfoStreamController mInfoStreamController;
    /**
     * Last selected page index, sent to the channel manager screen.
     */
    private int mSelectedPosition;
    /**
     * Set by the controller; cleared and saved as false on the first tap of the add icon.
     */
    private boolean mIsChannelRedDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or Android rejects the window feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_info_stream);
        InfoStream.record(this,InfoStreamManager.RecordType.ONCREATE);
        initView();
        initEvent();
    }

    private void initView() {
        mStreamViewPager = (AllowScrollViewpager) findViewById(R.id.streamViewPager);
        mIndicator = (StreamTabIndicator) findViewById(R.id.streamIndicator);
        mAddIcon =(ImageView)findViewById(R.id.Stream_tab_add);
    }

    private void initEvent() {
        LLog.i("getStringExtra getIntent() : " + getIntent());
        final InfoStreamParam param = (InfoStreamParam) getIntent()
                .getSerializableExtra(InfoStreamActivity.INFO_STREAM_PARAM);
        LLog.i("getStringExtra param() : " + param);
        // Without a param the activity finishes and no controller is created.
        if (param == null) {
            finish();
            return;
        }
        InfoStreamManager.getInstance().setApplicationContext(this);
        mAddIcon.setOnClickListener(mClickListener);
        // Created last, so the views and click listener are ready when the controller calls back
        // into this view.
        mInfoStreamController = new InfoStreamController(this, param);
    }
    
    @Override
    public void setChannelRedDot(boolean isChannelIconRed) {
        mIsChannelRedDot = isChannelIconRed;
    }

    @Override
    public void refreshChannelRedDot(boolean isAddRed) {
        if(isAddRed){
            mAddIcon.setImageResource(R.drawable.stream_add_red);
        }else{
            mAddIcon.setImageResource(R.drawable.stream_add);
        }
    }

    @Override
    public void initViewPager(List<NewsChannelBean> channelBeans) {
        // The add icon starts in the red-dot state that the controller has saved.
        refreshChannelRedDot(mInfoStreamController.getChannelRedDotState());
        // Keeps one page on each side of the current one alive.
        mStreamViewPager.setOffscreenPageLimit(1);
        mStreamPagerAdapter = new StreamPagerStateAdapter(getSupportFragmentManager(), channelBeans);
        mStreamViewPager.setAdapter(mStreamPagerAdapter); 
        // Bound after the adapter is set so the tabs are built from its channels.
        mIndicator.setViewPager(mStreamViewPager);
        mStreamViewPager.addOnPageChangeListener(mStreamPageChange);
        mIndicator.setOnTabReselectedListener(mTabReselectedListener);
        // Posted so it runs after the pager has laid out; by then updateChannelsToView has set
        // mCurrentFragment.
        mStreamViewPager.post(new Runnable() {
            @Override
            public void run() {
                loadMoreWhenEnterBrowser(mStreamViewPager.getCurrentItem());
            }
        });
    }
    
    @Override
    public void updateChannelsToView(List<NewsChannelBean> channels) {
        // The first call builds the pager. Later calls shrink it to one channel and then apply the
        // full list.
        if (isViewPagerInit()) {
            resetStreamViewpagers(channels);
            updateChannel(channels);
        } else {
            initViewPager(channels);
        }
        // Exposure recording starts for whichever fragment is visible after the update.
        mCurrentFragment = getCurrentFragment();
        if (mCurrentFragment != null) {
            mCurrentFragment.startExposreRecord();
        }
    }
    
    /**
     * The adapter and indicator are both notified so the tabs stay in step with the pages.
     */
    private void updateChannel(List<NewsChannelBean> channelBeans) {
        mStreamPagerAdapter.setChannelBeans(channelBeans);
        mStreamPagerAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
    }

    @Override
    public void resetStreamViewpagers(List<NewsChannelBean> channelBeans) {
        // Just keep the first fragment to update so do not need to deal with extra fragments
        List<NewsChannelBean> resetList = new ArrayList<NewsChannelBean>();
        resetList.add(channelBeans.get(0));
        updateChannel(resetList);
    }

    private void loadMoreWhenEnterBrowser(int position) {
        // Load-more on entry applies only when the first page is showing.
        if (mCurrentFragment != null && position == 0) {
            mCurrentFragment.loadMoreWhenEnterBrowser();
        }
    }

    @Override
    public void setViewPageCurrentItem(int selectedPosition){
        mStreamViewPager.setCurrentItem(selectedPosition);
    }
    
    @Override
    public boolean isViewPagerInit() {
        // True once initViewPager has created the adapter.
        return mStreamPagerAdapter != null && mStreamViewPager != null;
    }

    @Override
    public BaseStreamFragment getCurrentFragment() {
        if (mStreamPagerAdapter != null) {
            // Before the adapter exists, this returns the previous value, which may be null.
            mCurrentFragment = (BaseStreamFragment) mStreamPagerAdapter.getItem(mStreamViewPager.getCurrentItem());
        }
        return mCurrentFragment;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onStreamOpened() {
        // Swiping and tab clicks work only while the stream is open.
        mStreamViewPager.setAllowScorll(true);
        mIndicator.setCanClickable(true);
    }

    @Override
    public void onStreamClosed() {
        mStreamViewPager.setAllowScorll(false);
        mIndicator.setCanClickable(false);
        // Closing also returns the pager to the first page.
        mStreamViewPager.setCurrentItem(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            // 100 is the request code used when the add icon opens ChannelManagerActivity;
            // resultCode is not checked.
            case 100:
                mInfoStreamController.onActivityResult(data);
                break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        InfoStream.record(this,InfoStreamManager.RecordType.ONRESUME);
        // On each resume the current fragment loads more unless the controller intercepts based on
        // the launch type.
        if(!mInfoStreamController.onInterceptLauchType() && mCurrentFragment != null){
            mCurrentFragment.loadMoreWhenEnterBrowser();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        InfoStream.record(this,InfoStreamManager.RecordType.ONSTOP);
    }
    
    @Override
    protected void onDestroy() {
        // After recording the destroy event, the controller is destroyed, local references are
        // dropped and the shared singletons are released.
        super.onDestroy();
        InfoStream.record(this,InfoStreamManager.RecordType.ONDESTROY);
        if (mInfoStreamController != null) {
            mInfoStreamController.destroy();
        }
        if (mStreamPagerAdapter != null) {
            mStreamPagerAdapter = null;
        }
        if(mCurrentFragment != null){
            mCurrentFragment = null;
        }
        NetInterfaceManager.getInstance().onDestroy();
        GNImageLoader.getInstance().onDestroy();
        InfoStreamManager.getInstance().unRegister();
        GioneeAdsManager.getInstance().recycle();
    }
    

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(InfoStreamActivity.this,ChannelManagerActivity.class);
            // The current page index is passed under the key "mSelectedPosition".
            intent.putExtra("mSelectedPosition",mSelectedPosition);
            startActivityForResult(intent,100);
            // The red dot is cleared in memory, in saved state and on screen, but only on the
            // first tap after it was set.
            if(mIsChannelRedDot){
                mIsChannelRedDot = false;
                mInfoStreamController.saveChannelRedDotState(false);
                refreshChannelRedDot(false);
            }
        }
    };

    private StreamTabIndicator.OnTabReselectedListener mTabReselectedListener = new StreamTabIndicator.OnTabReselectedListener() {
        @Override
        public void onTabReselected(int position) {
            // Tapping the already selected tab refreshes the visible fragment.
            if (mCurrentFragment != null) {
                mCurrentFragment.clickToRefresh();
            }
        }
    };

    private ViewPager.OnPageChangeListener mStreamPageChange = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            // The old fragment stops recording exposure before the new one starts, so their
            // exposure periods do not overlap.
            if (mCurrentFragment != null) {
                mCurrentFragment.endExposreRecord();
            }
            mCurrentFragment = getCurrentFragment();
            if (mCurrentFragment != null) {
                // The newly selected fragment has its model initialized before its exposure
                // recording starts.
                mCurrentFragment.initModel();
                mCurrentFragment.startExposreRecord();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

}
