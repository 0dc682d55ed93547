/*
 * Shows a full-screen, title-less screen that lists the saved music menu order in a
 * MusicSettingsMusicMenuReorderListView added at runtime to the layout's RelativeLayout. Done asks
 * the list view to submit the new order and then closes the screen, while Cancel closes it without
 * submitting.
 */
package com.android.music.common.settings;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.music.R;

public class MusicSettingsMusicMenuReorderActivity extends Activity {

	private MusicSettingsMusicMenuReorderListView mListView;
	private RelativeLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The no-title feature has to be requested before setContentView on the next line, because
		// Android rejects feature requests once content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.music_setting_menu_reorder_layout);
		
		mLayout = (RelativeLayout)findViewById(R.id.ReorderLayout);
		
		initListView();
		initButtonListener();

		super.onCreate(savedInstanceState);
	}

	private void initListView(){
		mListView = new MusicSettingsMusicMenuReorderListView(this);
		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0);
		mListView.setLayoutParams(btnParams);
		mLayout.addView(mListView);
	}
	private void initButtonListener(){
		Button done = (Button)findViewById(R.id.MusicMenuDone);
		Button cancel = (Button)findViewById(R.id.MusicMenuCancel);
		
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Submit runs before finish so that the reordered list is handed over while the
				// list view still exists.
				mListView.submitReorder();
				finish();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
