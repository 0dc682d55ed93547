/*
 * Shows one recommended song board as a list row: title, label, formatted play count, a background
 * picture, and two background colours. Tapping the row opens the board's detail screen, and the
 * play button hands the board to a playback callback. The host supplies the cache, default info
 * and callback, then calls setBoardItem, which queues a download if no picture file exists and
 * then redraws. When that download completes, a main-looper handler redraws only if the finished
 * item still equals the current one.
 */
package com.android.music.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AlertDlgFac;
import com.android.music.AppConfig;
import com.android.music.BoardItem;
import com.android.music.GnMusicApp;
import com.android.music.OnlineItemManager;
import com.android.music.PlayControlEvent;
import com.android.music.R;
import com.android.music.SongListActivity;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.PicDownloadUtil;
import com.android.music.utils.PlayAnimationutil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;

import java.io.File;

/**
 * The child views are looked up once inflation finishes; the refresh methods use several of them
 * without null checks, so an item should only be set after inflation.
 */
public class SongListItemLayout extends RelativeLayout {
	private static final String LOG_TAG = "SongListItemLayout";
	
	private MusicStyleChangeRelativeLayout mLayout;
	private ImageButton mIB_Play;
	private ImageView mIV_Pic;
	private RelativeLayout mRL_TextZone;
	private TextView mTV_Title;
	private TextView mTV_Label;
	private TextView mTV_Num;
	private RelativeLayout mRL_PlayZone;
	private ProgressBar mPBar;
	
	private ImageView mSi_Title_Icon;	
	private ImageView mLove_Icon;
	private FrameLayout mPlayLayout;
	
	private BoardItem mItem;
	/** 存放播放事件的类引用 */
	private PlayControlEvent mEvent = null;
	/** 新的推荐歌单背景的Bitmap对象，用于释放bitmap指向的对象 */
	private Bitmap mBitmapNew = null;
	/** 是否显示的是默认歌单背景图片 */
	private boolean mIsShowDefault = false;
	/**存放图片数据广场歌单背景图片的对象*/
	private LruCache<String, Bitmap> mMemoryCache = null;
	/** 歌单默认配置信息对象*/
	private OnlineItemManager.SongListItemViewInfo mDefaultInfo;
	/** 歌单背景图片宽度 */
	private int mPicWidth;
	/** 歌单背景图片高度 */
	private int mPicHeight;
	
	
	public SongListItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	/**歌单设置LruCache图片数据缓存*/
	public void setLruCache(LruCache<String, Bitmap> lruCache){
		mMemoryCache = lruCache;
	}
	
	/**
	 * The download is queued before the redraw, so until the file exists the redraw shows the
	 * default background.
	 */
	public void setBoardItem(BoardItem item) {
		mItem = item;
		downloadPic();
		refreshView();
	}
	public void setPlayControlEvent(PlayControlEvent event){
		mEvent = event;
	}
	/**
	 * showPic must run before setLayoutColor because it sets mIsShowDefault, which decides which
	 * colours are used.
	 */
	public void refreshView(){
		showSongListInfo();
		showPic();
		setLayoutColor();
		invalidate();
	}
	/** 
	 * 设置歌单默认配置信息对象,用于检测网络出错时，显示默认的歌单背景样式
	 *@param songListDefaultInfo
	 */
	public void setDefaultInfo(OnlineItemManager.SongListItemViewInfo songListDefaultInfo) {
		//这里不能重新设置为其他的值
		if (null == mDefaultInfo) {
			// The first non-null value is kept and later calls are ignored; a null argument leaves
			// the field open for a later call.
			mDefaultInfo = songListDefaultInfo;
		}
	}


