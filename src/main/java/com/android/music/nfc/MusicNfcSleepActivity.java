/*
 * Lets the user pick a sleep-timer option from a single-choice list. Each tap saves the chosen
 * index at once. OK then sends a sleep-mode-change broadcast and closes, while Cancel and the back
 * image only close, so a tapped choice stays saved either way.
 */
package com.android.music.nfc;

import amigo.widget.AmigoButton;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.music.MusicBaseListActivity;
import com.android.music.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MusicNfcSleepActivity extends MusicBaseListActivity implements View.OnClickListener{
	
	private Context mContext;
	
	private AmigoButton mButtonCancel;
	private AmigoButton mButtonOk;
	private ImageView mBackbutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.nfc_music_sleep);
		initListView();
		
		mButtonCancel = (AmigoButton) findViewById(R.id.cancelButton);
		mButtonCancel.setOnClickListener(this);
		mButtonOk = (AmigoButton) findViewById(R.id.okayButton);
		mButtonOk.setOnClickListener(this);
		mBackbutton = (ImageView) findViewById(R.id.backbutton);
		mBackbutton.setOnClickListener(this);
	}

	private void initListView() {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// Each string becomes one row, and its position is the index stored as the sleep mode. The
		// array order must therefore match the indices that MusicNfcService.getPlayDelay maps to
		// delays.
		String[] simArray = this.getResources().getStringArray(R.array.nfc_timer_sleep);
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < simArray.length; i++) {
			map.put("ItemText", simArray[i]);
			listItem.add(map);
			// A fresh map is made after each add so every row keeps its own text.
			map = new HashMap<String, Object>();
		}
		SimpleAdapter lvAdpter = new SimpleAdapter(this, listItem,
				R.layout.zzzzz_gn_alert_dialog_item, new String[] { "ItemText" },
				new int[] { R.id.gn_alert_sleep });
		setListAdapter(lvAdpter);

		ListView lv = getListView();
		// Load the saved sleep mode
		int timeSetMode = MusicNfcPreference.getSleepModeFromShare(mContext);
		lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The saved index is checked directly, so it must fall inside the list's range for a
		// selection to show.
		lv.setItemChecked(timeSetMode, true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Saved on tap, before OK is pressed.
				MusicNfcPreference.setSleepModeFromShare(mContext, position);
				getListView().setItemChecked(position, true);
				getListView().invalidateViews();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelButton:
			finish();
			break;
		case R.id.okayButton:
			// Only OK sets RESULT_OK; Cancel and back finish with the default RESULT_CANCELED.
			setResult(RESULT_OK);
			Intent intent = new Intent("com.android.muisc.nfc.sleepmode.change");
			sendBroadcast(intent);
			finish();
			break;
		case R.id.backbutton:
			finish();
		}
	}
}
