/*
 * Binds one operation card to a home-page card that shows a title, icon, picture, label,
 * description and relative arrival time, and opens the card's jump link in a web view when tapped.
 * Child views are looked up once in onFinishInflate, so initData, onDataChanged and updateTime all
 * need inflation to have finished first. initData does the full binding and installs the click
 * listener, while onDataChanged and updateTime refresh only parts of it. Card type 5 shows the
 * play button with one title background, and type 3 hides it and uses another.
 */
package com.obtatec.music.facade;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.MusicJumpWebView;
import com.android.music.R;
import com.android.music.bean.OperationCards;
import com.android.music.bean.OperationCards.OperationCard;
import com.android.music.statistics.YouJuUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.SkinMgr;
import com.android.music.view.MusicStyleChangeRelativeLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BroadcastingAndTopicCardRelativeLayout extends MusicStyleChangeRelativeLayout implements OperationDailyRecommendCardUI {

	private static final String TAG = "BroadcastingAndTopicCardRelativeLayout";
	private RelativeLayout mCardView;
	private TextView mTitle;
	private ImageView mLeftImage;
	private TextView mDescriptionInfo;
	private ImageView mTitleIcon;
	private TextView mTag;
	private TextView mUpdateTime;
	private Button mPlayBtn;

	public BroadcastingAndTopicCardRelativeLayout(Context context) {
		super(context);
	}

	public BroadcastingAndTopicCardRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BroadcastingAndTopicCardRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BroadcastingAndTopicCardRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }
	
	/**
	 * Skin colors go on the title bar, content area and tag before any data arrives; the tag is
	 * tinted only when its background is a GradientDrawable, so any other background is left as it
	 * is.
	 */
	private void initView () {
	    SkinMgr.getInstance().setHomePageCardTitleBgColor(this, R.id.boradcasting_topic_card_title);
		mCardView = (RelativeLayout) findViewById(R.id.boradcasting_topic_card_view);
		mTitleIcon = (ImageView) findViewById(R.id.title_icon);
		mTitle = (TextView) findViewById(R.id.title);
		mLeftImage = (ImageView) findViewById(R.id.left_image);
		View contentArea = findViewById(R.id.boradcasting_topic_card_content);
		SkinMgr.getInstance().setHomePageCardBottomBackground(contentArea);
		mDescriptionInfo = (TextView) findViewById(R.id.description);
		mTag = (TextView) findViewById(R.id.card_bottom_tag);
		if (mTag.getBackground() instanceof GradientDrawable) {
		    SkinMgr.getInstance().setTagGradientBgColor((GradientDrawable)mTag.getBackground());
		}
		mUpdateTime = (TextView) findViewById(R.id.card_bottom_update_time);
		mPlayBtn = (Button) findViewById(R.id.play);
	}


	@Override
	public void onDataChanged(OperationCards cards) {

		// Only the first card of the list is used, so an empty list makes get(0) throw; types
		// other than 5 and 3 leave every view unchanged, the title included.
		OperationCard card = cards.getOperationCardList().get(0);
		if (card != null) {
			//根据不同类型，显示不同样式
			if (card.getCardType() == 5) {
				mPlayBtn.setVisibility(View.VISIBLE);
				mTitleIcon.setBackground(getResources().getDrawable(R.drawable.home_card_radio_title_bg));
				mTitle.setText(card.getTitle());
			} else if (card.getCardType() == 3) {
				mPlayBtn.setVisibility(View.GONE);
				mTitleIcon.setBackground(getResources().getDrawable(R.drawable.home_card_broadcast_topic_title_bg));
				mTitle.setText(card.getTitle());
			}
		}
	}
	
	/**
	 * 初始化广播和话题卡片
	 */
	public void initData(final OperationCard card) {

		if (card != null) {
			//根据电台、话题不同类型，显示不同样式
			if (card.getCardType() == 5) {
				mPlayBtn.setVisibility(View.VISIBLE);
				mTitleIcon.setBackground(getResources().getDrawable(R.drawable.home_card_radio_title_bg));
			} else if (card.getCardType() == 3) {
			    mPlayBtn.setVisibility(View.GONE);
			    mTitleIcon.setBackground(getResources().getDrawable(R.drawable.home_card_broadcast_topic_title_bg));
			}
			// Unlike onDataChanged, this sets the title for every card type, not just 5 and 3.
			mTitle.setText(card.getTitle());
			DisplayImageOptions options = ImageLoaderOptions.getInstance()
					.getOnlineImageLoaderOptions();
			// The picture loads asynchronously through the shared ImageLoader with the online
			// options, so mLeftImage can be filled after this method returns.
			ImageLoader.getInstance().displayImage(card.getPicUrl(), mLeftImage, options);
			mCardView.setOnClickListener(new OnJumpClickListener(card));
			mUpdateTime.setText(CardArrivalTime.computeArrivalTime(card.getReceiveTime()));
			// A null or empty label hides the tag entirely rather than showing an empty badge.
			if (TextUtils.isEmpty(card.getLabel())) {
				mTag.setVisibility(View.GONE);
			} else {
				mTag.setVisibility(View.VISIBLE);
				mTag.setText(card.getLabel());
			}
			mDescriptionInfo.setText(card.getBriefDesc());
		}
	}
	
	/**
	 * Keeps the card that was bound when initData ran, so a later rebind installs a new listener
	 * instead of changing this one.
	 */
	private class OnJumpClickListener implements OnClickListener {
		
		OperationCard mCard;

		public OnJumpClickListener(OperationCard card) {
			mCard = card;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			// The web view gets the card's picJumpUrl under the link_url extra; CLEAR_TOP closes
			// any activities above an existing instance of that activity in the task.
			intent.putExtra("link_url", mCard.getPicJumpUrl());
			intent.setClass(mContext, MusicJumpWebView.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
			
			// The click is reported after the activity starts, with the card's database id
			// appended to one label and the card type passed as a string.
			YouJuUtils.reportOperationCardClick(
					mContext,
					"520\u9996\u9875\u70b9\u51fb\u4e8b\u4ef6",
					"\u70b9\u51fb\u8fd0\u8425\u5361\u7247",
                    "\u8fd0\u8425\u5361\u7247\u7c7b\u578b" + mCard.getDataBaseId(),
                    mCard.getCardType()+"",
					"\u8fd0\u8425\u5361\u7247ID", mCard.getCardId());
		}

	}

    /**
     * Refreshes only the arrival-time text, so the relative time can stay current without
     * rebinding the rest of the card.
     */
    public void updateTime(OperationCard card) {
        mUpdateTime.setText(CardArrivalTime.computeArrivalTime(card.getReceiveTime()));
    }
}
