/*
 * Exposure strategy that reports shows to the BI side: ads, news and banner items each request
 * their self-show URL. Other items are rendered through GioneeAdsManager, and only when flagged as
 * Gionee ads.
 */
package com.obtatec.infostreamsdk.exposure;

import com.obtatec.infostreamsdk.gioneeads.GioneeAdsManager;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.netinterface.NetInterfaceManager;
import com.obtatec.infostreamsdk.view.TRefreshRecyclerLayout;

public class BIStrategy extends ExposureStrategy {

    public BIStrategy(TRefreshRecyclerLayout refreshRecyclerLayout) {
        super(refreshRecyclerLayout);
    }

    @Override
    protected void doExposureShowAds(NewsBean newsBean) {
        NetInterfaceManager.getInstance().requestExposure(newsBean.getSelfShow());
    }

    @Override
    protected void doExposureShowNews(NewsBean newsBean) {
        NetInterfaceManager.getInstance().requestExposure(newsBean.getSelfShow());
    }

    /**
     * Items not flagged as Gionee ads produce no report here; the ad JSON and index are passed
     * along with the layout's context.
     */
    @Override
    protected void doExposureShowOthers(NewsBean showBean) {
        if (showBean.isGioneeAds()) {
            String adJson = showBean.getAdmsGionee();
            int adIndex = showBean.getAdMsIndex();
            GioneeAdsManager.getInstance().showAds(mContext, adJson, adIndex);
        }
    }

    @Override
    protected void doExposureShowBanner(NewsBean newsBean) {
        NetInterfaceManager.getInstance().requestExposure(newsBean.getSelfShow());
    }

    /**
     * Returns false, so the banner path is declared unwanted for this strategy.
     */
    @Override
    protected boolean isNeedDoExposureShowBanner() {
        return false;
    }

}
