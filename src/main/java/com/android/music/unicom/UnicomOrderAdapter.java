/*
 * Backs the list of ringtones the user has ordered, one row per RingJSONResponse item, each with a
 * radio button for the default tone. Pages are requested through the owning activity's async
 * handler, and the replies come back through append. append adds the items, stops paging once the
 * activity's total count is reached, and rebuilds the radio flags. Tapping a row records its
 * position and asks the server to make that ring the default. The check only moves to that row
 * when showCurrentRingImage runs after the activity sees the server succeed. setDefaultToneId
 * marks the row whose id matches the server's current default.
 */
package com.android.music.unicom;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.music.R;
import com.android.music.utils.OnlineUtil;

import java.util.ArrayList;
import java.util.List;

public class UnicomOrderAdapter extends AutoRefreshAdapter{
    private static final String TAG = "UnicomOrderAdapter";
    /**
     * The owning activity: its handler, server URL and phone number are read directly by each
     * request this adapter sends.
     */
    private UnicomOrderedActivity mActivity;
    protected View mCurItemView;
    private AutoRefreshListView mListView;
    private LayoutInflater mInflater;
    /**
     * Stays true until the loaded item count reaches the activity's mOrderedTotalCount.
     */
    private boolean mHasMore = true;
    /**
     * Set when a page request goes out and cleared in append; reported through isLoadingMore.
     */
    private boolean mIsLoading = false;
    /**
     * Holds RingJSONResponse items in the order the pages arrive. It only grows through append, so
     * a stored position keeps pointing at the same item.
     */
    private ArrayList mMusicInfoList;
    /**
     * One flag per item; a true flag makes that row's radio button show checked. It is allocated
     * in append, so rows are drawn only after at least one page has arrived.
     */
    private boolean[] isShowRadioList;
    /**
     * Row of the tone tapped last or found as the server default; -1 means none yet.
     */
    private int mCurRadioPos = -1;
    /**
     * Empty means no default is known, and showDefaultTone then does nothing.
     */
    private String mDefaultToneId = "";
    
    public UnicomOrderAdapter(UnicomOrderedActivity activity, AutoRefreshListView listView) {
        mActivity = activity;
        mListView = listView;
        mMusicInfoList = new ArrayList();
        mInflater = LayoutInflater.from(mActivity);
    }
    
    @Override
    public int getCount() {
        return mMusicInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMusicInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position serves as the id.
        return position;
    }
    
    public static class ViewHolder{
        RingJSONResponse mMusicItem;
        int mPostion;
        
        TextView songName;
        TextView singerName;
        RadioButton radioButton;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated only when there is no recycled view; the holder is stored as the
        // tag so both later binds and the click listener can find it.
        if (convertview == null) {
            holder = new ViewHolder();
            convertview = mInflater.inflate(R.layout.unicom_ring_list_item, null);
            holder.songName = (TextView) convertview.findViewById(R.id.song_name);
            holder.singerName = (TextView) convertview.findViewById(R.id.singer_name);
            holder.radioButton = (RadioButton)convertview.findViewById(R.id.radio_button);
            convertview.setTag(holder);
        }else{
                holder = (ViewHolder)convertview.getTag();
            }
        // Position and item are rewritten on every bind because a recycled view may now show a
        // different item.
        convertview.setOnClickListener(mItemClickListener);
        holder.mPostion = position;
        holder.mMusicItem =  (RingJSONResponse) mMusicInfoList.get(position);
        initItemShow(holder);
        return convertview;
    }
    
    private void initItemShow(ViewHolder holder){
        holder.songName.setText(holder.mMusicItem.mRingName);
        // An empty singer name shows a placeholder string in its place.
        if("".equals(holder.mMusicItem.mSingerName)){
            holder.singerName.setText(mActivity.getString(R.string.unicom_net_friend_provide));
        }else{
            holder.singerName.setText(holder.mMusicItem.mSingerName);
        }
        // The check state comes from the flag array rather than the button, so a recycled row does
        // not keep a stale check.
        holder.radioButton.setChecked(isShowRadioList[holder.mPostion]);
        
    }
    
