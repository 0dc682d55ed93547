/*
 * Holds the many public fields of one ad order, on top of those inherited from TadPojo, and copies
 * them between processes through Parcelable. clone returns a copy whose shareInfo, monitor lists
 * and specReportList are new objects, so a clone's tracking lists can change without touching the
 * source. During video playback, onVideoPlayStateChanged and onVideoPlayProgressChanged share
 * isNewStart and mLastPlayProgress to decide when to fire TadPing pings and the progress-based
 * entries of specReportList.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.adcore.data.AdShareInfo;
import com.tencent.tads.report.TadPing;
import com.tencent.tads.report.VideoReportItem;
import com.tencent.tads.utility.TadUtil;

import java.util.ArrayList;
import java.util.List;

public class TadOrder extends TadPojo implements Cloneable {

    /**
     * Typed as TadPojo but builds TadOrder instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<TadPojo> CREATOR = new Parcelable.Creator<TadPojo>() {
        @Override
        public TadPojo createFromParcel(Parcel parcel) {
            return new TadOrder(parcel);
        }

        @Override
        public TadPojo[] newArray(int size) {
            return new TadOrder[size];
        }
    };

    private static final long serialVersionUID = -1178440929417172058L;
    /**
     * Transient fields, this one included, are skipped by Java serialization and by writeToParcel.
     * The Parcel constructor resets isNewStart, mLastPlayProgress and isFirstPlaySplash to the
     * default constructor's values; the others keep Java defaults.
     */
    public transient int realPlayType;
    public String soid;
    /**
     * Entries consumed by reportPlayMMA. Neither this list nor shareInfo is written to the parcel,
     * so copies rebuilt from a parcel have both null.
     */
    public ArrayList<VideoReportItem> specReportList;
    public boolean useSafeInterface;
    public String monitorUrl;
    public String beginDate;
    public String endDate;
    public String resourceUrl0;
    public String resourceUrl1;
    public String url;
    public String title;
    public String navTitle;
    public String guideTitle;
    public String abstractStr;
    public String shareTitle;
    public String text;
    public String icon;
    public String thumbnails;
    public String playVid;
    public String dspName;
    public String videoVid;
    public String pingData;
    public String clickData;
    public int subType;
    public int fodderWidth;
    public int fodderHeight;
    public int openSchemeType;
    public int timelife;
    public int h5TimeLife;
    public int fullScreenClick;
    public int volume;
    public int openUrlType;
    public int videoTimeLife;
    public int splashMargin;
    /**
     * pvLimit and pvFcs are -1 in a freshly built order until a value is read or assigned.
     */
    public int pvLimit;
    public int pvFcs;
    /**
     * The default constructor sets this to the current clock time; the Parcel constructor restores
     * the sender's value instead.
     */
    public long createTime;
    public String advertiserName;
    public String advertiserLogo;
    public boolean hideSplashLogo;
    public int priceMode;
    public ArrayList<String> mmaExpApiList;
    public ArrayList<String> mmaExpSdkList;
    public ArrayList<String> mmaClkApiList;
    public ArrayList<String> mmaClkSdkList;
    public boolean openAppEnable;
    public String openAppScheme;
    public String openAppPackage;
    public String openAppName;
    public int openAppStatus;
    public transient List<String> effectTimeArrayList;
    public boolean offlineStopFlag;
    public int logoHeight;
    public String canvasHorizontalUrl;
    public String canvasVerticalUrl;
    public AdShareInfo shareInfo;
    public String adIcon;
    /**
     * True after construction or a playing state change; the next non-playing change fires its
     * pings once and clears it.
     */
    private transient boolean isNewStart;
    /**
     * 上一次上报监测时的播放进度
     */
    private transient int mLastPlayProgress;

    public transient String requestId;
    public transient boolean isFirstPlaySplash;

    public TadOrder() {
        this.useSafeInterface = false;
        this.pvLimit = -1;
        this.pvFcs = -1;
        this.shareInfo = null;
        this.mLastPlayProgress = -1;
        this.isNewStart = true;
        this.isFirstPlaySplash = false;
        this.adIcon = null;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * Sets the same defaults as the default constructor, except createTime, then reads this
     * class's fields after TadPojo's, in exactly the order writeToParcel writes them.
     */
    protected TadOrder(Parcel parcel) {
        super(parcel);
        this.useSafeInterface = false;
        this.pvLimit = -1;
        this.pvFcs = -1;
        this.shareInfo = null;
        this.mLastPlayProgress = -1;
        this.isNewStart = true;
        this.isFirstPlaySplash = false;
        this.adIcon = null;
        this.soid = parcel.readString();
        this.useSafeInterface = parcel.readByte() != 0;
        this.monitorUrl = parcel.readString();
        this.beginDate = parcel.readString();
        this.endDate = parcel.readString();
        this.resourceUrl0 = parcel.readString();
        this.resourceUrl1 = parcel.readString();
        this.url = parcel.readString();
        this.title = parcel.readString();
        this.navTitle = parcel.readString();
        this.guideTitle = parcel.readString();
        this.abstractStr = parcel.readString();
        this.shareTitle = parcel.readString();
        this.text = parcel.readString();
        this.icon = parcel.readString();
        this.thumbnails = parcel.readString();
        this.playVid = parcel.readString();
        this.dspName = parcel.readString();
        this.videoVid = parcel.readString();
        this.pingData = parcel.readString();
        this.clickData = parcel.readString();
        this.subType = parcel.readInt();
        this.fodderWidth = parcel.readInt();
        this.fodderHeight = parcel.readInt();
        this.openSchemeType = parcel.readInt();
        this.timelife = parcel.readInt();
        this.h5TimeLife = parcel.readInt();
        this.fullScreenClick = parcel.readInt();
        this.volume = parcel.readInt();
        this.openUrlType = parcel.readInt();
        this.videoTimeLife = parcel.readInt();
        this.splashMargin = parcel.readInt();
        this.pvLimit = parcel.readInt();
        this.pvFcs = parcel.readInt();
        this.createTime = parcel.readLong();
        this.advertiserName = parcel.readString();
        this.advertiserLogo = parcel.readString();
        this.hideSplashLogo = parcel.readByte() != 0;
        this.priceMode = parcel.readInt();
        this.mmaExpApiList = parcel.createStringArrayList();
        this.mmaExpSdkList = parcel.createStringArrayList();
        this.mmaClkApiList = parcel.createStringArrayList();
        this.mmaClkSdkList = parcel.createStringArrayList();
        this.openAppEnable = parcel.readByte() != 0;
        this.openAppScheme = parcel.readString();
        this.openAppPackage = parcel.readString();
        this.openAppName = parcel.readString();
        this.openAppStatus = parcel.readInt();
        this.offlineStopFlag = parcel.readByte() != 0;
        this.adIcon = parcel.readString();
        this.logoHeight = parcel.readInt();
        this.canvasHorizontalUrl = parcel.readString();
        this.canvasVerticalUrl = parcel.readString();
    }

    /**
     * 为shareInfo、MMA列表和specReportList新建副本，使两个对象不再共享这些引用
     */
    private void deepCopy(TadOrder other) {
        // A new AdShareInfo is built from its four getters, so only logo, title, subtitle and url
        // carry over to the copy.
        if (other.shareInfo == null) {
            this.shareInfo = null;
        } else {
            AdShareInfo shareInfo = other.shareInfo;
            this.shareInfo = new AdShareInfo(shareInfo.getLogo(), shareInfo.getTitle(), shareInfo.getSubtitle(), shareInfo.getUrl());
        }
        // Each list is copied into a new ArrayList; the String elements themselves are shared,
        // being immutable.
        if (other.mmaExpApiList == null) {
            this.mmaExpApiList = null;
        } else {
            this.mmaExpApiList = new ArrayList<String>();
            this.mmaExpApiList.addAll(other.mmaExpApiList);
        }
        if (other.mmaExpSdkList == null) {
            this.mmaExpSdkList = null;
        } else {
            this.mmaExpSdkList = new ArrayList<String>();
            this.mmaExpSdkList.addAll(other.mmaExpSdkList);
        }
        if (other.mmaClkApiList == null) {
            this.mmaClkApiList = null;
        } else {
            this.mmaClkApiList = new ArrayList<String>();
            this.mmaClkApiList.addAll(other.mmaClkApiList);
        }
        if (other.mmaClkSdkList == null) {
            this.mmaClkSdkList = null;
        } else {
            this.mmaClkSdkList = new ArrayList<String>();
            this.mmaClkSdkList.addAll(other.mmaClkSdkList);
        }
        if (other.specReportList == null) {
            this.specReportList = null;
        } else {
            this.specReportList = new ArrayList<VideoReportItem>();
            // Null entries are skipped, so the copy can be shorter than the source; each kept item
            // is rebuilt with only pro, type and url.
            for (VideoReportItem temp : other.specReportList) {
                if (temp != null) {
                    VideoReportItem tempItem = new VideoReportItem();
                    tempItem.pro = temp.pro;
                    tempItem.type = temp.type;
                    tempItem.url = temp.url;
                    this.specReportList.add(tempItem);
                }
            }
        }
    }

    /**
     * 判定两个是否是同样的广告
     */
    public static boolean isSameOrder(TadOrder ad1, TadOrder ad2) {
        // False when either order is null; otherwise seq must match exactly, while oid and cid are
        // compared ignoring case through TadUtil.
        return ad1 != null && ad2 != null
                && ad1.seq == ad2.seq
                && TadUtil.isSameIgnoreCase(ad1.oid, ad2.oid)
                && TadUtil.isSameIgnoreCase(ad1.cid, ad2.cid);
    }

    /**
     * 按播放进度上报specReportList中的监测：1为普通链接，2为MMA
     */
    private void reportPlayMMA(boolean playStart, boolean playEnd, int progress) {
        // Entries with pro 0 fire only on playStart, pro 100 only on playEnd, and any other pro
        // when progress reaches pro * 10 - 1. Type 1 goes to pingUrl, type 2 to pingMMA, and other
        // types are ignored.
        if (!TadUtil.isEmpty(this.specReportList)) {
            for (VideoReportItem item : this.specReportList) {
                if (item != null) {
                    if (item.pro == 0) {
                        if (playStart) {
                            if (item.type == 1) {
                                TadPing.pingUrl(item.url);
                            } else if (item.type == 2) {
                                TadPing.pingMMA(item.url);
                            }
                        }
                    } else if (item.pro == 100) {
                        if (playEnd) {
                            if (item.type == 1) {
                                TadPing.pingUrl(item.url);
                            } else if (item.type == 2) {
                                TadPing.pingMMA(item.url);
                            }
                        }
                    } else {
                        // 播放进度从开始到目标中间的
                        int tempPro = item.pro * 10 - 1;
                        // Fires when progress has reached the threshold and the last stored
                        // progress was below it. For pro 30 the threshold is 299: with 250 stored,
                        // progress 310 fires, and the next call, with 310 stored, does not.
                        if (progress >= tempPro && tempPro > this.mLastPlayProgress) {
                            if (item.type == 1) {
                                TadPing.pingUrl(item.url);
                            } else if (item.type == 2) {
                                TadPing.pingMMA(item.url);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public TadOrder clone() {
        TadOrder ret;
        try {
            // super.clone copies every field by reference, and deepCopy then replaces shareInfo
            // and the lists. Other references, such as effectTimeArrayList, stay shared with the
            // source.
            ret = (TadOrder) super.clone();
            ret.deepCopy(this);
        } catch (CloneNotSupportedException e) {
            // If cloning is refused, the result is a fresh default order carrying none of this
            // order's values.
            ret = new TadOrder();
        }
        return ret;
    }

    public String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append(oid).append(",").append(cid).append(",")
                .append(loc).append(",")
                .append(channel).append(",")
                .append(loid).append(",")
                .append(serverData).append(",")
                .append(pvLimit).append(",")
                .append(pvFcs).append(",")
                .append(seq).append(",")
                .append(index);

        // volume, playVid and videoTimeLife are appended only for loid 0.
        if (loid == 0) {
            sb.append(",").append(volume).append(",").append(playVid).append(",").append(videoTimeLife);
        }
        sb.append(",").append(loadId).append(",").append(requestId);

        sb.append(",").append(advertiserName).append(",")
                .append(advertiserLogo).append(",")
                .append(subType).append(",")
                .append(priceMode).append(",")
                .append(splashMargin).append(",")
                .append(adIcon).append(",")
                .append(logoHeight);

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return 获取广告类型是否是流 banner
     */
    public boolean isStreamBanner() {
        // The four stream checks all require loid 1 and differ only in subType: 18, 11, 10 or 12.
        return loid == 1 && subType == 18;
    }

    /**
     * @return 获取广告类型是否是流 大图
     */
    public boolean isStreamLarge() {
        return loid == 1 && subType == 11;
    }

    /**
     * @return 获取广告类型是否是流 小图
     */
    public boolean isStreamSmall() {
        return loid == 1 && subType == 10;
    }

    /**
     * @return 获取广告类型是否是流 video
     */
    public boolean isStreamVideo() {
        return loid == 1 && subType == 12;
    }

    /**
     * 播放进度改变时调用，上报达到的进度监测
     */
    public void onVideoPlayProgressChanged(int progress) {
        // Repeated and zero progress values are ignored. mLastPlayProgress is updated only after
        // reporting, so reportPlayMMA still compares against the previous value.
        if (progress != this.mLastPlayProgress) {
            if (progress != 0) {
                this.reportPlayMMA(false, false, progress);
                this.mLastPlayProgress = progress;
            }
        }
    }

    /**
     * 播放状态变化时上报播放监测
     */
    public void onVideoPlayStateChanged(boolean playing) {
        // A playing change pings with true, re-arms isNewStart and fires the pro 100 entries
        // through the playEnd flag. A non-playing change pings and fires the pro 0 entries only
        // while isNewStart is set, so repeated non-playing changes do nothing until the next
        // playing change.
        if (playing) {
            TadPing.doPlayPing(this, true);
            this.isNewStart = true;
            this.reportPlayMMA(false, true, 0);
        } else {
            if (isNewStart) {
                TadPing.doPlayPing(this, false);
                this.reportPlayMMA(true, false, 0);
                this.isNewStart = false;
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Starts with TadPojo's text; the monitor lists, app-open fields, offline flag, share info
        // and canvas urls are left out.
        sb.append(super.toString()).append(",")
                .append(soid).append(",")
                .append(useSafeInterface).append(",")
                .append(monitorUrl).append(",")
                .append(beginDate).append(",")
                .append(endDate).append(",")
                .append(resourceUrl0).append(",")
                .append(resourceUrl1).append(",")
                .append(url).append(",")
                .append(title).append(",")
                .append(navTitle).append(",")
                .append(guideTitle).append(",")
                .append(abstractStr).append(",")
                .append(shareTitle).append(",")
                .append(text).append(",")
                .append(icon).append(",")
                .append(thumbnails).append(",")
                .append(playVid).append(",")
                .append(dspName).append(",")
                .append(videoVid).append(",")
                .append(pingData).append(",")
                .append(clickData).append(",")
                .append(subType).append(",")
                .append(fodderWidth).append(",")
                .append(fodderHeight).append(",")
                .append(openSchemeType).append(",")
                .append(timelife).append(",")
                .append(h5TimeLife).append(",")
                .append(fullScreenClick).append(",")
                .append(volume).append(",")
                .append(openUrlType).append(",")
                .append(videoTimeLife).append(",")
                .append(splashMargin).append(",")
                .append(pvLimit).append(",")
                .append(pvFcs).append(",")
                .append(createTime).append(",")
                .append(advertiserName).append(",")
                .append(advertiserLogo).append(",")
                .append(hideSplashLogo).append(",")
                .append(priceMode).append(",")
                .append(adIcon).append(",")
                .append(logoHeight);

        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // TadPojo's fields come first. Everything after must match the read order in the Parcel
        // constructor, and booleans are written as single bytes that are read back as != 0.
        super.writeToParcel(parcel, flag);
        parcel.writeString(this.soid);
        parcel.writeByte(this.useSafeInterface ? (byte) 1 : (byte) 0);
        parcel.writeString(this.monitorUrl);
        parcel.writeString(this.beginDate);
        parcel.writeString(this.endDate);
        parcel.writeString(this.resourceUrl0);
        parcel.writeString(this.resourceUrl1);
        parcel.writeString(this.url);
        parcel.writeString(this.title);
        parcel.writeString(this.navTitle);
        parcel.writeString(this.guideTitle);
        parcel.writeString(this.abstractStr);
        parcel.writeString(this.shareTitle);
        parcel.writeString(this.text);
        parcel.writeString(this.icon);
        parcel.writeString(this.thumbnails);
        parcel.writeString(this.playVid);
        parcel.writeString(this.dspName);
        parcel.writeString(this.videoVid);
        parcel.writeString(this.pingData);
        parcel.writeString(this.clickData);
        parcel.writeInt(this.subType);
        parcel.writeInt(this.fodderWidth);
        parcel.writeInt(this.fodderHeight);
        parcel.writeInt(this.openSchemeType);
        parcel.writeInt(this.timelife);
        parcel.writeInt(this.h5TimeLife);
        parcel.writeInt(this.fullScreenClick);
        parcel.writeInt(this.volume);
        parcel.writeInt(this.openUrlType);
        parcel.writeInt(this.videoTimeLife);
        parcel.writeInt(this.splashMargin);
        parcel.writeInt(this.pvLimit);
        parcel.writeInt(this.pvFcs);
        parcel.writeLong(this.createTime);
        parcel.writeString(this.advertiserName);
        parcel.writeString(this.advertiserLogo);
        parcel.writeByte((byte) (this.hideSplashLogo ? 1 : 0));
        parcel.writeInt(this.priceMode);
        // A null list written with writeStringList comes back as null from createStringArrayList.
        parcel.writeStringList(this.mmaExpApiList);
        parcel.writeStringList(this.mmaExpSdkList);
        parcel.writeStringList(this.mmaClkApiList);
        parcel.writeStringList(this.mmaClkSdkList);
        parcel.writeByte((byte) (this.openAppEnable ? 1 : 0));
        parcel.writeString(this.openAppScheme);
        parcel.writeString(this.openAppPackage);
        parcel.writeString(this.openAppName);
        parcel.writeInt(this.openAppStatus);
        parcel.writeByte((byte) (this.offlineStopFlag ? 1 : 0));
        parcel.writeString(this.adIcon);
        parcel.writeInt(this.logoHeight);
        parcel.writeString(this.canvasHorizontalUrl);
        parcel.writeString(this.canvasVerticalUrl);
    }
}
