/*
 * Builds a two-tab recommendation screen. onCreate picks a theme from the skin setting, reads the
 * caller's "from" and "UserID" extras, and falls back to the stored user id when no id is passed.
 * It then gives the tab names and fragments to the base activity before calling super.onCreate,
 * and sets up the title bar afterwards. Only the first tab's fragment receives the source and user
 * id.
 */
package com.android.music.recommend;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.activity.MusicTabBaseActivity;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;

public class RecommendMoreActivity extends MusicTabBaseActivity {

    private String mFrom;// 来自哪个界面
    private String mUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme has to run before super.onCreate creates any views, or the chosen theme would
        // not apply to this screen.
        if(SkinMgr.getInstance().getIsWhiteBackgound()){
            setTheme(R.style.OverLayThemeRecommendMore);
        }else{
            setTheme(R.style.OverLayThemeColor);
        }
        // This must run before getFragments, because the first fragment is built from mFrom and
        // mUserID.
        initRequestParam();
        setHasTitle(true);
        setTabNames(getTabNames());
        setFragments(getFragments());
        super.onCreate(savedInstanceState);
        initActionBar();
    }

    private void initRequestParam() {
        mFrom = getIntent().getStringExtra("from");
        mUserID = getIntent().getStringExtra("UserID");
        // The extra is null when the caller did not put one in the intent.
        if (mUserID == null) {
            mUserID = MusicPreference.getUId(GnMusicApp.getInstance());
        }
    }

    private void initActionBar() {
        /* 不显示按钮 */
        getTitleRightBtn().setVisibility(View.INVISIBLE);
        getTitleTextView().setText(getString(R.string.recommend_more));
    }

    private String[] getTabNames() {
        return new String[]{getString(R.string.recommend_songs), getString(R.string.recommend_super_board)};
    }

    private ArrayList<Fragment> getFragments() {
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(new RecommendSongsFragment(mFrom, mUserID));
        fragments.add(new RecommendSongsGotTalentFragment());
        return fragments;

    }
}
