/*
 * Holds the data for one ad item: a native URL plus the settings for launching an app (name,
 * package, scheme and an enable flag). Setters fill it and getters read it back, and being
 * Serializable lets the whole item be passed as one object.
 */
package com.tencent.adcore.data;

import android.text.TextUtils;

import java.io.Serializable;

public class AdCoreItem implements Serializable {
    private boolean openAppEnable;
    private String openAppName;
    private String openAppPackage;
    private String openAppScheme;
    private String nativeUrl;

    public AdCoreItem() {}

    public String getNativeUrl() {
        return this.nativeUrl;
    }

    public String getOpenAppName() {
        return this.openAppName;
    }

    public String getOpenAppPackage() {
        return this.openAppPackage;
    }

    public String getOpenAppScheme() {
        return this.openAppScheme;
    }

    /**
     * The stored flag counts only when the name, scheme and package are all non-empty. If any one
     * is null or "", the result is false even after setOpenAppEnable(true).
     */
    public boolean isOpenAppEnable() {
        if (TextUtils.isEmpty(this.openAppName)
                || TextUtils.isEmpty(this.openAppScheme)
                || TextUtils.isEmpty(this.openAppPackage)) {
            return false;
        }
        return this.openAppEnable;
    }

    public void setNativeUrl(String nativeUrl) {
        this.nativeUrl = nativeUrl;
    }

    public void setOpenAppEnable(boolean openAppEnable) {
        this.openAppEnable = openAppEnable;
    }

    public void setOpenAppName(String openAppName) {
        this.openAppName = openAppName;
    }

    public void setOpenAppPackage(String openAppPackage) {
        this.openAppPackage = openAppPackage;
    }

    public void setOpenAppScheme(String openAppScheme) {
        this.openAppScheme = openAppScheme;
    }
}
