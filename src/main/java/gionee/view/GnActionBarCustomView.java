/*
 * Custom action bar content that inflates a layout into itself with a title, a subtitle, a back
 * image and a title icon. Each part is looked up by its resource name in the app's package. The
 * constructor fills in the text and hides the title icon, and tapping the back image finishes the
 * host activity. setActionBarStyle switches the text colour, and the getters expose the text views
 * for further changes. Every visibility helper checks for null, because a lookup by name can find
 * nothing.
 */
package gionee.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GnActionBarCustomView extends LinearLayout {
	/**
	 * LIGHT (0) gives white text and every other value gives black. So DARK is 1, but a value such
	 * as 5 behaves the same as DARK.
	 */
	public static final int ACTION_BAR_LIGHT_STYLE = 0;
	public static final int ACTION_BAR_DARK_STYLE = 1;
	private View mActionBarView = null;
	private TextView mActionBarTitle = null;
	private TextView mActionBarSubTitle = null;
	private ImageView mActionBarHomeView = null;
	private ImageView mActionBarTitleIcon = null;
	/**
	 * The mode values are 0, 1 and 2. ACTION_BAR_SHOW_ICON and ACTION_BAR_HOME_ICON are derived
	 * from ACTION_BAR_DARK_STYLE, so changing that constant shifts them too.
	 */
	private static final int ACTION_BAR_SHOW_HOME = 0;
	private static final int ACTION_BAR_SHOW_ICON = ACTION_BAR_DARK_STYLE;
	private static final int ACTION_BAR_HOME_ICON = ACTION_BAR_DARK_STYLE + 1;

	public GnActionBarCustomView(Context context, CharSequence title,
			CharSequence subtitle) {
		super(context);

		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the layout as a child of this view and returns this
		// view, so the findViewById calls below search the inflated content.
		mActionBarView = inflator.inflate(
				R.layout.zzzzz_gn_action_bar_view, this);
		// The ids are resolved by name at runtime. A name with no match gives 0, which finds no
		// view and leaves the field null.
		mActionBarTitle = (TextView) mActionBarView.findViewById(GnWidgetResource.getIdentifierById(context,"zzzzz_gn_action_bar_title"));
		mActionBarSubTitle = (TextView) mActionBarView.findViewById(GnWidgetResource.getIdentifierById(context,"zzzzz_gn_action_bar_subtitle"));
		mActionBarHomeView = (ImageView) mActionBarView.findViewById(GnWidgetResource.getIdentifierById(context,"zzzzz_gn_action_bar_back"));
		mActionBarTitleIcon = (ImageView) mActionBarView.findViewById(GnWidgetResource.getIdentifierById(context,"zzzzz_gn_action_bar_icon"));
		// A null icon hides the title icon, and a null subtitle hides the subtitle view.
		initActionBarView(null, title, subtitle);
		mActionBarHomeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// getContext() is the constructor's context. When that context is not an Activity,
				// the tap does nothing.
				if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
	}

	private void initActionBarView(Drawable icon, CharSequence title,
			CharSequence subtitle) {
		if (mActionBarTitleIcon != null) {
			if (icon != null) {
				mActionBarTitleIcon.setImageDrawable(icon);
				mActionBarTitleIcon.setVisibility(View.VISIBLE);
			} else {
				mActionBarTitleIcon.setVisibility(View.GONE);
			}
		}
		if (mActionBarTitle != null) {
			mActionBarTitle.setText(title);
		}

		if (mActionBarSubTitle != null) {
			if (subtitle != null) {
				mActionBarSubTitle.setText(subtitle);
				mActionBarSubTitle.setVisibility(View.VISIBLE);
			} else {
				mActionBarSubTitle.setVisibility(View.GONE);
			}
		}
	}

	public void setActionBarStyle(int style) {
		if (style == ACTION_BAR_LIGHT_STYLE) {
			if (mActionBarTitle != null) {
				mActionBarTitle.setTextColor(Color.WHITE);
			}
			if (mActionBarSubTitle != null) {
				mActionBarSubTitle.setTextColor(Color.WHITE);
			}
		} else {
			if (mActionBarTitle != null) {
				mActionBarTitle.setTextColor(Color.BLACK);
			}
			if (mActionBarSubTitle != null) {
				mActionBarSubTitle.setTextColor(Color.BLACK);
			}
		}
	}

	public TextView getActionBarTitle() {
		return mActionBarTitle;
	}

	public TextView getActionBarSubTitle() {
		return mActionBarSubTitle;
	}

	/**
	 * Mode 0 shows only the home image, 1 shows only the title icon, and 2 shows both. Any other
	 * value changes nothing.
	 */
	private void setActionBarMode(int mode) {
		if (mode == ACTION_BAR_SHOW_HOME) {
			showActionBarHomeIcon();
			hideActionBarTitleIcon();
		} else if (mode == ACTION_BAR_SHOW_ICON) {
			showActionBarTitleIcon();
			hideActionBarHomeIcon();
		} else if (mode == ACTION_BAR_HOME_ICON) {
			showActionBarHomeIcon();
			showActionBarTitleIcon();
		}
	}

	private void showActionBarHomeIcon() {
		if (mActionBarHomeView != null) {
			mActionBarHomeView.setVisibility(View.VISIBLE);
		}
	}

	private void hideActionBarHomeIcon() {
		if (mActionBarHomeView != null) {
			mActionBarHomeView.setVisibility(View.GONE);
		}
	}

	private void showActionBarTitleIcon() {
		if (mActionBarTitleIcon != null) {
			mActionBarTitleIcon.setVisibility(View.VISIBLE);
		}
	}

	private void hideActionBarTitleIcon() {
		if (mActionBarTitleIcon != null) {
			mActionBarTitleIcon.setVisibility(View.GONE);
		}
	}
}
