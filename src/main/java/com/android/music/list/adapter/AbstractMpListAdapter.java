/*
 * Base CursorAdapter for music lists that adds check state per row, special header and footer
 * rows, touch tracking, and a handler for redrawing images. mChecked holds one flag per cursor
 * row, with index 0 standing for the select-all row, and mCheckedCount counts checked rows other
 * than 0. Each toggle or bulk change ends by sending that count to mListView.mLeftButtonHandler.
 * getView discards recycled views whose marker id (-999, -998, -997) does not fit the row.
 * Subclasses implement SetImageViewRedraw, which the handler from GetHandler calls.
 */
package com.android.music.list.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.StaleDataException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.list.activity.MpMainTabActivity;
import com.android.music.list.data.MpImageDataBuffer;
import com.android.music.list.interfaces.MpCheckBoxControlInterface;
import com.android.music.list.interfaces.MpSetViewInterface;
import com.android.music.list.view.AbstractMpListView;
import com.android.music.list.view.MpView;
import com.sec.android.touchwiz.widget.TwIndexScrollView;

import java.util.Arrays;

public abstract class AbstractMpListAdapter extends CursorAdapter implements MpCheckBoxControlInterface, MpSetViewInterface {
	/**
	 * Static, so one set of default bitmaps is shared by every adapter instance.
	 */
	public static Bitmap[] defaultimage = null;
	/**
	 * Static, so the id of the last pressed image is shared across all adapter instances;
	 * ImageClickListener compares against it on release.
	 */
	protected static int mPressId;
	/**
	 * Horizontal distance in pixels that a touch or fling must exceed to count as a sweep.
	 */
	public final int MAJOR_MOVE = 100;
	protected final String mAlbumArtUri = "content://media/external/audio/albumart";
	protected int mListType;
	protected ContentResolver mResolver;
	protected Context mContext;
	protected String[] mColumns;
	protected LayoutInflater mLayoutInflater;
	protected final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();	
    /**
     * One flag per cursor row; index 0 is the select-all row, so at most length - 1 real items can
     * be checked.
     */
    protected boolean[] mChecked;
	protected boolean mHasCheck;
	protected int mCheckedCount;
	protected Cursor mCursor;
	protected AbstractMpListView mListView;
	protected boolean mSelectallEnable;
	/**
	 * While false, onContentChanged ignores content-change notifications, so the cursor is not
	 * requeried.
	 */
	private boolean mEnableRequery;
	public MpImageDataBuffer tempimage = null;
	public String MyTag = null;
	public TwIndexScrollView mIndexView = null;
	public int width = 0;
	public GestureSweepListener mGestureListener = null;
	
	public AbstractMpListAdapter(Context context, Cursor c, boolean hasCheck){
		super(context, c, true);
		mContext = context;
		mCursor = c;
		mLayoutInflater = LayoutInflater.from(context);
		mResolver = context.getContentResolver();
		mHasCheck = hasCheck;
		mCheckedCount = 0;
        // The cursor must be non-null when checks are used; the array is sized to its row count,
        // which includes the select-all row at index 0.
        if(hasCheck){                	
			int nLen = c.getCount();
			mChecked = new boolean[nLen];
	        for(int i = 0; i < nLen; i++){
	        	mChecked[i] = false;
	        }
        }
	}
	
	/**
	 * Must be called before any check change or image release, since those paths use mListView and
	 * its handler.
	 */
	public void setListView(final AbstractMpListView list) {
		mListView = list;
		mListType = mListView.getListType();
	}
	
	/**
	 * Records where a touch went down and on release sets sweep if the finger moved more than
	 * MAJOR_MOVE pixels sideways; for example, down at x 20 and up at x 150 gives 130 > 100, a
	 * sweep. Returning false lets the touch reach other handlers.
	 */
	public class GestureSweepListener implements View.OnTouchListener {
		private boolean sweep;
    	private int x, y;
    	
