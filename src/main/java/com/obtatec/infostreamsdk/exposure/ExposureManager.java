/*
 * Drives show and click reporting for a news list. Starting the record launches a background
 * thread. Once per second it lazily builds a BI exposure and a partner exposure and runs each
 * against the current list. Ending clears the run flag and stops both exposures. The partner
 * exposure is rebuilt whenever the partner id of the first list item changes, with timing rules
 * chosen per id. A click sends the self-click URL plus the other-click URL after its timing fields
 * are rewritten.
 */
package com.obtatec.infostreamsdk.exposure;

import android.text.TextUtils;

import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.netinterface.NetInterfaceManager;
import com.obtatec.infostreamsdk.util.log.LLog;
import com.obtatec.infostreamsdk.view.TRefreshRecyclerLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

public class ExposureManager implements IExposure {
    private static final String TAG = "StreamExposureManager";
    private static final int TIME_AD_EFFECTIVE_MILL = 45 * 60 * 1000;// 广告计费展示有效时间（45分钟 广告开始加载到展示的时间差）
    private static final int TIME_INTERVAL_MILL = 10 * 60 * 1000;// 展示一次展示过的广告时间间隔（10分钟）

    private ExposureThread mExposureThread;
    private TRefreshRecyclerLayout mRefreshRecyclerLayout;
    /**
     * Partner id that the current mPartnerExposure was built for; compared on each tick to detect
     * a switch.
     */
    private int mLastPartnerId;
    private StreamExposure mBiExposure;
    private StreamExposure mPartnerExposure;

    public ExposureManager(TRefreshRecyclerLayout refreshRecyclerLayout) {
        mRefreshRecyclerLayout = refreshRecyclerLayout;
    }

    @Override
    public void startExposreRecord() {
        // Locking on the thread class serialises start and end across every manager instance, so a
        // start racing an end cannot leave two threads or a stale reference.
        synchronized (ExposureThread.class) {
            if (mExposureThread == null) {
                mExposureThread = new ExposureThread();
                mExposureThread.start();
            }
        }
    }

    @Override
    public void endExposreRecord() {
        synchronized (ExposureThread.class) {
            if (mExposureThread != null) {
                // The thread is not interrupted; it sees the cleared flag after its current record
                // and sleep, up to about one second later.
                mExposureThread.mIsRuning = false;
                mExposureThread = null;
                if (mBiExposure != null) {
                    mBiExposure.stopExposure();
                }
                if (mPartnerExposure != null) {
                    mPartnerExposure.stopExposure();
                }
            }
        }
    }

    private class ExposureThread extends Thread {
        public boolean mIsRuning = true;

