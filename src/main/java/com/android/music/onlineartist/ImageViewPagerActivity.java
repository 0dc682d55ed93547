/*
 * Shows an artist's online photos full screen in a swipeable pager, starting at a position and
 * lists passed in the launching intent. Each page shows the photo at its local cache path if that
 * file exists; otherwise it shows a spinner while a worker thread downloads the URL at the same
 * index and posts MSG_REFRESH so the adapter rebuilds its pages. mPicUrlList and mPicPathList are
 * parallel lists and must stay index-aligned. Reaching the last page fetches the next page of URLs
 * from the server, and the main-thread handler appends it to both lists. Tapping an image toggles
 * the status bar, title bar and options menu; the menu item copies the cached file to a save path.
 */
package com.android.music.onlineartist;

import amigo.app.AmigoActionBar;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.CacheDirUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.OnlineUtil;
import com.android.music.view.GradientRelativeLayout;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 本地图片浏览类接口,
 */

public class ImageViewPagerActivity extends MusicBaseActivity {
	/**
	 * Sent as the "ps" query parameter; a response with fewer items than this marks the list as
	 * complete.
	 */
	private static final int NUM_ONE_PAGE = 12;// 每页加载的图片数

	/**
	 * Message codes for mHandler: 0 carries a fetched page of URLs, 1 only asks the adapter to
	 * redraw after one photo download.
	 */
	private static final int MSG_DOWNLOAD_END = 0;
	private static final int MSG_REFRESH = 1;

	private ImagePagerAdapter mImagePagerAdapter;
	private static final String TAG = "ImageViewPagerActivity";

	private ViewPager mViewPager;
	/**
	 * Index into both lists; getSavePathByTempPath and the menu read it, so it must be updated
	 * before they run.
	 */
	private int mPosition = 0;// 当前显示页
	/**
	 * Read on the worker thread in getListView; it holds the page already loaded, so the next
	 * request asks for one more.
	 */
	private AtomicInteger mCurrentPage = new AtomicInteger(0);// 解析图片页号

	private long mArtistId = -1;// 歌手ID
	private String mArtistName = null;

	/**
	 * Element i here and element i of mPicPathList describe the same photo; getCount uses the path
	 * list's size.
	 */
	private ArrayList<String> mPicUrlList = new ArrayList<String>();// 大图地址列表
	private List<String> mPicPathList = new ArrayList<String>();// 大图缓存地址列表

	private AmigoActionBar mAmigoActionBar = null;// 5.0标题
	private View mTitleLayout;// 4.4标题
	/**
	 * True while the status bar, title and menu are shown; each qualifying tap flips it.
	 */
	private boolean mClickSwitchFlag = false;// 点击开关标记

	private Menu mMenu;
	private static final int MENU_DOWNLOAD_ID = 0;

	/**
	 * Prevents a second page request while one is in flight; set after the thread starts and
	 * cleared in the handler.
	 */
	private AtomicBoolean mIsDownloading = new AtomicBoolean(false);
	/**
	 * Set once the server returns fewer than NUM_ONE_PAGE items, or none, which stops further page
	 * requests.
	 */
	private boolean isDowndloadEnd = false;

	private String mTitle = "";
	/**
	 * Keyed by local cache path and sized in bitmap bytes.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView; this branch uses the layout's own
		// title bar instead of the AmigoActionBar.
		if (!MusicUtils.isCurrentSDKVersionHigher(19)) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		initChangeStatusbar(false, false);
		setContentView(R.layout.imageview_pager_activity);
		// Must run before initViewPager, because the adapter count and setCurrentItem depend on
		// the lists and mPosition.
		parseIntent();
		initMemoryCache();
		initViewPager();
		setBackgroundBlack();
		initTitleBar();
		setWindowShowStatusBar(false);
        //如果此时图片没有缓存到本地，则启动网络抓取
        if (!FileUtil.isExist(mPicPathList.get(mPosition) )) {
            startGetListPic(mPosition);
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field makes any later instantiateItem skip the cache put.
		clearMemoryCache();
	}

	private void initMemoryCache() {
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// One eighth of the maximum heap in bytes, e.g. a 256 MB heap gives a 32 MB budget; beyond
		// it, least recently used bitmaps are evicted.
		int mCacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(mCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	private void clearMemoryCache() {
		if (mMemoryCache != null) {
			mMemoryCache.evictAll();
			mMemoryCache = null;
		}
	}

	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mImagePagerAdapter = new ImagePagerAdapter();
		mViewPager.setAdapter(mImagePagerAdapter);
		mViewPager.setCurrentItem(mPosition);
		// The listener drives per-page downloads and loading of the next page of URLs.
		mViewPager
				.setOnPageChangeListener(mOnPageChangeListener);

	}

	private void setWindowShowStatusBar(boolean isShow) {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		if (isShow) {
			layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		} else {
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

		}
		// The flag change takes effect only once the attributes are written back to the window.
		getWindow().setAttributes(layoutParams);
	}


	private void initTitleBar() {
		mTitle = getResources().getString(R.string.onlineartist_photo);
		if (MusicUtils.isCurrentSDKVersionHigher(19)) {
			initActionBar();
		} else {
			initTitle();
		}
	}

	/**
	 * 5.0标题
	 */
	private void initActionBar() {
		mAmigoActionBar = getAmigoActionBar();
		mAmigoActionBar.setDisplayHomeAsUpEnabled(true);
		mAmigoActionBar.setTitle(mTitle);
		mAmigoActionBar.setLogo(R.drawable.icon_title_back);
		// Starts hidden to match the full-screen start; an image tap shows it.
		mAmigoActionBar.hide();
	}

