/*
 * Shows a scrollable, letter-indexed list of online artists for one region and gender code taken
 * from the launching intent, with a progress, no-result or WLAN-warning panel while the list is
 * missing. On create, the activity builds an adapter that fetches the list on a thread-pool task.
 * The adapter's handler then sorts it and builds section tables on a second task, and only after
 * that shows the list and the alphabet index. Scrolling, settling and touch release on the index
 * view queue downloads of small artist pictures for the rows around the last drawn one, and
 * refresh messages from that download redraw the list. The adapter also holds helpers that write
 * and read a per-region text cache of artists, with fields joined by "<br>", and that map codes to
 * region and gender strings.
 */
package com.android.music.onlineartist;

import amigo.widget.AmigoAlphabetIndexView;
import amigo.widget.AmigoListView;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.alphabetindexer.PinyinMgr;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.task.TaskExcutor;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.JumpItentUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.SkinMgr;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class OnlineArtistsTypeActivity extends MusicBaseActivity implements ServiceConnection {
	private static final String TAG = "OnlineArtistsTypeActivity";
	
	/**
	 * Handler message codes: the fetched list arrived, section building finished, and a batch of
	 * pictures was downloaded.
	 */
	private static final int MSG_LOAD_LIST_END = 0;
	
	private static final int MSG_SORD_LIST_END = 1;
	
	private static final int MSG_REFRESH_CMD = 2;
	
	/**
	 * Section label for artists whose name does not start with a Latin letter; both comparators
	 * order it after every letter.
	 */
	public static final String OTHERS = "#";
	
	/**
	 * Matches any string containing a Latin letter; applied to a single character, it tests
	 * whether that character is A-Z or a-z.
	 */
	private static final String LETTER_FILTER = ".*[a-zA-Z]+.*";
	
	//网络状态
    private static final int NO_NETWORK = 0;
    
    //No Result
    private static final int NO_RESULT = 1;
    
    /**
     * Cache line format: artist, id, small picture path and big picture path joined by "<br>", one
     * artist per line.
     */
    private static final String NEXT_LINE_TOKEN = "\n";
	private static final String ATTRIBUTE_SEPERATOR = "<br>";
	
	/**
	 * Shared pinyin format giving uppercase syllables without tone marks, so a first character
	 * gives a single A-Z letter.
	 */
	private static HanyuPinyinOutputFormat sFormat = new HanyuPinyinOutputFormat();

	static {
		sFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		sFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
	}

	private MusicUtils.ServiceToken mToken;
	/**
	 * Volatile because the fetch task reads both codes on a worker thread after parseIntent sets
	 * them on the main thread.
	 */
	private volatile int mArtistGenderCode = 0;
	private volatile int mArtistRegionCode = 0;
	private AmigoListView mTypeArtistListview = null;
	private OnlineArtistsTypeAdapter mOnlineArtistsTypeAdapter = null;
	private String mTitle = null;
	
	private AmigoAlphabetIndexView mAmigoAlphabetIndexView;
    private Integer[] mPositions;
    private String[] mSections;
	
	/**
	 * Index of the last row passed to getView, with isScrollDown as its direction. They start at 7
	 * and downward so the first picture download covers rows 0 to 7.
	 */
	private int listviewCurrentPosition = 7;
	private boolean isScrollDown = true;
	
	View.OnTouchListener mTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			 // Only finger release on the index view starts a download, which fetches pictures for
			 // the rows the jump landed on.
			 switch (event.getAction()){
			 	case      MotionEvent.ACTION_UP:
			 		if(mOnlineArtistsTypeAdapter!=null){
			 			mOnlineArtistsTypeAdapter.startDownloadArtistsPic();
			 		}
	            break;
	         }
			// Returning false leaves the event unconsumed, so the index view's own letter handling
			// still runs.
			return false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the codes and title before the view and adapter are built, because
		// startgetArtistList below sends the codes to the server.
		parseIntent();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onlineartist_type_layout);
		initTitle();
		initView();
		
		// load the artist list only when network enable
		if(AppConfig.getInstance().isEnableNetwork()){
			// The progress panel hides the list and index until the handler finishes sorting;
			// without a network only the state panel is shown.
			showProgress();
			startgetArtistList();
		}else{
			showContent();
		}

		// The service connection callbacks below are empty; the token is kept only so onDestroy
		// can unbind.
		mToken = MusicUtils.bindToService(this, this);
		
	}
	
	private void createNewDirIfNotExsit(String folderPath){
		// mkdir creates one level only, so the parent folder must already exist; failure is only
		// logged.
		File dirFile = new File(folderPath);
		if (!dirFile.exists()) {
			if(!dirFile.mkdir()){
				LogUtil.i(TAG, "createNewDirIfNotExsit");
			}
		}
	}
	
	/**
	 * The yyyyMMdd form lets the date be parsed as an integer by isNeedToDeleteArtistsCache.
	 */
	private String getCurrentDate(){
		
        //获取当前时间    
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);       
        long   curTime  =  System.currentTimeMillis();  
        return formatter.format(new Date(curTime));
	}
	
	/**
	 * Parses today's date and the stored cache date as yyyyMMdd integers and returns true when
	 * they differ by more than 7 in either direction; with no stored date it returns false. A
	 * stored value that is not numeric throws NumberFormatException from parseInt.
	 */
	private boolean isNeedToDeleteArtistsCache(){
		String currentDate = getCurrentDate();
		String artistsCacheDate =  MusicPreference.getArtistsCacheDate(GnMusicApp.getInstance());
		if(artistsCacheDate!=null){
			if(Math.abs(Integer.parseInt(currentDate) - Integer.parseInt(artistsCacheDate))>7){
				return true;
			}
		}
		return false;
	}
	
	private void deleteOnlineartistFile(){
		// Removes the whole cache folder that saveOnlineArtistListToFile writes into.
		String parentFolder = FilePathUtils.MUSIC_PATH+"/xiamiartist";
		FileUtil.delDirectory(parentFolder);
	}

	private void startgetArtistList(){
		// The adapter skips the request once a result has been accepted, so repeated retries do
		// not refetch.
		if(mOnlineArtistsTypeAdapter!=null){
			mOnlineArtistsTypeAdapter.startSearchTypeOnlineArtist();
		}

	}
	
	

	@Override
	protected void onDestroy() {
		// Stops the picture executor before unbinding so no further refresh messages are queued
		// for this screen's list.
		super.onDestroy();
		if(mOnlineArtistsTypeAdapter!=null){
			mOnlineArtistsTypeAdapter.stopPicLoadTaskExcutor();
		}
		MusicUtils.unbindFromService(mToken);
	}

	private void initTitle(){
        ImageButton backButton = (ImageButton)findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
    }
	
	/**
	 * The adapter must exist before onCreate calls startgetArtistList, so this runs first.
	 */
	private void initView(){
		mTypeArtistListview = (AmigoListView)findViewById(R.id.typeartistlistview);
		mOnlineArtistsTypeAdapter = new OnlineArtistsTypeAdapter(this);
		mTypeArtistListview.setAdapter(mOnlineArtistsTypeAdapter);
		TextView titleTV = (TextView)findViewById(R.id.title);
		if(mTitle!=null){
			titleTV.setText(mTitle);
		}
		
		mAmigoAlphabetIndexView = (AmigoAlphabetIndexView)findViewById(R.id.alphabet_indexer);
		// The index view drives the list itself and forwards scroll events to mOnScrollListener.
		mAmigoAlphabetIndexView.setList(mTypeArtistListview, mOnScrollListener);
		mAmigoAlphabetIndexView.setOnTouchListener(mTouchListener);
		// The index stays hidden until MSG_SORD_LIST_END, when mSections and mPositions are ready
		// for updateIndexer.
		mAmigoAlphabetIndexView.setVisibility(View.GONE);
		mAmigoAlphabetIndexView.setEnableLetterColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
		mAmigoAlphabetIndexView.setDisableLetterColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
		
		mInfoView = findViewById(R.id.info_stub);
		
	}
	
	private View mInfoView;
	
    /** * 显示改变当前状态
     */
    public void showProgress() {
        
        // The three state panels and hideStateInfo swap the same views: either the info panel is
        // shown, or the list and index are.
        if(mInfoView != null){
            ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
            iv.setVisibility(View.GONE);
            TextView tv = (TextView)mInfoView.findViewById(R.id.info_message);
            tv.setVisibility(View.GONE);
            Button bb = (Button)mInfoView.findViewById(R.id.trafficbutton);
            bb.setVisibility(View.GONE);
            LinearLayout progresslayout = (LinearLayout)mInfoView.findViewById(R.id.progresslayout);
            progresslayout.setVisibility(View.VISIBLE);
            mInfoView.setVisibility(View.VISIBLE);
            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                iv.setImageResource(R.drawable.webview_bg);
                tv.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
            }
        }
        if (mAmigoAlphabetIndexView != null) {
			mAmigoAlphabetIndexView.setVisibility(View.GONE);
		}
		if (mTypeArtistListview != null) {
			mTypeArtistListview.setVisibility(View.GONE);
		}
        
    }
    
 public void showNoResultInfo(int nStateCode) {
	    
	    if (null != mInfoView) {
	        TextView tv = (TextView)mInfoView.findViewById(R.id.info_message);
	        tv.setVisibility(View.VISIBLE);
	        ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
	        iv.setVisibility(View.VISIBLE);
	        iv.setClickable(true);
	        LinearLayout pl = (LinearLayout)mInfoView.findViewById(R.id.progresslayout);
	        pl.setVisibility(View.GONE);
	        Button bb = (Button)mInfoView.findViewById(R.id.trafficbutton);
	        bb.setVisibility(View.GONE);
	        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
	            iv.setImageResource(R.drawable.webview_bg);
	            tv.setTextColor(SkinMgr.getInstance().getNoNetContentColorBelowAmigo());
	        }
	        // Only the no-network case makes the icon a retry button. It shows progress again and
	        // refetches, which works because the handler reset isSearchOver.
	        if (nStateCode == NO_NETWORK) {
	            tv.setText(R.string.neterror_refurbish);
	            // The listener is set each time the panel is shown; setOnClickListener replaces
	            // the previous one.
	            iv.setOnClickListener(new View.OnClickListener() {
	                
	                @Override
	                public void onClick(View v) {
	                    showProgress();
	                    startgetArtistList();
	                }
	            });
	        } else if (nStateCode == NO_RESULT) {
	            tv.setText(R.string.no_music_find);
	        }
	        
	        mInfoView.setVisibility(View.VISIBLE);
	    }
	    if (mAmigoAlphabetIndexView != null) {
			mAmigoAlphabetIndexView.setVisibility(View.GONE);
		}
		if (mTypeArtistListview != null) {
			mTypeArtistListview.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 状态展示区域展示内容由联网状态和开关状态决定
	 */
	private void showContent(){
		// The WLAN-only warning takes priority over the no-network message; if neither holds,
		// nothing changes.
		if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
			showWLANSwitchWarnInfo();
		} else if(!AppConfig.getInstance().isEnableNetwork()){
			showNoResultInfo(NO_NETWORK);
		}
	}
	
	/**
	 * 在wifi仅在wlan开关打开，且连没有wlan情况下，显示提示信息
	 */
	public void showWLANSwitchWarnInfo() {
	    
	    if (null != mInfoView) {
	        TextView tv = (TextView)mInfoView.findViewById(R.id.info_message);
	        tv.setVisibility(View.VISIBLE);
	        tv.setText(R.string.traffic_tips_content);
	        ImageView iv = (ImageView)mInfoView.findViewById(R.id.info_icon);
	        iv.setVisibility(View.VISIBLE);
	        iv.setClickable(false);
	        LinearLayout pl = (LinearLayout)mInfoView.findViewById(R.id.progresslayout);
	        pl.setVisibility(View.GONE);
	        Button bb = (Button)mInfoView.findViewById(R.id.trafficbutton);
	        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
	            iv.setImageResource(R.drawable.webview_bg);
	            tv.setTextColor(SkinMgr.getInstance().getContentColorThirdlyOnBackgroud());
	            bb.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
	        }
	        // Accepting the traffic prompt turns off the WLAN-only preference before retrying, so
	        // the fetch is not blocked again.
	        bb.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	                MusicPreference.setConnectNetOnlyWlan(OnlineArtistsTypeActivity.this, false);
	                showProgress();
	                startgetArtistList();
	            }
	        });
	        
	        mInfoView.setVisibility(View.VISIBLE);
	    }
	    if (mAmigoAlphabetIndexView != null) {
			mAmigoAlphabetIndexView.setVisibility(View.GONE);
		}
		if (mTypeArtistListview != null) {
			mTypeArtistListview.setVisibility(View.GONE);
		}
	}
	
	/**
     * 隐藏状态文字信息
     */
    public void hideStateInfo() {
        
        // Called only from MSG_SORD_LIST_END, after the list has been sorted and indexed.
        if (mInfoView != null) {
            mInfoView.setVisibility(View.GONE);
        }
        if (mAmigoAlphabetIndexView != null) {
        	mAmigoAlphabetIndexView.setVisibility(View.VISIBLE);
		}
		if (mTypeArtistListview != null) {
			mTypeArtistListview.setVisibility(View.VISIBLE);
		}
    }
	
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Pictures are fetched once scrolling stops, for the rows drawn last, and the list is
			// redrawn to show pictures already cached.
			if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				if(mOnlineArtistsTypeAdapter!=null){
		 			mOnlineArtistsTypeAdapter.startDownloadArtistsPic();
		 			mOnlineArtistsTypeAdapter.displayImage();
		 		}
			}

		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Skipped while the index is hidden, since its sections are not built until sorting
			// ends.
			if((mAmigoAlphabetIndexView != null) && (mAmigoAlphabetIndexView.getVisibility() != View.GONE)) {
				mAmigoAlphabetIndexView.invalidateShowingLetterIndex();
	        }
		}
	};
	
	/**
	 * Holds the artist list and serves both the list rows and the alphabet index. The index arrays
	 * mSections and mPositions live in the outer activity and are written by the sort task.
	 */
	public class OnlineArtistsTypeAdapter extends BaseAdapter implements SectionIndexer{
		private static final String UNRECOGNIZED_LETTER = "#";
		private List<TrackInfoItem> mArtistList = new ArrayList<TrackInfoItem>();
		private LayoutInflater mLayoutInflater;
	    /**
	     * isSearchOver blocks a second fetch once one result has been accepted. isSortOver keeps
	     * getCount at zero until the list is sorted and indexed.
	     */
	    private AtomicBoolean isSearchOver = new AtomicBoolean(false);
	    private AtomicBoolean isSortOver = new AtomicBoolean(false);
		private Context mContext = null;

		/**
		 * Opens the artist page for the row whose position getView stored in the clicked layout's
		 * tag.
		 */
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer)v.getTag();
				TrackInfoItem item = mArtistList.get(position);
				
				mContext.startActivity(JumpItentUtil.getJumpToOnlineArtistMainActivityIntent( mContext, 
						item.getArtist(), String.valueOf(item.getArtistId()), true, item.getBigPicPath(), null));
			}
		};

		/**
		 * The context must be the activity, because the click listener starts another activity
		 * through it.
		 */
		public OnlineArtistsTypeAdapter(Context context){
			mLayoutInflater = LayoutInflater.from(context);
			mContext = context;
		}
		@Override
		public int getCount() {
			// Reporting zero rows until sorting ends keeps getView from reading mArtistList while
			// the background task reorders it.
			return isSortOver.get() ? mArtistList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the artist; row code reads mArtistList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Compares with the previous row drawn to record the scroll direction that
			// getCurrentDisplayedItem uses to pick its window.
			if (position > listviewCurrentPosition) {
				isScrollDown = true;
  			}else {
				isScrollDown = false;
			}
  			listviewCurrentPosition = position;
    		// A recycled view without a ViewHolder tag is inflated again rather than reused.
    		if(convertView==null || convertView.getTag()==null){
    			convertView = mLayoutInflater.inflate(R.layout.onlineartist_type_adapter, null);
    			
    			ViewHolder holder = new ViewHolder();
    			holder.albumcover = (ImageView)convertView.findViewById(R.id.albumcover);
    			holder.artisttext = (TextView)convertView.findViewById(R.id.artisttext);
    			holder.relativelayout = (RelativeLayout)convertView.findViewById(R.id.relativelayout);
    			holder.artisttext.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
    			convertView.setTag(holder);
    		}
    		
    		ViewHolder holder = (ViewHolder)convertView.getTag();
    		holder.artisttext.setText(mArtistList.get(position).getArtist());
    		// Uses the rounded-picture options on the image loader; the small picture files
    		// downloaded by SingerPicLoadTask go to a separate cache path.
    		ImageLoader.getInstance().displayImage(mArtistList.get(position).getArtistSmallImageUrl(),holder.albumcover,
                    ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptions());
    		// The position tag is what mOnClickListener reads to find the artist.
    		holder.relativelayout.setTag(position);
    		holder.relativelayout.setOnClickListener(mOnClickListener);
    		
			return convertView;
		}
		
		/**
		 * Only redraws the rows: notifyDataSetChanged makes getView run again and reload each
		 * image.
		 */
		public void displayImage(){
			notifyDataSetChanged();
		}
		
		 /**
		  * Orders by PinyinMgr's first letter of the artist name, with "#" last; lists that are
		  * null or empty are left alone.
		  */
		 private void sortArrayList(List<TrackInfoItem> list){
		    	if (null != list && list.size() > 0) {
	    			Collections.sort(list, new SortComparatorEx());
	    		}
		    }	
		 
		 /**
		  * Sorts on a pool thread and sends MSG_SORD_LIST_END through the task's message when
		  * done; isSortOver stays false until then.
		  */
		 private void startInitSections() {
				Message msg = mHandler.obtainMessage(MSG_SORD_LIST_END);
				Task task = new Task(msg){
					@Override
					public Object executeTask() {
						if (!MusicUtils.isListEmpty(mArtistList)) {
							// Artists are ordered only by their first letter, so the relative
							// order within a letter group is whatever Collections.sort, a stable
							// sort, keeps from the fetched list.
							Collections.sort(mArtistList, new Comparator<TrackInfoItem>() {
								@Override
								public int compare(TrackInfoItem a, TrackInfoItem b) {
									return new SortComparator().compare(
											getFirstLetter(a.getArtistPinyinName().trim(), OTHERS),
											getFirstLetter(b.getArtistPinyinName().trim(), OTHERS));
								}
							});
							// After sorting, the first index where each letter appears starts that
							// section. For example, keys A, A, C, # give sections A, C, # and
							// positions 0, 2, 3.
							Map<String, Integer> indexer = new HashMap<String, Integer>();
							List<Integer> positions = new ArrayList<Integer>();
							int size = mArtistList.size();
							for (int index = 0; index < size; index++) {
								String artistPinyinName = mArtistList.get(index).getArtistPinyinName();
								String key = getFirstLetter(artistPinyinName.trim(), OTHERS);
								// Only the first occurrence is recorded, so positions grows in
								// ascending order, as the binary search in getSectionForPosition
								// requires.
								if (!indexer.containsKey(key)) {
									indexer.put(key, index);
									positions.add(index);
								}
							}
								// Sorting the HashMap keys with the same comparator as the list
								// puts them in the same order as positions, keeping mSections[i]
								// and mPositions[i] paired.
								List<String> sectionList = new ArrayList<String>(
										indexer.keySet());
								Collections.sort(sectionList, new SortComparator());
								mSections = sectionList
										.toArray(new String[sectionList.size()]);
								// An empty list skips this block, leaving the arrays from any
								// earlier run or null.
								mPositions = positions.toArray(new Integer[positions.size()]);
						}
						
						return null;
					}
				};
				ThreadPoolManager.getInstance().executeTimeConsumingTask(task);
			}
		 
		    /**
		     * Orders letters alphabetically with "#" after all of them. For example, compare("A",
		     * "#") is -1, compare("#", "B") is 1 and compare("#", "#") is 0.
		     */
		    private class SortComparator implements Comparator<String> {

		        private static final long serialVersionUID = 1L;

		        public int compare(String letter1, String letter2) {
		            int res = 0;
		            if (!letter1.equals(OTHERS) || !letter2.equals(OTHERS)) {
		            	if (letter1.equals(OTHERS) && !letter2.equals(OTHERS)) {
		                    res = 1;
		            	}else if (!letter1.equals(OTHERS) && letter2.equals(OTHERS)) {
		            		res = -1;
		            	}else if (!letter1.equals(OTHERS) && !letter2.equals(OTHERS)) {
		            		res = letter1.compareTo(letter2);
		            	}
		            }
		            return res;
		        }
		    }
		    
