/*
 * Builds a network task through the subclass hook, makes itself that task's listener, then runs it
 * on the calling thread when isSync is true or hands it to the IO executor otherwise.
 */
package com.obtatec.ad.sdkbase.core.net;

import com.obtatec.ad.sdkbase.common.schedule.MultipleExecutor;
import com.obtatec.ad.sdkbase.common.utils.AdLogUtils;

public  abstract class AbsNetProcessor implements INetTaskListener {
	
	public static final String TAG = "AbsNetProccse";

	public void process(boolean isSync){
		AbsNetTask task = createNetTask(isSync);
		AdLogUtils.d(task.getName()+"  start process");
		task.setListenter(this);
		if(isSync){
			task.run();
		}else{
			MultipleExecutor.executeIOTask(task);
		}
	}
	
	protected abstract AbsNetTask createNetTask(boolean isSync);
}
