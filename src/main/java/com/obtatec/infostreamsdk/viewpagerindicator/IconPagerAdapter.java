package com.obtatec.infostreamsdk.viewpagerindicator;

/**
 * This class is to define the interface for icon pager adapter.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    /**
     * Get the number of pages in the adapter.
     */
    int getCount();
}
