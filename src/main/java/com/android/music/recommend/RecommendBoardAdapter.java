/*
 * Feeds recommendation items to the board's list view; each row is drawn by a
 * RecommendListItemLayout that receives its item and a reference back to this adapter. The adapter
 * keeps its own copy of the item list, which setRecommendItemBeanList refills and delCurrentItem
 * trims. It also holds the picture path map, play list, source and user id that the screen passes
 * in, and exposes them through getters.
 */
package com.android.music.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("InflateParams")
public class RecommendBoardAdapter extends BaseAdapter {
	private static final String LOG_TAG = "RecommendBoardAdapter";

    private Context mContext;
    private LayoutInflater mInflater;
    private List<RecommendItemBean> mRecommendItemBeanList;
    /**
     * Replaced by the board's own map through setPicPath, after which paths the board writes are
     * visible here.
     */
    private Map<String, String> mPicPathMap=new ConcurrentHashMap<String,String>();
    private ArrayList<TrackInfoItem> playList;
    private String mFrom;
    private String mFromUserId;
    
    public RecommendBoardAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mRecommendItemBeanList = new ArrayList<RecommendItemBean>();
    }

    @Override
    public int getCount() {
        return mRecommendItemBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        if (mRecommendItemBeanList.size() == 0) {
            return null;
        }
        
        // Stamps the current row index on the bean each time it is fetched, so the index stays
        // current after removals shift later items. A position outside the list throws from get.
        mRecommendItemBeanList.get(position).setPosition(position);
        return mRecommendItemBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendBoardHolder holder = null;
        if (null == convertView) {
            holder = new RecommendBoardHolder();
            convertView = mInflater.inflate(R.layout.recommend_song_list_item, null);
            holder.mItemLayout = (RecommendListItemLayout) convertView.findViewById(R.id.list_item_layout);
            // Set once per inflated row; recycled rows keep this reference.
            holder.mItemLayout.mAdapter = this;

            convertView.setTag(holder);
        } else {
            holder = (RecommendBoardHolder)convertView.getTag();
        }

        holder.mItemLayout.refreshUI((RecommendItemBean)getItem(position));

        return convertView;
    }

    public void setRecommendItemBeanList(List<RecommendItemBean> boardList) {
    	mRecommendItemBeanList.clear();
    	// Copies the items into the adapter's own list, so later changes to the caller's list do
    	// not affect the rows until the next call.
    	mRecommendItemBeanList.addAll(boardList);
        super.notifyDataSetChanged();
    }
    
    public void setPicPath(Map<String, String> PicPathMap){
    	this.mPicPathMap = PicPathMap;
    }
    
    public Map<String, String> getPicPath(){
    	return this.mPicPathMap;
    }

    private static class RecommendBoardHolder {
    	private RecommendListItemLayout mItemLayout;
    }
    
    /**
     * Removes only the first item whose id matches, then redraws. If nothing matches, the list is
     * unchanged and no redraw happens.
     */
    public void delCurrentItem(int removeid) {
    	for(int i=0;i<mRecommendItemBeanList.size();i++){
    		if(mRecommendItemBeanList.get(i).getId() == removeid){
    			mRecommendItemBeanList.remove(i);
    			notifyDataSetChanged();	
    			break;
    		}
    	}
    }

	public String getFrom() {
		return mFrom;
	}

	public void setFrom(String mFrom) {
		this.mFrom = mFrom;
	}

	public String getFromUserId() {
		return mFromUserId;
	}

	public void setFromUserId(String mUserId) {
		this.mFromUserId = mUserId;
	}

	public ArrayList<TrackInfoItem> getPlayList() {
		return playList;
	}

	public void setPlayList(ArrayList<TrackInfoItem> playList) {
		this.playList = playList;
	}
	
	public List<RecommendItemBean> getItemList(){
		return this.mRecommendItemBeanList;
	}
}
