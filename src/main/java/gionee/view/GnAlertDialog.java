/*
 * AlertDialog with its own title bar, inflated from a layout holding the title text, an icon and a
 * cancel image. That title bar replaces the default one through setCustomTitle only once a
 * non-null title or icon is set. The public theme codes 1000 and 1001 are translated into style
 * resources, and any other value is used as a theme id as given. Tapping the cancel image
 * dismisses the dialog, and the image is hidden for the full-screen style.
 */
package gionee.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class GnAlertDialog extends AlertDialog {
	/**
	 * These are codes, not resource ids; resolveDialogTheme maps them to styles.
	 */
	public static final int THEME_GIONEE_VIEW_LIGHT = 1000;
	public static final int THEME_GIONEE_VIEW_FULLSCREEN = 1001;

	View mDialogTitleView = null;
	TextView mDialogTitleTextView = null;
	ImageView mDialogCancelIcon = null;
	ImageView mDialogTitleIcon = null;

	View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (view == mDialogCancelIcon) {
				dismiss();
			}
		}
	};

	public GnAlertDialog(Context context) {
		this(context, THEME_GIONEE_VIEW_LIGHT);
	}

	public GnAlertDialog(Context context, int theme) {
		// The theme is resolved before the package-private constructor runs. For example, 1001
		// arrives there as the full-screen style id.
		this(context, resolveDialogTheme(context, theme), true);
	}

	GnAlertDialog(Context context, int theme, boolean createContextWrapper) {
		super(context, theme);

		LayoutInflater inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The title view is inflated with no parent and is attached only by setCustomTitle.
		mDialogTitleView = inflator.inflate(
				R.layout.zzzzz_gn_alert_dialog_title, null);

		mDialogTitleTextView = (TextView) mDialogTitleView
				.findViewById(GnWidgetResource.getIdentifierById(context,"zzzzz_gn_alert_dialog_title"));
		mDialogCancelIcon = (ImageView) mDialogTitleView
				.findViewById(GnWidgetResource.getIdentifierById(context,"zzzzz_gn_dialog_cancel_icon"));
		mDialogTitleIcon = (ImageView) mDialogTitleView
				.findViewById(GnWidgetResource.getIdentifierById(context,"zzzzz_gn_alert_dialog_icon"));
		// The title icon stays hidden until setIcon receives a non-null drawable.
		mDialogTitleIcon.setVisibility(View.GONE);
		if (!isFullScreenDialogStyle(theme)) {
			mDialogCancelIcon.setVisibility(View.VISIBLE);
			mDialogCancelIcon.setOnClickListener(mButtonClickListener);
		} else {
			mDialogCancelIcon.setVisibility(View.GONE);
		}
	}

	private static int resolveDialogTheme(Context context, int resid) {
		if (resid == THEME_GIONEE_VIEW_LIGHT) {
			resid = R.style.Theme_GioneeView_Light_Dialog_Alert;
		} else if (resid == THEME_GIONEE_VIEW_FULLSCREEN) {
			resid = R.style.Theme_GioneeView_Dialog_Alert_FullScreen;
		}
		return resid;
	}

	private boolean isFullScreenDialogStyle(int theme) {
		// Both the raw code and the resolved style are accepted, so the check holds however the
		// constructor was reached.
		if (theme == THEME_GIONEE_VIEW_FULLSCREEN
				|| theme == R.style.Theme_GioneeView_Dialog_Alert_FullScreen) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// A null title, or a title view that was not found, falls back to the default AlertDialog
		// title handling.
		if (mDialogTitleTextView != null && title != null) {
			mDialogTitleTextView.setText(title);
			setCustomTitle(mDialogTitleView);
		} else {
			super.setTitle(title);
		}
	}

	@Override
	public void setTitle(int titleId) {
		// A positive id is turned into its string and routed through setTitle(CharSequence) so the
		// custom title bar is used. Zero or a negative id goes to super.
		if (titleId > 0) {
			setTitle(getContext().getResources().getString(titleId));
		} else {
			super.setTitle(titleId);
		}
	}

	@Override
	public void setIcon(Drawable icon) {
		if (mDialogTitleIcon != null && icon != null) {
			mDialogTitleIcon.setVisibility(View.VISIBLE);
			mDialogTitleIcon.setImageDrawable(icon);
			setCustomTitle(mDialogTitleView);
		} else {
			super.setIcon(icon);
		}
	}

	@Override
	public void setIcon(int resId) {
		// A positive id is loaded as a drawable and routed through setIcon(Drawable). An id with
		// no matching resource makes getDrawable throw Resources.NotFoundException.
		if (resId > 0) {
			setIcon(getContext().getResources().getDrawable(resId));
		} else {
			super.setIcon(resId);
		}
	}
}
