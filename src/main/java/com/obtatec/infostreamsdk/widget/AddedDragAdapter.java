package com.obtatec.infostreamsdk.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtatec.infostreamsdk.R;
import com.obtatec.infostreamsdk.adapter.BaseDragAdapter;
import com.obtatec.infostreamsdk.infostream.InfoStreamManager;
import com.obtatec.infostreamsdk.model.bean.NewsChannelBean;

import java.util.List;

/**
 * Class for managing added channel view.
 */
public class AddedDragAdapter extends BaseDragAdapter<NewsChannelBean> {
    private static final String TAG = "DragBaseAdapter";
    private TextView mItemText;
    private boolean mIsIconShow;
    private int mSelectedPosition;
    /**
     * Constructor.
     * @param context Context information.
     * @param list List of channels information.
     * @param lastDisabledPosition The last position that cannot be dragged.
     */
    public AddedDragAdapter(Context context, List<NewsChannelBean> list, int lastDisabledPosition) {
        super(context, list, lastDisabledPosition);
    }

    /**
     * Init view of channel manager item.
     * @param item The position of the channel item.
     */
    @Override
    public View initView(int item) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.channel_manager_item, null);
        mItemText = (TextView) view.findViewById(R.id.channel_manager_item_tv_text);
        ImageView icon = (ImageView) view.findViewById(R.id.channel_manager_item_iv_close);
        ImageView newIcon = (ImageView) view.findViewById(R.id.channel_manager_item_new);
        if (mIsIconShow) {
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.GONE);
        }
        NewsChannelBean channel = getItem(item);
        mItemText.setText(channel.getName());
        int status = channel.getStatus();
        if (status == 1) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }
        // Items up to and including mLastDisabledPosition never show the close icon, whatever
        // mIsIconShow says, and use the recommend text colour.
        if (item <= mLastDisabledPosition) {
            icon.setVisibility(View.GONE);
            ColorStateList colorStateList = InfoStreamManager.getInstance().getApplicationContext().getResources()
                .getColorStateList(R.color.channel_manager_item_recommend_text_selector);
            mItemText.setTextColor(colorStateList);
        }
        // mSelectedPosition changes only when a selected item is bound, so it keeps its previous
        // value (0 at start) if none is.
        if (channel.getIsSelected()) {
            mItemText.setSelected(true);
            mSelectedPosition = item;
        } else {
            mItemText.setSelected(false);
        }
        Log.d(TAG, "mLastDisabledPosition:" + mLastDisabledPosition);
        return view;
    }

    /**
     * Get the selected position of the current channel.
     * @return The position of the current channel.
     */
    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Show icon or not.
     * @param isShow Is icon shown ?
     */
    @Override
    public void setIsIconShow(boolean isShow) {
        mIsIconShow = isShow;
        notifyDataSetChanged();
    }

    /**
     * Stick the channel item to the new location.
     * @param dragPosition The position of moving channel manager item.
     * @param dropPosition The ultimate position of channel manager item.
     */
    @Override
    public void exchange(int dragPosition, int dropPosition) {
        super.exchange(dragPosition, dropPosition);
        // Items are read by index before the list is reordered below, so the renumbering works on
        // the pre-move order.
        NewsChannelBean dragItem = getItem(dragPosition);
        NewsChannelBean dropItem = getItem(dropPosition);
        int dropItemPosition = dropItem.getPosition();
        dragItem.setPosition(dropItemPosition);
        dragItem.setStatus(2);
        // Moving forward: the items from dropPosition back to dragPosition+1 take the values just
        // below the drop item's. Example: drag 2, drop 5, drop item position P gives indices 5, 4,
        // 3 the values P-1, P-2, P-3, and the dragged item gets P.
        if (dragPosition < dropPosition) {
            int count = dropPosition - dragPosition;
            for (int i = 0; i < count; i++) {
                int position = dropPosition - i;
                NewsChannelBean item = getItem(position);
                int mPosition = dropItemPosition - (i + 1);
                item.setPosition(mPosition);
                item.setStatus(2);
            }
            // The insert comes first. It lands after dragPosition, so that index still holds the
            // original.
            mBaseList.add(dropPosition + 1, dragItem);
            mBaseList.remove(dragPosition);
        } else {
            int count = dragPosition - dropPosition;
            for (int i = 0; i < count; i++) {
                int position = dropPosition + i;
                NewsChannelBean item = getItem(position);
                int mPosition = dropItemPosition + (i + 1);
                item.setPosition(mPosition);
                item.setStatus(2);
            }
            mBaseList.add(dropPosition, dragItem);
            // The insert at dropPosition shifted the original dragged item up by one.
            mBaseList.remove(dragPosition + 1);
        }
        Log.d(TAG, "dragPosition:" + dragPosition + ";dropPosition:" + dropPosition);
        notifyDataSetChanged();
    }
}
