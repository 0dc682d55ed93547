/*
 * Lets the user crop a picture, whose file path arrives in the launching intent, either into the
 * app's custom background or into a round user avatar, as the "isUserIcon" extra selects. onCreate
 * reads the intent, inflates one of two layouts, and initView loads the bitmap into the
 * PicCutView, with a worker blurring a small copy into the window background in background mode.
 * Confirming snapshots the view's scale and offset and starts CutPicThread, which crops, writes
 * JPEG files under IndividualBgActivity's paths and posts the saved path to mHandler. The handler
 * then applies the background through BackgroundControlService, or uploads the icon path, and
 * finishes.
 */
package com.android.music.backgroundcontrol;

import amigo.app.AmigoAlertDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.identifysong.ClickUtils;
import com.android.music.utils.BlurBitmapParam;
import com.android.music.utils.BlurBitmapUtils;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Loginer;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.OnlineUtil;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.NameValuePair;

public class PicCutActivity extends MusicBaseActivity{
	
	private static final int MSG_SAVE_OK = 0;
	private static final int USER_ICON_SAVE_OK = MSG_SAVE_OK + 1;
	private String TAG = "PicCut";
	private static final String PIC_NAME = "user_pic.jpg";
	private static final String CAMERA_PIC_PATH = IndividualBgActivity.CAMERA_PATH + "/" + PIC_NAME;
	private String PRE_SAVE_NAME="user_set";
	private String USER_ICON_NAME = "_user_icon.jpg";
	private String USER_ICON_BG_NAME = "_user_icon_bg.jpg";
	private String SUFFIX_SAVE_NAME=".jpg";
	/**
	 * Background crops always overwrite this single file, "user_set.jpg".
	 */
	private String SAVE_NAME=PRE_SAVE_NAME+SUFFIX_SAVE_NAME;
	public static final String BITMAP_TAG = "bitmap";
	private PicCutView mCutView;
	private Bitmap mBitmap;
	private TextView mCancel;
	private TextView mSure;
	private String mPicPath;
	/**
	 * Type codes passed to saveBitmapToFile to choose the destination file.
	 */
	private static int BACKGROUND = 0;
	private static int USER_ICON = BACKGROUND + 1;
	private static int USER_ICON_BG = USER_ICON + 1;
	private String mUid = null;
	
