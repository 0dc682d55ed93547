/*
 * Shows the user's downloads in a two-tab pager, one tab for downloads in progress and one for
 * finished downloads. The activity stays bound to the music service for its whole lifetime:
 * onCreate binds and adds MyViewpagerFragment, and onDestroy unbinds with the saved token. The
 * pager fragment builds a folder filter from the device's storage volume paths in its onCreate and
 * passes it, with an id-descending sort, to DownloadedFragment as arguments. DownloadedFragment
 * shows each track as two lines, title and artist, and reloads its cursor whenever it comes back
 * from a pause.
 */
package com.android.music;

import amigoui.app.AmigoActionBar;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.tracklist.NativeListFragment;
import com.android.music.tracklist.TrackListGroupRes;
import com.android.music.utils.FileUtil;
import com.android.music.utils.OnlineUtil;
import com.android.music.view.DownLoadingFragment;

import java.util.ArrayList;
import java.util.List;

public class DownLoadManagerActivity extends MusicBaseActivity implements ServiceConnection
{
	private RelativeLayout mLayout;
	private MyViewpagerFragment mFragment;
	private ImageButton mImageButton;
	private MusicUtils.ServiceToken mToken;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydownload);
		// The token is kept so onDestroy can unbind this same connection; onServiceConnected
		// refreshes the now-playing display once the binding is live.
		mToken = MusicUtils.bindToService(this, this);
		
		initFragment();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MusicUtils.unbindFromService(mToken);
	}
	
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		MusicUtils.updateNowPlaying(this);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName arg0) {		
	}
	
	private void initFragment()
	{
		mFragment = new MyViewpagerFragment();
				
		FragmentManager fgManager = getFragmentManager();
		FragmentTransaction fgTransaction = fgManager.beginTransaction();
		
		// commitAllowingStateLoss lets the transaction commit even after the activity state has
		// been saved, at the cost of the change being lost if that state is restored.
		fgTransaction.replace(R.id.download_ll, mFragment).commitAllowingStateLoss();
	}
	
	
	
	private void initView()
	{
		((ImageButton)findViewById(R.id.scan)).setVisibility(View.INVISIBLE);
		TextView hint = (TextView) findViewById(R.id.titlebar);
		hint.setText(R.string.download);
		mImageButton = (ImageButton) findViewById(R.id.tracklist_back);
		mImageButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mLayout = (RelativeLayout)findViewById(R.id.mydown_bg);
	}
	
	private void InitActionBar()
	{
		AmigoActionBar actionBar = getAmigoActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.my_download_title);
		actionBar.setLogo(R.drawable.icon_back);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_bar));
		
		actionBar.show();
	}
	
	static public class MyViewpagerFragment extends ViewPageFragment
	{    		
		@Override
		public void onCreate(Bundle savedInstanceState) 
		{
			super.onCreate(savedInstanceState);
			initQueryRequirement();
		}    
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
		{
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
		}
		
		@Override
		protected List<View> initLayoutList() {
			return null;
		}
		
		private Fragment mDownloadedFg;
		private List<Fragment> mFragmentList;
		@Override
		protected List<Fragment> initFragmentList() {
			// The list order sets the page order: the downloading fragment first, then the
			// downloaded one, the same order as the labels from getTagText.
			mFragmentList = new ArrayList<Fragment>();
			
			mDownloadingFg = new DownLoadingFragment();
			mFragmentList.add(mDownloadingFg);
			
			mDownloadedFg = new DownloadedFragment();
			Bundle bundle = new Bundle();
			// mWhere must already have been built by initQueryRequirement, or toString would fail
			// on null; an empty builder gives an empty where string. The "_id desc" sort puts rows
			// with larger ids first.
			bundle.putString("where", mWhere.toString());
			bundle.putString("orderby", "_id desc");
			mDownloadedFg.setArguments(bundle);
			mFragmentList.add(mDownloadedFg);
			
			return mFragmentList;
		}
		
		private Fragment mDownloadingFg;
		@Override
		protected String[] getTagText() {
			return new String[]{
					getResources().getString(R.string.downloading),
					getResources().getString(R.string.downloaded),
			};
		}
		
		@Override
		protected android.view.View.OnTouchListener getTabOnTouchListener() {
			return null;
		}
		
		private StringBuilder mWhere;
		
		//初始化"已下载"的查询条件
		private void initQueryRequirement() 
		{
			//获取手机里插的sd卡和SDCARD的路径
			String[] folderPath = FileUtil.getStorageVolumePaths(this.getActivity());
			// With volume paths /a and /b, the clause reads _folder='/a' followed by MUSIC_DIR, OR
			// _folder='/b' followed by MUSIC_DIR. Paths after the second are ignored, and a null
			// or empty array leaves the clause empty.
			mWhere = new StringBuilder();
					
			if(folderPath != null)
			{
				if (folderPath.length >= 2) 
				{
					mWhere.append("_folder='" + folderPath[0] + OnlineUtil.MUSIC_DIR + "'");
					mWhere.append(" OR _folder='" + folderPath[1] + OnlineUtil.MUSIC_DIR + "'");
				}
				else if (folderPath.length == 1) 
				{
					mWhere.append("_folder='" + folderPath[0] + OnlineUtil.MUSIC_DIR + "'");
				}
			}
		}
		
		@Override
		protected void doOnPageChange(int index) {
		}
		
	}
	
	static public class DownloadedFragment extends NativeListFragment
		{
			
			@Override
			public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				mPause = false;
			}
			
			private boolean mPause;
			@Override
			public void onPause() {
				super.onPause();
				mPause = true;
			}
		
			@Override
			public void onResume() {
				super.onResume();
				try {
					// mPause starts false, so the first resume after creation does not query
					// again; only a resume that follows onPause calls initTrackCursor.
					if(mPause)
					{
						initTrackCursor();
						mPause = false;
					}
				} catch (Exception e) {
					// Exceptions from the reload are printed and not rethrown, so resuming goes
					// on.
					e.printStackTrace();
				}
			}
			
			int mTitleIdx;
			int mArtistIdx;
			/**
			 * The indexes are looked up again on every getGroupRes call; getColumnIndexOrThrow
			 * throws if the cursor lacks a title or artist column.
			 */
			private void getColumnIndices(Cursor cursor) {
				if (cursor != null) {
					mTitleIdx = cursor.getColumnIndexOrThrow("title");
					mArtistIdx= cursor.getColumnIndexOrThrow("artist");
				}
			}
			
			private TrackListGroupRes newListGroupRes(Cursor cursor) {
				TrackListGroupRes res = null;
				if (cursor == null) {
					return res;
				}
				res = new TrackListGroupRes();
				res.mLine1 = cursor.getString(mTitleIdx);
				res.mLine2 = cursor.getString(mArtistIdx);
				return res;
			}

			/**
			 * Returns null for a null cursor or for a position at or past the row count, such as
			 * position 5 on a 5-row cursor. Otherwise it moves the cursor to that row and copies
			 * title and artist into a new TrackListGroupRes.
			 */
			protected TrackListGroupRes getGroupRes(Cursor cursor, int position) {
				TrackListGroupRes res = null;
				if (cursor != null && cursor.getCount() > position) {
					getColumnIndices(cursor);
					cursor.moveToPosition(position);
					res = newListGroupRes(cursor);
				}
				return res;
			}
			
			protected boolean isGroupWith2Line() {
				return true;
			}
		}

}
