/*
 * Shows a locally stored image, chosen for upload, full screen so the user can confirm or cancel
 * it. Confirming runs through the network guard and then returns the image path to the caller
 * under the result code 8; cancelling just finishes. Tapping the image fades the bottom bar with
 * the two buttons in or out.
 */
package com.android.music.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.ImageUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.view.TouchImageView;
import com.obtatec.music.alert.OnCloseOnlyWlanCallback;
import com.obtatec.music.network.NetworkGuard;

/**
 * 上传图片预览页面
 */
public class PicPreviewActivity extends MusicBaseActivity {
	/**
	 * Sent with the chosen image path when the user confirms.
	 */
	private static final int RESULT_CODE_PIC_UPLOAD = 8; // 图片上传响应状态码
	private static final String UPLOAD_PIC_PATH = "uploadPicpath";// 点击上传图片的路径
	private Bitmap mBitmap;// 上传的图片bitmap
	private int mPhotoNum; // 图片数目
	private String[] mPhotoUrls; // 图片地址放在一个String[]里
	private ObjectAnimator mAlpAnimation1;
	private ObjectAnimator mAlpAnimation2;
	private Boolean isBelowRlShow = true;
	private boolean isTitleShow = true;
	private String mPicPath;// 上传图片从本地存储的路径
	RelativeLayout mRlTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a navigation bar the window is allowed to extend past the screen limits so the
		// image can fill the area under the system bars.
		if (!AppConfig.getInstance().getIsHasNavigationBar()) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		initChangeStatusbar(true, false);
		setContentView(R.layout.activity_pic_preview);
		initIntent();
		initPicData();
		initView();
	}

	@Override
	public void setBackground() {
		mLayout.setMask(false);
		mLayout.setIsDrawGradientColor(false);
		mLayout.setBackgroundColor(Color.parseColor("#000000"));
	}

	private void initIntent() {
		mPicPath = getIntent().getStringExtra(UPLOAD_PIC_PATH);
		LogUtil.i("zzz", "mPicPath:" + mPicPath);
	}

	private void initPicData() {
		// The saved URLs are split on ';', so mPhotoNum counts the pieces, with trailing empty
		// pieces dropped by split.
		String urlString = MusicPreference.getUserPicUrls(GnMusicApp.getInstance());
		mPhotoUrls = urlString.split(";");
		mPhotoNum = mPhotoUrls.length;
	}

	private void initView() {
		RelativeLayout rl_up_cancel = (RelativeLayout) findViewById(R.id.rl_up_cancel);
		TouchImageView iv_pic = (TouchImageView) findViewById(R.id.tiv_up_photo);
		TextView tv_cancel_upload = (TextView) findViewById(R.id.tv_cancel_upload);
		TextView tv_sure_upload = (TextView) findViewById(R.id.tv_sure_upload);
		tv_cancel_upload.setOnClickListener(mCancelUploadClickListener);
		tv_sure_upload.setOnClickListener(mSureUploadClickListener);
		// The image is loaded straight from the local path passed in the intent.
		BitmapDrawable iconDrawable = ImageUtil.getBitmapDrawableByPath(GnMusicApp.getInstance(), mPicPath);
		iv_pic.setImageDrawable(iconDrawable);
		mAlpAnimation1 = ObjectAnimator.ofFloat(rl_up_cancel, "alpha", new float[] { 1.0F, 0.0F });
		mAlpAnimation1.setDuration(300);
		mAlpAnimation2 = ObjectAnimator.ofFloat(rl_up_cancel, "alpha", new float[] { 0.0F, 1.0F });
		mAlpAnimation2.setDuration(300);
		// Tapping the image fades the bottom bar and disables both buttons while it is hidden, so
		// invisible buttons ignore taps.
		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBelowRlShow) {
					mAlpAnimation1.start();
					tv_cancel_upload.setEnabled(false);
					tv_sure_upload.setEnabled(false);
				} else {
					mAlpAnimation2.start();
					tv_cancel_upload.setEnabled(true);
					tv_sure_upload.setEnabled(true);
				}
				// Flipped after every tap so the next tap does the opposite.
				isBelowRlShow = isBelowRlShow ? false : true;
			}
		});
	}

	/**
	 * Returns only the local path; the caller handles the actual upload.
	 */
	private void uploadPic() {
		Intent intent = new Intent();
		intent.putExtra(UPLOAD_PIC_PATH, mPicPath);
		setResult(RESULT_CODE_PIC_UPLOAD, intent);// 将图片的路径返回
		finish();
	}

	private View.OnClickListener mCancelUploadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mSureUploadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Confirmation goes through the network guard's callback, and uploadPic runs only when
			// that runnable is executed.
			NetworkGuard.getInstance().enqueueNetworkAction(new OnCloseOnlyWlanCallback(true, true, new Runnable() {
				@Override
				public void run() {
					uploadPic();
				}
			}));
		}
	};
}
