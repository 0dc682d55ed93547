package com.obtatec.infostreamsdk.model.bean;

import android.content.Context;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A news channel (tab). status: 0 unchanged, 1 new, 2 changed, 3 removed by the server, -1 not
 * compared yet (see NewsChannelListRequest).
 */
public class NewsChannelBean implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mId;
    private String mName;
    private String mTabId;
    private boolean mIsOpened;
    private int mPosition;
    private int mStatus = -1;
    private boolean mIsSelected;

    /**
     * Channels to show when none is stored. No channel list ships with the stream, so there are
     * none until the server has sent its list.
     */
    public static List<NewsChannelBean> getLocalCannelList(Context context) {
        return new ArrayList<NewsChannelBean>();
    }

    public int getID() {
        return mId;
    }

    public void setID(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        mTabId = tabId;
    }

    public boolean isOpened() {
        return mIsOpened;
    }

    public void setIsOpened(boolean isOpened) {
        mIsOpened = isOpened;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    /** Same channel with the same name, opened state and position. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof NewsChannelBean)) {
            return false;
        }
        NewsChannelBean other = (NewsChannelBean) o;
        return TextUtils.equals(mTabId, other.mTabId) && TextUtils.equals(mName, other.mName)
                && mIsOpened == other.mIsOpened && mPosition == other.mPosition;
    }

    @Override
    public int hashCode() {
        return mTabId == null ? 0 : mTabId.hashCode();
    }
}
