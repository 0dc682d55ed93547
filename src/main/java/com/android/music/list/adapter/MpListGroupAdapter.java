/*
 * Groups consecutive rows of a song cursor that share an album id into a flat list of album header
 * rows and song rows, optionally led by a select-all row, and renders each kind with its own
 * layout. Check state is kept in two places that must stay in step: each GroupItem's mCheck, and
 * mCheckedList, which is indexed by cursor position. Slot 0 of the array and list item 0 act as
 * the select-all entry, and after each change mCheckedCount is sent to the list view's
 * mLeftButtonHandler. Album art comes from an MpImageDataBuffer whose handler calls
 * SetImageViewRedraw, which finds the target ImageView by the tag that showImage set. setListView
 * must be called before any row is drawn, because showImage, setTagId and the check methods all
 * read mListView.
 */
package com.android.music.list.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.list.data.MpImageDataBuffer;
import com.android.music.list.interfaces.MpCheckBoxControlInterface;
import com.android.music.list.interfaces.MpHandlerInterface;
import com.android.music.list.interfaces.MpSetViewInterface;
import com.android.music.list.view.AbstractMpListView;
import com.android.music.list.view.MpView;
import com.sec.android.touchwiz.widget.TwIndexScrollView;

import java.util.ArrayList;
import java.util.Arrays;