	/**
	 * Set true at the start of CutPicThread.run and cleared in its finally block;
	 * cutAndSavaUploadPic starts no thread while it is true.
	 */
	private AtomicBoolean sIsCutThreadRunning = new AtomicBoolean(false);
	private boolean isUserIcon = false;
	private BackgroundControlService mBgService;
	private String mUserIconUpdateUrl;
	/**
	 * Screen size in pixels, filled only in icon mode, used to place the circle and to give the
	 * icon's background strip the screen's aspect ratio.
	 */
	private float mPwid;
	private float mPheight;
	private String mIconpath;
    private BitmapDrawable mBlurBd;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent();
		// parseIntent must run first because isUserIcon picks the layout.
		if (!isUserIcon){
			setContentView(R.layout.piccut);
		}else{
			setContentView (R.layout.activity_pic_cut_icon);  
		}
		mLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		mBgService = ((GnMusicApp)getApplication()).getBgService();
		if (isUserIcon) {
			try {
				// If building the URL throws, mUserIconUpdateUrl stays null.
				mUserIconUpdateUrl = OnlineUtil.getTestOrProductAps()+ "/music/acc/userInfoUpdate.do?v=" + OnlineUtil.getVerCode(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Screen metrics must be read before setCirclePosition uses them.
			getPhoneWidAndHeight();
			// In icon mode the cut view is found here; initView looks it up only in background
			// mode.
			mCutView = (PicCutView) findViewById(R.id.pv_icon_cutview);
			mCutView.setIsUserIcon(isUserIcon);
			mCutView.setCirclePosition(mPwid,mPheight);
		}
		initView();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mBitmap != null && !mBitmap.isRecycled()) {
				mBitmap.recycle();
			}
			// Clearing the callback detaches the drawable from the view it was set on before its
			// bitmap is recycled.
			if (mBlurBd != null) {
				mBlurBd.setCallback(null);
				mBlurBd.getBitmap().recycle();
			}
		} catch (Exception e) {
			Log.i(TAG, "onDestroy: "+e.toString());
			e.printStackTrace();
		}
	}
	
	private void parseIntent(){
		Intent intent = getIntent();
		isUserIcon = intent.getBooleanExtra("isUserIcon", false);
		mPicPath = intent.getStringExtra(BITMAP_TAG);
	}
	
	private void initView(){
		if (!isUserIcon) {
			mCutView = (PicCutView) findViewById(R.id.pc_cutview);
			mCancel = (TextView) findViewById(R.id.pc_cancel);
			mSure = (TextView) findViewById(R.id.pc_sure);
			mSure.setOnClickListener(sure_OnClickListener);
			mCancel.setOnClickListener(cancel_OnClickListener);
		}else {
			Button cancle = (Button) findViewById(R.id.bt_cancel);
			Button cut = (Button) findViewById(R.id.bt_cut);
			cancle.setOnClickListener(cancel_OnClickListener);
			cut.setOnClickListener(sure_OnClickListener);
			mLayout.setBackgroundColor(Color.BLACK);
		}
		// This one bitmap is both displayed and used as the crop source by CutPicThread.
		mBitmap = ImageUtil.getSuitableBmpFromFilePath(mPicPath);
		mCutView.setBitmap(mBitmap);
		if (!isUserIcon) {
			new MyThread().start();
		}
	}
	
    private View.OnClickListener sure_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// ClickUtils.isDoubleClick filters rapid repeat taps.
			if(!ClickUtils.isDoubleClick()){
				if(isUserIcon){
					// Icon mode ends in an upload, so the crop is queued through NetworkGuard;
					// background mode crops at once.
					NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true,true,new Runnable() {
						public void run() {
							cutAndSavaUploadPic();
						}
					}));
				}else{
					cutAndSavaUploadPic();
				}
			}
			
		}
	};
	
    private void cutAndSavaUploadPic() {
        // The view's state is read here on the UI thread and handed to the worker, so the worker
        // never touches the view.
        if(!sIsCutThreadRunning.get()){
            float s = mCutView.getScale();
            float x = mCutView.getMoveX();
            float y = mCutView.getMoveY();
            int w = mCutView.getCutRectWidth();
            int h = mCutView.getCutRectHeight();
            new CutPicThread(this,s, x, y, w, h).start();
        }
    }

	private View.OnClickListener cancel_OnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
		}
	};
	

	private class CutPicThread extends Thread{
		
		private float scale;
		private float moveX;
		private float moveY;
		private int cutW;
		private int cutH;
		private int width;
		private int height;
		
		public CutPicThread(Context context, float s, float x, float y, int w, int h) {
			scale = s;
			moveX = x;
			moveY = y;
			cutW = w;
			cutH = h;
			DisplayMetrics displayMetrics = new DisplayMetrics();
			((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			// The crop box in bitmap pixels is taken as 75% of the screen divided by the zoom
			// scale; a 1080x1920 screen at scale 2 gives 405x720. cutW and cutH are only logged.
			width = (int) (displayMetrics.widthPixels * 0.75F / scale);
			height = (int) (displayMetrics.heightPixels * 0.75F / scale);
		}
		
		@Override
		public void run() {
			try {
				sIsCutThreadRunning.set(true);
				if (!isUserIcon) {
					int w = mBitmap.getWidth();
					int h = mBitmap.getHeight();
					
					LogUtil.i(TAG, "==================CutPicThread/run()/w = " + w + "/width=" + width + "/moveX=" + moveX + "/cutW=" + cutW + "&h = " + h + "/height="+height + "/moveY=" + moveY + "/cutH=" + cutH);
					// Start from the bitmap's centre minus half the box, shifted by the view
					// offset converted to bitmap pixels; w=1000, width=405, moveX=100, scale 2
					// gives 297.5-50, so x=247.
					int x = (int) ((w - width) / 2.0F - moveX / scale);
					int y = (int) ((h - height) / 2.0F - moveY / scale);
					// The box is capped at the bitmap size and clamped inside the bitmap's edges.
					if(x < 0) {
						x = 0;
					}
					if(y < 0) {
						y = 0;
					}
					if(height > h) {
						height = h;
					}
					if(width > w) {
						width = w;
					}
					// These edge clamps come after the size caps, so w-width is never negative.
					if(x > w - width) {
						x = w - width;
					}
					if(y > h - height) {
						y = h - height;
					}
					Bitmap bmp = Bitmap.createBitmap(mBitmap, x, y,width,height);
					String name = saveBitmapToFile(bmp, BACKGROUND);
					if (bmp != null) {
						bmp.recycle();
					}
					// name is null when saving failed; the handler then does nothing.
					mHandler.obtainMessage(MSG_SAVE_OK, name).sendToTarget();
				}else {
					// The circle radius is 150dp; the square side is its diameter in bitmap
					// pixels, capped to the shorter bitmap side. With radius 450px, scale 1.5 and
					// an 800x1200 bitmap, side is 600 and x is 400-300-moveX/1.5, then clamped.
					int radius = DisplayUtils.dip2px(GnMusicApp.getInstance(), 150);
					int x = (int) (mBitmap.getWidth()/2.0 - radius / scale - moveX / scale);
					int y = (int) (mBitmap.getHeight()/2.0 - radius / scale - moveY / scale);
					int side = Math.min((int) (radius*2 / scale), Math.min(mBitmap.getWidth(), mBitmap.getHeight()));
					x = Math.max(0, Math.min(x, mBitmap.getWidth() - side));
					y = Math.max(0, Math.min(y, mBitmap.getHeight() - side));
					Bitmap tmpBitmap = Bitmap.createBitmap(mBitmap, x, y, side, side);
					Bitmap iconBitmap = ImageUtil.imageCompress(tmpBitmap, Bitmap.CompressFormat.JPEG, 30);
					String name = saveBitmapToFile(iconBitmap, USER_ICON);
					// Narrows the square to the screen's aspect ratio: a 600px icon on a 1080x1920
					// screen gives bgWidth 337, cut from x=131.
					int bgWidth = (int) (iconBitmap.getWidth() * mPwid / mPheight);
					Bitmap bgBitmap = Bitmap.createBitmap(iconBitmap, (iconBitmap.getWidth()-bgWidth)/2, 0, bgWidth, iconBitmap.getHeight());
					LogUtil.i(TAG, "获取图片开始bgBitmap---------"+bgBitmap);
					tmpBitmap.recycle();
					iconBitmap.recycle();
					saveBitmapToFile(bgBitmap, USER_ICON_BG);
					bgBitmap.recycle();
					mHandler.obtainMessage(USER_ICON_SAVE_OK, name).sendToTarget();
				}
			} catch (Throwable e) {
				Log.i(TAG, "CutPicThread: "+e.toString());
			}finally{
				sIsCutThreadRunning.set(false);
			}
		}
		
		/**
		 * Ensures the directory exists and removes any old file; failures are only logged, so a
		 * later FileOutputStream may throw and the save returns null.
		 */
		private File getPicFile(String picPath, String picName){
			File dir = new File(picPath);
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					LogUtil.i(TAG, "getPicFile");
				}
			}
			String filePath = picPath + "/" + picName;
			File file = new File(filePath);
			if (file.exists()) {
				if (!file.delete()) {
					LogUtil.i(TAG, "getPicFile");
				}
			}
			return file;
		}
		
		
		/**
		 * The returned path is built separately from the file actually opened; both use the same
		 * directory and name for each type. In icon mode any type other than USER_ICON writes the
		 * background-strip file.
		 */
		private String saveBitmapToFile(Bitmap bmp,int type) {
			String destFile = null;
			String userId = MusicPreference.getUId(GnMusicApp.getInstance());
			if (type == USER_ICON) {
				destFile = IndividualBgActivity.USER_ICON_SETTED_PATH + "/" + userId + USER_ICON_NAME;
			}else if (type == BACKGROUND) {
				destFile = IndividualBgActivity.SETTED_PATH + "/" + SAVE_NAME;
			}else if(type == USER_ICON_BG){
				destFile = IndividualBgActivity.USER_ICON_SETTED_PATH + "/" + userId + USER_ICON_BG_NAME;
			}
			FileOutputStream fos= null;
			try {
				File file=null;
				if(isUserIcon){
					File dir = new File(IndividualBgActivity.USER_ICON_SETTED_PATH);
					if (!dir.exists()) {
						Boolean isSuccess = dir.mkdirs();
						if (!isSuccess) {
							LogUtil.i(TAG, "创建文件夹失败");
						}
					}
					if(type == USER_ICON){
						file = getPicFile(IndividualBgActivity.USER_ICON_SETTED_PATH,userId + USER_ICON_NAME);
					}else {
						file = getPicFile(IndividualBgActivity.USER_ICON_SETTED_PATH,userId + USER_ICON_BG_NAME);
					}
				}else {
					file = getPicFile(IndividualBgActivity.SETTED_PATH,SAVE_NAME);
				}
				
				fos = new FileOutputStream(file);
				// Written at JPEG quality 100.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} catch (Exception e) {
				Log.i(TAG, "saveBitmapToFile: "+e.toString());
				//保存失败		
				destFile = null;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return destFile;
		}
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SAVE_OK:
				String path = (String) msg.obj;
				// A null path means the save failed; nothing is applied and the activity stays
				// open.
				if (path == null) {
					break;
				}
				if (path != null) {
					Log.i(TAG,path);
				}
				// Reloaded from disk because the cropped bitmap was already recycled by the
				// worker.
				Bitmap bmp = ImageUtil.getSuitableBmpFromFilePath(path);
				BitmapDrawable drawable  = new BitmapDrawable(getResources(), bmp);
				if (drawable != null) {
					// While the default background is active the user is asked first; otherwise
					// the crop is applied and the activity closes.
					if (AppConfig.getInstance().getIsDefautBackground()) {
						showSureChangeBgDialog(drawable,path);
					}else {
						setDiyBackground(drawable,path);
						finish();
					}
				}
				break;

			case USER_ICON_SAVE_OK:
				// Kept in a field because the anonymous NameValuePair reads it when its value is
				// requested.
				mIconpath = (String) msg.obj;
				if (mIconpath != null) {
					Log.i(TAG,mIconpath);
					NameValuePair nameValuePair = new NameValuePair() {
						
						@Override
						public String getValue() {
							return mIconpath;
						}
						
						@Override
						public String getName() {
							return "p";
						}
					};
					// Upload happens only with a network connection, but the activity finishes
					// either way.
					if (NetworkUtil.isNetworkConnected(GnMusicApp.getInstance())) {
					Loginer.getInstance().upDateUserInfos(mUserIconUpdateUrl, nameValuePair);
				}
				}
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private class MyThread extends Thread{
		Context context = GnMusicApp.getInstance().getApplicationContext();
		
		@Override
		public void run() {
			if (mBitmap != null) {
				try {
				// Scaled to 200 pixels per side, or 199 on a side that already measures exactly
				// 200.
				int width = 200 == mBitmap.getWidth() ? 199 : 200;
				int height = 200 == mBitmap.getHeight() ? 199 : 200;
				Log.i(TAG,mBitmap.getWidth()+";; "+mBitmap.getHeight());
				Bitmap bmp1  =  Bitmap.createScaledBitmap(mBitmap, width, height, true);
		        Bitmap bmp =  BlurBitmapUtils.getBlurBitmap(bmp1,new BlurBitmapParam(50, 50, 1));
		        bmp1.recycle();
		        // Kept in a field so onDestroy can recycle it.
		        mBlurBd = new BitmapDrawable(context.getResources(), bmp);
		        // View changes must run on the UI thread.
		        runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mLayout.setBackground(mBlurBd);
			        }
		        });
				} catch (Throwable e) {
					Log.i(TAG, "MyThread: "+e.toString());
				}
			}
		}
	}
	
	public void getPhoneWidAndHeight(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mPwid = dm.widthPixels;
		mPheight = dm.heightPixels;
	}
	
	private void showSureChangeBgDialog(final BitmapDrawable drawable,final String path) {
		// Skips the dialog if the activity was destroyed while the crop ran.
		if (!isDestroyed()) {
			AmigoAlertDialog.Builder bulider = new AmigoAlertDialog.Builder(this,6);
			bulider.setTitle(getString(R.string.exchange_bg));
			bulider.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The default flag is cleared both in memory and in preferences before the new
					// background is applied.
					AppConfig.getInstance().setIsDefautBackground(false);
					MusicPreference.setIsDefaultBackground(GnMusicApp.getInstance(), false);
					setDiyBackground(drawable, path);
					dialog.dismiss();
                    GnMusicApp.getInstance().returnHomeActivity(true);
				}
			});
			bulider.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling only dismisses; the activity stays open and the saved file
					// remains.
					dialog.dismiss();
				}
			});
			bulider.setMessage(getString(R.string.dialog_msg_change_to_color_bg));
			bulider.create().show();
		}
	}
	
	private void setDiyBackground(BitmapDrawable drawable,String path){
		// The service is fetched again at use time rather than relying on the value from onCreate.
		mBgService = ((GnMusicApp)getApplication()).getBgService();
		if (mBgService != null) {
			mBgService.setBgDrawable (drawable);
			mBgService.saveBgInfo("SETTED", path);
		}
		// The reload flag is set even when the service is null.
		GnMusicApp.getInstance().setIsNeedLoadBg(true);
	}

}
