/*
 * Hosts the "mine" page. onCreate inflates the layout, sets up the title bar and puts a new
 * MainLocalFragment into ll_main_local. In local mode the whole action bar is hidden. Otherwise
 * the bar shows a title, a back button that finishes the activity and a search button.
 */
package com.android.music.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.fragement.MainLocalFragment;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SearchUtil;

/**
 * 我的界面Activity
 */
public class MainLocalActivity extends MusicBaseActivity {
	private static final String TAG = "MainLocalActivity";
	private View.OnClickListener backOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_local);
		initTitle();
		// A new fragment is placed on every onCreate, including after recreation, replacing
		// whatever the container holds.
		getFragmentManager().beginTransaction()
				.replace(R.id.ll_main_local, new MainLocalFragment()).commit();

	}

	private void initTitle() {
		if(AppConfig.getInstance().getIsLocal()){
			RelativeLayout actionbar_layout = (RelativeLayout) findViewById(R.id.actionbar_layout);
			actionbar_layout.setVisibility(View.GONE);
		} else{
			final ImageButton backButton  = (ImageButton) findViewById(R.id.back);
			final TextView title = (TextView) findViewById(R.id.title);
			final ImageButton searchButton = (ImageButton) findViewById(R.id.search);
			title.setText(getResources().getString(R.string.mine));
			searchButton.setVisibility(View.VISIBLE);
			backButton.setOnClickListener(backOnclickListener);
			searchButton.setOnClickListener(searchOnClickListener);
		}

	}

	/**
	 * Declared after initTitle, but as a field initializer it is assigned before onCreate runs, so
	 * it is set when attached.
	 */
	private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Any Throwable from opening search is caught and logged, so a failed launch leaves
			// this screen running.
			try {
				SearchUtil.gotoSearchActivity(MainLocalActivity.this);
			}catch(Throwable e){
				LogUtil.i(TAG, "onSearchClickListener = "+e.toString());
			}
		}
	};
}
