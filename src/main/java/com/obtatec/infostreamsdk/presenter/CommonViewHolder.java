package com.obtatec.infostreamsdk.presenter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.infostreamsdk.imageloader.GNImageLoader;

/**
 * Holder of one list item that finds its views by id once and keeps them.
 */
public class CommonViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();

    public CommonViewHolder(View itemView) {
        super(itemView);
    }

    public static CommonViewHolder get(View itemView) {
        return new CommonViewHolder(itemView);
    }

    public View getConvertView() {
        return itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setImageByUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        return setImageByUrl(view, url);
    }

    public CommonViewHolder setImageByUrl(ImageView view, String url) {
        GNImageLoader.getInstance().displayImage(url, view);
        return this;
    }

    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
