// Stand-in for the phone ROM's TouchWiz UI library, written from the app's callers.
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The ROM's tab host: its layout holds the TabWidget strip as android:id/tabs and the content frame as
 * android:id/tabcontent. A tab's content is made by its factory when the tab is first shown.
 */
public class TwTabHost extends FrameLayout {
    public interface TabContentFactory {
        View createTabContent(String tag);
    }

    public interface OnTabChangeListener {
        void onTabChanged(String tabId);
    }

    public class TabSpec {
        final String mTag;
        CharSequence mLabel;
        Drawable mIcon;
        TabContentFactory mFactory;
        View mContent;

        TabSpec(String tag) {
            mTag = tag;
        }

        public TabSpec setIndicator(CharSequence label, Drawable icon) {
            mLabel = label;
            mIcon = icon;
            return this;
        }

        public TabSpec setContent(TabContentFactory factory) {
            mFactory = factory;
            return this;
        }
    }

    private final ArrayList<TabSpec> mTabs = new ArrayList<TabSpec>();
    private int mCurrentTab = -1;
    private OnTabChangeListener mListener;

    public TwTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The ROM folds tabs that don't fit into a "more" tab; the platform tab bar scrolls instead. */
    public void setMoreTab(boolean enable) {
    }

    public TabSpec newTabSpec(String tag) {
        return new TabSpec(tag);
    }

    public void addTab(TabSpec spec) {
        TextView indicator = new TextView(getContext());
        indicator.setText(spec.mLabel);
        indicator.setCompoundDrawablesWithIntrinsicBounds(null, spec.mIcon, null, null);
        ((ViewGroup) findViewById(android.R.id.tabs)).addView(indicator);
        // Set after addView: the strip gives each added tab a click listener of its own.
        final int index = mTabs.size();
        indicator.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setCurrentTab(index);
            }
        });
        mTabs.add(spec);
    }

    public void clearAllTabs() {
        ((ViewGroup) findViewById(android.R.id.tabs)).removeAllViews();
        ((ViewGroup) findViewById(android.R.id.tabcontent)).removeAllViews();
        mTabs.clear();
        mCurrentTab = -1;
    }

    public void setCurrentTab(int index) {
        if (index < 0 || index >= mTabs.size() || index == mCurrentTab) {
            return;
        }
        if (mCurrentTab != -1 && mTabs.get(mCurrentTab).mContent != null) {
            mTabs.get(mCurrentTab).mContent.setVisibility(View.GONE);
        }
        mCurrentTab = index;
        TabSpec spec = mTabs.get(index);
        if (spec.mContent == null) {
            spec.mContent = spec.mFactory.createTabContent(spec.mTag);
            ((ViewGroup) findViewById(android.R.id.tabcontent)).addView(spec.mContent,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        spec.mContent.setVisibility(View.VISIBLE);
        ((TabWidget) findViewById(android.R.id.tabs)).setCurrentTab(index);
        if (mListener != null) {
            mListener.onTabChanged(spec.mTag);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public String getCurrentTabTag() {
        return mCurrentTab == -1 ? null : mTabs.get(mCurrentTab).mTag;
    }

    public void setOnTabChangedListener(OnTabChangeListener l) {
        mListener = l;
    }
}
