/*
 * Shows a task-introduction screen whose middle text is built from a list of strings passed in the
 * launching intent. initIntent must run before initView, because initView reads the list it
 * stores. On the white theme, the divider and three text views are recolored from SkinMgr.
 */
package com.android.music.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;

public class SerialLoginActivity extends MusicBaseActivity {

    private static final String TAG = "MyLevelActivity";
    private static final String LOGIN_INTRODUCE = "loginIntroduce";
    /**
     * May be null when the intent carries no such extra; initView then leaves the text view as
     * laid out.
     */
    private ArrayList<String> mLoginIntroduces;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_login);
        initIntent();
        initView();
    }

    private void initIntent() {
        mLoginIntroduces = getIntent().getStringArrayListExtra(LOGIN_INTRODUCE);
    }

    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        title.setText(getResources().getString(R.string.task_introduce));
        back.setOnClickListener(mBackClickListener);
        View line = findViewById(R.id.line);
        TextView tv_serial_login_introduce = (TextView) findViewById(R.id.tv_serial_login_introduce);
        TextView tv_serial_login_get_maxexp = (TextView) findViewById(R.id.tv_serial_login_get_maxexp);
        TextView tv_serial_login_note = (TextView) findViewById(R.id.tv_serial_login_note);
        StringBuilder sBuilder = new StringBuilder();
        if (mLoginIntroduces != null) {
            LogUtil.i(TAG, "loginIntroduces:" + mLoginIntroduces.size());
            // The newline is added only between items, not after the last one, by comparing the
            // running count with the list size. For example, ["a","b","c"] becomes "a\nb\nc", and
            // an empty list gives an empty string.
            int len = mLoginIntroduces.size();
            int index = 0;
            for (String introString : mLoginIntroduces) {
                sBuilder.append(introString);
                index++;
                if (index != len) {
                    sBuilder.append("\n");
                }
                LogUtil.i(TAG, "introString:" + introString);
            }
            String introduceString = sBuilder.toString();
            tv_serial_login_get_maxexp.setText(introduceString);
        }
        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            // The divider gets a fixed translucent black so it stays visible on the light
            // background.
            line.setBackgroundColor(Color.parseColor("#20000000"));
            tv_serial_login_introduce.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            tv_serial_login_get_maxexp.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            tv_serial_login_note.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
        }
    }

    /**
     * Shared back-button handler that just closes the screen.
     */
    private android.view.View.OnClickListener mBackClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
