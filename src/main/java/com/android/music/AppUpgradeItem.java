/*
 * Holds the details of one available upgrade: its download address, minimum and maximum version
 * numbers, package name, version string, version name and description. It is a plain value holder
 * with no checks. The three-argument constructor fills only the URL and the version bounds; every
 * other value comes from setters.
 */
package com.android.music;

/**
 * Update item
 */
public class AppUpgradeItem {

    private String id;
    private String newApkUrl;
    private int max;
    private int min;
    private String apkName;
    /**
     * Separate from versionName; the two strings are set independently, and nothing keeps them in
     * step.
     */
    private String version;
    private String des;
    private String versionName;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * Leaves every string null and both version bounds at 0 until setters fill them.
     */
    public AppUpgradeItem() {

    }

    /**
     * Does not check that min is at most max, so a caller can store bounds in either order.
     */
    public AppUpgradeItem(String newApkUrl, int max, int min) {
        this.newApkUrl = newApkUrl;
        this.max = max;
        this.min = min;
    }

    /**
     * Get new version update address
     */
	public String getNewApkUrl() {
		return newApkUrl;
	}

	public void setNewApkUrl(String newApkUrl) {
		this.newApkUrl = newApkUrl;
	}

	public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Get maximum version
     */
    public int getMaxVersion() {
        return max;
    }

    public void setMaxVersion(int max) {
        this.max = max;
    }

    /**
     * Get minimum version
     */
    public int getMinVersion() {
        return min;
    }

    public void setMinVersion(int min) {
        this.min = min;
    }

    /**
     * Get description information
     */
    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * Get the name of the new version
     */
    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    /**
     * Get a new version
     */
    public String getApkVersion() {
        return version;
    }

    public void setApkVersion(String version) {
        this.version = version;
    }
}
