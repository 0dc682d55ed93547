/*
 * Binds media cursor rows to two-line list items with a thumbnail, a main and a sub text, and an
 * optional checkbox. The constructor decodes the default thumbnails and builds the image buffer
 * that supplies every row bitmap. bindView tags each thumbnail with a key built from list type,
 * condition and item id, and SetImageViewRedraw later finds the view by that key and repaints it
 * from the same buffer. newView builds a select-all row or a count row for marker ids at the first
 * and last positions, and bindView skips those rows. Rows whose track file no longer exists are
 * greyed and lose their tags and touch handling.
 */
package com.android.music.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore.Audio.Media;
import android.view.Display;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.common.util.ListType;
import com.android.music.common.util.ListUtil;
import com.android.music.list.data.MpImageDataBuffer;
import com.android.music.list.interfaces.MpHandlerInterface;
import com.android.music.list.view.AbstractMpListView;
import com.android.music.list.view.MpView;

import java.io.File;

public class MpListThumnailTwoLineAdapter extends AbstractMpListAdapter {

    private Context mContext = null;
    private GestureDetector mGestureDetector = null;
    private OnGestureListener mGestureSweepListener = null;
    /**
     * Thumbnail draw size; these starting values are replaced by the size of the first default
     * thumbnail once it decodes.
     */
    private int mWidth = 116;
    private int mHeight = 117;
    
    private String TAG = this.getClass().getSimpleName();
    private String TIMECHECK = "TimeCheck";
    
