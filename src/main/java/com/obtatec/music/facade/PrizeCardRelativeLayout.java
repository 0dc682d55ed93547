/*
 * View for the home-page prize-activity card. After inflation it looks up its child views and
 * applies skin colours. initData then fills the title, optional label, image and arrival time from
 * an OperationCard, and wires a tap that opens the card's jump URL in a web view and reports the
 * click. updateTime refreshes only the arrival text, and onDataChanged only the title.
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

public class PrizeCardRelativeLayout extends MusicStyleChangeRelativeLayout implements OperationDailyRecommendCardUI{
	private static final String TAG = "PrizeCardRelativeLayout";
	
    /**
     * All view fields are filled in initView, so initData, updateTime and onDataChanged work only
     * after inflation has finished.
     */
    private TextView mTitle;
    private ImageView mImage;
    private TextView mTag;
    private TextView mUpdateTime;
    private RelativeLayout mPrizeCardView;
    
    public PrizeCardRelativeLayout(Context context) {
        super(context);
    }

    public PrizeCardRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrizeCardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PrizeCardRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Child views exist only once inflation has finished, so they are looked up here rather than
     * in the constructors.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }
    
    private void initView() {
    	SkinMgr.getInstance().setHomePageCardTitleBgColor(this, R.id.prize_card_title);
    	
    	mPrizeCardView = (RelativeLayout) findViewById(R.id.prize_card_view);
    	
    	ImageView titleIcon = (ImageView) findViewById(R.id.title_icon);
    	titleIcon.setBackground(getResources().getDrawable(R.drawable.home_card_prize_activity_title_bg));
        mTitle = (TextView) findViewById(R.id.title);
        mImage = (ImageView) findViewById(R.id.image);
        mUpdateTime = (TextView) findViewById(R.id.card_bottom_update_time);
        mTag = (TextView) findViewById(R.id.card_bottom_tag);
        
        // The skin tint applies only when the tag background is a GradientDrawable; any other
        // background keeps its own colour.
        if (mTag.getBackground() instanceof GradientDrawable) {
            GradientDrawable drawable = (GradientDrawable) mTag.getBackground();
            SkinMgr.getInstance().setTagGradientBgColor(drawable);
        }
        
        View view = findViewById(R.id.prize_card_content);
        SkinMgr.getInstance().setHomePageCardBottomBackground(view);
    }
    
	@Override
	public void onDataChanged(OperationCards opCards) {
    	// A null set is ignored; otherwise the title comes from the first card in the list.
    	if(opCards != null){
    		mTitle.setText(opCards.getOperationCardList().get(0).getTitle());
    	}
	}

	public void initData(final OperationCard card) {
		// A null card leaves the view as it was, including any click listener set earlier.
		if(card != null){
			mTitle.setText(card.getTitle());
			
			// A null or empty label hides the tag with GONE, so it takes no space in the layout.
			if(TextUtils.isEmpty(card.getLabel())){
				mTag.setVisibility(View.GONE);
			}
			else{
				mTag.setVisibility(View.VISIBLE);
				mTag.setText(card.getLabel());
			}
			
	        ImageLoader imageLoader = ImageLoader.getInstance();
	        DisplayImageOptions options = ImageLoaderOptions.getInstance().getOnlineImageLoaderOptions();
	        imageLoader.displayImage(card.getPicUrl(), mImage, options);
	        
	        // Each call installs a new listener holding this card, replacing the previous one.
	        mPrizeCardView.setOnClickListener(new OnJumpClickListener(card));
	        
	        // The arrival text comes from the card's receive time, which the presenter carries
	        // over from the database for cards it has already seen.
	        mUpdateTime.setText(CardArrivalTime.computeArrivalTime(card.getReceiveTime()));
		}
	}
	
	/**
	 * Refreshes only the relative time without rebinding the card; the card must not be null.
	 */
	public void updateTime(final OperationCard card){
		mUpdateTime.setText(CardArrivalTime.computeArrivalTime(card.getReceiveTime()));
	}
	
    /**
     * Keeps the card bound at initData time, so a tap opens that card's link.
     */
    private class OnJumpClickListener implements OnClickListener{

        OperationCard mCard;
        
        public OnJumpClickListener(OperationCard card) {
            mCard = card;
		}

        @Override
        public void onClick(View v) {
            // Passes the jump URL under the link_url extra. FLAG_ACTIVITY_CLEAR_TOP reuses a web
            // view already in the task and clears the activities above it, instead of stacking
            // another.
            Intent intent = new Intent();
            intent.putExtra("link_url", mCard.getPicJumpUrl());
            intent.setClass(mContext, MusicJumpWebView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            
            // Reports the click with the card's database id, type and card id as statistics
            // values.
            YouJuUtils.reportOperationCardClick(mContext, "520首页点击事件", 
                    "点击运营卡片", "运营卡片类型" + mCard.getDataBaseId(), 
                    "" + mCard.getCardType(), "运营卡片ID", mCard.getCardId());
        }
        
    }
}
