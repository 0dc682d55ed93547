/*
 * Base for actions that must pass a network check before they run. startClick hands a callback to
 * NetworkGuard's queue, and that callback's runnable later calls the onOKClick hook, with or
 * without a tag. Subclasses override the hook they use, since both defaults do nothing.
 */
package com.android.music.songboard;

import android.content.Context;

import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;

public abstract class AbsInterceptGprs {
	private Object mTag = null;
	public AbsInterceptGprs(Context context){
	}

	protected void onOKClick() {
	}
	
	protected void onOKClick(Object tag) {
	}
	
	public void startClick() {
        NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true, new Runnable() {
            @Override
            public void run() {
            	onOKClick();
            }
        }));
	}
	
	public void startClick(Object tag) {
		// The tag is kept in a field and read only when the runnable runs, so a second
		// startClick(tag) made before the first runnable runs replaces the tag the first one
		// delivers.
		mTag = tag;
        NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(false, true, new Runnable() {
            @Override
            public void run() {
            	onOKClick(mTag);
            }
        }));
	}	
}
