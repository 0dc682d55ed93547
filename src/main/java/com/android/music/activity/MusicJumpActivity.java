/*
 * Screen with no UI. It reads the bundle_extra_type query parameter from the launching URI, and
 * when that equals "yy" it starts another activity through a fixed action and URI. It finishes
 * itself either way; a missing URI counts as no match.
 */
package com.android.music.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.music.MusicBaseActivity;

public class MusicJumpActivity extends MusicBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		String value = uri != null ? uri.getQueryParameter("bundle_extra_type") : null;
		if("yy".equals(value)){
			startYY();
		}
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	private void startYY(){
		String  uri ="garvato://3g.yy.com:80?bundle_extra_type=0";
		Intent intent = new Intent();
		intent.setAction("com.duowan.mobile.amigo.entry");
		intent.setData(Uri.parse(uri));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Target app is not installed; the activity still finishes itself.
		}
	}
}
