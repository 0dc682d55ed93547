/*
 * An ArrayAdapter of strings, used for search-history rows, that keeps the very list passed to its
 * constructor. setDatas, clearDatas and deleteDatas therefore change the caller's list and the
 * rows ArrayAdapter renders, then notify. getCount caps the rows at mMaxCount when it is positive.
 * getView colors each row's text from the current skin. A parallel list of T can be read by index.
 */
package com.obtatec.music.search;

import amigo.widget.AmigoTextView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.music.R;
import com.android.music.utils.SkinMgr;

import java.util.List;

public class SearchTextViewAdapter<T> extends ArrayAdapter<String> {

    private List<String> mDatas;

    /**
     * A value of 0 or less means no cap.
     */
    private int mMaxCount = -1;

    private List<T> mOtherDatas;

    public SearchTextViewAdapter(Context context, int resource, int textViewResourceId, List<String> objects) {
      super(context, resource, textViewResourceId, objects);
      mDatas = objects;
    }

    public void setDatas(List<String> list) {
       // A null list is ignored; otherwise the shared list's contents are replaced.
       if (list != null) {
           mDatas.clear();
           mDatas.addAll(list);
           notifyDataSetChanged();
       }
    }

    /** clear all data **/
    public void clearDatas() {
       mDatas.clear();
       notifyDataSetChanged();
    }

    public int getMaxCount() {
       return mMaxCount;
    }

    public void setMaxCount(int mMaxCount) {
       this.mMaxCount = mMaxCount;
    }

    public void setOtherDatas(List<T> list) {
       mOtherDatas = list;
    }

    public T getOtherData(int offset) {
       // Returns null when the list is unset, empty or shorter than offset + 1; a negative offset
       // reaches get and throws.
       if (mOtherDatas != null && mOtherDatas.size() != 0 && mOtherDatas.size() > offset) {
           return mOtherDatas.get(offset);
       }
       return null;
    }

    @Override
    public int getCount() {
        if (mDatas == null) {
            return 0;
        } else {
            // For example, a cap of 5 with 8 entries gives 5 rows, and with 3 entries gives 3.
            if (mMaxCount > 0 && mDatas.size() >= mMaxCount) {
                return mMaxCount;
            }
        }
       return mDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position -1 returns the given view untouched.
        if (position != -1) {
            convertView = super.getView(position, convertView, parent);
            if (mDatas != null && position < mDatas.size()) {
                dealwithView(convertView , position, mDatas.get(position));
            }
        }
        return convertView;
    }

    public void deleteDatas(int position) {
        // Out-of-range positions are ignored.
        if (mDatas.size() > position && position >= 0) {
            mDatas.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * A hook that subclasses can override; ArrayAdapter has already set the text, and this base
     * version only applies the skin's primary appbar color.
     */
    protected void dealwithView(View convertView, final int position, String title) {
        final AmigoTextView tv = (AmigoTextView) convertView.findViewById(R.id.search_history_item_tv);
        tv.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnAppbar());
    }
}
