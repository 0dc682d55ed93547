/*
 * Process-wide singleton that holds changeable request context for ad loading: login values, a
 * device code, an intercept list with its flag, an OS flag and one preloaded LoadAdItem. The
 * values are plain fields with no synchronization beyond getInstance.
 */
package com.tencent.tads.cache;

import com.tencent.ads.data.LoadAdItem;
import com.tencent.ads.view.AdRequest;

import java.util.List;

public class TadStore
{

    private static TadStore mAdStore = null;
    /**
     * Static rather than per-instance, with a default of 1.
     */
    private static int device = 1;
    private boolean isOS;
    private boolean isWhiteList;
    private String loginCookie;
    private List<String> mInterceptList;
    /**
     * uin, skey and mid default to empty strings, while loginCookie and mInterceptList start as
     * null.
     */
    private String uin = "";
    private String skey = "";
    private LoadAdItem loadAdItem = null;
    private String mid = "";

    private TadStore() {
    }

    public static synchronized TadStore getInstance() {
        if (mAdStore == null) {
            mAdStore = new TadStore();
        }
        return mAdStore;
    }

    public int getDevice() {
        return device;
    }

    public List<String> getInterceptList() {
        return mInterceptList;
    }

    public String getLoginCookie() {
        return loginCookie;
    }

    public String getMid() {
        return mid;
    }

    /**
     * Returns the stored item only when it is non-null and isValidAd accepts this request;
     * otherwise it returns null, and the item stays stored.
     */
    public LoadAdItem getPreLoadAd(AdRequest adRequest) {
        if (loadAdItem == null || !loadAdItem.isValidAd(adRequest)) {
            return null;
        }
        return loadAdItem;
    }

    public String getSkey() {
        return skey;
    }

    public String getUin() {
        return uin;
    }

    public boolean hasPreLoadAd(AdRequest adRequest) {
        return getPreLoadAd(adRequest) != null;
    }

    public boolean isOS() {
        return isOS;
    }

    public boolean isWhiteList() {
        return isWhiteList;
    }

    public void setDevice(int imode) {
        device = imode;
    }

    /**
     * The list and the flag are always replaced together; a null list is stored as it is.
     */
    public void setInterceptList(List<String> list, boolean flag) {
        mInterceptList = list;
        isWhiteList = flag;
    }

    public void setLoginCookie(String loginCookie) {
        this.loginCookie = loginCookie;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public void setOS(boolean flag) {
        isOS = flag;
    }

    public void setPreLoadAd(LoadAdItem adVideoItem) {
        loadAdItem = adVideoItem;
    }

    public void setSkey(String skey) {
        this.skey = skey;
    }

    public void setUin(String uin) {
        this.uin = uin;
    }

}
