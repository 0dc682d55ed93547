package com.obtatec.infostreamsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obtatec.infostreamsdk.R;
import com.obtatec.infostreamsdk.adapter.BaseDragAdapter;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;

import java.util.List;

/**
 * Channels the user has not added; a tap adds one. Every item can move.
 */
public class UnaddedAdapter extends BaseDragAdapter<NewsChannelBean> {

    public UnaddedAdapter(Context context, List<NewsChannelBean> list) {
        super(context, list, -1);
    }

    @Override
    public View initView(int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.channel_manager_item, null);
        NewsChannelBean channel = getItem(position);
        ((TextView) view.findViewById(R.id.channel_manager_item_tv_text)).setText(channel.getName());
        view.findViewById(R.id.channel_manager_item_iv_close).setVisibility(View.GONE);
        view.findViewById(R.id.channel_manager_item_new).setVisibility(channel.getStatus() == 1 ? View.VISIBLE : View.GONE);
        return view;
    }

    /** These items have no close icon. */
    @Override
    public void setIsIconShow(boolean isShow) {
    }
}
