package com.obtatec.infostreamsdk.model.param;

/**
 * Parameters of a news list request: the channel, the refresh type the reply echoes and the page.
 */
public class NewsParam extends InfoStreamParam {
    private static final long serialVersionUID = 1L;
    private String mTabId;
    private String mTabName;
    private String mRefreshType;
    private int mPageNumber;

    public String getTabId() {
        return mTabId;
    }

    public void setTabId(String tabId) {
        mTabId = tabId;
    }

    public String getTabName() {
        return mTabName;
    }

    public void setTabName(String tabName) {
        mTabName = tabName;
    }

    public String getRefreshType() {
        return mRefreshType;
    }

    public void setRefreshType(String refreshType) {
        mRefreshType = refreshType;
    }

    public int getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }
}
