/*
 * Network task that sends a GET request to the shield-report host for one ad slot. Its URL is the
 * host followed by the parameters that ParameterInfoProducer builds from the AdParameter. It sends
 * no headers and an empty body, and uses the REPLACE_OLD launch mode.
 */
package com.obtatec.ad.sdkbase.core.request;

import com.obtatec.ad.sdkbase.common.ParameterInfoProducer;
import com.obtatec.ad.sdkbase.common.schedule.BaseTask;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;
import com.obtatec.ad.sdkbase.core.net.AbsNetTask;
import com.obtatec.ad.sdkbase.core.net.http.HttpUrlSetting;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

public class LoadShieldTask extends AbsNetTask {
	private static final String TAG = "LoadAdTask";
	private AdParameter mAdParameter;

	public LoadShieldTask(AdParameter adParameter,
			boolean isSyncRequest) {
		super(AbsNetTask.ReqType.GET, isSyncRequest);
		this.mAdParameter = adParameter;
	}

	@Override
	public BaseTask.LaunchMode getLaunchMode() {
		return BaseTask.LaunchMode.REPLACE_OLD;
	}

	/**
	 * Uses its own "shieldTask" prefix, so it does not share a name with LoadAdTask for the same slot.
	 */
	@Override
	public String getName() {
		return "shieldTask" + mAdParameter.getAdslotId();
	}

	@Override
	protected String getUrl() throws UnsupportedEncodingException {
		// Unlike LoadAdTask, this does no encoding or template formatting here; the parameter
		// string is appended to the host exactly as returned.
		String url = HttpUrlSetting.REPORT_SHIELD_HOST
				+ ParameterInfoProducer.appendSheildParam(mAdParameter);
		AdLogUtils.i(AdLogUtils.NET_TAG + "   getUrl=" + url);
		return url;
	}

	@Override
	protected HashMap<String, String> getHeaders() {

		return null;
	}

	@Override
	protected byte[] getEntity() {
		return new byte[0];
	}

}