	/** 
	 * 销毁释放图片资源
	 */
	public void destroy() {
		clearImageViewBitmap();
	}	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		initView();
	}

	/** 
	 * 销毁释放图片资源
	 */
	private void clearImageViewBitmap() {
		// Cached bitmaps are never stored in mBitmapNew, so this never recycles a bitmap the
		// shared cache still holds. Nulling the field after recycling keeps a second call from
		// touching it again.
		try {
			if (null != mBitmapNew && !mBitmapNew.isRecycled()) {
				mBitmapNew.recycle();
				mBitmapNew = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	private void initView() {
		mLayout = (MusicStyleChangeRelativeLayout) findViewById(R.id.si_showzone);
		mIB_Play = (ImageButton) findViewById(R.id.si_playbutton);
		mIV_Pic = (ImageView) findViewById(R.id.si_pic);

		mRL_TextZone = (RelativeLayout) findViewById(R.id.si_textzone);
		mTV_Title = (TextView) findViewById(R.id.si_title);
		mTV_Label = (TextView) findViewById(R.id.si_label);
		mTV_Num = (TextView) findViewById(R.id.si_num);

		mRL_PlayZone = (RelativeLayout) findViewById(R.id.si_playzone);
		mPBar = (ProgressBar) findViewById(R.id.si_pbar);
		mSi_Title_Icon = (ImageView)findViewById(R.id.si_title_icon);
		mLove_Icon = (ImageView)findViewById(R.id.love_icon);
		mPlayLayout = (FrameLayout)findViewById(R.id.playlayout);
		if (null != mLayout) {
			mLayout.setOnClickListener(item_OnClickListener);
		}
		if (null != mIB_Play) {
			mIB_Play.setOnClickListener(play_OnClickListener);
		}
		if (null != mPBar) {
			mPBar.setVisibility(GONE);
		}
		// 低密度屏幕上图片尺寸减半
		final float number = mContext.getResources().getDisplayMetrics().density;
		if (number > 1) {
			mPicWidth = (int) mContext.getResources().getDimension(R.dimen.songlist_layout_pic_width);
			mPicHeight = (int) mContext.getResources().getDimension(R.dimen.songlist_layout_height);			
		} else {
			mPicWidth = (int) mContext.getResources().getDimension(R.dimen.songlist_layout_pic_width) / 2;
			mPicHeight = (int) mContext.getResources().getDimension(R.dimen.songlist_layout_height) / 2;			
		}
	}
	/** 设置颜色 */
	private void setLayoutColor() {
		if (null == mItem) {
			return;
		}
		int sc;
		int ec;
		//设置为默认颜色
		if (mIsShowDefault) {
			if (null != mDefaultInfo) {
				sc = mDefaultInfo.startcolor;
				ec = mDefaultInfo.endcolor;	
			} else {
				sc = 0xff321133;
				ec = 0xff123543;
			}
		} else {
			try {
				// Colours are parsed as Long because an eight-digit ARGB string overflows
				// Integer.parseInt. Casting keeps the low 32 bits: "ff321133" gives -13496013, an
				// opaque colour. A null or malformed string throws and falls back to the fixed
				// pair.
				sc = (int) Long.parseLong(mItem.getStartColor(), 16);
				ec = (int) Long.parseLong(mItem.getEndColor(), 16);
			} catch (Exception e) {
				e.printStackTrace();
				sc = 0xff321133;
				ec = 0xff123543;
			}
		}
		// The text zone takes the start colour and the play zone takes the end colour.
		mRL_TextZone.setBackgroundColor(sc);
		mRL_PlayZone.setBackgroundColor(ec);
	}
	
	/**获取带格式的数字
	 */
	private String getNumberForExchangedFormat(int number){
		String numString ;
		// Integer division truncates, so 25999 shows as "2万". Exactly 10000 is not above the limit
		// and shows as "10000".
		if(number > 10000){
			numString = String.valueOf(number/10000)+"万";
		}else{
			numString = String.valueOf(number);
		}
		return numString;
	}
	
	private void showSongListInfo() {
		if (null == mItem) {
			return;
		}

		
		mSi_Title_Icon.setVisibility(View.VISIBLE);
		mLove_Icon.setVisibility(View.VISIBLE);
		mPlayLayout.setVisibility(View.VISIBLE);
		String boardTitle ;
		if(null != mItem.getBoardTitle()) {
			boardTitle = mItem.getBoardTitle();
		} else {
			boardTitle = "";
		}
		mTV_Title.setText(boardTitle);
		
		//标签label
		String boardLabel ;
		if(null != mItem.getLabel()) {
			boardLabel = mItem.getLabel();
		} else {
			boardLabel = "";
		}
		mTV_Label.setText(boardLabel);
		
		//歌单播放次数
		String boardNum ;
		if(null != mItem.getPlayedNumbers()) {
			boardNum = mItem.getPlayedNumbers();
		} else {
			boardNum = "";
		}
		// An empty or non-integer count such as "" or "1.5" makes Integer.valueOf throw, and the
		// raw string is shown instead.
		try {
			String boardNumEx = getNumberForExchangedFormat(Integer.valueOf(boardNum));
			mTV_Num.setText(boardNumEx);
		} catch (Exception e){
			LogUtil.i("SongListItemLayout", "showSongListInfo e="+e.toString());
			mTV_Num.setText(boardNum);
		}
	}
	
	private boolean isUrlValid(String backgroundUrl) {
		// The literal text "null" is treated like a missing URL.
		return null != backgroundUrl && !backgroundUrl.equals("null");
	}
	
	/** 
	 * 获取歌单背景图片路径
	 * @return String 路径
	 *@param item
	 */
	private String getSongBoardPicPath(BoardItem item) {
		// Named by board id, so downloadPic and showPic check the same file for a given board.
		final String picPath = FilePathUtils.getSongBoardPicRealPath("song_list_bg_small_" + item.getBoardId());
		return picPath;
	}
	
	private boolean isExistPicFile(String picPath) {
		final File file = new File(picPath);
		return file.exists();
	}
	
	/** 
	 * 显示歌单背景图片
	 */
	private void showPic(){
		
		if (null == mItem) {
			return;
		}
		//先判断本地是否有默认的图片背景，如有首先设置本地默认的图片背景
		final int defaultBackground = mItem.getBoardLocalBackground();
		// A value of -1 or lower means there is no local background. This early return clears
		// the foreground bitmap and uses the item's own colours.
		if (defaultBackground > -1) {
			mIV_Pic.setImageBitmap(null);
			mIsShowDefault = false;
			mIV_Pic.setBackgroundResource(defaultBackground);//设置为本地图片背景
			return;
		}
		String picPath = getSongBoardPicPath(mItem);
		
		// Once the file is present, mIsShowDefault is cleared so setLayoutColor uses the item's
		// own colours.
		if (isExistPicFile(picPath)) {
			mIsShowDefault = false;
			Bitmap tmp;
			if (null == mMemoryCache) {
				// The new bitmap is set on the view before the old one is recycled, so the view
				// never draws a recycled bitmap.
				tmp = ImageUtil.getScaledPic(picPath, mPicWidth, mPicHeight);
				mIV_Pic.setImageBitmap(tmp);
				clearImageViewBitmap();
				mBitmapNew = tmp;
			} else {
				// If showCacheBitmap returns null, the image is simply cleared.
				tmp = showCacheBitmap(picPath);		
				mIV_Pic.setImageBitmap(tmp);
			}
		} else {
			mIV_Pic.setImageBitmap(null);
			// A missing file switches to the default background, and setLayoutColor then uses the
			// default colours. The white theme always uses its own drawable, whether or not
			// default info was set.
			mIsShowDefault = true;
			//设置为默认图片
			if (null == mDefaultInfo) {
				if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
					mIV_Pic.setBackgroundResource(R.drawable.bg_default_1_skin_white);
				} else {
					mIV_Pic.setBackgroundResource(R.drawable.bg_default_1);
				}
			} else {
				if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
					mIV_Pic.setBackgroundResource(R.drawable.bg_default_1_skin_white);
				} else {
					mIV_Pic.setBackgroundResource(mDefaultInfo.imageid);
				}
			}
		}
		
	}
	
	private void downloadPic() {
		// Boards with a local background, where the value is above -1, never need a download.
		if (null == mItem || mItem.getBoardLocalBackground() > -1 ) {
			return ;
		}
		String backgroundUrl = mItem.getBackgroundUrl();
		String picPath = getSongBoardPicPath(mItem);
		if (!isExistPicFile(picPath) && isUrlValid(backgroundUrl)) {
			// The handler is passed so the completion message comes back to this row.
			PicDownloadUtil.getInstance().addItemToDownloadList(mItem, mHandler);
		}
	}
	
	private void enterSongListActivity() {
		if (null == mItem) {
			return;
		}
		// All board fields travel in one Bundle under "data".
		Intent i = new Intent(mContext, SongListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", mItem.getBoardId());
		bundle.putString("title", mItem.getBoardTitle());
		bundle.putString("discription", mItem.getBoardDiscription());
		bundle.putString("boardCoverUrl", mItem.getBoardCoverUrl());
		bundle.putInt("boardCoverId", mItem.getBoardLocalCoverBg() );
		i.putExtra("data", bundle);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(i);
	}
	private Bitmap showCacheBitmap(String path) {
		if (null ==  mItem) {
			return null;
		}
		Bitmap bitmap = null;
		try {
			// The cache is keyed by board id and checked before the file. A hit is returned even
			// if the file has since been removed.
			String key = mItem.getBoardId();
			bitmap = mMemoryCache.get(key);
			if (bitmap == null && FileUtil.isExist(path)) {
				bitmap = ImageUtil.getScaledPic(path, mPicWidth, mPicHeight);
				if (null != bitmap) {
					mMemoryCache.put(key, bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private View.OnClickListener play_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The play button checks connectivity and the WLAN-only setting before it animates and
			// hands the item to the callback.
			if (!NetworkUtil.isNetworkConnected(mContext)) {
				ToastUtils.showToast(R.string.network_no_use);
				return;
			}
			if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
				//只用wifi时不能下载歌单列表
				Toast.makeText(mContext, R.string.traffic_wlan_only, Toast.LENGTH_SHORT).show();
				return;
			}
			int[] start_location = new int[2];
			// Window coordinates of the tapped button are the start point of the play animation.
			v.getLocationInWindow(start_location);
			PlayAnimationutil.doAnim(start_location, GnMusicApp.getInstance().getTopActivity());
			if (null != mEvent) {						
				mEvent.control(mItem);
			}
		}
	};
	
	private View.OnClickListener item_OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// When the WLAN-only setting is on, a traffic dialog is shown instead of opening the
			// board; its buttons are handled by SongBoardClickListener.
			if (AppConfig.getInstance().isWifiSwitchOpenAndGprsOpen()) {
				SongBoardClickListener dialogButtonListener = new SongBoardClickListener();
				AlertDlgFac.createTrafficAlertDlg(mContext, dialogButtonListener).show();
			} else {
				enterSongListActivity();
			}
		}
	};
	/** 
	 * Song board点击的对话框事件类
	 */
	class SongBoardClickListener implements DialogInterface.OnClickListener {
		protected SongBoardClickListener() {
		}
		@Override
		public void onClick(DialogInterface arg0, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Accepting turns the WLAN-only preference off before the board opens. Any other
				// button does nothing.
				MusicPreference.setConnectNetOnlyWlan(mContext, false);
				enterSongListActivity();
				break;
			default:
				break;
			}
		} 
	}
	
	/**
	 * Bound to the main looper, so refreshView touches views on the UI thread wherever the message
	 * is sent from.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			try {
				switch(msg.what){
					// 0: 歌单背景图片下载完成
					case 0:
						if(null != msg.obj && msg.obj instanceof BoardItem){
							final BoardItem item = (BoardItem)msg.obj;
							// The equality check skips redraws when this row has been given a
							// different item since the download was queued.
							if(item.equals(mItem)){
								refreshView();
							}
						}
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/** 模拟触发item点击事件 */
	public void callItemClick() {
		if (null != mLayout) {
			// performClick goes through item_OnClickListener, so the WLAN-only dialog still
			// applies.
			mLayout.performClick();
		}
	}
}
