/*
 * Supplies one BaseStreamFragment per channel to a pager and caches the fragments by page
 * position. getItem reuses a cached fragment only when its channel tabId still matches the channel
 * at that position. Otherwise it builds a new fragment that carries the channel bean in its
 * arguments. Because getItemPosition reports every page as gone, calling notifyDataSetChanged
 * after setChannelBeans makes the pager request each page again through getItem.
 */
package com.obtatec.infostreamsdk.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.obtatec.infostreamsdk.fragment.BaseStreamFragment;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.util.log.LLog;

import java.util.HashMap;
import java.util.List;

/**
 * FragmentStatePagerAdapter控制StreamFragment的资源被回收以及重用
 */
public class StreamPagerStateAdapter extends FragmentStatePagerAdapter {

    private List<NewsChannelBean> mChannelBeans;
    /**
     * Keys are page positions, and entries are only ever overwritten, never removed.
     */
    private HashMap<Integer, BaseStreamFragment> mPagers = new HashMap<Integer, BaseStreamFragment>();

    public StreamPagerStateAdapter(FragmentManager fm, List<NewsChannelBean> channelBeans) {
        super(fm);
        mChannelBeans = channelBeans;
    }

    @Override
    public int getCount() {
        return mChannelBeans.size();
    }

    @Override
    public Fragment getItem(int position) {
        BaseStreamFragment fragment = mPagers.get(position);
        // If channels are reordered so that position 1 now holds a different tabId, the cached
        // fragment is rejected and replaced in the map.
        if (fragment == null || !isFragmentSameChannel(fragment, mChannelBeans.get(position))) {
            fragment = createFragment(mChannelBeans.get(position));
            mPagers.put(position, fragment);
        }
        return fragment;
    }

    private boolean isFragmentSameChannel(BaseStreamFragment streamFragment, NewsChannelBean newChannelBean) {
        try {
            // Tab ids are compared after trimming, and any exception, such as a null bean or
            // tabId, is logged and counted as a mismatch.
            if (streamFragment.getChannelBean().getTabId().trim().equals(newChannelBean.getTabId().trim())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LLog.i("Exception isFragmentSameChannel : " + e);
        }
        return false;
    }

    private BaseStreamFragment createFragment(NewsChannelBean bean) {
        BaseStreamFragment fragment = new BaseStreamFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundletag", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mChannelBeans.get(position).getName();
    }

    @Override
    public Parcelable saveState() {
        // Returning null means this adapter hands no saved fragment state back to the pager.
        return null;
    }

    public void setChannelBeans(List<NewsChannelBean> channelBeans) {
        // This does not refresh the pager, so the caller must call notifyDataSetChanged
        // afterwards.
        mChannelBeans = channelBeans;
    }

    public List<NewsChannelBean> getChannelBeans() {
        return mChannelBeans;
    }

    // 让原来的fragment消失
    @Override
    public int getItemPosition(Object object) {
        // Every fragment is reported as POSITION_NONE, so each data change destroys the shown
        // pages and rebuilds them.
        return POSITION_NONE;
    }

}
