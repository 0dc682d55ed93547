/*
 * Backs a grid of entry tiles built from a list of XmlHelper.NativeListItem entries: getView binds
 * each item's title and icon into a recycled row, and the listener returned by onGridViewItemClick
 * launches the item's target and then records a click statistic. The list passed to the
 * constructor is held by reference, so later changes to it show on the next redraw. The adapter
 * does not register its listener itself; a caller must attach it to the grid.
 */
package com.android.music.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.MineActivity;
import com.android.music.R;
import com.android.music.statistics.StatisticsUtils;
import com.android.music.utils.FeedbackUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.XmlHelper;

import java.util.ArrayList;

public class NativeAdapter extends BaseAdapter {

    private static final String LOG_TAG = "NativeAdapter";
    /**
     * These positions are used only for click statistics; position 3 has no constant and matters
     * only for the feedback badge in getView.
     */
    private static final int ALL_SONG_POSITION = 0;
    private static final int MINE_POSITION = 1;
    private static final int FOLDER_POSITION = 2;
    private static final int MORE_POSITION = 4;

    /**
     * Every method indexes straight into this list, so any position passed in must be below its
     * size.
     */
    private ArrayList<XmlHelper.NativeListItem> mNativeList;
    private LayoutInflater mInfalter;
    private Context mContext;

    /**
     * The list must be non-null, because its size is logged right away.
     */
    public NativeAdapter(Context context, ArrayList<XmlHelper.NativeListItem> list) {
        mContext = context;
        mInfalter = LayoutInflater.from(mContext);
        mNativeList = list;
        LogUtil.d(LOG_TAG, "mNativeList size ==" + mNativeList.size());
    }

    @Override
    public int getCount() {
        LogUtil.d(LOG_TAG, "getCount ==" + mNativeList.size());
        return mNativeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mNativeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LogUtil.d(LOG_TAG, "getview position ==" + position);
        // Child views are looked up once for each new row; recycled rows get the ViewHolder back
        // from their tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInfalter.inflate(R.layout.native_item_layout, null);
            holder.mNativeItem = (TextView) convertView.findViewById(R.id.native_item);
            holder.mNativeIcon = (ImageView) convertView.findViewById(R.id.native_icon);
            holder.mFeedback = (ImageView) convertView.findViewById(R.id.feedback);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        XmlHelper.NativeListItem info = mNativeList.get(position);

        // A null title leaves the text untouched, so a recycled row may keep the title of the item
        // it showed before.
        if (info.mTitle != null) {
            holder.mNativeItem.setText(info.mTitle);
        }

        // The badge shows only on the tile at position 3, and only when FeedbackUtils reports
        // feedback; every other case hides it, because a recycled row may still carry a visible
        // badge.
        if (position == 3 && FeedbackUtils.hasFeedback()) {
            holder.mFeedback.setVisibility(View.VISIBLE);
        } else {
            holder.mFeedback.setVisibility(View.GONE);
        }

        // mIcon is used as a drawable resource id and set as the background rather than the image.
        holder.mNativeIcon.setBackgroundResource(info.mIcon);

        return convertView;
    }

    public AdapterView.OnItemClickListener onGridViewItemClick() {
        return mClickListener;
    }

    AdapterView.OnItemClickListener mClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The statistic is recorded even when the launch fails, since handleItemClickEvent
            // catches its own exceptions.
            handleItemClickEvent(position);
            saveClickEven(position);
        }
    };

    private void handleItemClickEvent(int position) {
        XmlHelper.NativeListItem info = mNativeList.get(position);
        Intent intent = new Intent();
        // The mine shelf item opens MineActivity explicitly; any other item needs both an action
        // and a MIME type, otherwise a click starts nothing.
        if (info.mId == R.id.shelf_mine) {
            //从精彩推荐进入个人中心
            intent.setClass(mContext, MineActivity.class);
            try {
                // Launch failures, such as no matching activity, are logged and swallowed so a tap
                // never crashes the grid.
                mContext.startActivity(intent);
            } catch (Exception e) {
                LogUtil.i(LOG_TAG, "from_featured" + e.toString());
            }
        } else if (info.mAction != null && info.mType != null) {
            intent.setAction(info.mAction);
            intent.setDataAndType(Uri.EMPTY, info.mType);
            try {
                mContext.startActivity(intent);
            } catch (Exception e) {
                LogUtil.i(LOG_TAG, "" + e.toString());
            }
        }
    }

    private static class ViewHolder {
        TextView mNativeItem;
        ImageView mNativeIcon;
        ImageView mFeedback;
    }

    /**
     * 点击事件统计
     */

    private void saveClickEven(int position) {
        String EvenName = "";
        // Positions 0, 1, 2 and 4 map to fixed event labels; for example, a tap at position 4
        // records the label for the more entry.
        switch (position) {
            case ALL_SONG_POSITION://点击所有歌曲
                EvenName = "点击所有歌曲";
                break;
            case MINE_POSITION://点击我的
                EvenName = "点击我的";
                break;
            case FOLDER_POSITION://点击文件夹
                EvenName = "点击文件夹";
                break;
            case MORE_POSITION://点击更多
                EvenName = "点击更多";
                break;
            default:
                break;
        }
        StatisticsUtils.saveClickEven(mContext, EvenName);
    }
}
