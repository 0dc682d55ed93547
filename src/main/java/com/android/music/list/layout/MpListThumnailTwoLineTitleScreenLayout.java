/*
 * Shows a header with a thumbnail and two text lines: a main title from mBigText and a subtitle
 * from mSmallText. Which image view is used depends on the list type. When mListType is 21, a
 * separate folder container is made visible and its image view gets the picture; otherwise the
 * regular thumbnail view does.
 */
package com.android.music.list.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.list.data.LayoutData;

public class MpListThumnailTwoLineTitleScreenLayout extends AbstractMpListTitleScreenLayout {

	Context mContext;
	public MpListThumnailTwoLineTitleScreenLayout(Context context) {
		super(context);
		mContext = context;
		mView = inflater.inflate(R.layout.list_title_thumnail_twoline, null);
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
		ImageView image = null;
		// folder list type uses the folder title image
		if(data.mListType == 21)
		{
			// Only this branch changes the folder container's visibility. For any other type, the
			// container keeps whatever visibility the layout XML gives it, and the picture goes to
			// the standard image view.
			mView.findViewById(R.id.ThumnailTwoLineFolderTitleLayout).setVisibility(View.VISIBLE);
			image = (ImageView)mView.findViewById(R.id.ThumnailTwoLineFolderTitleImageView);
		}
		else
		{
			image = (ImageView)mView.findViewById(R.id.ThumnailTwoLineTitleImag);
		}

        TextView mainText = (TextView)mView.findViewById(R.id.ThumnailTwoLineTitleMainText);
        mainText.setText(data.mBigText);
        mainText.setSelected(true);

        // The second line shows mSmallText and, like the main line, is selected so a long value
        // can marquee.
        TextView subText = (TextView)mView.findViewById(R.id.ThumnailTwoLineTitleSubText);
        subText.setText(data.mSmallText);
        subText.setSelected(true);
		
		// The image source follows hasBitmap: the bitmap when it is true, otherwise the resource
		// id, applied to whichever view the list-type branch chose.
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
