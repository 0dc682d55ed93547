/*
 * Builds a white title bar for the ad landing page: an exit control on the left, a centered
 * single-line title, initially hidden back and refresh/share buttons on the right, a bottom
 * divider and a loading strip. init() runs either the built-in layout (initDefault then
 * configDefaultTitleBar) or customTitleBar(), depending on whether a subclass called
 * enableCustom() first. The getters expose the child views so the page can attach tags and click
 * listeners.
 */
package com.tencent.tads.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ads.utility.Utils;
import com.tencent.tads.utility.TadUtil;

public class CommonLPTitleBar extends RelativeLayout {

	/**
	 * Fixed view id so the back button can be placed LEFT_OF the refresh/share button inside this
	 * RelativeLayout.
	 */
	private final int rightButtonId = 105; // 刷新和分享的id
	/**
	 * The hosting page converts this to pixels for the bar's layout height; subclasses may change
	 * it.
	 */
	protected int mTitleBarHeightInDp = 45;

	private RelativeLayout mTitleBar = null;
	private ImageView mLoadingView = null;

	private View mExitButton = null;
	private View mExitView = null;
	private TextView mTitleView = null;
	private View mRefreshAndShareButton = null;
	private View mBackButton = null;

	private Context mContext;
	/**
	 * Set only through enableCustom(); it must be true before init() for customTitleBar() to
	 * replace the default layout.
	 */
	private boolean enableCustom = false;

	public CommonLPTitleBar(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * A null or empty path leaves the button with only its transparent background.
	 */
	private ImageButton createImageButton(String resPath) {
		ImageButton btn = new ImageButton(mContext);
		btn.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		if (!TextUtils.isEmpty(resPath)) {
			btn.setBackgroundDrawable(TadUtil.drawableFromAssets(resPath, 1.0f));
		}
		return btn;
	}

	/**
	 * Sizes are dp times Utils.sDensity truncated to int, so 24 dp at density 2.75 gives 66 px.
	 */
	private void initDefault() {

		// 先初始化titleBar
		mTitleBar = this;
		mTitleBar.setBackgroundColor(Color.WHITE);

		// 初始化底部分隔线
		TextView topLineTextView = new TextView(mContext);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (1 * Utils.sDensity));
		layoutParams.addRule(ALIGN_PARENT_BOTTOM);
		topLineTextView.setBackgroundColor(0x21000000);
		mTitleBar.addView(topLineTextView, layoutParams);

		// 再初始化loading
		mLoadingView = new ImageView(mContext);
		mLoadingView.setBackgroundColor(0xFFFF7000);
		// Starts at zero width, so the orange strip draws nothing until its layout width is
		// changed.
		LayoutParams layoutParams1 = new LayoutParams(0,
				(int) (2 * Utils.sDensity));
		layoutParams1.addRule(ALIGN_PARENT_BOTTOM);
		mTitleBar.addView(mLoadingView, layoutParams1);

		// 退出页面按钮
		mExitButton = createImageButton("images/ad_close.png");
		// The image itself takes no clicks; the 24 dp wrapper returned by getExitView is the touch
		// target.
		mExitButton.setClickable(false);
		LayoutParams layoutParams2 = new LayoutParams(
				(int) (24 * Utils.sDensity), (int) (24 * Utils.sDensity));
		layoutParams2.addRule(CENTER_IN_PARENT);
		RelativeLayout.LayoutParams lpExit = new RelativeLayout.LayoutParams(
				(int) (24 * Utils.sDensity), (int) (24 * Utils.sDensity));
		
		mExitView = new RelativeLayout(mContext);
		((RelativeLayout) mExitView).addView(mExitButton, layoutParams2);
		lpExit.leftMargin = (int) (24 * Utils.sDensity);
		lpExit.addRule(RelativeLayout.CENTER_VERTICAL);
		lpExit.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mTitleBar.addView(mExitView, lpExit);

		// 中心标题栏, 标题必须水平、垂直都居中，把参照物设置为FrameLayout水平、垂直都居中
		FrameLayout centerLayout = new FrameLayout(mContext);
		mTitleView = new TextView(mContext);
		// 初始化的时候标题为 "正在载入..."
		mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		mTitleView.getPaint().setFakeBoldText(true);
		mTitleView.setSingleLine();
		mTitleView.setEllipsize(TextUtils.TruncateAt.END);
		mTitleView.setGravity(Gravity.CENTER);
		mTitleView.setText("正在载入...");
		mTitleView.setTextColor(0xFF222222); // 设为DEEP GRAY
		FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams3.gravity = android.view.Gravity.CENTER;
		centerLayout.addView(mTitleView, layoutParams3);

		RelativeLayout.LayoutParams titleLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Equal 88 dp margins keep the title centered whichever buttons are visible, and clear the
		// exit control's 24 dp margin plus 24 dp width on the left.
		titleLP.leftMargin = (int) (88 * Utils.sDensity);
		titleLP.rightMargin = (int) (88 * Utils.sDensity);
		titleLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		mTitleBar.addView(centerLayout, titleLP);

		// 刷新/分享按钮
		mRefreshAndShareButton = createImageButton("images/ad_refresh.png");
		mRefreshAndShareButton.setId(rightButtonId);
		mRefreshAndShareButton.setVisibility(GONE);
		RelativeLayout.LayoutParams lpRefreshAndShare = new RelativeLayout.LayoutParams(
				(int) (24 * Utils.sDensity), (int) (24 * Utils.sDensity));
		lpRefreshAndShare.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpRefreshAndShare.addRule(RelativeLayout.CENTER_VERTICAL);
		lpRefreshAndShare.setMargins(0, 0, (int) (24 * Utils.sDensity), 0);
		mTitleBar.addView(mRefreshAndShareButton, lpRefreshAndShare);

		// 回退按钮
		mBackButton = createImageButton("images/ad_back.png");
		RelativeLayout.LayoutParams lpBack = new RelativeLayout.LayoutParams(
				(int) (24 * Utils.sDensity), (int) (24 * Utils.sDensity));
		lpBack.addRule(RelativeLayout.CENTER_VERTICAL);
		// Anchored to the refresh/share button by its id, so it sits just left of that button.
		lpBack.addRule(RelativeLayout.LEFT_OF, rightButtonId);
		lpBack.setMargins((int) (24 * Utils.sDensity), 0, 0, 0);
		mTitleBar.addView(mBackButton, lpBack);
		mBackButton.setVisibility(View.GONE);
	}

