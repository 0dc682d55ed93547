/*
 * Builds a preference category row from the same custom layout as MyPreferenceCategory, with the
 * title coloured by the skin's accent colour and the widget frame hidden. It also hides the view
 * with id line. The constructor's context is kept so that onCreateView can get the inflater.
 */
package com.android.music.view;

import amigo.preference.AmigoPreferenceCategory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.utils.SkinMgr;

public class MyPreferenceCategoryOne extends AmigoPreferenceCategory  {
	private Context mContext;
	public MyPreferenceCategoryOne(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public MyPreferenceCategoryOne(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MyPreferenceCategoryOne(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater layoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Because attachToRoot is false, the inflated root is returned without being added to
		// parent.
		View layout = layoutInflater.inflate(R.layout.my_preference_category,
				parent, false);
		
		ViewGroup widget_frame = (ViewGroup) layout
				.findViewById(android.R.id.widget_frame);
		// Unlike the title and widget frame lookups, this one has no null check, so the layout
		// must contain a view with id line or onCreateView throws a NullPointerException.
		View preference_category_line = layout.findViewById(R.id.line);
		preference_category_line.setVisibility(View.GONE);
		TextView preference_category_title = (TextView) layout.findViewById(android.R.id.title);
		if(preference_category_title!=null){
			preference_category_title.setTextColor(SkinMgr.getInstance().getAccentColor());
		}
		if (widget_frame != null)
			widget_frame.setVisibility(View.GONE);

		return layout;
	}
}