public class MpListGroupAdapter extends BaseAdapter implements
        MpCheckBoxControlInterface,MpSetViewInterface {
    private Context mContext;

    /**
     * One entry per displayed row, in display order; initGroupItemList rebuilds it from the
     * cursor.
     */
    private ArrayList<GroupItem> mGroupList;

    /**
     * The cursor whose row positions GroupItem.mIndex refers to; reset closes it when a new cursor
     * replaces it.
     */
    private Cursor mCursor;

    /**
     * Number of checked song rows; compared with mCheckedList.length - 1 to decide whether the
     * select-all entry is checked.
     */
    private int mCheckedCount;

    /**
     * Check flags indexed by cursor position and sized to the cursor's row count; slot 0 doubles
     * as the select-all flag.
     */
    private boolean[] mCheckedList;

    private AbstractMpListView mListView;

    private boolean mHasCheck;

    public TwIndexScrollView mIndexView = null;

    protected ContentResolver mResolver;

    public MpImageDataBuffer tempimage = null;

    // decode options
    protected final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();

    /**
     * Six fallback bitmaps handed to the image buffer; the first one also fixes mWidth and
     * mHeight.
     */
    private Bitmap[] defaultimage;

    /**
     * Key passed to MpHandlerInterface.GetView to find the list view that redraws target.
     */
    public String MyTag = null;

    private int mWidth;

    private int mHeight;

    /**
     * When the cursor is empty, initGroupItemList finishes the host, so the context must be an
     * Activity; it runs before mCursor is assigned and reads only the cursor argument.
     */
    public MpListGroupAdapter(Context context, Cursor cursor, boolean hasCheck) {
        super();
        mGroupList = new ArrayList<GroupItem>();
        mContext = context;
        mHasCheck = hasCheck;
        mCheckedList = new boolean[cursor.getCount()];
        initGroupItemList(cursor);
        mCursor = cursor;
        mCheckedCount = 0;
        mResolver = context.getContentResolver();

        if (defaultimage == null) {
            defaultimage = new Bitmap[6];
            defaultimage[0] = null;
            defaultimage[1] = null;
            defaultimage[2] = null;
            defaultimage[3] = null;
            defaultimage[4] = null;
            defaultimage[5] = null;
        }

        if (defaultimage[0] == null) {
            defaultimage[0] = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.music_play_grid_thumb_01);
        }
        if (defaultimage[1] == null) {
            defaultimage[1] = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.music_play_grid_thumb_02);
        }
        if (defaultimage[2] == null) {
            defaultimage[2] = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.music_play_grid_thumb_03);
        }
        if (defaultimage[3] == null) {
            defaultimage[3] = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.music_play_grid_thumb_04);
        }
        if (defaultimage[4] == null) {
            defaultimage[4] = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.music_play_grid_thumb_05);
        }
        if (defaultimage[5] == null) {
            defaultimage[5] = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.dot_playlist);
        }

        // The first fallback thumbnail's size becomes the decode size passed to the buffer; if
        // that decode returns null, both values stay 0.
        if (defaultimage != null && defaultimage[0] != null) {
            mWidth = defaultimage[0].getWidth();
            mHeight = defaultimage[0].getHeight();
        }

        tempimage = new MpImageDataBuffer(context, defaultimage, mBitmapOptions,
                mResolver, GetHandler(), mWidth, mHeight);
    }

    // ///////////////////////////////////////////////////
    // 이미지 출력을 위해 Message를 받아오기 위한 Handler
    public Handler GetHandler() {
        // Built with the no-argument constructor, so the handler is bound to the looper of the
        // thread that calls GetHandler; each message must carry index, Tag, path and dbid strings
        // in its data bundle.
        Handler tempHandler = new Handler() {
            public void handleMessage(Message msg) {
                String index = msg.getData().getString("index");
                String Tag = msg.getData().getString("Tag");
                String path = msg.getData().getString("path");
                String dbid = msg.getData().getString("dbid");
                SetImageViewRedraw(dbid, path, index, Tag);
            }
        };
        return tempHandler;
    }

    /**
     * 태그로 찾은 ImageView에 디코딩된 이미지 비트맵을 다시 설정하고 화면을 갱신한다.
     * 
     * @param path
     *            이미지를 읽어올 경로
     * @param index
     *            이미지를 찾기 위한 인덱스
     */
    protected void SetImageViewRedraw(String dbid, String path, String index, String Tag) {
        ImageView imageView = null;
        // The list view is fetched through the hosting activity on every redraw; if GetView
        // returns null, the redraw is dropped.
        AbstractMpListView listview = (AbstractMpListView) ((MpHandlerInterface) mContext)
                .GetView(MyTag, false);
        
        if (index == null) {
            Log.e("Tag", "Mplist twoline bineview index = null");
            return;
        }
        if (listview != null) {
            imageView = (ImageView) listview.findViewWithTag(Tag);
        } else {
            return;
        }

        if (imageView == null) {
            Log.e("Tag", "Mplist twoline bineview imageView = null");
            return;
        }

        // Fetches the bitmap while holding the buffer's lock, then invalidates so the view
        // repaints with it.
        synchronized (tempimage) {
            imageView.setImageBitmap(tempimage.GetImage(mCursor,
                    mListView.getListType(), path, index, Tag));
        }
        imageView.invalidate();
    }

    /**
     * Returning false makes the list consult isEnabled, which disables the album header rows.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        return mGroupList.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are identified only by position; row data is read through getPosition or
        // mGroupList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return !mGroupList.get(position).mIsSeparator;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean creatItem = true;

        // A recycled view is reused only if its id equals the item type stored by setId below; for
        // example, a header view with id 1002 offered for a song row of type 1003 is discarded and
        // a song layout is inflated.
        if (convertView != null) {
            int tagType = convertView.getId();
            if (tagType == mGroupList.get(position).type) {
                creatItem = false;
            }
        }

        if (creatItem) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            convertView = mLayoutInflater.inflate(
                    mGroupList.get(position).mLayout, parent, false);

            // getTagItem also gives song rows their tags and progress through setTagId, so it runs
            // on both the inflate and the reuse path.
            final TagItem tag = getTagItem(mGroupList.get(position).type,
                    convertView, position);

            if (mGroupList.get(position).type == GroupItem.TITLE) {
                showImage(position, tag);

                tag.text.setText(mGroupList.get(position).mText);
            } else if (mGroupList.get(position).type == GroupItem.SUBTITLE) {
                tag.text.setText(mGroupList.get(position).mText);
                // In check mode the playing icon is hidden and the checkbox is shown; the listener
                // holds this row's position so it can update both check stores.
                if (mHasCheck) {
                    mCursor.moveToPosition(mGroupList.get(position).mIndex);
                    tag.playing.setVisibility(View.GONE);
                    tag.check.setVisibility(View.VISIBLE);
                    tag.check.setChecked(mGroupList.get(position).mCheck);
                    tag.check
                            .setOnClickListener(new CheckBoxChangedListener(position));
                }
            } else {
                // Select-all row: the click posts setCheckAll to the checkbox, so the toggle runs
                // on a later pass of the UI thread rather than inside the click.
                tag.check.setChecked(mGroupList.get(position).mCheck);
                tag.check.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        tag.check.post(new Runnable() {
                            @Override
                            public void run() {
                                setCheckAll();
                            }
                        });
                    }
                });
            }
            // Records the layout type on the view so the reuse test above can match it later.
            convertView.setId(mGroupList.get(position).type);
        } else {
            final TagItem tag = getTagItem(mGroupList.get(position).type,
                    convertView, position);

            if (mGroupList.get(position).type == GroupItem.TITLE) {
                showImage(position, tag);
                tag.text.setText(mGroupList.get(position).mText);
            } else if (mGroupList.get(position).type == GroupItem.SUBTITLE) {
                // Unlike the inflate branch, a reused song row always gets its check state and a
                // new listener, even when check mode is off.
                if (mHasCheck) {
                    mCursor.moveToPosition(mGroupList.get(position).mIndex);
                    tag.playing.setVisibility(View.GONE);
                    tag.check.setVisibility(View.VISIBLE);
                }
                tag.text.setText(mGroupList.get(position).mText);
                tag.check.setChecked(mGroupList.get(position).mCheck);
                tag.check
                        .setOnClickListener(new CheckBoxChangedListener(position));
            } else {
                tag.check.setChecked(mGroupList.get(position).mCheck);
            }
        }

        return convertView;
    }

    /**
     * The tag is listType_condition_position, where the condition is mConditions[1] unless that is
     * "-1"; for example, list type 2, condition "-1" and position 4 give "2__4". The same string
     * goes to GetImage, so a redraw message carrying it can find this ImageView. The image index
     * is the header's album id, under the album-art content URI base.
     */
    private void showImage(int position, final TagItem tag) {
        mCursor.moveToPosition(getPosition(position));
        String itemid = "" + position;

        String TagSubString = "";
        if (mListView.mConditions != null) {
            if (!mListView.mConditions[1].equals("-1")) {
                TagSubString = mListView.mConditions[1];
            }
        }

        String Tag = mListView.getListType() + "_" + TagSubString + "_" + itemid;

        tag.image.setTag(Tag);

        tag.image.setImageBitmap(tempimage.GetImage(mCursor,
                mListView.getListType(), "content://media/external/audio/albumart/",
                 String.valueOf(mGroupList.get(position).albumId), Tag));
    }

    /**
     * Example: rows with album ids 5, 5, 7 give header(5), song(row 0), song(row 1), header(7),
     * song(row 2). A first row whose _ID is -999 becomes the select-all item and is skipped for
     * grouping; if it is the only row, the list holds just that item. An empty cursor finishes the
     * hosting Activity instead.
     */
    private void initGroupItemList(Cursor c) {
        if (c.moveToFirst() && c.getCount() != 0) {
            GroupItem gi;
            int index;

            gi = new GroupItem();
            if (c.getInt(c.getColumnIndex(Media._ID)) == -999) {
                gi.type = GroupItem.ALLSELECT;
                gi.mLayout = R.layout.list_item_selectall;
                mGroupList.add(gi);

                if (!c.moveToNext()) {
                    return;
                }
            }

            // Starting at -1 makes the first row open a header, unless its own album id is -1.
            index = -1;
            do {
                final int tempId = c.getInt(c.getColumnIndex(AudioColumns.ALBUM_ID));
                if (index != tempId) {
                    gi = new GroupItem();
                    index = tempId;
                    gi.type = GroupItem.TITLE;
                    gi.mIsSeparator = true;
                    gi.mText = c.getString(c
                            .getColumnIndex(AudioColumns.ALBUM));
                    gi.mLayout = R.layout.list_item_group;
                    gi.albumId = tempId;
                    mGroupList.add(gi);
                }
                gi = new GroupItem();
                gi.type = GroupItem.SUBTITLE;
                gi.mIsSeparator = false;
                gi.mText = c.getString(c
                        .getColumnIndex(AudioColumns.TITLE));
                gi.mLayout = R.layout.list_item_group_sub;
                // Links the song row to its cursor position and its mCheckedList slot; header and
                // select-all items keep the default 0.
                gi.mIndex = c.getPosition();
                mGroupList.add(gi);
            } while (c.moveToNext());
        } else {
            ((Activity) mContext).finish();
        }
    }

    @Override
    public void setListView(AbstractMpListView listview) {
        mListView = listview;
    }

    /**
     * Position 0 is treated as the select-all row and defers setCheckAll to the list view's queue.
     * Any other position flips that item and its slot. Unchecking clears select-all and decrements
     * the count; checking increments it and sets select-all once the count reaches length - 1. For
     * example, checking 3 songs out of a 4-row cursor that includes the select-all row sets
     * select-all.
     */
    @Override
    public void setCheckBox(int position) {
        boolean mNewCheck = false;
        int realposition = 0;

        if (position == 0) {
            mListView.post(new Runnable() {

                @Override
                public void run() {
                    setCheckAll();
                }
            });
        } else {
            if (mGroupList.get(position).mCheck == false) {
                mNewCheck = true;
            }

            mGroupList.get(position).mCheck = mNewCheck;
            realposition = mGroupList.get(position).mIndex;
            mCheckedList[realposition] = mNewCheck;

            if (mCheckedList[realposition] == false) {
                mCheckedList[0] = false;
                mGroupList.get(0).mCheck = false;
                mCheckedCount--;
            } else {
                mCheckedCount++;
                if (mCheckedCount == mCheckedList.length - 1) {
                    mCheckedList[0] = true;
                    mGroupList.get(0).mCheck = true;
                }
            }
            mListView.mLeftButtonHandler.sendEmptyMessage(mCheckedCount);
        }
    }

    /**
     * Maps a display position to the cursor position stored in its GroupItem.
     */
    public int getPosition(int pos) {
        return mGroupList.get(pos).mIndex;
    }

    /**
     * Toggles based on the current state of item 0. If it is unchecked, every item and slot is
     * checked and the count becomes length - 1, since slot 0 is not a song; otherwise everything
     * is cleared and the count becomes 0. Header items are included in the sweep.
     */
    @Override
    public void setCheckAll() {
        boolean isCheckAll = false;

        if (!mGroupList.get(0).mCheck) {
            isCheckAll = true;
        }

        for (int i = 0; i < mGroupList.size(); i++) {
            mGroupList.get(i).mCheck = isCheckAll;
        }

        Arrays.fill(mCheckedList, isCheckAll);

        mCheckedCount = (isCheckAll ? mCheckedList.length - 1 : 0);
        notifyDataSetChanged();
        mListView.mLeftButtonHandler.sendEmptyMessage(mCheckedCount);
    }

    @Override
    public TwIndexScrollView getIndexView() {
        return mIndexView;
    }

    @Override
    public void setIndexView(TwIndexScrollView mindex) {
        this.mIndexView = mindex;
    }

    /**
     * Returns the array itself, so a caller can keep it and later pass it back to resumeCheckBox.
     */
    @Override
    public boolean[] getChecked() {
        return mCheckedList;
    }

    @Override
    public void setEnable(boolean bEnable, boolean is_on_tabs) {
    	
    }

    /**
     * Adopts the given array as the check store and rebuilds each item's mCheck from it. Headers
     * and the select-all item have mIndex 0, so they take slot 0's value. The count skips headers
     * and list item 0. The array must be longer than the largest mIndex.
     */
    @Override
    public void resumeCheckBox(boolean[] Checked) {
        mCheckedList = Checked;
        mCheckedCount = 0;

        for (int i = 0; i < mGroupList.size(); i++) {
            mGroupList.get(i).mCheck = mCheckedList[mGroupList.get(i).mIndex];
            if ((Checked[mGroupList.get(i).mIndex])
                    && (mGroupList.get(i).type != GroupItem.TITLE)) {
                if (i != 0)
                    mCheckedCount++;
            }
        }
    }

    /**
     * A non-empty cursor replaces the old one, and the old one is closed after the new list is
     * built; checks and the count start over. An empty cursor finishes the hosting Activity and
     * leaves the current state in place.
     */
    @Override
    public void reset(Cursor cursor) {
        final int count = cursor.getCount();
        if (count == 0) {
            ((Activity) mContext).finish();
        } else {
            mGroupList = new ArrayList<GroupItem>();
            initGroupItemList(cursor);
            if (mCursor != null) {
                mCursor.close();
            }
            mCursor = cursor;
            mCheckedList = new boolean[count];
            mCheckedCount = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Builds three tags from the row's _ID: "view_..." goes on the row, "TagBack..." becomes the
     * MpView's own tag, and the list-type tag becomes its id index. Outside check mode, if the
     * list view's last played type and key match this row and the list type is not 3, the MpView
     * shows the current position out of max.
     */
    private void setTagId(int position, MpView imageView, View convertView) {
        mCursor.moveToPosition(mGroupList.get(position).mIndex);
        int itemid = mCursor.getInt(mCursor.getColumnIndex(AudioColumns._ID));

        String TagSubString = "";
        if (mListView.mConditions != null) {
            if (!mListView.mConditions[1].equals("-1")) {
                TagSubString = mListView.mConditions[1];
            }
        }

        String myVierTag = "view_" + TagSubString + "_" + itemid;
        String Tag = mListView.getListType() + "_" + TagSubString + "_"
                + itemid;
        String TagBack = "TagBack" + TagSubString + "_" + itemid;
        imageView.SetProgressBarStartPosition(0);
        convertView.setTag(myVierTag);

        imageView.setTag(TagBack);
        imageView.SetIdIndex(Tag);

        // 현재 진행률을 화면에 보여주기 위해 idx값을 세팅
        if (!mHasCheck) {
            if (mListView.oldmListType == mListView.getListType()
                    && mListView.oldPlayIndex.equals(TagSubString + "_" + itemid)
                    && mListView.getListType() != 3) {
                imageView.SetProgressValue(mListView.position,
                        mListView.max);
            }
        }

    }

    /**
     * Looks up only the child views that the given layout type has; the other TagItem fields stay
     * null, so callers must touch only the fields that match the type.
     */
    private TagItem getTagItem(int type, View convertView, int position) {
        TagItem tag = new TagItem();

        switch (type) {
        case GroupItem.TITLE: // Album
            tag.text = (TextView) convertView
                    .findViewById(R.id.PrimaryTextView);
            tag.text.setSelected(true);

            tag.image = (ImageView) convertView.findViewById(R.id.GroupImage);

            break;
        case GroupItem.SUBTITLE: // songs
            tag.text = (TextView) convertView
                    .findViewById(R.id.SubFileTextView);
            tag.check = (CheckBox) convertView
                    .findViewById(R.id.SubCheckbox);
            tag.playing = (ImageView) convertView
                    .findViewById(R.id.SubPlayingImage);

            MpView imageView = (MpView) convertView.findViewById(R.id.ImageViewGroupView);
            setTagId(position, imageView, convertView);
            break;
        case GroupItem.ALLSELECT:
            tag.check = (CheckBox) convertView.findViewById(R.id.CheckBoxAll);
            break;
        }
        
        return tag;
    }

    @Override
    public int getCheckedBoxCount() {
        return mCheckedCount;
    }

    private class TagItem {
        TextView text;
        ImageView image;
        CheckBox check;
        ImageView playing;
    }

    /**
     * One display row: type picks the layout and which TagItem fields exist, mIsSeparator disables
     * headers, mIndex is a song's cursor row, and albumId is the album whose art a header shows.
     */
    public class GroupItem {
        /*
         * 1001 : Select All, 1002 : Title, 1003 : SubTitle
         */
        public static final int ALLSELECT = 1001;
        public static final int TITLE = 1002;
        public static final int SUBTITLE = 1003;

        public int type;
        boolean mIsSeparator;
        String mText;
        int mLayout;
        public boolean mCheck = false;
        public int mIndex;
        public int albumId;
    }

    /** Change the item's check image to the opposite image. */
    private class CheckBoxChangedListener implements View.OnClickListener {

        int mPosition;
        int mRealPosition;

        /**
         * Resolves the cursor position once, when the row is bound.
         */
        public CheckBoxChangedListener(int position) {
            mPosition = position;
            mRealPosition = mGroupList.get(mPosition).mIndex;
        }

        /**
         * Does the same bookkeeping as setCheckBox, then calls notifyDataSetChanged so the
         * select-all row redraws with its new state.
         */
        @Override
        public void onClick(View v) {
            mGroupList.get(mPosition).mCheck = !mGroupList.get(mPosition).mCheck;
            mCheckedList[mRealPosition] = mGroupList.get(mPosition).mCheck;

            if (mCheckedList[mRealPosition] == false) {
                mCheckedList[0] = false;
                mGroupList.get(0).mCheck = false;
                mCheckedCount--;
            } else {
                mCheckedCount++;
                if (mCheckedCount == mCheckedList.length - 1) {
                    mCheckedList[0] = true;
                    mGroupList.get(0).mCheck = true;
                }
            }

            mListView.mLeftButtonHandler.sendEmptyMessage(mCheckedCount);

            notifyDataSetChanged();
        }
    }

    /**
     * If the cursor's row count no longer matches mCheckedList, a new all-false array replaces it,
     * and resumeCheckBox clears every item and the count before the list redraws.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mCursor != null && mCheckedList != null && mCheckedList.length != mCursor.getCount()) {
            mCheckedList = new boolean[mCursor.getCount()];
            resumeCheckBox(mCheckedList);
        }
        super.notifyDataSetChanged();
    }
}
