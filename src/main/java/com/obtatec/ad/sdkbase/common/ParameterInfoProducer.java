/*
 * Builds the query-string fragments sent to the server: a common set of channel, device and SDK
 * fields, and a shield set that extends it with app id, slot id, SDK version, IMEI and reason.
 * Each fragment begins with "&", so callers append it to a URL that already carries parameters.
 * Values that may hold non-ASCII text pass through getEncodeValue.
 */
package com.obtatec.ad.sdkbase.common;

import com.obtatec.ad.sdkbase.common.utils.UIUtils;
import com.obtatec.ad.sdkbase.core.request.AdParameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 通过该类，生产向服务器上报的公共参数
 */
public abstract class ParameterInfoProducer
{
    
    /**
     * 获取公共参数
     */
    public static String appendCommonParameter() throws UnsupportedEncodingException
    {
        // The channel, sn and is_new_user values go in without URL encoding, e.g. a channel of "3"
        // gives "&channel_id=3".
        StringBuffer mStringBuffer = new StringBuffer();
        mStringBuffer.append("&channel_id=");
        mStringBuffer.append(Config.SDK_CHANNEL);
        mStringBuffer.append("&device=");
        mStringBuffer.append(getEncodeValue(Config.DEVICE));
        mStringBuffer.append("&cuid=");
        mStringBuffer.append(getEncodeValue(Config.CUID));
        mStringBuffer.append("&client_id=");
        mStringBuffer.append(getEncodeValue(Config.CLIENT_ID));
        mStringBuffer.append("&device_id=");
        mStringBuffer.append(getEncodeValue(Config.DEVICE_ID));
        mStringBuffer.append("&os_level=");
        mStringBuffer.append(getEncodeValue(Config.OS_VER_INT));
        mStringBuffer.append("&sn=");
        mStringBuffer.append(Config.SSP_SDK);
        mStringBuffer.append("&is_new_user=");
        mStringBuffer.append(UIUtils.getIsNewUser());
        return mStringBuffer.toString();
    }
    

    /**
     * 获取屏蔽广告的公共参数
     */
    public static String appendSheildParam(AdParameter adParameter)
        throws UnsupportedEncodingException
    {
        // Starts from the common fragment, so the shield fields follow is_new_user.
        StringBuffer mStringBuffer = new StringBuffer(appendCommonParameter());
        mStringBuffer.append("&app_id=");
        mStringBuffer.append(getEncodeValue(adParameter.getAppId()));
        mStringBuffer.append("&ad_id=");
        mStringBuffer.append(getEncodeValue(adParameter.getAdslotId()));
        mStringBuffer.append("&svr=");
        mStringBuffer.append(getEncodeValue(Config.SDK_VERSION));
        mStringBuffer.append("&imei=");
        mStringBuffer.append(getEncodeValue(Config.IMEI));
        mStringBuffer.append("&reason=");
        // Concatenating with an empty string turns the reason into text whatever its type; a null
        // object becomes the word null.
        mStringBuffer.append(getEncodeValue(adParameter.getSheildReason() + ""));
        return mStringBuffer.toString();
    }

    
    /**
     * 对可能存在中文的字段进行编码
     */
    public static String getEncodeValue(String value) throws UnsupportedEncodingException
    {
        // Percent-encodes as UTF-8, e.g. "a b" becomes "a+b". Every Java platform must support
        // UTF-8, so the declared exception is not expected here.
        return URLEncoder.encode(value, "utf-8");
    }
}
