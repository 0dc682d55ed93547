/*
 * Buffers three kinds of ad report items (fill, net and landing) and turns them into one JSON body
 * for the monitor URL. reqFillItem keeps an item only when a random draw passes the configured
 * non-video rate, reqNetItem folds a new item into the first buffered one whose merge accepts it,
 * and reqLandingItem always appends. pullRunnable moves the buffered items into private lists,
 * empties the buffers at once, and returns a Runnable that later builds the body with
 * generateDp3Message and sends it as a PingEvent through the given Message. pullMessage builds the
 * body straight from the live buffers. While building, fill items are collapsed in place by merge
 * and landing items by mergeLanding.
 */
package com.tencent.tads.report;

import android.os.Message;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.ads.service.AdConfig;
import com.tencent.ads.utility.AdSetting;
import com.tencent.tads.manager.TadConfig;
import com.tencent.tads.utility.TadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TadMonitor {
    private static final String TAG = "AdMonitor";

    /**
     * Net items are kept unique per merge rule by reqNetItem; fill and landing items may hold
     * duplicates until a message is built.
     */
    private ArrayList<Dp3NetItem> mNetItems;
    private ArrayList<Dp3FillItem> mFillItems;
    private ArrayList<Dp3LandingItem> mLandingItems;


    public TadMonitor() {
        mNetItems = new ArrayList<Dp3NetItem>();
        mFillItems = new ArrayList<Dp3FillItem>();
        mLandingItems = new ArrayList<Dp3LandingItem>();
    }

    /**
     * Copies only the list contents into fresh lists, so both monitors share the same item objects
     * but adding to or clearing one monitor's lists leaves the other's alone.
     */
    public TadMonitor(TadMonitor other) {
        this();
        if (other != null) {
            if (!TadUtil.isEmpty(other.mNetItems)) {
                mNetItems.addAll(other.mNetItems);
            }
            if (!TadUtil.isEmpty(other.mFillItems)) {
                mFillItems.addAll(other.mFillItems);
            }
            if (!TadUtil.isEmpty(other.mLandingItems)) {
                mLandingItems.addAll(other.mLandingItems);
            }
        }
    }

    /**
     * Returns "" when all three lists are empty or when any step throws; otherwise returns the
     * JSON text. It mutates its arguments: fillItems shrinks to one merged item, the first landing
     * item absorbs the others, and fill and net lists are cleared. Landing lists are not cleared
     * here.
     */
    private String generateDp3Message(ArrayList<Dp3FillItem> fillItems,
                                      ArrayList<Dp3NetItem> netItems,
                                      ArrayList<Dp3LandingItem> landingItems) {
        String ret = "";
        if (!TadUtil.isEmpty(fillItems) || !TadUtil.isEmpty(netItems) || !TadUtil.isEmpty(landingItems)) {
            try {
                String version = TadConfig.getInstance().getVersion();
                // 加密过的设备信息
                String de = TadUtil.getEncryptDataStr();
                //使用json的字符串拼装
                JSONObject root = new JSONObject();
                root.put("configversion", version);
                root.put("data", de);
                root.put("pf", "aphone");
                root.put("appversion", "180206");
                root.put("chid", AdSetting.getChid());
                // Merging runs before the emptiness check so the array below holds exactly one
                // combined fill item.
                merge(fillItems);
                if (!TadUtil.isEmpty(fillItems)) {
                    JSONArray ja = new JSONArray();
                    for (Dp3FillItem item : fillItems) {
                        JSONObject jo = item.toJson();
                        if (jo != null) {
                            ja.put(jo);
                        }
                    }
                    root.put("adfill", ja);
                }
                if (!TadUtil.isEmpty(netItems)) {
                    JSONArray ja = new JSONArray();
                    for (Dp3NetItem item : netItems) {
                        JSONObject jo = item.toJson();
                        if (jo != null) {
                            ja.put(jo);
                        }
                    }
                    root.put("adcost", ja);
                }
                // All landing items collapse into a single copy, so adLandings is one object
                // rather than an array.
                Dp3LandingItem landingItem = mergeLanding(landingItems);
                if (landingItem != null) {
                    JSONObject jo = landingItem.toJson();
                    if (jo != null) {
                        root.put("adLandings", jo);
                    }
                }
                ret = root.toString();
            } catch (Throwable e) {
                SLog.e(TAG, e);
            } finally {
                // Clearing in finally means a batch whose build threw is dropped rather than
                // reported again on the next pull.
                if (!TadUtil.isEmpty(fillItems)) {
                    fillItems.clear();
                }
                if (!TadUtil.isEmpty(netItems)) {
                    netItems.clear();
                }
            }
        }
        return ret;
    }

    /**
     * Sorts the items, keeps the first as the accumulator and removes every other one, so the list
     * ends with one element. lid and rid become comma-joined lists in sorted order, where a value
     * equal to the previous distinct one is written as "1". Example: lids A, A, B, B give
     * "A,1,B,1": A starts it, A repeats ("1"), B differs and becomes lastLid, B repeats ("1").
     */
    private void merge(ArrayList<Dp3FillItem> items) {
        if (!TadUtil.isEmpty(items)) {
            Collections.sort(items);
            Iterator<Dp3FillItem> iterator = items.iterator();
            // The list was checked non-empty, so this next() always has an element.
            Dp3FillItem one = iterator.next();
            String lastLid = one.lid;
            if (lastLid == null) {
                lastLid = "";
            }
            String lastRid = one.rid;
            if (lastRid == null) {
                lastRid = "";
            }
            StringBuilder sbLid = new StringBuilder(lastLid);
            StringBuilder sbRid = new StringBuilder(lastRid);
            while (iterator.hasNext()) {
                Dp3FillItem item = iterator.next();
                one.merge(item);
                sbLid.append(",");
                sbRid.append(",");
                if (TadUtil.isSame(item.lid, lastLid)) {
                    sbLid.append("1");
                } else {
                    lastLid = item.lid;
                    sbLid.append(item.lid);
                }
                if (TadUtil.isSame(item.rid, lastRid)) {
                    sbRid.append("1");
                } else {
                    lastRid = item.rid;
                    sbRid.append(item.rid);
                }
                iterator.remove();
            }
            // These overwrite the accumulator's own ids; with a single item they are just its lid
            // and rid, with null turned into "".
            one.lid = sbLid.toString();
            one.rid = sbRid.toString();
        }
    }

    /**
     * Folds every later item into the first element, which is changed in place, then returns a new
     * item built from it. Returns null for a null or empty list.
     */
    private Dp3LandingItem mergeLanding(ArrayList<Dp3LandingItem> landingItems) {
        Dp3LandingItem ret = null;
        if (!TadUtil.isEmpty(landingItems)) {
            Iterator<Dp3LandingItem> iterator = landingItems.iterator();
            Dp3LandingItem one = iterator.next();
            while (iterator.hasNext()) {
                Dp3LandingItem item = iterator.next();
                one.merge(item);
            }
            ret = new Dp3LandingItem(one);
        }
        return ret;
    }

    /**
     * 按概率决定要不要记录日志
     */
    private boolean shouldRecordLog() {
        // nextInt(100) yields 0 to 99, so a rate of 30 keeps about 30 in 100 items, 0 keeps none
        // and 100 or more keeps all. A new Random is drawn on each call.
        int reportRateNonVideo = AdConfig.getInstance().getReportRateNonVideo();
        return reportRateNonVideo > new Random().nextInt(100);
    }

    //清除发送的数据
    public void clear() {
        mFillItems.clear();
        mNetItems.clear();
        mLandingItems.clear();
    }

    public boolean isEmpty() {
        return TadUtil.isEmpty(mFillItems)
                && TadUtil.isEmpty(mNetItems)
                && TadUtil.isEmpty(mLandingItems);
    }

    /**
     * Works on the buffers themselves, so after this call the fill and net buffers are empty while
     * the landing buffer still holds its items.
     */
    public String pullMessage() {
        return generateDp3Message(mFillItems, mNetItems, mLandingItems);
    }

    /**
     * 取出已记录的数据，生成负责发送上报的Runnable
     *
     * @param msg Handler发过来的消息
     * @return 负责发送请求的runnable，没有数据时为null
     */
    public Runnable pullRunnable(final Message msg) {

        // Returns null and leaves the buffers untouched when msg has no target Handler. Otherwise
        // the buffers are emptied now, so items recorded after this call go into the next batch
        // even though the body is built only when the Runnable runs.
        Runnable ret = null;
        if (msg != null && msg.getTarget() != null) {
            final ArrayList<Dp3FillItem> fillList = new ArrayList<Dp3FillItem>();
            if (!TadUtil.isEmpty(mFillItems)) {
                fillList.addAll(mFillItems);
                SLog.d(TAG, "fillList size: " + fillList.size());
                mFillItems.clear();
            }
            //创建一个Dp3NetItem的arraylist
            final ArrayList<Dp3NetItem> netList = new ArrayList<Dp3NetItem>();
            if (!TadUtil.isEmpty(mNetItems)) //如果mNetItems不为空
            {
                netList.addAll(mNetItems); //把mNetItems所有元素添加到netList中
                SLog.d(TAG, "netList size: " + netList.size());
                mNetItems.clear(); //清空
            }

            final ArrayList<Dp3LandingItem> landingList = new ArrayList<Dp3LandingItem>();
            if (!TadUtil.isEmpty(mLandingItems)) {
                landingList.addAll(mLandingItems);
                SLog.d(TAG, "landingList size: " + landingList.size());
                mLandingItems.clear();
            }

            // Returns null when there was nothing to send; the buffers were already emptied either
            // way.
            if (!TadUtil.isEmpty(fillList) || !TadUtil.isEmpty(netList) || !TadUtil.isEmpty(landingList)) //三个list不能同时为空
            {
                ret = new Runnable() {   //返回一个负责发送请求的匿名Runnable实例
                    @Override
                    public void run() {
                        String body = generateDp3Message(fillList, netList, landingList);//封装成一个Json对象
                        // An empty body means the build threw, and then the message is never sent.
                        if (!TextUtils.isEmpty(body)) {
                            String url = TadConfig.getInstance().getMonitorUrl();
                            SLog.d(TAG, "run monitor ping, body: " + body + ", url: " + url);
                            PingEvent e = new PingEvent(url);
                            e.useGzip = true; //在真正执行请求之前进行GZIP压缩
                            e.body = body;
                            msg.obj = e;   //monitor的数据
                            msg.sendToTarget(); //会发送到 handle ,调用handleMessage()方法
                        }
                    }
                };
            }
        }
        return ret;
    }

    //按上报比例抽样，记录一条填充数据
    public void reqFillItem(Dp3FillItem item) {
        // Sampling applies only to fill items; landing and net items are always kept.
        if (item != null && shouldRecordLog()) //是否满足记录日志的条件
        {
            SLog.d(TAG, "reqFillItem:" + item.toString());
            mFillItems.add(item);
        }
    }

    public void reqLandingItem(Dp3LandingItem item) {
        if (item != null) {
            SLog.d(TAG, "reqLandingItem:" + item.toJson());
            mLandingItems.add(item);
        }
    }

    //接收网络请求过程的网络请求信息，添加到网络表
    public void reqNetItem(Dp3NetItem netItem) {
        if (netItem != null
                && !TextUtils.isEmpty(netItem.getNs())) //如果netItem不是null且ns不为空
        {
            boolean merged = false; //表示是否合并
            for (Dp3NetItem item : mNetItems) //对mNetItems的所有元素
            {
                if (item != null) {
                    // Only the first buffered item that accepts the merge absorbs it; later items
                    // are not tried.
                    if (item.merge(netItem)) //已合并到现有元素中
                    {
                        merged = true;
                        SLog.d(TAG, "reqNetItem merge:" + netItem.toString());
                        break;
                    }
                }
            }
            if (!merged) //没有可合并的元素时，作为新元素添加
            {
                SLog.d(TAG, "reqNetItem add:" + netItem.toString());
                mNetItems.add(netItem);
            }
        }
    }

}
