package com.android.music.utils;

import android.content.Context;

import com.android.music.GnMusicApp;

/**
 * Replies to the user's feedback. A reply is flagged by MusicPreference.setReplyNotify under
 * "feedback_notify_key"; the settings entry shows a badge while it is set.
 */
public class FeedbackUtils {
    private static final String TAG = "FeedbackUtils";
    private static final String KEY_REPLY_NOTIFY = "feedback_notify_key";

    /** Asks for replies to the user's feedback; the feedback service is not part of this build, so none come. */
    public static void getUserFeedback(Context context) {
        LogUtil.d(TAG, "getUserFeedback, reply waiting: " + hasFeedback());
    }

    public static boolean hasFeedback() {
        return GnMusicApp.getInstance().getSharedPreferences(MusicPreference.MUSIC_PREFERENCES,
                Context.MODE_PRIVATE).getBoolean(KEY_REPLY_NOTIFY, false);
    }
}
