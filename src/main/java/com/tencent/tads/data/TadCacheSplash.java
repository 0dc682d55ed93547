/*
 * Persisted splash cache pairing a map from location key to TadLocItem with a map from order id to
 * TadOrder, plus an MD5 digest of each map for integrity. get() builds the singleton from the
 * Parcelable copy and checks it with validateSelf; when that copy is missing or fails, it falls
 * back to the Serializable copy and reports which case happened. If that also fails, it uses an
 * empty instance. encodeSelf must run after the maps are set and before writing, or validateSelf
 * will fail on the next load.
 */
package com.tencent.tads.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.tencent.adcore.utility.SLog;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.cache.TadCache;
import com.tencent.tads.fodder.TadH5Manager;
import com.tencent.tads.fodder.TadImageManager;
import com.tencent.tads.fodder.TadVideoManager;
import com.tencent.tads.report.SplashReporter;
import com.tencent.tads.service.AppTadConfig;
import com.tencent.tads.utility.TadUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class TadCacheSplash implements Parcelable, Serializable {

    private static final String TAG = "TadCacheSplash";
    private static final long serialVersionUID = -7891271544087833221L;
    private static TadCacheSplash sINSTANCE;
    /**
     * Keyed by location string; getCachedOrderForRealTimeRequest looks entries up by loc.
     */
    private HashMap<String, TadLocItem> splashAdMap;
    private HashMap<String, TadOrder> orderMap;
    /**
     * Digests written by encodeSelf and compared by validateSelf.
     */
    private String splashAdMapMd5 = "";
    private String orderMapMd5 = "";
    public static final Creator<TadCacheSplash> CREATOR = new Creator<TadCacheSplash>() {
        public TadCacheSplash createFromParcel(Parcel in) {
            return new TadCacheSplash(in);
        }

        public TadCacheSplash[] newArray(int size) {
            return new TadCacheSplash[size];
        }
    };

    public TadCacheSplash() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; any failure is logged and can
     * leave a map null, which makes validateSelf fail.
     */
    protected TadCacheSplash(Parcel in) {
        try {
            this.splashAdMap = in.readHashMap(AppTadConfig.getInstance().getCurrentClassLoader());
            this.orderMap = in.readHashMap(AppTadConfig.getInstance().getCurrentClassLoader());
            this.splashAdMapMd5 = in.readString();
            this.orderMapMd5 = in.readString();
        } catch (Throwable e) {
            SLog.e(TAG, "TadCacheSplash Parcelable error.", e);
        }
    }

    /**
     * The loaded instance is kept until reset(). The Serializable fallback is tried when the
     * Parcelable copy is absent (report code 4) or fails validation (report code 5).
     */
    public static synchronized TadCacheSplash get() {
        TadCacheSplash tadCacheSplash;
        synchronized (TadCacheSplash.class) {
            if (sINSTANCE == null) {
                sINSTANCE = TadCache.readSplashCacheWithParcelable();
                if (sINSTANCE == null) {
                    SLog.d(TAG, "sINSTANCE == null");
                    readSplashCacheWithSeializable(false);
                } else {
                    boolean isValid = sINSTANCE.validateSelf();
                    SLog.d(TAG, "validateSelf, isValid: " + isValid);
                    if (!isValid) {
                        readSplashCacheWithSeializable(true);
                    }
                }
            }
            tadCacheSplash = sINSTANCE;
        }
        return tadCacheSplash;
    }

    /**
     * Matches against every location's first-play uoid ignoring case, but against the uoid arrays
     * case-sensitively, e.g. "ABC" vs "abc" matches only the first.
     */
    private boolean isValidOrder(String oid) {
        if (TadUtil.isEmpty(this.splashAdMap)) {
            return false;
        }
        for (Map.Entry<String, TadLocItem> entry : this.splashAdMap.entrySet()) {
            if (entry != null) {
                TadLocItem item = entry.getValue();
                String locOid = item.getFirstPlayUoid();
                if (!TextUtils.isEmpty(locOid) && locOid.equalsIgnoreCase(oid)) {
                    return true;
                }
                String[] oidArray = item.getUoidArray();
                if (!TadUtil.isEmpty(oidArray)) {
                    int length = oidArray.length;
                    for (int index = 0; index < length; index++) {
                        String noid = oidArray[index];
                        if (noid != null && noid.equals(oid)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * A null read gives a new empty instance and sends no report; otherwise the flag selects which
     * custom report is sent.
     */
    private static void readSplashCacheWithSeializable(boolean parcelableError) {
        sINSTANCE = TadCache.readSplashCache();
        SLog.e(TAG, "readSplashCache with Serializable, TadCacheSplash: " + sINSTANCE);
        if (sINSTANCE == null) {
            sINSTANCE = new TadCacheSplash();
            return;
        }
        if (parcelableError) {
            SplashReporter.getInstance().fillCustom(5, "cache order with Parcelable validate error but Seializable success.");
        } else {
            SplashReporter.getInstance().fillCustom(4, "cache order with Parcelable error but Seializable success.");
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Copying into a TreeMap sorts the keys, so the digest does not depend on HashMap iteration
     * order; it still depends on each value's toString. A null map keeps the previous digest.
     */
    public void encodeSelf() {
        if (this.splashAdMap != null) {
            this.splashAdMapMd5 = Utils.toMd5(new TreeMap(this.splashAdMap).toString());
        }
        SLog.d(TAG, "encodeSelf splashAdMapMd5: " + this.splashAdMapMd5);
        if (this.orderMap != null) {
            this.orderMapMd5 = Utils.toMd5(new TreeMap(this.orderMap).toString());
        }
        SLog.d(TAG, "encodeSelf orderMapMd5: " + this.orderMapMd5);
    }

    /**
     * Returns null for empty maps, an empty or unknown loc, or an empty uoid array, though the
     * loop walks getOrderArray. Ids missing from orderMap are added as they are. Known orders get
     * loid reset to 0 on the cached object and are added when their image, playable H5 or playable
     * video is cached; otherwise the literal "55" is added in their place.
     */
    public ArrayList<String> getCachedOrderForRealTimeRequest(String loc) {
        SLog.d(TAG, "getCachedOrder:" + loc);
        if (TadUtil.isEmpty(this.splashAdMap) || TadUtil.isEmpty(this.orderMap)) {
            return null;
        }
        if (TextUtils.isEmpty(loc)) {
            return null;
        }
        TadLocItem item = this.splashAdMap.get(loc);
        SLog.d(TAG, "getCachedOrder: " + item);
        if (item == null || TadUtil.isEmpty(item.getUoidArray())) {
            return null;
        }
        String[] oidArray = item.getOrderArray();
        ArrayList<String> orderList = new ArrayList<>();
        for (String oid : oidArray) {
            if (oid != null) {
                TadOrder order = this.orderMap.get(oid);
                if (order == null) {
                    orderList.add(oid);
                } else {
                    order.loid = 0;
                    if (TadImageManager.get().isFileExists(order.resourceUrl0)) {
                        orderList.add(oid);
                    } else if (order.subType == 2 && TadH5Manager.get().canPlayH5() && TadH5Manager.get().isFileExists(order.resourceUrl1)) {
                        orderList.add(oid);
                    } else if (order.subType == 1 && TadVideoManager.get().canPlayVideo() && TadVideoManager.get().isFileExists(order.playVid)) {
                        orderList.add(oid);
                    } else {
                        orderList.add("55");
                    }
                }
            }
        }
        return orderList;
    }

    public HashMap<String, TadOrder> getOrderMap() {
        return this.orderMap;
    }

    public HashMap<String, TadLocItem> getSplashAdMap() {
        return this.splashAdMap;
    }

    /**
     * Drops null orders and orders that no location references; removal goes through the iterator
     * so the live map can be changed during the walk.
     */
    public void removeExpiredOrder() {
        if (!TadUtil.isEmpty(this.orderMap)) {
            Iterator<Map.Entry<String, TadOrder>> it = this.orderMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, TadOrder> entry = it.next();
                TadOrder order = entry.getValue();
                if (order == null) {
                    it.remove();
                } else if (!isValidOrder(order.uoid)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Clears the shared singleton so the next get() reads from storage again.
     */
    public void reset() {
        sINSTANCE = null;
    }

    public void setOrderMap(HashMap<String, TadOrder> orderMap) {
        this.orderMap = orderMap;
    }

    public void setSplashAdMap(HashMap<String, TadLocItem> splashAdMap) {
        this.splashAdMap = splashAdMap;
    }

    /**
     * Recomputes both digests as encodeSelf does and requires each to match ignoring case. A null
     * map or any exception makes the cache invalid.
     */
    public boolean validateSelf() {
        boolean isValid = false;
        try {
            String sMd5 = "";
            if (this.splashAdMap != null) {
                sMd5 = Utils.toMd5(new TreeMap(this.splashAdMap).toString());
            }
            SLog.d(TAG, "sMd5: " + sMd5 + ", splashAdMapMd5: " + this.splashAdMapMd5);
            if (TextUtils.isEmpty(sMd5) || !sMd5.equalsIgnoreCase(this.splashAdMapMd5)) {
                return false;
            }
            String oMd5 = "";
            if (this.orderMap != null) {
                oMd5 = Utils.toMd5(new TreeMap(this.orderMap).toString());
            }
            SLog.d(TAG, "oMd5: " + oMd5 + ", orderMapMd5: " + this.orderMapMd5);
            if (!(TextUtils.isEmpty(oMd5) || !oMd5.equalsIgnoreCase(this.orderMapMd5))) {
                isValid = true;
            }
            return isValid;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Field order must match the Parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(this.splashAdMap);
        dest.writeMap(this.orderMap);
        dest.writeString(this.splashAdMapMd5);
        dest.writeString(this.orderMapMd5);
    }
}
