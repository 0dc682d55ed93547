/*
 * Holds the identifiers and timings of one ad request: request id, ad type, parameters, slot id,
 * and the request, start and response times. toString prints every field under the label
 * AdControllerData.
 */
package com.obtatec.ad.sdkbase.core.adproxy;

import com.obtatec.ad.sdkbase.common.ConstantPool;
import com.obtatec.ad.sdkbase.core.request.AdParameter;

public class ErrorInfo {
    
    public String mRequestId;
    public ConstantPool.AdType mAdType;
    public AdParameter mAdParameter;
    public String mAdslotId;
    public long mRequestTime;//请求时间
    public long mRequestStartTime;
    public long mResponseTime;
    
    @Override
    public String toString() {
        return "AdControllerData [mRequestId=" + mRequestId + ", mAdType=" + mAdType + ", mAdParameter="
                + mAdParameter + ", mAdslotId=" + mAdslotId + ", mRequestTime=" + mRequestTime
                + ", mRequestStartTime=" + mRequestStartTime + ", mResponseTime=" + mResponseTime + "]";
    }

}
