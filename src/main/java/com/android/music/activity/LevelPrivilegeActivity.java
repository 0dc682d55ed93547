/*
 * Shows the level-privilege screen with a fixed title and a back button that finishes it.
 */
package com.android.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.SkinMgr;

public class LevelPrivilegeActivity extends MusicBaseActivity {
	/**
	 * A single listener instance held for the back button; it only closes this screen and sets no
	 * result.
	 */
	private View.OnClickListener mBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level_privilege);
		initView();
 	}

	/**
	 * Runs after setContentView, since every view here is found in that layout.
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.title);
		TextView tv_privilege_introduce = (TextView)findViewById(R.id.tv_privilege_introduce);
		TextView tv_maxexp = (TextView)findViewById(R.id.tv_maxexp);
		ImageButton back = (ImageButton) findViewById(R.id.back);
		title.setText(getResources().getString(R.string.user_level_privilege));
		back.setOnClickListener(mBackClickListener);
		// Text colours are overridden only for the white theme; other themes keep the colours from
		// the layout.
		if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
			tv_privilege_introduce.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
			tv_maxexp.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		}
	}
}
