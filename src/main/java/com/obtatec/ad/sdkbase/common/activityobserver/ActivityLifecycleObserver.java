/*
 * Base for observers that track one activity's visible state for an ActivityStatusListener. It
 * keeps the listener and the activity's fully qualified class name, not the activity itself, and
 * starts in ON_START, while subclasses update the public mEWindowState.
 */
package com.obtatec.ad.sdkbase.common.activityobserver;

import android.app.Activity;

import com.obtatec.ad.sdkbase.common.listeners.ActivityStatusListener;

public abstract class ActivityLifecycleObserver
{

    private static final String TAG = ActivityLifecycleObserver.class.getSimpleName();

    public enum EWindowState
    {
        ON_START, ON_STOP, START_MAINACTIVITY, NEED_RESTART_MAINACTIVITY,
    }

    public EWindowState mEWindowState = EWindowState.ON_START;

    protected ActivityStatusListener mActivityStatusListener = null;

    private String mCurrentActivityName = null;

    protected ActivityLifecycleObserver(Activity activity,
        ActivityStatusListener listener)
    {
        mActivityStatusListener = listener;
        mCurrentActivityName = activity.getClass().getName();
    }

    public String getCurrentActivityName()
    {
        return mCurrentActivityName;
    }
}
