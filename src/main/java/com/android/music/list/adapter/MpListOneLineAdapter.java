/*
 * Binds one-line text rows from a media cursor, with an optional checkbox per row for selection
 * mode. newView builds either the special "select all" row or an inflated one-line item. bindView
 * skips that special row, fills the title from mColumns[0] and, outside selection mode, stamps
 * string tags on the row and its MpView built from the condition and item id. Check state is read
 * from mChecked by cursor position, so mChecked needs an entry for every row.
 */
package com.android.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.list.view.MpView;

public class MpListOneLineAdapter extends AbstractMpListAdapter {

	public MpListOneLineAdapter(Context context, Cursor c, boolean bHasCheck) {
		super(context, c, bHasCheck);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int itemid = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
		int pos = cursor.getPosition();
		
		// The first row with id -999 is the "select all" row
		if((itemid == -999 && pos == 0)) {
			return;
		}
		if (view == null) {
			return;
		}
		
 
		TextView FileName = (TextView) view.findViewById(R.id.FileTextView);
		
		MpView  imageView = (MpView) view.findViewById(R.id.ImageViewOneLineView);
		
		FileName.setText(cursor.getString(cursor
				.getColumnIndex(mColumns[0])));
		
		// A null mConditions or a condition of "-1" leaves subTag empty; for example condition "5"
		// with id 12 gives "view_5_12" and "TagBack5_12", while no condition gives "view__12".
		String subTag = "";
		if(mListView.mConditions != null && !mListView.mConditions[1].equals("-1")){
			subTag = mListView.mConditions[1];
		}
		
		String myVierTag = "view_" + subTag + "_" + itemid;
		String imageViewTag = mListView.getListType() + "_" + subTag + "_" + itemid;
		String imageBackViewTag = "TagBack" + subTag + "_" + itemid;
		

		imageView.SetProgressBarStartPosition(0);
		
		// Tags are set only outside selection mode, so in selection mode a recycled view keeps
		// whatever tags it had before.
		if(!mHasCheck) {
			view.setTag(myVierTag);
			imageView.setTag(imageBackViewTag);
			imageView.SetIdIndex(imageViewTag);
		}
		
		if (mHasCheck) {
			if (view != null) {
				int position = cursor.getPosition();
				CheckBox cBox = (CheckBox) view.findViewById(R.id.OneCheckbox);
				ImageView playImage = (ImageView) view.findViewById(R.id.OnePlayingImage);
				// Selection mode hides the playing indicator in favour of the checkbox; the
				// listener is rebuilt on each bind so it carries this row's position, not the
				// position the view was created for.
				playImage.setVisibility(View.GONE);
				cBox.setVisibility(View.VISIBLE);
				cBox.setChecked(mChecked[position]);
				cBox.setOnClickListener(new CheckBoxChangedListener(position));
			}
		}		
		
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view;
		
		// The select-all row gets its own view, so bindView has to skip it using the same id and
		// position test.
		if (cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)) == -999 && cursor.getPosition() == 0) {
			view = getSelectAllView(new View(mContext),this);
		} else {		
			view = mLayoutInflater.inflate(R.layout.list_item_oneline, null);
	
			TextView FileName = (TextView) view.findViewById(R.id.FileTextView);
			
			FileName.setText(cursor.getString(cursor
					.getColumnIndex(mColumns[0])));
			
			if (mHasCheck) {
				int position = cursor.getPosition();
				CheckBox cBox = (CheckBox) view.findViewById(R.id.OneCheckbox);
				cBox.setVisibility(View.VISIBLE);
				cBox.setChecked(mChecked[position]);
				cBox.setOnClickListener(new CheckBoxChangedListener(position));
	
			}
			
			// Ordinary rows get id 0 here, while the thumbnail one-line adapter uses 1.
			view.setId(0);
		}
		return view;
	}

	/**
	 * mColumns[0] must name the column holding the row text, since both newView and bindView read
	 * it.
	 */
	public void setColumn(String[] columns) {
		mColumns = columns;
	}
	
	public void reset(Cursor cursor)
	{
		changeCursor(cursor);
	}

	/**
	 * Empty: nothing in this adapter requests images, so there is nothing to redraw.
	 */
	protected void SetImageViewRedraw(String dbid, String path,String index,String Tag)
	{
	}	
}
