/*
 * Links the news stream view to its model: it loads channel data, pushes changed channels to the
 * view and turns on the channel icon red dot. Construction applies the config, sets the red dot
 * from saved state, opens the stream, requests channels and starts a daily refresh timer. A null
 * or empty channel response falls back to locally stored channels and registers a receiver that
 * requests again when the network comes back; a non-empty one reloads the opened channels on an io
 * thread, updates the view on the main thread, checks for new channels and unregisters the
 * receiver. destroy disposes the timer and unregisters the receiver.
 */
package com.obtatec.infostreamsdk.presenter;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Response;
import com.obtatec.infostreamsdk.infostream.InfoStreamManager;
import com.obtatec.infostreamsdk.infostream.InfoStreamView;
import com.obtatec.infostreamsdk.model.InfoStreamModel;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.model.param.InfoStreamParam;
import com.obtatec.infostreamsdk.receiver.StreamChannelNetReciver;
import com.obtatec.infostreamsdk.util.InfoStreamSharedPre;
import com.obtatec.infostreamsdk.util.log.LLog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class InfoStreamController {
    public static final String TAG ="InfoStreamController";
    private Context mContext;
    private InfoStreamView mInfoStreamView;
    private InfoStreamModel mModel;
    private StreamChannelNetReciver mStreamChannelNetReciver;
    private Disposable mRefreshChannelTimer;

    public InfoStreamController(InfoStreamView view, InfoStreamParam infoStreamParam) {
        mContext = view.getContext();
        mInfoStreamView = view;
        mModel = new InfoStreamModel(mContext);
        // The config is applied before initState, because initState makes the first channel
        // request.
        initConfig(infoStreamParam);
        initState();
    }

    private void initState() {
        mInfoStreamView.setChannelRedDot(getChannelRedDotState());
        // 启动新闻流页面
        onStreamOpened();
        // 请求频道数据
        requestNewsChannelList();
        // 启动定时刷新频道数据
        startTimerRefreshChannel();
    }

    /**
     * 初始化InfoStream配置
     */
    private void initConfig(InfoStreamParam infoStreamParam) {
        InfoStreamManager.getInstance().initConfig(mContext, infoStreamParam);
    }

    private void onStreamOpened() {
        mInfoStreamView.onStreamOpened();
    }

    /**
     * 请求频道数据
     */
    private void requestNewsChannelList() {
        // The first request, each timer tick and each network recovery all report to this same
        // listener.
        mModel.requestNewsChannelList(mChannelUpdateListener);
    }

    /**
     * 请求失败，初始化本地数据
     */
    private void initLocalViewPager() {
        // Local channels are loaded only when the view pager is not yet set up, so a failed
        // refresh leaves channels already on screen alone.
        if (!isInitViewPager()) {
            List<NewsChannelBean> localChannelDatas = mModel.getLocalChannel(mContext);
            updateChannelsToView(localChannelDatas);
        }
    }

    /**
     * 频道请求数据变化监听
     */
    private Response.Listener<List<NewsChannelBean>> mChannelUpdateListener = new Response.Listener<List<NewsChannelBean>>() {
        @Override
        public void onResponse(List<NewsChannelBean> newsChannelBeen) {
            // Null or empty means no usable channels, so the controller shows stored data and
            // waits for the network.
            if (newsChannelBeen == null || newsChannelBeen.isEmpty()) {
                // 初始化本地数据为ViewPager数据源
                initLocalViewPager();
                // 注册网络状态广播
                registeChannelReciver();
            } else {
                // The response list itself is not used here; the view is refreshed from the
                // model's opened channels instead.
                updateChannels();
                checkChannelIconState();
                unRegisterChannelReciver();
            }
        }
    };

    /**
     * 获取更新后的频道数据
     */
    private void updateChannels() {
        // The model read runs on an io thread and the view update on the Android main thread.
        Observable.create(new ObservableOnSubscribe<List<NewsChannelBean>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<List<NewsChannelBean>> observableEmitter) throws Exception {
                List<NewsChannelBean> allChannelDatas = mModel.getNewsChannelOpenedAll();
                observableEmitter.onNext(allChannelDatas);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<NewsChannelBean>>() {
                    @Override
                    public void accept(@NonNull List<NewsChannelBean> channelBeanList) throws Exception {
                        updateChannelsToView(channelBeanList);
                    }
                });
    }

    /**
     * 更新最新频道数据到View
     * @param newsChannelDatas 新的频道数据
     */
    private void updateChannelsToView(List<NewsChannelBean> newsChannelDatas) {
        if (newsChannelDatas == null || newsChannelDatas.isEmpty()) {
            return;
        }
        // The view changes only when the list differs from the model's current channels; the
        // name-altered list goes to the view while the unaltered list becomes the model's current
        // set.
        if (!listEqual(newsChannelDatas)) {
            List<NewsChannelBean> datas = mModel.alterChannelName(newsChannelDatas);
            resetCurrentShowChannels(newsChannelDatas);
            mInfoStreamView.updateChannelsToView(datas);
        }
    }

    /**
     * 比对新数据与当前频道数据是否相同
     */
    private boolean listEqual(List<NewsChannelBean> newDatas) {
        return mModel.listEqual(newDatas);
    }

    /**
     * 重置当前显示的频道数据
     */
    private void resetCurrentShowChannels(List<NewsChannelBean> displayChannelDatas) {
        mModel.resetCurrentShowChannels(displayChannelDatas);
    }

    /**
     * ViewPager是否已经初始化
     */
    private boolean isInitViewPager() {
        return mInfoStreamView.isViewPagerInit();
    }

    private boolean compareChannelListHasNewly() {
        return mModel.compareChannelListHasNewly();
    }

    /**
     * 频道数据有新增时显示频道Icon红点
     */
    private void checkChannelIconState() {
        // This only turns the dot on when new channels are found; it never turns it off.
        if (compareChannelListHasNewly()) {
            mInfoStreamView.setChannelRedDot(true);
            mInfoStreamView.refreshChannelRedDot(true);
        }

    }

    /**
     * 保存频道Icon红点状态
     */
    public void saveChannelRedDotState(boolean isRed) {
        mModel.saveChannelRedDotState(isRed);
    }

    /**
     * 获取频道Icon红点状态
     */
    public boolean getChannelRedDotState() {
        return mModel.getChannelRedDotState();
    }

    /**
     * 启动定时器，每24小时更新一次频道数据
     */
    private void startTimerRefreshChannel() {
        // The first tick comes one day after start, and each tick issues a fresh channel request
        // on a new thread.
        mRefreshChannelTimer = Observable.interval(1, TimeUnit.DAYS)
                .observeOn(Schedulers.newThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) throws Exception {
                        requestNewsChannelList();
                    }
                });
    }

    /**
     * 检查启动类型是否为0
     */
    public boolean onInterceptLauchType() {
        // True only when the stored launch type is 0.
        int launchType = InfoStreamSharedPre.getLaunchType();
        return launchType == 0;
    }

    /**
     * 处理频道页面返回结果
     */
    public void onActivityResult(Intent intent) {
        if (intent != null) {
            // The position defaults to 0 when the extra is missing; a null or empty channel list
            // leaves the channels unchanged, but the page still moves.
            int currentPosition = intent.getIntExtra("go2ChannelPager", 0);
            List<NewsChannelBean> mNewsList = (List<NewsChannelBean>) intent.getSerializableExtra("dataIsChanged");
            updateChannelsToView(mNewsList);
            mInfoStreamView.setViewPageCurrentItem(currentPosition);
        }
    }

    /**
     * 注册广播监听网络的变化：网络连上时重新请求频道数据
     */
    private void registeChannelReciver() {
        // Registered at most once, so repeated failed requests reuse the receiver already
        // listening.
        if (mStreamChannelNetReciver == null) {
            mStreamChannelNetReciver = new StreamChannelNetReciver(mContext, new StreamChannelNetReciver.NetWorkChangedListener() {
                @Override
                public void onNetWorkOn() {
                    LLog.i("StreamChannelNetReciver onNetWorkOn");
                    requestNewsChannelList();
                }
            });
            mStreamChannelNetReciver.registe();
        }
    }

    /**
     * 反注册广播
     */
    private void unRegisterChannelReciver() {
        if (mStreamChannelNetReciver != null) {
            mStreamChannelNetReciver.unRegiste();
            // Clearing the field lets a later failed request register a new receiver.
            mStreamChannelNetReciver = null;
        }
    }

    /**
     * 反注册RxJava定时器
     */
    private void unRegisterSubscription() {
        // The constructor always starts the timer, so the field is set by the time destroy calls
        // this.
        if (!mRefreshChannelTimer.isDisposed()) {
            mRefreshChannelTimer.dispose();
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        unRegisterSubscription();
        unRegisterChannelReciver();
    }
}
