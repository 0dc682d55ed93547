/*
 * Full-screen view of another user's avatar. A non-empty "otherIconUrl" extra shows an image
 * loaded from a fixed local file; otherwise a default drawable is shown. Tapping the image or
 * pressing back closes the screen without a transition animation.
 */
package com.android.music.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.backgroundcontrol.IndividualBgActivity;
import com.android.music.utils.ImageUtil;

public class IconScanActivity extends Activity {

	private static final String OTHER_ICON_PATH = IndividualBgActivity.USER_ICON_SETTED_PATH + "/other_user_icon.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_icon_scan);
		initView();
	}
	
	private void initView(){
		String iconUrl = getIntent().getStringExtra("otherIconUrl");
		// The URL itself is never loaded; it only decides whether the file at OTHER_ICON_PATH is
		// shown.
		BitmapDrawable iconDrawable = ImageUtil.getBitmapDrawableByPath(GnMusicApp.getInstance(), OTHER_ICON_PATH );
		ImageView tiv_icon_scan = (ImageView) findViewById(R.id.tiv_icon_scan);
		if ( iconUrl != null && !iconUrl.equals("") ) {
			tiv_icon_scan.setImageDrawable(iconDrawable);
		} else {
			tiv_icon_scan.setImageDrawable(getResources().getDrawable(R.drawable.user_c));
		}
		tiv_icon_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitActivityWithAminator();
			}
		});
	}
	
	private void exitActivityWithAminator(){
		this.finish();
		// Called right after finish so the exit uses no animation.
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean result;
		// Only the first back press acts here; repeat events from a held key go to the default
		// handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitActivityWithAminator();
			result = true;
		} else {
			result =  super.onKeyDown( keyCode, event );
		}
		return result;
	} 
}
