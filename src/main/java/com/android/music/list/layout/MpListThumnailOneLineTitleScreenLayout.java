/*
 * Shows a header with a thumbnail and one title line. setTitleDisplay stretches the image to fit,
 * shows the big text, and takes the picture either from a bitmap or from a drawable resource,
 * depending on the LayoutData's hasBitmap flag.
 */
package com.android.music.list.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.list.data.LayoutData;

public class MpListThumnailOneLineTitleScreenLayout extends AbstractMpListTitleScreenLayout {

	Context mContext;
	public MpListThumnailOneLineTitleScreenLayout(Context context) {
		super(context);
		mContext = context;
		mView = inflater.inflate(R.layout.list_title_thumnail_oneline, null);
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
	public void setTitleDisplay(LayoutData data) {
		ImageView image = (ImageView)mView.findViewById(R.id.ThumnailOneLineTitleImag);
		// FIT_XY scales each axis on its own, so a non-square source is stretched rather than
		// cropped or letterboxed.
		image.setScaleType(ImageView.ScaleType.FIT_XY);

		TextView text = (TextView)mView.findViewById(R.id.ThumnailOneLineTitleText);
		text.setText(data.mBigText);
		// Selection lets a marquee ellipsize scroll a long title.
		text.setSelected(true);
		
		// When hasBitmap is false, mTitleResource has to hold a usable drawable id, because it is
		// passed straight to setImageResource.
		if(data.hasBitmap)
		{
	        image.setImageBitmap(data.mTitleBitmap);
		}
		else
		{
	        image.setImageResource(data.mTitleResource);
		}
	}

}
