/*
 * A toolbar button that inflates a layout holding an image and a label into itself, and lets
 * callers set both by resource id. Each setter silently does nothing if the inflated layout lacks
 * the matching view.
 */
package com.android.music.common.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.R;

public class IconTextButton extends LinearLayout {

	LinearLayout mButton;
	ImageView mImage;
	TextView mText;
	Context mContext;
	Resources mResources;
	
	public IconTextButton(Context context) {
		super(context);
		mContext = context;
		initViews();
	}

	public IconTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initViews();
	}
	
	/**
	 * Inflating with this as the root attaches the layout's views to this LinearLayout, so the
	 * findViewById lookups search the newly added children.
	 */
	private void initViews()
	{
		LayoutInflater lf = (LayoutInflater)mContext.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View v = lf.inflate(R.layout.icon_text_button, this);
		mButton = (LinearLayout)v.findViewById(R.id.ToolBarButton);
		mImage = (ImageView)v.findViewById(R.id.ToolBarButtonImage);
		mText = (TextView)v.findViewById(R.id.ToolBarButtonText);
		mResources = mContext.getResources();
	}

	public void setImageResource(int id)
	{
		if(mImage != null){
			mImage.setImageResource(id);
		}
	}
	
	public void setText(int id)
	{
		if(mText != null){
			mText.setText(id);
		}
	}

	/**
	 * Sets the icon first, then the label; either step is skipped if its view was not found.
	 */
	public void setImageAndText(int resId, int strId)
	{
        setImageResource(resId);
        setText(strId);
	}

	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
    }
	
}
