package com.android.music.utils;

import android.content.Context;

/**
 * Replies to the user's feedback. A reply is flagged by MusicPreference.setReplyNotify under
 * "feedback_notify_key"; the settings entry shows a badge while it is set.
 */
public class FeedbackUtils {
    private static final String TAG = "FeedbackUtils";
    private static final String KEY_REPLY_NOTIFY = "feedback_notify_key";
    private static Context sContext;

    /** Remembers the app for hasFeedback; the replies come from the feedback service, which this build has not. */
    public static void getUserFeedback(Context context) {
        sContext = context.getApplicationContext();
        LogUtil.d(TAG, "getUserFeedback, reply waiting: " + hasFeedback());
    }

    public static boolean hasFeedback() {
        return sContext != null && sContext.getSharedPreferences(MusicPreference.MUSIC_PREFERENCES,
                Context.MODE_PRIVATE).getBoolean(KEY_REPLY_NOTIFY, false);
    }
}
