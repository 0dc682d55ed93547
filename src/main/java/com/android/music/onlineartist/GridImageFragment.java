/*
 * Base fragment that shows online items three per row, each cell an image with optional text, and
 * loads them page by page. A download runs only when NetworkGuard allows network access. The
 * subclass's getDownloadedListView fetches the page on a pool thread, and the page returns to
 * mHandler, which appends it to mList, refreshes the adapter and sets the load and footer states.
 * When scrolling stops on the position just after the last row, the next page is requested, until
 * a short or empty page marks the end.
 */
package com.android.music.onlineartist;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.SkinMgr;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;
import com.obtatec.music.search.SearchResultAmigoListView;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.view.LoadDataLayout;
import com.obtatec.music.view.LoadDataLayout.OnReloadListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GridImageFragment extends Fragment {

	private static final String TAG = "GridImageFragment";

	/**
	 * Flat list of every item loaded so far. Adapter row p shows entries 3p, 3p+1 and 3p+2.
	 */
	private List<TrackInfoItem> mList = new ArrayList<TrackInfoItem>();
	protected GridImageAdapter mGridImageAdapter;
	protected SearchResultAmigoListView mListView;
	private LayoutInflater mLayoutInflater;
	/**
	 * Set to true when a download is requested and read through getIsDownloadFlag; nothing here
	 * sets it back to false.
	 */
	private AtomicBoolean mIsDownloadFlag = new AtomicBoolean(false);
	private LoadDataLayout mLoadDataLayout;

	/**
	 * Becomes true once a short or empty page arrives. While it is true, reaching the end requests
	 * nothing, and only onReload clears it.
	 */
	private boolean isDownloadEnd = false;
	/**
	 * True from the moment a request passes the network check until its result reaches the
	 * handler, so a second scroll to the end does not start an overlapping download.
	 */
	private boolean mIsDownloading = false;
	/**
	 * mIsScrolling and mIsNeedRefresh work together: a refresh asked for mid-scroll is recorded
	 * and replayed when scrolling goes idle.
	 */
	private boolean mIsScrolling = false;
	private boolean mIsNeedRefresh = false;
	private LinearLayout mFootView;

	protected static final int MSG_DOWNLOADED_END = 0;
	protected static final int MSG_REFRESH = 1;
	protected static final int MSG_NO_NETWORK = 2;
	protected static final int NUM_ONE_PAGE = 12;

	/**
	 * Built with no looper argument, so it runs on the looper of the thread that creates the
	 * fragment; every change to the list, flags and layout from a download happens there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOADED_END:
				mIsDownloading = false;
				if (getActivity() != null) {
					@SuppressWarnings("unchecked")
					List<TrackInfoItem> templist = (List<TrackInfoItem>) msg.obj;
					// Three outcomes. A non-empty page is appended. An empty page after earlier
					// pages ends paging and the footer reports no more content. An empty or null
					// first page shows the empty status.
					if (templist != null && templist.size() != 0) {
						if (mFootView != null) {
							mFootView.setVisibility(View.VISIBLE);
						}
						// The layout shows success once items exist, empty when nothing was ever
						// loaded, no network when the network is unavailable, and loading at first.
						mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
						// For example, a page of 5 items is appended and ends paging. A full page
						// of 12 leaves paging open, and if the next page comes back empty, the
						// branch below ends it.
						if (templist.size() < NUM_ONE_PAGE) {
							// 已加载所有项
							changeFootViewState();
							isDownloadEnd = true;
						}
						// 加载当前项
						mList.addAll(templist);

						if (mGridImageAdapter != null) {
							mGridImageAdapter.notifyDataSetChanged();
						}

					} else if (mList.size() > 0) {
						if (mFootView != null) {
							mFootView.setVisibility(View.VISIBLE);
						}
						isDownloadEnd = true;
						mLoadDataLayout.setStatus(LoadDataLayout.STATUS_SUCCESS);
						changeFootViewState();
					} else {
						isDownloadEnd = true;
						mLoadDataLayout.setStatus(LoadDataLayout.STATUS_EMPTY);
					}
				}
				break;
			case MSG_REFRESH:
				if (mGridImageAdapter != null) {
					// During a scroll the refresh is only recorded; the scroll listener resends
					// MSG_REFRESH when the list goes idle.
					if (mIsScrolling) {
						mIsNeedRefresh = true;
					} else {
						mGridImageAdapter.notifyDataSetChanged();
						mIsNeedRefresh = false;
					}
				}
				break;
			case MSG_NO_NETWORK:
				mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
				break;

			default:
				break;
			}
		};
	};

	private OnScrollListener mOnScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mList != null) {
				// Row count, the same ceiling that getCount uses: 7 items give 7 / 3 + 1 = 3 rows,
				// 9 items give 3. The last visible position equals it only when the position right
				// after the last grid row, where the footer sits, is on screen.
				int lastPosition;
				if (mList.size() % 3 == 0) {
					lastPosition = mList.size() / 3;
				} else {
					lastPosition = mList.size() / 3 + 1;
				}
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					// The next page is requested only when the list is idle, data has not ended
					// and no download is in flight.
					if (!isDownloadEnd && !mIsDownloading) {
						if (view.getLastVisiblePosition() == lastPosition) {
							// 获取网络项列表
							doWhenScrolltoDown();
							startDownloadListView();
						}
					}
					mIsScrolling = false;

					if (mIsNeedRefresh) {
						mHandler.sendEmptyMessage(MSG_REFRESH);
					}
				} else {
					mIsScrolling = true;
				}
			}
		}

		@Override
		public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// The footer shows only when the list has more positions than fit on screen, so a
			// short list shows neither the loading footer nor the no-more footer.
			if (totalItemCount > visibleItemCount) {
				if (mFootView != null) {
					mFootView.setVisibility(View.VISIBLE);
				}
			} else {
				if (mFootView != null) {
					mFootView.setVisibility(View.INVISIBLE);
				}
			}
		}
	};

	class GridImageAdapter extends BaseAdapter {

		class ViewHolder {
			ImageView IV1;
			ImageView IV2;
			ImageView IV3;
			TextView TV11;
			TextView TV12;
			TextView TV21;
			TextView TV22;
			TextView TV31;
			TextView TV32;
		}

		public GridImageAdapter(Context context) {
		}

		@Override
		public int getCount() {

			// Ceiling of mList.size() / 3: 12 items give 4 rows, 13 give 5.
			return mList != null ? mList.size() % 3 == 0 ? mList.size() / 3 : mList.size() / 3 + 1 : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// The layout is chosen from getTextLineNum only when a row is first inflated, so that
			// value must stay constant. A recycled image-only row has no text views in its holder.
			if (null == convertView) {
				viewHolder = new ViewHolder();
				if (getTextLineNum() == 2) {
					convertView = mLayoutInflater.inflate(R.layout.gridimage_listview_2linetext_adapter,
							null);
					viewHolder.TV11 = (TextView) convertView.findViewById(R.id.tv11);
					viewHolder.TV12 = (TextView) convertView.findViewById(R.id.tv12);
					viewHolder.TV21 = (TextView) convertView.findViewById(R.id.tv21);
					viewHolder.TV22 = (TextView) convertView.findViewById(R.id.tv22);
					viewHolder.TV31 = (TextView) convertView.findViewById(R.id.tv31);
					viewHolder.TV32 = (TextView) convertView.findViewById(R.id.tv32);
				} else {
					convertView = mLayoutInflater
							.inflate(R.layout.gridimage_listview_notext_adapter, null);
				}
				viewHolder.IV1 = (ImageView) convertView.findViewById(R.id.iv1);
				viewHolder.IV2 = (ImageView) convertView.findViewById(R.id.iv2);
				viewHolder.IV3 = (ImageView) convertView.findViewById(R.id.iv3);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Fills the three cells from entries t, t+1 and t+2, hiding any cell past the end of
			// mList with GONE. For example, with 7 items, row 2 shows only entry 6.
			int t = position * 3;
			if (t < mList.size()) {
				viewHolder.IV1.setVisibility(View.VISIBLE);
				if (getTextLineNum() == 2) {
					viewHolder.TV11.setVisibility(View.VISIBLE);
					viewHolder.TV12.setVisibility(View.VISIBLE);
					viewHolder.TV11.setText(getFirstLineText(t));
					if (getSecondLineText(t) != null) {
						viewHolder.TV12.setText(getSecondLineText(t));
					}
				}
				displayArtistPic(viewHolder.IV1, t);
				// The tag holds the entry index, so the click listener can tell from the view
				// which item was tapped.
				viewHolder.IV1.setTag(t);
				viewHolder.IV1.setOnClickListener(getGridOnclickListener());
			} else {
				if (getTextLineNum() == 2) {
					viewHolder.TV11.setVisibility(View.GONE);
					viewHolder.TV12.setVisibility(View.GONE);
				}
				viewHolder.IV1.setVisibility(View.GONE);
			}

			t++;
			if (t < mList.size()) {
				viewHolder.IV2.setVisibility(View.VISIBLE);
				if (getTextLineNum() == 2) {
					viewHolder.TV21.setVisibility(View.VISIBLE);
					viewHolder.TV22.setVisibility(View.VISIBLE);
					viewHolder.TV21.setText(getFirstLineText(t));
					viewHolder.TV22.setText(getSecondLineText(t));
				}
				displayArtistPic(viewHolder.IV2, t);
				viewHolder.IV2.setTag(t);
				viewHolder.IV2.setOnClickListener(getGridOnclickListener());
			} else {
				if (getTextLineNum() == 2) {
					viewHolder.TV21.setVisibility(View.GONE);
					viewHolder.TV22.setVisibility(View.GONE);
				}
				viewHolder.IV2.setVisibility(View.GONE);
			}

			t++;
			if (t < mList.size()) {
				viewHolder.IV3.setVisibility(View.VISIBLE);
				if (getTextLineNum() == 2) {
					viewHolder.TV31.setVisibility(View.VISIBLE);
					viewHolder.TV32.setVisibility(View.VISIBLE);
					viewHolder.TV31.setText(getFirstLineText(t));
					viewHolder.TV32.setText(getSecondLineText(t));
				}
				displayArtistPic(viewHolder.IV3, t);
				viewHolder.IV3.setTag(t);
				viewHolder.IV3.setOnClickListener(getGridOnclickListener());
			} else {
				if (getTextLineNum() == 2) {
					viewHolder.TV31.setVisibility(View.GONE);
					viewHolder.TV32.setVisibility(View.GONE);
				}
				viewHolder.IV3.setVisibility(View.GONE);
			}

			return convertView;
		}

		private void displayArtistPic(ImageView iv , int position){
	    	// Loads the subclass's URL for this entry into the cell with rounded-image options.
	    	ImageLoader.getInstance().displayImage(getPicOnlineUrl(position), 
	    			iv,ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptions());
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The load layout is set up before the list, and the subclass hook runs after both exist;
		// no page is requested here.
		View view = inflater.inflate(R.layout.gridimage_fragment, container, false);
		mLayoutInflater = inflater;
		initLoadDataLayout(view);
		initListView(view);
		doOnListViewInitEnd();
		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * 列表初始化完成后调用，子类可重载以处理额外的布局
	 */
	public void doOnListViewInitEnd() {

	}

	public List<TrackInfoItem> getList() {
		return mList;
	}

	public Boolean getIsDownloadFlag() {
		return mIsDownloadFlag.get();
	}

	public SearchResultAmigoListView getListView() {
		return mListView;
	}

	/**
	 * 获取网络项列表（滑到最后一个项或重新加载时调用）
	 */
	public void startDownloadListView() {
		mIsDownloadFlag.set(true);

		Runnable onlyWlanRunnable = new Runnable() {

			@Override
			public void run() {
				// Set inside the runnable, so a refused request leaves mIsDownloading false and a
				// later scroll can try again.
				mIsDownloading = true;
				// The MSG_DOWNLOADED_END handling expects the fetched page in msg.obj.
				Message message = mHandler.obtainMessage(MSG_DOWNLOADED_END);
				ThreadPoolManager.getInstance().executeNeedLooperTask(new Task(message) {

					@Override
					public Object executeTask() {
						return getDownloadedListView();
					}

				});
			}

		};

		// The runnable runs only when NetworkGuard allows network access. Otherwise the no-network
		// status is shown.
		NetworkGuard.getInstance().enqueueNetworkAction(
				new OnCloseOnlyWlanCallback(false, true, onlyWlanRunnable) {

					@Override
					public void onNetworkDisabled() {
						mLoadDataLayout.setStatus(LoadDataLayout.STATUS_NO_NETWORK);
					}

				});
	}

	/**
	 * 获取某一页网络项
	 */
	protected abstract List<TrackInfoItem> getDownloadedListView();
	
	/**
	 * 获取网络图片的url
	 */
	protected abstract String getPicOnlineUrl(int position);
	
	/**
	 * 获取本地图片的path
	 */
	protected abstract String getPicLocalPath(int position);
	
	/**
	 * 子类实现该方法用来获取大图片点击后需要启动的页面的监听
	 */
	protected abstract View.OnClickListener getGridOnclickListener();
	
	/**
	 * 根据当前位置返回对应的第一个文本内容
	 */
	protected abstract String getFirstLineText(int position);
	
	/**
	 * 根据当前位置获取第二个文本的内容，如果想要用到文本行，需要重载
	 */
	protected String getSecondLineText(int position) {
		
		// Returning null leaves the first cell's second line untouched, since getView sets that
		// line only when the text is non-null.
		return null;
	}
	
	/**
	 * 可以重载该方法来确定大图标后的文本行数，返回2时显示两行文本，否则显示没文本行的形态
	 */
	protected int getTextLineNum() {
		
		// Any value other than 2 selects the image-only row layout without text views.
		return 1;
	}
	
	/**
	 * 网络正常后调用
	 */
	protected abstract void doWhenNetEnable();
	
	/**
	 * 滑到底后调用
	 */
	protected abstract void doWhenScrolltoDown();

	/**
	 * 底部状态初始化
	 */
	private void initFootView() {
		mFootView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
				R.layout.rllistview_footer_layout, null);
		((TextView) mFootView.findViewById(R.id.rllistview_footer_tip))
				.setText(R.string.rllistview_footer_loading_for_you);
		((ProgressBar) mFootView.findViewById(R.id.rllistview_footer_progressbar))
				.setVisibility(View.VISIBLE);
		// Hidden until a non-empty page arrives or onScroll finds the list taller than the screen.
		mFootView.setVisibility(View.GONE);
		mListView.addFooterView(mFootView);
	}

	/**
	 * 底部状态变化
	 */
	private void changeFootViewState() {
		((TextView) mFootView.findViewById(R.id.rllistview_footer_tip))
				.setText(R.string.rllistview_footer_no_more_content);
		((ProgressBar) mFootView.findViewById(R.id.rllistview_footer_progressbar))
				.setVisibility(View.GONE);
	}

	private void initListView(View view) {
		mListView = (SearchResultAmigoListView) view.findViewById(R.id.tablayout);
		mListView.setOnScrollListener(mOnScrollListener);
		// The adapter is created before initFootView and assigned after it, so the footer is
		// attached first. initFootView needs mListView to be set.
		mGridImageAdapter = new GridImageAdapter(getActivity());
		initFootView();
		mListView.setAdapter(mGridImageAdapter);
	}
	
	private void initLoadDataLayout(View view){
		mLoadDataLayout = (LoadDataLayout) view.findViewById(R.id.loadDataLayout);
		mLoadDataLayout.setAllTipTextColor(SkinMgr.getInstance().getLoadDataLayoutFontColorResID());
		mLoadDataLayout.setEmptyText(getString(R.string.search_return_empty));
		mLoadDataLayout.setOnReloadListener(new OnReloadListener() {
			
			@Override
			public void onReload(View view, int currentStatus) {
				// Reload clears the end flag so paging resumes, then requests a page through the
				// same network check.
				isDownloadEnd = false;
				startDownloadListView();
			}
		});
		// Starts in the loading status until a result or a network refusal changes it.
		mLoadDataLayout.setStatus(LoadDataLayout.STATUS_LOADING);
	}
}
