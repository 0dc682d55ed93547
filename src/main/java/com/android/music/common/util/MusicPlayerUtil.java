/*
 * Holds process-wide player flags and the shared connection to CorePlayerService. bindToService
 * starts the service, binds through a wrapper of the activity or its parent, records the
 * connection in sConnectionMap and returns a token. unbindFromService uses that token to find and
 * release the same connection. ServiceBinder keeps sService current as the service connects and
 * disconnects, and sService is also cleared once no binding remains. registerIntentFilter
 * subscribes a receiver to the player's status broadcasts.
 */
package com.android.music.common.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.music.player.service.CorePlayerService;
import com.android.music.player.service.ICorePlayerService;

import java.util.HashMap;

/**player utility
 */
public class MusicPlayerUtil {
	public static boolean		isPlaying = false;
	public static boolean		isMusicPlayerResume = false;
	
	public static boolean		mIsHeadsetPlugged	= false;
	
	public static boolean		bIsSkipFlingEvent	= false;
	
	public static boolean       mSilentPopupShow    = false;
	
	/**
	 * Set by ServiceBinder when a connection comes up. Cleared when the service disconnects or
	 * when the last recorded binding is removed, and null until the first connection.
	 */
	public static ICorePlayerService	sService = null;


    /**
     * show or remove SilentModePopup flag saver
     */
	public static synchronized void setSilentPopupShow(final boolean bShow) {
		mSilentPopupShow = bShow;
	}

    /**
     * player state on resume flag saver
     */
	public static synchronized void setMusicPlayerResume(final boolean resume) {
		isMusicPlayerResume = resume;
	}

    /**
     * Keyed by the ContextWrapper created in bindToService. The token carries that same wrapper
     * instance, which is how unbindFromService finds the entry again.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    /**
     * @param context The {@link Context} to use
     * @param callback The {@link ServiceConnection} to use
     * @return The new instance of {@link ServiceToken}
     */
    public static ServiceToken bindToService(final Activity context, final ServiceConnection callback) {
        // getParent returns non-null only for an activity embedded in another. In that case the
        // binding is made on the outer activity.
        Activity realActivity = context.getParent(); 
		if (realActivity == null) {
			realActivity = context;
		}
		final ContextWrapper cw = new ContextWrapper(realActivity);
		// Starts the service before binding, which keeps it running independently of any client.
		// bindService below uses flag 0, so the binding alone does not create the service.
		cw.startService(new Intent(cw, CorePlayerService.class));
        final ServiceBinder sb = new ServiceBinder(callback);
        // On success, the wrapper becomes the map key and is carried in the token. On failure
        // nothing is recorded and null is returned; unbindFromService accepts a null token and
        // only logs it.
        if (cw.bindService((new Intent()).setClass(cw, CorePlayerService.class), sb, 0)) {
            sConnectionMap.put(cw, sb);
            return new ServiceToken(cw);
        }
        Log.e("Music", "Failed to bind to service");
        return null;
    }

    /**
     * @param token The token to unbind from
     */
    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            Log.e("MusicUtils", "Trying to unbind with null token");
            return;
        }
        final ContextWrapper cw = token.mWrappedContext;
        // The entry is removed before unbinding, so a second call with the same token finds
        // nothing and returns after logging.
        final ServiceBinder sb = sConnectionMap.remove(cw);
        if (sb == null) {
            Log.e("MusicUtils", "Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(sb);
        // sService is dropped only once no other context is still bound.
        if (sConnectionMap.isEmpty()) {
            sService = null;
        }
    }

    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;
        ServiceBinder(final ServiceConnection callback) {
            mCallback = callback;
        }

        @Override
        public void onServiceConnected(final ComponentName className, final IBinder service) {
            // The proxy is stored before the callback runs, so the callback can already use
            // sService.
            sService = ICorePlayerService.Stub.asInterface(service);
            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(final ComponentName className) {
            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
            // Cleared after the callback, so the callback still sees the old interface during its
            // run.
            sService = null;
        }
    }

    /**
     * Used to bind to a service with {@link MusicPlayerUtil#bindToService}
     */
    public static class ServiceToken {
        ContextWrapper mWrappedContext;
        ServiceToken(final ContextWrapper context) {
            mWrappedContext = context;
        }
    }

    /**
     * Registers the receiver on the given context for the player's eight status actions. It stays
     * registered until it is unregistered on that same context.
     */
    public static void registerIntentFilter(final Context context, BroadcastReceiver mStatusListener) {
	    IntentFilter f = new IntentFilter();
	    f.addAction("com.android.music.metachanged");
	    f.addAction("musicPlayer.service.startUpdateStatus");
	    f.addAction("com.android.music.playstatechanged");
	    f.addAction("musicPlayer.service.updatePlayComplete");
	    f.addAction("musicPlayer.service.updateSeekPlayedTime");
	    f.addAction("musicPlayer.service.stopPlay");
	    f.addAction("musicPlayer.service.HEADSET_PLUG_CHANGE");
		f.addAction("musicPlayer.service.BLUETOOTH_HEADSET_STATE_CHANGE");
	    context.registerReceiver(mStatusListener, f);
    }
    
}
