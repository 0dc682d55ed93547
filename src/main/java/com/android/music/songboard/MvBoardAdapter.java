/*
 * Adapter that shows MV search results, one row per MvBoardItem. notifyMvBoardsChanged replaces
 * the list and the search word, then asks the list to redraw. getView fills recycled rows through
 * a holder: it loads the picture and sets title and artist text built from the search word. Taps
 * on the play icon or the row area go to a shared listener. That listener finds the item from the
 * position stored in the view's tag and opens its link in MusicJumpWebView.
 */
package com.android.music.songboard;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.MusicJumpWebView;
import com.android.music.MvBoardItem;
import com.android.music.R;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MvBoardAdapter extends BaseAdapter{
	
	private final static String LOG_TAG = "MvBoardAdapter";
	private LayoutInflater mInflater;

	private Context mContext = null;
	private List<MvBoardItem> mMvBoardList;
	
	public MvBoardAdapter(Context context){
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mMvBoardList = new ArrayList<MvBoardItem>();
	}

	@Override
	public int getCount() {
		return mMvBoardList.size() ;
	}

	@Override
	public Object getItem(int position) {
		// Returns null only when the list is empty. Otherwise a position outside the list throws,
		// as List.get does.
		return mMvBoardList.size() == 0 ? null : mMvBoardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MvBoardHolder holder;
		if (convertView == null) {
			holder = new MvBoardHolder();
			convertView = mInflater.inflate(R.layout.mvlist_item, null);
			holder.siPic_iv = (ImageView)convertView.findViewById(R.id.si_pic);
			holder.siPlay_iv = (ImageView)convertView.findViewById(R.id.si_play);
			holder.siTitle_tv = (TextView)convertView.findViewById(R.id.si_title);
			holder.siArtist_tv = (TextView)convertView.findViewById(R.id.si_artist);
			holder.siShowzone = (RelativeLayout)convertView.findViewById(R.id.si_showzone);
			convertView.setTag(holder);
		} else {
			holder = (MvBoardHolder) convertView.getTag();
		}
		// The picture is loaded only if the layout has the image view. The other views are used
		// without such a check.
		if (null != holder.siPic_iv) {
			ImageLoader.getInstance().displayImage(mMvBoardList.get(position).getPicture(),
					holder.siPic_iv, ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptions());
        }
		// The position goes into the tag because the shared listener has no other way to know
		// which item was tapped. Recycling overwrites it each time.
		holder.siPlay_iv.setTag(position);
		holder.siPlay_iv.setOnClickListener(mPlayOnClickListener);
		holder.siShowzone.setTag(position);
		holder.siShowzone.setOnClickListener(mPlayOnClickListener);
		
		holder.siTitle_tv.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
		holder.siArtist_tv.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		
		// Title and artist text come from StringUtil.matcherSearchText, given the secondary and
		// primary colours, the item's text and the current search word.
		holder.siTitle_tv.setText(StringUtil.matcherSearchText(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud(), 
				SkinMgr.getInstance().getContentColorPrimaryOnBackgroud(),
    			mMvBoardList.get(position).getTitle(), mSearchStr));
		holder.siArtist_tv.setText(StringUtil.matcherSearchText(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud(), 
				SkinMgr.getInstance().getContentColorPrimaryOnBackgroud(), 
				mMvBoardList.get(position).getArtist(), mSearchStr));
		return convertView;
	}
	
	public void notifyMvBoardsChanged(List<MvBoardItem> boardList, String searchword) {

		// The caller's list is copied, so later changes to it do not reach the adapter until the
		// next call.
		List<MvBoardItem> mvBoard = new ArrayList<MvBoardItem>(boardList);
		mMvBoardList = mvBoard;
		mSearchStr = searchword;
		super.notifyDataSetChanged();
	}
	View.OnClickListener mPlayOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Any failure, such as a stale position after the list has shrunk, is caught and
			// logged, so a tap never crashes the screen.
			try {
				int pos = (Integer)view.getTag();
				Intent intent = new Intent();
				intent.setClass(mContext, MusicJumpWebView.class);
				intent.putExtra("link_url", mMvBoardList.get(pos).getUrl());
				intent.putExtra(" radio_station", true);
				mContext.startActivity(intent);
				YouJuUtils.reportSearchResultClick(mContext, "sp_ResultMV", "", "MVName",
						mMvBoardList.get(pos).getTitle());
			} catch (Exception e) {		
				LogUtil.i(LOG_TAG, "mPlayOnClickListener e=" + e.toString());
			}
		}
	};
	
	
	/**
	 * Stays null until the first notifyMvBoardsChanged call, and that null is what getView passes
	 * to matcherSearchText.
	 */
	private String mSearchStr;
	
	static class MvBoardHolder{
		ImageView siPic_iv;
		ImageView siPlay_iv;
		TextView  siTitle_tv;
		TextView siArtist_tv;
		RelativeLayout siShowzone;
	}
}
