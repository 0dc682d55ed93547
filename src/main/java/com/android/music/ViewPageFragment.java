/*
 * Provides an abstract fragment that shows a MusicViewPager of pages under a row of tab labels, a
 * sliding indicator strip and a bulk-selection bar. onCreate reads skin colors and the
 * right-to-left flag. onCreateView then builds the pages from subclass-supplied fragments, each
 * wrapped in a FragmentLayout, plus extra views; it adds one label per tag text, sizes the strip
 * to one tab width and, in RTL, starts on the last page. The page-change listener moves the strip
 * while dragging, snaps it when idle, recolors labels and calls doOnPageChange, while label clicks
 * are routed back through the pager. mCurrentTab, mTabWidth and mTVMap are shared by all of these
 * paths.
 */
package com.android.music;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.FragmentLayout;
import com.android.music.view.MusicViewPager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ViewPageFragment extends Fragment{

    private static final String TAG = "ViewPageFragment";

    private static final int TEXTVIEW_UNSEL_COLOR = 0x80ffffff;
    private static final int TEXTVIEW_SEL_COLOR = 0xffffffff;

    private static final int TEXTVIEW_STRIP_HEIGHT = 2;
    /**
     * Gap in dp before the first tab. It is converted with dip2px and added to every strip
     * position, so a nonzero value shifts all tabs and shrinks mTabWidth by twice its pixel size.
     */
    private static final int TEXTVIEW_STRIP_SPACE = 0;
    /**
     * Label colors read by setTextView. They are filled from SkinMgr in onCreate and can be
     * replaced through setTvColor, which only takes effect at the next recolor.
     */
    protected int mTvSelColor;
    protected int mTvUnselColor;
    private RelativeLayout mTabBulkShowLayout;
    private TextView mCBBulk;
    private FrameLayout mTabLayout;
    private TextView mBulkTitle;
    private ProgressBar mPBar;
    protected ImageView mStrip;//选中tab下方的指示条

    /**
     * for multiselect
     * */
    public RelativeLayout getTabBulkLayout() {
        return mTabBulkShowLayout;
    }

    public TextView  getBulkView() {
        return mCBBulk;
    }

    public TextView getBulkTitle() {
        return mBulkTitle;
    }

    public ProgressBar getBulkPBar() {
        return mPBar;
    }

    public FrameLayout getTabLayout() {
        return mTabLayout;
    }

    public ImageView getStrip() {
        return mStrip;
    }

    private List<Fragment> mFragmentList;
    private List<View> mLayoutList;

	private List<View> mLayoutListChild;
	
    private MusicViewPager mViewPager;
    private MyViewPagerFragmentAdapter mAdapter;
    private String[] mTextViewString;
    private LinearLayout mTextViewLayout;

    private int mTabWidth;//每个tab的宽度

    /**
     * Maps a page index to its label; in RTL the label added i-th is stored under len-1-i. Loops
     * read keys 0..size-1, so the keys must stay contiguous.
     */
    private Map<Integer,TextView> mTVMap;

    /**
     * Page whose label is highlighted and where the strip rests; the values 0 to 3 select the
     * strip arithmetic below.
     */
    private int mCurrentTab;

    private boolean mIsCanScroll;

    /**
     * Pixel offset from the previous onPageScrolled call, not a strip position, used to tell the
     * drag direction; 0 means there is no earlier sample.
     */
    private float mLastX = 0;

    private boolean mIsScreenRTL;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Ignored while scrolling is disabled. A new index recolors the labels and notifies the
        // subclass, while reselecting the same index does nothing.
        public void onPageSelected(int arg0) {
        	if(!mIsCanScroll){
                return;
            }
            if(mCurrentTab != arg0){
                mCurrentTab = arg0;
                setTextView(arg0);
                doOnPageChange(arg0);
            }
        }

        // arg1 is the fraction and arg2 the pixel offset of the drag from page arg0. The strip
        // follows as space + mTabWidth*arg1, plus whole tabs for the current page. Example, taking
        // space as 0: with mTabWidth 360, current tab 1, the strip already right of 360 and arg1
        // 0.25, x = 90 + 360 = 450.
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if(arg2 == 0 || !mIsCanScroll){
                return;
            }
            int space = DisplayUtils.dip2px(getActivity(), TEXTVIEW_STRIP_SPACE);
            float temp = space + mTabWidth * arg1;
            float x;

            if(mCurrentTab == 0){
              x = temp;
            }else if(mCurrentTab == 1){
                if(mTabWidth + space > mStrip.getX()) {
                    x = temp;
                }else if(mTabWidth + space == mStrip.getX()){
                    if(mLastX > arg2 && mLastX != 0){
                        x = mStrip.getX() - 1;
                    }else if(mLastX < arg2 && mLastX != 0){
                        x = mStrip.getX() + 1;
                    }else{
                        x = mStrip.getX();
                    }
                }else{
                    x = temp + mTabWidth;
                }
            }else if(mCurrentTab == 2){
                if(mTabWidth*2 + space > mStrip.getX()) {
                    x = temp + mTabWidth;
                }else if(mTabWidth*2 + space == mStrip.getX()){
                    if(mLastX > arg2 && mLastX != 0){
                        x = mStrip.getX() - 1;
                    }else if(mLastX < arg2 && mLastX != 0){
                        x = mStrip.getX() + 1;
                    }else{
                        x = mStrip.getX();
                    }
                }else{
                    x = temp + mTabWidth*2;
                }
            }else{
            	 x = temp + mTabWidth*2;
            }

            mStrip.setX(x);
            mLastX = arg2;
        }

        public void onPageScrollStateChanged(int arg0) {
            // When the drag settles, the strip snaps to the exact start of the current tab,
            // removing drift from the one-pixel nudges; every tab above 2 lands on tab 3's slot.
            // Resetting mLastX makes the next drag start with no direction.
            if(arg0 == ViewPager.SCROLL_STATE_IDLE){
                int space = DisplayUtils.dip2px(getActivity(), TEXTVIEW_STRIP_SPACE);
                if(mCurrentTab == 0){
                    mStrip.setX(space);
                }else if(mCurrentTab == 1){
                    mStrip.setX(mTabWidth + space);
                }else if(mCurrentTab == 2){
                    mStrip.setX(mTabWidth*2 + space);
                } else {
					mStrip.setX(mTabWidth*3 + space);
				}
                mLastX = 0;
            }
        }
    };

    private View.OnClickListener tv_OnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Finds the page by the label's text, so duplicate texts all select the first match,
            // and an unknown text gives -1.
            if(!(v instanceof TextView)){
                return;
            }
        	mViewPager.setCurrentItem(getTextViewPos((TextView)v));
        }
    };

    /**
     * Pages are the prebuilt views in mLayoutList. Each view is its own key, which is why
     * isViewFromObject compares identity and instantiateItem returns the view it added.
     */
    private class MyViewPagerFragmentAdapter extends PagerAdapter{

        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtil.i(TAG, "destroyItem position="+position);
            container.removeView(mLayoutList.get(position));
        }

        public int getCount() {
            return mLayoutList.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            LogUtil.i(TAG, "instantiateItem position="+position);
            container.addView(mLayoutList.get(position));
            return mLayoutList.get(position);
        }

        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * The colors and the RTL flag are set here, before onCreateView, because label creation and
     * fragment ordering read them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvSelColor = SkinMgr.getInstance().getViewPagerSelectedColor();
        mTvUnselColor = SkinMgr.getInstance().getContentColorThirdlyOnAppbar();
        mIsScreenRTL = MusicUtils.isScreenLayoutRTL();
    }

    /**
     * Order matters. Labels must exist before InitStrip divides the screen width by their count.
     * initColor must run after InitStrip to replace its white strip with the selected color.
     * mIsCanScroll is set before the RTL jump so that the listener handles it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewpager,  null);

        initViewPager(view);
        InitTextView(view);
        InitStrip(view);

        mIsCanScroll = true;
        initColor();
        if(mIsScreenRTL){
            initViewpagerPosition(mLayoutList.size() - 1);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    protected void initColor() {
        if(mTabLayout != null) {
            mTabLayout.setBackgroundColor(SkinMgr.getInstance()
                    .getAppbarColor());
        }
        if(mStrip != null) {
            mStrip.setBackgroundColor(mTvSelColor);
        }
    }

    /**
     * Extra views are fetched before fragments, and initViewList merges both. In RTL the fragment
     * list is reversed, so the first fragment ends up on the last page. The offscreen limit equals
     * the fragment count, so pages up to that many away from the current one stay attached instead
     * of being destroyed.
     */
    protected void initViewPager(View v){
        InitBulkView(v);
        mLayoutListChild = initLayoutList();//放在子类中实现
        mFragmentList = initFragmentList();
        if(mIsScreenRTL){
            Collections.reverse(mFragmentList);
        }
        initViewList();
        mViewPager = (MusicViewPager) v.findViewById(R.id.view_pager);
        mAdapter = new MyViewPagerFragmentAdapter();
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(mFragmentList.size());
        LogUtil.i(TAG, "initViewPager mFragmentList.size()=" + mFragmentList.size());
        mViewPager.setOnPageChangeListener(onPageChangeListener);
    }

    private void InitBulkView(View v){

    	mTabBulkShowLayout = (RelativeLayout) v.findViewById(R.id.fl_bulk_zone);
    	mBulkTitle = (TextView) v.findViewById(R.id.fl_bulk_titlebar);
        mCBBulk = (TextView) v.findViewById(R.id.fl_bulk_check);
        mPBar = (ProgressBar) v.findViewById(R.id.fl_bulk_progress);	
        mTabLayout = (FrameLayout) v.findViewById(R.id.fl_tab);//标签栏
    }

    protected abstract List<View> initLayoutList();
    protected abstract List<Fragment> initFragmentList();
    protected abstract void doOnPageChange(int curtab);
    protected abstract String[] getTagText();
    protected abstract View.OnTouchListener getTabOnTouchListener();

    /**
     * Adds one equally weighted label per tag text, and a null array yields no labels. A single
     * LayoutParams instance is shared by every label.
     */
    private void InitTextView(View view){

        mTextViewString = getTagText();
        mTextViewLayout = (LinearLayout) view.findViewById(R.id.ll_text);       
        LinearLayout.LayoutParams lp;
        int len = mTextViewString != null ? mTextViewString.length : 0;
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1.0f;

        mTVMap = new HashMap<Integer,TextView>();

        for(int i = 0; i < len; i++){
            TextView tv = new TextView(this.getActivity());
            tv.setLayoutParams(lp);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setText(mTextViewString[i]);
            tv.setOnClickListener(tv_OnClickListener);
            tv.setOnTouchListener(getTabOnTouchListener());
            mTextViewLayout.addView(tv);
            
            // With three labels in RTL, label 0 is keyed 2 and label 2 is keyed 0, matching the
            // reversed fragment order.
            if(mIsScreenRTL){
                mTVMap.put(len - 1 - i, tv);
            }else{
                mTVMap.put(i, tv);
            }
        }
        setTextView(mCurrentTab);//设置tab文字颜色
    }

    private void InitStrip(View v){
        mStrip = (ImageView) v.findViewById(R.id.down_strip);
        int space = DisplayUtils.dip2px(getActivity(), TEXTVIEW_STRIP_SPACE);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // Example: a 1080-pixel display with space 0 and three labels gives a tab width of 360.
        // With a null text array, mTabWidth keeps its previous value.
        if(mTextViewString != null)
        	mTabWidth = (display.getWidth() - space *2) / mTextViewString.length;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStrip.getLayoutParams();
        lp.width = mTabWidth;
        lp.height = DisplayUtils.dip2px(getActivity(), TEXTVIEW_STRIP_HEIGHT);
        mStrip.setX(space);
        mStrip.setLayoutParams(lp);
        mStrip.setBackgroundColor(Color.WHITE);
        // This runs after InitTextView has already colored the labels using mCurrentTab, and
        // resets the tab to 0, recoloring the labels to match. In RTL, onCreateView then moves
        // the tab to the last page.
        mCurrentTab = 0;
        setTextView(mCurrentTab);
    }

    /**
     * Moves to a page without animation, placing the strip at position*mTabWidth + space.
     * mCurrentTab is set first, so the pager's onPageSelected sees no change and doOnPageChange is
     * not called. Before InitStrip has run, only mCurrentTab changes.
     */
    public void initViewpagerPosition(int position) {
        mCurrentTab = position;
        if(mStrip != null) {
            int space = DisplayUtils.dip2px(getActivity(), TEXTVIEW_STRIP_SPACE);
            float x = mCurrentTab * mTabWidth + space;
            mStrip.setX(x);
            setTextView(mCurrentTab);

            if(mViewPager != null) {
                mViewPager.setCurrentItem(mCurrentTab, false);
            }
        }
    }

    public void setTvColor(int selColor, int unselColor){
        mTvSelColor = selColor;
        mTvUnselColor = unselColor;
    }

    /**
     * Hides or shows the strip and the labels, looking labels up by keys 0..size-1.
     */
    public void setStripAndTextGone(boolean isHide){
        if(isHide){
            if(mStrip != null){
                mStrip.setVisibility(View.GONE);
            }
            if(mTVMap != null){
                for(int i=0; i< mTVMap.size(); i++){
                    mTVMap.get(i).setVisibility(View.GONE);
                }
            }
        }else{
            if(mStrip != null){
                mStrip.setVisibility(View.VISIBLE);
            }
            if(mTVMap != null){
                for(int i=0; i< mTVMap.size(); i++){
                    mTVMap.get(i).setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Wraps at most the first four fragments, each in its own layout resource fragmentlayout1 to
     * fragmentlayout4; later fragments get no page.
     */
    private void initViewList() {
        mLayoutList = new ArrayList<View>();
        if(mFragmentList != null && mFragmentList.size() != 0) {
            int len = mFragmentList.size();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            for(int i = 0; i < len; i++){
                FragmentLayout layout = null;
                if(i == 0) {
                    layout = (FragmentLayout) inflater.inflate(R.layout.fragmentlayout1, null);
                }
                else if(i == 1) {
                    layout = (FragmentLayout) inflater.inflate(R.layout.fragmentlayout2, null);
                } else if(i == 2) {
                    layout = (FragmentLayout) inflater.inflate(R.layout.fragmentlayout3, null);
                } else if(i == 3) {
                    layout = (FragmentLayout) inflater.inflate(R.layout.fragmentlayout4, null);
                }

                if(layout != null) {
                    layout.setFragment(mFragmentList.get(i), i);//把fragment传进layout中
                    mLayoutList.add(layout);
                }

            }
        }

	// Each extra view is inserted at the index held in its tag. The tag must be an Integer from 0
	// to the current list size, or this add throws. Each insertion shifts the later pages, so tags
	// are applied in list order.
	if(mLayoutListChild != null && mLayoutListChild.size() != 0) {
            int len = mLayoutListChild.size();
            for(int i = 0; i < len; i++){
                View view = mLayoutListChild.get(i);
                mLayoutList.add((Integer)view.getTag(), view);
            }
        }
    }

    /**
     * Stores the flag for the listener, which then ignores selection and drag callbacks, and
     * passes it on to MusicViewPager.
     */
    public void setScrollState(boolean isEnable){
        this.mIsCanScroll = isEnable;
        if(mViewPager != null){
            mViewPager.setScrollState(mIsCanScroll);
        }
    }

    protected void setCurrentItem(int item){
        mViewPager.setCurrentItem(item);
    }
    
    /**
     * Colors the label keyed by position as selected and all others as unselected. Because keys
     * are page indices, this also holds in RTL. mTVMap must already exist.
     */
    private void setTextView(int position){

        for(int i=0; i< mTVMap.size(); i++){
            TextView tv = mTVMap.get(i);
            if(i == position){
                tv.setTextColor(mTvSelColor);
            }else{
                tv.setTextColor(mTvUnselColor);
            }
        }

    }

    /**
     * Undoes the RTL keying so a label maps back to its page, and returns -1 when no text matches.
     */
    private int getTextViewPos(TextView tv){
        String text = tv.getText().toString();
        int len = mTextViewString != null ? mTextViewString.length : 0;
        for(int i = 0; i < len; i++){
            if(mTextViewString[i].equals(text)){
                if(mIsScreenRTL){
                    return len - 1 - i;
                }
                return i;
            }
        }
        return -1;
    }
}
