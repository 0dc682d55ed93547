/*
 * Shows a grid of background thumbnails and applies the one the user taps through the app's
 * background service. Tile 0 is the default background, then come images found in SETTED_PATH,
 * then images in DOWNLOAD_PATH, then the built-in drawables named in mSystemBgs, whose last entry
 * is the auto-change tile. onStart rebuilds the two path lists, and MyThread then decodes scaled
 * thumbnails and posts them into mTmpBDs on the UI thread. getBdByPosAndSaveInfo and getSelectPos
 * map between grid positions and stored (type, value) pairs using that same order. The gallery and
 * camera buttons hand a chosen image path to PicCutActivity.
 */
package com.android.music.backgroundcontrol;

import amigo.app.AmigoAlertDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.utils.FilePathUtils;
import com.android.music.utils.FileUtil;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IndividualBgActivity extends MusicBaseActivity
{
    private static final String TAG = "individualbg";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int RESULT_CODE_CAMERA = 1;
    private static final int RESULT_CODE_GALLERY = 0;
    /**
     * Drawable name checked in MyThread; tile 0 is added only if it resolves to a resource.
     */
    private static final String DEFAULTBG = "bg_default_9";
    private static final String PIC_NAME = "user_pic.jpg";
    private RelativeLayout mLayout;
    private ImageButton mBtGallery;
    private ImageButton mBtCamera;
    private ImageButton mBtOnline;
    private GridView mGvMyBg ;
    private BackgroundControlService mBgService;
    /**
     * Not final because initView replaces it with the oversea list. Order matters: a system
     * entry's grid position is 1 + settedLen + downLen + its index, and "bg_auto" must stay last
     * so it lands on the auto-change tile.
     */
    private static  String[] mSystemBgs = {"bg_year_03", "bg_year_04", "bg_year_05", "bg_year_06","bg_year_07",
                         	   "bg_year_08","bg_year_09","bg_year_10","bg_year_11","bg_year_12","bg_color_02","bg_color_03",
                         	 "bg_color_04","bg_color_05","bg_01","bg_02","bg_03","bg_05", "bg_auto"};
    
    /**
     * Same as mSystemBgs without "bg_year_08": 18 entries instead of 19.
     */
    private static final String[] mSystemBgsForOversea = {"bg_year_03", "bg_year_04", "bg_year_05", "bg_year_06","bg_year_07",
        "bg_year_09","bg_year_10","bg_year_11","bg_year_12","bg_color_02","bg_color_03","bg_color_04",
        "bg_color_05","bg_01","bg_02","bg_03","bg_05", "bg_auto"};
    
    private List<String> mMySettedBgs = new ArrayList<String>();//用户设置的图片
    private List<String> mMyDownloadBgs = new ArrayList<String>();//用户下载的图片
    /**
     * Indexes here must match the position arithmetic in getBdByPosAndSaveInfo and getSelectPos.
     * It is null after cancelTmpBDs.
     */
    private List<BitmapDrawable> mTmpBDs;//默认，设置，下载，系统 图片
    private MyThread mMyThread;
    private MyAdapter mAdapter;
    /**
     * Thumbnail size, read from the item layout's params in initView and used when scaling every
     * tile.
     */
    private int mWidth  = 0;
    private int mHeight = 0;
    /**
     * Chooses between "skin" and "background" wording for the title and tile 0 label.
     */
    private static final boolean isLocal = AppConfig.getInstance().getIsLocal();
    
	public static final String BG_PATH = FilePathUtils.MUSIC_PATH + "/.background";
	public static final String DOWNLOAD_PATH = BG_PATH+"/downloadbg";
	public static final String SETTED_PATH = BG_PATH+"/settedbg";
	public static final String CAMERA_PATH = BG_PATH+"/camera";
	
	public static final String USER_ICON_PATH = FilePathUtils.MUSIC_PATH + "/.usericon";
	public static final String USER_ICON_SETTED_PATH = USER_ICON_PATH + "/settedbg";
	public static final String USER_ICON_CAMERA_PATH = USER_ICON_PATH + "/camera";
	
	/**
	 * Fixed output file for camera captures, deleted before each capture.
	 */
	private final static String PIC_PATH = CAMERA_PATH + "/"+PIC_NAME;
	
	/**
	 * Drawable id decoded for tile 0. It is set in onCreate before onStart can start MyThread.
	 */
	private int SHOW_DEFAULTBG;

	private class MyAdapter extends BaseAdapter {
		

		private LayoutInflater mInfalter;
		public MyAdapter(Context context){
			 mInfalter = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// A null list, as after cancelTmpBDs, shows an empty grid.
			return (mTmpBDs == null ? 0 : mTmpBDs.size());
		}

		@Override
		public Object getItem(int position) {
			// Items are never fetched; clicks work from the position stored in the view tag.
			return null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflate and cache child views only for new rows; recycled rows reuse their
			// ViewHolder.
			if(convertView == null){
				convertView = mInfalter.inflate(R.layout.mybackgrounditem, null);
				holder = new ViewHolder();
				holder.iv_flag = (ImageView) convertView.findViewById(R.id.mybg_flag);
				holder.iv_item = (ImageView) convertView.findViewById(R.id.mybg_item);
				holder.tv_text = (TextView)convertView.findViewById(R.id.mybg_text);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			
			if(position < mTmpBDs.size()){
				if(position == 0){
					holder.iv_item.setBackground(mTmpBDs.get(position));
					holder.tv_text.setVisibility(View.VISIBLE);
					if(isLocal){
						holder.tv_text.setText(R.string.defaultskin);
					}else{
						holder.tv_text.setText(R.string.defaultbg);						
					}
				}else{
					holder.iv_item.setBackground(mTmpBDs.get(position));
					// The last loaded tile is labelled as the auto-change option, matching
					// setBackground's last-position check.
					if(position == mTmpBDs.size()-1){
						holder.tv_text.setVisibility(View.VISIBLE);
						holder.tv_text.setText(R.string.auto_changebg);
					}else{
						holder.tv_text.setVisibility(View.GONE);
					}
				}
				// Read back by clickListener to find which tile was tapped.
				holder.iv_item.setTag(position);
				holder.iv_item.setOnClickListener(clickListener);
				
				// getSelectPos queries the service each time a tile is bound, so the check mark
				// follows the stored selection.
				if(position == getSelectPos())
					holder.iv_flag.setVisibility(View.VISIBLE);
				else 
					holder.iv_flag.setVisibility(View.GONE);
			}
				
			return convertView;
		}
		private class ViewHolder{
			ImageView iv_flag;
			ImageView iv_item;
			TextView tv_text;
		}

		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service may not have been ready in onCreate, so it is fetched again on
				// click.
				if (mBgService == null) {
					LogUtil.i(TAG, "-----------mBgService为空0");
					mBgService = ((GnMusicApp) getApplication()).getBgService();
				}

				if (mBgService == null) {
					LogUtil.i(TAG, "-----------mBgService为空1");
				} else {
					int pos = (Integer) v.getTag();

					// Tapping tile 0 while not in default mode, or any other tile while in default
					// mode, switches modes, so showDialog asks for confirmation first. Otherwise
					// the choice is applied at once.
					if (pos == 0) {
						if (!AppConfig.getInstance().getIsDefautBackground()) {
							showDialog(true, pos);
						} else {
							BitmapDrawable bd = getBdByPosAndSaveInfo(pos);
							mBgService.setBgDrawable(bd);
						}
					} else {
						if (AppConfig.getInstance().getIsDefautBackground()) {
							showDialog(false, pos);
						} else {
							setBackground(pos);
						}
					}
					// Rebinds tiles so the check mark moves to the new selection.
					notifyDataSetChanged();
				}
			}
		};
	}
	
	private View.OnClickListener gallery_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try{
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
			 	// When MusicUtils.isEncryptSpaceApp reports the named gallery package for this
			 	// intent, the picker is not started and a toast is shown instead.
			 	boolean isEncryptSpaceApp = MusicUtils.isEncryptSpaceApp("com.obtatec.gallery",intent);
	        	if(isEncryptSpaceApp){
	        		toastForStartGalleryFail();
	        	}else {
	        		startActivityForResult(intent, RESULT_CODE_GALLERY);
				}
			}catch(Throwable t){
				toastForStartGalleryFail();
			}
		}
	};
	private void toastForStartGalleryFail(){
		// The message depends on whether the named gallery app's label equals the photo_album
		// string.
		if (getResources().getString(R.string.photo_album).equals(MusicUtils.getApplacationNameByPackageName(this, "com.obtatec.gallery"))) {
			 Toast.makeText(this, R.string.photo_album_no_run, Toast.LENGTH_SHORT).show();
		}else {
			 Toast.makeText(this, R.string.gallery_no_run, Toast.LENGTH_SHORT).show();
		}
	}
	
	private View.OnClickListener camera_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			File cameraFile = new File(CAMERA_PATH);
			// Create the camera folder if needed; failure is only logged.
			if (!cameraFile.exists() && !cameraFile.mkdirs()) {
				LogUtil.i(TAG, "onCreate");
			}
			cameraFile = new File(PIC_PATH);
			// Remove the previous capture so that onActivityResult's existence check reflects only
			// the new photo.
			if (cameraFile.exists() && !cameraFile.delete()) {
				LogUtil.i(TAG, "onCreate1");
			}
			MusicUtils.capturePicByCamera(IndividualBgActivity.this, PIC_PATH, RESULT_CODE_CAMERA);
		}
	};
	/**
	 * Registered on the online button but does nothing.
	 */
	private View.OnClickListener online_OnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.individualbg);
		// May be null here; the click listener retries.
		mBgService = ((GnMusicApp)getApplication()).getBgService();
		initView();
		// Must be set before onStart runs the loader thread that decodes it.
		SHOW_DEFAULTBG = R.drawable.bg_default_9_tmp;
		initTitle();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Boolean isNeedLoadBg = GnMusicApp.getInstance().getIsNeedLoadBg();
		LogUtil.i(TAG, "onstart------------isNeedLoadBg=:"+isNeedLoadBg);
		if (mTmpBDs!=null) {
			LogUtil.i(TAG, "onstart-------------mTmpBDs == null=:"+mTmpBDs.size());
		}
		// Reload when the app-wide flag asks for it or nothing is loaded yet. The flag is cleared
		// here and set back to true in onDestroy, so the next instance reloads.
		if(isNeedLoadBg||mTmpBDs==null||mTmpBDs.size()==0){
			initBgList();
			GnMusicApp.getInstance().setIsNeedLoadBg(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop the loader before recycling bitmaps it may still be adding.
		if(mMyThread != null)
			mMyThread.cancel();
		
		cancelTmpBDs();
		// 对跟皮肤页面相关boolean标志回归初始值
		GnMusicApp.getInstance().setIsNeedLoadBg(true);
	}
	
	private void initView(){
		// The swap has to happen before any position arithmetic or loading reads mSystemBgs.
		if (AppConfig.getInstance().isOverseaProduct()) {
			mSystemBgs = mSystemBgsForOversea;
		}
		mLayout = (RelativeLayout)findViewById(R.id.bg_background);
		mBtGallery = (ImageButton)findViewById(R.id.bg_gallery);
		final TextView textView1 = (TextView)findViewById(R.id.bg_textView1);
		final TextView textView2 = (TextView)findViewById(R.id.bg_textView2);
		final TextView title = (TextView)findViewById(R.id.tv_my_background);
		mBtCamera = (ImageButton)findViewById(R.id.bg_camera);
		mBtOnline = (ImageButton)findViewById(R.id.bg_onlinebg);
		mGvMyBg = (GridView)findViewById(R.id.bg_gridView);
		
	    String applacationName = MusicUtils.getApplacationNameByPackageName(this, "com.obtatec.gallery");
	        
	    textView1.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
	    textView2.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
	    title.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
		// A null name keeps the layout's own label text.
		if (applacationName != null) {
			textView1.setText(applacationName);
		}
	    
		mAdapter = new MyAdapter(this);
		mGvMyBg.setAdapter(mAdapter);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		// The item is inflated unattached only to read the width and height declared in its XML
		// layout params.
		View v = inflater.inflate(R.layout.mybackgrounditem, null);
		ImageView iv = (ImageView) v.findViewById(R.id.mybg_item);
		mWidth = iv.getLayoutParams().width;
		mHeight = iv.getLayoutParams().height;
		
		mBtGallery.setOnClickListener(gallery_OnClickListener);
		mBtCamera.setOnClickListener(camera_OnClickListener);
		mBtOnline.setOnClickListener(online_OnClickListener);
	}
	
	private void initTitle() {
		TextView title = (TextView)findViewById(R.id.title);
		TextView titleMyBackground = (TextView)findViewById(R.id.tv_my_background);
		if(!isLocal){
			title.setText(R.string.individualbg);
		}else{
			title.setText(R.string.skin);
			titleMyBackground.setText(R.string.myskin);
		}
		ImageButton backBtn = (ImageButton) findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	private void initBgList(){
		// Both path lists must be filled before initTmpBDs starts the thread that reads them.
		initSettedBgs();
		initDownloadBgs();
		initTmpBDs();
	}
	
	
	/**
	 * The positive button persists the new mode both to AppConfig and to MusicPreference, applies
	 * the background, then calls returnHomeActivity(true). Cancel only dismisses.
	 */
	private void showDialog(final boolean isChangeToDefaultBg ,final int position){
		AmigoAlertDialog.Builder builder = new AmigoAlertDialog.Builder(this, 6);
		builder.setTitle(getString(R.string.exchange_bg));
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (isChangeToDefaultBg) {
							AppConfig.getInstance().setIsDefautBackground(true);
							MusicPreference.setIsDefaultBackground(
									GnMusicApp.getInstance(), true);
							// Tile 0 in default mode: saves DEFAULT and passes a null drawable to
							// the service.
							BitmapDrawable bd = getBdByPosAndSaveInfo(position);
							mBgService.setBgDrawable(bd);
						} else {
							AppConfig.getInstance()
									.setIsDefautBackground(false);
							MusicPreference.setIsDefaultBackground(
									GnMusicApp.getInstance(), false);
							setBackground(position);
						}
						dialog.dismiss();
						GnMusicApp.getInstance().returnHomeActivity(true);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		builder.setMessage(isChangeToDefaultBg ? getString(R.string.dialog_msg_change_to_default_bg)
				: getString(R.string.dialog_msg_change_to_color_bg));

		builder.create().show();
	}
	private void setBackground(int position){
		// The last tile is auto mode, saved as ("AUTO", "auto"). Any other position is decoded and
		// saved by getBdByPosAndSaveInfo.
		if (position != mTmpBDs.size() - 1) {
			BitmapDrawable bd = getBdByPosAndSaveInfo(position);
			mBgService.setBgDrawable(bd);
		} else {
			mBgService.setAutoBg();
			mBgService.saveBgInfo("AUTO", "auto");
		}		
	}
	
	/**
	 * Rebuilds the downloaded-path list from a directory listing. Every entry is taken, in
	 * listFiles order, and a missing folder gives an empty list.
	 */
	private void initDownloadBgs(){
		try {
			if(mMyDownloadBgs == null){
				mMyDownloadBgs = new ArrayList<String>();
			}
			mMyDownloadBgs.clear();
			File file = new File(DOWNLOAD_PATH);
			if(file.exists()){
				File[] bgs = file.listFiles();
				if(bgs != null){
					for (int i = 0; i < bgs.length; i++) {
						mMyDownloadBgs.add(bgs[i].getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "cancelTmpBDs: "+e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Same rebuild as initDownloadBgs, for the user-set folder.
	 */
	private void initSettedBgs(){
		try {
			if(mMySettedBgs == null){
				mMySettedBgs = new ArrayList<String>();
			}
			mMySettedBgs.clear();
			File file = new File(SETTED_PATH);
			if(file.exists()){
				File[] bgs = file.listFiles();
				if(bgs != null){
					for (int i = 0; i < bgs.length; i++) {
						mMySettedBgs.add(bgs[i].getAbsolutePath());
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, "cancelTmpBDs: "+e.toString());
			e.printStackTrace();
		}
	}
	
	/**
	 * The previous loader thread is cancelled, the old list is cleared and a new loader thread is
	 * started.
	 */
	private void initTmpBDs(){
		if(mMyThread != null)
			mMyThread.cancel();
		// cancelTmpBDs normally leaves mTmpBDs null, so a fresh list is created below.
		cancelTmpBDs();
		if(mTmpBDs == null){
			mTmpBDs= new ArrayList<BitmapDrawable>();
		}else{
			clearBitmapDrawable(mTmpBDs);
		}
		mMyThread = new MyThread();
		mMyThread.start();
	}
	/**
	 * Recycles all bitmaps, then nulls the list so addTile runnables still queued from a cancelled
	 * thread drop their tiles. Clears the grid.
	 */
	private void cancelTmpBDs(){
		try {
			clearBitmapDrawable(mTmpBDs);
			mTmpBDs = null;
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			Log.i(TAG, "cancelTmpBDs: "+e.toString());
		}
	}

	
	/**
	 * Empties the list from the front. Each drawable's callback is detached and its bitmap
	 * recycled, and null entries are just removed.
	 */
	private void clearBitmapDrawable(List<BitmapDrawable> bds){
		if(bds != null){
			while(bds.size() > 0){
				BitmapDrawable b = bds.get(0);
				if(b == null){
					bds.remove(0);
					continue;
				}
				b.setCallback(null);
				Bitmap bm = b.getBitmap();
				if(bm != null)
					bm.recycle();
				bds.remove(0);
			}
		}
		
	}
	
	private class MyThread extends Thread{
		/**
		 * Volatile because it is set on the UI thread and read both by the worker loop and by the
		 * posted addTile runnables.
		 */
		private volatile boolean isCancel = false;
        /**
         * Application context resources are used to wrap each decoded bitmap.
         */
        Context context=GnMusicApp.getInstance().getApplicationContext();
		public void run() {
			try {
				if(getResourceId(DEFAULTBG) > 0){
					Bitmap b = BitmapFactory.decodeResource(getResources(), SHOW_DEFAULTBG);
					
					b = ImageUtil.getScaledBitmap(b, mWidth, mHeight);
					BitmapDrawable bd = new BitmapDrawable(context.getResources(),b);
					addTile(bd);
					LogUtil.i(TAG, "default-------------mTmpBDs.size:"+mTmpBDs.size());
				}
				// Each loop also stops early once cancel() is called.
				for (int i = 0; i < mMySettedBgs.size() && !isCancel; i++) {
					Bitmap bm = ImageUtil.getScaledPic(mMySettedBgs.get(i), mWidth, mHeight);
					BitmapDrawable bd = new BitmapDrawable(context.getResources(),bm);
					addTile(bd);
					LogUtil.i(TAG, "settedbgs-------------mTmpBDs.size:"+mTmpBDs.size());
				}
				// Refresh after each group so tiles appear while later groups decode.
				notifyAdapter();
				
				for (int i = 0; i < mMyDownloadBgs.size() &&!isCancel; i++) {
					Bitmap bm = ImageUtil.getScaledPic(mMyDownloadBgs.get(i), mWidth, mHeight);
					BitmapDrawable bd = new BitmapDrawable(context.getResources(),bm);
					addTile(bd);
					LogUtil.i(TAG, "downloadbgs-------------mTmpBDs.size:"+mTmpBDs.size());
				}
				notifyAdapter();
				
				for (int i = 0; i < mSystemBgs.length&&!isCancel; i++) {
					Bitmap bm = BitmapFactory.decodeResource(getResources(), getResourceId(mSystemBgs[i]));
					bm = ImageUtil.getScaledBitmap(bm, mWidth, mHeight);
					BitmapDrawable bd = new BitmapDrawable(context.getResources(),bm);
					addTile(bd);
					// Refreshes at i = 0, 6, 12 and 18, with a final refresh after the loop.
					if(i%6 == 0)
						notifyAdapter();
					LogUtil.i(TAG, "mSystemBgs-------------mTmpBDs.size:"+mTmpBDs.size());
				}
			} catch (Throwable t) {
				Log.i(TAG, "MyThread exception"+t.toString());
				t.printStackTrace();
			}
			
			notifyAdapter();
			
		}
		public void cancel(){
			isCancel = true;
		}
		private void addTile(final BitmapDrawable bd){
			// The list is changed only on the UI thread, so the adapter never sees it mid-update.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(!isCancel && mTmpBDs != null)
						mTmpBDs.add(bd);
				}
			});
		}
	}
	
	private void notifyAdapter() {
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if(mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Maps a grid position to a drawable and saves its (type, value) pair. Example with 2 set and
	 * 3 downloaded images: positions 1–2 use set index pos−1, 3–5 use download index pos−3, and 7
	 * gives system index 1, "bg_year_04". Position 0 saves DEFAULT and returns null; out-of-range
	 * positions save nothing and return null.
	 */
	private BitmapDrawable getBdByPosAndSaveInfo(int pos) {
		BitmapDrawable bd = null;
		int settedLen = mMySettedBgs == null ? 0:mMySettedBgs.size();
		int downLen = mMyDownloadBgs == null ? 0:mMyDownloadBgs.size();
		int sysLen = mSystemBgs == null ? 0:mSystemBgs.length;
		
		if (pos >= 1 && pos < 1 + settedLen) {
			bd = ImageUtil.getBitmapDrawableByPath(this, mMySettedBgs.get(pos - 1));
			mBgService.saveBgInfo("SETTED", mMySettedBgs.get(pos - 1));
		} else if (pos >= 1 + settedLen && pos < 1 + settedLen+downLen) {
			bd = ImageUtil.getBitmapDrawableByPath(this, mMyDownloadBgs.get(pos - (1 + settedLen)));
			mBgService.saveBgInfo("DOWNLOAD", mMyDownloadBgs.get(pos - (1 + settedLen)));
		} else if (pos >= 1 + settedLen+downLen && pos < 1 + settedLen+downLen+sysLen ) {
			bd = ImageUtil.getBitmapDrawableById(this,getResourceId(mSystemBgs[pos - (1 + settedLen + downLen)]));
			mBgService.saveBgInfo("SYSTEM", mSystemBgs[pos - (1 + settedLen + downLen)]+"");
		} else if (pos == 0) {
			bd = null;
			mBgService.saveBgInfo("DEFAULT", "bg_default_9");
		}
		return bd;
		
	}
	/**
	 * Inverse of getBdByPosAndSaveInfo. With the example above, ("SYSTEM", "bg_year_04") gives 1 +
	 * 2 + 3 + 1 = 7. AUTO gives the last loaded tile. An unknown type, an unmatched value or any
	 * exception (such as a null service or type) leaves 0.
	 */
	public int getSelectPos(){
		int pos = 0;
		try {
			String picType = mBgService.getPicType();
			String value = mBgService.getPicValue();
			Log.i(TAG, picType+", "+value);
			int settedLen = mMySettedBgs == null ? 0:mMySettedBgs.size();
			int downloadLen = mMyDownloadBgs == null ? 0:mMyDownloadBgs.size();
			int systemLen = mSystemBgs == null ? 0:mSystemBgs.length;
			
			if(picType.equals("AUTO")){
				pos = mTmpBDs.size()-1;
			}else if(picType.equals("SETTED")){
				for (int i = 0; i < settedLen; i++) {
					if(value.equals(mMySettedBgs.get(i))){
						pos = i+1;
						break;
					}
				}
			}else if(picType.equals("DOWNLOAD")){
				for (int i = 0; i < downloadLen; i++) {
					if(value.equals(mMyDownloadBgs.get(i))){
						pos = i + 1 + settedLen;
						break;
					}
				}
			}else if(picType.equals("SYSTEM")){
				for (int i = 0; i < systemLen; i++) {
					if(value.equals(mSystemBgs[i])){
						pos = i + 1 + settedLen + downloadLen;
						break;
					}
				}
			}else{
				pos = 0;
			}
		} catch (Exception e) {
			Log.i(TAG, "getSelectPos: "+e.toString());
		}
		Log.i(TAG, "pos = " + pos);
		return pos;
	}
	private int getResourceId(String name){
		int id = -1;
		if(name != null){
			// getIdentifier returns 0 when no drawable has that name; a null name gives −1. Both
			// fail MyThread's > 0 check.
			id = getResources().getIdentifier(name, "drawable", this.getPackageName());
		}
		return id;
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.i(TAG, "resultCode:"+resultCode);
		switch (requestCode) {
		case RESULT_CODE_GALLERY:
			if (resultCode == RESULT_OK) {
				// The picked content URI is resolved to a file path. With no path, nothing
				// happens.
				String filePath = ImageUtil.getFilePath(this, data.getData());
				LogUtil.i(TAG, "uri:"+data.getData() +";path:"+filePath);
				if (filePath != null) {
					Intent intent = new Intent();
					intent.putExtra("bitmap", filePath);
					intent.setClass(this, PicCutActivity.class);
					startActivity(intent);
				}
			}
			break;
		case RESULT_CODE_CAMERA:
			if (resultCode== RESULT_OK) {
				// A successful camera result still needs the file on disk. Without it, this
				// activity is brought back with CLEAR_TOP and a failure toast is shown.
				if (FileUtil.isExist(PIC_PATH)) {
					Log.i(TAG, "Activity.RESULT_OK = " + resultCode);

					Intent intent = new Intent();
					intent.putExtra("bitmap", PIC_PATH);
					intent.setClass(this, PicCutActivity.class);
					startActivity(intent);
				} else {
					Intent i = new Intent(this, IndividualBgActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);

					Toast.makeText(GnMusicApp.getInstance(),
							R.string.camera_fail, Toast.LENGTH_SHORT).show();
				}
			} else {
				Log.i(TAG, resultCode + "");
			}
			break;
		}
	}
	
	
}