    	public boolean getSweep(){
    		return sweep;
    	}
        public boolean onTouch(View v, MotionEvent event) {
        	if (event.getAction() == MotionEvent.ACTION_DOWN)
        	{
        		x = (int) event.getX();
        		y = (int) event.getY();
        		sweep = false;
        	}
        	else if(event.getAction() == MotionEvent.ACTION_UP)
        	{
        		if(Math.abs(event.getX()-x)>MAJOR_MOVE) sweep = true;
        		else sweep = false;
        	}
        	else if(event.getAction() == MotionEvent.ACTION_CANCEL)
        	{
        		
        	}
        	return false;
    	}             	
	}
  	public class OnGestureListener extends GestureDetector.SimpleOnGestureListener { 
  		
  		public boolean onDown(MotionEvent event) {
  			Log.w("MusicPlayer","Main, SweepCheck, onDown");
  			return super.onDown(event);
  		}
  		public boolean onFling (MotionEvent e1,MotionEvent e2,float velocityX,float velocityY)
  		{
  			Log.w("MusicPlayer","Fling");
  			boolean result = false;
  			if(e2 != null && e1 != null)  {
  				int dx = (int) (e2.getX() - e1.getX());
				// A fling counts only when horizontal travel exceeds MAJOR_MOVE and horizontal
				// speed is greater than vertical speed.
				if (Math.abs(dx) > MAJOR_MOVE && Math
						.abs(velocityX) > Math.abs(velocityY)) {
					
					result = true;
				}
				else
				{
				
					Log.w("MusicPlayer","Main, Sweep (no fling) - dx:" + Math.abs(dx));
					result = false;
				}
  			}
  			else
  			{
  				Log.w("MusicPlayer","Main, Sweep (Event null) -  Event1: "+ e1 + " Event2: "+e2);
  				result = false;
  			}
  			return result;
  		}
  	}
	public Handler GetHandler() {
		// Each call builds a new Handler on the calling thread's looper; message data carries
		// strings under dbid, path, index and Tag, which are passed on to SetImageViewRedraw.
		Handler retview =  new Handler() {
			public void handleMessage(Message msg) {
				String index = msg.getData().getString("index");
				String Tag = msg.getData().getString("Tag");
				String path = msg.getData().getString("path");
				String dbid = msg.getData().getString("dbid");
				SetImageViewRedraw(dbid, path,index, Tag);
			}
		};
		return retview;
    }    
	protected abstract void SetImageViewRedraw(String dbid,String path, String index, String Tag);
	
	/**
	 * Position 0 toggles all items; any other position toggles that item.
	 */
	public void setCheckBox(final int position) {
		if (position == 0) {
				// The change is posted to the list view, so it runs after the current event, not
				// inside it.
				mListView.post(new Runnable() {
					@Override
					public void run() {
						AbstractMpListAdapter.this.setCheckAll();
					}
				});
		} else {
			mListView.post(new Runnable() {
				@Override
				public void run() {
					AbstractMpListAdapter.this.mChecked[position] = !AbstractMpListAdapter.this.mChecked[position];
					// Unchecking any item clears select-all; checking the last unchecked item sets
					// it, for example with length 5 the fourth check gives a count of 4 == 5 - 1.
					if(!mChecked[position]){
						AbstractMpListAdapter.this.mChecked[0] = false;
						AbstractMpListAdapter.this.mCheckedCount--;
					}else{
						AbstractMpListAdapter.this.mCheckedCount++;
						if(mCheckedCount==mChecked.length-1){
							AbstractMpListAdapter.this.mChecked[0] = true;
							notifyDataSetChanged();
						}
					}
					AbstractMpListAdapter.this.notifyDataSetChanged();
					AbstractMpListAdapter.this.mListView.mLeftButtonHandler.sendEmptyMessage(mCheckedCount);
				}
			});
		}
	}
	
