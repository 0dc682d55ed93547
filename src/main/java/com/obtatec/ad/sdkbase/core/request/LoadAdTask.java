/*
 * Network task that fetches ads for one slot with a GET request. It serializes the slot's
 * AdParameter through AdRequest, URL-encodes it into the REQ_AD template, and appends the common
 * parameters and the SDK version. The request has no headers and an empty body.
 */
package com.obtatec.ad.sdkbase.core.request;

import com.obtatec.ad.sdkbase.common.Config;
import com.obtatec.ad.sdkbase.common.ParameterInfoProducer;
import com.obtatec.ad.sdkbase.common.schedule.BaseTask;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.core.net.AbsNetTask;
import com.obtatec.ad.sdkbase.core.net.http.HttpHelper;
import com.obtatec.ad.sdkbase.core.net.http.HttpUrlSetting;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class LoadAdTask extends AbsNetTask {
	private static final String TAG = "LoadAdTask";
	private AdParameter mAdParameter;

	public LoadAdTask(AdParameter mAdParameter, boolean isSyncRequest) {
		super(AbsNetTask.ReqType.GET, isSyncRequest);
		this.mAdParameter = mAdParameter;
	}

	@Override
	public BaseTask.LaunchMode getLaunchMode() {
		return BaseTask.LaunchMode.REPLACE_OLD;
	}

	@Override
	public String getName() {
		// The name is built from the slot id, so every ad request for the same slot carries the
		// same name under the REPLACE_OLD launch mode.
		return "adTask" + mAdParameter.getAdslotId();
	}

	@Override
	protected String getUrl() throws UnsupportedEncodingException {
		String request = AdRequest.getParamse(mAdParameter);
		// The serialized parameters are encoded before being inserted into the template. The
		// common parameters and "&svr=" are appended after formatting, so they are not encoded.
		String url = String.format(HttpUrlSetting.REQ_AD,
				HttpHelper.getEncodeValue(request))
				+ ParameterInfoProducer.appendCommonParameter() + "&svr="
				+ Config.SDK_VERSION;
		AdLogUtils.i(AdLogUtils.NET_TAG + "   getUrl=" + url);
		return url;
	}

	@Override
	protected HashMap<String, String> getHeaders() {

		return null;
	}

	@Override
	protected byte[] getEntity() {
		// Returns an empty array rather than null, since a GET request sends no body.
		return new byte[0];
	}

}
