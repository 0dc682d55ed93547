/*
 * SwitchPreference that binds to a switch found by name in its row layout. It copies the
 * preference's checked state onto that view and routes the user's toggles through the preference
 * change listener.
 */
package gionee.view;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;

public class GnSwitchPreference extends SwitchPreference {
	private final Listener mListener = new Listener();

	public GnSwitchPreference(Context context) {
		this(context, null);
	}

	public GnSwitchPreference(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.switchPreferenceStyle);
	}

	public GnSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		View checkableView = view
				.findViewById(GnWidgetResource.getIdentifierById(getContext(),
						"zzzzz_gn_switchWidget"));

		if ((checkableView != null) && (checkableView instanceof Checkable)) {

			// The listener is removed before setChecked, so copying the stored state onto the view
			// does not fire onCheckedChanged and report a change the user never made.
			if (checkableView instanceof GnSwitch) {
				((GnSwitch) checkableView).setOnCheckedChangeListener(null);
			}
			((Checkable) checkableView).setChecked(isChecked());

			if (checkableView instanceof GnSwitch) {
				final GnSwitch switchView = (GnSwitch) checkableView;
				switchView.setOnCheckedChangeListener(this.mListener);
			}
		}
	}

	private class Listener implements CompoundButton.OnCheckedChangeListener {
		private Listener() {
		}

		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// A false result means the change was rejected. The switch is flipped back and the
			// stored preference value stays as it was.
			if (!GnSwitchPreference.this.callChangeListener(isChecked)) {
				buttonView.setChecked(!isChecked);
				return;
			}

			GnSwitchPreference.this.setChecked(isChecked);
		}
	}
}
