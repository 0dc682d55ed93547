// Stand-in for the vendor feedback SDK's FeedbackApi: opens the app's own feedback screen.
package com.obtatec.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackApi {
    public static FeedbackApi createFeedbackApi(Context context) {
        return new FeedbackApi();
    }

    /** Opens the app's own feedback conversation screen. */
    public void gotoFeedback(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, "com.android.music.feedback.ConversationActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
