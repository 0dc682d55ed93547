/*
 * A list adapter for a ranked board of users. setDataSource replaces the adapter's own list and
 * notifies the view. getView inflates a new row or reuses a recycled one, keeping its views in a
 * holder stored as the view's tag. fillData then writes the 1-based rank, the avatar (loaded
 * through Universal Image Loader), the nickname, and the listener and praise counts. For positions
 * 0 to 2, the rank text is then cleared and replaced by a position-specific background drawable at
 * a smaller size.
 */
package com.android.music.recommend;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.LogUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class RecommendRankGotTalentAdapter extends BaseAdapter {

    private static final String TAG = "RecommendRankGotTalentAdapter";

    private LayoutInflater mInflater;
    private Context mContext;
    private List<RecommendSongsGotTalentItemBean> mRecommendSongsGotTalentItemBeanList = new ArrayList<RecommendSongsGotTalentItemBean>();
    /**
     * Empty or failed avatar URIs show icon_people. Resetting the view before loading keeps a
     * recycled row from briefly showing the previous user's avatar.
     */
    private DisplayImageOptions mBgNullOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.icon_people).
    showImageOnFail(R.drawable.icon_people).cacheInMemory(true).cacheOnDisc(true).resetViewBeforeLoading(true).imageScaleType(ImageScaleType.EXACTLY).
    bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).displayer(new SimpleBitmapDisplayer()).build();

    public RecommendRankGotTalentAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mRecommendSongsGotTalentItemBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null only when the list is empty; any other out-of-range position still throws
        // from ArrayList.get.
        return mRecommendSongsGotTalentItemBeanList.size() == 0 ? null : mRecommendSongsGotTalentItemBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecommendBoardHolder holder = null;
        // Icons and text colours are set only when a row is inflated, so recycled rows keep the
        // theme that was active when they were created.
        if (convertView == null) {
            holder = new RecommendBoardHolder();
            convertView = mInflater.inflate(R.layout.recommend_rank_business_model, null);
            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                ((ImageView) convertView.findViewById(R.id.rank_listening_pic)).setImageResource(R.drawable.recommend_listen_no);
                ((ImageView) convertView.findViewById(R.id.rank_like_pic)).setImageResource(R.drawable.recommend_businss_praise_no);
            } else {
                ((ImageView) convertView.findViewById(R.id.rank_listening_pic)).setImageResource(R.drawable.listen);
                ((ImageView) convertView.findViewById(R.id.rank_like_pic)).setImageResource(R.drawable.recommend_like_no);
            }
            holder.userHeaderImage = (CircleImageView) convertView.findViewById(R.id.rank_user_head_img);
            holder.rankNum = (TextView) convertView.findViewById(R.id.rank_num);
            holder.userName = (TextView) convertView.findViewById(R.id.rank_user_name);
            holder.listenNum = (TextView) convertView.findViewById(R.id.rank_listening_text);
            holder.likeNum = (TextView) convertView.findViewById(R.id.rank_like_text);
            holder.rankNum.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            holder.userName.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            holder.listenNum.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            holder.likeNum.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            convertView.setTag(holder);
        } else {
            holder = (RecommendBoardHolder) convertView.getTag();
        }
        // fillData always restores the plain rank text, a transparent background and a 30dp size,
        // because a recycled row may still hold a top-three drawable. The top-three overrides must
        // come after it.
        fillData(position, holder);

        // Example: position 0 first gets text "1" at 30dp, then it is resized to 16dp, its text is
        // cleared and it gets the first-place drawable.
        if (position < 3) {
            setRankNumParams(position, holder, 16);
            setTopThreeBg(position, holder);
        }

        return convertView;
    }

    /** 填充数据 */
    private void fillData(final int position, RecommendBoardHolder holder) {

        // Adding the position to 1 before concatenating gives the 1-based rank, so position 4
        // shows "5".
        holder.rankNum.setText(position + 1 + "");
        // Color.alpha(0) yields 0, which as a colour int is fully transparent. This clears any
        // top-three drawable left on a recycled row.
        holder.rankNum.setBackgroundColor(Color.alpha(0));
        setRankNumParams(position, holder, 30);
        ImageLoader.getInstance().displayImage(mRecommendSongsGotTalentItemBeanList.get(position).getUserPic(), holder.userHeaderImage, mBgNullOptions);
        holder.userName.setText(mRecommendSongsGotTalentItemBeanList.get(position).getUserNickName());
        holder.listenNum.setText(mRecommendSongsGotTalentItemBeanList.get(position).getListeners() + "");
        holder.likeNum.setText(mRecommendSongsGotTalentItemBeanList.get(position).getPraises() + "");

    }

    /** 设置前三名的背景 */
    private void setTopThreeBg(int position, RecommendBoardHolder holder) {
        // The default branch is not reached from getView, which only calls this method for
        // positions below 3.
        switch (position) {
        case 0:
            setTopThree(holder, R.drawable.recommend_top_talent_rank_top_three_first);
            break;
        case 1:
            setTopThree(holder, R.drawable.recommend_top_talent_rank_top_three_second);
            break;
        case 2:
            setTopThree(holder, R.drawable.recommend_top_talent_rank_top_three_third);
            break;
        default:
            break;
        }
    }

    /** 设置名次的大小 */
    private void setRankNumParams(int position, RecommendBoardHolder holder, int size) {
        // The size is in dp and is converted to pixels. Each call replaces the view's layout
        // params with a new centred square of that size.
        int px = DisplayUtils.dip2px(GnMusicApp.getInstance(), size);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(px, px);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        holder.rankNum.setLayoutParams(layoutParams);
    }

    private void setTopThree(RecommendBoardHolder holder, int resID) {
        holder.rankNum.setText("");
        holder.rankNum.setBackgroundResource(resID);
    }

    public void setDataSource(List<RecommendSongsGotTalentItemBean> boardList) {
        LogUtil.i(TAG, "setDataSource()");
        // The incoming items are copied into the adapter's own list, so later structural changes
        // to boardList do not reach the adapter. A null boardList makes addAll throw after the
        // list has already been cleared.
        mRecommendSongsGotTalentItemBeanList.clear();
        mRecommendSongsGotTalentItemBeanList.addAll(boardList);
        super.notifyDataSetChanged();
    }

    /**
     * Caches a row's child views so that a recycled row skips the findViewById lookups.
     */
    private static class RecommendBoardHolder {
        CircleImageView userHeaderImage;
        TextView rankNum;
        TextView userName;
        TextView listenNum;
        TextView likeNum;
    }
}