	/**
	 *  Set whether all items are selected or not
	 */
	public void setCheckAll() {
		boolean checkall = false;
		final Message msg = new Message();
		
		// mChecked[0] picks the direction: if select-all is off, every flag including index 0 is
		// set; otherwise all are cleared.
		if(mChecked[0]==false){
			checkall = true;
		}
		
		Arrays.fill(AbstractMpListAdapter.this.mChecked,checkall);
		
		if(checkall){
			// Index 0 is not an item, so a full selection counts length - 1.
			mCheckedCount = mChecked.length-1;
		}else{
			mCheckedCount = 0;
		}
		
		if(mCheckedCount==0){
			msg.what = 0;
		}else{
			msg.what = 1;
		}
		
		AbstractMpListAdapter.this.notifyDataSetChanged();
		AbstractMpListAdapter.this.mListView.mLeftButtonHandler.sendEmptyMessage(mCheckedCount);
		
	}
	
	/**
	 * @return count of items checked
	 */
	public int getCheckedBoxCount() {		
		return mCheckedCount;
	}
	
	public TwIndexScrollView getIndexView(){
		return mIndexView;
	}
	
	public void setIndexView(TwIndexScrollView mindex){
		mIndexView = mindex;
	}
	
	
	/** With check boxes, the select-all row at position 0 follows mSelectallEnable
	 *
	 */
	@Override
	public boolean isEnabled(int position) {
		// mSelectallEnable is set only in getSelectAllView, so it stays false until that row has
		// been built.
		return  (mHasCheck && position == 0)?mSelectallEnable:super.isEnabled(position);
	}
	
