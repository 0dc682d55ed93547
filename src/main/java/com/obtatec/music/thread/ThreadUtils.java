/*
 * Posts a runnable to an activity's UI thread, doing nothing when either argument is null.
 */
package com.obtatec.music.thread;

import android.app.Activity;

public class ThreadUtils {
    
    public static void postTaskToUiThread(Activity owner, Runnable task) {
        if (owner != null && task != null) {
            owner.runOnUiThread(task);
        }        
    }

}
