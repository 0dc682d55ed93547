package com.obtatec.infostreamsdk.infostream;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obtatec.infostreamsdk.model.param.InfoStreamParam;
import com.obtatec.infostreamsdk.util.InfoStreamConfig;
import com.obtatec.infostreamsdk.util.InfoStreamSharedPre;
import com.obtatec.infostreamsdk.util.log.LLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Process-wide state of the news stream: the application context, the request configuration, the
 * host's callbacks and the launch type of the stream screen.
 */
public class InfoStreamManager {
    private static final String TAG = "InfoStreamManager";

    /** Life-cycle steps of the stream screen that InfoStream.record is told about. */
    public enum RecordType {
        ONCREATE, ONRESUME, ONSTOP, ONDESTROY
    }

    private static final InfoStreamManager INSTANCE = new InfoStreamManager();
    private final InfoStreamConfig mConfig = new InfoStreamConfig();
    private final List<InfoStreamCallBack> mCallBacks = new ArrayList<InfoStreamCallBack>();
    private Context mApplicationContext;
    private String mSdkId;

    private InfoStreamManager() {
    }

    public static InfoStreamManager getInstance() {
        return INSTANCE;
    }

    public void setSdkID(String sdkId) {
        mSdkId = sdkId;
    }

    public String getSdkID() {
        return mSdkId;
    }

    public void setApplicationContext(Context context) {
        mApplicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    public void initConfig(Context context, InfoStreamParam param) {
        mConfig.init(context, param);
    }

    public InfoStreamConfig getConfig() {
        return mConfig;
    }

    public synchronized void addCallBack(InfoStreamCallBack callBack) {
        if (callBack != null && !mCallBacks.contains(callBack)) {
            mCallBacks.add(callBack);
        }
    }

    public synchronized void unRegister() {
        mCallBacks.clear();
    }

    /**
     * A newly created screen is a cold launch, whose first load comes from its pager. Once it has
     * stopped, coming back is a hot launch, which reloads on resume.
     */
    public void record(Context context, RecordType type) {
        LLog.i(TAG, "record " + type);
        if (type == RecordType.ONCREATE) {
            InfoStreamSharedPre.saveLaunchType(InfoStreamSharedPre.INFO_STREAM_LAUNCH_TYPE_COLD);
        } else if (type == RecordType.ONSTOP) {
            InfoStreamSharedPre.saveLaunchType(InfoStreamSharedPre.INFO_STREAM_LAUNCH_TYPE_HOT);
        }
        onStatisticsEvent("Stream_" + type.name());
    }

    public void onStatisticsEvent(String tag) {
        onStatisticsEvent(tag, null, null);
    }

    public void onStatisticsEvent(String tag, String event) {
        onStatisticsEvent(tag, event, null);
    }

    public synchronized void onStatisticsEvent(String tag, String event, Map<String, Object> properties) {
        for (InfoStreamCallBack callBack : mCallBacks) {
            callBack.onStatisticsEvent(tag, event, properties);
        }
    }

    /** The host may open the news itself; otherwise the news page opens. */
    public void onNewsClick(Context context, String url) {
        synchronized (this) {
            for (InfoStreamCallBack callBack : mCallBacks) {
                if (callBack.onInfoStreamNewsClicked(url)) {
                    return;
                }
            }
        }
        startNewsPage(context, url, false);
    }

    public void startNewsPage(Context context, String url, boolean isClearTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (isClearTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LLog.e(TAG, "no page for " + url);
        }
    }
}
