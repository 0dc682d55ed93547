/*
 * Follows one activity's start and stop through application-wide lifecycle callbacks and reports a
 * restart to the listener. The activity is held only weakly, and each callback compares it with
 * the activity reported, so events from other activities are ignored. A stop sets ON_STOP. A start
 * sets ON_START unless the state is NEED_RESTART_MAINACTIVITY, in which case onRestart is called
 * and the state is left as is. The callbacks unregister themselves when the tracked activity is
 * destroyed.
 */
package com.obtatec.ad.sdkbase.common.activityobserver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obtatec.ad.sdkbase.common.listeners.ActivityStatusListener;

import java.lang.ref.WeakReference;

public class ActivityLifecycleObserverApiNew extends ActivityLifecycleObserver
{

    @SuppressLint("NewApi")
    public ActivityLifecycleObserverApiNew(Activity activity,
        ActivityStatusListener listener)
    {
        // Field initializers run right after super returns, so mActivityLifecycleCallbacks already
        // exists here even though it is declared below the constructor.
        super(activity, listener);
        mActivityReference = new WeakReference<Activity>(activity);
        mApplication = activity.getApplication();
        mEWindowState = EWindowState.ON_START;
        // A failed unregister is only printed, so the registration below still happens.
        try
        {
            mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The application keeps these callbacks, and through the anonymous class this observer
        // too, until they are unregistered.
        mApplication.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
    }

    @SuppressLint("NewApi")
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks()
    {

        @Override
        public void onActivityStopped(Activity activity)
        {
            Activity topActivity = mActivityReference.get();
            if (topActivity != null && topActivity.equals(activity))
            {
                mEWindowState = EWindowState.ON_STOP;
            }

        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            Activity topActivity = mActivityReference.get();
            if (topActivity != null && topActivity.equals(activity))
            {
                // This class itself sets only ON_START and ON_STOP, so this branch is reached only
                // after outside code writes NEED_RESTART_MAINACTIVITY to the public field.
                if (mEWindowState == EWindowState.NEED_RESTART_MAINACTIVITY)
                {
                    mActivityStatusListener.onRestart();
                }
                else
                {
                    mEWindowState = EWindowState.ON_START;
                }
            }

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity,
            Bundle outState)
        {

        }

        @Override
        public void onActivityResumed(Activity activity)
        {

        }

        @Override
        public void onActivityPaused(Activity activity)
        {

        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
            // Unregistering from inside a callback can throw; the exception is printed and the
            // callbacks stay registered.
            try
            {
                // Tracking stops only when the tracked activity is destroyed or already collected.
                Activity topActivity = mActivityReference.get();
                if (topActivity == null || topActivity.equals(activity))
                {
                    mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {

        }
    };

    private WeakReference<Activity> mActivityReference;

    private Application mApplication;
}
