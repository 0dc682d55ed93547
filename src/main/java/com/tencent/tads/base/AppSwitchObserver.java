/*
 * Keeps a process-wide set of weakly held listeners for app front and background switches, fans
 * each switch event out to them, and separately checks whether this app is in the foreground.
 * register first purges entries whose listeners have been garbage collected, using the shared
 * reference queue, and then adds the new one. Both dispatch methods skip references that have been
 * cleared. Registering does not keep a listener alive, so each caller must hold its own strong
 * reference.
 */
package com.tencent.tads.base;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;

import com.tencent.adcore.utility.SLog;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AppSwitchObserver {
    /**
     * Every WeakReference created in register is tied to this queue, so the collector enqueues the
     * exact reference objects held in the list, and register can remove them by identity.
     */
    protected static ReferenceQueue<IFrontBackgroundSwitchListener> mListenerReferenceQueue = new ReferenceQueue();
    /**
     * Iterators of this concurrent queue are weakly consistent, so a register or unregister during
     * dispatch does not throw, though the running loop may or may not see the change. Listeners
     * are kept in registration order.
     */
    protected static ConcurrentLinkedQueue<WeakReference<IFrontBackgroundSwitchListener>> mWeakListenerArrayList = new ConcurrentLinkedQueue();

    public interface IFrontBackgroundSwitchListener {
        void onSwitchBackground(Context context);

        void onSwitchFront(Context context);
    }

    /**
     * Returns true only when two checks pass: the top task's top activity belongs to this package,
     * and a running process named exactly like the package reports importance 100. A null context,
     * a null service, empty lists or any Throwable all give false.
     */
    public static boolean isAppOnForeground(Context context) {
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService("activity");
                if (am != null) {
                    String packageName = context.getPackageName();
                    // Only the first entry, the top task, is compared, so the limit of 10 does not
                    // change the result.
                    List<RunningTaskInfo> appProcesses = am.getRunningTasks(10);
                    if (appProcesses != null && appProcesses.size() > 0 && packageName.equals(appProcesses.get(0).topActivity.getPackageName())) {
                        List<RunningAppProcessInfo> appProcessList = am.getRunningAppProcesses();
                        if (appProcessList != null) {
                            Iterator it = appProcessList.iterator();
                            while (it.hasNext()) {
                                RunningAppProcessInfo appProcess = (RunningAppProcessInfo) it.next();
                                // The process name must equal the package name exactly, so a
                                // secondary process named like "pkg:remote" does not count.
                                if (appProcess.processName.equals(packageName) && appProcess.importance == 100) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                SLog.v("AppSwitchObserver", e.getStackTrace().toString());
            }
        }
        return false;
    }

    /**
     * Calls each live listener in registration order with the same context. An exception thrown by
     * one listener propagates and stops the rest.
     */
    public static void onSwitchBackground(Context context) {
        Iterator it = mWeakListenerArrayList.iterator();
        while (it.hasNext()) {
            IFrontBackgroundSwitchListener listener = (IFrontBackgroundSwitchListener) ((WeakReference) it.next()).get();
            if (listener != null) {
                listener.onSwitchBackground(context);
            }
        }
    }

    public static void onSwitchFront(Context context) {
        Iterator it = mWeakListenerArrayList.iterator();
        while (it.hasNext()) {
            IFrontBackgroundSwitchListener listener = (IFrontBackgroundSwitchListener) ((WeakReference) it.next()).get();
            if (listener != null) {
                listener.onSwitchFront(context);
            }
        }
    }

    /**
     * Null is ignored. Duplicates are found by reference identity, so registering the same
     * listener twice keeps a single entry.
     */
    public static void register(IFrontBackgroundSwitchListener switchListener) {
        if (switchListener != null) {
            while (true) {
                // Draining every cleared reference first stops dead entries from piling up when
                // listeners are collected without calling unregister.
                Reference<? extends IFrontBackgroundSwitchListener> reference = mListenerReferenceQueue.poll();
                if (reference == null) {
                    break;
                }
                mWeakListenerArrayList.remove(reference);
            }
            Iterator it = mWeakListenerArrayList.iterator();
            while (it.hasNext()) {
                if (((IFrontBackgroundSwitchListener) ((WeakReference) it.next()).get()) == switchListener) {
                    return;
                }
            }
            mWeakListenerArrayList.add(new WeakReference(switchListener, mListenerReferenceQueue));
        }
    }

    /**
     * Removes only the first entry whose referent is this exact object, then returns. Cleared
     * entries are left for the next register call to purge.
     */
    public static void unregister(IFrontBackgroundSwitchListener switchListener) {
        if (switchListener != null) {
            Iterator it = mWeakListenerArrayList.iterator();
            while (it.hasNext()) {
                WeakReference<IFrontBackgroundSwitchListener> weakRef = (WeakReference) it.next();
                if (weakRef.get() == switchListener) {
                    mWeakListenerArrayList.remove(weakRef);
                    return;
                }
            }
        }
    }
}
