/*
 * Helpers that tell whether the device maker is GIONEE and turn a login result into a LoginInfo.
 */
package com.obtatec.account.sdk.utils;

import com.obtatec.account.sdk.vo.LoginInfo;

import java.util.Locale;

import org.json.JSONObject;

public class GioneeUtil {
	public static boolean isGionee()
	{
		try {
			// Reads ro.product.manufacturer via reflection with an empty default; the match
			// ignores case, so "Gionee" counts, and any exception gives false.
			Object systemProperties = ReflectionTools.getMethod("android.os.SystemProperties",
					"get", new Class[] { String.class, String.class },
					new Object[] { "ro.product.manufacturer", "" });
			String manufacturer = systemProperties.toString();
			if ("GIONEE".toLowerCase(Locale.getDefault()).equals(manufacturer.toLowerCase(Locale.getDefault()))) {
		        return true;
		    } 
		} catch (Exception e)
			  {
			    e.printStackTrace();
			  }
		return false;
	}
	
    private static LoginInfo getTnLoginInfo(String data) throws Exception {
        LoginInfo info = new LoginInfo();
        JSONObject jObject = new JSONObject(data);
        // Every key is optional and a missing one leaves its field null; the name comes from
        // tel_no, and pid and oldPid end up equal. Invalid JSON makes the JSONObject constructor
        // throw.
        String uid = jObject.has("user_id") ? jObject.getString("user_id") : null;
        String name = jObject.has("tel_no") ? jObject.getString("tel_no") : null;
        String token = jObject.has("token") ? jObject.getString("token") : null;
        String pid = jObject.has("pid") ? jObject.getString("pid") : null;
        String oldPid = jObject.has("pid") ? jObject.getString("pid") : pid;
        String playerNa  = jObject.has("player_na") ? jObject.getString("player_na") : null;
        info.setName(name);
        info.setUid(uid);
        info.setToken(token);
        info.setPid(oldPid);
        info.setPlayerNa(playerNa);
        return info;
    }

    public static LoginInfo getTnLoginInfo(Object result)
            throws Exception {
    	// A LoginInfo passes through, a String is parsed as JSON, and anything else, null
    	// included, gives null.
    	if (result instanceof LoginInfo)
        {
            return (LoginInfo) result;
        } else if (result instanceof String) {
            return getTnLoginInfo((String) result);
        } else {
            return null;
        }
    }

}
