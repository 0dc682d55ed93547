package com.obtatec.music.facade.infostream;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.android.music.splash.GioneeSspAdConsts;
import com.android.music.utils.LogUtil;
import com.obtatec.infostreamsdk.infostream.InfoStream;
import com.obtatec.infostreamsdk.infostream.InfoStreamBinding;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.model.param.NewsParam;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Talks to the news server for the home page: pages of news of the home channel (through the
 * news stream SDK), the access token and click reports. A latest page brings only news not
 * delivered before; each history page is the next older one.
 */
public class HeadlinesServerHelper {
    private static final String TAG = "InfoStream";
    /** The stream presenter takes this message's list of NewsBean before the page reply. */
    static final int MSG_NEWS_BEANS = 10010;
    private static final String REFRESH_LATEST = "pull_down";
    private static final String REFRESH_HISTORY = "up_glide";
    private static final int FIRST_HISTORY_PAGE = 2;

    /** What a page request asked for, handed back when the server refuses the token. */
    public static class HeadlinesNewsRequestParams {
        public int loadWhat;
        public long beHotTime;
    }

    private final Context mContext;
    private final Set<String> mDeliveredUrls = new HashSet<String>();
    private int mNextHistoryPage = FIRST_HISTORY_PAGE;

    public HeadlinesServerHelper(Context context) {
        mContext = context;
    }

    public boolean shouldRefreshAccessToken() {
        return TextUtils.isEmpty(PrefUtils.getAccessToken(mContext))
                || PrefUtils.getAccessTokenExpiredTime(mContext) <= System.currentTimeMillis();
    }

    public void requestAccessToken() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                requestAccessTokenSync();
            }
        }).start();
    }

    /** Fetches and stores a new token; null when the server gives none. */
    public AccessTokenEntity requestAccessTokenSync() {
        try {
            JSONObject reply = new JSONObject(get(HeadlinesUtil.HOST + "infostream/token"));
            AccessTokenEntity token = AccessTokenEntity.fromJson(reply.getJSONObject("data"));
            PrefUtils.saveAccessToken(mContext, token.getToken());
            PrefUtils.saveAccessTokenExpiredTime(mContext,
                    System.currentTimeMillis() + token.getExpiresInSeconds() * 1000);
            return token;
        } catch (Exception e) {
            LogUtil.d(TAG, "requestAccessTokenSync failed: " + e);
            return null;
        }
    }

    /** Reports a click on a news item; the response message gets whether the server took it. */
    public void reportHeadlineNewsClickEvent(final String groupId, final Message response) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean reported;
                try {
                    reported = new JSONObject(get(HeadlinesUtil.HOST + "infostream/click?group_id=" + groupId)).getBoolean("success");
                } catch (Exception e) {
                    reported = false;
                }
                if (response != null) {
                    response.obj = reported;
                    response.sendToTarget();
                }
            }
        }).start();
    }

    /**
     * loadWhat -1 asks for the next history page and any other value for the latest news. The
     * reply goes to the response message as a list of HeadlineNewsEntity, or null on failure.
     */
    public void requestHeadlinesNewsWithBeHotTime(int loadWhat, long beHotTime, int netClass, final Message response) {
        final boolean history = loadWhat == -1;
        NewsParam param = new NewsParam();
        param.setTabId(GioneeSspAdConsts.mInfoStreamChannelsId);
        param.setTabName(GioneeSspAdConsts.mInfoStreamChannelsName);
        param.setRefreshType(history ? REFRESH_HISTORY : REFRESH_LATEST);
        param.setPageNumber(history ? mNextHistoryPage : 1);
        InfoStream.requestNewsData(mContext, param, new InfoStreamBinding.InfoStreamNewsResponse() {
            @Override
            public void onResponse(List<NewsBean> newsBeans, String refreshType) {
                List<NewsBean> fresh = new ArrayList<NewsBean>();
                List<HeadlineNewsEntity> entities = null;
                if (newsBeans != null) {
                    if (history) {
                        mNextHistoryPage++;
                    }
                    entities = new ArrayList<HeadlineNewsEntity>();
                    for (NewsBean bean : newsBeans) {
                        if (mDeliveredUrls.add(bean.getUrl())) {
                            fresh.add(bean);
                            entities.add(HeadlineNewsEntityBean.newInstance(bean));
                        }
                    }
                }
                if (response != null) {
                    Handler target = response.getTarget();
                    target.sendMessage(target.obtainMessage(MSG_NEWS_BEANS, fresh));
                    response.obj = entities;
                    response.sendToTarget();
                }
            }
        });
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