	public MpListThumnailTwoLineAdapter(Context context,
			Cursor c, boolean hasCheck, String[] con) {
		super(context, c, hasCheck);
		
		mContext = context;
		mColumns = con;
		// Only null slots are decoded below, so an array that is already filled keeps its bitmaps
		// and is not decoded again.
		if (defaultimage == null) {
			defaultimage = new Bitmap[6];
			defaultimage[0] = null;
			defaultimage[1] = null;
			defaultimage[2] = null;
			defaultimage[3] = null;
			defaultimage[4] = null;
			defaultimage[5] = null;
		}
		if (defaultimage[0] == null) {
			defaultimage[0] = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.music_play_grid_thumb_01);
		}
		if (defaultimage[1] == null) {
			defaultimage[1] = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.music_play_grid_thumb_02);
		}
		if (defaultimage[2] == null) {
			defaultimage[2] = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.music_play_grid_thumb_03);
		}
		if (defaultimage[3] == null) {
			defaultimage[3] = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.music_play_grid_thumb_04);
		}
		if (defaultimage[4] == null) {
			defaultimage[4] = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.music_play_grid_thumb_05);
		}
		if (defaultimage[5] == null) {
			defaultimage[5] = BitmapFactory.decodeResource(
					context.getResources(),
					R.drawable.dot_playlist);
		}
		if (defaultimage != null && defaultimage[0] != null) {
			mWidth = defaultimage[0].getWidth();
			mHeight = defaultimage[0].getHeight();
		}
		// The buffer gets the defaults, decode options, resolver, handler and draw size; every
		// bitmap request in this adapter goes through it.
		tempimage = new MpImageDataBuffer(context, defaultimage,mBitmapOptions,mResolver, GetHandler(), mWidth, mHeight);
	}

	@Override
	protected void SetImageViewRedraw(String dbid, String path,
		String index, String Tag) {
		// The list view is looked up through the context, which must implement MpHandlerInterface;
		// a null index or a missing list view makes this call do nothing.
		AbstractMpListView listview = (AbstractMpListView) ((MpHandlerInterface) mContext).GetView(MyTag, false);
		if (index != null && listview != null) {
			// Tag must equal the key set on the thumbnail in bindView, e.g. "5__42"; if the tag
			// was cleared or changed by a later bind, no view is found and nothing is drawn.
			MpView imageView = (MpView) listview.findViewWithTag(Tag);

			if (imageView != null) {
				// Access to the buffer is serialized on the buffer object itself.
				synchronized (tempimage) {
					imageView.SetBackImageBitmap(tempimage.GetImage(mCursor,mListView.getListType(),path,index,Tag),
							0, 0, mWidth, mHeight);
				}	
				imageView.invalidate();
			}
		}
	}
	
    @Override
    public void bindView(View myView, Context context, Cursor cursor) {
    	int pos = cursor.getPosition();
    	String itemid = ListType.getTagIdString(mListView.getListType(), cursor);
    	
    	// Marker rows built by newView (select-all with id -999 at position 0, count with -997 at
    	// the last position) have no thumbnail fields to bind.
    	if(itemid.equals("-999") && pos == 0) {
            return;
    	}
    	 if (itemid.equals("-997") && pos == cursor.getCount() - 1) {
            return;
    	 }
         if (myView == null) {
            return;
         }
         
        MpView imageView = (MpView) myView.findViewById(R.id.ThumnailTwoLineImagView);
        TextView mainTextView = (TextView) myView.findViewById(R.id.ThumnailTwoLineMainText);
        TextView subTextView = (TextView) myView.findViewById(R.id.ThumnailTwoLineSubText);
        MpView imageBackView = (MpView) myView.findViewById(R.id.ImageView01);
        
        // Columns come from mColumns: index 0 is the main text, 1 the sub text and 2 the album id.
        String albumId = cursor.getString(cursor.getColumnIndex(mColumns[2]));
        int audioId = 0;
        
         // Evaluates as (flag && type 14) || type 28, so type 28 takes this file check whether or
         // not the playlist feature is on.
         if(ListUtil.FEATURE_MUSIC_PLAYLIST()==true && mListView.getListType() == 14  || mListView.getListType() == 28){
        	 String data = cursor.getString(cursor.getColumnIndex(Media.DATA));
             // the track's file is gone: show it as unknown and disable tags and touch
             if (!new File(data).exists()) {
                 imageView.SetBackImageBitmap(tempimage.GetDefaultImage(cursor),0, 0, mWidth, mHeight);
                 mainTextView.setText(ListUtil.getTitle(data));
                 mainTextView.setTextColor(mContext.getResources().getColor(33882203));
                 subTextView.setText("<"+mContext.getString(R.string.IDS_MUSIC_BODY_UNKNOWN)+">");
                 subTextView.setTextColor(mContext.getResources().getColor(33882203));

         		if(mHasCheck == true && myView != null && mChecked.length > pos) {
         			// 현재 포지션을 얻을 수 있도록 ////////	    
         			int position = cursor.getPosition();
         			
         			// checkbox 활성화 ///////////////////
         			CheckBox check = (CheckBox) myView.findViewById(R.id.ThumTwoCheckbox);

         			check.setVisibility(View.VISIBLE);
         			// check 상태 설정 ///////////////////
         			check.setChecked(mChecked[position]);
         			check.setOnClickListener(new CheckBoxChangedListener(position));
         		}
                 // Id 2 marks the row as greyed so a later rebind of this reused view restores its
                 // text styles; the empty tags keep SetImageViewRedraw from finding and repainting
                 // it.
                 myView.setId(2);
                 myView.setTag("");
                 imageView.setTag("");
                 imageBackView.setTag("");
                 imageView.SetIdIndex("");
                 imageBackView.SetIdIndex("");
                 // Clears any listener left from an earlier binding of this reused view.
                 imageView.setOnTouchListener(null);
             	return;
             }else{
                 // A reused view that was greyed for a missing file gets the normal text
                 // appearances back and is marked normal again.
                 if(myView.getId() == 2) {
                     mainTextView.setTextAppearance(context, 34013198);
                     subTextView.setTextAppearance(context, 34013199);
                     myView.setId(1);
                 }
             }
         }

         mainTextView.setText(cursor.getString(cursor.getColumnIndex(mColumns[0])));
         subTextView.setText(cursor.getString(cursor.getColumnIndex(mColumns[1])));

         String subTag = "";
         // Condition index 1 becomes part of every key unless the array is null or the value is
         // "-1"; e.g. "3" gives subTag "3".
         if(mListView.mConditions != null && !mListView.mConditions[1].equals("-1")) {
         	subTag = mListView.mConditions[1];
         }
         
         // Example: list type 5, empty subTag and item id "42" give "view__42", "5__42" and
         // "TagBack_42".
         String myViewTag = "view_"+subTag+"_"+itemid;
         String imageViewTag = mListView.getListType()+"_"+subTag+"_"+itemid;
         String imageBackViewTag = "TagBack"+subTag+"_"+itemid;
         
         // Types 14 and 10 append the audio id, so the same item id with different tracks gets
         // distinct keys, e.g. "14__42_7".
         if(mListType == 14 || mListType == 10) {
        	 audioId = cursor.getInt(cursor.getColumnIndex(ListType.getAudioIdColumn(mListType)));
        	 myViewTag = String.format("%s_%d", myViewTag, audioId);
        	 imageViewTag = String.format("%s_%d", imageViewTag, audioId);
        	 imageBackViewTag = String.format("%s_%d", imageBackViewTag, audioId);
         }
         Window window = ((Activity) mContext).getWindow();
     	WindowManager windowManager = window.getWindowManager();
     	Display display = windowManager.getDefaultDisplay();
     	// Stores the current display width in the inherited width field on every bind.
     	width = display.getWidth();
         // Only outside check mode and for list types other than 3 and 28 does the row get
         // searchable tags and a touch listener; otherwise the thumbnail gets a "Check"-prefixed
         // tag and no listener is set here.
         if(mHasCheck == false && mListView.getListType() != 3 &&  mListView.getListType() != 28) {

        	myView.setTag(myViewTag);
         	imageView.setTag(imageViewTag); // 여기서 tag를 set한다.
         	imageBackView.setTag(imageBackViewTag);			
         	imageView.SetIdIndex(imageViewTag);
         	imageBackView.SetIdIndex(imageViewTag);
	
         	// The buffer is asked with the album-art base URI and the album id, and is handed the
         	// same key that SetImageViewRedraw will search for.
         	imageView.SetBackImageBitmap(tempimage.GetImage(cursor,mListView.getListType(),"content://media/external/audio/albumart/",albumId,imageViewTag),0, 0, mWidth, mHeight);
	       
         	ImageClickListener clickEvent = new ImageClickListener(pos,imageView);
         	imageView.setOnTouchListener(clickEvent);
         }
         else{
        	 imageView.setTag("Check"+imageViewTag);
        	 imageView.SetBackImageBitmap(tempimage.GetImage(cursor,mListView.getListType(),"content://media/external/audio/albumart/",albumId,"Check"+imageViewTag),0, 0, mWidth,  mHeight);
         }

         // Key compared with the stored play index, e.g. "_42", or "_42_7" for types 14 and 10.
         String tag = String.format("%s_%s", subTag, itemid);
         if(mListType == 14 || mListType == 10) {
        	 tag = String.format("%s_%d", tag, audioId);
         }
         
         // mark the item that is currently playing
         if(mHasCheck == false ){
         	if(mListView.icon != 0 ){
         		// Icon and progress are drawn only when the remembered list type matches this list
         		// and the stored play index equals this row's key, and never for list type 3.
         		if(mListView.oldmListType == mListView.getListType() && mListView.oldPlayIndex.equals(tag) && mListView.getListType() != 3){
         			imageView.SetIcon(mListView.icon);
         			imageBackView.SetProgressValue(mListView.position, mListView.max);
         		}
         	}
         }
         

         
 		if(mHasCheck == true && myView != null) {
 			// A checked-state array shorter than the cursor leaves the checkbox unbound for rows
 			// past its end.
 			if(mChecked.length <= pos) {
                return;
 			}
 			// 현재 포지션을 얻을 수 있도록 ////////	    
 			int position = cursor.getPosition();
 			
 			// checkbox 활성화 ///////////////////
 			CheckBox check = (CheckBox) myView.findViewById(R.id.ThumTwoCheckbox);

 			check.setVisibility(View.VISIBLE);
 			// check 상태 설정 ///////////////////
 			check.setChecked(mChecked[position]);
 			// A fresh listener carrying this row's position replaces any left from an earlier
 			// binding.
 			check.setOnClickListener(new CheckBoxChangedListener(position));
 		}
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

    	View myView = null;
    	// The _id column and position decide the row kind, matching the marker rows bindView
    	// skips.
    	int _id = cursor.getInt(cursor.getColumnIndex("_id"));
    	if (_id == -999 && cursor.getPosition() == 0) {
			myView = getSelectAllView(new View(mContext),this);
		} else if (_id == -997 && cursor.getPosition() == cursor.getCount() - 1) {
			String title =cursor.getString(cursor.getColumnIndex(mColumns[0]));
			myView = getNumberOfMusicsView(new View(mContext), title);
		} else {
    		myView = mLayoutInflater.inflate(R.layout.list_item_thumnail_twoline, null);
    		if(mHasCheck == true) {
    			int position = cursor.getPosition();
            	if(mChecked.length <= position) {
                    return myView;
            	}
            	CheckBox check = (CheckBox) myView.findViewById(R.id.ThumTwoCheckbox);

            	check.setVisibility(View.VISIBLE);
            	
            	check.setChecked(mChecked[position]);
            	check.setOnClickListener(new CheckBoxChangedListener(position));
            }
            // Id 1 marks a normal row; bindView sets 2 for a missing-file row and compares against
            // it on rebind.
            myView.setId(1);
    	}

    	return myView;
    }
    

	@Override
	public void setColumn(String[] co) {
		// Replaces the column names read on the next bind; the array must keep the three-index
		// layout bindView reads.
		mColumns = co;
	}
	@Override
	public void reset(Cursor c) {
        // Delegates to changeCursor, so rows bind from the new cursor.
        changeCursor(c);
	}

}
