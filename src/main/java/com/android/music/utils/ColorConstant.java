/*
 * Holds Android color ints in 0xAARRGGBB form for text, tab strip and collect bar states. The
 * selected tab text and strip share one value.
 */
package com.android.music.utils;

public class ColorConstant {
    public final static int PRIMARY_BLACK = 0xcc000000;
    
    // TabSelected
    public final static int TAB_SELECTED_TEXT_COLOR = 0xff80559c;
    public final static int TAB_SELECTED_STRIP_COLOR = 0xff80559c;
    public final static int TAB_UNSELECTED_TEXT_COLOR = 0x80000000;
    
    // CollectBar
    public final static int COLLECTED_TEXT_COLOR = 0xfff44778;
    public final static int UNCOLLECTED_TEXT_COLOR = 0xff738294;
    
}
