/*
 * Static entry point for host apps. init sets up the image loader and, given an id, the ad SDK,
 * then stores the SDK id and context in InfoStreamManager. start registers a callback and launches
 * InfoStreamActivity with serialized parameters, while the request methods store the context and
 * delegate to InfoStreamBinding. The ad and exposure helpers read tracking data from a NewsBean
 * and pass it to GioneeAdsManager or NetInterfaceManager, rewriting the timestamps in the
 * third-party click URL before it is sent.
 */
package com.obtatec.infostreamsdk.infostream;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obtatec.ad.sspsdk.AdManager;
import com.obtatec.infostreamsdk.gioneeads.GioneeAdsConfig;
import com.obtatec.infostreamsdk.gioneeads.GioneeAdsManager;
import com.obtatec.infostreamsdk.imageloader.GNImageLoader;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.model.param.ChannelParam;
import com.obtatec.infostreamsdk.model.param.InfoStreamParam;
import com.obtatec.infostreamsdk.model.param.NewsParam;
import com.obtatec.infostreamsdk.netinterface.NetInterfaceManager;
import com.obtatec.infostreamsdk.util.NoImageModeUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class InfoStream {

    /**
     * Defaults to initializing the image loader and no ad id.
     */
    public static void init(Context context, String sdkId) {
        init(context,sdkId,true);
    }

    /**
     * Passing false skips configuring the shared image library, for hosts that configure it
     * themselves.
     */
    public static void init(Context context, String sdkId, boolean isInitImageLoader) {
        init(context,sdkId,isInitImageLoader,null);
    }

    public static void init(Context context, String sdkId, boolean isInitImageLoader, String gioneeAdsId) {
        if(isInitImageLoader){
            GNImageLoader.getInstance().init(context);
        }
        // The ad SDK is initialized only when an id is given; null or empty skips it.
        if(!TextUtils.isEmpty(gioneeAdsId)){
            AdManager.init(context,gioneeAdsId,false);
        }
        InfoStreamManager.getInstance().setSdkID(sdkId);
        InfoStreamManager.getInstance().setApplicationContext(context);
        GioneeAdsConfig.init();
    }

    public static void record(Context context, InfoStreamManager.RecordType type) {
        InfoStreamManager.getInstance().record(context, type);
    }

    /**
     * The callback is registered with InfoStreamManager before the activity starts.
     */
    public static void start(Context context, InfoStreamParam param, InfoStreamCallBack streamCallBack) {
        addCallBack(streamCallBack);
        Intent intent = new Intent(context, InfoStreamActivity.class);
        // Needed because the context passed in may not be an Activity, and starting an activity
        // from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        // InfoStreamActivity finishes at once if this extra is missing.
        bundle.putSerializable(InfoStreamActivity.INFO_STREAM_PARAM, param);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private static void addCallBack(InfoStreamCallBack infoStreamCallBack) {
        InfoStreamManager.getInstance().addCallBack(infoStreamCallBack);
    }

    public static void setNoImageMode(boolean isNoImageMode) {
        NoImageModeUtils.setNoImgageMode(isNoImageMode);
    }

    /**
     * The context is stored in the manager before the request is made.
     */
    public static void requestChannelData(Context context,ChannelParam param, InfoStreamBinding.InfoStreamChannelResponse response) {
        InfoStreamManager.getInstance().setApplicationContext(context);
        InfoStreamBinding.requestChannelData(context,param, response);
    }
    public static void requestNewsData(Context context, NewsParam param, InfoStreamBinding.InfoStreamNewsResponse response) {
        InfoStreamManager.getInstance().setApplicationContext(context);
        InfoStreamBinding.requestNewsData(context, param, response);
    }
    /**
     * Defaults to not clearing the task.
     */
    public static void skipNewsPage(Context context, String url) {
        skipNewsPage(context, url, false);
    }
    public static void skipNewsPage(Context context, String url, boolean isClearTask) {
        InfoStreamManager.getInstance().startNewsPage(context, url, isClearTask);
    }
    
    /**
     * Does nothing for null or non-ad items; otherwise passes the ad payload and its index to the
     * ads manager.
     */
    public static void doClickGioneeAds(Context context,NewsBean newsBean){
        if(newsBean == null || !newsBean.isGioneeAds()) return;
        String admsGionee = newsBean.getAdmsGionee();
        int index = newsBean.getAdMsIndex();
        GioneeAdsManager.getInstance().clickAds(context,admsGionee,index);
    }
    
    public static void doShowGioneeAds(Context context,NewsBean newsBean){
        if(newsBean == null || !newsBean.isGioneeAds()) return;
        String admsGionee = newsBean.getAdmsGionee();
        int index = newsBean.getAdMsIndex();
        GioneeAdsManager.getInstance().showAds(context,admsGionee,index);
    }
    
    /**
     * The self click URL is sent as is; the other click URL first gets fresh timestamps.
     */
    public static void doExposureClick(NewsBean newsBean){
        if(newsBean == null) return;
        NetInterfaceManager.getInstance().requestExposure(newsBean.getSelfClick());
        NetInterfaceManager.getInstance().requestExposure(handleOtherClickUrl(newsBean.getOtherClick()));
    }
    
    /**
     * Both show URLs are sent unchanged, the third-party one first.
     */
    public static void doExposureShow(NewsBean newsBean){
        if(newsBean == null) return;
        NetInterfaceManager.getInstance().requestExposure(newsBean.getOtherShow());
        NetInterfaceManager.getInstance().requestExposure(newsBean.getSelfShow());
    }

    // Rewrites client_at and show_time in the click url's events parameter with the current time
    private static String handleOtherClickUrl(String otherClick) {
        String OTHER_CLICK_PAMARAMS_CLIENT_AT = "client_at";
        String OTHER_CLICK_PAMARAMS_SHOW_TIME = "show_time";
        // Rewriting is attempted only when both key names appear somewhere in the URL; otherwise
        // the input is returned unchanged.
        if(!TextUtils.isEmpty(otherClick)&&otherClick.contains(OTHER_CLICK_PAMARAMS_CLIENT_AT) 
                &&otherClick.contains(OTHER_CLICK_PAMARAMS_SHOW_TIME)){
            String param = "utf-8";
            try {
                String decodeUrl= URLDecoder.decode(otherClick, param);
                // The quoted key plus colon, "client_at":, is 9 + 3 = 12 characters, so startIndex
                // points just past the colon, where the old value begins.
                int startIndex = decodeUrl.indexOf("\""+OTHER_CLICK_PAMARAMS_CLIENT_AT+"\":")+OTHER_CLICK_PAMARAMS_CLIENT_AT.length()+3;
                // Position of the comma that ends the client_at value and starts ,"show_time":.
                int endIndex = decodeUrl.indexOf(",\""+OTHER_CLICK_PAMARAMS_SHOW_TIME + "\":");
                // ,"show_time": is 9 + 4 = 13 characters, so endIndex2 points just past its colon,
                // where the old show_time value begins.
                int endIndex2 = endIndex + OTHER_CLICK_PAMARAMS_SHOW_TIME.length() + 4;
                // The old show_time value between endIndex2 and this comma is dropped when the URL
                // is rebuilt.
                int endIndex3 = decodeUrl.indexOf(",\"client_ip\":");
                
                // Expects a numeric client_at in seconds, followed by show_time and then
                // client_ip. A missing key or a non-numeric value throws, and the url is then
                // sent unchanged.
                String clientTime = decodeUrl.substring(startIndex, endIndex);
                long currentTime = System.currentTimeMillis();
                // Elapsed milliseconds since the original client_at. For example, client_at "1000"
                // and a current time of 1,005,500 ms give 1,005,500 - 1,000,000 = 5,500.
                long showTime = currentTime - Long.valueOf(clientTime)*1000;
                String handleUrl="";
                String handleUrl1 = decodeUrl.substring(0, startIndex);
                // Rebuilds the URL as the prefix through "client_at":, the current time in whole
                // seconds (1005 in the example), then ,"show_time": and the elapsed ms, then
                // everything from ,"client_ip": on.
                handleUrl = handleUrl + handleUrl1 + currentTime/1000 + decodeUrl.substring(endIndex,endIndex2) +showTime+decodeUrl.substring(endIndex3);
                // Only the text after the first "events=" is re-encoded; the prefix stays in its
                // decoded form.
                String group2= handleUrl.substring(handleUrl.indexOf("events=")+"events=".length());
                String group1 = handleUrl.substring(0,handleUrl.indexOf("events=")+"events=".length());
                // URLEncoder applies form encoding, so spaces become "+".
                String groupfinal = URLEncoder.encode(group2, param);
                otherClick=group1+groupfinal;
            }  catch (UnsupportedEncodingException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        return otherClick;
    }

}
