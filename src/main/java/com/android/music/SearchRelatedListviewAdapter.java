/*
 * Supplies the rows of the related-words list from TrackInfoItem objects. The activity empties it
 * with clearRelateList before each request and then adds results through addRelatedList, which
 * appends; setRelatedList replaces the content instead. getRelatedList returns the backing list
 * itself, which the activity indexes by row position on a click. Each row shows the title above
 * the artist, or the artist alone when the title is null, colored from the current skin.
 */
package com.android.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;
import java.util.List;

public class SearchRelatedListviewAdapter extends BaseAdapter {
    /**
     * Never reassigned or set to null; null arguments to the setters are ignored rather than
     * stored.
     */
    private List<TrackInfoItem> mRealtedList = new ArrayList<TrackInfoItem>();
    
    private LayoutInflater mInflater;

    private Context mContext;

    public SearchRelatedListviewAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater.from(mContext));
    }
    
    /**
     * 设置相关词
     * 
     * @param realtedList
     */
    public void setRelatedList(List<TrackInfoItem> realtedList) {
        // A null list leaves the current content in place and sends no change notice.
        if (realtedList != null) {
            mRealtedList.clear();
            mRealtedList.addAll(realtedList);
            notifyDataSetChanged();
        }
    }
    
    /**
     * 追加相关词
     * 
     * @param realtedList
     */
    public void addRelatedList(List<TrackInfoItem> realtedList) {
        // Appends after the existing items, so a caller that wants a fresh list must clear it
        // first.
        if (realtedList != null ) {
            mRealtedList.addAll(realtedList);
            notifyDataSetChanged();
        }
    }
    
    public void clearRelateList() {
        mRealtedList.clear();
        notifyDataSetChanged();
    }
    
    public boolean isRelatedDataEmpty() {
        return mRealtedList.isEmpty();
    }
    
    public List<TrackInfoItem> getRelatedList() {
        return mRealtedList;
    }

    @Override
    public int getCount() {
        return mRealtedList.size();
    }

    @Override
    public Object getItem(int position) {
        return mRealtedList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change whenever the list content changes.
        return position;
    }
    
    
   private static class ViewHolder {
        TextView listSong;
        TextView listArtist;
        View dividerLine ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        ViewHolder viewHolder ;
        // Rows are inflated once and their child views cached in the tag, and recycled rows reuse
        // them. Every field set below must be set on each call, or a row would show values left
        // from an earlier item.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.search_related_listview, null);
            viewHolder.listSong = (TextView) convertView.findViewById(R.id.list_song);
            viewHolder.listArtist = (TextView) convertView.findViewById(R.id.list_artist);
            viewHolder.dividerLine = convertView.findViewById(R.id.divider_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 没有歌名时只显示歌手名
        if (mRealtedList.get(position).getTitle() == null) {
            // Both branches set the artist color, since a recycled row may carry either style.
            viewHolder.listSong.setVisibility(View.GONE);
            viewHolder.listArtist.setTextColor(SkinMgr.getInstance()
                   .getContentColorPrimaryOnBackgroud());
        } else {
            viewHolder.listSong.setVisibility(View.VISIBLE);
            viewHolder.listSong.setTextColor(SkinMgr.getInstance()
                    .getContentColorPrimaryOnBackgroud());
            viewHolder.listSong.setText(mRealtedList.get(position).getTitle());
            viewHolder.listArtist.setTextColor(SkinMgr.getInstance()
                    .getContentColorSecondaryOnBackgroud());
        }
        viewHolder.dividerLine.setBackgroundColor(SkinMgr.getInstance().getDividerLineColorOnBackground());
        
        // The artist text is set for both kinds of row.
        viewHolder.listArtist.setText(mRealtedList.get(position).getArtist());
        return convertView;
    }

}
