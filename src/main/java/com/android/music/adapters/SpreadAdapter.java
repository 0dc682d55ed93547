/*
 * Supplies pages to a looping banner gallery from one of two sources. The first is a list of ready
 * ImageViews; the second is a list of image URLs with parallel type codes, loaded through the
 * image loader into inflated rows. Whenever mViews is non-null it takes precedence in every
 * method. With two or more entries the adapter reports an effectively endless count and wraps
 * positions with a modulo.
 */
package com.android.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.music.R;
import com.android.music.utils.ImageLoaderOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SpreadAdapter extends BaseAdapter {
    
    ArrayList<String> mBitmaps;
    ArrayList<Integer> mTypes;
    LayoutInflater mLayoutInflater;
    // The older main screen hands in its banner pages as ready views.
    ArrayList<ImageView> mViews;

    /**
     * Only this constructor creates an inflater, which the URL path of getView needs.
     */
    public SpreadAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public SpreadAdapter(ArrayList<ImageView> views) {
        mViews = views;
    }

    public void setData(ArrayList<ImageView> views) {
        mViews = views;
        notifyDataSetChanged();
    }

    /**
     * types is read by the same index as bitmaps; entries beyond the end of types simply hide the
     * flag.
     */
    public void setData(ArrayList<String> bitmaps, ArrayList<Integer> types) {
        mBitmaps = bitmaps;
        mTypes = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Example: three entries give Integer.MAX_VALUE, one gives 1, none gives 0.
        int size = mViews != null ? mViews.size() : mBitmaps == null ? 0 : mBitmaps.size();
        if(size == 0)
           return 0;
        // more than one banner: pretend to be endless so the gallery can loop
        return size == 1 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (mViews != null) {
            return mViews.isEmpty() ? 0 : position % mViews.size();
        }
        // Example with 3 URLs: position 7 gives id 1, while positions 0 to 2 are returned
        // unchanged.
        return mBitmaps== null || mBitmaps.size() ==0 ?0 : (position >= mBitmaps.size() ? position % mBitmaps.size() :position );
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mViews != null) {
            // Returns the stored view itself and ignores convertView; with 2 views, position 5
            // maps to index 1.
            return mViews.get(position % mViews.size());
        }
        Holder holder;
        if(convertView == null){
            convertView = mLayoutInflater.inflate(R.layout.gallery_layout, null);
            holder = new Holder();
            holder.img_pic = (ImageView) convertView.findViewById(R.id.img_pic);
            holder.img_flag =  (ImageView) convertView.findViewById(R.id.img_flag);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        // Returns null when there are no URLs; getCount reports 0 then, so this should not be
        // reached.
        if(mBitmaps == null || mBitmaps.size() == 0)
           return null;
        if( position >= mBitmaps.size())
                position = position % mBitmaps.size(); 
        ImageLoader.getInstance().displayImage(mBitmaps.get(position), holder.img_pic, ImageLoaderOptions.getInstance().getBannerOptions());
        // The flag image is shown only for type code 14 and hidden otherwise, which also resets
        // recycled rows.
        if(mTypes.size() > position && 14 == mTypes.get(position)) {
            holder.img_flag.setVisibility(View.VISIBLE);
        } else {
            holder.img_flag.setVisibility(View.GONE);
        }
        return convertView;
    }   
    
    static class Holder {
        ImageView img_pic;
        ImageView img_flag;
    }    
}
