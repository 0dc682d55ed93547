/*
 * Shows a header with one title line holding the LayoutData's big text. The image hook does
 * nothing here, and both default sizes return 0.
 */
package com.android.music.list.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.list.data.LayoutData;

public class MpListOneLineTitleScreenLayout extends AbstractMpListTitleScreenLayout {

	public MpListOneLineTitleScreenLayout(Context context) {
		super(context);
		mView = inflater.inflate(R.layout.list_title_oneline, null);
	}

	@Override
	public void setBimap(Bitmap image, Uri imageUri) {
	}
	
	@Override
	public int getDefaultWidth()
	{
		return 0;
	}
	
	@Override
	public int getDefaultHeight()
	{
		return 0;
	}
	
	@Override
	public void setTitleDisplay(LayoutData data)
	{
        // Selecting the TextView is what lets a marquee-style ellipsize scroll a title too long to
        // fit; the view is looked up again on every call.
        TextView title_text = (TextView)mView.findViewById(R.id.OneLineTitleText);
        title_text.setText(data.mBigText);
        title_text.setSelected(true);
	}
}
