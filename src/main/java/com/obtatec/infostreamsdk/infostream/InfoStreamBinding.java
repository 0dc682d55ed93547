/*
 * Turns SDK data requests into NetInterfaceManager calls. Each request first passes its param to
 * InfoStreamManager.initConfig, then wraps the caller's response interface in a Volley-style
 * listener. News results carry the request's refreshType back to the caller, and a failed news
 * request is reported as a null list with that same refreshType. No error callback is passed for
 * channel requests here, so channel failures do not reach the caller through this class.
 */
package com.obtatec.infostreamsdk.infostream;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.model.param.ChannelParam;
import com.obtatec.infostreamsdk.model.param.InfoStreamParam;
import com.obtatec.infostreamsdk.model.param.NewsParam;
import com.obtatec.infostreamsdk.netinterface.NetInterfaceManager;
import com.obtatec.infostreamsdk.netinterface.request.NewsStreamListRequest;
import com.obtatec.infostreamsdk.util.log.LLog;

import java.util.List;

public class InfoStreamBinding {


    /**
     * Receives the parsed channel list.
     */
    public interface InfoStreamChannelResponse {
        public void onResponse(List<NewsChannelBean> channelBeans);
    }

    /**
     * A null newsBeans means the request failed; refreshType tells the caller which request it
     * was.
     */
    public interface InfoStreamNewsResponse {
        public void onResponse(List<NewsBean> newsBeans, String refreshType);
    }

    public static void requestChannelData(Context context, ChannelParam param, InfoStreamChannelResponse response) {
        // The config is applied before the request goes out.
        initConfig(context, param);
        ChannelListener listener = new ChannelListener(response);
        NetInterfaceManager.getInstance().requestNewsChannelList(listener);
    }

    public static void requestNewsData(Context context, NewsParam param, InfoStreamNewsResponse newsResponse) {
        initConfig(context, param);
        String tabId = param.getTabId();
        String tabName = param.getTabName();
        String refreshType = param.getRefreshType();
        int pageNumber = param.getPageNumber();
        
        // refreshType is held per listener, so each response reports the type of the request that
        // produced it.
        NewsListener listener = new NewsListener(refreshType, newsResponse);
        ErrorCallBack errorCallBack=new ErrorCallBack(newsResponse);
        NetInterfaceManager.getInstance().requestNewsStreamList(
                listener,errorCallBack, tabId, tabName, refreshType, pageNumber);
    }

    private static void initConfig(Context context, InfoStreamParam param) {
        InfoStreamManager.getInstance().initConfig(context, param);
    }

    private static class ChannelListener implements Response.Listener<List<NewsChannelBean>> {

        private InfoStreamChannelResponse channelResponse;

        public ChannelListener(InfoStreamChannelResponse channelResponse) {
            this.channelResponse = channelResponse;
        }

        @Override
        public void onResponse(List<NewsChannelBean> newsChannels) {
            // With a null caller response the result is only logged.
            if (channelResponse != null) {
                channelResponse.onResponse(newsChannels);
            } else {
                LLog.i("InfoStreamBinding", "mChannelResponse == null");
            }
        }
    }
    
    private static class ErrorCallBack implements NewsStreamListRequest.RequestNewsErrorCallback{
        private InfoStreamNewsResponse newsResponse;
        public ErrorCallBack(InfoStreamNewsResponse newsResponse) {
            this.newsResponse = newsResponse;
        }
        @Override
        public void onErrorResponse(VolleyError volleyError,String refreshType) {
            if(newsResponse != null){
                newsResponse.onResponse(null,refreshType);
            }else {
                LLog.i("InfoStreamBinding", "mNewsResponse == null || mNewsResponse.get() == null");
            }
        }
    }

    private static class NewsListener implements Response.Listener<List<NewsBean>> {
        /**
         * Fixed when the listener is created and passed back with every response.
         */
        private String refreshType = null;
        private InfoStreamNewsResponse newsResponse;

        public NewsListener(String refreshType, InfoStreamNewsResponse newsResponse) {
            this.refreshType = refreshType;
            this.newsResponse = newsResponse;
        }

        @Override
        public void onResponse(List<NewsBean> newsBeen) {
            if (newsResponse != null) {
                newsResponse.onResponse(newsBeen, refreshType);
            } else {
                LLog.i("InfoStreamBinding", "mNewsResponse == null");
            }

        }
    }

}
