/*
 * Holds device and client details as public strings with preset defaults. init overwrites each
 * field from InfoStreamParam only when the parameter value is non-empty. It then fills fields that
 * are still empty from the system, or from fixed fallbacks.
 */
package com.obtatec.infostreamsdk.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.obtatec.infostreamsdk.model.param.InfoStreamParam;

public class InfoStreamConfig {
    /**
     * These initial values are kept whenever the matching parameter is empty.
     */
    public String city = "";
    public String gps = "unknown";
    public String imei = "";
    public String imei_encode = "";
    public String model = "F103";
    public String model_ext = "F103";
    public String versionRom = "5.0.0";
    public String operators = "";
    public String buildId = "";
    public String androidId = "";
    public String versionSdk = "";
    public String versionMain = "5.4.1";
    public String versionBrowser = "5.4.1";
    public String ua;

    public InfoStreamConfig() {
    }

    public void init(Context context, InfoStreamParam param) {
        // A null parameter returns before any system lookup, so androidId, buildId and versionSdk
        // stay empty and ua stays null.
        if (param == null) {
            return;
        }
        if (!TextUtils.isEmpty(param.getCity())) {
            city = param.getCity();
        }
        if (!TextUtils.isEmpty(param.getGps())) {
            gps = param.getGps();
        }
        if (!TextUtils.isEmpty(param.getImei())) {
            imei = param.getImei();
            // The raw and encoded IMEI are always set together from the same value.
            imei_encode = GNDecodeUtils.get(param.getImei());
        }
        if (!TextUtils.isEmpty(param.getModel())) {
            String model = param.getModel();
            // A fixed prefix plus a space is stripped, so a model of "<prefix> M7" becomes "M7";
            // model and model_ext then get the same value.
            if (model.startsWith("GIONEE ")) {
                model = model.substring("GIONEE ".length());
            }
            this.model = model;
            model_ext = model;
        }
        if (!TextUtils.isEmpty(param.getRomVersion())) {
            versionRom = param.getRomVersion();
        }
        // The system fills these fields only while they are empty, so a second init call keeps the
        // values from the first.
        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if (TextUtils.isEmpty(buildId)) {
            buildId = Build.ID;
        }

        if (TextUtils.isEmpty(versionSdk)) {
            versionSdk = Build.VERSION.RELEASE;
        }

        // This runs after the parameter check, so the placeholder is used only when no IMEI was
        // given, and it is encoded the same way.
        if (TextUtils.isEmpty(imei)) {
            imei = "000000000000001";
            imei_encode = GNDecodeUtils.get("000000000000001");
        }

        // ua falls back to a fixed user-agent string only when it is still unset.
        if (TextUtils.isEmpty(ua)) {
            ua = "Mozilla_5_0__Linux__U__Android_6_0__zh_cn__Build_MRA58K___AppleWebKit_534_30__KHTML_like_Gecko__Version_4_0_Chrome_50_0_0_0_Mobile_Safari_534_30_GIONEE_GN8002_GN8002_RV_5_0_16_GNBR_5_4_0_betas_Id_74FF923479FF242F0B7E76D152A11EC9";
        }
    }

    @Override
    public String toString() {
        return "InfoStreamConfig{" +
                "city='" + city + '\'' +
                ", gps='" + gps + '\'' +
                ", imei='" + imei + '\'' +
                ", imei_encode='" + imei_encode + '\'' +
                ", model='" + model + '\'' +
                ", model_ext='" + model_ext + '\'' +
                ", versionRom='" + versionRom + '\'' +
                ", operators='" + operators + '\'' +
                ", buildId='" + buildId + '\'' +
                ", androidId='" + androidId + '\'' +
                ", versionSdk='" + versionSdk + '\'' +
                ", versionMain='" + versionMain + '\'' +
                ", versionBrowser='" + versionBrowser + '\'' +
                ", ua='" + ua + '\'' +
                '}';
    }
}
