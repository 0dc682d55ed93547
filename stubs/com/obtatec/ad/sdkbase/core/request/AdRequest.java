// Stand-in for the ad SDK's request body builder (ad services are not rebuilt).
package com.obtatec.ad.sdkbase.core.request;

import org.json.JSONException;
import org.json.JSONObject;

public class AdRequest {

    public static String getParamse(AdParameter parameter) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", parameter.getAppId());
            json.put("adslot_id", parameter.getAdslotId());
            json.put("pkg", parameter.getPkg());
            int[] attrs = parameter.getAttrs();
            if (attrs != null && attrs.length >= 2) {
                json.put("w", attrs[0]);
                json.put("h", attrs[1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
