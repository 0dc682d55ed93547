/*
 * Reports ad resource fetch outcomes to TadPing as a dp3 net item keyed by ad type and network
 * status. onStart stamps the start time and the current network status. onReceived() and
 * onReceived(String) record elapsed milliseconds since that stamp, onReceived(long) records the
 * given size, and onFailed records -1.
 */
package com.tencent.tads.http;

import com.tencent.adcore.utility.SLog;
import com.tencent.tads.report.TadPing;
import com.tencent.tads.utility.TadUtil;

public class TadRequestListener implements TadHttpListener
{
    public static final String REQ_IMAGE = "im";
    public static final String REQ_VIDEO = "vi";
    public static final String REQ_H5 = "h5";
    public static final String REQ_LVIEW = "lv";
    public static final String REQ_LVIEW_SP = "lv-sp";
    public static final String REQ_LVIEW_SPOT = "lv-spot";

    private static final String TAG = "TadRequestListener";

    protected long startTag;
    protected String adtyString = REQ_LVIEW;
    protected String netString;

    public TadRequestListener()
    {
    }

    /**
     * For the video type, netString starts as "wifi", but onStart overwrites it with the current
     * network status.
     */
    public TadRequestListener(String adtyString)
    {
        this.adtyString = adtyString;

        if (REQ_VIDEO.equals(adtyString))
            netString = "wifi";
    }

    @Override
    public void onFailed()
    {
        SLog.w(TAG, "fetch resource error, adType: " + adtyString + ", netString: " + netString);

        TadPing.recordDp3NetItem(adtyString, netString, -1L);
    }

    public void onReceived() {

        SLog.d(TAG, "fetch resource success, adType: " + adtyString + ", netString: " + netString);

        long now = System.currentTimeMillis();

        TadPing.recordDp3NetItem(adtyString, netString, now - startTag);
    }

    public void onReceived(long size)
    {
        SLog.d(TAG, "fetch resource success, adType: " + adtyString + ", netString: " + netString);

        TadPing.recordDp3NetItem(adtyString, netString, size);
    }

    @Override
    public void onReceived(String response)
    {
        long now = System.currentTimeMillis();
        TadPing.recordDp3NetItem(adtyString, netString, now - startTag);
    }

    @Override
    public void onStart()
    {
        startTag = System.currentTimeMillis();
        netString = TadUtil.getNetStatus();
    }

    public void setAdtyString(String adtyString)
    {
        this.adtyString = adtyString;
    }

}
