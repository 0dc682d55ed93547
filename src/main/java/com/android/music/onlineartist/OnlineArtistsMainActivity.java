/*
 * Hosts the online singer screen: a title bar with back and search buttons over a pager fragment
 * holding four singer tab fragments. onCreate builds the views, makes sure an app data folder
 * exists on external storage, and binds the music service; onDestroy uses the service token to
 * unbind. The nested pager fragment creates the tabs and starts the first tab's hot-singer search
 * when networking is enabled. On each page change it refreshes that tab and, with networking on,
 * starts its search.
 */
package com.android.music.onlineartist;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.ViewPageFragment;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SearchUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OnlineArtistsMainActivity extends MusicBaseActivity implements ServiceConnection {

    private static final String TAG = "OnlineArtistsMainActivity";

    /**
     * Service Bind
     */

    private MusicUtils.ServiceToken mToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onlineartist_activity);

        initview();
        createMusicDataDirIfNotExist();
        mToken = MusicUtils.bindToService(this, this);

        // Catching Throwable rather than Exception also covers errors raised by the call, so a
        // failure only logs and the title bar keeps its default elevation.
        try {
            View titlebar = findViewById(R.id.actionbar_layout);
            if (titlebar != null) {
                // Zero elevation removes the title bar's shadow.
                titlebar.setElevation(0);
            }
        } catch (Throwable e) {
            LogUtil.i(TAG, "setElevation fail");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        MusicUtils.unbindFromService(mToken);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }


    private void initview() {
        initTitle();
        initViewPageFragment();
    }

    private void initTitle() {

        // back
        ImageButton back = (ImageButton) findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // search
        ImageButton searchImageButton = (ImageButton) findViewById(R.id.search);
        searchImageButton.setVisibility(View.VISIBLE);
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchUtil.gotoSearchActivity(OnlineArtistsMainActivity.this);
            }
        });

        // 标题
        TextView titleTV = (TextView) findViewById(R.id.title);
        titleTV.setText(getResources().getString(R.string.singer));

    }

    public static class OnlineArtistViewPageFragment extends ViewPageFragment {

        /**
         * One fragment per tab index, 0 to 3; the tab labels come separately from a string array.
         */
        private static final int TAB_NUM = 4;

        private ArrayList<Fragment> mFragmentList;

        @Override
        protected List<Fragment> initFragmentList() {

            // A fresh list on each call, kept in the field so doOnPageChange can reach the
            // fragments by page index.
            mFragmentList = new ArrayList<Fragment>();

            // 初始化 所有fragment
            initTabFragment();

            // 启动第一个网络搜索
            if(AppConfig.getInstance().isEnableNetwork()){
                ((OnlineArtistsTabFragment) mFragmentList.get(0)).startSearchHotOnlineArtistFirst();
            }

            return mFragmentList;
        }

        private void initTabFragment(){
            for(int i=0; i < TAB_NUM; i++){
                mFragmentList.add(new OnlineArtistsTabFragment(i));
            }
        }

        @Override
        protected String[] getTagText() {
            return getResources().getStringArray(R.array.onlineartist_tab);
        }

        @Override
        protected List<View> initLayoutList() {
            return null;
        }

        @Override
        protected View.OnTouchListener getTabOnTouchListener() {
            return null;
        }

        @Override
        protected void doOnPageChange(int pageNo) {
            ((OnlineArtistsTabFragment) mFragmentList.get(pageNo)).notifyDatachanged();

            // Runs after the selected tab is refreshed; as on first creation, the search starts
            // only when networking is enabled.
            if(AppConfig.getInstance().isEnableNetwork()){
                ((OnlineArtistsTabFragment) mFragmentList.get(pageNo)).startSearchHotOnlineArtistFirst();
            }
        }
    };

    private void initViewPageFragment() {
        OnlineArtistViewPageFragment onlineArtistViewPageFragment = new OnlineArtistViewPageFragment();

        // commitAllowingStateLoss lets the replace go through even after the activity's state was
        // saved, though that change may then not be restored.
        getFragmentManager().beginTransaction().replace(R.id.onlineartist_rl,
                onlineArtistViewPageFragment).commitAllowingStateLoss();
    }

    // 在外部存储的 Android/data/com.android.music/ 下创建music数据文件夹
    private void createMusicDataDirIfNotExist() {
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/Android/data/com.android.music/";
        File fileDir = new File(filePath);

        // mkdirs runs only when the folder is missing; a failure is only logged, and onCreate
        // continues.
        if (!fileDir.exists() && !fileDir.mkdirs()) {
            LogUtil.i(TAG, "createMusicDataDirIfNotExist");
        }

    }

}
