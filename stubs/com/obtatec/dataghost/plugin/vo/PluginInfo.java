// Stand-in for the phone migration app's (dataghost) plugin value PluginInfo; that app is not part of this one.
package com.obtatec.dataghost.plugin.vo;

public class PluginInfo {
    private String name;
    private long size;

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
