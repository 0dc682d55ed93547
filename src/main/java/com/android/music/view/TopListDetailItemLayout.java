package com.android.music.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.music.BoardItem;
import com.android.music.PlayControlEvent;
import com.android.music.R;
import com.android.music.TopListActivity;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.DisplayUtils;
import com.android.music.utils.ImageLoaderOptions;
import com.android.music.utils.NetworkUtil;
import com.android.music.utils.SkinMgr;
import com.android.music.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One chart in the list of charts: its picture, its name and its first songs. A tap opens the
 * chart (TopListActivity); the play button plays it through the play control event.
 */
public class TopListDetailItemLayout extends LinearLayout {
    /** How many of the chart's songs the row shows. */
    private static final int PREVIEW_SONGS = 3;

    private final ImageView mPic;
    private final TextView mTitle;
    private final TextView[] mSongs = new TextView[PREVIEW_SONGS];
    private BoardItem mItem;
    private PlayControlEvent mEvent;

    public TopListDetailItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int picSize = DisplayUtils.dip2px(context, 80);
        mPic = new ImageView(context);
        mPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mPic, new LayoutParams(picSize, picSize));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        mTitle = new TextView(context);
        mTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        texts.addView(mTitle);
        for (int i = 0; i < PREVIEW_SONGS; i++) {
            mSongs[i] = new TextView(context);
            mSongs[i].setSingleLine(true);
            mSongs[i].setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            texts.addView(mSongs[i]);
        }
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton play = new ImageButton(context);
        play.setImageResource(R.drawable.music_status_play);
        play.setBackground(null);
        play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtil.isNetworkConnected(getContext())) {
                    ToastUtils.showToast(R.string.network_no_use);
                } else if (mEvent != null && mItem != null) {
                    mEvent.control(mItem);
                }
            }
        });
        addView(play);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItem != null) {
                    Intent intent = new Intent(getContext(), TopListActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("id", mItem.getBoardId());
                    bundle.putString("title", mItem.getBoardTitle());
                    intent.putExtra("data", bundle);
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public void setBoardItem(BoardItem item) {
        mItem = item;
        mTitle.setText(item.getBoardTitle());
        ImageLoader.getInstance().displayImage(item.getBoardSmallPicUrl(), mPic,
                ImageLoaderOptions.getInstance().getRoundedPicImageLoaderOptions());
    }

    /** Shows the first songs of the chart as "n. title - artist". */
    public void setBoardDetailInfo(List<TrackInfoItem> songs) {
        for (int i = 0; i < PREVIEW_SONGS; i++) {
            if (songs != null && i < songs.size()) {
                TrackInfoItem song = songs.get(i);
                mSongs[i].setText((i + 1) + ". " + song.getTitle() + " - " + song.getArtist());
                mSongs[i].setVisibility(VISIBLE);
            } else {
                mSongs[i].setVisibility(GONE);
            }
        }
    }

    public void setPlayControlEvent(PlayControlEvent event) {
        mEvent = event;
    }
}
