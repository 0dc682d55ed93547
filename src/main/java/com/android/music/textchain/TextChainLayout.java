/*
 * Shows a banner of rotating text links fetched by OnlineUtil.getOperationInfo, and opens or
 * closes it through TextChainHelper. After inflation, and only when the network check allows it,
 * the view wires up its TextSwitcher, registers itself as the helper's operation zone at zero
 * height and starts a thread that fetches OperationItem entries. The result comes back through
 * TextChainHandler 550 ms later. A non-empty list opens the zone, starts AutoRollingRunnable
 * cycling titles every 5 seconds and hands the list to TextChainJumpManager. A click maps the
 * shown title back to its item; the close button and detaching stop the rotation through the
 * helper's flag.
 */
package com.android.music.textchain;

import com.android.music.jumpmanage.OperationItem;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.music.R;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.statistics.StatisticConstants;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.OnlineUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TextChainLayout extends RelativeLayout{

	private static final String LOG_TAG = "TextChainLayout";
	
	private static final int GET_TEXT_CHAIN_INFO = 0;
	private static final int QUERY_MEDIA_COMPELETED = 1;

	private Animation mInAnimation;
	private Animation mOutAnimation;
	
	private TextSwitcher mAutoRollingText;
	private TextChainViewFactory mViewFactory;
	private TextChainOnClickListener mTextChainOnClickListener;
	private CloseButtonOnClickListener mCloseOnClickListener;
	
	private List<OperationItem> mTextChainInfoList;
	private List<String> mTextChainTitleList;

	private GetTextChainRunnable mGetTextChainRunnable;
	private AutoRollingRunnable mAutoRollingRunnable;
	
	/**
	 * true means animation is running
	 */
	private boolean mIsAnimationRunning;
	
	private ImageView mCloseButton;
	
	private int mTextChainHeight;
	/**
	 * Title currently on screen; the click listener finds the matching item by this text.
	 */
	private String mCurrentTitle;
	
	private TextChainJumpManager mJumpManager;
	
	private Context mContext;
	
	private Map<String, TrackInfoItem> mMediaMap = new HashMap<String, TrackInfoItem>();
	
	/**
	 * Created together with the view, so it handles messages on the thread that constructed the
	 * layout.
	 */
	private TextChainHandler mTextChainHandler = new TextChainHandler();
	/**
	 * Set on detach so that a fetch result arriving later is ignored.
	 */
	private boolean mDetached;
	private int mSeperateHeight;
	private int mHeadViewIncreamentHeight;
	
	public TextChainLayout(Context context) {
		super(context);
	}

	/**
	 * Passes the separator and head-view heights to the helper before onFinishInflate registers
	 * the zone.
	 */
	public TextChainLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		mContext = context;
		
		mSeperateHeight = mContext.getResources().getDimensionPixelSize(R.dimen.text_chain_seperate_height);
		mHeadViewIncreamentHeight = mContext.getResources().getDimensionPixelSize(R.dimen.text_chain_headview_increament_height);
		
		TextChainHelper.getInstance().setSeperateHeight(mSeperateHeight);
		TextChainHelper.getInstance().setHeadViewIncreamentHeight(mHeadViewIncreamentHeight);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		/**
		 * if net or wifi is not open, no need to get and show textChain
		 */
		
		if (TextChainHelper.getInstance().isShouldToGetTextChain(mContext)){
			
			// Runs only when the network check passes; otherwise these fields stay null and this
			// view never registers as the operation zone.
			mAutoRollingText = (TextSwitcher) findViewById(R.id.auto_rolling_text);
			mJumpManager = new TextChainJumpManager(mContext);
			
			
			mInAnimation = getInAnimation();
			mOutAnimation = getOutAnimation();
			// The first text set is shown without animating it in.
			mAutoRollingText.setAnimateFirstView(false);
			mAutoRollingText.setInAnimation(mInAnimation);
			mAutoRollingText.setOutAnimation(mOutAnimation);
			
			mViewFactory = new TextChainViewFactory();
			mAutoRollingText.setFactory(mViewFactory);
			
			mTextChainOnClickListener = new TextChainOnClickListener();
			mAutoRollingText.setOnClickListener(mTextChainOnClickListener);
			
			mGetTextChainRunnable = new GetTextChainRunnable();
			// The fetch runs off the UI thread, and its result returns through mTextChainHandler.
			new Thread(mGetTextChainRunnable).start();
			
			mCloseButton = (ImageView) findViewById(R.id.text_chain_close_button);
			mCloseOnClickListener = new CloseButtonOnClickListener();
			mCloseButton.setOnClickListener(mCloseOnClickListener);
			
			
			mTextChainHeight = mContext.getResources().getDimensionPixelSize(R.dimen.text_chain_height);
			// Height and view must be registered before zeroing, because
			// setOperationZoneHeightToZero writes into the registered view.
			TextChainHelper.getInstance().setOperationZoneHeight(mTextChainHeight);
			TextChainHelper.getInstance().setOperationZone(this);
			
			/**
			 * Have a good measure, sometimes we need UI display earlier to get visible coordinates
			 * or wherever we want to use operation zone, we can get a good value
			 */
			TextChainHelper.getInstance().setOperationZoneHeightToZero();
		}
	}
	
	public Animation getInAnimation(){
		Animation inAnimation = AnimationUtils.loadAnimation(mContext,R.anim.text_chain_in_animation);
		inAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mIsAnimationRunning = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mIsAnimationRunning = false;
			}
		});
		
		return inAnimation;
	}
	
	private Animation getOutAnimation(){
		Animation outAnimation = AnimationUtils.loadAnimation(mContext,R.anim.text_chain_out_animation);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mIsAnimationRunning = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mIsAnimationRunning = false;
			}
		});
		
		return outAnimation;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		// The singleton outlives this view, so its state is reset here; clearing auto-rolling also
		// stops the runnable queued through post(), which the handler's removeCallbacksAndMessages
		// does not remove.
		TextChainHelper.getInstance().setTextChainState(TextChainHelper.TEXT_CHAIN_NONE);
		TextChainHelper.getInstance().setIsNeedAutoRolling(false);
		mDetached = true;
		// Drops a fetch result that is still waiting out its 550 ms delay.
		mTextChainHandler.removeCallbacksAndMessages(null);
		LogUtil.d(LOG_TAG, "TextChainLayout onDetachedFromWindow");
	}
	
	private class CloseButtonOnClickListener implements View.OnClickListener{
		
		@Override
		public void onClick(View v) {
			// Set by the listeners of both title animations; a title switch still in progress is
			// cancelled before closing.
			if (mIsAnimationRunning){
				mAutoRollingText.getInAnimation().cancel();
				mAutoRollingText.getOutAnimation().cancel();
			}
			
			TextChainHelper.getInstance().closeOperationZone();
		}
	}
	private class GetTextChainRunnable implements Runnable{		
		@Override
		public void run() {
			List<OperationItem> result = OnlineUtil.getOperationInfo();
			Message message = mTextChainHandler.obtainMessage();
			message.what = GET_TEXT_CHAIN_INFO;
			message.obj = result;
			// The result, which may be null, is delivered 550 ms after the fetch ends; the handler
			// treats null and empty the same way.
			mTextChainHandler.sendMessageDelayed(message, 550L);
		}
	}
	private class TextChainViewFactory implements ViewSwitcher.ViewFactory{
		@Override
		public View makeView() {
			// Builds the switcher's TextViews: full size, vertically centred, 12sp text.
			TextView textView = new TextView(mContext);
            textView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(getResources().getColor(R.color.text_chain_title_color));
            textView.setTextSize(12F);
            return textView;
		}
	}
	private class TextChainHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			int msgId = msg.what;
			switch(msgId){
				case GET_TEXT_CHAIN_INFO:
					// The cast relies on GetTextChainRunnable putting the fetched List into obj.
					mTextChainInfoList = (List<OperationItem>) msg.obj;
                    if (!mDetached && (mTextChainInfoList != null) && (mTextChainInfoList.size() > 0)) {
                    	
                    	// Opening needs an adapter already set on the helper; without one, nothing
                    	// below starts.
                    	boolean isOpenSuccess = TextChainHelper.getInstance().openOperationZone();
                    	if (!isOpenSuccess){
                    		LogUtil.d(LOG_TAG, "open operation zone failed, mAdapter == null");
                    		break;
                    	}
                        // Titles are copied once, in item order, so the rolling runnable indexes a
                        // fixed list.
                        mTextChainTitleList = new ArrayList<String>();
                        for (int i = 0; i < mTextChainInfoList.size(); i++) {
                            String content = mTextChainInfoList.get(i).getContent();
                            mTextChainTitleList.add(content);
                        }
                        mAutoRollingRunnable = new AutoRollingRunnable();
                        // Posted on the view, so the first title appears at once and the next ones
                        // follow every 5 s.
                        post(mAutoRollingRunnable);
                        mJumpManager.queryMediaPlaybackInfo(mTextChainInfoList);

                    } else {
                        // A detached view or a null or empty list leaves the zone at zero height
                        // and starts nothing.
                        return;
                    }
					break;
			}
		}
	}
	private class AutoRollingRunnable implements Runnable{
		int mPos = 0;		
		@Override
		public void run() {
			// The flag is checked on every tick, so closing or detaching ends the loop simply
			// because the runnable is not posted again.
			if(TextChainHelper.getInstance().getIsNeedAutoRolling()) {
	        	// Wraps around the list; with 3 titles, mPos 0, 1, 2, 3 shows items 0, 1, 2, 0.
	        	String title = mTextChainTitleList.get(mPos % mTextChainTitleList.size());
        		mAutoRollingText.setText(title);
        		this.mPos++;
        		mCurrentTitle = title;

        		/** switch to the next item every 5s **/
                postDelayed(this, 5000);
        	}
		}
	}
	private class TextChainOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			
			// The item is looked up by mCurrentTitle, so it follows the last title set, even while
			// the switch animation is still running.
			OperationItem clickedInfo = mJumpManager.getClickedTextChainByTextContent(mCurrentTitle, mTextChainInfoList);
			mJumpManager.setCurrentOperationItem(clickedInfo);
			mJumpManager.handleOperationJumpEvent();
			
			//statistics 
			StatisticsUtils.saveClickEven(mContext,StatisticConstants.CLICK_TEXT_CHAIN);
		}
	}
}
