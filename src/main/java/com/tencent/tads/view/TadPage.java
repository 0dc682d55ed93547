/*
 * Landing page that installs a CommonLPTitleBar at the top of the inherited AdPage layout and
 * routes its button clicks. addTitleBar takes a bar from the service handler's customTitleBar or
 * falls back to a default one, and wires it in only when all five required views exist. Each
 * clickable view carries a VIEW_TAG that onClick switches on. updateRightImgButton turns the right
 * button into share or refresh, and invalidateTitleView adjusts the title padding to the back
 * button's visibility.
 */
package com.tencent.tads.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.adcore.utility.AdShareInfoHelper;
import com.tencent.adcore.utility.SLog;
import com.tencent.ads.utility.SystemUtil;
import com.tencent.ads.view.AdPage;
import com.tencent.ads.view.AdPageListener;
import com.tencent.tads.service.AppTadConfig;
import com.tencent.tads.utility.TadUtil;

/**
 * 广告落地页
 */
public class TadPage extends AdPage implements View.OnClickListener {

	private static final String TAG = "TadPage";

	private CommonLPTitleBar mCommonLPTitleBar;

	public TadPage(Context context, AdPageListener listener,
			boolean isIndependentActivity,
			boolean isShouldMonitorOrientationChanged,
			TadServiceHandler adServiceHandler) {
		super(context, listener, isIndependentActivity,
				isShouldMonitorOrientationChanged, adServiceHandler);
	}

	/**
	 * The right button's tag switches between REFRESH and SHARE at run time, so onClick acts on
	 * the current tag, not on which view was clicked.
	 */
	private enum VIEW_TAG {
		EXIT, REFRESH, SHARE, BACK, ERROR_REFRESH
	}

	/**
	 * Title padding captured when the bar is added; invalidateTitleView uses it as the base.
	 */
	private int paddingLROfTitleTextView;
	private int paddingTBOfTitleTextView;

