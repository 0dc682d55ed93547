/*
 * Holds one ad item as plain fields with getters and setters: the ids, the ad source, a nested
 * AdResourceBean, a target URL, two lists of check URLs and several second-based durations.
 * Nothing is computed here. The one rule is that both array properties are copied on the way in
 * and on the way out, so a caller never shares the stored array.
 */
package com.android.music.musiccover;

/**
 * Ad Item bean
 */
public class AdItemBean {

    private int id; // 活动 ID

    private String tid; // 唯一识别请求 id

    /**
     * 广告来源
     * <p/>
     * 用于区分不同广告平台。
     */
    private String as;

    private AdResourceBean rs; // 媒体广告实体

    private String turl; // target url

    /**
     * Set only through setVmurls, which stores a copy; stays null until that setter is called.
     */
    private String[] vmurls; // 视频检测

    private String[] cmurls; // 创意检测

    private int vd; // 视频広告执行时间(视频广告要查看的时间段) 单位：秒

    private int et; // 广告在页面停留的最大时间

    private int evd; // 跳转的时间点(可选)

    private int ibd; // 静态banner停留的时长

    private int mdd; // 影像广告在致谢界面播放完毕后，停留在最终帧的时长。 单位：秒

    // ====================
    // ==== getters and setters
    // ====================

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAs() {
        return as;
    }

    public void setAs(String as) {
        this.as = as;
    }

    public AdResourceBean getRs() {
        return rs;
    }

    public void setRs(AdResourceBean resourceBean) {
        this.rs = resourceBean;
    }

    public String getTurl() {
        return turl;
    }

    public void setTurl(String turl) {
        this.turl = turl;
    }

    public String[] getVmurls() {
        // clone gives the caller a separate array, so changes to it leave this bean unchanged; if
        // vmurls was never set, this call throws NullPointerException.
        return vmurls.clone(); // return a copy
    }

    public void setVmurls(String[] vmurls) {
        // Storing a copy keeps later edits to the caller's array out of the bean; a null argument
        // throws NullPointerException here.
        this.vmurls = vmurls.clone(); // copy
    }

    public String[] getCmurls() {
        return cmurls.clone(); // return a copy
    }

    public void setCmurls(String[] cmurls) {
        // Same copy rule as setVmurls: a null argument throws NullPointerException.
        this.cmurls = cmurls.clone(); // copy
    }

    public int getVd() {
        return vd;
    }

    public void setVd(int vd) {
        this.vd = vd;
    }

    public int getEt() {
        return et;
    }

    public void setEt(int et) {
        this.et = et;
    }

    public int getEvd() {
        return evd;
    }

    public void setEvd(int evd) {
        this.evd = evd;
    }

    public int getIbd() {
        return ibd;
    }

    public void setIbd(int ibd) {
        this.ibd = ibd;
    }

    public int getMdd() {
        return mdd;
    }

    public void setMdd(int mdd) {
        this.mdd = mdd;
    }
}
