/*
 * Shows a grid of third-party app entries and can refresh that list from a server. On inflation
 * the grid starts from the defaults that XmlHelper provides, and a list cached in a text file in
 * the app data dir replaces them when it has entries. When the network is enabled and the stored
 * list version differs from the newest known one, a worker thread fetches the list and posts it to
 * mHandle. The handler then swaps the list in place, refreshes the adapter, saves the list and
 * version, and hides the update panel. mGoodsList is the one list shared with the adapter.
 */
package com.android.music.view;


import android.content.ComponentName;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.music.AppConfig;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.SettingActivity;
import com.android.music.adapters.ThirdAppAdapter;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.android.music.utils.XmlHelper;
import com.android.music.utils.XmlHelper.GoodsInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class NativeLayout extends FrameLayout{

    private final static String TAG = "NativeLayout";
	/**
	 * These codes travel in Message.arg1 next to the literal 200 that marks a server result, so
	 * they must stay distinct from it.
	 */
	private final static int UPDATE_THIRD_APP = 1;
	private final static int UPDATE_THIRD_APP_FAIL = 2;
	/**
	 * Download counters; loadBitmapFromNetwork sends a completion message only when loaded plus
	 * failed equals the needed count.
	 */
	private int mNeedToLoadImageNumber = 0;
	private int mHasLoadedImageNumber = 0;
	private int mLoadFailImageNumber = 0;
	/**
	 * Density buckets compared against DisplayMetrics.density in getIconSize.
	 */
	private final static float MDPI_DENSITY = 1.0f;
	private final static float HDPI_DENSITY = 1.5f;
	private final static float XHDPI_DENSITY = 2.0f;
	private final static float XXHDPI_DENSITY = 3.0f;

	/**
	 * Set by loadThirdApps before a fetch and cleared after saving, so one fetch persists the list
	 * and version at most once.
	 */
	private boolean mNeedToUpdate = false;
	private ArrayList<String> mNeedToLoadIconUrls = new ArrayList<String>();
	private ArrayList<String> mNeedToLoadPressedIconUrls = new ArrayList<String>();
	/**
	 * Newest version as it stood when the fetch began; it is stored as the current version once
	 * the list is saved.
	 */
	private String mNewThirdAppVersion; 
	private RelativeLayout mUpdate;
	private Button mButton;
	private ProgressBar mBar;
	

	/**
	 * The adapter holds this same instance, so it is only cleared and refilled in place, never
	 * reassigned, and each change is followed by notifyDataSetChanged.
	 */
	ArrayList<GoodsInfo> mGoodsList = new ArrayList<GoodsInfo>();
	ArrayList<GoodsInfo> mDefaultAppList = new ArrayList<GoodsInfo>();
	/**
	 * Last list received from the server; this, not mGoodsList, is what gets written to the cache
	 * file.
	 */
	ArrayList<GoodsInfo> mThirdAppList = new ArrayList<GoodsInfo>();
	private ThirdAppAdapter mGoodsAdapter;

	public NativeLayout(Context ctx,AttributeSet attrs) {
		super(ctx,attrs);
		// loadThirdApps casts this context to SettingActivity, so the layout must be inflated by
		// that activity before a fetch can run.
		mWholeContext = ctx;
		
	}
	
	/**
	 * Persists the third-party app list to a comma separated file in the app data dir.
	 */
	private void saveThirdAppList(Context context, List<GoodsInfo> trackList) {
		// One line per app, eight comma-separated fields, in the order getThirdAppList reads them
		// back; delete and create failures are only logged, because the stream below overwrites
		// the file anyway.
		String strFileName = context.getApplicationInfo().dataDir + "/thirdAppList.txt";
		File file = new File(strFileName);
		StringBuilder sb = new StringBuilder();

		OutputStreamWriter fileWriter = null;
		if (file.exists()) {
			try {
				if (!file.delete()) {
					LogUtil.i(TAG, "saveThirdAppList");
				}
				if (!file.createNewFile()) {
					LogUtil.i(TAG, "saveThirdAppList1");
				}
			} catch (IOException e) {
				LogUtil.d(TAG, "save third app list error");
				return;
			}
		} 

		try {
			fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			GoodsInfo goodsInfo = null;
			int size = trackList.size();
			for (int i = 0; i < size; i++) {
				// The builder is reused for each entry, so it is emptied before the next line is
				// built.
				sb.delete(0, sb.length());
				goodsInfo = trackList.get(i);

				// Field order here must match indices 0 to 7 in getThirdAppList; a null field is
				// appended as the text null and reads back as that string.
				sb.append(goodsInfo.mEnglishName).append(",").append(goodsInfo.mChineseName).append(",")
						.append(goodsInfo.mPackageName).append(",")
						.append(goodsInfo.mClassName).append(",")
						.append(goodsInfo.mIconPath).append(",")
						.append(goodsInfo.mAction).append(",")
						.append(goodsInfo.mUri).append(",")
						.append(goodsInfo.mPressedIconPath).append("\n");

				fileWriter.write(sb.toString());
			}

		} catch(UnsupportedEncodingException e){
			LogUtil.d(TAG, "saveThirdAppList e=" + e.toString());
		}catch (Exception e) {
			LogUtil.d(TAG, "saveThirdAppList e=" + e.toString());
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch(Exception e) {
					LogUtil.d(TAG, "close filewriter error");
				}
			}
		}

	}
	
	/**
	 * Reads the saved third-party app list; returns null if reading fails.
	 */
	private List<GoodsInfo> getThirdAppList(Context context) {
		// Returns an empty list when no file exists and null on any read or close error;
		// onFinishInflate treats both as "keep the defaults".
		String strFileName = context.getApplicationInfo().dataDir + "/thirdAppList.txt";
		List<GoodsInfo> appList = new ArrayList<GoodsInfo>();
		GoodsInfo mGoodsInfo = null;
		File file = new File(strFileName);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),"UTF-8"));
				String tempString;
				while ((tempString = reader.readLine()) != null) {
					// The limit -1 keeps trailing empty fields, so a line ending in an empty
					// pressed-icon path still splits into eight parts; a line with fewer fields
					// throws an index error, which the catch-all turns into a null result.
					String[] content = tempString.split(",", -1);
					if (content != null && content.length > 0) {
						mGoodsInfo = new GoodsInfo();
						mGoodsInfo.mEnglishName = content[0];
						mGoodsInfo.mChineseName = content[1];
						mGoodsInfo.mPackageName = content[2];
						mGoodsInfo.mClassName = content[3];
						mGoodsInfo.mIconPath = content[4];
						mGoodsInfo.mAction = content[5];
						mGoodsInfo.mUri = content[6];
						mGoodsInfo.mPressedIconPath = content[7];
						// The component is rebuilt from the package and class fields rather than
						// stored in the file.
						mGoodsInfo.mComName = new ComponentName(mGoodsInfo.mPackageName, mGoodsInfo.mClassName);
						appList.add(mGoodsInfo);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				appList = null;
				LogUtil.d(TAG, "load track list from file error");
			} catch(IOException e) {
				appList = null;
				LogUtil.d(TAG, "load track list from file error");
			} catch(Exception e) {
				appList = null;
				LogUtil.d(TAG, "load track list from file error");
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						LogUtil.d(TAG, "close reader error");
						// A failed close discards the whole list even when every line was read.
						appList = null;
					}
				}
			}
		} 
		
		return appList;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Defaults fill mGoodsList first, and the cached list replaces them only when it is
		// non-empty.
		XmlHelper.getDefaultThirdApps(mWholeContext, mGoodsList, mDefaultAppList);
		List<GoodsInfo> thirdAppList = getThirdAppList(mWholeContext);
		if (thirdAppList != null && thirdAppList.size() > 0) {
			mGoodsList.clear();
			mGoodsList.addAll(thirdAppList);
		}
		
		GridView galley = (GridView) findViewById(R.id.offline_gallery);
		

		mUpdate = (RelativeLayout) findViewById(R.id.update_app);
		// The adapter receives the shared mGoodsList instance and the update panel view.
		mGoodsAdapter = new ThirdAppAdapter(mWholeContext, mGoodsList,mUpdate);
 		galley.setAdapter(mGoodsAdapter);

 		mBar = (ProgressBar) findViewById(R.id.update_progress);
 		mButton = (Button) findViewById(R.id.update_button);
 		mButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Clicking swaps the button for the progress bar before loadThirdApps rechecks the
				// network and version conditions.
				mButton.setVisibility(View.GONE);
				mBar.setVisibility(View.VISIBLE);
				loadThirdApps();
			}
 			
 		});
 		
 		// The automatic fetch at inflation uses the same two conditions that loadThirdApps checks
 		// again.
 		if (AppConfig.getInstance().isEnableNetwork()) {
	 		if (isNeedToUpdate()) {
	 			loadThirdApps();
	 		}
 		}
	}
	/**
	 * Called on the fetch worker thread, and the result is sent as the icon size. A density above
	 * 3.0 reaches the last branch, and one between buckets, such as 1.75, matches none and keeps
	 * the initial value.
	 */
	private String getIconSize() {
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		float density = dm.density;
		Log.d("NativeLayout", "density ==" + density);

		// every density bucket currently uses the same icon size
		String size = "144*144";
		if (MusicUtils.isfloatEqual(MDPI_DENSITY, density) || MusicUtils.isfloatEqual(HDPI_DENSITY, density)) {
			size = "144*144";
		} else if (MusicUtils.isfloatEqual(XHDPI_DENSITY, density)) {
			size = "144*144";
		} else if ((XXHDPI_DENSITY < density) || MusicUtils.isfloatEqual(XXHDPI_DENSITY, density)){
			size = "144*144";
		}
		
		return size;
	}
	private void updateAppDisplay(int visible) {
		Log.d("NativeLayout","visible ==" + visible);
		mUpdate.setVisibility(visible);
	}
	private void loadThirdApps() {
		if (AppConfig.getInstance().isEnableNetwork() && 
				isNeedToUpdate()) {
			mNeedToUpdate = true;
			mNewThirdAppVersion = MusicPreference.getThirdAppNewVersion(mWholeContext);
			getThirdAppFromServer((SettingActivity) mWholeContext);
		}
	}
	/**
	 * Returns false only when both stored versions are non-empty and equal ignoring case. For
	 * example, old 1.2 and new 1.2 give false, while old 1.2 and new 1.3 give true, as does an
	 * empty stored version.
	 */
	private boolean isNeedToUpdate() {
		boolean needToUpdate = true;
		String oldVersion = MusicPreference.getThirdAppVersion(mWholeContext);
		String newVersion = MusicPreference.getThirdAppNewVersion(mWholeContext);
		Log.d("NativeLayout", "newVersion ==" + newVersion  + "," + "oldVersion== " + oldVersion);
		if ((!oldVersion.equals("")) && (!newVersion.equals("")) && (oldVersion.equalsIgnoreCase(newVersion))) {
			needToUpdate = false;
		}	
		return needToUpdate;
	}
	/**
	 * Created along with the view, so its messages run on the thread that built the view; the
	 * worker threads post here.
	 */
	private Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Dispatch uses arg1, not what; 200 is the server-result code.
			switch(msg.arg1) {
			case 200: {
				// Copying into a new list keeps mThirdAppList and mGoodsList from sharing the
				// worker's list object.
				List<GoodsInfo> list = new ArrayList<GoodsInfo>();
				if(msg.obj != null)
				{
					list.addAll((List<GoodsInfo>)msg.obj);
				}
				// An empty result hides the update panel and leaves the list and stored version
				// unchanged, so the next check fetches again.
				if ((list != null) && (list.size() > 0)) {
					mThirdAppList.clear();
					mThirdAppList.addAll(list);
					mGoodsList.clear();
					mGoodsList.addAll(list);
					mGoodsAdapter.notifyDataSetChanged();
					// Chaining to UPDATE_THIRD_APP lets server results and image-download
					// completion share one save path.
					Message done = obtainMessage();
					done.arg1 = UPDATE_THIRD_APP;
					sendMessage(done);
				} else {
					Log.d(TAG, "list is null");
					updateAppDisplay(View.GONE);
				}
				
				break;
			}
			case UPDATE_THIRD_APP: {
				Log.d(TAG, "UPDATE_THIRD_APP");
				mGoodsAdapter.notifyDataSetChanged();
				if (mNeedToUpdate) {
					saveThirdAppList(mWholeContext, mThirdAppList);
					// Once the new version is stored, isNeedToUpdate returns false until the
					// newest-version preference changes.
					MusicPreference.saveThirdAppVersion(mWholeContext, mNewThirdAppVersion);
					mNeedToUpdate = false;
				}
				updateAppDisplay(View.GONE);
				break;
			}
			case UPDATE_THIRD_APP_FAIL: {
				Log.d(TAG, "UPDATE_THIRD_APP_FAIL");
				updateAppDisplay(View.GONE);
				
				break;
			}
			default:
				break;
			}
		}
		
	};
	private Context mWholeContext;

	
	
	/**
	 * The network call runs off the UI thread, and its result, possibly null, returns through
	 * mHandle with arg1 200, where a null obj is treated as empty.
	 */
	public void getThirdAppFromServer(final Activity context) {
		new Thread() {

			@Override
			public void run() {
				String screenSize = getIconSize();
				List<GoodsInfo> list = OnlineUtil.getThirdAppList(context, screenSize);
				Message msg = mHandle.obtainMessage();
				msg.arg1 = 200;
				msg.obj = list;
				mHandle.sendMessage(msg);
			}

		}.start();
	}
	
	/**
	 * Runs on the download thread, and only the call that completes the count sends a message. For
	 * example, with 3 needed: 3 loaded copies the list and sends UPDATE_THIRD_APP, while 2 loaded
	 * plus 1 failed sends UPDATE_THIRD_APP_FAIL.
	 */
	private void loadBitmapFromNetwork(Context context, String url, List<GoodsInfo> list, int position, boolean isPressedIcon) {
		String savePath = OnlineUtil.loadBitmapFromNetwork(context.getApplicationInfo().dataDir, url, 0);
		int size = list.size();
		if (savePath == null) {
			mLoadFailImageNumber++;
			Log.d(TAG, "mNeedToLoadImageNumber==" + mNeedToLoadImageNumber + "  mHasLoadedImageNumber ==" + mHasLoadedImageNumber +",mLoadFailImageNumber==" + mLoadFailImageNumber);
			if (mHasLoadedImageNumber + mLoadFailImageNumber == mNeedToLoadImageNumber) {
				Message msg = mHandle.obtainMessage();
				msg.arg1 = UPDATE_THIRD_APP_FAIL;
				mHandle.sendMessage(msg);
			}
			return;
		} 

		mHasLoadedImageNumber++;

		Log.d(TAG, "index=" + position + ", size =" + size);
		// A position past the list end is still counted as loaded but updates no entry.
		if (position < size) {
			if (isPressedIcon) {
				list.get(position).mPressedIconPath = savePath;
			} else {
				list.get(position).mIconPath = savePath;
			}
		}
		Log.d(TAG, "mNeedToLoadImageNumber==" + mNeedToLoadImageNumber + "  mHasLoadedImageNumber ==" + mHasLoadedImageNumber + "  mLoadFailImageNumber==" + mLoadFailImageNumber);
		if (mHasLoadedImageNumber == mNeedToLoadImageNumber) {
			mThirdAppList.clear();
			mThirdAppList.addAll(list);
			mGoodsList.clear();
			mGoodsList.addAll(list);
			Log.d(TAG, "mGoodsList==" + mGoodsList);
			Message msg = mHandle.obtainMessage();
			msg.arg1 = UPDATE_THIRD_APP;
			mHandle.sendMessage(msg);
		} else  if (mHasLoadedImageNumber + mLoadFailImageNumber == mNeedToLoadImageNumber) {
			Message msg = mHandle.obtainMessage();
			msg.arg1 = UPDATE_THIRD_APP_FAIL;
			mHandle.sendMessage(msg);
		}
	}
	/**
	 * Downloads run one after another on a single thread, normal icons first and then pressed
	 * icons; URL i is paired with list entry i. The counters must already total the URLs in both
	 * lists, or no completion message is sent.
	 */
	private void loadThirdAppPic(final Context context, final List<GoodsInfo> list) {
		new Thread() {
			@Override
			public void run() {
				int length = mNeedToLoadIconUrls.size();
				for (int i = 0; i < length; i++) {
					loadBitmapFromNetwork(context, mNeedToLoadIconUrls.get(i), list, i, false);
				}
				
				length = mNeedToLoadPressedIconUrls.size();
				for (int i = 0; i < length; i++) {
					loadBitmapFromNetwork(context, mNeedToLoadPressedIconUrls.get(i), list, i, true);
				}
			}
			
		}.start();
	}

}
