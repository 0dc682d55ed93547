/*
 * Binds media-picker rows from a cursor to a two-line thumbnail layout, with mColumns choosing the
 * columns for the main text, the sub text and the album id. Album art is fetched through an
 * MpImageDataBuffer built here with six fallback bitmaps. That buffer's handler leads to the
 * overridden SetImageViewRedraw, which draws onto the MpView found by the tag bindView assigned. A
 * new cursor is taken through changeCursor.
 */
package com.android.music.list.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.music.R;
import com.android.music.common.util.ListType;
import com.android.music.list.data.MpImageDataBuffer;
import com.android.music.list.interfaces.MpHandlerInterface;
import com.android.music.list.view.AbstractMpListView;
import com.android.music.list.view.MpView;

public class MpListMediaPickerAdapter extends AbstractMpListAdapter {
    private Context mContext = null;

    private GestureDetector mGestureDetector = null;

    private OnGestureListener mGestureSweepListener = null;

    /**
     * Fallback decode size, replaced by the first fallback thumbnail's size when that bitmap
     * decodes.
     */
    private int mWidth = 116;

    private int mHeight = 117;

    private String TAG = this.getClass().getSimpleName();

    /**
     * con must hold at least three column names, in this order: main text, sub text and album id.
     */
    public MpListMediaPickerAdapter(Context context, Cursor c, boolean hasCheck,
            String[] con) {
        super(context, c, hasCheck);
        mContext = context;
        mColumns = con;

        // Only empty slots of the shared fallback array are filled, so bitmaps already present are
        // kept.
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
        if (defaultimage != null && defaultimage[0] != null) {
            mWidth = defaultimage[0].getWidth();
            mHeight = defaultimage[0].getHeight();
        }
        tempimage = new MpImageDataBuffer(context, defaultimage, mBitmapOptions, mResolver,
                GetHandler(), mWidth, mHeight);

        mGestureSweepListener = new OnGestureListener();
        mGestureDetector = new GestureDetector(context, mGestureSweepListener);
    }

    /**
     * Unlike MpListGroupAdapter's redraw, this looks the view up as an MpView and draws the bitmap
     * as its back image, in a box starting at (0, 0) and sized mWidth by mHeight.
     */
    @Override
    protected void SetImageViewRedraw(String dbid, String path, String index, String tag) {
        MpView imageView = null;
        AbstractMpListView listview = (AbstractMpListView) ((MpHandlerInterface) mContext)
                .GetView(MyTag,false);

        if (index == null) {
            Log.e("Tag", "Mplist twoline bineview index = null");
            return;
        }
        if (listview != null) {
            imageView = (MpView) listview.findViewWithTag(tag);
        } else {
            return;
        }

        if (imageView == null) {
            Log.e("Tag", "Mplist twoline bineview imageView = null");
            return;
        }

        synchronized (tempimage) {
            imageView.SetBackImageBitmap(tempimage.GetImage(mCursor, mListView.getListType(),
                    path, index, tag), 0, 0, mWidth, mHeight);
        }
        imageView.invalidate();
    }

    @Override
    public void setColumn(String[] columns) {
        mColumns = columns;
    }

    /**
     * Tags follow the same scheme as MpListGroupAdapter.setTagId. For example, list type 1,
     * condition "-1" and tag id "42" give the row "view__42", the image "1__42" and the back view
     * "TagBack_42". The front image carries the list-type tag that GetImage receives, so a later
     * redraw finds it by that tag.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String itemid = ListType.getTagIdString(mListView.getListType(), cursor);

        if (view != null) {
            MpView imageView = (MpView) view.findViewById(R.id.ThumnailTwoLineImagView);
            TextView mainTextView = (TextView) view.findViewById(R.id.ThumnailTwoLineMainText);
            TextView subTextView = (TextView) view.findViewById(R.id.ThumnailTwoLineSubText);
            MpView imageBackView = (MpView) view.findViewById(R.id.ImageView01);

            // Read as a string and passed to GetImage as the image index under the album-art URI
            // base.
            String albumId = cursor.getString(cursor.getColumnIndex(mColumns[2]));

            mainTextView.setText(cursor.getString(cursor.getColumnIndex(mColumns[0])));
            subTextView.setText(cursor.getString(cursor.getColumnIndex(mColumns[1])));
            
            String TagSubString = "";
            if (mListView.mConditions != null) {
                if (!mListView.mConditions[1].equals("-1")) {
                    TagSubString = mListView.mConditions[1];
                }
            }

            String myVierTag = "view_" + TagSubString + "_" + itemid;
            String Tag = mListView.getListType() + "_" + TagSubString + "_" + itemid;
            String TagBack = "TagBack" + TagSubString + "_" + itemid;

            // Refreshes the inherited width field from the display on every bind.
            width = ((Activity) mContext).getWindow().getWindowManager()
                    .getDefaultDisplay().getWidth();

            view.setTag(myVierTag);

            imageView.setTag(Tag);
            imageBackView.setTag(TagBack);

            imageView.SetIdIndex(Tag);
            imageBackView.SetIdIndex(Tag);
            imageView.SetBackImageBitmap(tempimage.GetImage(cursor, mListView
                    .getListType(), "content://media/external/audio/albumart/", albumId, Tag), 0,
                    0, mWidth, mHeight);
        }
    }

    /**
     * Inflated without a parent, so layout parameters on the XML root are ignored until the list
     * attaches the view.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
    	
        View view = mLayoutInflater.inflate(R.layout.list_item_thumnail_twoline, null);

        return view;
    }

    /**
     * Hands the new cursor to changeCursor instead of rebuilding any local state.
     */
    @Override
    public void reset(Cursor cursor) {
        changeCursor(cursor);
    }
}
