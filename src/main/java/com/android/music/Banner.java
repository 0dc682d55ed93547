package com.android.music;

import com.android.music.jumpmanage.OperationItem;

import java.util.ArrayList;

/**
 * Operation content represents an item of advertising materials
 */
public class Banner {
    /**
     * The number of pictures
     */
    public int count;

    /**
     * Jump target of each picture
     */
    public ArrayList<OperationItem> items = new ArrayList<OperationItem>();

    /**
     * Picture list
     */
    public ArrayList<String> bannerBitmaps = new ArrayList<String>();

    /**
     * Type list
     */
    public ArrayList<Integer> bannerTypes = new ArrayList<Integer>();
}