	protected View getSelectAllView(View v, final MpCheckBoxControlInterface adapter) {
		View view = mLayoutInflater.inflate(R.layout.list_item_selectall,
				null);
		CheckBox allcheck = (CheckBox) view.findViewById(R.id.CheckBoxAll);
		allcheck.setChecked(mChecked[0]);
		// A count of 1 means the cursor holds only the select-all row, leaving nothing to select.
		if(getCount()==1){
			mSelectallEnable = false;
			allcheck.setEnabled(false);
		}else{
			mSelectallEnable = true;
			allcheck.setEnabled(true);
			allcheck.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					adapter.setCheckAll();
				}
			});
		}

		// Marker id that getView reads back to recognise a recycled select-all view; -998 and -997
		// below play the same role for their rows.
		view.setId(-999);
		return view;
	}
	
	protected View getCreateListView(View v) {
		View view = mLayoutInflater.inflate(R.layout.create_playlist_layout,
				null);
		view.setId(-998);
		return view;
	}
	
	protected View getNumberOfMusicsView(View v, String numberOfMusics) {
		View view = mLayoutInflater.inflate(R.layout.list_item_number_musics, null);
		view.setId(-997);
		TextView textView = (TextView) view.findViewById(R.id.NumberOfMusics);
		textView.setText(numberOfMusics);
		return view;
	}

	public View getView(int position, View view, ViewGroup vg) {
		try {
			if (mCursor.moveToPosition(position)) {
				int check = mCursor.getInt(mCursor.getColumnIndex("_id"));
				int id = 0;
				if (view != null) {
					id = view.getId();
				}
				int count = mCursor.getCount();
				// A special row at position 0 always gets a fresh view, and a recycled select-all
				// or create-list view is dropped for any other row, so the wrong layout is never
				// rebound.
				if ((check == -999 || check == -998 || position == 0)
						|| (id != -999 && id != -998)) {
					if ((check == -999 || check == -998)
							&& position == 0) {
						view = null;
					}
				} else {
					view = null;
				}
				// Same rule for the count row at the end: it always gets a fresh view, and a
				// recycled count view is never reused for another row.
				if ((check == -997 || position == count - 1)
						|| id != -997) {
					if (check == -997 
							&& position == count - 1) {
						view = null;
					}
				} else {
					view = null;
				}
			}
		} catch (StaleDataException exception) {
			// A stale cursor is refreshed before the base class reads it for this row.
			mCursor.deactivate();
			mCursor.requery();
		}
		View cView = null;
		 try {
			 cView = super.getView(position, view, vg);
		 }
		 catch (IllegalStateException exception) {
			 // If the base adapter cannot bind this row, the passed view is returned as is, which
			 // may be null.
			 cView = view;
		 }
		return cView;
	}
	
	/**
	 * @return mChecked array
	 */
	public boolean[] getChecked(){
		return mChecked;
	}
	
	//set data requery enable
	public void setEnable(boolean enable, boolean firstEnter) {
		mEnableRequery = enable;

		// On first entry nothing is forced; a later enable at once runs the base content-change
		// handling, picking up changes ignored while disabled.
		if (mEnableRequery && !firstEnter) {
			super.onContentChanged();
		}
	}
	
	@Override
	protected void onContentChanged() {
		if (mEnableRequery) {
			super.onContentChanged();
		}
	}
	
	@Override
	public void resumeCheckBox(boolean[] check) {
		// The given array is kept, not copied; notifyDataSetChanged runs first, so if its length
		// no longer matches the cursor it is replaced by an all-false array before counting.
		mChecked = check;		
		this.notifyDataSetChanged();
		mCheckedCount = 0;
        for(int i = 0; i < mChecked.length; i++){
        	if(mChecked[i]&&i!=0){
        		mCheckedCount ++;
        	}
        }
		this.mListView.mLeftButtonHandler.sendEmptyMessage(mCheckedCount);
	}
	
	@Override
	public void notifyDataSetChanged() {
		if(mCursor!=null){
			// When the cursor's row count changes, all check state is discarded: a new all-false
			// array of the new length and a zero count.
			if((mChecked!=null) && (mCursor.getCount() != mChecked.length)){
				mChecked = null;
				int nLen = mCursor.getCount();
				mChecked = new boolean[nLen];
				mCheckedCount = 0;
			}
		}
		super.notifyDataSetChanged();

		// Hides the no-tracks view of the main tab activity once the list has rows.
		if ((mCursor != null)
				&& (mCursor.getCount() != 0)
				&& (mContext instanceof MpMainTabActivity)) {
			MpMainTabActivity mpMainTab = (MpMainTabActivity) mContext;
			mpMainTab.showNoTracksView(false, mpMainTab.getCurrentTab());
		}
	}
	
	public void changeCursor(Cursor c) {
		// Kept in step with the base adapter because getView and notifyDataSetChanged read mCursor
		// directly.
		mCursor = c;
		super.changeCursor(c);
	}
	
	/**
	 * Shows the pressed state on down and remembers the item in mPressId; on release the list view
	 * timer starts only if this item was the last one pressed, and cancel just clears the pressed
	 * state. Every event is consumed.
	 */
	protected class ImageClickListener implements View.OnTouchListener {
		int itemId = 0;
		MpView view = null;

		public ImageClickListener(int id, MpView v) {
			itemId = id;
			this.view = v;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				view.SetEnablePress(false);					
				view.invalidate();								
				if (mPressId == itemId) {
					mListView.timerStart(itemId);		
						
				}
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				view.SetEnablePress(true);	
				view.invalidate();
				mPressId = itemId;
			} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
				view.SetEnablePress(false);
				view.invalidate();
			}
			return true;
		}
	}


	/**
	 * A check box changed listener.
	 *
	 */
    protected class CheckBoxChangedListener implements View.OnClickListener{
    	int mPosition;    	
    	public CheckBoxChangedListener(int position){
    		mPosition = position;
    	}
		public void onClick(View v) {
			// Unlike setCheckBox this runs at once and redraws only when an item is unchecked or
			// the last item completes the selection; the count is sent either way.
			AbstractMpListAdapter.this.mChecked[mPosition]=!AbstractMpListAdapter.this.mChecked[mPosition];				
			if(!mChecked[mPosition]){
				mChecked[0] = false;
				mCheckedCount--;
				AbstractMpListAdapter.this.notifyDataSetChanged();	
			}else{
				mCheckedCount++;				
				if(mCheckedCount==mChecked.length-1){
					mChecked[0] = true;
					AbstractMpListAdapter.this.notifyDataSetChanged();	
				}
			}		
            mListView.mLeftButtonHandler.sendEmptyMessage(mCheckedCount);
		}    	
    }
	public abstract void setColumn(String[] column);
}
