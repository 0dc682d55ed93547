/*
 * A list view that loads more content when the user scrolls to its footer. It listens to its own
 * scroll events, tracks the last visible row, and asks the bound AutoRefreshAdapter for the next
 * segment when the footer is reached at rest. The footer shows either a loading indicator or a
 * tap-to-reload message. Its tap handler either restarts a check or retries loading. setFooterView
 * and bindContentAdapter must both run before scrolling or tapping, since several paths use the
 * footer views and the adapter without null checks.
 */
package com.android.music.unicom;

import amigoui.widget.AmigoListView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.utils.OnlineUtil;

public class AutoRefreshListView extends AmigoListView implements
        AbsListView.OnScrollListener {

	private static final String TAG = "GNAutoRefreshListView";

	protected LayoutInflater mInflater;
	protected AutoRefreshAdapter mContentAdapter;
	protected View mFootView;
	protected int mDefaultHeight;
	protected int mLastItem;

	private Context mContext;
	private LinearLayout mLoadingLayout;
	private TextView mClick2Reload;

	public AutoRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Registers itself as the scroll listener so the callbacks below drive loading.
		super.setOnScrollListener(this);
	}

	public void setFooterView(View footer) {
		mFootView = footer;
		// The footer layout must contain load and reload children. It starts hidden until
		// updateFootViewState2 shows it.
		mLoadingLayout = (LinearLayout) mFootView.findViewById(R.id.load);
		mClick2Reload = (TextView) mFootView.findViewById(R.id.reload);
		mClick2Reload.setOnClickListener(mReloadClickListner);
		addFooterView(mFootView);
		mFootView.setVisibility(View.GONE);
	}

	public void bindContentAdapter(AutoRefreshAdapter adapter) {
		// Only stores the adapter for the loading callbacks; it does not attach it to the list.
		mContentAdapter = adapter;
	}
	
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	    if (mContentAdapter.autoLoadEnabled()) {
	        Log.d(TAG, "onScrollStateChanged mLastItem = " + mLastItem + ", count = "
                    + mContentAdapter.getCount());
            
	        // Without network, the footer switches to its reload state. Otherwise loading starts
	        // only when all four hold: the last visible row equals the adapter count, which is the
	        // footer row when there are no headers; the scroll has stopped; no load is running;
	        // and more content remains.
	        if (!OnlineUtil.hasNetworkInfo(mContext)) {
	            
            updateFootViewState(false);
            
            } else if (mLastItem == mContentAdapter.getCount()
    		            && scrollState == OnScrollListener.SCROLL_STATE_IDLE
    		            && !mContentAdapter.isLoadingMore()
                        && mContentAdapter.moreContentToLoad()) {
                mContentAdapter.loadNextSegment();
    		} 
        }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	        int visibleItemCount, int totalItemCount) {
	    
		// Index of the last visible row. Example: first 10 with 6 visible gives 15, which equals
		// an adapter count of 15 when rows 0 to 14 are items and row 15 is the footer.
		mLastItem = firstVisibleItem + visibleItemCount - 1;
		if (mContentAdapter != null) {
			mContentAdapter.notifyAdapterPos(firstVisibleItem, mLastItem);
		}
	}

	public AutoRefreshAdapter getContentAdapter() {
		return mContentAdapter;
	}

    private OnClickListener mReloadClickListner = new OnClickListener() {
        @Override
        public void onClick(View view) {
            
            // Assumes the bound adapter is a UnicomOrderAdapter; any other adapter type fails this
            // cast on tap.
            final UnicomOrderAdapter unicomOrderAdapter = (UnicomOrderAdapter) mContentAdapter;
            boolean isCheck = unicomOrderAdapter.isCheck;
            if (isCheck) {
                unicomOrderAdapter.startCheck();
                updateFootViewState2(true, true);
            } else {
                // The tag holds the last success flag written by updateFootViewState2, which must
                // have run before a tap. A retry loads only after a failure, and only once network
                // is back.
                Boolean success = (Boolean) mClick2Reload.getTag();
                if (!success && OnlineUtil.hasNetworkInfo(mContext)) {
                    mContentAdapter.loadNextSegment();
                }
            }
        }
    };
	
	public void updateFootViewState(boolean success) {
	    updateFootViewState2(success, false);
	}
	
	
	public void updateFootViewState2(boolean success, boolean isCheck) {
	    
		mClick2Reload.setTag(success);
		
		// Reduces to "not loading, success, and not a check"; only then is the footer hidden.
		// Example: success true with isCheck true keeps it visible with the loading layout, while
		// success false shows the reload text.
		if (!mContentAdapter.isLoadingMore()
		        && (mContentAdapter.isLoadingMore() || success)
		        && !isCheck) {
		    
			mFootView.setVisibility(View.GONE);
			if (mFootView.getLayoutParams() != null) {
			    mFootView.getLayoutParams().height = 1;
			}
			
		} else {
			mFootView.setVisibility(View.VISIBLE);
			if (mFootView.getLayoutParams() != null) {
				mFootView.getLayoutParams().height = mDefaultHeight;
			}
			
			if (!success) {
			    
				mLoadingLayout.setVisibility(View.GONE);
				mClick2Reload.setVisibility(View.VISIBLE);
				
				if (OnlineUtil.hasNetworkInfo(mContext)) {
				    
					mClick2Reload.setText(R.string.reload);
					
				} else {
				    
					mClick2Reload.setText(R.string.no_network);
					
				}
				
			} else {
			    
				mContext.setTheme(R.style.gioneeLightThemeWhiteBG);
				mLoadingLayout.setVisibility(View.VISIBLE);
				mClick2Reload.setVisibility(View.GONE);
			}
		}
	}
}
