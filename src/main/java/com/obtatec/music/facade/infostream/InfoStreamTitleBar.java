/*
 * Drives the info-stream card header: it fills in the icon and title, hides the more button and
 * shows a refresh button that asks the presenter for the latest page. Presenter callbacks spin the
 * button while refreshing, then stop it, show a toast on an empty result and report the outcome
 * through YouJuUtils. setPresenter must run before the button is tapped, because the click handler
 * uses mPresenter directly.
 */
package com.obtatec.music.facade.infostream;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.AppConfig;
import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.ToastUtils;
import com.obtatec.infostreamsdk.model.bean.NewsBean;
import com.obtatec.music.alert.CloseOnlyWlanHelper;

import java.util.List;

/**
 * 以标题栏的形式展示信息流，并提供刷新按钮
 */
public class InfoStreamTitleBar implements InfoStreamUI {

	/** 本模块的TAG信息 */
	private static final String TAG = "InfoStreamTitleBar";

	private Context mContext;

	private ImageView mRefreshBtn;

	private View mTitleBarHeaderView;

	private InfoStreamPresenter mPresenter;

	/**
	 * 开始刷新动画
	 */
	private void startRefreshingAnimation() {
		LogUtil.d(TAG, "startRefreshingAnimation");
		// Turns 0 to 360 degrees about the icon's centre, 1000 ms per turn, repeating until
		// clearAnimation is called.
		RotateAnimation refreshAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		refreshAnimation.setDuration(1000);
		refreshAnimation.setRepeatCount(Animation.INFINITE);
		mRefreshBtn.startAnimation(refreshAnimation);
	}

	/**
	 * 停止刷新动画
	 */
	private void stopRefreshingAnimation() {
		LogUtil.d(TAG, "stopRefreshingAnimation");
		mRefreshBtn.clearAnimation();
	}

	public InfoStreamTitleBar(Context context, View titleBar) {
		mContext = context;
		mTitleBarHeaderView = titleBar;
		// titleBar must contain the views title_icon, title, gotoiv_ll and refresh_iv, because
		// each lookup is used without a null check.
		initInfoStreamTitleBar();
	}

	public void setPresenter(InfoStreamPresenter presenter) {
		mPresenter = presenter;
		// With InfoStreamPresenterImpl, binding this bar a second time is ignored.
		mPresenter.bindUi(this);
	}

	private void initInfoStreamTitleBar() {
		ImageView titleBarIcon = (ImageView) mTitleBarHeaderView.findViewById(R.id.title_icon);
		titleBarIcon.setImageResource(R.drawable.home_card_broadcasting_music_title_bg);
		TextView titleBarText = (TextView) mTitleBarHeaderView.findViewById(R.id.title);
		titleBarText.setText(GnMusicApp.getInstance().getResources().getString(R.string.infostream_title));

		View moreButtonBar = mTitleBarHeaderView.findViewById(R.id.gotoiv_ll);
		moreButtonBar.setVisibility(View.GONE);

		mRefreshBtn = (ImageView) mTitleBarHeaderView.findViewById(R.id.refresh_iv);
		mRefreshBtn.setVisibility(View.VISIBLE);
		mRefreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AppConfig.getInstance().isNetworkEnabled()) {
					// When online, only the request is made here; spinning starts when the
					// presenter calls onInfoStreamNewsRefreshing.
					long beHotTime = NewsAdapter.getDefaultBeHotTime();
					mPresenter.requestInfoStream(beHotTime);
				} else {
					// Offline: stop any spin, show the CloseOnlyWlanHelper dialog if mobile data
					// is denied or a no-network toast otherwise, and report the result FailNoNet.
					stopRefreshingAnimation();
					if (AppConfig.getInstance().isMobileNetworkDenied()) {
						CloseOnlyWlanHelper.popCloseOnlyWlanDialogOnTopActivity();
					} else {
						ToastUtils.showNoNetworkToast();
					}
					YouJuUtils.reportLocalMusicCardMoreClick(mContext, "520\u9996\u9875\u70b9\u51fb\u4e8b\u4ef6",
							"\u70b9\u51fb\u4fe1\u606f\u6d41\u5237\u65b0\u6309\u94ae", "\u4fe1\u606f\u6d41\u5237\u65b0\u7ed3\u679c",
							"FailNoNet");
				}
			}
		});
	}

	@Override
	public void onInfoStreamNewsRefreshing() {
		// The header is made visible first so the spin can be seen.
		showTitleBar();
		startRefreshingAnimation();
	}

	@Override
	public void onInfoStreamNewsRequested(List<HeadlineNewsEntity> requestedNews) {
		stopRefreshingAnimation();
		String value;
		// A null or empty page counts as failure, with an error toast and FailNoData; otherwise
		// the result is Success. Both cases send the same report.
		if (requestedNews == null || requestedNews.size() == 0) {
			ToastUtils.showToast(R.string.network_error_retry_later);
			value = "FailNoData";
		} else {
			value = "Success";
		}

		/** 上报 */
		YouJuUtils.reportLocalMusicCardMoreClick(mContext, "520\u9996\u9875\u70b9\u51fb\u4e8b\u4ef6",
				"\u70b9\u51fb\u4fe1\u606f\u6d41\u5237\u65b0\u6309\u94ae", "\u4fe1\u606f\u6d41\u5237\u65b0\u7ed3\u679c", value);
	}

	/**
	 * The title bar does not use the history or full-list callbacks.
	 */
	@Override
	public void onInfoStreamHistoryNewsRefreshing() {
	}

	@Override
	public void onInfoStreamHistoryNewsRequested(List<HeadlineNewsEntity> requestedNews) {
	}

	@Override
	public void onInfoStreamNewsRequest(List<NewsBean> requestedNews) {
	}

	public void showTitleBar() {
		mTitleBarHeaderView.setVisibility(View.VISIBLE);
	}

}
