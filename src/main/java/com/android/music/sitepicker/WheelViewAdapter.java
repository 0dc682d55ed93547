/*
 * Defines what a wheel view needs from its data source: an item count, views for indexed and empty
 * slots (with a view to recycle), and registration of data-change observers.
 */
package com.android.music.sitepicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    public View getEmptyItem(View convertView, ViewGroup parent);

    public View getItem(int index, View convertView, ViewGroup parent);
    
    public int getItemsCount();

    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);
}