    private View.OnClickListener mItemClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View view) {
            // The click does not touch the flags: it only records mCurRadioPos and sends the
            // set-default request. The visible check moves later, in showCurrentRingImage.
            ViewHolder viewHolder = (ViewHolder)view.getTag();
            String selectedRingId = viewHolder.mMusicItem.mRingId;
            mCurRadioPos = viewHolder.mPostion;
            Toast.makeText(mActivity, R.string.unicom_do_set_default_ring,  Toast.LENGTH_SHORT).show();
            mActivity.mAsyncHandler.startUnicomSetDefault(UnicomOrderedActivity.TOKEN_UNICOM_SET_DEFAULT, mActivity.mServerUrl, mActivity.mPhoneNumber, selectedRingId);
        }   
    };
    
    /**
     * Called by the activity when the default-ring query succeeds; it stores the id and refreshes
     * at once.
     */
    public void setDefaultToneId(String tongId) {
        mDefaultToneId = tongId;
        showDefaultTone(true);
    }

    /**
     * Takes the first item whose ring id equals mDefaultToneId, sets its flag, and records it as
     * mCurRadioPos. Other flags are left as they are. For example, a default id matching item 3
     * gives mCurRadioPos = 3 and isShowRadioList[3] = true. append passes false here because it
     * refreshes the list itself.
     */
    private void showDefaultTone(boolean isNotifyDataChanged) {
        if (!mDefaultToneId.isEmpty()) {
            for (int i = 0; i < mMusicInfoList.size(); i++) {
                RingJSONResponse musicItem = (RingJSONResponse) mMusicInfoList.get(i);
                Log.i(TAG, "showDefaultTone,mRingId=" + musicItem.mRingId);
                if (musicItem.mRingId.equals(mDefaultToneId)) {
                    mCurRadioPos = i;
                    isShowRadioList[i] = true;
                    break;
                }
            }
            if (isNotifyDataChanged)
                notifyDataSetChanged();
        }
    }
    
    /**
     * Leaves only the flag at mCurRadioPos set. If that value is -1, every flag is cleared.
     */
    public void showCurrentRingImage() {
        for (int i = 0; i < isShowRadioList.length; i++) {
            if (i == mCurRadioPos) {
                isShowRadioList[i] = true;
            } else {
                isShowRadioList[i] = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isLoadingMore() {
        return mIsLoading;
    }
    

    /**
     * The first page and the default query are sent only when nothing is loaded yet and network
     * info is available. Without network, the footer is switched to its non-loading state.
     */
    public void initialise() {
        mListView.setAdapter(this);
        boolean networkInfo = OnlineUtil.hasNetworkInfo(mActivity);
        if (this.mMusicInfoList.size() <= 0 && networkInfo) {
            loadNextSegment();
            mActivity.mAsyncHandler.unicomQueryDefaultRing(UnicomOrderedActivity.TOKEN_UNICOM_QUERY_DEFAULT, mActivity.mServerUrl, mActivity.mPhoneNumber);
        }
        if (!networkInfo) {
            mListView.updateFootViewState(false);
        }
    }

    /**
     * Raises isCheck, which onCheckUnicomComplete clears, then asks the server whether the service
     * is open for this number.
     */
    public void startCheck() {
        isCheck = true;
        mActivity.mAsyncHandler.startUnicomCheck(UnicomOrderedActivity.TOKEN_UNICOM_CHECK_OPEN, mActivity.mServerUrl, mActivity.mPhoneNumber);
    }

    @Override
    public boolean autoLoadEnabled() {
        // Paging is always automatic; moreContentToLoad decides when it stops.
        return true;
    }

    @Override
    public boolean moreContentToLoad() {
        return this.mHasMore;
    }

    @Override
    public void loadNextSegment() {
        mIsLoading = true;
        mListView.updateFootViewState(true);
        int itemSize = mMusicInfoList.size();
        // Page index is the ceiling of itemSize / 15. With 0 items it is 0, with 15 items it is 1,
        // and with 20 items it is 2.
        int curPage = ((itemSize + 15) - 1) / 15;
        mActivity.mAsyncHandler.unicomGetOrderedList(UnicomOrderedActivity.TOKEN_UNICOM_GET_ORDERED_LIST, mActivity.mServerUrl, mActivity.mPhoneNumber, curPage);
    }

    @Override
    public void append(List content) {
        mIsLoading = false;
        mMusicInfoList.addAll(content);
        Log.i(TAG, " mMusicInfoList.size=" + mMusicInfoList.size());
        Log.i(TAG, " mActivity.mOrderedTotalCount=" + mActivity.mOrderedTotalCount);
        // Paging stops once the loaded size reaches the reported total. With a total of 20, the
        // first page of 15 keeps mHasMore true and the second page brings the size to 20, which
        // ends paging.
        if (mMusicInfoList.size() >= mActivity.mOrderedTotalCount) {
            mHasMore = false;
        }
        mListView.updateFootViewState(true);
        if (mMusicInfoList.size() > 0) {
            // Rebuilt at the new size on every page. Old flags are dropped, and only mCurRadioPos,
            // or else the default tone, is reapplied. The list only grows, so an earlier mCurRadioPos
            // stays in range.
            isShowRadioList = new boolean[mMusicInfoList.size()];  
            // A tapped or previously found position takes priority over a fresh search for the
            // default tone.
            if (mCurRadioPos > -1) {
                isShowRadioList[mCurRadioPos] = true;
            } else {
                showDefaultTone(false);
            }
        }
        
        // The list is refreshed even when no items arrived, so the footer and rows stay in step.
        notifyDataSetChanged();
    }
}
