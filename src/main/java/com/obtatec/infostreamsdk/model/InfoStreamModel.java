package com.obtatec.infostreamsdk.model;

import android.content.Context;

import com.android.volley.Response;
import com.obtatec.infostreamsdk.db.proxy.NewsChannelDBProxy;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.netinterface.NetInterfaceManager;
import com.obtatec.infostreamsdk.util.InfoStreamSharedPre;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel data of the stream screen: the server's list, the stored one and the channels on show.
 */
public class InfoStreamModel {
    private final Context mContext;
    private List<NewsChannelBean> mCurrentShowChannels = new ArrayList<NewsChannelBean>();
    private List<NewsChannelBean> mLastServerChannels;

    public InfoStreamModel(Context context) {
        mContext = context;
    }

    /** The reply, whose channels carry their status against the stored list, is kept. */
    public void requestNewsChannelList(final Response.Listener<List<NewsChannelBean>> listener) {
        NetInterfaceManager.getInstance().requestNewsChannelList(new Response.Listener<List<NewsChannelBean>>() {
            @Override
            public void onResponse(List<NewsChannelBean> channels) {
                if (channels != null) {
                    mLastServerChannels = channels;
                }
                listener.onResponse(channels);
            }
        });
    }

    /** The stored opened channels, or the local list when none is stored. */
    public List<NewsChannelBean> getLocalChannel(Context context) {
        List<NewsChannelBean> channels = getNewsChannelOpenedAll();
        return channels.isEmpty() ? NewsChannelBean.getLocalCannelList(context) : channels;
    }

    public List<NewsChannelBean> getNewsChannelOpenedAll() {
        return NewsChannelDBProxy.getInstance().selectOpenedChannel();
    }

    /** A list of its own for the view, so that the view's changes leave the model's list alone. */
    public List<NewsChannelBean> alterChannelName(List<NewsChannelBean> channels) {
        return new ArrayList<NewsChannelBean>(channels);
    }

    public boolean listEqual(List<NewsChannelBean> channels) {
        return mCurrentShowChannels.equals(channels);
    }

    public void resetCurrentShowChannels(List<NewsChannelBean> channels) {
        mCurrentShowChannels = channels;
    }

    /** Whether the server's last list holds a channel that was not stored before (status 1). */
    public boolean compareChannelListHasNewly() {
        if (mLastServerChannels != null) {
            for (NewsChannelBean channel : mLastServerChannels) {
                if (channel.getStatus() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void saveChannelRedDotState(boolean isRed) {
        InfoStreamSharedPre.saveLong(InfoStreamSharedPre.SHARE_KEY_CHANNEL_ICON, isRed ? 1L : 0L);
    }

    public boolean getChannelRedDotState() {
        return InfoStreamSharedPre.getLong(InfoStreamSharedPre.SHARE_KEY_CHANNEL_ICON, 0L) == 1L;
    }
}
