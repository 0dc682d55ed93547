/*
 * Holds device and client details read once from DeviceUtil and shared through a single instance.
 * init replaces that instance with a freshly filled one. getInstance called before init creates an
 * empty instance whose getters all return null.
 */
package com.android.music.utils;

import android.content.Context;


public class DeviceInfoSingleton {

	private String sDeviceImeiNumber = null;
	private String sDeviceMode = null;
	private String sDeviceResolution = null;
	private String sRomVersion = null;
	private String sClientVersion = null;
	private String sChannelId = null;
    private static DeviceInfoSingleton instance = null;
    
    private DeviceInfoSingleton(){}

    public String getChannelId(){
    	return sChannelId;
    }

    public String getDeviceImeiNumber(){
    	return sDeviceImeiNumber;
    }
    public String getClientVersion(){
    	return sClientVersion;
    }
    public String getRomVersion(){
    	return sRomVersion;
    }
    public String getDeviceMode(){
    	return sDeviceMode;
    }
    public String getDeviceResolution(){
    	return sDeviceResolution;
    }
    public static synchronized DeviceInfoSingleton getInstance(){
        if (instance == null) {
            instance = new DeviceInfoSingleton();
        }
        return instance;
    }

    /**
     * Builds a new instance rather than filling the current one, so a reference obtained earlier
     * keeps its old values.
     */
    public static synchronized void init(Context context) {
        instance = new DeviceInfoSingleton();
        instance.sDeviceImeiNumber = DeviceUtil.getIMEI();
        instance.sChannelId = DeviceUtil.getChannelId();
        instance.sClientVersion = DeviceUtil.getVersionName();
        instance.sDeviceMode = DeviceUtil.getModelTpye();
        instance.sDeviceResolution = DeviceUtil.getDeviceResolution();
        instance.sRomVersion = DeviceUtil.getRomVersion();
    }
}
