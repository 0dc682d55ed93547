package com.android.music.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the users who praised a recommendation (extra "id"), as the signed-in user asks
 * for them.
 */
public class RecommendLikeNameActiviry extends Activity {
    private static final String TAG = "RecommendLikeNameActiviry";
    private static final int PAGE_SIZE = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView listView = new ListView(this);
        setContentView(listView);
        final int recommendId = getIntent().getIntExtra("id", -1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> names = new ArrayList<String>();
                try {
                    UserByRecommendBean users = RecommendUtil.getUsersByRecommend(getApplicationContext(),
                            recommendId, 1, PAGE_SIZE, MusicPreference.getUId(getApplicationContext()),
                            MusicPreference.getUserSecret(getApplicationContext()));
                    for (UsersByRecommendItem each : users.getUserbyRecommendItems()) {
                        names.add(each.getNickName());
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "getUsersByRecommend " + e);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listView.setAdapter(new ArrayAdapter<String>(RecommendLikeNameActiviry.this,
                                android.R.layout.simple_list_item_1, names));
                    }
                });
            }
        }).start();
    }
}
