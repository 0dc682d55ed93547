/*
 * Lets the user manage news channels across two grids: a draggable grid of added channels on top
 * and a grid of unadded channels below. On create it loads both lists from the database proxy,
 * falls back to a local list when no channel is opened, and gives status 1 to channels missing
 * from the list saved at the last destroy. A tap copies the item into a bitmap, appends the
 * channel hidden to the other adapter, and then animates the copy on an overlay. When the
 * animation ends, the item leaves its source grid and gets a new position and status. mIsMove
 * blocks taps while a move is pending, and leaving the screen returns the added list and a target
 * index as the result.
 */
package com.obtatec.infostreamsdk.view.channel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtatec.infostreamsdk.R;
import com.obtatec.infostreamsdk.db.proxy.NewsChannelDBProxy;
import com.obtatec.infostreamsdk.infostream.InfoStreamManager;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;
import com.obtatec.infostreamsdk.util.SharePrefrenceHelper;
import com.obtatec.infostreamsdk.widget.AddedDragAdapter;
import com.obtatec.infostreamsdk.widget.NewDragGridView;
import com.obtatec.infostreamsdk.widget.UnaddedAdapter;
import com.obtatec.infostreamsdk.widget.UnaddedGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelManagerActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private final static String TAG = "ChannelManagerActivity";
	
	/**
	 * Intent extra key for the channel index selected on entry; initData reads it with a default
	 * of 0.
	 */
	public static final String SELECTED_POSITION = "mSelectedPosition";
	public static final int CHANNEL_MANAGER_CODE = 100;
	/**
	 * Result extra key under which the added adapter's current channel list is always returned,
	 * changed or not.
	 */
	public static final String DATA_ISCHANGED = "dataIsChanged";
	public static final String GO_CHANNEL_PAGER = "go2ChannelPager";
	
	/**
	 * Milliseconds to wait before starting a move animation and before removing its overlay; the
	 * end point is read from the destination grid after this wait.
	 */
	private static final long DELAY_TIME = 10;
	private static final long ANIMATION_TIME = 300;
	/**
	 * Preference key for the full channel list stored in onDestroy and compared against in
	 * initNewChannelStatus.
	 */
	private static final String OLD_CHANNEL_LIST = "old_channel_list";
	
	/**
	 * ADDED_CHANNEL and UNADDED_CHANNEL name the grid a tapped channel moves into; CLICK_BUTTON
	 * and CLICK_ITEM tell clickForFinish how it was reached.
	 */
	private static final int ADDED_CHANNEL = 0;
	private static final int UNADDED_CHANNEL = 1;
	private static final int CLICK_BUTTON = 2;
	private static final int CLICK_ITEM = 3;
	

	private NewDragGridView mAddedGridView;
	private UnaddedGridView mUnaddedGridView;
	private AddedDragAdapter mAddedAdapter;
	private UnaddedAdapter mUnaddedAdapter;
	private List<NewsChannelBean> mAddedChannelList;
	private List<NewsChannelBean> mUnAddedChannelList;
	/** 是否处于编辑状态 **/
	private boolean mIsEditor;
	/** 编辑状态的textview **/
	private TextView mEdit;
	/** 上次一个已经被选中 **/
	private int mSelectedPosition;
	/** 不能移动的最后位置 **/
	private int mLastDisabledPosition;
	/** 是否处于移动状态 **/
	private boolean mIsMove;
	private Handler mHandle;
	/**
	 * Copy of the added list followed by the unadded list as shown on entry.
	 */
	private List<NewsChannelBean> mStartNewsChannelBean;
	/**
	 * The launching intent, which is reused as the result intent.
	 */
	private Intent mIntent;
	private TextView mAddedDesTextView;
	private ImageView mBack;


	/**
	 * Callbacks from the drag grid: one enables or disables the title bar edit text, the other
	 * switches the titles and keeps mIsEditor in step with the grid.
	 */
	private NewDragGridView.OnButtonStatusListener mButtonStatusListener = new NewDragGridView.OnButtonStatusListener(){
		@Override
		public void setButtonStatus(boolean flag) {
			mEdit.setEnabled(flag);
		}
		
		@Override
		public void setButtonText(boolean flag) {
			if (flag){
				completeStatus();
				
			} else {				
				editStatus();
			}
			mIsEditor = flag;
		}	
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		InfoStreamManager.getInstance().onStatisticsEvent("Enter_Channel");

		setContentView(R.layout.channel_manager_layout);
		
		// mEdit and mBack must exist before initData attaches the listener that uses them, and
		// initView must find the grids before adapters are set on them.
		initActionBar();
		initView();
		initData();
	
	}

	private void initActionBar() {
		View titleContainer = findViewById(R.id.channel_titlbar);
		TextView title = (TextView)titleContainer.findViewById(R.id.title);
		title.setText(R.string.channel_manager_title_text);
		mEdit = (TextView)titleContainer.findViewById(R.id.edit);
		mEdit.setText(R.string.channel_manager_titlebar_edit_text);
		mEdit.setOnClickListener(this);
		mBack = (ImageView)titleContainer.findViewById(R.id.back_btn);
		mBack.setOnClickListener(this);
	}
 	
	private void saveData() {
		List<NewsChannelBean> addedList = mAddedAdapter.getChannelLst();		
		upDataChannel(addedList);
		
		List<NewsChannelBean> unaddedList = mUnaddedAdapter.getChannelLst();
		upDataChannel(unaddedList);
	}

	/**
	 * Only channels with status 2, which moveAnimationEnd gives to channels moved out of the added
	 * grid, are written here, and each is reset to -1.
	 */
	private void upDataChannel(List<NewsChannelBean> addedList) {
		for (NewsChannelBean addBean : addedList) {
			if (addBean.getStatus() == 2) {
				addBean.setStatus(-1);
				NewsChannelDBProxy.getInstance().update(addBean);
			}
		}
	}


	private void initView() {
		mAddedGridView = (NewDragGridView) findViewById(R.id.channel_manager_ndg_added);
		mUnaddedGridView = (UnaddedGridView) findViewById(R.id.channel_manager_ugv_unadded);
		mAddedDesTextView = (TextView)findViewById(R.id.channel_manager_tv_added_des);
	}


	private void initData() {
		mHandle = new Handler();
		mIntent = getIntent();
		mLastDisabledPosition = 0;
		mSelectedPosition = mIntent.getIntExtra(SELECTED_POSITION, 0);
		initChannelList();
		
		// saveInitNewsChannelList indexes the list by mSelectedPosition, so it is skipped for an
		// empty list; an index past the end would throw.
		if (mAddedChannelList != null && mAddedChannelList.size() > 0) {
			saveInitNewsChannelList();
		}

		mAddedAdapter = new AddedDragAdapter(this, mAddedChannelList,mLastDisabledPosition);
		mAddedGridView.setAdapter(mAddedAdapter);
		mUnaddedAdapter = new UnaddedAdapter(this, mUnAddedChannelList);
		mUnaddedGridView.setAdapter(mUnaddedAdapter);

		mUnaddedGridView.setOnItemClickListener(this);
		mAddedGridView.setOnItemClickListener(this);
		mAddedGridView.setOnButtonStatusListener(mButtonStatusListener);
	}

	private void initChannelList() {
		mAddedChannelList = new ArrayList<NewsChannelBean>();
		mUnAddedChannelList = new ArrayList<NewsChannelBean>();		
		// The empty lists created above are replaced by the database results, and size() is called
		// on the opened list without a null check.
		mAddedChannelList = NewsChannelDBProxy.getInstance().selectOpenedChannel();
		mUnAddedChannelList = NewsChannelDBProxy.getInstance().selectUnAddedChannel();
		
		int addedSize = mAddedChannelList.size();
		if (addedSize == 0) {
			mAddedChannelList = NewsChannelBean.getLocalCannelList(this);
		}
		
		initNewChannelStatus();
	}

	/**
	 * TODO:比较连两次l消息管理中的频道
	 */
	private void initNewChannelStatus() {
		// Each current channel that the saved list does not contain (by equals) gets status 1 in
		// whichever list holds it. For example, saved [A,B] with added [A,C] and unadded [B] marks
		// only C. The check is skipped when nothing is saved, the saved list is empty, or exactly
		// one channel exists now.
		@SuppressWarnings("unchecked")
		List<NewsChannelBean> oldChannelList = (List<NewsChannelBean>)SharePrefrenceHelper.getInstance(this).get(OLD_CHANNEL_LIST);
		List<NewsChannelBean> nowChannelList = new ArrayList<NewsChannelBean>();	
		nowChannelList.addAll(mAddedChannelList);
		nowChannelList.addAll(mUnAddedChannelList);
		int nowSize = nowChannelList.size();
		
		if (oldChannelList == null || nowSize == 1 || oldChannelList.size() == 0) {
			return;
		}
		
		for (NewsChannelBean nowChannelBean : nowChannelList) {
			boolean contains = oldChannelList.contains(nowChannelBean);
			if (!contains) {
				boolean addedContain = mAddedChannelList.contains(nowChannelBean);
				if (addedContain) {
					setNewChannelStatus(mAddedChannelList,nowChannelBean);
				} else {
					setNewChannelStatus(mUnAddedChannelList,nowChannelBean);
				}
			}
		}
	}

	/**
	 * The bean came from this same list, so indexOf finds an equal element and the status goes on
	 * the first match.
	 */
	private void setNewChannelStatus(List<NewsChannelBean> list, NewsChannelBean nowChannelBean) {
		int index = list.indexOf(nowChannelBean);
		list.get(index).setStatus(1);
	}

	
	/**
	 * 保存一开始显示的channellist
	 */
	private void saveInitNewsChannelList() {
		// Marks the tab the caller had open so the added adapter can show it as selected.
		mAddedChannelList.get(mSelectedPosition).setIsSelected(true);	
		mStartNewsChannelBean = new ArrayList<NewsChannelBean>();
		mStartNewsChannelBean.addAll(mAddedChannelList);
		mStartNewsChannelBean.addAll(mUnAddedChannelList);
	}

	/**
	 * 编辑状态
	 */
	public void editStatus() {
		mEdit.setText(R.string.channel_manager_titlebar_edit_text);
		mBack.setVisibility(View.VISIBLE);
		mAddedDesTextView.setText(R.string.channel_manager_added_des_text);
	}
	
	/**
	 * 完成状态
	 */
	public void completeStatus(){
		mEdit.setText(R.string.channel_manager_complete);
		// INVISIBLE keeps the button's space in the title bar, so the layout does not shift while
		// editing.
		mBack.setVisibility(View.INVISIBLE);
		mAddedDesTextView.setText(R.string.channel_manager_added_des_drag_text);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while a move animation runs; mIsMove is set when the move is scheduled
		// and cleared when it ends.
		if (mIsMove) {
			return;
		}
		int viewId = parent.getId();
		if (viewId == R.id.channel_manager_ndg_added) {
			// While editing, a tap on an added channel moves it down; otherwise the screen closes
			// and that channel is opened.
			if (mIsEditor) {
				addGridViewItem(parent, view, position, UNADDED_CHANNEL);
				InfoStreamManager.getInstance().onStatisticsEvent("Channel_delete");
			} else {
				clickForFinish(CLICK_ITEM,position);
				InfoStreamManager.getInstance().onStatisticsEvent("Channel_Click2");
			}
		} else if (viewId == R.id.channel_manager_ugv_unadded) {
			// A tap on an unadded channel always adds it, whether or not editing is on.
			addGridViewItem(parent, view, position, ADDED_CHANNEL);
			InfoStreamManager.getInstance().onStatisticsEvent("Channel_add");
		}
	}

	/**
	 * 点击返回或者点击某个频道
	 * @param selectedPosition 
	 */
	private void clickForFinish(int enterMode, int selectedPosition) {	
		// Only the button path also updates mSelectedPosition; both paths write the same extra.
		if (enterMode == CLICK_BUTTON) {
			mSelectedPosition = selectedPosition;
			mIntent.putExtra(GO_CHANNEL_PAGER, mSelectedPosition);
		}else{
			mIntent.putExtra(GO_CHANNEL_PAGER, selectedPosition);
		}
		List<NewsChannelBean> newsChannelBeen = mAddedAdapter.getChannelLst();
		mIntent.putExtra(DATA_ISCHANGED, (Serializable)newsChannelBeen);
		// The result code is CHANNEL_MANAGER_CODE (100) rather than RESULT_OK, so the caller must
		// compare against it.
		setResult(CHANNEL_MANAGER_CODE, mIntent);
		ChannelManagerActivity.this.finish();
	}

	/**
	 * 点击ITEM事件
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 */
	private void addGridViewItem(final AdapterView<?> parent,final View view,final int position,final int flag) {
		// Taps at positions up to mLastDisabledPosition (0) in the added grid are ignored, so
		// position 0 is never removed and the first added channel stays.
		if (flag == UNADDED_CHANNEL && position <= mLastDisabledPosition) {
			return;
		}

		final ImageView moveImageView = getView(view);
		if (moveImageView != null) {
			TextView newTextView = (TextView) view.findViewById(R.id.channel_manager_item_tv_text);
			final int[] startLocation = new int[2];
			// The animation starts from the window location of the tapped item's text view.
			newTextView.getLocationInWindow(startLocation);
			final NewsChannelBean channel;
			if (flag == ADDED_CHANNEL) {
				channel = ((UnaddedAdapter) parent.getAdapter()).getItem(position);
				// The channel is appended to the destination adapter with its visibility turned
				// off; moveAnimationEnd turns it back on.
				mAddedAdapter.setVisible(false);
				mAddedAdapter.addItem(channel);
				channel.setIsOpened(true);
			} else {
				channel = ((AddedDragAdapter) parent.getAdapter()).getItem(position);
				mUnaddedAdapter.setVisible(false);
				mUnaddedAdapter.addItem(channel);
				channel.setIsOpened(false);
			}
			// Setting the flag before the delayed post also blocks taps during the short wait.
			mIsMove = true;
			final NewsChannelBean newChannel = channel;
			mHandle.postDelayed(new Runnable() {				
				@Override
				public void run() {
					startMoveAnimation(flag, position, moveImageView,startLocation, newChannel);
				}
			}, DELAY_TIME);
		}
	}

	/**
	 * TODO:移动动画
	 * @param flag 
	 * @param position 
	 * @param moveImageView 
	 * @param startLocation 
	 * @param newChannel 
	 */
	private void startMoveAnimation(int flag, int position, ImageView moveImageView, int[] startLocation, NewsChannelBean newChannel) {
		try {
			int[] endLocation = new int[2];
			if (flag == ADDED_CHANNEL) {
				mAddedGridView.getChildAt(mAddedGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
				mUnaddedAdapter.setRemove(position);
				moveAnimation(moveImageView,startLocation, endLocation, newChannel,mUnaddedGridView);
			} else {
				mUnaddedGridView.getChildAt(mUnaddedGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
				mAddedAdapter.setRemove(position);
				moveAnimation(moveImageView,startLocation, endLocation, newChannel,mAddedGridView);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mIsMove = false;
		}		
	}


	/**
	 * TODO:ITEM的移动动画
	 * @param moveView:移动的view	
	 * @param startLocation：初始位置	
	 * @param endLocation：结束位置	
	 * @param moveChannel：移动的频道
	 * @param clickGridView：点击的grid，因为点击上面或下面都要移动
	 */
	private void moveAnimation(View moveView, int[] startLocation, int[] endLocation, final NewsChannelBean moveChannel, final GridView clickGridView) {
		// The bitmap copy is placed in a full-size layout added to the decor view and translated
		// over ANIMATION_TIME; fillAfter is false, and the copy is removed when the animation
		// ends.
		int[] initLocation = new int[2];
		// 获取拖动控件的矩形
		moveView.getLocationInWindow(initLocation);
		// 获取view的ViewGroup
		final ViewGroup moveViewGroup = getMoveViewGroup();
		final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
		// 动画方法
		TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1],endLocation[1]);
		moveAnimation.setDuration(ANIMATION_TIME);
		AnimationSet moveAnimationSet = new AnimationSet(true);
		moveAnimationSet.setFillAfter(false);
		moveAnimationSet.addAnimation(moveAnimation);
		mMoveView.startAnimation(moveAnimationSet);

		// 动画开始
		moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mIsMove = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// moveAnimationEnd finishes the move and clears mIsMove.
				moveAnimationEnd(moveViewGroup, mMoveView, clickGridView,moveChannel);
			}
		});
	}

	/**
	 * TODO:动画结束
	 * @param moveViewGroup：layout
	 * @param mMoveView：		View
	 * @param clickGridView： 	GrideView
	 * @param moveChannel：		频道
	 */
	private void moveAnimationEnd(final ViewGroup moveViewGroup, final View mMoveView,GridView clickGridView, NewsChannelBean moveChannel) {
		// 刪除 移动View
		mHandle.postDelayed(new Runnable() {
			@Override
			public void run() {
				moveViewGroup.removeView(mMoveView);
				((ViewGroup) moveViewGroup.getParent()).removeView(moveViewGroup);
			}
		}, DELAY_TIME);
		// clickGridView is the source grid, so a NewDragGridView here means a channel left the
		// added list for the unadded one.
		if (clickGridView instanceof NewDragGridView) {
			mUnaddedAdapter.setVisible(true);
			mUnaddedAdapter.notifyDataSetChanged();
			
			//将移动的频道改为默认频道
			if (moveChannel.getIsSelected()) {
				moveChannel.setIsSelected(false);
				NewsChannelBean defaultItem = mAddedChannelList.get(0);
				defaultItem.setIsSelected(true);
				mSelectedPosition = 0;
			}
			
			// Removes the item that startMoveAnimation marked with setRemove.
			mAddedAdapter.remove();
			// Count minus 2 is the item before the newly appended one; with 5 items that is index
			// 3. With only 1 item, the position comes from the last added channel instead.
			int secondPosition = ((mUnaddedAdapter.getCount()) - 2);
			if (secondPosition >= 0) {
				int position = mUnaddedAdapter.getItem(secondPosition).getPosition();
				//当前添加的频道在当前的  前一个频道position +1, 保证相应的位置
				moveChannel.setPosition(position + 1);
			} else {
				List<NewsChannelBean> channelLst = mAddedAdapter.getChannelLst();
				int position = channelLst.get(mAddedAdapter.getCount() - 1).getPosition();
				//当前添加的频道在当前的  前一个频道position +1, 保证相应的位置
				moveChannel.setPosition(position + 1);
			}			
			// Status 2 marks a removal that is not yet saved; saveData writes it as -1 when
			// editing ends or the edit button is pressed again.
			moveChannel.setStatus(2);
		} else {
			mAddedAdapter.setVisible(true);
			mAddedAdapter.notifyDataSetChanged();
			mUnaddedAdapter.remove();
			// The new position is the preceding added channel's position plus 1; for example, a
			// neighbour at 7 gives 8. This needs at least one item before the appended one.
			int position = mAddedAdapter.getItem(mAddedAdapter.getCount() - 2).getPosition();
			//当前添加的频道在当前的  前一个频道position +1, 保证相应的位置
			moveChannel.setPosition(position + 1);
			// Unlike a removal, a channel moved into the added list is written to the database at
			// once.
			moveChannel.setStatus(-1);
			NewsChannelDBProxy.getInstance().update(moveChannel);
		}
		// Taps are accepted again.
		mIsMove = false;
	}
	 
	/**
	 * TODO:获取移动的View
	 * 
	 * @param viewGroup
	 * @param view
	 * @param initLocation
	 * @return
	 */
	private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
		int x = initLocation[0];
		int y = initLocation[1];
		viewGroup.addView(view);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(-2, -2);
		mLayoutParams.leftMargin = x;
		mLayoutParams.topMargin = y;
		view.setLayoutParams(mLayoutParams);
		return view;
	}

	/**
	 * TODO:创建移动的ITEM对应的ViewGroup布局
	 * 
	 * @return
	 */
	private ViewGroup getMoveViewGroup() {
		// The overlay is added directly to the decor view so the copy can cross both grids;
		// moveAnimationEnd removes it from the same parent.
		ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
		LinearLayout moveLinearLayout = new LinearLayout(this);
		moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		moveViewGroup.addView(moveLinearLayout);
		return moveLinearLayout;
	}

	/**
	 * 获取移动的VIEW，放入对象中
	 * 
	 * @param view
	 * @return
	 */
	private ImageView getView(View view) {
		view.destroyDrawingCache();
		view.setDrawingCacheEnabled(true);
		Bitmap cache = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(cache);
		return iv;
	}

	@Override
	public void onBackPressed() {
		// While editing, back only leaves editing mode: drag and delete icons are turned off and
		// pending removals are saved, and the screen stays open.
		if (mIsEditor) {
			// 如果处于编辑状态，跳转到非编辑状态
			mIsEditor = !mIsEditor;
			editStatus();
			mAddedGridView.setIsCanMove(mIsEditor);
			mAddedGridView.setIsIconShow(mIsEditor);
			saveData();
		} else {

			// When not editing, back closes the screen and returns the adapter's selected
			// position.
			int selectedPosition = mAddedAdapter.getSelectedPosition();
			clickForFinish(CLICK_BUTTON,selectedPosition);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.edit) {
			editOnClick();
		} else if (viewId == R.id.back_btn) {
			backOnClick();
		}
	}


	private void backOnClick() {
		InfoStreamManager.getInstance().onStatisticsEvent("Channel_back");
		int selectedPosition = mAddedAdapter.getSelectedPosition();
		clickForFinish(CLICK_BUTTON, selectedPosition);
	}

	private void editOnClick() {
		// The grid's move flag is the source of truth. If editing, this ends it and saves pending
		// removals; the flag is then inverted and pushed back to the grid.
		mIsEditor = mAddedGridView.getIsCanMove();
		if (mIsEditor) {
			editStatus();
			saveData();
			InfoStreamManager.getInstance().onStatisticsEvent("Channel_edit");
		} else {
			completeStatus();
			InfoStreamManager.getInstance().onStatisticsEvent("Channel_finish");
		}
		mIsEditor = !mIsEditor;
		mAddedGridView.setIsCanMove(mIsEditor);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every destroy stores the full channel list, so the next visit can flag channels added
		// since.
		List<NewsChannelBean> oldChannelList = NewsChannelDBProxy.getInstance().selectAll();
		SharePrefrenceHelper.getInstance(this).put(OLD_CHANNEL_LIST, oldChannelList);
	}
}
