package gionee.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows only the zzzzz_gn_view layout.
 */
public class GioneeWidgetLibActivity extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzzzz_gn_view);
	}
}
