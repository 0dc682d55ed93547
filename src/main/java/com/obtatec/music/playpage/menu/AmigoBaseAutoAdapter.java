/*
 * Base adapter whose getView delegates to getItemView without passing convertView, so subclasses
 * never receive a recycled view to reuse.
 */
package com.obtatec.music.playpage.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AmigoBaseAutoAdapter extends BaseAdapter {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, parent);
    }
    
    public abstract  View getItemView(int position, ViewGroup parent);
    
}
