/*
 * Shows an error screen while external storage is not mounted, and leaves it as soon as storage
 * becomes mounted. If storage is already mounted when the screen is created, it finishes and opens
 * MusicScanResultActivity instead. Otherwise either the back key or the mounted action passed to
 * handleSdAction closes it.
 */
package com.android.music;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.TextView;

public class SdMountedActivity extends MusicBaseActivity  {
	static String responseKeyBack = "responseKeyBack";
	private boolean bResponseKeyBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			finish();
			Intent intent = new Intent();
			intent.setClass(this, MusicScanResultActivity.class);
			startActivity(intent);
			return;
		}
		
		
		// The caller's extra decides whether onKeyUp handles back here or passes it to the base
		// class.
		bResponseKeyBack = getIntent().getBooleanExtra(responseKeyBack,
				false);

		setContentView(R.layout.sd_error);
		
		TextView	tv = (TextView)findViewById(R.id.sd_message);
		tv.setText(R.string.sdcard_busy_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bRet = true;

		// When the extra was false, releasing back is consumed (returns true) and closes the
		// screen only if storage is now mounted. Any other key, or back when the extra was true,
		// goes to the base handler.
		if (!bResponseKeyBack && (KeyEvent.KEYCODE_BACK == keyCode)) {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				
				finish();
			}
		}  else {
			bRet = super.onKeyUp(keyCode, event);
		}
		
		
		return bRet;
	}
	
	@Override
	protected void handleSdAction(String action) {
		super.handleSdAction(action);
		
		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			finish();
		}
	}

}
