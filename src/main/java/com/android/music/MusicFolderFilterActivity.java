/*
 * Lets the user tick music folders in a list and saves the ticked set and a second "added" set to
 * MusicPreference, but only when OK is pressed; Cancel or Back discards the changes. On every
 * resume an AsyncQueryHandler queries the media provider for music tracks grouped by folder.
 * onQueryComplete merges the stored folders and the queried folders into the sorted mAllFolders
 * list and refreshes the adapter. Each row's checkbox moves its folder between the two working
 * sets.
 */
package com.android.music;

import amigo.widget.AmigoCheckBox;
import amigo.widget.AmigoListView;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.SkinMgr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class MusicFolderFilterActivity extends MusicBaseActivity{

    /**
     * Working set of ticked folders, which decides each row's checkbox state. It starts empty and
     * is replaced in onCreate by a copy of the stored set when one exists.
     */
    private HashSet<String> mFilteredFolders = new HashSet();
    /**
     * Folders unticked on this screen, or stored as added earlier; getAllFolders keeps listing any
     * of them that still exist on disk even when the query no longer returns them.
     */
    private HashSet<String> mAddedFolders = new HashSet();
    /**
     * Sorted, duplicate-free paths that back the list rows; it is empty until the first query
     * completes, so the list starts with no rows.
     */
    private ArrayList<String> mAllFolders = new ArrayList<String>();
    private AmigoListView mListView;
    private MyAdapter mAdapter;
    private TrackQueryHandler mQueryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState){

        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            setTheme(R.style.skinWhiteTheme);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_filter);

        View dividerLine = findViewById(R.id.divider_line);
        dividerLine.setBackgroundColor(SkinMgr.getInstance().getDividerLineColorOnBackground());
        
        // Both stored sets are cloned, so ticking or unticking changes only these copies until OK
        // writes them back.
        HashSet<String> mSet = (HashSet<String>) MusicPreference.getFilteredFolders(this);
        if (null != mSet) {
            mFilteredFolders = (HashSet<String>) mSet.clone();
            LogUtil.i("Activity", "onCreate:mFilteredFolders.size:"+mFilteredFolders.size());
        }

        HashSet<String> mSet1 = (HashSet<String>) MusicPreference.getAddedFolders(this);
        if (null != mSet1) {
            mAddedFolders = (HashSet<String>) mSet1.clone();
            LogUtil.i("Activity", "onCreate:mAddedFolders.size:"+mAddedFolders.size());
        }
        if (mFilteredFolders == null) {
            mFilteredFolders = new HashSet<String>();
        }
        if (mAddedFolders == null) {
            mAddedFolders = new HashSet<String>();
        }
        initView();
        // onResume runs after onCreate and uses this handler to start the query; initCursor skips
        // the query while the handler is null.
        mQueryHandler = new TrackQueryHandler(getContentResolver());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query runs again on each resume, so folders added or removed while paused appear,
        // and each completion rebuilds mAllFolders from scratch.
        initCursor();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        initTitle();
        mListView = (AmigoListView) findViewById(R.id.folder_list);
        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);
    }

    private void initTitle() {

        TextView mCancel = (TextView)findViewById(R.id.cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();

            }
        });
        TextView mOK = (TextView)findViewById(R.id.ok);
        mOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Both sets are saved only here, from the application context, and the screen then
                // closes.
                MusicPreference.setFilteredFolders(getApplicationContext(), mFilteredFolders);
                MusicPreference.setAddedFolders(getApplicationContext(), mAddedFolders);
                finish();
            }
        });

        if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
            mCancel.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            mOK.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
        }
    }

    /**
     * Starts an asynchronous query whose result goes to TrackQueryHandler.onQueryComplete; of the
     * three columns only _folder is read there, and the token and null cookie are not used.
     */
    private void initCursor() {
        final String[] columns = new String[] {
                "_id", "count(_folder) as _total",
                "_folder"
        };
        Uri mUri = Uri.parse("content://gnmusic/external/audio/media");
        if (mQueryHandler != null) {
            // The closing parenthesis in the selection appends a GROUP BY on the folder column
            mQueryHandler.startQuery(0, null, mUri,columns,
                    "_folder is not null and is_music =1) group by (_folder",null,"_id");
        }
    }

    /**
     * Builds the list in three passes: stored ticked folders that exist on disk, then stored added
     * folders that exist and are not yet listed, then every queried folder not yet listed, with no
     * existence check. For example, ticked {"/sdcard/A"}, added {"/sdcard/B"} with B deleted, and
     * query rows "/sdcard/C" and "/sdcard/A" give ["/sdcard/A", "/sdcard/C"].
     */
    private ArrayList<String> getAllFolders(Cursor cursor) {
        ArrayList<String> result = new ArrayList<String>();
        for(String folder : mFilteredFolders) {
            if(FileUtil.isExist(folder)){
                result.add(folder);
                LogUtil.i("Activity", "getAllFolders:mFilteredFolders："+folder);
            }
        }

        for(String folder : mAddedFolders) {
            if(FileUtil.isExist(folder) && !result.contains(folder)){
                result.add(folder);
                LogUtil.i("Activity", "getAllFolders:mAddedFolders："+ folder);
            }
        }

        if (cursor != null) {
            int column_path = cursor.getColumnIndexOrThrow("_folder");
            int cursor_total = cursor.getCount();
            // The loop runs exactly getCount times, so an empty cursor adds nothing.
            cursor.moveToFirst();
            for(int i = 0; i < cursor_total; i++){
                String fileName = cursor.getString(column_path);
                if(!result.contains(fileName)){
                    result.add(fileName);
                    LogUtil.i("Activity", "getAllFolders:cursormAddedFolders："+ fileName);
                }
                cursor.moveToNext();
            }
        }
        // The sort uses natural String order, which is case-sensitive, so uppercase names sort
        // before lowercase ones.
        Collections.sort(result);

        LogUtil.i("Activity", "get AllFolders: "+result.toString());
        return result; 
    }

    class TrackQueryHandler extends AsyncQueryHandler {
        public TrackQueryHandler(ContentResolver res){
            super(res);
        }
        /**
         * AsyncQueryHandler delivers this on the thread that created the handler, the UI thread,
         * so mAllFolders can be replaced here before the adapter is told to redraw. The cursor is
         * closed only after its strings have been copied into the list.
         */
        protected void onQueryComplete(int token, Object cookie, Cursor cursor){
            mAllFolders = getAllFolders(cursor);

            if(mAdapter != null){
                mAdapter.notifyDataSetChanged();    
            }

            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        }

    } 
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MyAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mAllFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.folder_filter_item, null);
                holder = new ViewHolder();
                holder.line1 = (TextView) convertView.findViewById(R.id.folder_title);
                holder.line2 = (TextView) convertView.findViewById(R.id.folder_path);
                holder.checkBox = ((AmigoCheckBox) convertView.findViewById(R.id.folder_filter_cb));
                holder.dividerLine = convertView.findViewById(R.id.divider_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String folderName = mAllFolders.get(position);
            // The title is the text after the last '/': "/storage/emulated/0/Music" gives "Music".
            // With no slash, lastIndexOf returns -1 and the whole path is shown; a trailing slash
            // gives an empty title.
            String displayname = folderName.substring(folderName.lastIndexOf("/")+1);
            holder.line1.setText(displayname);
            holder.line2.setText(folderName);
            holder.dividerLine.setBackgroundColor
            (SkinMgr.getInstance().getDividerLineColorOnBackground());
            
            if(mFilteredFolders.contains(folderName)) {
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
            // The path goes into the checkbox tag, and a new listener is attached on each bind. At
            // click time the listener reads the folder of the row as it is now bound, not the
            // folder the row first showed.
            holder.checkBox.setTag(folderName);
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String temp = (String) v.getTag();
                    // Unticking moves the folder from the ticked set into the added set so it
                    // stays listed later. Ticking only adds it to the ticked set and leaves it in
                    // the added set.
                    if(mFilteredFolders.contains(temp)) {
                        LogUtil.i("Activity","mFilteredFolders.remove:"+temp);
                        mFilteredFolders.remove(temp);
                        mAddedFolders.add(temp);
                    }else{
                        LogUtil.i("Activity","mFilteredFolders.add:"+temp);
                        mFilteredFolders.add(temp);
                    }
                }
            });
            // Text colours are set only under the white theme; other themes keep the colours from
            // the layout.
            if (SkinMgr.getInstance().getThemeType() == SkinMgr.THEME_TYPE_WHITE) {
                holder.line1.setTextColor(SkinMgr.getInstance().getContentColorPrimaryOnBackgroud());
                holder.line2.setTextColor(SkinMgr.getInstance().getContentColorSecondaryOnBackgroud());
            }
            return convertView;
        }

        private class ViewHolder {
            TextView line1;
            TextView line2;
            AmigoCheckBox checkBox;
            View dividerLine;
        }
    }

}
