// Stand-in for the phone migration app's (dataghost) plugin value FileInfo; that app is not part of this one.
package com.obtatec.dataghost.plugin.vo;

public class FileInfo {
    private String path;
    private boolean file;
    private boolean systemData;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public void setSystemData(boolean systemData) {
        this.systemData = systemData;
    }
}
