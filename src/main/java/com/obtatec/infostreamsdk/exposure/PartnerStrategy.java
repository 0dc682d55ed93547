/*
 * Exposure strategy for the partner side: ads and news each request their other-show URL. Banners
 * and all other item types report nothing, and the banner path is declared unwanted.
 */
package com.obtatec.infostreamsdk.exposure;

import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.netinterface.NetInterfaceManager;
import com.obtatec.infostreamsdk.view.TRefreshRecyclerLayout;

public class PartnerStrategy extends ExposureStrategy {
    
    public PartnerStrategy(TRefreshRecyclerLayout refreshRecyclerLayout) {
        super(refreshRecyclerLayout);
    }

    @Override
    protected void doExposureShowBanner(NewsBean newsBean) {

    }

    @Override
    protected void doExposureShowAds(NewsBean newsBean) {
        // Uses the other-show URL, where BIStrategy uses the self-show URL.
        NetInterfaceManager.getInstance().requestExposure(newsBean.getOtherShow());
    }

    @Override
    protected void doExposureShowNews(NewsBean newsBean) {
        NetInterfaceManager.getInstance().requestExposure(newsBean.getOtherShow());
    }

    @Override
    protected void doExposureShowOthers(NewsBean showBean) {
    }

    @Override
    protected boolean isNeedDoExposureShowBanner() {
        return false;
    }

}
