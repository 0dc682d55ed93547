/*
 * Header for the playlist reorder screen. It shows a fixed reorder title and wires the right soft
 * key to close the screen. The LayoutData, the image hook and the default sizes play no part.
 */
package com.android.music.list.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.list.activity.MpListReorderActivity;
import com.android.music.list.data.LayoutData;

public class MpReorderListScreenLayout extends AbstractMpListTitleScreenLayout {

	private Context mContext;
	
	public MpReorderListScreenLayout(Context context) {
		super(context);
		mContext = context;
		mView = inflater.inflate(R.layout.reorder_list_thumnail, null);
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
		// The title always comes from the list_menu_reorder string, whatever the passed LayoutData
		// holds.
		TextView topTitleText = (TextView)mView.findViewById(R.id.OneLineTitleText);
		topTitleText.setText(mContext.getString(R.string.list_menu_reorder));
		
		
        // Click event
        Button Cancel = (Button)mView.findViewById(R.id.EditViewsoftkeyright);
        // Cancel finishes the activity directly, so the context must be an MpListReorderActivity
        // or the cast fails when the button is tapped.
        Cancel.setOnClickListener(new View.OnClickListener () {
        @Override
        public void onClick(View v) {
        	((MpListReorderActivity)mContext).finish();
        }
		});
	}
	
}
