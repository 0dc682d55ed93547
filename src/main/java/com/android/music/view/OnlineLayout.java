/*
 * Online music page shown as a SlideView page, where a tab bar switches one auto refresh list
 * between a hot list and a catalog list. A banner gallery with a five-dot indicator sits above the
 * list, and a header slides up as the list scrolls. Both adapters are created on first use, reused
 * afterwards, and handed two callbacks from here: one to recheck the list footer and one to show
 * or hide the refresh button. Views are looked up in onFinishInflate, so the callbacks and page
 * methods rely on inflation having finished, and the selected tab index is saved and restored with
 * the view state.
 */
package com.android.music.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabWidget;

import com.android.music.OnlineMusicSearchActivity;
import com.android.music.R;
import com.android.music.onlineserver.BannerInfoItem;
import com.android.music.utils.CatalogListAdapter;
import com.android.music.utils.HotListAdapter;
import com.android.music.utils.LayoutParcelable;
import com.android.music.utils.ScrollAdapter;

public class OnlineLayout extends RelativeLayout implements View.OnClickListener, SlideView.Page {
    /**
     * State values the adapters pass to buttonState; any other value is ignored.
     */
    public static final int HIDE_REFRESH_BUTTON = 3;
    public static final int DISPLAY_REFRESH_BUTTON = 4;
    private Context mContext;
    private HotListAdapter mHotListAdapter;
    private CatalogListAdapter mCatalogListAdapter;
    private SelTabWidget mTabWidget;
    private AutoRefreshListView mListView;
    private Gallery mGallery;
    private ScrollAdapter.RefreshListViewFoot mRefreshListFoot;
    private TabWidget mThemeIndicator;
    private static final int RECOMMEND = 0;
    private static final int HOTLIST = 1;
    private static final int ARTISTLIST = 2;
    private float mDensity;
    private View mHeadlayout;
    private View mBannerZone;
    private ScrollAdapter.RefreshByButton mRefreshByButton;
    private Button mRefreshButton;
    /**
     * Reused by isForbidZone so each call fills the same rectangle.
     */
    private Rect mForbidRect = new Rect();

