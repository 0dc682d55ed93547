/*
 * Turns operation card data into card views and inserts them into a container view, one card per
 * handler tick. OperationCardPresenter supplies the card list, which is the final list if it is
 * non-empty and otherwise the database list. addCardView(list) inflates a layout for each card
 * type, tags it with the animation flag and queues it with its position in mCards. mHandler then
 * drains that queue, adding one card every 66 ms either above the view with id online_card_view or
 * at the end. clearOprationCardView cancels pending drains and removes every child except the
 * online card, and notifyCardUpdateTime pushes card data to the stored views.
 */
package com.obtatec.music.facade;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.android.music.R;
import com.android.music.bean.OperationCards;
import com.android.music.utils.LogUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 操作卡片管理类，用于获取卡片数据
 */
public class OperationCardManager {

	private static final String TAG = "OperationCardManager";
	/**
	 * Used only as the Message what code that marks queue-drain messages, not as a delay.
	 */
	private static final int MSG_CHECK_PERIOCIALLY = 2 * 1000;

	/**
	 * A card's position string is parsed and compared with these values; any value other than 1
	 * appends the card at the end of the container.
	 */
	public static final int CARD_POSITION_ABOVE_XIAMI = 1;
	public static final int CARD_POSITION_BELOW_XIAMI = 2;
	/**
	 * Card type codes matched against getCardType(); a card whose type matches none of them is
	 * silently skipped.
	 */
	private static final int CARD_TYPE_DAILY_RECOMMEND = 1;
	private static final int CARD_TYPE_TOPBOARD = 2;
	private static final int CARD_TYPE_BROADCAST = 3;
	private static final int CARD_TYPE_ACTIVE = 4;
	private static final int CARD_TYPE_RADIO = 5;
	private Activity mActivity = null;
	// 卡片包容器,保存卡片集合
	private ViewGroup mCardContainer = null;
	private ArrayList<OperationCards.OperationCard> mCardList;
	/**
	 * Each of these fields holds the most recently built view of its type, and
	 * notifyCardUpdateTime updates that view; types 1 and 2 share one layout class, as do types 3
	 * and 5.
	 */
	private DailyRecommendCardRelativeLayout mDailyRecommendCardView;
	private DailyRecommendCardRelativeLayout mBillboardCardView;
	private BroadcastingAndTopicCardRelativeLayout mBroadCastCardView;
	private BroadcastingAndTopicCardRelativeLayout mTopicCardView;
	private PrizeCardRelativeLayout mPrizeCardView;

	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static OperationCardManager sInstance = null;

	/**
	 * Pending (view, position) pairs; while it is non-empty, a drain message is queued or being
	 * handled.
	 */
	private LinkedList<Pair<View, Integer>> mCards = new LinkedList<Pair<View, Integer>>();