	/**
	 * Hook run right after initDefault so subclasses can adjust the default views; empty here.
	 */
	protected void configDefaultTitleBar() {

	}

	/**
	 * Hook that replaces initDefault when enableCustom() was called; empty here, so unless a
	 * subclass creates the views the getters return, they stay null and TadPage does not add the
	 * bar.
	 */
	protected void customTitleBar() {

	}

	protected void enableCustom() {
		enableCustom = true;
	}

	public View getBackButton() {
		return mBackButton;
	}

	public View getExitButton() {
		return mExitButton;
	}

	public View getExitView() {
		return mExitView;
	}

	public View getRefreshAndShareButton() {
		return mRefreshAndShareButton;
	}

	public View getTitleBar() {
		return mTitleBar;
	}

	public int getTitleBarHeightInDp() {
		return mTitleBarHeightInDp;
	}

	public ImageView getTitleBarLoadingView() {
		return mLoadingView;
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public void init() {

		if (enableCustom) {
			customTitleBar();
		} else {
			initDefault();
			configDefaultTitleBar();
		}
	}

	/**
	 * Swaps only the drawable; the click tag that decides refresh versus share is set by the
	 * caller.
	 */
	public void switchRefreshAndShareImage(boolean isShare) {
		if (isShare) {
			getRefreshAndShareButton().setBackgroundDrawable(
					TadUtil.drawableFromAssets("images/ad_share.png", 1.0f));
		} else {
			getRefreshAndShareButton().setBackgroundDrawable(
					TadUtil.drawableFromAssets("images/ad_refresh.png", 1.0f));
		}
	}

}
