/*
 * Contract for starting and stopping show recording and for reporting item and banner clicks.
 */
package com.obtatec.infostreamsdk.exposure;

import com.obtatec.infostreamsdk.model.bean.NewsBean;

public interface IExposure {
    void startExposreRecord();
    void endExposreRecord();
    void doExposureClick(NewsBean bean);
    void doExposureClickBanner(NewsBean newsBean);
}
