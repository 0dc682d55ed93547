package com.android.music.onlineserver;

/**
 * A traffic product that the carrier offers for ordering (the list getAvaProducts returns).
 */
public class ProductItem {
}
