package com.obtatec.appupgrade.jar.logic.vo;

import org.json.JSONException;
import org.json.JSONObject;

public class NewVersion {
    private int version;
    private String displayVersion = "";
    private String releaseNote = "";
    private String strUrl = "";
    private long fileSize;
    private long totalFileSize;
    private String md5 = "";
    private String fullPackageMd5 = "";
    private boolean patchFile;
    private boolean forceMode;
    private boolean isOverOld;

    public static NewVersion fromJson(JSONObject json) throws JSONException {
        NewVersion v = new NewVersion();
        v.version = json.getInt("version");
        v.displayVersion = json.optString("displayVersion");
        v.releaseNote = json.optString("releaseNote");
        v.strUrl = json.optString("downloadUrl");
        v.fileSize = json.optLong("fileSize");
        v.totalFileSize = json.optLong("totalFileSize", v.fileSize);
        v.md5 = json.optString("md5");
        v.fullPackageMd5 = json.optString("fullPackageMd5");
        v.patchFile = json.optBoolean("patch");
        v.forceMode = json.optBoolean("forceMode");
        v.isOverOld = json.optBoolean("isOverOld");
        return v;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("version", version).put("displayVersion", displayVersion)
                .put("releaseNote", releaseNote).put("downloadUrl", strUrl).put("fileSize", fileSize)
                .put("totalFileSize", totalFileSize).put("md5", md5).put("fullPackageMd5", fullPackageMd5)
                .put("patch", patchFile).put("forceMode", forceMode).put("isOverOld", isOverOld);
    }

    public int getVersion() {
        return version;
    }

    public String getDisplayVersion() {
        return displayVersion;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getStrUrl() {
        return strUrl;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public String getMd5() {
        return md5;
    }

    public String getFullPackageMd5() {
        return fullPackageMd5;
    }

    public boolean isPatchFile() {
        return patchFile;
    }

    public boolean isForceMode() {
        return forceMode;
    }

    public boolean isOverOld() {
        return isOverOld;
    }

    public void setIsOverOld(boolean isOverOld) {
        this.isOverOld = isOverOld;
    }

    @Override
    public String toString() {
        return "NewVersion[" + version + " " + displayVersion + " " + fileSize + "]";
    }
}
