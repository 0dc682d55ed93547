/*
 * Tag grid on the song-board page. One fixed entry opens the full category sort screen, and ten
 * slots show sub-category tags supplied by SonglistTagPresenter. When inflation finishes, it looks
 * up the views, applies skin colours, and binds itself to the presenter. The presenter fetches the
 * tags and calls onSonglistTagChanged, which writes each tag's name and id into a slot's text and
 * view tags. The shared click listener reads those values back and opens SongboardListActivity for
 * that sub-category.
 */
package com.obtatec.music.songboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.boardsort.SongBoardSortActivity;
import com.android.music.boardsort.SortItem;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewHolder")
public class SongboardTagView extends RelativeLayout implements SongboardUI {

    private static final String LOG_TAG = "SonglistTagRelativeLayout";

    /**
     * The ten fillable slots, in the order server tags are assigned to them. songlist_tag_0 is
     * left out because it opens the sort screen.
     */
    private ArrayList<TextView> mTags;

    public SongboardTagView(Context context) {
        super(context);
    }

    public SongboardTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SongboardTagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SongboardTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        // Binding starts the tag request, so the views must be looked up first: the result
        // callback writes into mTags.
        SonglistTagPresenter.getInstance().bindUi(this);
    }

    private void initView() {
        TextView tagTitle = (TextView) findViewById(R.id.more_songboard_list_tag_title);
        TextView listTitle = (TextView) findViewById(R.id.list_title);
        View interval = findViewById(R.id.interval);
        tagTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        listTitle.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
        int themeType = SkinMgr.getInstance().getThemeType();
        if (themeType == SkinMgr.THEME_TYPE_COLORFUL) {
            interval.setVisibility(View.GONE);
        }
        TextView tag0 = (TextView) findViewById(R.id.songlist_tag_0);
        tag0.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());

        TextView tag7 = (TextView) findViewById(R.id.songlist_tag_1);
        View row_2 = findViewById(R.id.more_songboard_list_tag_row2);
        View row_3 = findViewById(R.id.more_songboard_list_tag_row3);
        View row_4 = findViewById(R.id.more_songboard_list_tag_row4);

        TextView tag1 = (TextView) row_2.findViewById(R.id.tag_0);
        TextView tag4 = (TextView) row_2.findViewById(R.id.tag_1);
        TextView tag8 = (TextView) row_2.findViewById(R.id.tag_2);

        TextView tag2 = (TextView) row_3.findViewById(R.id.tag_0);
        TextView tag5 = (TextView) row_3.findViewById(R.id.tag_1);
        TextView tag9 = (TextView) row_3.findViewById(R.id.tag_2);

        TextView tag3 = (TextView) row_4.findViewById(R.id.tag_0);
        TextView tag6 = (TextView) row_4.findViewById(R.id.tag_1);
        TextView tag10 = (TextView) row_4.findViewById(R.id.tag_2);
        tag0.setOnClickListener(mTagOnClickListener);
        tag1.setOnClickListener(mTagOnClickListener);
        tag2.setOnClickListener(mTagOnClickListener);
        tag3.setOnClickListener(mTagOnClickListener);
        tag4.setOnClickListener(mTagOnClickListener);
        tag5.setOnClickListener(mTagOnClickListener);
        tag6.setOnClickListener(mTagOnClickListener);
        tag7.setOnClickListener(mTagOnClickListener);
        tag8.setOnClickListener(mTagOnClickListener);
        tag9.setOnClickListener(mTagOnClickListener);
        tag10.setOnClickListener(mTagOnClickListener);
        // Slot order is the first column of rows 2 to 4, then their second column, then
        // songlist_tag_1, then their third column. For example, the seventh server tag goes to
        // songlist_tag_1 and the eighth to the third cell of row 2.
        mTags = new ArrayList<TextView>();
        mTags.add(tag1);
        mTags.add(tag2);
        mTags.add(tag3);
        mTags.add(tag4);
        mTags.add(tag5);
        mTags.add(tag6);
        mTags.add(tag7);
        mTags.add(tag8);
        mTags.add(tag9);
        mTags.add(tag10);
    }

    @Override
    public void onSonglistTagChanged(List<SortItem> songlistTags) {
        // With no tags, the slots keep the text the layout gives them and carry no id, so clicks
        // on them are ignored.
        if (songlistTags == null || songlistTags.size() <= 0) {
            return;
        }
        // Capped at the ten slots. With 14 tags, all ten slots are filled and the rest dropped.
        // With 3 tags, only the first column is filled and the other slots stay as they were.
        int minSize = Math.min(songlistTags.size(), 10);
        for (int i = 0; i < minSize; i++) {
            mTags.get(i).setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
            mTags.get(i).setText(songlistTags.get(i).getSubItemName());
            // The id and name are stored on the view itself, so the click listener can pass them
            // on without a separate list.
            mTags.get(i).setTag(R.id.tag_id, songlistTags.get(i).getSubItemId());
            mTags.get(i).setTag(R.id.tag_name, songlistTags.get(i).getSubItemName());
        }
    }

    private OnClickListener mTagOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // songlist_tag_0 opens the sort screen and records which screen it came from. Every
            // other slot is handled as a sub-category tag.
            switch (v.getId()) {
                case R.id.songlist_tag_0:
                    intent.putExtra("song_board_context", "SongBoardActivity");
                    intent.setClass(getContext(), SongBoardSortActivity.class);
                    getContext().startActivity(intent);
                    break;
                default: // 其它
                    // A slot that was never filled has no tags, so these reads give null and the
                    // empty check below drops the click.
                    String tagId = (String) v.getTag(R.id.tag_id);
                    String tagName = (String) v.getTag(R.id.tag_name);
                    if (TextUtils.isEmpty(tagId) || TextUtils.isEmpty(tagName)) { // 排除空情况
                        return;
                    }
                    // SongboardListActivity reads these two extras for its request id and its
                    // title.
                    intent.putExtra("song_board_classify_ID", tagId);
                    intent.putExtra("song_board_classify_name", tagName);
                    intent.setClass(getContext(), SongboardListActivity.class);
                    getContext().startActivity(intent);
                    break;
            }
        }
    };

}
