package com.obtatec.infostreamsdk.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * This class is to define the interface of page indicator.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Binds the indicator to the ViewPager.
     * @param view The target view pager.
     */
    void setViewPager(ViewPager view);

    /**
     * Binds the indicator to the ViewPager and sets its initial position.
     * @param view The target view pager.
     * @param initialPosition The initial position relative to the start of the first page.
     * @see #setViewPager(ViewPager)
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * Set the current page of both the ViewPager and indicator.
     * @param item Index of the page to show.
     */
    void setCurrentItem(int item);

    /**
     * Set a listener to receive on[Page]Changed callbacks.
     * @param listener A OnPageChangeListener into it.
     */
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
