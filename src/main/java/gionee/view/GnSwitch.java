package gionee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The widget library's on/off switch.
 */
public class GnSwitch extends Switch {

	public GnSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