	/**
	 * Each drain message takes one card off the front, adds it and schedules the next message;
	 * when the poll returns null, no new message is posted and the chain stops.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CHECK_PERIOCIALLY) {
				Pair<View, Integer> card = mCards.pollFirst();
				if (card != null) {
					addAndDelayCheck(card.first, card.second);
				}
			}
		}
	};

	private OperationCardManager() {
	}

	/**
	 * Three queued cards are therefore added at about 0, 66 and 132 ms. The message after the last
	 * card finds the queue empty and ends the chain.
	 */
	private void addAndDelayCheck(View cardView, int position) {
		addCardViewInternal(cardView, position);
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_PERIOCIALLY, 66);
	}

	public static OperationCardManager getInstance() {
		if (sInstance == null) {
			sInstance = new OperationCardManager();
		}
		return sInstance;
	}

	public void setCardContainer(ViewGroup cardContainer) {
		mCardContainer = cardContainer;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	private void initOperationCardLayoutTransition() {
		final ViewGroup contianer = mCardContainer;
		Animator appearingAnim = ObjectAnimator
				.ofPropertyValuesHolder(
						contianer,
						PropertyValuesHolder.ofFloat("ScaleX", 1.0f, 1.0f),
						PropertyValuesHolder.ofFloat("ScaleY", 1.0f, 1.0f),
						PropertyValuesHolder.ofFloat("Alpha", 1.0f, 1.0f));
		appearingAnim.setDuration(200);
		appearingAnim.setInterpolator(new AccelerateDecelerateInterpolator());

		Animator disappearingAnim = ObjectAnimator
				.ofPropertyValuesHolder(
						contianer,
						PropertyValuesHolder.ofFloat("ScaleX", 1.0f, 0.5f),
						PropertyValuesHolder.ofFloat("ScaleY", 1.0f, 0.5f),
						PropertyValuesHolder.ofFloat("Alpha", 1.0f, 0.5f));
		disappearingAnim.setDuration(200);
		disappearingAnim
				.setInterpolator(new AccelerateDecelerateInterpolator());

		LayoutTransition transition = new LayoutTransition();
		transition.setAnimator(LayoutTransition.APPEARING, appearingAnim);
		transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnim);
	}

	/**
	 * Only the empty-to-one transition posts the first message, because a non-empty queue already
	 * has a drain message pending. Adding A then B posts once, and B is added 66 ms after A.
	 */
	private void addCardOneByOne(View cardView, int position) {
		int sizeBefore = mCards.size();
		mCards.add(new Pair<View, Integer>(cardView, position));
		int sizeAfter = mCards.size();
		if (sizeBefore == 0 && sizeAfter == 1) {
			mHandler.sendEmptyMessageDelayed(MSG_CHECK_PERIOCIALLY, 0);
		}
	}

	public void addCardView(View cardView, int position) {
		addCardOneByOne(cardView, position);
	}

	/**
	 * Logs and drops the card when the container or view is null, or when the view already has a
	 * parent.
	 */
	public void addCardViewInternal(View cardView, int position) {
		if (mCardContainer == null) {
			LogUtil.e(TAG, "addCardView container is null");
			return;
		}

		if (cardView == null) {
			LogUtil.e(TAG, "addCardView cardView is null");
			return;
		}

		if (cardView.getParent() != null) {
			LogUtil.e(TAG, "addCardView cardView already added");
			return;
		}

		// Returns 0 when no online card exists, so cards placed above it go to the top. Inserting
		// at the online card's index pushes it down, so cards stack in arrival order: with
		// [online], A gives [A, online], then B at index 1 gives [A, B, online].
		final int indexOfOnlineCard = findXiamiCardIndex();
		if (position == CARD_POSITION_ABOVE_XIAMI) {
			mCardContainer.addView(cardView, indexOfOnlineCard);
			LogUtil.i(TAG, "add a card above online card:now count:"
					+ mCardContainer.getChildCount());
		} else {
			mCardContainer.addView(cardView);
			LogUtil.i(TAG, "add a card below online card:now count:"
					+ mCardContainer.getChildCount());
		}
	}

	private int findXiamiCardIndex() {
		int result = 0;
		if (mCardContainer != null) {
			final int childCount = mCardContainer.getChildCount();
			View child;
			for (int i = 0; i < childCount; i++) {
				child = mCardContainer.getChildAt(i);
				if (child.getId() == R.id.online_card_view) {
					result = i;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Stores the activity used to inflate card layouts and binds this manager to the presenter
	 * with the scroll flag.
	 */
	public void initOperationCardViews(Activity activity,
			boolean bottomScrollFlag) {
		this.mActivity = activity;
		OperationCardPresenter.getInstance().bindManager(this,bottomScrollFlag);
	}

	/**
	 * Falls back to the database list without animation when the presenter's final list is null or
	 * empty; the final list is added with animation. This manager is then registered as the
	 * presenter's manager.
	 */
	public void addOperationCardsBaseOnRequestedDatas() {
		// 判断缓存中的数据是否存在，
		if (OperationCardPresenter.getInstance().getFinalCardList() == null
				|| OperationCardPresenter.getInstance().getFinalCardList()
						.size() == 0) {
			addCardView(OperationCardPresenter.getInstance().getCardListFromDB(),
					false);
		}else{
			addCardView(OperationCardPresenter.getInstance().getFinalCardList(), true);
		}
		
		OperationCardPresenter.getInstance().setManager(this);
	}

	/**
	 * 根据卡片的类型，选择相应的布局布局
	 * 
	 * @param cardList
	 * @param addAnimation 添加动画
	 */
	public void addCardView(ArrayList<OperationCards.OperationCard> cardList,
			boolean addAnimation) {
		// A null list is ignored, and mCardList keeps its previous value.
		if (cardList == null) {
			LogUtil.i(TAG, "cardList == null");
			return;
		}
		// Kept so that notifyCardUpdateTime can match each card to its view later.
		mCardList = cardList;
		for (OperationCards.OperationCard mCard : mCardList) {
			switch (mCard.getCardType()) {
			case CARD_TYPE_DAILY_RECOMMEND:
				getDailyRecommendCardView(mCard, addAnimation);
				break;

			case CARD_TYPE_TOPBOARD:
				getDailyRecommendCardView(mCard, addAnimation);
				break;
			case CARD_TYPE_BROADCAST:
				getBroadCastCardView(mCard, addAnimation);
				break;
			case CARD_TYPE_ACTIVE:
				getActiveCardView(mCard, addAnimation);
				break;
			case CARD_TYPE_RADIO:
				getBroadCastCardView(mCard, addAnimation);
				break;
			}
		}
	}

	/**
	 * 添加动态推荐/排行榜卡片
	 */
	private void getDailyRecommendCardView(OperationCards.OperationCard mCard,
			boolean addAnimation) {
		if (mCard.getCardType() == CARD_TYPE_DAILY_RECOMMEND) {
			mDailyRecommendCardView = (DailyRecommendCardRelativeLayout) View
					.inflate(mActivity,
							R.layout.daily_recommend_card_relative_layout, null);
			mDailyRecommendCardView.initCardData(mCard);
			// The animation flag travels with the view as its tag.
			mDailyRecommendCardView.setTag(Boolean.valueOf(addAnimation));
			// Integer.parseInt throws NumberFormatException if the card's position is not a
			// decimal integer, which stops this loop for the remaining cards.
			addCardView(mDailyRecommendCardView,
					Integer.parseInt(mCard.getPosition()));
		} else if (mCard.getCardType() == CARD_TYPE_TOPBOARD) {
			mBillboardCardView = (DailyRecommendCardRelativeLayout) View
					.inflate(mActivity,
							R.layout.daily_recommend_card_relative_layout, null);
			mBillboardCardView.initCardData(mCard);
			mBillboardCardView.setTag(Boolean.valueOf(addAnimation));
			addCardView(mBillboardCardView,
					Integer.parseInt(mCard.getPosition()));
		}
	}

	/**
	 * 活动卡片
	 */
	private void getActiveCardView(OperationCards.OperationCard mCard, boolean addAnimation) {
		// Every type-4 card gets a new prize layout, and the field keeps only the last one.
		mPrizeCardView = (PrizeCardRelativeLayout) View.inflate(mActivity,
				R.layout.prize_card_relative_layout, null);
		mPrizeCardView.initData(mCard);
		mPrizeCardView.setTag(Boolean.valueOf(addAnimation));
		addCardView(mPrizeCardView, Integer.parseInt(mCard.getPosition()));
	}

	/**
	 * 添加广播和电台卡片
	 */
	private void getBroadCastCardView(OperationCards.OperationCard mCard, boolean addAnimation) {
		// Broadcast and radio cards use the same layout class but are kept in separate fields so
		// that their updates reach the right view.
		if (mCard.getCardType() == CARD_TYPE_BROADCAST) {
			mBroadCastCardView = (BroadcastingAndTopicCardRelativeLayout) View
					.inflate(mActivity,
							R.layout.broadcasting_topic_card_relative_layout,
							null);
			mBroadCastCardView.initData(mCard);
			mBroadCastCardView.setTag(Boolean.valueOf(addAnimation));
			addCardView(mBroadCastCardView, Integer.parseInt(mCard.getPosition()));
		} else if (mCard.getCardType() == CARD_TYPE_RADIO) {
			mTopicCardView = (BroadcastingAndTopicCardRelativeLayout) View
					.inflate(mActivity,
							R.layout.broadcasting_topic_card_relative_layout,
							null);
			mTopicCardView.initData(mCard);
			mTopicCardView.setTag(Boolean.valueOf(addAnimation));
			addCardView(mTopicCardView, Integer.parseInt(mCard.getPosition()));
		}
	}

	/**
	 * 删除卡片
	 */
	public void clearOprationCardView() {
		LogUtil.i(TAG, "clear card");
		if (mCardContainer != null) {
			if (mHandler != null) {
				// Stops the pending drain message and drops cards still held in mCards.
				mHandler.removeMessages(MSG_CHECK_PERIOCIALLY);
				mCards.clear();
			}
			LogUtil.i(TAG, "number of start to clear\uff1a"
					+ mCardContainer.getChildCount());
			// Children are copied first because removing views while indexing the live container
			// would shift later children down and skip some of them.
			final ArrayList<View> childViews = new ArrayList<View>();
			final int childNum = mCardContainer.getChildCount();
			for (int i = 0; i < childNum; i++) {
				childViews.add(mCardContainer.getChildAt(i));
			}
			for (View view : childViews) {
				// The online card stays, so its index remains available to findXiamiCardIndex for
				// later insertions.
				if (view.getId() != R.id.online_card_view) {
					mCardContainer.removeView(view);
				}
			}
			LogUtil.i(TAG, "number after clear\uff1a"
					+ mCardContainer.getChildCount());
		}
	}

	/**
	 * Each card in the last list is passed to the stored view of its type. If the list holds two
	 * cards of one type, both update the same, most recently built view, and the later card's data
	 * wins.
	 */
	public void notifyCardUpdateTime() {
		if (mCardList != null) {
			for (OperationCards.OperationCard mCard : mCardList) {
				switch (mCard.getCardType()) {
				case CARD_TYPE_DAILY_RECOMMEND:
					if (mDailyRecommendCardView != null) {
						mDailyRecommendCardView.updateTime(mCard);
					}
					break;
				case CARD_TYPE_TOPBOARD:
					if (mBillboardCardView != null) {
						mBillboardCardView.updateTime(mCard);
					}
					break;
				case CARD_TYPE_BROADCAST:
					if (mBroadCastCardView != null) {
						mBroadCastCardView.updateTime(mCard);
					}
					break;
				case CARD_TYPE_ACTIVE:
					if (mPrizeCardView != null) {
						mPrizeCardView.updateTime(mCard);
					}
					break;
				case CARD_TYPE_RADIO:
					if (mTopicCardView != null) {
						mTopicCardView.updateTime(mCard);
					}
					break;
				}
			}
		}
	}
}
