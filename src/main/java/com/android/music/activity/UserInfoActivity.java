package com.android.music.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.UserInfoUtils;

/**
 * A user's profile. With entry "self" it shows the signed-in user's nick name, sex, level and
 * signature as stored at sign-in; with entry "other" it shows the user id it was given.
 */
public class UserInfoActivity extends MusicBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info_activity);
        TextView name = (TextView) findViewById(R.id.tv_user_name);
        TextView sex = (TextView) findViewById(R.id.user_info_sex);
        TextView level = (TextView) findViewById(R.id.user_info_level);
        TextView autograph = (TextView) findViewById(R.id.user_info_autograph);
        if ("self".equals(getIntent().getStringExtra("entry"))) {
            name.setText(MusicPreference.getUserNickName(this));
            sex.setText(UserInfoUtils.getSexNick(this, MusicPreference.getUserSex(this)));
            level.setText(MusicPreference.getUserLevel(this));
            autograph.setText(MusicPreference.getUserAutograph(this));
        } else {
            name.setText(getIntent().getStringExtra("other_id"));
        }
    }
}
