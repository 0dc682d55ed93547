package com.android.music.feedback;

import android.os.Bundle;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.MusicPreference;

/**
 * The user-feedback conversation. Opening it marks the feedback reply as seen, which clears the
 * badge that FeedbackUtils.hasFeedback shows; the replies come from the feedback service, which
 * this build has not.
 */
public class ConversationActivity extends MusicBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_conversation);
        MusicPreference.setReplyNotify(false);
    }
}
