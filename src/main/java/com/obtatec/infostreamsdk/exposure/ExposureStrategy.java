/*
 * Decides which visible list items count as shown and hands each one to a subclass hook for
 * reporting. Each doExposure call copies the rules from a StreamExposure and works out the visible
 * items from the layout manager. With no stay time it reports them directly; otherwise it reports
 * only items that stay visible across two consecutive calls. Per-item history in the maps, keyed
 * by the item's other id, limits repeats and enforces the interval and expiry windows. The visible
 * list is saved at the end for the next call's comparisons.
 */
package com.obtatec.infostreamsdk.exposure;

import android.content.Context;
import android.view.View;

import com.obtatec.infostreamsdk.adapter.StreamRecyclerAdapter;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.infostreamsdk.util.log.LLog;
import com.obtatec.infostreamsdk.view.RefreshLayoutManager;
import com.obtatec.infostreamsdk.view.RefreshRecyclerView;
import com.obtatec.infostreamsdk.view.TRefreshRecyclerLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ExposureStrategy {
    private static final String TAG = "ExposureStrategy";

    // 上次可见、等待滞留时间满足后记录展示的条目
    protected HashMap<String, NewsBean> mNeedExposureAd = new HashMap<String, NewsBean>();
    
    // 已展示的广告
    protected HashMap<String, NewsBean> mExposuredAd = new HashMap<String, NewsBean>();
    
    // 上次展示的新闻
    protected List<NewsBean> mShowBeans = new ArrayList<NewsBean>();
    
    // 最后展示时间
    protected HashMap<String, Long> mExposuredTime = new HashMap<String, Long>(); 
    
    protected StreamRecyclerAdapter recyclerAdapter;
    protected RefreshRecyclerView refreshRecyclerView;
    protected TRefreshRecyclerLayout refreshRecyclerLayout;
    
    protected Context mContext;

    private RefreshLayoutManager refreshLayoutManager;

    private int mStayTime;// 滞留时间(记录展示的时间)
    private long mIntervalTime;// 间隔时间(每隔一段时间记录一次展示)
    private long mExpireTime;// 过期时间
    private boolean mDisplayHalf;// true 显示一半记录成功展示 false 完全显示才记录展示
    private boolean mDisposeRepeat;// 是否处理重复

    public ExposureStrategy(TRefreshRecyclerLayout refreshRecyclerLayout) {
        this.refreshRecyclerLayout = refreshRecyclerLayout;
        recyclerAdapter = refreshRecyclerLayout.getRecyclerAdapter();
        refreshRecyclerView = refreshRecyclerLayout.getRefreshRecyclerView();
        refreshLayoutManager = (RefreshLayoutManager) refreshRecyclerLayout.getRefreshRecyclerView().getLayoutManager();
        mContext = refreshRecyclerLayout.getContext();
    }


    /**
     * stopExposure resets this flag to false.
     */
    protected boolean isHasExposureBanner = false;

    /**
     * Settings are re-copied on every call, so the values in force are always those of the
     * exposure passed this time.
     */
    public void doExposure(StreamExposure exposure) {
        mStayTime = exposure.getStayTime();
        mIntervalTime = exposure.getIntervalTime();
        mExpireTime = exposure.getExpireTime();
        mDisplayHalf = exposure.isDisplayHalf();
        mDisposeRepeat = exposure.isDisposeRepeat();

        List<NewsBean> showBeans = getShowingBeans(mDisplayHalf);
        if (mStayTime <= 0) {
            doExposureByDisplay(showBeans);
        } else {
            doExposureByCatch(showBeans);
        }
        // Saved only after exposing, so the checks during this call still compare against the
        // previous call's visible items.
        mShowBeans.clear();
        mShowBeans.addAll(showBeans);

    }

    public void stopExposure() {
        isHasExposureBanner = false;
    }

    /**
     * 没有滞留时间,当前可见列表记录一次展示量
     * @param showBeans 当前可见列表
     */
    private void doExposureByDisplay(List<NewsBean> showBeans) {
        for (int i = 0; i < showBeans.size(); i++) {
            NewsBean showBean = showBeans.get(i);
            String beanId = showBean.getOtherId();
            // Stamp time is in seconds and is scaled to milliseconds for the expiry check.
            long stampTime = showBean.getStampTime()*1000;
            exposure(showBean, beanId, stampTime);
        }
    }

    /**
     * 有滞留时间,当前可见列表中(与上次可见相同)滞留时间超过给定时间的记录一次展示量
     * @param showBeans 当前可见列表
     */
    private void doExposureByCatch(List<NewsBean> showBeans) {
        // The value of the stay time is never compared here. An item is reported once it was
        // pending from the previous call and is still visible, so the effective stay is one call
        // interval.
        for (int i = 0; i < showBeans.size(); i++) {
            NewsBean showBean = showBeans.get(i);

            String beanId = showBean.getOtherId();

            if (mNeedExposureAd.containsKey(beanId)) {
                long stampTime = showBean.getStampTime()*1000;

                exposure(showBean, beanId, stampTime);
            }
        }

        // The pending set is replaced by this tick's visible items (without repeat tracking, only
        // those that just entered view), so an item that scrolls away must wait a full tick again.
        mNeedExposureAd.clear();

        for (int i = 0; i < showBeans.size(); i++) {
            NewsBean showBean = showBeans.get(i);
            String beanId = showBean.getOtherId();
            if (mDisposeRepeat || !mShowBeans.contains(showBean)) {
                mNeedExposureAd.put(beanId, showBean);
            }
        }
    }

    /**
     * An item already in mExposuredAd, which only happens with repeat tracking, is reported again
     * only when three things hold. An interval is set, at least that long has passed since its
     * last report, and it has not expired. A new item is reported unless expired. Without repeat
     * tracking or stay time, it also must not have been visible on the previous call, so it is
     * reported only on calls where it newly enters view.
     */
    private void exposure(NewsBean showBean, String beanId, long stampTime) {
        if (isHasExposured(beanId)) {
            if (isHasIntervalTime()) {
                // mExposuredTime always holds this key, because doExposure writes it whenever it
                // writes mExposuredAd.
                long lastExposureTime = mExposuredTime.get(beanId);
                if (isOverIntervalTime(lastExposureTime)) {
                    if (!isOverExpireTime(stampTime)) {
                        doExposure(showBean, beanId);
                    }
                }
            }
        } else {
            if (!isOverExpireTime(stampTime)) {
                if (mDisposeRepeat || mStayTime > 0 || !mShowBeans.contains(showBean)) {
                    doExposure(showBean, beanId);
                }
            }
        }
    }

    /**
     * Ad type 1 goes to the ads hook, type 2 to the news hook, and every other type to
     * doExposureShowOthers.
     */
    private void doExposure(NewsBean showBean, String beanId) {
        if (isAds(showBean)) {
            doExposureShowAds(showBean);
        } else if (isNews(showBean)) {
            doExposureShowNews(showBean);
        } else {
            doExposureShowOthers(showBean);
        }

        // The time is recorded for every report, while the item joins mExposuredAd only under
        // repeat tracking.
        mExposuredTime.put(beanId, System.currentTimeMillis());
        if (mDisposeRepeat) {
            mExposuredAd.put(beanId, showBean);
        }
    }

    private boolean isHasIntervalTime() {
        return mIntervalTime > 0;
    }

    private boolean isOverIntervalTime(long lastExposureTime) {
        return System.currentTimeMillis() - lastExposureTime >= mIntervalTime;
    }

    /**
     * An expire time of 0 or less disables expiry; with 45 minutes, an item stamped 50 minutes ago
     * is skipped.
     */
    private boolean isOverExpireTime(long stampTime) {
        return mExpireTime > 0 && System.currentTimeMillis() - stampTime > mExpireTime;
    }

    private boolean isHasExposured(String beanId) {
        return mExposuredAd.containsKey(beanId);
    }

    protected abstract void doExposureShowBanner(NewsBean newsBean);

    protected abstract void doExposureShowAds(NewsBean newsBean);

    protected abstract void doExposureShowNews(NewsBean newsBean);

    protected abstract void doExposureShowOthers(NewsBean newsBean);

    protected abstract boolean isNeedDoExposureShowBanner();

    /**
     * A missing adapter or layout manager, empty data, or any exception yields an empty list
     * rather than null.
     */
    private List<NewsBean> getShowingBeans(boolean isItemDisplayHalfExposure) {
        List<NewsBean> list;
        try {
            if (recyclerAdapter == null
                    || refreshLayoutManager == null
                    || recyclerAdapter.getDatas().size() <= 0) {
                list = new ArrayList<NewsBean>();
            } else {

                int start = refreshLayoutManager.findFirstVisibleItemPosition();
                int end = refreshLayoutManager.findLastVisibleItemPosition();

                // Layout positions count the header view, so both are shifted down one to index
                // the data list.
                if (recyclerAdapter.isHasHeadView()) {
                    start = start - 1;
                    end = end - 1;
                }

                if (isItemDisplayHalfExposure) {
                    int itemStart = start;
                    int itemEnd = end;
                    // Both edge checks use the range from before trimming, so dropping the first
                    // item does not move the index used to test the last one. If trimming makes
                    // start pass end, nothing counts as visible.
                    if (!isItemDisplayHalf(itemStart, itemEnd, itemStart)) {
                        start = start + 1;
                    }
                    if (!isItemDisplayHalf(itemStart, itemEnd, itemEnd)) {
                        end = end - 1;
                    }

                    if (start > end) {
                        return new ArrayList<NewsBean>();
                    }
                }

                int size = recyclerAdapter.getDatas().size();
                List<NewsBean> cloneList = new ArrayList<NewsBean>(recyclerAdapter.getDatas());
                // Clamping keeps the slice inside the data: with a header, positions 0 to 5 become
                // -1 to 4, giving items 0 to 4 of the copy.
                int subStart = start < 0 ? 0 : start;
                int subEnd = (end + 1) > size ? size : end + 1;
                if (subStart > subEnd) {
                    list = new ArrayList<NewsBean>();
                } else {
                    // The slice is taken from a copy, so later changes to the adapter's data do
                    // not reach the returned list.
                    list = cloneList.subList(subStart, subEnd);
                }
            }
        } catch (Exception e) {
            list = new ArrayList<NewsBean>();
            LLog.e(TAG, "getShowingBeans Exception --> " + e.getMessage());
        }
        return list;
    }

    /**
     * The child index is position minus start, so the first visible child is index 0; a missing
     * child or any exception counts as half shown.
     */
    private Boolean isItemDisplayHalf(int start, int end, int position) {
        View child;
        Boolean result = true;
        if (refreshLayoutManager == null || refreshRecyclerView == null) {
            return true;
        }
        try {
            // 记录不完整的item出现方式为：第一个（view.bottom<view.height/2),或者最后一个（view.Top>recyclerview.height/2）
            // 因此判断方式可以讨论如下(计算时将recycler当做一个没有padding的view)：
            // 1、若item为第一个，则判断item.bottom的值绝对值
            // 2、若item为最后一个，则判断item.top的值的值
            // 3、若item在中间，则直接功能展示一半所以为true
            // 4、若获取不到item，则返回true
            child = refreshLayoutManager.getChildAt(position - start);
            if (child == null) {
                result = true;
                return result;
            }
            if (position == start) {
                // First item: its bottom edge measures how much of it is on screen, so height 200
                // with bottom 80 gives 80 > 100, false, and the item is excluded.
                result = Math.abs(child.getBottom()) > child.getHeight() / 2 ? true : false;
            } else if (position == end) {
                // Last item: the visible part runs from its top to the list's bottom padding edge
                // and must exceed half its height.
                result = Math.abs(refreshRecyclerView.getHeight() - refreshRecyclerView.getPaddingBottom() - child.getTop()) > child.getHeight() / 2 ? true : false;
            } else if (position > start && position < end) {
                result = true;
            } else {
                result = true;
            }
        } catch (Exception e) {
            LLog.e(TAG, "isItemDisplayHalf Exception: " + e.toString());
            result = true;
        }
        return result;
    }

    private boolean isAds(NewsBean bean) {
        return bean.getAdType() == 1;
    }

    private boolean isNews(NewsBean bean) {
        return bean.getAdType() == 2;
    }
}
