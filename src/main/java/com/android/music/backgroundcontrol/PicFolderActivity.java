/*
 * Lists every folder holding JPEG or PNG images in the media store as a grid of thumbnails, and a
 * tap opens PicSelectActivity with that folder's image paths. Unless guest mode is on, onCreate
 * starts QueryPicThread. The thread groups the image paths by parent directory into mGroupMap,
 * then builds one ImageFolder per directory, using a thumbnail scaled from its first path. The
 * thread reports each folder and the end of the scan to mHandler, which refreshes the adapter and
 * chooses between progress bar, grid and empty view. A guest-mode broadcast hides the grid or
 * restores it, and onDestroy either cancels the thread or recycles the thumbnails itself.
 */
package com.android.music.backgroundcontrol;

import amigo.app.AmigoActionBar;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PicFolderActivity extends MusicBaseActivity{
	private static final String TAG = "PicFolder";
	/**
	 * Broadcast whose boolean extra "guest_state" tells whether guest mode is now on.
	 */
	private static final String GUEST_MODE_ACTION = "com.android.action.GUEST_MODE_UPDATE";
	/**
	 * Extra key for the tapped folder's ArrayList of image paths; PicSelectActivity reads it with
	 * this same constant.
	 */
	public static final String TAG_PICFILES_PATH = "picfiles";
	/**
	 * Replaced by QueryPicThread with a synchronized list that it appends to off the main thread,
	 * while the adapter reads it on the main thread.
	 */
	private List<ImageFolder> mImageFolders; //查询到的文件夹及其图片列表
	private MyAdapter mAdapter;
	private GridView mGridView;
	private ProgressBar mPBar;
	private View mViewNoFile;
	private QueryPicThread mMyThread;
	
	/**
	 * Entries are only ever added; the guest-mode receiver starts a new query only while this map
	 * is null or empty.
	 */
	private HashMap<String,List<String>> mGroupMap;//文件夹路径与其图片路径列表映射表
	/**
	 * mWidth and mHeight are the item frame's fixed size from picfolder_item, used as the target
	 * size when scaling folder thumbnails.
	 */
	private int mWidth;
	private int mHeight;
	
	private static final int MSG_SCAN_OK = 0;
	private static final int MSG_SCAN_UPDATE = 1;
	/**
	 * Created as the activity is constructed, so messages from the worker thread are handled on
	 * the main thread, where the views may be touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SCAN_OK:
				// The empty-state view appears when no folder was found, or while guest mode is on.
				// This also covers the case where the query returned no cursor.
				boolean isShowInfo = mGroupMap == null || mGroupMap.size() == 0
						|| MusicUtils.isGuestModeEnabled(PicFolderActivity.this);
				setViewVisible(false,isShowInfo);
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				break;
			// Sent once per folder added, so the grid fills in while the progress bar stays up
			// until MSG_SCAN_OK.
			case MSG_SCAN_UPDATE:
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
			default:
				break;
			}
		}
	};
	
	private BroadcastReceiver mGuestChangeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(GUEST_MODE_ACTION.equals(action)){
				boolean state = (Boolean) intent.getExtra("guest_state");
				// Guest mode on: only the views change; loaded folders and thumbnails are kept.
				if(state){
					setViewVisible(false, true);
				}else{
					// Nothing loaded yet, for example because guest mode was on at start and no
					// query ran, so the scan starts now; otherwise the kept grid is shown again.
					if(mGroupMap == null || mGroupMap.size() == 0){
						startQueryPic();
					}else{
						setViewVisible(false,false);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picfloder);

		initView();
		initTitle();
		if(!MusicUtils.isGuestModeEnabled(this)){
			startQueryPic();
		}else{
			setViewVisible(false, true);
		}
		registerGuestReceive();
	};
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A thread still tracked here sees the cancel flag and recycles the thumbnails it built;
		// only when no thread is pending are they recycled directly.
		if(mMyThread != null){
			mMyThread.cancel();
		}else{
			clearImageFolderList();
		}
		unregisterReceiver(mGuestChangeReceiver);
	}


	private void initView(){
		mGridView = (GridView)findViewById(R.id.pf_gridView);
		mPBar = (ProgressBar)findViewById(R.id.pf_progressBar);
		mViewNoFile = findViewById(R.id.pf_info);
		mAdapter = new MyAdapter(this);
		mGridView.setAdapter(mAdapter);
		LayoutInflater inflater = LayoutInflater.from(this);
		// One item layout is inflated only to read its frame's fixed width and height from the
		// layout params.
		FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.picfolder_item, null)
				.findViewById(R.id.pf_framelayout);
		mWidth = layout.getLayoutParams().width;
		mHeight = layout.getLayoutParams().height;
	}


	private void initActionBar() {
		AmigoActionBar actionBar = getAmigoActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.individualbg);
        actionBar.setLogo(R.drawable.icon_back);
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.color_bar));
        actionBar.show();
	}
	
	private void initTitle(){
        ((TextView) findViewById(R.id.title)).setText(R.string.individualbg);
        ImageButton btn = (ImageButton) findViewById(R.id.back);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	

	
	/**
	 * pb wins over info: pb shows the progress bar over the grid so items appear as they load,
	 * info shows only the empty view, and neither shows only the grid.
	 */
	private void setViewVisible(boolean pb,boolean info){
		try {
			if(pb){
				mPBar.setVisibility(View.VISIBLE);
				mViewNoFile.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}else if(info){
				mPBar.setVisibility(View.GONE);
				mViewNoFile.setVisibility(View.VISIBLE);
				mGridView.setVisibility(View.GONE);
			}else{
				mPBar.setVisibility(View.GONE);
				mViewNoFile.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The progress bar is shown even when a scan is already running, but a second thread is
	 * started only if the last one has finished.
	 */
	private void startQueryPic(){
		setViewVisible(true, false);
		if(mMyThread != null && mMyThread.isAlive()){
			return;
		}
		mMyThread = new QueryPicThread();
		mMyThread.start();
	}
	
	
	private void registerGuestReceive() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GUEST_MODE_ACTION);
		registerReceiver(mGuestChangeReceiver, filter);
		
	}
	
	private void clearImageFolderList(){
		clearTmpImageFolderlist(mImageFolders);
		mImageFolders = null;
	};
	
	/**
	 * Recycles each folder's thumbnail bitmap and detaches its callback, then empties the list in
	 * place so the adapter sees size zero; an entry that throws is logged and skipped so the rest
	 * are still freed.
	 */
	private void clearTmpImageFolderlist(List<ImageFolder> folders2delete){
		if(folders2delete != null){
			for(int i=0;i<folders2delete.size();i++){
				try {
					BitmapDrawable bd = folders2delete.get(i).bitmapdrawable;
					Bitmap bm = bd.getBitmap();
					bd.setCallback(null);
					if(bm != null){
						bm.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			folders2delete.clear();
		}
	}
	
	private class QueryPicThread extends Thread{
		private Context context;
		ContentResolver mContentResolver ;
		/**
		 * volatile so that cancel() on the main thread is seen by the loop in fillImageFolderList.
		 */
		private volatile boolean isCancel;
		public QueryPicThread() {
			context = GnMusicApp.getInstance().getApplicationContext();
			mContentResolver = context.getContentResolver();
			isCancel = false;
		}
		
		@Override
		public void run() {
			Uri filesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			//查询Image类型数据库的内容
			String whereClause = "mime_type=? or mime_type=?";
			String[] selectionArgs = {"image/jpeg","image/png"};
			Cursor cursor = mContentResolver.query(filesUri, null, whereClause, selectionArgs, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
			if(cursor == null){
				// With no cursor the map stays null, so MSG_SCAN_OK shows the empty view.
				mHandler.sendEmptyMessage(MSG_SCAN_OK);
			}else{

				// DATA holds each image's absolute file path, the source for both the folder key
				// and the thumbnail.
				int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					fillHashMap(cursor,data);
				}
				cursor.close();
				fillImageFolderList();
				// On cancel neither a message is sent nor mMyThread cleared; fillImageFolderList
				// has already freed the partial list.
				if(!isCancel){
					mHandler.obtainMessage(MSG_SCAN_OK).sendToTarget();
					mMyThread = null;
				}
			}
		}
		
		private void fillHashMap(Cursor cursor,int data) {
			if(PicFolderActivity.this.mGroupMap == null){
				PicFolderActivity.this.mGroupMap = new HashMap<String,List<String>>();
			}
			if(cursor != null){
				String absPath = cursor.getString(data);
				File file = new File(absPath);
				File parentFile = file.getParentFile();
				// The parent directory is the group key, e.g. "/sdcard/DCIM/Camera/a.jpg" goes
				// under "/sdcard/DCIM/Camera".
				String key = parentFile.getPath();
				if(PicFolderActivity.this.mGroupMap.containsKey(key)){
					PicFolderActivity.this.mGroupMap.get(key).add(absPath);
				}else{
					List<String> mFloderFiles = new ArrayList<String>();
					mFloderFiles.add(absPath);
					PicFolderActivity.this.mGroupMap.put(key, mFloderFiles);
				}
			}
		}
		
		private void fillImageFolderList(){
			if(PicFolderActivity.this.mGroupMap != null){
				// The previous list's thumbnails are recycled before the list is replaced.
				if(PicFolderActivity.this.mImageFolders != null){
					clearImageFolderList();
				}
				PicFolderActivity.this.mImageFolders = Collections.synchronizedList(new ArrayList<ImageFolder>());
				Iterator iter = PicFolderActivity.this.mGroupMap.entrySet().iterator(); 
				while (iter.hasNext()) { 

					// Checked before each folder, so after a cancel at most the thumbnail already
					// being decoded is finished.
					if(isCancel){
						break;
					}
					Map.Entry entry = (Map.Entry) iter.next(); 
					ImageFolder ifolder = new ImageFolder();
					String path = (String) entry.getKey();
					List<String> value = (List<String>) entry.getValue();
					// The display name is the last path segment, e.g. "Camera" for
					// "/sdcard/DCIM/Camera".
					ifolder.name = new File(path).getName();
					ifolder.path = path;
					// Every list in the map holds at least one path, since fillHashMap creates a
					// list only together with its first entry.
					ifolder.bitmapdrawable = getBitmapDrawableByPath(value.get(0));
					PicFolderActivity.this.mImageFolders.add(ifolder);
					
					mHandler.obtainMessage(MSG_SCAN_UPDATE).sendToTarget();
				}
				// The thumbnails built before the cancel are freed here, because no one else
				// releases them.
				if(isCancel){
					clearTmpImageFolderlist(PicFolderActivity.this.mImageFolders);
				}

			}
		}
		
		/**
		 * Decodes the image scaled to the item frame size, so each cover fits its grid cell.
		 */
		private BitmapDrawable getBitmapDrawableByPath(String path){
			Bitmap b = ImageUtil.getScaledPic(path,mWidth,mHeight);
			return new BitmapDrawable(context.getResources(), b);
		}
		
		public void cancel(){
			isCancel = true;
		}
	}
	
	
	/**
	 * One grid cell: shown name, directory path (the key back into mGroupMap) and cover thumbnail.
	 */
	private static class ImageFolder{
		String name;
		String path;
		BitmapDrawable bitmapdrawable;
	}
	
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mInfalter;
		
		public MyAdapter(Context context) {
			super();
			this.mInfalter = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			Log.i(TAG, "getcount " + (mImageFolders != null ? mImageFolders.size() : 0) );
			return mImageFolders != null ? mImageFolders.size() : 0;
		}
		

		@Override
		public Object getItem(int position) {
			return mImageFolders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = this.mInfalter.inflate(R.layout.picfolder_item, null);
				holder.image = (ImageView)convertView.findViewById(R.id.pf_item_imageView);
				holder.text = (TextView)convertView.findViewById(R.id.pf_item_text);
				holder.layout = (FrameLayout)convertView.findViewById(R.id.pf_framelayout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The list can grow between getCount and this call, so only positions within its
			// current size are filled.
			if(position < mImageFolders.size()){
				ImageFolder folder = mImageFolders.get(position);
				holder.image.setBackground(folder.bitmapdrawable);
				holder.text.setText(folder.name);
				// The position is stored on the frame so that the single shared listener can tell
				// which folder was tapped.
				holder.layout.setTag(Integer.valueOf(position));
				holder.layout.setOnClickListener(onClickListener);
			}
			return convertView;
		}

		private class ViewHolder{
			ImageView image;
			TextView text;
			FrameLayout layout;
		}
		
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pos = (Integer) v.getTag();
				Intent intent = new Intent();
				// The folder path looks up the full path list in mGroupMap; the cast holds because
				// fillHashMap stores only ArrayLists.
				intent.putStringArrayListExtra(TAG_PICFILES_PATH, (ArrayList<String>) mGroupMap.get(mImageFolders.get(pos).path));
				intent.setClass(PicFolderActivity.this, PicSelectActivity.class);
				startActivity(intent);
			}
		};
	}
	

		/* 截获手机/设备按键的发送 
	     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)*/	
		@Override  
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;
			// Back finishes the activity directly and reports the key as not handled.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	finish();
		    	return result;
			}
		    return super.onKeyDown(keyCode, event);
	    }	
}