    public OnlineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Adapters call notifyChange to make the list recheck whether its footer should stay.
        mRefreshListFoot = new ScrollAdapter.RefreshListViewFoot() {
            @Override
            public void notifyChange() {
                mListView.setListFootView();
            }
        };
        mDensity = context.getResources().getDisplayMetrics().density;
        mRefreshByButton = new ScrollAdapter.RefreshByButton() {
            @Override
            public void buttonState(int state) {
                switch (state) {
                    case HIDE_REFRESH_BUTTON:
                        mRefreshButton.setVisibility(View.GONE);
                        break;

                    case DISPLAY_REFRESH_BUTTON:
                        mRefreshButton.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initialLayout();
    }
    
    private void initialLayout() {
        mTabWidget = (SelTabWidget) this.findViewById(R.id.online_tab);
        // This callback runs only on tab clicks, so mListView, looked up further down, is set by
        // then; addTabs below selects tab 0 without invoking it.
        mTabWidget.setAdapterItf(new SelTabWidget.AdapterIft() {
            @Override
            public void setAdapter(int pos) {
                switch (pos) {
                    case 0:
                        if (mHotListAdapter == null) {
                            mHotListAdapter = new HotListAdapter(
                                    mContext, mRefreshListFoot, mRefreshByButton);
                        }
                        mListView.setAdapter(mHotListAdapter);
                        mListView.setOnGroupClickListener(mHotListAdapter);
                        // Only the hot list adapter is given a reference to the list.
                        mHotListAdapter.setExpandableListView(mListView);
                        break;
                    case 1:
                        if (mCatalogListAdapter == null) {
                            mCatalogListAdapter = new CatalogListAdapter(
                                    mContext, mRefreshListFoot, mRefreshByButton);
                        }
                        mListView.setAdapter(mCatalogListAdapter);
                        mListView.setOnGroupClickListener(mCatalogListAdapter);
                        break;
                    default:
                        break;
                }
            }
        });
        mTabWidget.addTabs();        
        ImageView search = (ImageView) findViewById(R.id.online_search_butoon);
        search.setOnClickListener(this);
        
        mThemeIndicator = (TabWidget) this.findViewById(R.id.theme_indicator_tab);
        // Five indicator dots with 3 dp of side padding each, e.g. 6 px at density 2.0, and equal
        // weights so they share the width.
        for (int i = 0; i < 5; i++) {
            ImageView view = new ImageView(mContext);
            view.setImageResource(R.drawable.tabitem_selector);
            view.setPadding((int) (mDensity * 3), 0, (int) (mDensity * 3), 0);
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            mThemeIndicator.addView(view, i);
        }
        mThemeIndicator.setCurrentTab(0);

        mListView = (AutoRefreshListView) this.findViewById(R.id.auto_refresh_list);
    
        mGallery = (Gallery) this.findViewById(R.id.gallery_themeflow);
        // Gallery positions wrap onto the five dots, e.g. position 12 lights dot 2.
        mThemeIndicator.setCurrentTab(mGallery.getSelectedItemPosition() % 5);
        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int index = position % 5;
                BannerInfoItem item = (BannerInfoItem)parent.getItemAtPosition(index);
                mThemeIndicator.setCurrentTab(index);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        mHeadlayout = this.findViewById(R.id.list_header);
        mBannerZone = this.findViewById(R.id.banner_zone);
        // The header offset is capped by the banner height, so the header slides up by at most the
        // banner's height.
        mListView.setIHeadScroll(new HeadScroll());
        
        mRefreshButton = (Button) this.findViewById(R.id.refresh_ag);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reassigning the current tab's adapter runs AutoRefreshListView.setAdapter again,
                // which resets the footer and reinitializes the adapter; nothing happens if that
                // tab's adapter was never created.
                int index = mTabWidget.getCurrentTabIndex();
                if (index == 0 && (mHotListAdapter != null)) {
                    mListView.setAdapter(mHotListAdapter);
                } else if (index == 1 && (mCatalogListAdapter != null)) {
                    mListView.setAdapter(mCatalogListAdapter);
                }
            }
        });
    }
    
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.online_search_butoon:
                Intent mIntent = new Intent();
                mIntent.setClass(mContext, OnlineMusicSearchActivity.class);
                mContext.startActivity(mIntent);
                break;
            default:
                break;
        }
    }
    private class HeadScroll implements AutoRefreshListView.IHeadScroll {
        public void setYOffset(float offset) {
            // Negated so that a growing scroll offset moves the header upward.
            mHeadlayout.setY(-offset);
        }

        public int getHeaderOffset() {
            return mBannerZone.getHeight();
        }
    }

    @Override
    public void setEnable() {
        // When the page is enabled, the footer is rechecked and the list's current adapter
        // reinitialized; this needs an adapter already set on the list.
        mListView.setFootViewState();
        mListView.mAdapter.initialAdapter();
    }

    @Override
    public void setDisable() {

    }
    
    @Override
    public void refreshState() {
        if (null != mHotListAdapter) {
            // Only the hot list adapter is asked to renotify, with a delay of 200; nothing happens
            // before it exists.
            mHotListAdapter.delayNotify(200);
        }
    }
    
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable p = super.onSaveInstanceState();
        // Wraps the parent state together with the current tab index.
        return new LayoutParcelable(p, mTabWidget.getCurrentTabIndex());
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Expects the state saved by onSaveInstanceState; only the tab highlight is restored here,
        // and the list adapter is not reloaded.
        LayoutParcelable lp = (LayoutParcelable) state;
        super.onRestoreInstanceState(lp.getSuperState());
        int index = lp.getPos();
        mTabWidget.setCurrentTab(index);
        Log.d("onRestoreInstanceState", "onRestoreInstanceState mTab=" + index);
    }
    
    @Override
    public void refreshPage() {
        // Same adapter choice as a tab click, driven by the current index; -1, when no tabs were
        // added, falls to default and does nothing.
        int index = mTabWidget.getCurrentTabIndex();
        switch (index) {
            case 0:
                if (mHotListAdapter == null) {
                    mHotListAdapter = new HotListAdapter(
                            mContext, mRefreshListFoot, mRefreshByButton);
                }
                mListView.setAdapter(mHotListAdapter);
                mListView.setOnGroupClickListener(mHotListAdapter);
                mHotListAdapter.setExpandableListView(mListView);
                break;
            case 1:
                if (mCatalogListAdapter == null) {
                    mCatalogListAdapter = new CatalogListAdapter(
                            mContext, mRefreshListFoot, mRefreshByButton);
                }
                mListView.setAdapter(mCatalogListAdapter);
                mListView.setOnGroupClickListener(mCatalogListAdapter);
                break;
            default:
                break;
        }
    } 
    
    /**
     * True when the point lies in the gallery's hit rectangle, which is in this layout's
     * coordinates, so x and y must use the same coordinates.
     */
    public boolean isForbidZone(float x, float y) {
        if (null != mGallery) {
            mGallery.getHitRect(mForbidRect);
            if (mForbidRect.contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }
}
