/*
 * Grid adapter that shows one thumbnail per cursor row. The constructor fills the six shared
 * default bitmaps in the static defaultimage array, takes the cell size from a sizing drawable,
 * and creates an MpImageDataBuffer wired to this adapter's handler. bindView tags each ImageView
 * with "listType_Grid_id" and picks album art, a genre or playlist resource, a playlist thumbnail
 * file or a default image, loading art and files through tempimage.GetImage. Messages reaching
 * that handler go to SetImageViewRedraw, which finds the ImageView by its tag and sets its image
 * again.
 */
package com.android.music.list.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.android.music.R;
import com.android.music.common.data.MusicDB;
import com.android.music.common.util.ListType;
import com.android.music.common.util.ListUtil;
import com.android.music.list.data.MpImageDataBuffer;
import com.android.music.list.interfaces.MpHandlerInterface;
import com.android.music.list.view.MpListGridView;

public class MpListGridAdapter extends AbstractMpListAdapter {
	private final String TAG = "MpList";
	
	/**
	 * Default cell size in pixels, replaced by the sizing drawable's size once the default images
	 * are loaded.
	 */
	int mWidth= 96;
	int mHeight= 96;
	// list type of this grid, kept apart from the one set through setListView
	int mListType;
	Context context = null;
	
	public MpListGridAdapter(Context context, Cursor c, boolean hasCheck, String[] column, int list) {
		super(context, c,hasCheck);
		this.context = context;
		mColumns = column;
		mListType = list;
		// Turns requery on; firstEnter false forces a content change at once.
		setEnable(true, false);
		Bitmap BMWidth =null;
		BMWidth = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_play_grid_thumb_size);
		// Each slot is decoded only while still null, so later adapters reuse the bitmaps the
		// first one loaded.
		if(defaultimage==null){
			defaultimage = new Bitmap[6];
			defaultimage[0] =null;
			defaultimage[1] =null;
			defaultimage[2] =null;
			defaultimage[3] =null;
			defaultimage[4] =null;
			defaultimage[5] =null;
		}
		if(defaultimage[0]==null){
			defaultimage[0] = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_play_grid_thumb_01);
		}
		if(defaultimage[1]==null){
			defaultimage[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_play_grid_thumb_02);
		}
		if(defaultimage[2]==null){
			defaultimage[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_play_grid_thumb_03);
		}
		if(defaultimage[3]==null){
			defaultimage[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_play_grid_thumb_04);
		}
		if(defaultimage[4]==null){
			defaultimage[4] = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_play_grid_thumb_05);
		}
		if(defaultimage[5]==null){
			defaultimage[5] = BitmapFactory.decodeResource(context.getResources(), R.drawable.dot_playlist);
		}
			// With the defaults loaded, the cell takes the width and height of the sizing drawable
			// instead of 96 by 96.
			if(defaultimage!=null && defaultimage[0]!=null){
				mWidth = BMWidth.getWidth();
				mHeight = BMWidth.getHeight();
			}	
		// The buffer gets the handler from GetHandler, so messages sent to it run
		// SetImageViewRedraw on the constructing thread.
		tempimage = new MpImageDataBuffer(context,defaultimage, mBitmapOptions,mResolver,this.GetHandler(),mWidth,mHeight);
	}

	protected void SetImageViewRedraw(String dbid,String path,String index, String Tag) {
		// The context must implement MpHandlerInterface; the grid is looked up by MyTag.
		MpHandlerInterface handle = (MpHandlerInterface)context;
		MpListGridView gridview = (MpListGridView)handle.GetView(this.MyTag, true);
		if(index != null &&  gridview != null){
			// The Tag string from the message matches the imageViewTag that bindView set, so only
			// the cell for that item is redrawn.
			ImageView AlbumImage = (ImageView)gridview.findViewWithTag(Tag);
			if(AlbumImage!=null){
			AlbumImage.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
			AlbumImage.setPadding(1, 1, 1, 1);
			synchronized(tempimage){
			AlbumImage.setImageBitmap(tempimage.GetImage(mCursor,this.mListType,path,index,Tag));
			}
			AlbumImage.invalidate();
			}
		}
	}
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		cursor.getPosition();
		int infolistType = mListType;
		String itemid = ListType.getTagIdString(mListType, cursor);

		MusicDB mDB = MusicDB.createInstance(context);
		ImageView AlbumImage = (ImageView) view.findViewById(R.id.GridImage) ;
		// For example, list type 5 and item id 12 give "5_Grid_12".
		String imageViewTag = String.valueOf(mListType) + "_" + "Grid" + "_" + itemid; 
		AlbumImage.setTag(imageViewTag);
		// The first bind stores the layout's scale type under the R.id.GridImage key; each bind
		// restores it, undoing FIT_XY that a playlist thumbnail set on a recycled view.
		if (AlbumImage.getTag(R.id.GridImage) == null) {
			AlbumImage.setTag(R.id.GridImage, AlbumImage.getScaleType());
		}
		AlbumImage.setScaleType((ImageView.ScaleType) AlbumImage.getTag(R.id.GridImage));

		// use the album art when the item has an album id
		int iAlbumId = mDB.getAlbumID(mListType, cursor);
		if (iAlbumId != -1) {
			// For list type 5 a built-in genre thumbnail takes priority over album art; -1 means
			// the genre has none.
			if (infolistType == 5) {
				// genres use a built-in thumbnail when one exists
				int nThumbID = ListUtil.getGenreThumbnailRsrcID(cursor.getString(cursor.getColumnIndex(mColumns[0])));
				if (nThumbID == -1) {
					String sAlbumId = String.valueOf(mDB.getAlbumID(infolistType, cursor));
					AlbumImage.setImageBitmap(tempimage.GetImage(cursor, infolistType, "content://media/external/audio/albumart/", sAlbumId,imageViewTag));
				} else {
					AlbumImage.setImageResource(nThumbID);
				}
			} else {
				String sAlbumId = String.valueOf(mDB.getAlbumID(infolistType,cursor));
				AlbumImage.setImageBitmap(tempimage.GetImage(cursor, infolistType, "content://media/external/audio/albumart/", sAlbumId,imageViewTag));
			}
		} else {
			if (infolistType == 5) {
				int nThumbID = ListUtil.getGenreThumbnailRsrcID(cursor.getString(cursor.getColumnIndex(mColumns[0])));
				if (nThumbID == -1) {
					nThumbID = ListUtil.getDefaultThumbnailRsrcID();
				}
				AlbumImage.setImageResource(nThumbID);
			} else if (infolistType == 2 || infolistType == 27) {
				int pID = cursor.getInt(cursor.getColumnIndex("_id"));
				if (pID == -1) {
					// default playlists carry their list type after the name prefix in _data
					String sThumbURI = cursor.getString(cursor.getColumnIndex("_data"));
					// For example, _data "Music_Default_Playlist3" leaves "3", which parses to
					// type 3.
					String sType = sThumbURI.substring("Music_Default_Playlist".length());
					int nType = Integer.parseInt(sType);
					int nThumbID = ListUtil.getDefaultPlaylistRsrcID(nType);
					AlbumImage.setImageResource(nThumbID);
				} else {
					String sThumbURI = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
					if (sThumbURI != null) {
						AlbumImage.setImageBitmap(tempimage.GetImage(cursor, infolistType, "file://",sThumbURI,imageViewTag));
						AlbumImage.setScaleType(ImageView.ScaleType.FIT_XY);
					} else {
						// A playlist with no thumbnail uses the default resource for playlist type
						// 2.
						int nThumbID = ListUtil.getDefaultPlaylistRsrcID(2);
						AlbumImage.setImageResource(nThumbID);
					}
				}
			} else {
				int nThumbID = ListUtil.getDefaultThumbnailRsrcID();
				AlbumImage.setImageResource(nThumbID);
			}
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.list_grid_image, null);
		ImageView AlbumImage = (ImageView) v.findViewById(R.id.GridImage);		
		AlbumImage.setLayoutParams(new AbsListView.LayoutParams(mWidth,mHeight));
		AlbumImage.setPadding(1, 1, 1, 1);
		// The ImageView itself is returned as the cell, and bindView's
		// findViewById(R.id.GridImage) matches the view's own id.
		return AlbumImage;
	}

	public void setColumn(String[] column) {
		mColumns = column;
	}


	public void reset(Cursor c) {
			
	}

}
