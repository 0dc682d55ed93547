/*
 * Screen that shows the scan settings layout under a title bar whose back button finishes the
 * activity with result code 100.
 */
package com.android.music;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ScanSettingActivity extends MusicBaseActivity{
    private LinearLayout mLayout;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_setting);

        initView();
        initTitle();
    }

    private void initView() {
        mLayout = (LinearLayout) findViewById(R.id.set_bg);
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.filter_setting);
        ImageButton mBackBtn = (ImageButton) findViewById(R.id.back);
        mBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The result is set before finish so the calling activity receives code 100.
                setResult(100);
                finish();
            }
        });
    }

}