/**
 * Same ordering as SortComparator, applied to PinyinMgr's first letter of each artist name. The
 * letters are kept in fields, so one instance should not be shared between concurrent sorts.
 */
private  class SortComparatorEx implements Comparator<TrackInfoItem>{
    	
		private String letter1;
		private String letter2;
    	
    	SortComparatorEx() {
    	}

		@Override
		public int compare(TrackInfoItem entity1, TrackInfoItem entity2) {
			letter1 = PinyinMgr.getInstance().getFirstLetter(entity1.getArtist());
			letter2 = PinyinMgr.getInstance().getFirstLetter(entity2.getArtist());
			return compareWithLetter(letter1, letter2);
		}
		
		/**
		 * The checks are independent and each case sets res once, so "#" sorts last and two "#"
		 * letters compare equal.
		 */
		private int compareWithLetter(String letter1, String letter2) {
          int res = 0;
          if (!letter1.equals(OTHERS) && !letter2.equals(OTHERS)) {
              res = letter1.compareTo(letter2);
        	}
          if (!letter1.equals(OTHERS) && letter2.equals(OTHERS)) {
              res = -1;
        	}
          if (letter1.equals(OTHERS) && !letter2.equals(OTHERS)) {
              res = 1;
        	}
          if (letter1.equals(OTHERS) && letter2.equals(OTHERS)) {
              res = 0;
        	}
          return res;
		}
    }

		/**
		 * Maps a region code and gender string, such as the ones getRegion and getGender produce,
		 * to a cache file key. For example, "MAN" and "Female" give "chinese_F". Any other
		 * combination, or a null argument, returns null.
		 */
		private String getArtistRegion(String regionCode, String artistGenderCode){
			String artistRegionStatus=null;
			if(regionCode!=null && artistGenderCode!=null){
				
				//INT
				if(regionCode.equals("INT")){
					if(artistGenderCode.equals("Male")){
						artistRegionStatus = "english_M";
					}else if(artistGenderCode.equals("Female")){
						artistRegionStatus = "english_F";
					}else if(artistGenderCode.equals("Group")){
						artistRegionStatus = "english_B";
					}
					
				}else if(regionCode.equals("MAN")){
					if(artistGenderCode.equals("Male")){
						artistRegionStatus = "chinese_M";
					}else if(artistGenderCode.equals("Female")){
						artistRegionStatus = "chinese_F";
					}else if(artistGenderCode.equals("Group")){
						artistRegionStatus = "chinese_B";
					}
					
				}else if(regionCode.equals("KR")){
					if(artistGenderCode.equals("Male")){
						artistRegionStatus = "korea_M";
					}else if(artistGenderCode.equals("Female")){
						artistRegionStatus = "korea_F";
					}else if(artistGenderCode.equals("Group")){
						artistRegionStatus = "korea_B";
					}
					
				}else if(regionCode.equals("JP")){
					if(artistGenderCode.equals("Male")){
						artistRegionStatus = "japanese_M";
					}else if(artistGenderCode.equals("Female")){
						artistRegionStatus = "japanese_F";
					}else if(artistGenderCode.equals("Group")){
						artistRegionStatus = "japanese_B";
					}
					
				}
					
			}
			return artistRegionStatus;
		}
		
		/**
		 * Rewrites the region's cache file from scratch and records today's date as the cache date
		 * only if every line was written.
		 */
		private void saveOnlineArtistListToFile(String artistRegion,List<TrackInfoItem> list){
			LogUtil.d(TAG, "saveOnlineArtistListToFile artistRegion "+artistRegion.toString());
			
			String parentFolder = FilePathUtils.MUSIC_PATH+"/"+"xiamiartist";
			String fileName = parentFolder+"/"+artistRegion.toString()+".txt";
			File temp = new File(fileName);
			deleteOldAndCreateNewFile(temp);
			boolean isSaveSuccess = writeOnlineArtistListToFile(temp,list);
			if(isSaveSuccess){
				MusicPreference.setArtistsCacheDate(GnMusicApp.getInstance(), getCurrentDate());
			}
		}
		
		/**
		 * Delete and create failures are only logged; the writer that follows creates or truncates
		 * the file anyway.
		 */
		private void deleteOldAndCreateNewFile(File temp) {
			if (temp.exists()) {
				if(!temp.delete()){
					LogUtil.i(TAG, "deleteOldAndCreateNewFile");
				}
			}

			try {
				temp.createNewFile();
			} catch (IOException e) {
				LogUtil.e(TAG, "create file error");
				e.printStackTrace();
			}
		}

		/**
		 * Writes one line per artist in UTF-8. Any exception deletes the partial file and returns
		 * false, so a cache is either complete or absent.
		 */
		private boolean writeOnlineArtistListToFile(File temp,  List<TrackInfoItem> list) {
			OutputStreamWriter osw = null;
			boolean isWriteSuccess = false;
			if(temp == null){
				return false;
			}
			try {
				FileOutputStream fos = new FileOutputStream(temp);
				osw = new OutputStreamWriter(fos, "UTF-8");
				// A null list throws here, is caught, and counts as a failed write.
				int size = list.size();
				for (int i = 0; i < size; ++i) {
					TrackInfoItem boardItem = list.get(i);
					String everySongBoardContent = getEveryArtistContent(boardItem);
					osw.write(everySongBoardContent);
				}
				isWriteSuccess = true;
			} catch (Exception e) {
				LogUtil.d(TAG, "write everySongBoardContent error e="
						+ e.toString());
				
				//有异常返回一律删除文件
				if (temp != null && temp.exists()) {
					if(!temp.delete()){
						LogUtil.i(TAG, "deleteOldAndCreateNewFile");
					}
				}
				
				e.printStackTrace();
			} finally {
				closeFileWriter(osw);
			}
			LogUtil.d(TAG, "writeOnlineArtistListToFile isSuccess="
					+ isWriteSuccess);
			return isWriteSuccess;
		}
		
		private void closeFileWriter(OutputStreamWriter osw) {
			try {
				if (null != osw) {
					osw.close();
				}
			} catch (Exception e) {
				LogUtil.d(TAG, "close filewriter error");
			}
		}
		
		/**
		 * Produces "artist<br>id<br>small<br>big\n". A field containing "<br>" would shift the
		 * fields when getArtistList reads the line back.
		 */
		private String getEveryArtistContent(TrackInfoItem boardItem) {
			StringBuilder everyContent = new StringBuilder();
			everyContent.append(boardItem.getArtist()).append(ATTRIBUTE_SEPERATOR)
				.append(boardItem.getArtistId()).append(ATTRIBUTE_SEPERATOR)
				.append(boardItem.getSmallPicPath()).append(ATTRIBUTE_SEPERATOR)
				.append(boardItem.getBigPicPath()).append(NEXT_LINE_TOKEN);
			return everyContent.toString();
		}
		
		/**
		 * Reads artists from the cached region file when isFromFile is true, or from the app asset
		 * named after the region code otherwise. Any read error, a malformed line or a failed
		 * close yields an empty list instead of a partial one.
		 */
		public ArrayList<TrackInfoItem> getArtistList(String regionCode,  boolean isFromFile) {
			InputStream is = null;
			boolean noException = true;
			BufferedReader reader = null;
			ArrayList<TrackInfoItem> onlineBoardList = new ArrayList<TrackInfoItem>();
			LogUtil.d(TAG, "getArtistList isFromFile=" + isFromFile);
			try {
				// The cache path must match the one saveOnlineArtistListToFile writes, that is
				// MUSIC_PATH/xiamiartist/<region>.txt.
				if (isFromFile) {
					String parentfolder = FilePathUtils.MUSIC_PATH+"/"+"xiamiartist";
					String filename  = parentfolder+"/"+regionCode.toString()+".txt";
					File tempFile = new File(filename);
					is = new FileInputStream(tempFile);
				} else {
					AssetManager assetManager = getAssets();
					is = assetManager.open(regionCode+".txt");
				}

				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String tempString = null;
				while ((tempString = reader.readLine()) != null) {
					// String.split takes a regex, but "<br>" has no special characters, so it
					// splits literally. split always returns at least one element, so every line,
					// blank ones included, reaches getBillBoardItem.
					String[] split = tempString.split(ATTRIBUTE_SEPERATOR);
					if (null != split && split.length > 0) {
						TrackInfoItem item = getBillBoardItem(split);
						onlineBoardList.add(item);
					}
				}
			} catch (Exception e) {
				LogUtil.d(TAG, "getArtistList error e=" + e.toString());
				noException = false;
			} finally {
				
				// A true result means close threw, and that also discards the list.
				boolean isClosed = hasExceptionWhenCloseStream(reader);
				if (!noException || isClosed) {
					onlineBoardList.clear();
				}
				if (null != is) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				

			}
			return onlineBoardList;
		}
		
		/**
		 * Expects at least four fields with a numeric id. Fewer fields or a bad id throw, and
		 * getArtistList catches that and returns an empty list.
		 */
		private TrackInfoItem getBillBoardItem(String[] split) {
			TrackInfoItem item = new TrackInfoItem();
			item.setArtist(split[0]) ;
			item.setArtistId(Long.parseLong(split[1]));
			item.setSmallPicPath(split[2]);
			item.setBigPicPath(split[3]) ;
			return item;
		}
		
		/**
		 * Returns true when closing failed, false when it succeeded or there was no reader.
		 */
		private boolean hasExceptionWhenCloseStream(BufferedReader is) {
			boolean isClosed = false;
			if (is != null) {
				
				try {
					is.close();
				} catch (IOException e) {
					isClosed = true;
					e.printStackTrace();
				}
			}
			return isClosed;
		}
    	
		/**
		 * Cached in each row's tag so getView avoids repeated findViewById calls.
		 */
		class ViewHolder {
			ImageView albumcover;
			TextView artisttext;
			RelativeLayout relativelayout;
		}
		
		 /**
		  * Runs on the thread that created the adapter, the main thread, so all list and view
		  * changes happen here. Any Throwable is printed and dropped so one bad message cannot
		  * crash the screen.
		  */
		 Handler mHandler = new Handler() {
		    public void handleMessage(Message msg) {
		        try {
		            switch (msg.what) {
		                case MSG_LOAD_LIST_END:
		                	// This is set before the result is checked, so it stays true for an
		                	// empty result. It is cleared again when there is no network.
		                	isSearchOver.set(true);
		                	// The fetch task's message object is the list returned from
		                	// executeTask. An empty result shows the no-result panel and leaves
		                	// isSearchOver set, so it is not refetched.
		                	List<TrackInfoItem> artistList = (List<TrackInfoItem>) msg.obj;
			                	if(AppConfig.getInstance().isEnableNetwork()){
			                		if(artistList.size()==0){
			                			showNoResultInfo(NO_RESULT);
			                			return;
			                		}
			                		// The list is replaced, not appended to, before the sort task
			                		// reads it.
			                		mArtistList.clear();
		    	                	mArtistList.addAll(artistList);
		    	                	startInitSections();
		    	                	
			                	}
			                	else{
			                		isSearchOver.set(false);
			                		showNoResultInfo(NO_NETWORK);
			                	}
			                	break;
		                	
		                // Arrives after the sort task has filled mSections and mPositions, so the
		                // index can be rebuilt and the rows shown.
		                case  MSG_SORD_LIST_END  :
		                	mAmigoAlphabetIndexView.updateIndexer(mOnlineArtistsTypeAdapter);
		                	isSortOver.set(true);
		                	mAmigoAlphabetIndexView.setVisibility(View.VISIBLE);
		                	startDownloadArtistsPic();
		                	hideStateInfo();
		                	displayImage();
		                	break;
		                	
		                // Sent by SingerPicLoadTask after each batch of downloads to redraw rows
		                // whose pictures are now cached.
		                case MSG_REFRESH_CMD:
		                	displayImage();
		                	break;
		                	
		            }
		        } catch (Throwable e) {
		            e.printStackTrace();
		        }
		    }
		};
		
		/**
		 * Picks up to eight rows around the last drawn one, clipped to the list. Scrolling down
		 * gives positions p-7 to p; otherwise p to p+7. For example, p = 20 downward gives 13 to
		 * 20, and p = 3 downward gives 0 to 3.
		 */
		private List<TrackInfoItem> getCurrentDisplayedItem(){
			List<TrackInfoItem> items = new ArrayList<TrackInfoItem>();
			int  cruuentPosition = 0;
			if(isScrollDown){
				cruuentPosition= listviewCurrentPosition - 7;
			}else{
				cruuentPosition= listviewCurrentPosition;
			}
			for(int i= cruuentPosition;i<cruuentPosition+8;i++){
				
				if(i>=0 && i<mArtistList.size()){
					items.add(mArtistList.get(i));
				}
			}
			return items;
		}
		
		/**
		 * Copies the rows so later changes to mArtistList do not affect a queued task.
		 */
		private class SingerPicLoadTask extends com.android.music.task.Task {
			List<TrackInfoItem> tempList = new ArrayList<TrackInfoItem>();
			public SingerPicLoadTask(List<TrackInfoItem> items) {
				tempList.addAll(items);
			}

			@Override
			public Object onExecute() {
				String fullpath;
				int size = tempList.size();
				// Downloads only pictures missing from the singer cache, keyed by artist name.
				for (int i = 0; i < size; i++) {				
					fullpath = CacheDirUtils.getSingerSmallPicPath(tempList.get(i).getArtist());
					if(!FileUtil.isExist(fullpath)){
						OnlineUtil.downloadSingleFile(tempList.get(i).getSmallPicPath(), fullpath);
					}

					// Sends a refresh after every fifth picture and after the last. For eight
					// items that is after i = 4 and i = 7.
					if ((i+1)%5 == 0 || i == tempList.size() - 1) {	
						Message msg = mHandler.obtainMessage();
						msg.what = MSG_REFRESH_CMD;
						mHandler.sendMessage(msg);
					}
				}

				return null;
			}
		}
        
		public TaskExcutor mPicLoadTaskExcutor = null;
		/**
		 * The executor is created on first use and reused. A new window task is queued on each
		 * call, and execute runs only if it is not already working.
		 */
		public void startDownloadArtistsPic() {
			if (null == mPicLoadTaskExcutor) {
				mPicLoadTaskExcutor = new TaskExcutor();
			}
			List<TrackInfoItem> items = getCurrentDisplayedItem();
			SingerPicLoadTask singerPicTask = new SingerPicLoadTask(items);
			mPicLoadTaskExcutor.addTask(singerPicTask, true);

			if (!mPicLoadTaskExcutor.isWorking()) {
				mPicLoadTaskExcutor.execute();
			}
		}
		
		/**
		 * Sets an exit flag rather than blocking, and only when the executor is running.
		 */
		public void stopPicLoadTaskExcutor() {
			if (mPicLoadTaskExcutor != null && mPicLoadTaskExcutor.isWorking()) {
				mPicLoadTaskExcutor.setExitFlag(true);
			}
		}
		
		/**
		 * Sends MSG_LOAD_LIST_END when the task finishes; the handler decides whether the result
		 * is accepted.
		 */
		public void startSearchTypeOnlineArtist(){
			if (!isSearchOver.get()) {
				Message msg = mHandler.obtainMessage(MSG_LOAD_LIST_END);
				Task task = new Task(msg) {

					@Override
					public Object executeTask() {
						// Reads the volatile codes on the worker thread and requests page 1 with
						// 20 entries.
						List<TrackInfoItem> busineryList = RealServerFactory.getOnlineMusicServer().getArtistListByRegion(mArtistRegionCode,mArtistGenderCode,1,20);
						return busineryList;
					}
				};

				ThreadPoolManager.getInstance().executeTimeConsumingTask(task);
			}
		}
		
	    /**
	     * Returns -1 for a section outside 0 to mSections.length - 1.
	     */
	    public int getPositionForSection(int section) {
	        return ((section < 0) || (section >= mSections.length)) ? -1 : mPositions[section];
	    }
	    
	    /**
	     * Finds the section whose starting position is the greatest one not above the position.
	     * For example, with positions 0, 5 and 12, position 7 makes binarySearch return -3
	     * (insertion point 2), and -(-3) - 2 gives section 1.
	     */
	    public int getSectionForPosition(int position) {
	        if (position < 0) {
	            return -1;
	        }
	        int index = 0;
	        try {
	            index = Arrays.binarySearch(mPositions, position);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return index >= 0 ? index : -index -2;
	    }
	    
	    /**
	     * Returns a copy so the index view cannot change the adapter's section array.
	     */
	    public Object[] getSections() {
	        return mSections == null ? null : mSections.clone();
	    }
	    /**
	     * Returns an uppercase A-Z letter or defaultLetter. An empty string gives the default, a
	     * leading Latin letter is uppercased, and anything else is converted to pinyin from its
	     * first character.
	     */
	    private String getFirstLetter(String pinyinString, String defaultLetter) {
			String result = null;
			if (null == pinyinString || pinyinString.equals("") || pinyinString.length() < 1) {
				result = defaultLetter;
			} else if (pinyinString.substring(0, 1).matches(LETTER_FILTER)) {
				result = pinyinString.substring(0, 1).toUpperCase();
			} else {
				// For a Chinese character, the first reading's first letter is used, so a name
				// whose first character reads "zhou" goes under "Z".
				char characterChinese[] = pinyinString.toCharArray();
				if (null == characterChinese || 0 == characterChinese.length) {
					result = "#";
				} else {
					try {
						String[] pinyinArray = PinyinHelper
								.toHanyuPinyinStringArray(characterChinese[0],
										sFormat);
						if (null == pinyinArray || 0 == pinyinArray.length) {
							result = "#";
						} else {
							result = ((String) (pinyinArray[0]).subSequence(0, 1)).toUpperCase();
						}
						// Characters without a Latin pinyin result, such as digits or symbols,
						// fall back to defaultLetter.
						if (!Pattern.compile(LETTER_FILTER).matcher(result).matches()) {
							result = defaultLetter;
						}
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
	
	/**
	 * With no intent, the title stays null and both codes keep their default 0.
	 */
	private void parseIntent(){
		Intent intent = getIntent();
		if(intent!=null){
			mTitle = intent.getStringExtra("artist_list_title");
			mArtistGenderCode = intent.getIntExtra("artist_gender", 0);
			mArtistRegionCode = intent.getIntExtra("artist_region", 0);
		}else{
			LogUtil.e(TAG, "parseIntent null Intent");
		}
		
	}
	
	/**
	 * Maps the region code to its server string: 0 MAN, 1 INT, 2 JP, 3 KR. Any other code gives
	 * "".
	 */
	private String getRegion(){
		String region = "";
		switch(mArtistRegionCode){
		
		case 0:
			region = "MAN";
			break;
			
		case 1:
			region = "INT";
			break;
			
		case 2:
			region = "JP";
			break;
			
		case 3:
			region = "KR";
			break;
			default:
				
		}
		
		return region;
	}
	
	/**
	 * Maps the gender code: 0 Male, 1 Female, 2 Group. Any other code gives "".
	 */
	private String getGender(){
		String gender = "";
		switch(mArtistGenderCode){
		
		case 0:
			gender = "Male";
			break;
			
		case 1:
			gender = "Female";
			break;
			
		case 2:
			gender = "Group";
			break;
			default:
				
		}
		
		return gender;
	}
	

}
