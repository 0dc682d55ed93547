/*
 * Shows a fetched catalog list as the groups of an expandable list, with group 0 as an empty
 * spacer sized to the list header height and each later group drawn from the catalog item one
 * position earlier. Loading goes through an inner query handler: loadTrackList blocks further
 * paging and starts a catalog query, and the handler's completion callback appends the results or
 * toasts a failure, re-enables paging, refreshes the list and notifies the footer. Clicking a
 * catalog group opens the track activity with that item's bill id and title. No group has
 * children.
 */
package com.android.music.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.OnlineMusicTrackActivity;
import com.android.music.R;
import com.android.music.onlineserver.CatalogItem;

import java.util.ArrayList;
import java.util.List;

public class CatalogListAdapter extends ScrollAdapter implements
        ExpandableListView.OnGroupClickListener {

    /**
     * Routes the asynchronous catalog query result back into this adapter's list, paging flag and
     * footer.
     */
    class CatalogQueryHander extends AsyncOnlineQueryHandler {
        public CatalogQueryHander(Context context) {
            super(context);
        }
        
        @Override
        public void networkInfo(int token, int state){
        }
        
        @Override
        protected void onNetworkInfo(int token, int state) {
            // After the base handling, the network state is handed on to requestNetList.
            super.onNetworkInfo(token, state);
            requestNetList(state);
        }

		@Override
		protected void onQueryCatalogListComplete(int token, List<CatalogItem> list) {
            if (list != null){
	            mCatalogList.addAll(list);
				}else{
					Log.i("AsyncOnlineQueryHandler", "mHasNetWork = " + mHasNetWork + ",,,mCatalogList.size()= " + mCatalogList.size()   );
					if (mCatalogList != null && mCatalogList.size() != 0  || mHasNetWork == true) {
					}
	                  	// The failure toast shows only when the inherited network flag is set, so
	                  	// a failure while offline stays silent.
	                  	if(mHasNetWork){
	                        Toast.makeText(mContext, R.string.fail_to_getlist, Toast.LENGTH_SHORT).show();
	                	}
				}
				  mPagePlusEnable = true;
				  notifyDataSetChanged();
				  mRefreshListFoot.notifyChange();
		}

    }
    
    /**
     * Caches the title view and icon button of a recycled item row so getGroupView skips
     * findViewById on reuse.
     */
    class ViewHolder {
        public Button icon;
        public TextView line;
    }

    
    /**
     * False while a catalog query is in flight; initialAdapter only starts a load when this is
     * true and the list is empty, so repeated calls do not stack queries.
     */
    private boolean mPagePlusEnable = true;
    private ArrayList<CatalogItem> mCatalogList = new ArrayList<CatalogItem>();
    /**
     * Field initializers run after super(context) returns, so these rely on mContext having been
     * set by the base constructor.
     */
    private LayoutInflater mInflater = LayoutInflater.from(mContext);
    private Drawable mDefaultDrawable = mContext.getResources().getDrawable(
            R.drawable.music_hotcover);

    private RefreshListViewFoot mRefreshListFoot;
    RefreshByButton mRefreshByButton;
    
    /**
     * Built on the application context rather than the context passed to the adapter.
     */
    private CatalogQueryHander mQueryHandler = new CatalogQueryHander(mContext.getApplicationContext());

    public CatalogListAdapter(Context context, RefreshListViewFoot refreshListViewFoot, RefreshByButton refreshByButton) {
        super(context);
        mRefreshListFoot = refreshListViewFoot;
        mRefreshByButton = refreshByButton;
        mListHeader_height = mContext.getResources().getDimensionPixelSize(R.dimen.listheader_height);
    }

    @Override
    public void loadTrackList() {
        mPagePlusEnable = false;
        // 10003 is only the query token; the completion callback here does not read it.
        mQueryHandler.startQueryCatalogList(10003);
	}

    @Override
    public boolean getPagePlusEnable() {
        return mPagePlusEnable;
    }
    
    @Override
    public boolean getNeedAutoRefresh(){
        return false;
    }

    @Override
    public void initialAdapter() {
        if (mCatalogList.size() == 0 && mPagePlusEnable) {
            loadTrackList();
        }
    }

    @Override
    public boolean getNoNeedRequestList() {
        return false;
    }

    @Override
    public void setRefreshListener(RefreshListViewFoot listener) {
        mRefreshListFoot = listener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        return null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // group 0 is the list header
        return (groupPosition == 0 ? null : mCatalogList.get(groupPosition - 1));
    }

    @Override
    public int getGroupCount() {
        // One extra group for the header spacer; for example 5 catalog items give 6 groups, with
        // positions 1 to 5 mapping to list indexes 0 to 4.
        return mCatalogList.size() + 1  ;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The header group gets id -1 and each catalog row its list index; these stay stable
        // because the list is only appended to.
        return groupPosition - 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        // The header is a fresh blank View each time, never the recycled one; getGroupType keeps
        // header and item rows in separate recycling pools, so an item row's convertView always
        // carries a ViewHolder tag.
        if (groupPosition == 0) {
        	convertView = new View(mContext);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,mListHeader_height));
        }else{
        	ViewHolder ViewHolder = null;
	        if (convertView == null){
	        	ViewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.online_list_item, null);
	            ViewHolder.line = (TextView)convertView.findViewById(R.id.online_line1);
	            ViewHolder.icon = (Button) convertView.findViewById(R.id.online_icon);
	            convertView.setTag(ViewHolder);
	        }else{
	        	ViewHolder = (ViewHolder)convertView.getTag();
	        }
	            
	        CatalogItem catalogInfo = mCatalogList.get(groupPosition - 1);
	        ViewHolder.line.setText(catalogInfo.getTitle());
	        // Every row gets the same default cover; no per-item image is loaded.
	        ViewHolder.icon.setBackgroundDrawable(mDefaultDrawable);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // Position 0, the header, gives index -1 and fails the range check, so clicking it does
        // nothing.
        int groupIndex = groupPosition - 1;
        if (mCatalogList != null && mCatalogList.size() > 0 && mCatalogList.size() > groupIndex && groupIndex > -1) {
            Intent intent = new Intent();
            intent.setClass(mContext, OnlineMusicTrackActivity.class);
            CatalogItem catalogInfo = mCatalogList.get(groupIndex);
            intent.putExtra("requestType", catalogInfo.getBillId());
            intent.putExtra("title", catalogInfo.getTitle());
            mContext.startActivity(intent);
            
		}
        // Returning true in every case consumes the click, so groups never expand.
        return true;
    }
    
    @Override
    public int getGroupTypeCount() {
        // Two row types: 0 for the header spacer and 1 for catalog rows.
        return 2;
    }

    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition == 0 ? 0 : 1;
    }

}
