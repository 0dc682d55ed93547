/*
 * Builds the preference category row from a custom layout rather than the default one. The title
 * is coloured with the skin's accent colour and the widget frame is hidden. The context passed to
 * each constructor is kept so that onCreateView can get the layout inflater from it.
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

public class MyPreferenceCategory extends AmigoPreferenceCategory  {
	private Context mContext;
	public MyPreferenceCategory(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public MyPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public MyPreferenceCategory(Context context) {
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
		TextView preference_category_title = (TextView) layout.findViewById(android.R.id.title);
		// Both lookups are null-checked, so a layout without a title or a widget frame is still
		// returned without error.
		if(preference_category_title!=null){
			preference_category_title.setTextColor(SkinMgr.getInstance().getAccentColor());
		}
		if (widget_frame != null)
			widget_frame.setVisibility(View.GONE);

		return layout;
	}
}
