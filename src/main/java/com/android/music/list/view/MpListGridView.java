/*
 * A four-column grid of music groupings (playlists, albums, artists, genres, composers, years),
 * backed by a MusicDB cursor chosen by the list type. initAdapter loads the cursor and
 * MpListGridAdapter when external storage is mounted, or installs EmptyAdapter otherwise. The
 * constructor does this only when hosted by an MpListActivity, and initViewAdapter installs the
 * empty adapter for other hosts. A tap moves mCursor to the row, packs its title and query
 * conditions into string arrays and opens a track list through moveToTracklist. A long press on a
 * playlist row opens a delete / edit-title menu that reads the same mCursor row.
 */
package com.android.music.list.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Environment;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.android.music.R;
import com.android.music.common.data.MpListFilter;
import com.android.music.common.data.MusicDB;
import com.android.music.list.activity.MpListActivity;
import com.android.music.list.activity.MpPlayListActivity;
import com.android.music.list.adapter.MpListGridAdapter;

/**
 * The grid is its own click and long-click listener, so both handlers below assume mCursor is the
 * same cursor the adapter is displaying.
 */
public class MpListGridView extends GridView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    /**
     * List type code that getColumn, initAdapter and both click handlers branch on. Judging by the
     * columns each branch reads, 2 is playlists, 3 albums, 4 artists, 5 genres, 6 folders, 7
     * composers and 8 years.
     */
    protected int mListType;
    /**
     * Row source for the adapter and for click handling; null when external storage was not
     * mounted at the last initAdapter call.
     */
    protected Cursor mCursor;
    protected CursorAdapter mAdapter;
    protected MusicDB mMusicDB;
    private Context mContext;
    protected String contextMenuTitle;
    /**
     * Kept so the menu and its confirmation dialog stay reachable after show(); both are replaced
     * on each long press.
     */
    protected AlertDialog contextAlert = null;
    protected AlertDialog subContextAlert = null;

    public MpListGridView(Context context, int listType, boolean hasCheck) {
        super(context);
        mListType = listType;
        mMusicDB = MusicDB.createInstance(context);
        mContext = context;

        // Only an MpListActivity host gets data, columns and padding here; any other host gets a
        // bare grid until initViewAdapter or initAdapter is called.
        if (context instanceof com.android.music.list.activity.MpListActivity) {
            initAdapter(context, hasCheck,
                    Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
            this.setNumColumns(4);
            setPadding(3, 3, 3, 0);
        }
    }

    /**
     * Order matters: the cursor must exist before MpListGridAdapter is built from it, and
     * listeners are attached only when there is data.
     */
    public void initAdapter(Context context, boolean checked, boolean isExistExternalStorage) {
        if (isExistExternalStorage) {
            mCursor = mMusicDB.getMusicListCursor(mListType, null, null, null);
            // For playlists the raw cursor is replaced by the merged one, whose rows may include
            // default playlists with id -1, handled in both click handlers.
            if (mListType == 2) {
                mCursor = mMusicDB.getMergedCursor(mCursor, mListType);
            }

            mAdapter = new MpListGridAdapter(context, mCursor, checked, getColumn(), mListType);
            setAdapter(mAdapter);
            setOnItemClickListener(this);
            // Long press is wired only for playlists, so other list types never reach
            // onItemLongClick from this grid.
            if (mListType == 2) {
                setOnItemLongClickListener(this);
            }
        } else {
            // EmptyAdapter reports no rows, so no item click can reach the handlers that read the
            // now-null mCursor.
            mAdapter = null;
            mCursor = null;

            setAdapter(new EmptyAdapter());
        }
    }

    /**
     * Sets the empty adapter: MpMainTabActivity adds the grid hidden and fills it with
     * initAdapter(..., true) only when the grid is shown.
     */
    public void initViewAdapter() {
        initAdapter(mContext, false, false);
        // Columns and padding match the MpListActivity setup in the constructor, so both paths lay
        // out the grid alike.
        this.setNumColumns(4);
        setPadding(3, 3, 3, 0);
    }

    /**
     * Returns the one column the adapter shows for the list type; for example, type 3 yields
     * Albums._ID and type 8 yields "year_name". Any other type, including 6, falls back to the
     * album id column.
     */
    protected String[] getColumn() {
        String[] string = new String[1];

        switch (mListType) {
            case 2:
                string[0] = Audio.Playlists.NAME;
                break;
            case 3:
                string[0] = Albums._ID;
                break;
            case 4:
                string[0] = Audio.Media.ARTIST;
                break;
            case 5:
                string[0] = "genre_name";
                break;
            case 7:
                string[0] = Audio.Media.COMPOSER;
                break;
            case 8:
                string[0] = "year_name";
                break;
            default:
                string[0] = Audio.Playlists.Members.ALBUM_ID;
                break;
        }

        return string;
    }

    /**
     * Only the playlist branch acts; any other list type skips the switch and returns true,
     * consuming the press. The cursor is moved to position first because every read below uses its
     * current row.
     */
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
        mCursor.moveToPosition(position);
        final CharSequence[] items = {mContext.getString(R.string.list_menu_delete),
                mContext.getString(R.string.list_menu_edittitle)};
        int playid;

        contextMenuTitle = mContext.getString(R.string.no_name);

        switch (mListType) {
            case 2:
                playid = mCursor.getInt(mCursor.getColumnIndex(Audio.Playlists._ID));
                // Rows with id -1 (default playlists from the merged cursor) get no menu, and
                // returning false leaves the long press unconsumed.
                if (playid != -1) {
                    contextMenuTitle = mCursor.getString(mCursor.getColumnIndex(Audio.Playlists.NAME));

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(contextMenuTitle);
                    builder.setItems(items, new DialogInterface.OnClickListener() {

                        // which is the menu index, matching the order of items: 0 is delete and 1
                        // is edit title.
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder builder2;

                            switch (which) {
                                case 0:
                                    builder2 = new AlertDialog.Builder(mContext);
                                    builder2.setTitle(R.string.list_menu_delete);
                                    builder2.setIcon(android.R.drawable.ic_dialog_alert);
                                    builder2.setMessage(R.string.list_playlist_deleted);

                                    // Deletion runs only on OK, through a one-setting MpListFilter
                                    // for this list type. playid was captured at long-press time,
                                    // so the id is fixed even if mCursor moves before the user
                                    // confirms.
                                    builder2.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    MusicDB musicDB = MusicDB.createInstance(mContext);
                                                    MpListFilter filter = new MpListFilter(mListType, 1);
                                                    filter.filter[0] = filter.new MpListFilterSetting(
                                                            true, 0, null);

                                                    musicDB.removeItem(filter, playid);
                                                }
                                            }).setNegativeButton(R.string.cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });
                                    subContextAlert = builder2.create();
                                    subContextAlert.show();
                                    break;

                                case 1:
                                    MusicDB db = MusicDB.createInstance(mContext);
                                    // Unlike playid, these values are read from mCursor when the
                                    // menu item is tapped, so they rely on the cursor still being
                                    // on the long-pressed row. TitleText carries name, album id
                                    // and thumbnail URI.
                                    String[] titleText = {
                                            mCursor.getString(mCursor.getColumnIndex(Audio.Playlists.NAME)),
                                            String.valueOf(db.getAlbumID(mListType, mCursor)),
                                            mCursor.getString(mCursor.getColumnIndex("thumbnail_uri"))};
                                    // Conditions follow the same layout as in onItemClick: a "0"
                                    // flag for an id key, the playlist id, then the row position.
                                    String[] con = {
                                            String.valueOf(0),
                                            String.valueOf(mCursor.getInt(mCursor.getColumnIndex(Audio.Playlists._ID))),
                                            String.valueOf(mCursor.getPosition())};

                                    // Opens the playlist title editor
                                    Intent intent = new Intent(mContext, MpPlayListActivity.class);
                                    intent.putExtra("ListType", 28);
                                    intent.putExtra("TitleText", titleText);
                                    intent.putExtra("Conditions", con);
                                    intent.putExtra("CheckListType", 5);

                                    mContext.startActivity(intent);
                                    break;
                            }

                        }
                    });
                    contextAlert = builder.create();
                    contextAlert.show();
                } else {
                    return false;
                }
                break;
        }

        return true;
    }

    /**
     * Each branch builds a title array and a three-element conditions array, then opens a track
     * list. The conditions are a key-kind flag, a key and the row position. The target list type
     * depends on the grid type: 3→15, 4→17, 5→20, 6→21, 7→22, 8→23, and 2→14 unless the playlist
     * is a default one. The flag is "0" when the key is a numeric id and "1" when it is a string
     * value. Unlisted types such as 1 do nothing.
     */
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
        String[] title;
        String[] con;

        mCursor.moveToPosition(position);
        MusicDB mDB = MusicDB.createInstance(mContext);

        int _listType;
        switch (mListType) {
            case 3:
                // album
                title = new String[3];
                title[0] = mCursor.getString(mCursor.getColumnIndex(Albums.ALBUM));
                title[1] = mCursor.getString(mCursor.getColumnIndex(Albums.ARTIST));
                // The album id is placed in the title array as well as in the conditions.
                title[2] = String.valueOf(mCursor.getInt(mCursor.getColumnIndex(Albums._ID)));

                con = new String[3];
                con[0] = String.valueOf(0);
                con[1] = String.valueOf(mCursor.getInt(mCursor.getColumnIndex(Albums._ID)));
                con[2] = String.valueOf(position);

                moveToTracklist(title, 15, con);
                break;

            case 4:
                title = new String[1];
                title[0] = mCursor.getString(mCursor.getColumnIndex(Media.ARTIST));

                con = new String[3];
                con[0] = String.valueOf(0);
                con[1] = String.valueOf(mCursor.getInt(mCursor.getColumnIndex(Albums._ID)));
                con[2] = String.valueOf(position);
                moveToTracklist(title, 17, con);
                break;

            case 2:
                title = new String[3];
                title[0] = mCursor.getString(mCursor.getColumnIndex(Audio.Playlists.NAME));
                title[1] = String.valueOf(mDB.getAlbumID(mListType, mCursor));

                con = new String[3];
                con[0] = String.valueOf(0);

                // Ordinary playlists open list type 14 keyed by their playlist id.
                _listType = 14;
                int _playid = mCursor.getInt(mCursor.getColumnIndex(Audio.Playlists._ID));
                String _data = mCursor.getString(mCursor.getColumnIndex(Audio.Playlists.DATA));

                // Default playlists have id -1 and carry their list type after the data prefix
                if (_playid == -1) {
                    con[1] = String.valueOf(-1);
                    // The digits after the prefix become the target list type, so a data value of
                    // the prefix followed by 12 opens list type 12. A suffix that is not numeric
                    // throws NumberFormatException.
                    _listType = Integer.valueOf(_data.substring("Music_Default_Playlist".length()));
                } else {
                    con[1] = String.valueOf(_playid);
                }

                con[2] = String.valueOf(position);
                // The thumbnail URI is filled in last, completing the three-element title that the
                // playlist editor intent also uses.
                title[2] = mCursor.getString(mCursor.getColumnIndex("thumbnail_uri"));
                moveToTracklist(title, _listType, con);
                break;

            case 5:
                title = new String[1];
                title[0] = mCursor.getString(mCursor.getColumnIndex("genre_name"));
                con = new String[3];
                con[0] = String.valueOf(1);
                con[1] = mCursor.getString(mCursor.getColumnIndex("genre_name"));
                con[2] = String.valueOf(position);
                moveToTracklist(title, 20, con);
                break;

            case 6:
                title = new String[1];
                title[0] = mCursor.getString(mCursor.getColumnIndex("bucket_display_name"));
                con = new String[3];
                con[0] = String.valueOf(1);
                con[1] = mCursor.getString(mCursor.getColumnIndex("bucket_id"));
                con[2] = String.valueOf(position);
                moveToTracklist(title, 21, con);
                break;

            case 7:
                title = new String[1];
                title[0] = mCursor.getString(mCursor.getColumnIndex(Audio.Media.COMPOSER));
                con = new String[3];
                con[0] = String.valueOf(1);
                con[1] = mCursor.getString(mCursor.getColumnIndex(Audio.Media.COMPOSER));
                con[2] = String.valueOf(position);
                moveToTracklist(title, 22, con);
                break;

            case 8:
                title = new String[1];
                title[0] = mCursor.getString(mCursor.getColumnIndex("year_name"));
                con = new String[3];
                con[0] = String.valueOf(1);
                con[1] = mCursor.getString(mCursor.getColumnIndex("year_name"));
                con[2] = String.valueOf(position);
                moveToTracklist(title, 23, con);
                break;

        }
    }

    /**
     * Starts MpListActivity with the target list type and both arrays, using the same extra keys
     * as the playlist editor intent in onItemLongClick.
     */
    protected void moveToTracklist(String[] titleText, int listType, String[] con) {
        Intent intent = new Intent(mContext, MpListActivity.class);
        intent.putExtra("ListType", listType);
        intent.putExtra("TitleText", titleText);
        intent.putExtra("Conditions", con);

        mContext.startActivity(intent);
    }

    /**
     * Placeholder with zero rows and every position disabled. Observer registration is ignored
     * because its data never changes.
     */
    private class EmptyAdapter implements ListAdapter {
        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int arg0) {
            return false;
        }

        public int getCount() {
            return 0;
        }

        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        public int getItemViewType(int arg0) {
            return 0;
        }

        public View getView(int arg0, View arg1, ViewGroup arg2) {
            return null;
        }

        public int getViewTypeCount() {
            return 1;
        }

        public boolean hasStableIds() {
            return false;
        }

        public boolean isEmpty() {
            return false;
        }

        public void registerDataSetObserver(DataSetObserver arg0) {
        }

        public void unregisterDataSetObserver(DataSetObserver arg0) {
        }

    }
}