	@Override
	protected void addTitleBar() {

		// 首先获取.
		try {
			if (AppTadConfig.getInstance().getTadServiceHandler() != null) {
				mCommonLPTitleBar = AppTadConfig.getInstance()
						.getTadServiceHandler().customTitleBar(mContext);
			} else {
				SLog.d(TAG, "getTadServiceHandler is null");
			}
			// 如果没拿到，就默认生成
			if (mCommonLPTitleBar == null) {
				SLog.d(TAG, "create common titleBar instance failed");
				mCommonLPTitleBar = new CommonLPTitleBar(mContext);
				mCommonLPTitleBar.init();
			}
			// 再次校验一遍
			if (mCommonLPTitleBar.getTitleBar() != null
					&& mCommonLPTitleBar.getExitView() != null
					&& mCommonLPTitleBar.getTitleView() != null
					&& mCommonLPTitleBar.getRefreshAndShareButton() != null
					&& mCommonLPTitleBar.getBackButton() != null) {
				mCommonLPTitleBar.getTitleBar().setId(99);
				RelativeLayout.LayoutParams lpTitleBar = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						TadUtil.dip2px(mCommonLPTitleBar.getTitleBarHeightInDp()));
				lpTitleBar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mCommonLPTitleBar.setVisibility(View.VISIBLE);
				this.addView(mCommonLPTitleBar.getTitleBar(), lpTitleBar);
				mCommonLPTitleBar.getExitView().setTag(VIEW_TAG.EXIT);
				mCommonLPTitleBar.getExitView().setOnClickListener(this);

				// Stores the bar's views in the inherited fields that onClick and
				// invalidateTitleView use.
				titleView = mCommonLPTitleBar.getTitleView();
				paddingLROfTitleTextView = titleView.getPaddingLeft();
				paddingTBOfTitleTextView = titleView.getPaddingTop();

				mImgBtnRight = mCommonLPTitleBar.getRefreshAndShareButton();
				mImgBtnRight.setTag(VIEW_TAG.REFRESH);
				mImgBtnRight.setOnClickListener(this);

				mImgBtnPrevious = mCommonLPTitleBar.getBackButton();
				mImgBtnPrevious.setTag(VIEW_TAG.BACK);
				mImgBtnPrevious.setOnClickListener(this);
				mLoadingView = mCommonLPTitleBar.getTitleBarLoadingView();
			} else {
				SLog.d(TAG, "create titleBar failed");
			}

		} catch (Throwable e) {
			SLog.d(TAG, "addTitleBar failed");
		}
	}

	private void invalidateTitleView() {
		if (mImgBtnPrevious == null || titleView == null || mImgBtnRight == null) {
			return;
		}
		// With the back button visible the side padding doubles, e.g. 10 px becomes 20 px on each
		// side.
		if (mImgBtnPrevious.isShown()) {
			titleView.setPadding(paddingLROfTitleTextView * 2,
					paddingTBOfTitleTextView, paddingLROfTitleTextView * 2,
					paddingTBOfTitleTextView);
		} else {
			titleView.setPadding(paddingLROfTitleTextView,
					paddingTBOfTitleTextView, paddingLROfTitleTextView,
					paddingTBOfTitleTextView);
		}
		titleView.invalidate();
	}

	@Override
	public void onClick(final View v) {
		if (v.getTag() != null && v.getTag() instanceof VIEW_TAG) {
			switch ((VIEW_TAG) v.getTag()) {
			case EXIT:
				if (mAdPageListener != null) {
					mAdPageListener.onCloseButtonClicked();
				}

				// 独立Activity时直接结束，不走内部的关闭方法
				if (isIndependentActivity) {
					if( mContext instanceof Activity){
						((Activity) mContext).finish();
					}
				} else {
					closeLandingView();
				}
				break;
			case REFRESH:
				SLog.v(TAG, "refreshImgBtn onClick");
				reloadWebView();
				break;
			case ERROR_REFRESH:
				SLog.v(TAG, "errorRefreshBtn onClick");
				reloadWebView();
				break;
			case SHARE:
				// Share info is read from the web page on the first share click and kept for later
				// clicks.
				if (shareInfo == null) {
					SLog.v(TAG,
							"share info is null while share button is clicked, get shareInfo from web page.");
					shareInfo = AdShareInfoHelper.getShareInfo(mJsBridge,
							mLastTitle, mWebView);
				}
				SLog.v(TAG, "shareImgBtn onClick");
				mJsBridge.showSharePanel(shareInfo.getTitle(),
						shareInfo.getSubtitle(), shareInfo.getUrl(),
						shareInfo.getLogo(), true, null);
				break;
			case BACK:
				if (mWebView != null) {
					// While the error layout is up, Back dismisses it and restores the web view
					// and last title instead of navigating; the back button hides when there is no
					// history left.
					if (mLnrError != null && mLnrError.isShown()) {
						mLnrError.setVisibility(View.GONE);
						if (!mWebView.canGoBack()) {
							mImgBtnPrevious.setVisibility(View.GONE);
							invalidateTitleView();
						}
						if (titleView != null) {
							titleView.setText(mLastTitle);
						}
						mWebView.setVisibility(View.VISIBLE);
					} else {
						mWebView.goBack();
					}
				}
				break;
			}
		}
	}

	@Override
	protected void updateRightImgButton(boolean isShare, View mImgBtnRight,
			boolean isShouldShow) {
		if (mCommonLPTitleBar != null && mImgBtnRight != null) {
			boolean isNetworkAvailable = SystemUtil.isNetworkAvailable();
			// Sharing needs both the request and a network; without a network the button falls
			// back to the refresh image and tag.
			boolean canShare = isShare && isNetworkAvailable;
			SLog.d(TAG, "updateRightImgButton, isShare: " + isShare
					+ ", isNetworkAvailable: " + isNetworkAvailable
					+ ", canShare: " + canShare);
			mCommonLPTitleBar.switchRefreshAndShareImage(canShare);

			if (canShare) { // 本来要分享，但无网络的情况，改为刷新，该功能无法使用
				mImgBtnRight.setTag(VIEW_TAG.SHARE);
			} else {
				mImgBtnRight.setTag(VIEW_TAG.REFRESH);
			}

			if (isShouldShow) {
				// isShown also checks ancestors, so VISIBLE is set again whenever the button or a
				// parent is hidden; hiding uses GONE so the button takes no space.
				if (!mImgBtnRight.isShown()) {
					mImgBtnRight.setVisibility(View.VISIBLE);
				}
			} else {
				if (mImgBtnRight.getVisibility() != View.GONE) {
					mImgBtnRight.setVisibility(View.GONE);
				}
			}
		} else {
			SLog.v(TAG, "updateRightImgButton failed");
		}
	}

}
