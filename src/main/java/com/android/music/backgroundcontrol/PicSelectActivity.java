/*
 * Shows the images passed in by PicFolderActivity as a grid of thumbnails, and a tap opens
 * PicCutActivity with that image's path. Unless guest mode is on, onCreate reads the path list
 * from the intent and calls fillPicBDs. fillPicBDs starts MyThread, which scales each path to the
 * item frame size and appends a BitmapDrawable to mPicBDs. The thread reports each image and the
 * end of loading to mHandler, which refreshes the adapter and picks the visible view. Paths that
 * fail to load are removed, so grid positions map to mFilePaths. The activity's monitor guards
 * mMyThread between onDestroy, fillPicBDs and the thread's end, which decides who recycles the
 * bitmaps.
 */
package com.android.music.backgroundcontrol;

import amigo.app.AmigoActionBar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.ImageUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PicSelectActivity extends MusicBaseActivity{
	/**
	 * The click handler relies on index i here matching drawable i in mPicBDs.
	 */
	private List<String> mFilePaths;
	/**
	 * Published by MyThread as a synchronized list before loading starts, so the grid can show
	 * images as they arrive.
	 */
	private List<BitmapDrawable> mPicBDs;
	private MyAdapter mAdapter;
	private GridView mGridView;
	private RelativeLayout mLayout;
	/**
	 * Read and written under the activity's monitor.
	 */
	private MyThread mMyThread;
	private ProgressBar mPBar;
	private View mViewNoFile;
	
	private int mWidth;
	private int mHeight;
	
	private static final String GUEST_MODE_ACTION = "com.android.action.GUEST_MODE_UPDATE";
	
	private static final int MSG_TRANSFORM_END = 0;
	private static final int MSG_TRANSFORM_UPDATE = 1;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TRANSFORM_END:
				// The empty-state view appears when no drawable was built, including when no paths
				// were passed in, or while guest mode is on.
				boolean isShowInfo = mPicBDs == null || mPicBDs.size() == 0
						|| MusicUtils.isGuestModeEnabled(PicSelectActivity.this);
				setViewVisible(false, isShowInfo);
				if(mAdapter != null){
					mAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_TRANSFORM_UPDATE:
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
				if(state){
					setViewVisible(false, true);
				}else{
					// Nothing loaded, for example when guest mode was on at start, so loading
					// begins; otherwise the kept grid is shown again.
					if(mPicBDs == null || mPicBDs.size() == 0){
						fillPicBDs();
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
		setContentView(R.layout.picselect);
		parseIntent();
		initView();
        initTitle();
        if(!MusicUtils.isGuestModeEnabled(this)){
        	fillPicBDs();
        }else{
			setViewVisible(false, true);
		}
        registerGuestReceive();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This shares the thread's end block's lock: either the thread is still tracked and cancel
		// makes it free its own drawables, or it has finished and they are freed here.
		synchronized (this) {
			if(mMyThread != null){
				mMyThread.cancel();
			}else{
				clearPicBDs();
			}
			mMyThread = null;
		}
		unregisterReceiver(mGuestChangeReceiver);
	}


	private void parseIntent(){
		// Null when the extra is missing, in which case MyThread only sends MSG_TRANSFORM_END and
		// the empty view is shown.
		mFilePaths = getIntent().getStringArrayListExtra(PicFolderActivity.TAG_PICFILES_PATH);
	}
	
	private void initView(){
		mLayout = (RelativeLayout)findViewById(R.id.ps_background);
		mGridView = (GridView)findViewById(R.id.ps_gridView);
		mPBar = (ProgressBar)findViewById(R.id.ps_progressBar);
		mViewNoFile = findViewById(R.id.ps_info);
		mAdapter = new MyAdapter(this);
		mGridView.setAdapter(mAdapter);
		LayoutInflater inflater = LayoutInflater.from(this);
		FrameLayout layout = (FrameLayout)inflater.inflate(R.layout.picselect_item, null)
				.findViewById(R.id.ps_framelayout);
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

	private void registerGuestReceive() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GUEST_MODE_ACTION);
		registerReceiver(mGuestChangeReceiver, filter);
		
	}
	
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
	 * Recycles the current drawables, then cancels any tracked thread and starts a new one under
	 * the lock.
	 */
	private void fillPicBDs(){
		clearPicBDs();
		setViewVisible(true, false);
		synchronized (this) {
			if(mMyThread != null){
				mMyThread.cancel();
			}
			mMyThread = new MyThread();
			mMyThread.start();
		}
	}
 
	
	private void clearPicBDs(){
		clearBitmapDrawables(mPicBDs);
		mPicBDs = null;
	}
	
	private void clearBitmapDrawables(List<BitmapDrawable> bds2delete){
		if(bds2delete != null){
			for(int i=0;i<bds2delete.size();i++){
				try {
					BitmapDrawable bd = bds2delete.get(i);
					bd.setCallback(null);
					// A drawable whose bitmap is null throws here; the catch logs it and moves on
					// to the next drawable.
					bd.getBitmap().recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			bds2delete.clear();
		}
	}
	
	private class MyThread extends Thread{
		private Context context;
		private boolean isCancel;
		public MyThread() {
			super();
			context = GnMusicApp.getInstance().getApplicationContext();
			isCancel = false;
		}
		
		@Override
		public void run() {
			try {
				if (mFilePaths == null) {
					mHandler.obtainMessage(MSG_TRANSFORM_END).sendToTarget();
				}else {
					List<BitmapDrawable> picBDs = Collections.synchronizedList(new ArrayList<BitmapDrawable>());
					mPicBDs = picBDs;
					// The loop stops at the first check after cancel(), leaving the drawables
					// built so far for the block below.
					for (int i = 0; i < mFilePaths.size() && !isCancel; i++) {
						try {
							Bitmap bm  = ImageUtil.getScaledPic(mFilePaths.get(i),mWidth,mHeight);
							BitmapDrawable bd = new BitmapDrawable(context.getResources(), bm);
							picBDs.add(bd);
							mHandler.obtainMessage(MSG_TRANSFORM_UPDATE).sendToTarget();
						} catch (Throwable e) {
							// drop the failed path so paths stay aligned with the drawables
							mFilePaths.remove(i);
							// Stepping back re-reads slot i, which now holds the next path: for
							// paths a, b, c with b failing, b is removed at 1, i returns to 0 and
							// then 1, which is now c.
							i--;
							Log.i("PicSelect", "MyThread exception1" + e.toString());
							e.printStackTrace();
						}
					}
					// This is the same lock as onDestroy and fillPicBDs, so a cancel and this
					// check cannot interleave.
					synchronized (PicSelectActivity.this) {
						if(isCancel){
							clearBitmapDrawables(picBDs);
						}else{
							mHandler.obtainMessage(MSG_TRANSFORM_END).sendToTarget();
							// Cleared only if this is still the current thread, since fillPicBDs
							// may already have replaced it.
							if(mMyThread == this){
								mMyThread = null;
							}
						}
					}
				}
			} catch (Throwable e) {
				Log.i("PicSelect", "MyThread exception2" + e.toString());
				e.printStackTrace();
			}
		}
		
		public void cancel(){
			isCancel = true;
		}
	}
	
	private class MyAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public MyAdapter(Context context) {
			super();
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mPicBDs == null ? 0 : mPicBDs.size();
		}

		@Override
		public Object getItem(int position) {
			return mPicBDs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = this.mInflater.inflate(R.layout.picselect_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.ps_item_imageView);
				holder.layout = (FrameLayout)convertView.findViewById(R.id.ps_framelayout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// The list can grow after getCount, so only positions within its current size are
			// filled.
			if(position < mPicBDs.size()){
				Drawable bd = mPicBDs.get(position);
				holder.image.setBackground(bd);
				holder.layout.setTag(Integer.valueOf(position));
				holder.layout.setOnClickListener(onClickListener);
			}
			return convertView;
		}

		private class ViewHolder{
			ImageView image;
			FrameLayout layout;
		}
		
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				int pos = (Integer) v.getTag();
				// The extra named "bitmap" carries the file path string, not an image.
				String path = mFilePaths.get(pos);
				intent.putExtra("bitmap", path);
				intent.setClass(PicSelectActivity.this, PicCutActivity.class);
				startActivity(intent);
			}
		};
	}
	
}
