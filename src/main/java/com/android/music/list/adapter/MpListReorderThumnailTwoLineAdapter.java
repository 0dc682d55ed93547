/*
 * Shows a reorderable list of tracks with album-art thumbnails and two lines of text, drawn from
 * an in-memory list rather than the live cursor. The constructor copies every cursor row into a
 * ViewItem, and later order changes arrive as whole lists through changeArray. getView asks the
 * MpImageDataBuffer for each row's image under a tag built from the row's ids. Messages sent to
 * the handler from GetHandler lead SetImageViewRedraw to find the view still carrying that tag and
 * set its image again. The default thumbnail is held in a static array shared by all instances.
 */
package com.android.music.list.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.common.util.ListType;
import com.android.music.common.util.ListUtil;
import com.android.music.list.data.MpImageDataBuffer;
import com.android.music.list.interfaces.MpSetViewInterface;
import com.android.music.list.view.AbstractMpListView;
import com.android.music.list.view.MpListReorderView;
import com.android.music.list.view.MpView;
import com.sec.android.touchwiz.widget.TwIndexScrollView;

import java.io.File;
import java.util.ArrayList;

public class MpListReorderThumnailTwoLineAdapter extends BaseAdapter implements
		MpSetViewInterface {
	/**
	 * Static, so the default thumbnail is decoded once and reused by every instance of this
	 * adapter; only slot 0 is used.
	 */
	public static Bitmap[] defaultimage = null;

	private Bitmap defaultMoveImage = null;

	private Context mContext = null;
	
	/**
	 * Fallback size, replaced by the default thumbnail's own width and height once it decodes.
	 */
	private int mWidth = 116;
	
	private int mHeight = 117;
	
	protected ContentResolver mResolver;
	private ArrayList<ViewItem> mArray;
	private Cursor mCursor;
	private String[] mColumns;
	private MpListReorderView mListView;
	protected final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
	protected final String mAlbumArtUri = "content://media/external/audio/albumart";
	public MpImageDataBuffer tempimage;
	
	public MpListReorderThumnailTwoLineAdapter(Context context, Cursor c,
			String[] con, MpListReorderView listView) {
		super();
		mContext = context;
		mColumns = con;
		mCursor = c;
		mResolver = context.getContentResolver();
		mListView = listView;
		// The whole cursor is read here, once; later cursor changes are not seen, since reset does
		// nothing.
		makeArray();

		if(defaultimage == null)
		{
			defaultimage = new Bitmap[1];
			defaultimage[0] = null;
		}
		
		if(defaultimage[0] == null)
		{
			defaultimage[0] = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.music_play_grid_thumb_01);
		}
		
		// If decoding failed, the 116 by 117 fallback stays in effect.
		if(defaultimage != null && defaultimage[0] != null)
		{
			mWidth = defaultimage[0].getWidth();
			mHeight = defaultimage[0].getHeight();
		}		
		tempimage = new MpImageDataBuffer(context,defaultimage,mBitmapOptions,mResolver,GetHandler(),mWidth,mHeight);
	}

	/**
	 * An empty cursor leaves an empty list. mColumns must hold at least four names: main text, sub
	 * text, audio id and album id; DATA and the two id columns use getColumnIndexOrThrow, so a
	 * cursor lacking them fails here.
	 */
	private void makeArray() {
		mArray = new ArrayList<ViewItem>();

		if (mCursor.moveToFirst()) {
			do {
				ViewItem viewItem = new ViewItem();
				viewItem.mId = mCursor.getInt(mCursor
						.getColumnIndex(ListType.getAudioIdColumn(14)));
				viewItem.mData = mCursor.getString(mCursor
						.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
				File file = new File(viewItem.mData);
				// A path with no file behind it shows the title taken from the path, with the
				// IDS_MUSIC_BODY_UNKNOWN string in angle brackets as sub text, and getView later
				// colours it differently.
				if(file.exists() == false)
				{
					viewItem.mMainText = ListUtil.getTitle(viewItem.mData);
					viewItem.mSubText = "<"+mContext.getString(R.string.IDS_MUSIC_BODY_UNKNOWN)+">";
					viewItem.mFileExist = false;
				}
				else
				{
					viewItem.mMainText = mCursor.getString(mCursor
							.getColumnIndex(mColumns[0]));
					viewItem.mSubText = mCursor.getString(mCursor
							.getColumnIndex(mColumns[1]));
					viewItem.mFileExist = true;
				}

				viewItem.mPosition = mCursor.getPosition();
				viewItem.mAudioId = mCursor.getInt(mCursor
						.getColumnIndexOrThrow(mColumns[2]));
				viewItem.mAlbumId = mCursor.getInt(mCursor
						.getColumnIndexOrThrow(mColumns[3]));
				mArray.add(viewItem);
			} while (mCursor.moveToNext());

		}
	}

	/**
	 * Replaces the list wholesale and redraws; the caller's list is kept as given, not copied.
	 */
	public void changeArray(ArrayList<ViewItem> a) {
		mArray = a;

		notifyDataSetChanged();
	}

	public int getCount() {
		return mArray.size();
	}

	public Object getItem(int position) {
		return mArray.get(position);
	}

	/**
	 * The id is the audio id column for list type 14 rather than the position, so it stays with an
	 * item when rows move.
	 */
	public long getItemId(int position) {
		return mArray.get(position).mId;
	}

	public View getView(int position, View v, ViewGroup arg2) {

		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_thumnail_twoline, null);
		}

		MpView icon = (MpView) v
				.findViewById(R.id.ThumnailTwoLineImagView);
		TextView mainText = (TextView) v
				.findViewById(R.id.ThumnailTwoLineMainText);
		TextView subtext = (TextView) v
				.findViewById(R.id.ThumnailTwoLineSubText);
		ImageView reorder = (ImageView) v.findViewById(R.id.ReorderIcon);
		reorder.setVisibility(View.VISIBLE);
		ViewItem viewItem = mArray.get(position);
		// The position is refreshed on each draw because changeArray can reorder items, which
		// makes the cursor positions stored by makeArray stale.
		viewItem.mPosition = position;
		mainText.setText(viewItem.mMainText);

		subtext.setText(viewItem.mSubText);
		
		if(viewItem.mFileExist)
		{
			mainText.setTextAppearance(mContext, 34013198);
			subtext.setTextAppearance(mContext, 34013199);
		}
		else
		{
			mainText.setTextColor(mContext.getResources().getColor(33882203));
			subtext.setTextColor(mContext.getResources().getColor(33882203));
		}
		// Tag example: condition "3", mId 42 and mAudioId 7 give index "14_3_42" and tag
		// "14_3_42_7"; the tag is set on the view so SetImageViewRedraw can find it again with
		// findViewWithTag.
		String subTag = mListView.mConditions[1];
		
		String setIndex = String.valueOf(14) + "_"
				+ subTag + "_" + viewItem.mId;
		String setTag = String.format(
				"%s_%d", setIndex, viewItem.mAudioId);
		icon.setTag(setTag);
		icon.SetIdIndex(setTag);

		
		Bitmap bmp = null;
		
		// The album id is passed as text after the albumart base URI, along with the tag the
		// request is keyed to.
		bmp = tempimage.GetImage(viewItem, 14, "content://media/external/audio/albumart/", Integer
				.toString(viewItem.mAlbumId), setTag);
		icon.SetBackImageBitmap(bmp,0,0,mWidth, mHeight);
		
		return v;

	}

	/**
	 * The reorder list has no selection mode, so there is no checked-state array.
	 */
	@Override
	public boolean[] getChecked() {
		return null;
	}

	@Override
	public TwIndexScrollView getIndexView() {
		return null;
	}

	@Override
	public void setIndexView(TwIndexScrollView mindex) {
		

	}


	@Override
	public void setListView(AbstractMpListView listview) {
		
		
	}

	@Override
	public void setEnable(boolean bEnable, boolean bCursor) {
	}
	
		
	/**
	 * Each call creates a new Handler bound to the Looper of the calling thread. A message's data
	 * bundle must carry "index", "Tag", "path" and "dbid" strings and an int "position" that
	 * indexes mArray.
	 */
	public Handler GetHandler() {
		Handler mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String index = msg.getData().getString("index");
				String tag = msg.getData().getString("Tag");
				String path = msg.getData().getString("path");
				String dbid = msg.getData().getString("dbid");
				ViewItem viewItem = mArray.get(msg.getData().getInt("position"));
				SetImageViewRedraw(viewItem,dbid, path, index, tag);

			}
		};
		return mHandler;
	}
	
	
	protected void SetImageViewRedraw(ViewItem viewItem,String dbid, String path,String index,String Tag)
	{
		// A null index means there is nothing to load, so the message is dropped.
		if(index != null)
		{
			// If the row was scrolled away and its view reused for another item, the tag no longer
			// matches, findViewWithTag returns null and the late image is not applied.
			MpView imageView = (MpView)mListView.findViewWithTag(Tag);
	
			if(imageView != null)
			{
				// Lookup and assignment run while holding the buffer's monitor, so they do not
				// interleave with other blocks synchronized on tempimage.
				synchronized(tempimage)
				{
					Bitmap bmp = null;
					bmp = tempimage.GetImage(viewItem, 14, path, index, Tag);
					imageView.SetBackImageBitmap(bmp,0,0,mWidth, mHeight);				
				}				
				imageView.invalidate();
			}

		}
	}
		
	/**
	 * Shallow copy: the caller may reorder the returned list freely, but the ViewItem objects are
	 * shared with the adapter.
	 */
	public ArrayList<ViewItem> getArrayList() {
		return (ArrayList<ViewItem>) mArray.clone();
	}

	/**
	 * Snapshot of one cursor row; mPosition follows the current adapter position, not the cursor
	 * row.
	 */
	public class ViewItem {
		public int mId;

		public String mData;

		String mMainText;

		String mSubText;

		public int mPosition;

		boolean mFileExist;
		
		public int mAlbumId;

		public int mAudioId;
	}

	/**
	 * The cursor is ignored; rows change only through changeArray.
	 */
	@Override
	public void reset(Cursor cursor) {
	}

}
