/*
 * Base for a swipeable tabbed screen. onCreate configures the action bar, optionally adds a custom
 * title bar, collects the pages and hands them to a ViewPager through PageAdapter. It then creates
 * one action bar tab per page. Tabs and pages stay in sync in both directions. Subclasses shape
 * the screen through setHasTitle, setTabNames and an overridden setFragments, which take effect
 * only when applied before or during this onCreate.
 */
package com.android.music.activity;

import amigo.app.AmigoActionBar;
import amigo.changecolors.ChameleonColorManager;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.MusicBaseActivity;
import com.android.music.R;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;
import java.util.List;

public class MusicTabBaseActivity extends MusicBaseActivity  implements AmigoActionBar.TabListener{

	/**
	 * Read only inside onCreate, so setHasTitle must be called before super.onCreate for the
	 * custom title bar to be added.
	 */
	private boolean mHasTitle = false;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Default labels, kept until setTabNames replaces them.
	 */
	private String[] mTabNames = {"Tab1","Tab2","Tab3","Tab4"};
	PagerAdapter mMypagerAdapter;
	AmigoActionBar mActionBar;
	ViewPager mViewPager;

	private ImageButton mBtnLeft;
    private ImageButton mBtnRight;
    private TextView mTitle;
    private ImageButton mBackBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_base);
		mActionBar = getAmigoActionBar();
        mActionBar.setNavigationMode(2);
        if(SkinMgr.getInstance().getIsWhiteBackgound()){
        	mActionBar.setIndicatorBackgroundColor(Color.parseColor("#ff80559c"));
        } else {
        	mActionBar.setIndicatorBackgroundColor(Color.parseColor("#ffffff"));
        }
        if (mHasTitle) {
			LinearLayout linearLayout = new LinearLayout(this);
			linearLayout.setBackgroundColor(0);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			linearLayout.setLayoutParams(params);
			View view = LayoutInflater.from(this).inflate(R.layout.action_bar,
					null);
			view.setBackgroundColor(SkinMgr.getInstance().getAppbarColor());
			linearLayout.addView(view);
			mActionBar.setCustomView(linearLayout);
			mActionBar.setDisplayShowCustomEnabled(true);
			// The title views exist only when the custom bar is added, so without it the three
			// getters return null.
			mBtnLeft = (ImageButton) this.findViewById(R.id.scan);
			mBtnRight = (ImageButton) this.findViewById(R.id.search);
			mBtnRight.setVisibility(View.VISIBLE);
			mBackBtn = (ImageButton) this.findViewById(R.id.back);
			mBackBtn.setOnClickListener(backOnClickListener);
			mTitle = (TextView) this.findViewById(R.id.title);
			mTitle.setTextColor(SkinMgr.getInstance()
					.getContentColorPrimaryOnAppbar());
			setBusinessModelColor();
		} else {
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayShowHomeEnabled(false);
		}

        // Passes the current empty list to setFragments, so an override can fill it or swap in its
        // own list. If it stays empty, two placeholder fragments are added so the pager and tab
        // bar always have pages.
        setFragments(fragments);
        if(fragments.size() == 0){
        	fragments.add(new DummySectionFragment());
        	fragments.add(new DummySectionFragment());
        }
        mMypagerAdapter = new PageAdapter(getFragmentManager(),fragments);
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(mMypagerAdapter);
        // Selecting a page selects the matching tab, and scroll progress is forwarded so the
        // indicator moves with the swipe.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
        	@Override
        	public void onPageSelected(int position) {
        		mActionBar.setSelectedNavigationItem(position);
        	}
        	@Override
        	public void onPageScrolled(int arg0, float arg1, int arg2) {
        		mActionBar.onPageScrolled(arg0, arg1, arg2);
        	}
        	public void onPageScrollStateChanged(int arg0){
        	}
        });
        // Returning false leaves each touch for the ViewPager, so swiping still works after the
        // action bar sees it.
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
        	@Override
        	public boolean onTouch(View v, MotionEvent event) {
        		mActionBar.onScrollToEnd(v, event);
        		return false;
        	}
        });
	   
        // Each tab is labelled from mTabNames by index, or "tab_" plus the index once the names
        // run out. With five pages and the four default names, the fifth tab is "tab_4".
        for(int i=0; i<mMypagerAdapter.getCount(); i++){  
        	ColorStateList color = ColorStateList.valueOf(SkinMgr.getInstance().getContentColorSecondaryOnAppbar());
		     AmigoActionBar.Tab tab = mActionBar.newTab();  
		     tab.setTabListener(this);
		     if (mTabNames.length>i)
		     {
		    	 tab.setText(mTabNames[i]);
		     }
		     else
		     {
		    	 tab.setText("tab_" + i);
		     }
		     // setTextColor may be missing from the action bar library present at run time. The
		     // NoSuchMethodError is logged, and the finally block still adds the tab, keeping tabs
		     // and pages equal in number.
		     try {
		    	 tab.setTextColor(color);
		     } catch(NoSuchMethodError error){
		    	 LogUtil.i("Activity", "NoSuchMethodError:error:" + error);
		     }finally {
		    	 mActionBar.addTab(tab);  	
		     }
        }
	}
	
	private ColorStateList getColorStateList() {
        ColorStateList csl = null;
        if(SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE){
        	csl = GnMusicApp.getInstance().getResources().getColorStateList( R.drawable.actionbar_text_color_light_theme_selector);
        }else {
        	csl = GnMusicApp.getInstance().getResources().getColorStateList(R.drawable.actionbar_text_color_dark_theme_selector);
        }
        return csl;
    }
	
	private View.OnClickListener backOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
    /**
     * Chooses the back icon by skin. On a white background it is recoloured through the colour
     * manager when a change is asked for, and the white-skin icon is used otherwise. Other
     * backgrounds get the default icon.
     */
    private void setBusinessModelColor() {
        if (SkinMgr.getInstance().getIsWhiteBackgound()) {
            if(ChameleonColorManager.isNeedChangeColor()){
                SkinMgr.getInstance().changeIconColor(mBackBtn);
            }else {
                if (mBackBtn != null) {
                    mBackBtn.setImageResource(R.drawable.icon_title_back_skin_white);
                }
            }
        } else {
            if (mBackBtn != null) {
                mBackBtn.setImageResource(R.drawable.icon_title_back);
            }
        }
    }
	
	public void setHasTitle(boolean hasTitle){
		this.mHasTitle = hasTitle;
	}
	
	/**
	 * Called once from onCreate with the list it will use; overriding it is how subclasses supply
	 * pages.
	 */
	protected void setFragments(ArrayList<Fragment> newFragments){
		this.fragments = newFragments;
	}
	
	protected void setTabNames(String[] names){
		this.mTabNames = names;
	}
	
	 @Override
	public void onTabSelected(AmigoActionBar.Tab tab, FragmentTransaction ft) {
		mViewPager.setCurrentItem(tab.getPosition());
	}
	 
	@Override
	public void onTabUnselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {

	}
	
	@Override
	public void onTabReselected(AmigoActionBar.Tab tab, FragmentTransaction ft) {

	}

    public ImageButton getTitleLeftBtn(){
        return mBtnLeft;
    }

    public ImageButton getTitleRightBtn(){
        return mBtnRight;
    }

    public TextView getTitleTextView(){
        return mTitle;
    }
	/**
	 * A dummy fragment representing a section of the app, but that simply
	 * displays dummy text.
	 */
	public static class DummySectionFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * The public no-argument constructor lets the framework recreate this fragment after a
		 * configuration change or process restart.
		 */
		public DummySectionFragment() {
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fg_tab_demo,
					container, false);
			TextView dummyTextView = (TextView) rootView
					.findViewById(R.id.section_label);
			dummyTextView.setText("111");
			return rootView;
		}
	}
	
	public static class PageAdapter extends FragmentPagerAdapter {

		 private List<Fragment> fragments;// fragment列表   
		 // Page ids name the fragment tags: 0..n-1 for the first pages, so a recreated activity
		 // finds its restored fragments, and a new id for each added page.
		 private List<Long> ids = new ArrayList<Long>();


		 public PageAdapter(FragmentManager fm) {
			 super(fm);
		 }   

		 public PageAdapter(FragmentManager fm, List<Fragment> fragments) {   
			//必须调用此构造器设置fragment   
			 super(fm);   
			 this.fragments = fragments;   
			 while (ids.size() < fragments.size()) ids.add((long) ids.size());
		 }   
		 
		 @Override 
		 public Fragment getItem(int position) {   
			 return fragments.get(position);   
		 }   
		 
		 @Override 
		 public int getCount() {   
			 return fragments.size();   
		 }   
		 
		 @Override
		 public long getItemId(int position) {
			 // Returns the stored id rather than the position. FragmentPagerAdapter names each
			 // page's fragment by this id, so an inserted page does not reuse another page's
			 // fragment.
			 return ids.get(position);
		 }
		 
		 @Override
		 public int getItemPosition(Object object) {
			 int index = fragments.indexOf(object);
			 // After notifyDataSetChanged, this moves pages to their new index and drops any
			 // fragment no longer in the list.
			 return index >= 0 ? index : POSITION_NONE;
		 }
		 
		 public void addFragment(int location, Fragment f){
			 fragments.add(location, f);
			 // The new id is the id count before insertion, which keeps ids unique. With ids [0,
			 // 1, 2], inserting at 1 gives [0, 3, 1, 2]. Both add methods keep the id list the
			 // same length as the fragment list.
			 ids.add(location, (long) ids.size());
			 notifyDataSetChanged();
		 }
		 
		 public void addFragment(Fragment f){
			 fragments.add(f);
			 ids.add((long) ids.size());
			 notifyDataSetChanged();

		 }
	}
}
