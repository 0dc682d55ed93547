/*
 * Screen that loads all song-list categories in the background and shows each one as a list row
 * holding a grid of subcategory tags; tapping a tag opens SongboardListActivity with that tag's id
 * and name. onCreate builds the views, then requestSongListCategories runs a task through
 * NetworkGuard and the thread pool, and mHandler receives the result on the main thread, stores it
 * in mTopBoardSortItems and moves LoadDataLayout to success or empty. Both adapters read
 * mTopBoardSortItems directly, so every refresh goes through notifyDataSetChanged. The back key
 * and the title button both finish with result code 2.
 */
package com.android.music.boardsort;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.BoardHelper;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.SongBoardActivity;
import com.android.music.audioEffect.MyScrollView;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.songboard.SongboardListActivity;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.view.LoadDataLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SongBoardSortActivity extends MusicBaseActivity {

	private final static String LOG_TAG = "SongBoardSortActivity";

	private ListView mListView;
	private GridviewAdapter mGridViewAdapter;
	private SortListAdapter mSortListAdapter;

	private ArrayList<BoardSortItem> mTopBoardSortItems;
	private String mIntentFlag;
	private MyScrollView scrollView;

	private LoadDataLayout mLoadDataLayout;
	
	/**
	 * The only message mHandler acts on; it is bound to the background category fetch in
	 * requestSongListCategories.
	 */
	private static final int MSG_BOARD_LIST_COMPLETE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.song_board_sort_activity);

		// The extras must be present and carry song_board_context: initTitle calls equals on this
		// value, so a missing string throws there.
		mIntentFlag = getIntent().getExtras().getString("song_board_context");

		mListView = (ListView) findViewById(R.id.sort_list);

		if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL) {
			mListView.setBackgroundColor(Color.TRANSPARENT);
		}
		scrollView = (MyScrollView) findViewById(R.id.sl);
		mSortListAdapter = new SortListAdapter(this);
		mListView.setAdapter(mSortListAdapter);

		// Order matters here: the load layout must exist before the request starts, because
		// onNetworkDisabled and the handler both call mLoadDataLayout.setStatus.
		initLoadDataLayout();
		initTitle();
		requestSongListCategories();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebinding every row reapplies the SkinMgr colors, which getView reads on each call, so
		// rows show the current colors when the screen returns.
		mSortListAdapter.notifyDataSetChanged();
	}
	
	private Handler mHandler = new Handler () {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_BOARD_LIST_COMPLETE:
					try {
						// A payload that is not an ArrayList throws ClassCastException, which is
						// caught and logged, leaving the previous list in place; a null payload
						// sets the list to null.
						mTopBoardSortItems = (ArrayList<BoardSortItem>) msg.obj;
					} catch (Exception e) {
						LogUtil.i(LOG_TAG, "handleMessage() = " + e.toString());
					}

					// Null and empty results both show the empty state.
					if (mTopBoardSortItems != null && mTopBoardSortItems.size() > 0) {
						mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
					} else {
						mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
					}
					break;
				default:
					break;
		    }
		    // Runs after every message, so the rows always match mTopBoardSortItems, including
		    // dropping all rows when it became null.
		    mSortListAdapter.notifyDataSetChanged();
	    }
	};

	private LoadDataLayout.OnReloadListener mOnReloadListener = new LoadDataLayout.OnReloadListener() {
		@Override
		public void onReload(View v, int status) {
			// Retries the same request; mTopBoardSortItems keeps its old value until the new
			// result arrives.
			requestSongListCategories();
		}
		
	};
	
	private void requestSongListCategories() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// The message is obtained before the task runs and is handed to Task, tying the
				// background result to MSG_BOARD_LIST_COMPLETE on mHandler.
				final Message msg = mHandler.obtainMessage(MSG_BOARD_LIST_COMPLETE);
				ThreadPoolManager.getInstance().executeNeedLooperTask(new Task(msg) {
					@Override
					public Object executeTask() {
						return BoardHelper.getSongListCategoryInfoForAllPage();
					}					
				});
			}
		};
		// The fetch runnable is passed to NetworkGuard rather than run directly; when NetworkGuard
		// reports the network disabled, onNetworkDisabled switches the layout to the no-network
		// state.
		NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true , true, runnable){

			@Override
			public void onNetworkDisabled() {
				mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
			}
			
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns to the song board when the back key is pressed .
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeat count 0 limits this to the first key-down of a press. Result code 2 matches the
		// title back button, and super.onKeyDown still runs after finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, SongBoardActivity.class);

			setResult(2, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Initialize title .
	 */
	private void initTitle() {
		ImageButton button = (ImageButton) findViewById(R.id.back);
		TextView textView = (TextView) findViewById(R.id.title);
		// Only the exact flag SongBoardActivity gets the all-sorts title; any other value gets the
		// more-album title.
		if (mIntentFlag.equals("SongBoardActivity")) {
			textView.setText(R.string.all_sorts);
		} else {
			textView.setText(R.string.more_album);
		}

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SongBoardSortActivity.this, SongBoardActivity.class);

				setResult(2, intent);
				finish();
			}
		});
	}
	
	private void initLoadDataLayout() {
		mLoadDataLayout = (LoadDataLayout) findViewById(R.id.loadDataLayout);
		mLoadDataLayout.setAllTipTextColor(SkinMgr.getInstance().getLoadDataLayoutFontColorResID());
		mLoadDataLayout.setOnReloadListener(mOnReloadListener);
		mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
	}

	/**
	 * upposition is the list row index times 100; dividing it by 100 recovers the row, so every
	 * lookup in this adapter reads that row's SortItem list.
	 */
	private class GridviewAdapter extends BaseAdapter {

		private LayoutInflater mInfalter;
		private Context mContext;
		int upposition;

		public GridviewAdapter(Context context, int position) {
			super();
			mContext = context;
			upposition = position;
			mInfalter = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {

			if (mTopBoardSortItems != null && mTopBoardSortItems.get(upposition / 100) != null
					&& mTopBoardSortItems.get(upposition / 100).getSortList() != null) {
				// pad up to a multiple of three so the grid rows are full
				int dataCount = mTopBoardSortItems.get(upposition / 100).getSortList().size();
				// For example, 7 tags give 7 % 3 = 1, so 7 + 2 = 9 cells, while 6 tags stay 6. The
				// extra cells are blank fillers.
				return dataCount % 3 == 0 ? dataCount : dataCount + (3 - dataCount % 3);
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			// Encodes row and cell in one id, for example row 2, cell 5 gives 205. The click
			// handler splits it back with / 100 and % 100, which holds only while a row has fewer
			// than 100 cells.
			return upposition + position;
		}

		private class GridViewHolder {
			TextView mTextView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GridViewHolder holder = null;

			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = mInfalter.inflate(R.layout.sort_item, null);
				holder.mTextView = (TextView) convertView.findViewById(R.id.sort_item_text);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}
			// Colors are set on every bind, not only on inflate, because recycled views may carry
			// another cell's state.
			holder.mTextView.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
			if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL) {
				holder.mTextView.setBackgroundColor(Color.TRANSPARENT);
			}
			int size = mTopBoardSortItems.get(upposition / 100).getSortList().size();
			// Filler cells past the real tag count get no text set.
			if (position < size) {
				String tag = mTopBoardSortItems.get(upposition / 100).getSortList().get(position).getBoardChildTag();
				holder.mTextView.setText(tag.toString());
			}
			return convertView;
		}

	}

	/**
	 * Adapter which are used to display items into View .
	 *
	 */
	private class SortListAdapter extends BaseAdapter {
		private LayoutInflater mInfalter;
		private Context mContext;

		public SortListAdapter(Context context) {
			super();
			mContext = context;
			mInfalter = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			// A null list before the first result gives zero rows, so getView never reads it while
			// it is unset.
			return mTopBoardSortItems == null ? 0 : mTopBoardSortItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private class ListViewHolder {
			RelativeLayout mSortItem;
			ImageView mImageView;
			GridView mGridView;
			TextView mTextView;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListViewHolder holder = null;

			if (convertView == null) {
				holder = new ListViewHolder();
				convertView = mInfalter.inflate(R.layout.song_boatd_sort_item, null);
				holder.mSortItem = (RelativeLayout) convertView.findViewById(R.id.parent);
				holder.mGridView = (GridView) convertView.findViewById(R.id.child_tag);
				holder.mTextView = (TextView) convertView.findViewById(R.id.parent_tag);
				holder.mImageView = (ImageView) convertView.findViewById(R.id.parent_image);
				convertView.setTag(holder);
			} else {
				holder = (ListViewHolder) convertView.getTag();
			}

			if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_COLORFUL) {
				holder.mSortItem.setBackgroundColor(Color.TRANSPARENT);
			}
			holder.mTextView.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
			String parentTag = mTopBoardSortItems.get(position).getBoardParentTag();
			holder.mTextView.setText(parentTag);

			ImageLoader.getInstance().displayImage(mTopBoardSortItems.get(position).getPicUrl(), holder.mImageView);

			// grid item ids encode the list position in the hundreds
			mGridViewAdapter = new GridviewAdapter(mContext, position * 100);
			// mGridViewAdapter only keeps the adapter built for the most recently bound row; each
			// grid holds its own adapter.
			holder.mGridView.setAdapter(mGridViewAdapter);
			
			AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View itemView, int itemPosition, long id) {

					// Splits the id from GridviewAdapter.getItemId: id / 100 is the list row and
					// id % 100 the cell, so 205 gives row 2, cell 5.
					int bigtag = (int) id / 100;
					int littletag = (int) id % 100;

					String tagname;
					String tagId;
					int size = mTopBoardSortItems.get(bigtag).getSortList().size();
					// Filler cells have an itemPosition at or past the tag count and are ignored.
					if (itemPosition < size) {
						tagId = mTopBoardSortItems.get(bigtag).getSortList().get(littletag).getSubItemId();
						tagname = mTopBoardSortItems.get(bigtag).getSortList().get(littletag).getBoardChildTag();
						Intent intent = new Intent();
						// These extra keys carry the subcategory id and its display tag to the
						// opened screen.
						intent.putExtra("song_board_classify_ID", tagId);
						intent.putExtra("song_board_classify_name", tagname);
						intent.setClass(SongBoardSortActivity.this, SongboardListActivity.class);
						startActivity(intent);
					}
				}
			};

			holder.mGridView.setOnItemClickListener(onItemClickListener);

			return convertView;
		}
	}
}
