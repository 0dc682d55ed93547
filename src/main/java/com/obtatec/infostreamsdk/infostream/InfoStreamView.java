package com.obtatec.infostreamsdk.infostream;

import android.content.Context;

import com.obtatec.infostreamsdk.fragment.BaseStreamFragment;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;

import java.util.List;

/**
 * The stream screen as InfoStreamController drives it.
 */
public interface InfoStreamView {
    Context getContext();

    void setChannelRedDot(boolean isChannelIconRed);

    void refreshChannelRedDot(boolean isAddRed);

    void initViewPager(List<NewsChannelBean> channelBeans);

    void updateChannelsToView(List<NewsChannelBean> channels);

    void resetStreamViewpagers(List<NewsChannelBean> channelBeans);

    void setViewPageCurrentItem(int selectedPosition);

    boolean isViewPagerInit();

    BaseStreamFragment getCurrentFragment();

    void onStreamOpened();

    void onStreamClosed();
}
