/*
 * Shows the album results of an online music search and pages through them. getDownloadedListView
 * reads the query text from the hosting SearchResultActivity and asks the music SDK for the page
 * held in mCurPage. That page starts at 1, is set back to 1 on create and when the network becomes
 * available, and goes up by one on each scroll to the bottom. Each row shows the album title and
 * its publish date, and tapping a grid item opens the album detail screen and reports the click to
 * statistics.
 */
package com.obtatec.music.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.SearchResultActivity;
import com.android.music.identifysong.ClickUtils;
import com.android.music.onlineartist.OnlineArtistAlbumInfoActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.OnlineMusicServer;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.StringUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class SingerAlbumsFragment extends SingerAlbumsFragmentBase{
	
	private static final String TAG = SingerAlbumsFragment.class.getSimpleName();
	private SearchResultActivity mActivity;
	
	private String mNoDataString;
	/**
	 * Page number passed to searchMusic, starting at 1; for example, after two scrolls to the
	 * bottom it holds 3.
	 */
	private AtomicInteger mCurPage = new AtomicInteger(1);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurPage.set(1);
		mActivity = (SearchResultActivity)getActivity();
		
		mNoDataString = getResources().getString(R.string.nodata_online);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Fetches the activity again if onCreate did not get one, since getDownloadedListView and
		// the click listener read the query text from it.
		if (mActivity == null) {
			mActivity = (SearchResultActivity)getActivity();
		}
	}
	
	protected String getDataSizeZeroString(){
	    // Appends the tab title at index 1 of searchresult_tab to the no-data message, so the
	    // empty text names this tab.
	    return mNoDataString+getResources().getStringArray(R.array.searchresult_tab)[1];
	}
	
	@Override
	/**
	 * 滑动到底部的时候查询更多数据
	 * 成员变量+1即可
	 */
	protected void doWhenScrolltoDown() {
		// Only moves the page forward; the next getDownloadedListView call then fetches it, so
		// page 1 becomes 2.
		mCurPage.set(mCurPage.get() + 1);
		LogUtil.i(TAG, "doWhenScrolltoDown mCurPage.get()=" + mCurPage.get());
	}
	
	@Override
	protected void doWhenNetEnable() {
		mCurPage.set(1);
	}
	
	@Override
	protected void resetCurPage() {
	}
	

	
	@Override
	protected String getPicLocalPath(int position) {
		return null;
	}
	
	@Override
	protected List<TrackInfoItem> getDownloadedListView() {
		List<TrackInfoItem> albumsList = null;
		LogUtil.i(TAG, "getDownloadedListView mCurPage.get()=" + mCurPage.get());
		// Without the activity there is no query text, and without an SDK there is nothing to
		// search, so both cases return null instead of a list.
		if (mActivity == null) {
			return albumsList;
		}
		OnlineMusicServer musicSdk = AppConfig.getMusicSdk();
		if (musicSdk == null) {
			return albumsList;
		}
		
		// Sends the current query text, the page number and 12, and keeps only the album part of
		// the search result.
		MusicSearchResult msr = musicSdk.searchMusic(mActivity.mQueryText.getText().toString(),
				mCurPage.get(), 12);
		albumsList = msr.getAlbumList();
		return albumsList;
	}
	
	@Override
	public void doOnListViewInitEnd() {
		super.doOnListViewInitEnd();
	}
	
	@Override
	public String getPicOnlineUrl(int position) {
		String artistPic= null;
		if (getList() == null || getList().get(position) == null) {
			return null;
		}
		artistPic = getList().get(position).getAlbumPicPath();
		if (artistPic!=null) {
			return artistPic;
		}else {
			return null;
		}
		
	}
	
	@Override
	protected String getFirstLineText(int position) {
		String albumTitle= null;
		if (getList() == null || getList().get(position) == null) {
			return null;
		}
		albumTitle = getList().get(position).getAlbumTitle();
		return albumTitle;
	}
	
	@Override
	protected String getSecondLineText(int position) {
		// Starts empty so that a missing list or item gives an empty second line rather than null.
		String secondTxt = "";
		if (getList() == null || getList().get(position) == null) {
			return secondTxt;
		}
		String mIssueTime = getList().get(position).getAlbumPublishTime();
		secondTxt = StringUtil.extractDate(mIssueTime);
		return secondTxt;
	}

	@Override
	protected int getTextLineNum() {
		// Two lines per row: the album title from getFirstLineText and the publish date from
		// getSecondLineText.
		return 2;
	}
	
	View.OnClickListener mGridOnclickListener = new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View v) {
	        
	        // Returns early when ClickUtils reports a repeated tap, so one tap pair opens the
	        // detail screen once.
	        if (ClickUtils.isDoubleClick()) {
                return;
            }
	        
	        // The tag on the clicked view holds the item's position in getList(), which indexes
	        // every extra below.
	        int index = (Integer) v.getTag();
	        
	        LogUtil.i(TAG, "SingerAlbumsFragment mGridOnclickListener =" + index);
            
	        Intent i = new Intent(getActivity(),
	                OnlineArtistAlbumInfoActivity.class);
	        
	        // library type 5 takes the artist name from the search query
	        if (((AppConfig.getInstance().getMusicLibType()) == 5)) {
	            i.putExtra("artistname", mActivity.mQueryText.getText().toString());
	        } else {
	            i.putExtra("artistname", getList().get(index).getArtist());
	        }
	        i.putExtra("albumtitle", getList().get(index).getAlbumTitle());
	        i.putExtra("albumArtistnames", getList().get(index).getArtist());
	        i.putExtra("albumid", getList().get(index).getAlbumId());
	        i.putExtra("albumpic", getList().get(index).getAlbumPicPath());
	        i.putExtra("artistid", getList().get(index).getArtistIdStr());
	        i.putExtra("fromActivityName", getActivity().getLocalClassName());
	        i.putExtra("publishtime", getList().get(index).getAlbumPublishTime());
	        getActivity().startActivity(i);
	        // After starting the album screen, reports the tapped album's id, title, artist id and
	        // artist name under the sp_ResultAlbum event.
	        YouJuUtils.reportSearchResultClick(GnMusicApp.getInstance(), "sp_ResultAlbum",
	                "", "AlbumID", String.valueOf(getList().get(index).getAlbumId()),
	                "AlbumName", getList().get(index).getAlbumTitle(),
	                "AlbumArtistID",String.valueOf(getList().get(index).getArtistId()),
	                "AlbumArtistName",getList().get(index).getArtist());
	    }
	};
	
	@Override
	protected View.OnClickListener getGridOnclickListener() {
		return mGridOnclickListener;
	}
	
}
