/*
 * A paging view whose page index tracks a content type and stays matched with the enclosing tab
 * host. setContentType moves it to the page for a type, and every snap to a page selects the
 * matching tab. The tab host is looked up through the activity on each snap rather than stored.
 */
package com.android.music.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.android.music.MusicCenterActivity;

public class SmoothView extends SlideView{

    public enum ContentType {
        Online,
        Offline,
        Sences
    }
    
    public SmoothView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr);
    }
    
    public SmoothView(Context context, AttributeSet attr) {
        super(context, attr);
    }
    
    /**
     * Online, Offline and Sences map to page indices 0, 1 and 2. updateCurrentTab uses the same
     * numbering in reverse, so the two must change together.
     */
    public void setContentType(ContentType type) {
        if (type == ContentType.Online) {
            invalidatePageData(0,true);
        } else if (type == ContentType.Offline) {
            invalidatePageData(1,true);
        } else if (type == ContentType.Sences) {
            invalidatePageData(2,true);
        }
    }
    
    @Override
    protected void snapToPage(int whichPage, int delta, int duration) {
        // The snap runs first and the tab is updated afterwards. A resulting
        // TabHostLayout.onTabChanged calls setContentType back with this same page index.
        super.snapToPage(whichPage, delta, duration);
        updateCurrentTab(whichPage);
    }
    
    private void updateCurrentTab(int currentPage) {
        TabHostLayout tabhost = getTabHost();
        if (tabhost != null) {
            String curTabTag = tabhost.getCurrentTabTag();
            if (curTabTag != null) {
                if (currentPage == 0) {
                    tabhost.setCurrentTabFromContent(ContentType.Online);
                }else if (currentPage == 1) {
                    tabhost.setCurrentTabFromContent(ContentType.Offline);
                }else if(currentPage==2){
                	tabhost.setCurrentTabFromContent(ContentType.Sences);
                }
            }
        }
    }
    
    private TabHostLayout getTabHost() {
        // Requires the view's context to be a MusicCenterActivity. The tab host is that activity's
        // view with the framework tabcontent id.
        MusicCenterActivity activity = (MusicCenterActivity)mContext;
        return (TabHostLayout)activity.findViewById(android.R.id.tabcontent);
    }
    
    /**
     * Touches inside the current page's forbidden zone are never intercepted.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int currentPage = mCurrentPage;
        if (currentPage >= 0 && currentPage < getChildCount() && ((SlideView.Page) getPageAt(currentPage)).isForbidZone(ev.getX(), ev.getY())) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