	/**
	 * 4.4标题
	 */
	private void initTitle() {
		mTitleLayout = findViewById(R.id.actionbar_layout);
		// Starts hidden for the same reason as the action bar.
		mTitleLayout.setVisibility(View.GONE);

		ImageButton imageButton = (ImageButton) findViewById(R.id.back);
		imageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mTitle);
	}

	/**
	 * 获得显示图片的开始位置，网络接口
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		mPosition = intent.getIntExtra("position", 0);
		mPicUrlList.addAll(intent.getStringArrayListExtra("onlinelist"));
		mPicPathList.addAll(intent.getStringArrayListExtra("locallist"));
		mArtistName = intent.getStringExtra("artistname");
		mArtistId = intent.getLongExtra("artistid", -1);
		// Page number of the URLs already in the lists.
		mCurrentPage.set(intent.getIntExtra("page", 0));

	}

	/**
	 * 根据临时下载缓存路径获取保存的照片地址,替换.photo
	 */
	private String getSavePathByTempPath() {
		// String.replace turns every ".photo" into "photo", so a temp path in a ".photo" directory
		// maps to the same name in a "photo" directory; a file there means the photo was already
		// saved.
		return mPicPathList.get(mPosition).replace(".photo", "photo");
	}

	private void setBackgroundBlack() {
		GradientRelativeLayout mLayout = (GradientRelativeLayout) findViewById(R.id.musicbaselayout);
		mLayout.setIsDrawGradientColor(false);
		mLayout.setBackgroundColor(Color.BLACK);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		mMenu = menu;
		String sPath = getSavePathByTempPath();
		// The title and icon show whether a saved copy exists for the current position.
		if (FileUtil.isExist(sPath)) {
			menu.add(0, MENU_DOWNLOAD_ID, 0, R.string.downloaded).setIcon(
					R.drawable.icon_download_gray_skin_white);
		} else {
			menu.add(0, MENU_DOWNLOAD_ID, 0, R.string.online_download).setIcon(
					R.drawable.icon_download_list_skin_white);
		}
		// The menu starts hidden, like the title bar, until a tap reveals it.
		setOptionsMenuHideMode(true);
		updateOptionsMenu(mMenu);
		return true;
	}

	private void updateOptionMenu() {
		if (mMenu != null) {
			String sPath = getSavePathByTempPath();
			if (FileUtil.isExist(sPath)) {
				// getItem takes an index; this works because the menu holds one item, whose id 0
				// equals its index.
				mMenu.getItem(MENU_DOWNLOAD_ID)
						.setTitle(getResources().getString(R.string.downloaded))
						.setIcon(R.drawable.icon_download_gray_skin_white);

			} else {
				mMenu.getItem(MENU_DOWNLOAD_ID)
						.setTitle(
								getResources().getString(
										R.string.online_download))
						.setIcon(R.drawable.icon_download_list_skin_white);
			}
			updateOptionsMenu(mMenu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_DOWNLOAD_ID:
			OnCloseOnlyWlanCallback closeOnlyWlanCallback = new OnCloseOnlyWlanCallback(
					true, true, new Runnable() {

						@Override
						public void run() {
							String sPath = getSavePathByTempPath();
							String sToastInfo;							
							// An existing saved copy is not copied again; the toast just shows its
							// path.
							if (FileUtil.isExist(sPath)) {
								sToastInfo = getResources().getString(
										R.string.onlineartist_image_save_path_already)
										+ sPath;
							} else {
								// If the temp file has not been downloaded yet, nothing is saved
								// and no toast is shown.
								if (!FileUtil
										.isExist(mPicPathList.get(mPosition))) {
									return;
								}
								FileUtil.copyFile(mPicPathList.get(mPosition),
										sPath, true);
								sToastInfo = getResources().getString(
										R.string.onlineartist_image_save_path)
										+ sPath;
							}
							Toast.makeText(ImageViewPagerActivity.this,
									sToastInfo, Toast.LENGTH_SHORT).show();
							// Only the title is changed here; updateOptionMenu also switches the
							// icon on the next page change.
							if (mMenu != null) {
								mMenu.getItem(MENU_DOWNLOAD_ID).setTitle(
										getResources().getString(
												R.string.downloaded));
								updateOptionsMenu(mMenu);
							}
						}
					});
			NetworkGuard.getInstance().enqueueNetworkAction(closeOnlyWlanCallback);
			break;
		default:
			break;
		}
		return true;
	}

	ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
	

		@Override
		public void onPageSelected(int position) {
			// Set first because updateOptionMenu and getSavePathByTempPath both read mPosition.
			mPosition = position;
			updateOptionMenu();
			String sPath = getSavePathByTempPath();
			//如果此时图片已经缓存到本地，则不启动网络抓取工作
            if (!FileUtil.isExist(mPicPathList.get(position))
                    && !FileUtil.isExist(sPath) ) {
                startGetListPic(position);
            }
			//如果滑动到最后一幅图片，则加载下一页列表图片
			if ((position == mPicPathList.size() - 1) 
					&& !mIsDownloading.get() 
					&& !isDowndloadEnd) {
				mCurrentPage.set(mCurrentPage.get() + 1);
				startGetListView();
				// The handler runs on the main thread after this method returns, so this set
				// always precedes the clear in MSG_DOWNLOAD_END.
				mIsDownloading.set(true);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};

	/**
	 * 网络请求图片
	 */
	private void startGetListPic(final int position) {
		// Read on the main thread before the thread starts, so later list growth cannot shift
		// them.
		final String url = mPicUrlList.get(position);
		final String path = mPicPathList.get(position);
		new Thread(new Runnable() {

			@Override
			public void run() {
				OnlineUtil.downloadSingleFile(
						url,
						path);
				// Posted whether or not the download succeeded; the rebuild then shows the image
				// only if the file now exists.
				mHandler.obtainMessage(MSG_REFRESH).sendToTarget();
			}
		}).start();
	}

	private void startGetListView() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = null;
				// Network access and parsing stay off the main thread; only the handler changes
				// the lists.
				List<TrackInfoItem> infos = getListView();
				msg = mHandler.obtainMessage();
				msg.what = MSG_DOWNLOAD_END;
				msg.obj = infos;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**网络获取在线图片列表数据**/
	private List<TrackInfoItem> getListView() {
		// Builds a GET query from the artist id, the URI-encoded artist name, page number pn and
		// page size ps.
		String serverAddress = OnlineUtil.getTestOrProductAps();
		StringBuilder addressBuilder = new StringBuilder(serverAddress);
		addressBuilder.append("/music/api/artistPicListGet.do?xai=");
		addressBuilder.append(mArtistId);
		addressBuilder.append("&an=");
		addressBuilder.append(Uri.encode(mArtistName));
		addressBuilder.append("&pn=");
		addressBuilder.append(mCurrentPage.get());
		addressBuilder.append("&ps=");
		addressBuilder.append(NUM_ONE_PAGE);
		String getString = addressBuilder.toString();

		String responseString = null;
		try {
			responseString = OnlineUtil
					.getResponseStringByHttpsURLConnection(getString, "GET");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		List<TrackInfoItem> list = new ArrayList<TrackInfoItem>();
		if (responseString != null) {
			try {
				JSONObject jsonObj = new JSONObject(responseString);
				JSONArray jsonArray = jsonObj.getJSONArray("pul");// 获取图片地址列表

				if (jsonArray != null) {
					int lengh = jsonArray.length();
					for (int i = 0; i < lengh; i++) {
						TrackInfoItem item = new TrackInfoItem();
						item.setArtist(mArtistName);
						// Each "pul" element is a URL stored as the item's album picture path.
						item.setAlbumPicPath(jsonArray.get(i).toString());
						list.add(item);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// A partly parsed page is dropped so a half page is never appended.
				list.clear();
			}
		}

		return list;
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_END:
				mIsDownloading.set(false);
				List<TrackInfoItem> list = (List<TrackInfoItem>) msg.obj;
				if (list.size() != 0) {
					// New cache paths continue the numbering; e.g. with 12 paths, new items get
					// indices 12 to 23 via getPhotoTempFilePath.
					int startPosition = mPicPathList.size();
					for (int i = 0; i < list.size(); i++) {
						String url = list.get(i).getAlbumPicPath();//在线urllist
						mPicUrlList.add(url);
						mPicPathList.add(CacheDirUtils.getPhotoTempFilePath(list.get(i)
								.getArtist(),i+startPosition));//缓存路径list
					}
					//下载完毕,网络请求得到小于12
					if (list.size() < NUM_ONE_PAGE) {
						isDowndloadEnd = true;
					}
				} else {
					isDowndloadEnd = true;
				}
				if (mImagePagerAdapter != null) {
					// Lets getCount pick up the appended items.
					mImagePagerAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_REFRESH:
				if (mImagePagerAdapter != null) {
					mImagePagerAdapter.notifyDataSetChanged();
				}
				break;
			}

		}
	};


	/**
	 * Each page is either an ImageViewPagerView or a spinner view, rebuilt on every
	 * notifyDataSetChanged.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPicPathList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key object.
			return view == (View) object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		private View getProgressView() {
			RelativeLayout relativeLayout = new RelativeLayout(
					ImageViewPagerActivity.this);
			ProgressBar progressBar = new ProgressBar(
					ImageViewPagerActivity.this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			progressBar.setLayoutParams(layoutParams);
			relativeLayout.addView(progressBar);

			return relativeLayout;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view;
			String sPhotoPath = mPicPathList.get(position);

			// Only the temp cache path is checked here; a saved copy alone still shows a spinner.
			if (FileUtil.isExist(sPhotoPath)) {
								
				view = new ImageViewPagerView(ImageViewPagerActivity.this, sPhotoPath);
				view.setOnClickListener(mOnCliClickListener);
				Bitmap bmp = ((ImageViewPagerView)view).getBitmap();
				// Each path is put only once; later instantiations of the same page don't
				// overwrite the entry.
				if (bmp != null && mMemoryCache != null  && mMemoryCache.get(sPhotoPath) == null) { 
				    mMemoryCache.put(sPhotoPath, bmp); 
				} 
			} else {
				view = getProgressView();
			}
			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
		
		@Override
		public int    getItemPosition  (Object  object){
			// POSITION_NONE makes every notify destroy and recreate all live pages, so a spinner
			// is replaced once its file appears.
			return POSITION_NONE;
		}

		View.OnClickListener mOnCliClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Chrome toggles only when the view reports getIsClickFlag as true.
				if (v instanceof ImageViewPagerView
						&& ((ImageViewPagerView) v).getIsClickFlag()) {
					if (MusicUtils.isCurrentSDKVersionHigher(19)) {
						// Dereferenced without a null check; it is set only by initActionBar on
						// the same SDK branch.
						mAmigoActionBar.setShowHideAnimationEnabled(true);
					}
					if (mClickSwitchFlag) {
						setWindowShowStatusBar(false);
						setOptionsMenuHideMode(true);
						if (MusicUtils.isCurrentSDKVersionHigher(19)) {

							if (mAmigoActionBar != null) {
								mAmigoActionBar.hide();
							}
						} else {
							mTitleLayout.setVisibility(View.GONE);
						}
						((ImageViewPagerView) v)
								.changePaddingWhenStatusBarShow(false);
						mClickSwitchFlag = false;
					} else {
						setWindowShowStatusBar(true);
						setOptionsMenuHideMode(false);
						if (MusicUtils.isCurrentSDKVersionHigher(19)) {
							if (mAmigoActionBar != null) {
								mAmigoActionBar.show();
							}
						} else {
							mTitleLayout.setVisibility(View.VISIBLE);
						}
						((ImageViewPagerView) v)
								.changePaddingWhenStatusBarShow(true);
						mClickSwitchFlag = true;
					}
					// Applies the new hide mode set just above.
					updateOptionsMenu(mMenu);
				}
			}
		};
	}
}
