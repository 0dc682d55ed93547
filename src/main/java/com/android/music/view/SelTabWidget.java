/*
 * Tab bar whose tabs are text views built from a string array resource; the selected tab is drawn
 * opaque white and the others translucent white. Clicking a tab selects it, then reports its index
 * to the registered AdapterIft. The current index stays -1 until addTabs or setCurrentTab picks a
 * tab.
 */
package com.android.music.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.R;

public class SelTabWidget extends NoStackOverflowErrorTabWidget implements View.OnClickListener {
    private int mSelectedColor = 0xFFFFFFFF;
    private int mUnSeletedColor = Color.argb(0x90, 0xFF, 0xFF, 0xFF);
    /**
     * -1 means no tab is selected yet, so setCurrentTab has no previous tab to dim.
     */
    private int mCurrentTabIndex = -1;
    private AdapterIft mAdapterIft;

    public SelTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelTabWidget(Context context) {
        this(context, null);
    }

    /**
     * Every child must be a TextView, as addTabs creates them, or the casts fail.
     */
    public void setCurrentTab(int index) {
        if (mCurrentTabIndex != -1) {
            ((TextView) getChildAt(mCurrentTabIndex)).setTextColor(mUnSeletedColor);
        }
        super.setCurrentTab(index);
        mCurrentTabIndex = index;
        ((TextView) getChildAt(index)).setTextColor(mSelectedColor);

    }

    public void addTabs() {
        String [] titles = mContext.getResources().getStringArray(R.array.online_tab);
        // An empty array adds no tabs and leaves the index at -1.
        if ((titles == null) || (titles.length <= 0)) {
            return;
        }
        // The weight sum equals the tab count and each tab has weight 1, so the tabs share the
        // width equally.
        this.setWeightSum(titles.length);
        for (int i = 0; i < titles.length; i++) {
            TextView title = new TextView(mContext);
            title.setText(titles[i]);
            // The view id is the tab index, which onClick reads back.
            title.setId(i);
            title.setOnClickListener(this);
            title.setTag(new Integer(i));
            title.setTextColor(mUnSeletedColor);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(15f);
            title.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            this.addView(title, i);
        }
        // Selects the first tab without notifying the adapter callback.
        this.setCurrentTab(0);
    }

    public void onClick(View v) {
        // The highlight changes before the callback runs, so the callback sees the new current
        // index.
        int index = v.getId();
        this.setCurrentTab(index);
        if (mAdapterIft != null) {
            mAdapterIft.setAdapter(index);
        }
    }
    
    public interface AdapterIft {
        public void setAdapter(int index);
    }
    
    public int getCurrentTabIndex() {
        return mCurrentTabIndex;
    }
    
    public void setAdapterItf(AdapterIft ift) {
        mAdapterIft = ift;
    }
}