        @Override
        public void run() {
            // An interrupt during sleep also ends the loop.
            while (mIsRuning) {
                try {
                    record();
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        /**
         * initExposure must run first, because the two exposure fields are null until it builds
         * them.
         */
        private synchronized void record() {

            initExposure();
            mBiExposure.doExposure();
            mPartnerExposure.doExposure();
        }
    }

    private void initExposure() {
        initBiExposure();
        initPartnerExposure();
    }

    private void initBiExposure() {
        if (mBiExposure == null) {
            mBiExposure = new StreamExposure.Builder()//
                    .setDisplayHalf(true)// 显示一半就记录展示
                    .setStayTime(1000)// 滞留一秒记录展示
                    .setDisposeRepeat(true)// 处理重复，记录一次展示
                    .setDisposeRepeatWhenQuit(false)// 退出后可以再次展示
                    .setExposureStrategy(new BIStrategy(mRefreshRecyclerLayout))// BI/客户端第三方的接入方式展示接口类
                    .build();
        }
    }

    private void initPartnerExposure() {
        // Read on every tick so that a list whose first item now has a different partner gets a
        // freshly configured exposure; the -1 returned for an empty list also counts as a change.
        int partnerId = getPartnerId();
        if (mPartnerExposure == null) {

            mPartnerExposure = getPartnerExposure(partnerId);
            mLastPartnerId = partnerId;

        } else if (mLastPartnerId != partnerId) {

            mPartnerExposure = getPartnerExposure(partnerId);
            mLastPartnerId = partnerId;

        }
    }

    /**
     * Partner 1 drops shows 45 minutes after the item's stamp time, and partner 3 needs half
     * visibility. Partner 4 re-reports every 10 minutes with repeat tracking. Any other id keeps
     * the builder defaults.
     */
    private StreamExposure getPartnerExposure(int partnerId) {
        StreamExposure.Builder builder = new StreamExposure.Builder()
                .setExposureStrategy(new PartnerStrategy(mRefreshRecyclerLayout));// 合作服务展示接口类
        switch (partnerId) {
            case 1:
                builder.setExpireTime(TIME_AD_EFFECTIVE_MILL);
                break;
            case 3:
                builder.setDisplayHalf(true);
                break;
            case 4:
                builder.setIntervalTime(TIME_INTERVAL_MILL)// 间隔固定时间记录一次展示
                        .setDisposeRepeat(true);
                break;
            default:
                break;
        }
        return builder.build();
    }

    /**
     * Only the first list item decides the partner; an empty or null list, or any exception while
     * reaching the adapter, gives -1.
     */
    private int getPartnerId() {
        int partnerId = -1;
        try {
            List<NewsBean> datas = mRefreshRecyclerLayout.getRecyclerAdapter().getDatas();
            if (datas != null && datas.size() > 0) {
                NewsBean newsBean = datas.get(0);
                partnerId = newsBean.getPartnerId();
            }
        } catch (Exception e) {
            partnerId = -1;
            LLog.e(TAG, "Exception ---> " + e.getMessage());
        }
        return partnerId;
    }

    /**
     * 上报点击量
     */
    @Override
    public void doExposureClick(NewsBean bean) {
        // Types 1 to 4 send two requests; any other type sends nothing.
        int type = bean.getAdType();
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 4:
                // BI 需要请求
                NetInterfaceManager.getInstance().requestExposure(bean.getSelfClick());
                // 客户端自己 需要添加参数
                NetInterfaceManager.getInstance().requestExposure(handleOtherClickUrl(bean.getOtherClick()));
                break;
            default:
                break;
        }
    }
    
    
    /**
     * 上报banner点击量
     */
    @Override
    public void doExposureClickBanner(NewsBean newsBean) {
        // Banner clicks go straight to the bean's click URL with no rewriting.
        NetInterfaceManager.getInstance().requestExposure(newsBean.getClickUrl());
    }
    

    /**
     * 客户端记录点击量时，发送的clickUrl地址中特定参数需要特殊处理： 1、参数中"client_at":xxx 字段需要替换成系统当前时间； 2、参数中"show_time":xxx
     * 字段需要替换成一个时间差，即：这个时间差 = 系统当前时间 - 服务器返回的展现时间 查找原始信息，进行字段替换，生成最终链接
     */
    private String handleOtherClickUrl(String otherClick) {
        if (!TextUtils.isEmpty(otherClick) && otherClick.contains("client_at") && otherClick.contains("show_time")) {
            try {
                String decode = URLDecoder.decode(otherClick, "utf-8");

                // 12 and 13 are the lengths of the "client_at": and ,"show_time": markers, so the
                // start and end positions land on the values themselves.
                int clickTimeStart = decode.indexOf("\"client_at\":") + 12;
                int clickTimeEnd = decode.indexOf(",\"show_time\":");
                int subTimeStart = clickTimeEnd + 13;
                // client_ip must follow show_time, because the show_time value is taken as the
                // span up to it. A missing key or a non-numeric client_at throws, and the URL is
                // then returned unchanged.
                int subTimeEnd = decode.indexOf(",\"client_ip\":");// 此字段为任意字段

                String clientAtTime = decode.substring(clickTimeStart, clickTimeEnd);
                long clickTime = System.currentTimeMillis();
                // client_at is read as seconds: for a stored 100 and a clock of 160000 ms,
                // client_at becomes 160 and show_time becomes 60000, the gap in milliseconds.
                long subTime = clickTime - Long.valueOf(clientAtTime) * 1000;

                String replace = decode.substring(0, clickTimeStart) //
                        + clickTime / 1000 //
                        + decode.substring(clickTimeEnd, subTimeStart) //
                        + subTime //
                        + decode.substring(subTimeEnd);

                // Only the part after events= is re-encoded; the prefix stays in its decoded form.
                String decodeUrl = replace.substring(replace.indexOf("events=") + 7);
                String newOtherClickUrl = replace.substring(0, replace.indexOf("events=") + 7) + URLEncoder.encode(decodeUrl, "utf-8");
                otherClick = newOtherClickUrl;
            } catch (UnsupportedEncodingException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return otherClick;
    }

}
