package com.obtatec.infostreamsdk.model.param;

import java.io.Serializable;

/**
 * Device and place values a host passes in; InfoStreamConfig keeps the non-empty ones.
 */
public class InfoStreamParam implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mCity;
    private String mGps;
    private String mImei;
    private String mModel;
    private String mRomVersion;

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public String getGps() {
        return mGps;
    }

    public void setGps(String gps) {
        mGps = gps;
    }

    public String getImei() {
        return mImei;
    }

    public void setImei(String imei) {
        mImei = imei;
    }

    public String getModel() {
        return mModel;
    }

    public void setModel(String model) {
        mModel = model;
    }

    public String getRomVersion() {
        return mRomVersion;
    }

    public void setRomVersion(String romVersion) {
        mRomVersion = romVersion;
    }
}
