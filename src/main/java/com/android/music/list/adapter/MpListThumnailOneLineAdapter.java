/*
 * Binds rows with a thumbnail and one text line for several list kinds chosen by list type, with
 * an optional selection checkbox. The constructor fills a six-slot array of default bitmaps and
 * hands it to an MpImageDataBuffer, which supplies album art and playlist thumbnails. bindView
 * tags each image view with a string built from list type, condition and item id, and
 * SetImageViewRedraw later finds the view by that tag to set the image again. Position 0 can hold
 * a "select all" or "create list" row that newView builds and bindView skips.
 */
package com.android.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListType;
import com.android.music.common.util.ListUtil;
import com.android.music.list.data.MpImageDataBuffer;
import com.android.music.list.interfaces.MpHandlerInterface;
import com.android.music.list.view.AbstractMpListView;

public class MpListThumnailOneLineAdapter extends AbstractMpListAdapter {
	Context context = null;

	public MpListThumnailOneLineAdapter(Context context, Cursor c,
			boolean bHasCheck) {
		super(context, c, bHasCheck);
		this.context = context;
		// Local fallback size for the buffer, replaced by the first default bitmap's size when it
		// decodes.
		int mWidth = 116;
		int mHeight = 117;
		// Each slot is decoded only while it is null, so once the array is filled, later
		// constructions skip decoding; slots 0 to 4 hold the grid thumbnails and slot 5 the
		// playlist dot image.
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
					context.getResources(), R.drawable.music_play_grid_thumb_01);
		}

		if (defaultimage[1] == null) {
			defaultimage[1] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.music_play_grid_thumb_02);
		}

		if (defaultimage[2] == null) {
			defaultimage[2] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.music_play_grid_thumb_03);
		}

		if (defaultimage[3] == null) {
			defaultimage[3] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.music_play_grid_thumb_04);
		}

		if (defaultimage[4] == null) {
			defaultimage[4] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.music_play_grid_thumb_05);
		}

		if (defaultimage[5] == null) {
			defaultimage[5] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.dot_playlist);
		}

		if (defaultimage != null && defaultimage[0] != null) {
			mWidth = defaultimage[0].getWidth();
			mHeight = defaultimage[0].getHeight();
		}

		// Built after the defaults so that the buffer receives the filled array and the final
		// size.
		tempimage = new MpImageDataBuffer(context, defaultimage, mBitmapOptions,
				mResolver, GetHandler(), mWidth, mHeight);

	}
	
	private final String TAG = "MpList";


	protected void SetImageViewRedraw(String dbid, String path, String index,
			String Tag) {
		// The context must implement MpHandlerInterface or this cast throws; GetView with MyTag
		// supplies the list whose children are searched.
		AbstractMpListView listview = (AbstractMpListView) ((MpHandlerInterface)context).GetView(MyTag,
				false);
		Log.v("Tag","SetImageViewRedraw "+Tag);
		if (index != null && listview != null) {
			// The tag matches only while the row still shows the same item; a reused row carries a
			// new tag, so a late image is not applied to it.
			ImageView imageView = (ImageView) listview.findViewWithTag(Tag);
			if (imageView != null) {
				Log.v("Setimageview4", index);
				synchronized(tempimage)
				{
				// The image is fetched and set while holding the buffer's monitor, then the view
				// is invalidated outside the lock.
				imageView.setImageBitmap(tempimage.GetImage(mCursor,
						mListView.getListType(), path, index, Tag));
				}
				imageView.invalidate();
			}
		}
	}

	@Override
	public void bindView(View myView, Context context, Cursor cursor) {
		int pos = cursor.getPosition();
		int listType = mListView.getListType();		
		// The id comes back as text for this list type; it is compared with "-999" and "-998" and
		// becomes part of the image tag.
		String itemid = ListType.getTagIdString(listType, cursor);
		Log.v(TAG,"Thumnailoneline bineview pos = "+pos+" itemid = "+itemid+" listtype = "+listType);

		// The first row with id -999 or -998 is the "select all" / "create list" row
		if(((itemid.equals("-999") || itemid.equals("-998")) && pos == 0)) {
			return;
		}
		
		if (myView == null) {
			return;
		}
		MusicDB mDB = MusicDB.createInstance(context);
		ImageView imageView  = null;
		// For mListType 6 the folder layout is made visible and its image view is used; other
		// types use the plain thumbnail view.
		if (mListType == 6) {
			myView.findViewById(R.id.ThumnailOneLineFolderLayout).setVisibility(
					View.VISIBLE);
			imageView = (ImageView) myView
					.findViewById(R.id.ThumnailOneLineFolderImageView);
		}
		else {
			imageView = (ImageView) myView
					.findViewById(R.id.ThumnailOneLineImagView);
		}
		TextView FileName = (TextView) myView
				.findViewById(R.id.ThumnailOneLineMainText);

		String subTag = "";
		if (mListView.mConditions != null
				&& !mListView.mConditions[1].equals("-1")) {
			subTag = mListView.mConditions[1];
		}

		// Example: list type 2, no condition and item id "15" give "2__15"; with condition "4" the
		// tag is "2_4_15".
		String imageViewTag = String.valueOf(listType) + "_" + subTag + "_"
				+ itemid;
		int iAlbumId = mDB.getAlbumID(listType, cursor);
		imageView.setTag(imageViewTag);
		// The first bind records the layout's own scale type on the view under this id key, so
		// each later bind can restore it before choosing an image.
		if (imageView.getTag(R.id.ThumnailOneLineImagView) == null) {
			imageView.setTag(R.id.ThumnailOneLineImagView, imageView.getScaleType());
		}
		imageView.setScaleType((ImageView.ScaleType) imageView.getTag(R.id.ThumnailOneLineImagView));
		// A row with an album id loads album art, except that for list type 5 a resource found by
		// getGenreThumbnailRsrcID from the row text takes precedence; -1 means no such resource.
		if (iAlbumId != -1) {
			if (listType == 5) {
				int rsrcID = ListUtil.getGenreThumbnailRsrcID(cursor
						.getString(cursor.getColumnIndex(mColumns[0])));
				if(rsrcID == -1){

					String strAlbumId = String.valueOf(mDB.getAlbumID(listType,
							cursor));
					imageView.setImageBitmap(tempimage.GetImage(cursor, listType,
							"content://media/external/audio/albumart/",
							strAlbumId, imageViewTag));
				} else {
					imageView.setImageResource(rsrcID);
				}
			} else {
				String strAlbumId = String.valueOf(mDB.getAlbumID(listType,
						cursor));
				imageView.setImageBitmap(tempimage.GetImage(cursor, listType,
						"content://media/external/audio/albumart/",
						strAlbumId, imageViewTag));
			}
		} else {
			// Without an album id, type 5 uses its genre resource or the default thumbnail, types
			// 2 and 27 use playlist images, and all other types get the default thumbnail.
			int rsrcID;
			if (listType == 5) {
				rsrcID = ListUtil.getGenreThumbnailRsrcID(cursor
						.getString(cursor.getColumnIndex(mColumns[0])));
				if (rsrcID == -1) {
					rsrcID = ListUtil.getDefaultThumbnailRsrcID();
				}
				imageView.setImageResource(rsrcID);
			} else if(listType == 2 || listType == 27){
					int playlistID = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists._ID));
					// With playlist id -1, the DATA value must be "Music_Default_Playlist"
					// followed by a decimal number: "Music_Default_Playlist3" selects
					// getDefaultPlaylistRsrcID(3), and any other suffix makes parseInt throw.
					if (playlistID == -1) {
						String  _data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.PlaylistsColumns.DATA));
						rsrcID = ListUtil.getDefaultPlaylistRsrcID(Integer.parseInt(_data.substring("Music_Default_Playlist".length())));
						imageView.setImageResource(rsrcID);
					} else {
						// A playlist with a thumbnail_uri loads it as a file path; without one it
						// uses getDefaultPlaylistRsrcID(2).
						String imagePath = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
						if (imagePath != null) {
							imageView.setImageBitmap(tempimage.GetImage(cursor, listType, "file://", imagePath, imageViewTag));
							// The layout's scale type is restored on each bind, so this one does
							// not stay on the view when the view is reused.
							imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						} else {
							rsrcID = ListUtil.getDefaultPlaylistRsrcID(2); 
							imageView.setImageResource(rsrcID);
						}
					}
				} else {
						rsrcID = ListUtil.getDefaultThumbnailRsrcID();
						imageView.setImageResource(rsrcID);
					}
		}

		FileName.setText(cursor.getString(cursor.getColumnIndex(mColumns[0])));
		if (mHasCheck) {
			if (myView != null) {
				// The listener is rebuilt on each bind so it carries this row's position; mChecked
				// must cover every cursor position.
				int position = cursor.getPosition();
				CheckBox cBox = (CheckBox) myView
						.findViewById(R.id.ThumOneCheckbox);
				ImageView playImage = (ImageView) myView
						.findViewById(R.id.ThumOnePlayingImage);
				if (cBox != null) {
					cBox.setVisibility(View.VISIBLE);
					playImage.setVisibility(View.GONE);
					cBox.setChecked(mChecked[position]);
					cBox
							.setOnClickListener(new CheckBoxChangedListener(
									position));
				}
			}
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View myView;
		Log.v(TAG,"MpListThumnailOneLineAdapter::newView called");
		// newView tests the raw _ID column while bindView tests the string from getTagIdString, so
		// the two have to agree for the special rows to be skipped.
		if (cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)) == -999 &&  cursor.getPosition() == 0) {
			myView = getSelectAllView(new View(mContext), this);
		} else if (cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media._ID)) == -998 &&  cursor.getPosition() == 0) {
			myView = getCreateListView(new View(mContext));
		} else {
			myView = mLayoutInflater.inflate(R.layout.list_item_thumnail_oneline, null);
			if (mHasCheck) {
				int position = cursor.getPosition();
				CheckBox cBox = (CheckBox) myView
						.findViewById(R.id.ThumOneCheckbox);
				if (cBox != null) {
					cBox.setVisibility(View.VISIBLE);
					cBox.setChecked(mChecked[position]);
					cBox.setOnClickListener(new CheckBoxChangedListener(
							position));
				}
			}
			// Ordinary rows get id 1 here, while the plain one-line adapter uses 0.
			myView.setId(1);
		}
		return myView;
	}

	/**
	 * mColumns[0] names the row text column, which also drives the genre thumbnail lookup.
	 */
	public void setColumn(String[] columns) {
		mColumns = columns;
	}

	/**
	 * Swaps in the new cursor through changeCursor, so the rows are bound from it afterwards.
	 */
	@Override
	public void reset(Cursor cursor) {
		changeCursor(cursor);
	}

}
