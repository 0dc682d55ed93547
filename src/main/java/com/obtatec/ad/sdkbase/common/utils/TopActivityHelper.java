/*
 * Keeps a single helper per process that remembers the most recently started activity. getInstance
 * creates it lazily with double-checked locking on a volatile field. registerActivityLife must be
 * called before getTopActivity can return anything, because only its onActivityStarted callback
 * stores the activity, held weakly so it can still be garbage collected.
 */
package com.obtatec.ad.sdkbase.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

public class TopActivityHelper {
    private static volatile TopActivityHelper sGetTopActivityHelper = null;
    private WeakReference<Activity> sActivityReference;
    private Application.ActivityLifecycleCallbacks sActivityLifecycleCallbacks;
    private Context mContext;

    private TopActivityHelper(Context context) {
        mContext = UIUtils.getApplicationContext(context);
    }

    /**
     * The context matters only on the first call; later calls return the existing helper and
     * ignore their argument.
     */
    public static TopActivityHelper getInstance(Context context) {
        if (sGetTopActivityHelper == null) {
            syncInit(context);
        }
        return sGetTopActivityHelper;
    }

    private static synchronized void syncInit(Context context) {
        if (sGetTopActivityHelper == null) {
            sGetTopActivityHelper = new TopActivityHelper(context);
        }
    }

    /**
     * Each call registers another callback object with the application, and the field keeps only
     * the latest one. The cast succeeds only if the application context is an Application.
     */
    public void registerActivityLife() {
        sActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                sActivityReference = new WeakReference<>(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        ((Application) mContext.getApplicationContext()).registerActivityLifecycleCallbacks(sActivityLifecycleCallbacks);
    }

    /**
     * Returns null before any activity has started after registration, or once the stored activity
     * has been collected. A stopped activity stays here until another one starts.
     */
    public Activity getTopActivity() {
        return sActivityReference != null ? sActivityReference.get() : null;
    }
}
