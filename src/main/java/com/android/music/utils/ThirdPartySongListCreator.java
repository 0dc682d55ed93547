/*
 * Keeps playlists that mirror other music players' folders in the app's saved selection list.
 * refreshOtherPlayerLists first drops every saved entry whose name is in other_player_songLists.
 * It then asks the media provider asynchronously for one row per folder, using token -1. The reply
 * adds a placeholder entry for each folder chip that a folder path contains and records that path.
 * One song query per recorded path follows, with the chip's array index as token, and each song
 * reply turns the placeholder into a database playlist or adds to an existing one. The names and
 * folder chips arrays are read in parallel by index, and the static handler serves both query
 * rounds.
 */
package com.android.music.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.MusicUtils.Selection;
import com.android.music.R;
import com.android.music.fragement.MainLocalFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//创建其他播放器的歌单
public class ThirdPartySongListCreator {
    /**
     * Created anew by every refresh; the per-folder song queries reuse whichever handler the
     * latest refresh made, so querySongsForNewLists needs initNewOtherPartySongLists to have run
     * first.
     */
    private static TrackQueryHandler mQueryHandler;
    //未创建并初始化的一个本地歌单
    private static int ID_FOR_NO_INIT_LOCAL_SONGLIST = -2;
    private static final String TAG ="ThirdPartySongListCreator";
    
    /**
     * @Description every time all other player songLists;;
     */
    public void refreshOtherPlayerLists(Context context){
        // Deleting first removes the names, so the folder reply recreates a placeholder for every
        // chip that still matches a folder.
        deleteOldOtherPlayerSongLists(context);
        initNewOtherPartySongLists(context);
    }
    
    /**
     * @Description update gionee songList;
     */
    
    public void updateGioneeSonglist(String songPath){
            // The loop does not stop at the first match, so every saved entry named
            // songlist_from_gionee receives the song. A placeholder is first turned into a
            // database playlist and its new id saved, while an existing playlist is only appended
            // to.
            long songid = MusicDBUtils.getAudioIdFromPath(GnMusicApp.getInstance(), songPath);
            ArrayList<Selection> songLists = MusicUtils.getSelectionList();
            for (Selection selection : songLists) {
                if (selection.playlistName.equals(GnMusicApp.getInstance().getResources().getString(R.string.songlist_from_gionee))) {
                    if (selection.playlistId == ID_FOR_NO_INIT_LOCAL_SONGLIST) {  
                        long playListId = MusicUtils.createPlaylistInDatabase(GnMusicApp.getInstance(), GnMusicApp.getInstance().getResources().getString(R.string.songlist_from_gionee)); 
                        MusicUtils.addToPlaylistWithoutToast(GnMusicApp.getInstance(),
                                new long[]{songid}, playListId);
                        selection.playlistId = playListId;
                        MusicUtils.saveSelectionList(songLists);
                     } else {
                        MusicUtils.addToPlaylistWithoutToast(GnMusicApp.getInstance(),
                                new long[]{songid}, selection.playlistId);
                     }
                }        
            }
    }
    
    /**
     * @Description init new songList;
     */
    private void initNewOtherPartySongLists(Context context) {
        mQueryHandler = new TrackQueryHandler(context.getContentResolver());
        // _total counts files per folder; only _folder is read from the reply.
        String[] cols = new String[] { "_id", "count(_folder) as _total", "_folder" };
        Uri uri = Uri.parse("content://gnmusic/external/audio/media");
        if (mQueryHandler != null) {
            // The selection is written to sit inside the parentheses of a WHERE clause: its
            // closing parenthesis ends the condition and the rest adds GROUP BY _folder, giving
            // one row per folder of music files. Token -1 marks this folder round, since song
            // rounds use indexes from 0.
            mQueryHandler.startQuery(-1, null, uri, cols, "_folder is not null and is_music =1) group by (_folder", null, null);
        }
    }
    
    /**
     * @Description every time delete old other player songlist;
     */
    private void deleteOldOtherPlayerSongLists(Context context){
        ArrayList<Selection> songLists = MusicUtils.getSelectionList();
        ArrayList<Selection> existThirdPartySongLists = new ArrayList<Selection>();
        // An entry is removed when its name equals any name in other_player_songLists, whatever
        // its playlist id; the database playlists are not touched in this method.
        String[] thirdPartySongListNames = context.getResources().getStringArray(R.array.other_player_songLists);
        List<String> thirdPartySongListNameList =Arrays.asList(thirdPartySongListNames);
        int len=songLists.size();
        for (int i=0;i<len;i++) {
            if (thirdPartySongListNameList.contains(songLists.get(i).playlistName)) {
                existThirdPartySongLists.add(songLists.get(i));
            }
        }
        songLists.removeAll(existThirdPartySongLists);
        if(MainLocalFragment.getHandler()!=null){
            MainLocalFragment.getHandler().sendEmptyMessage(MainLocalFragment.CREATE_THIRD_APP_SONGLIST_SUCCESS);
        }
        MusicUtils.saveSelectionList(songLists);
    }
    
    private void initOtherPlayerLists(Cursor cursor, Context context) {
        String[] otherPlayerFolders =  createOtherPlayerLists(cursor, context);
        querySongsForNewLists(otherPlayerFolders);
    }
    
    private String[] createOtherPlayerLists(Cursor cursor, Context context) {
        String[] thirdPartySongListNames = context.getResources().getStringArray(R.array.other_player_songLists);
        String[] thirdPartyFolderChips = context.getResources().getStringArray(R.array.other_player_folder_chips);
        ArrayList<Selection> songLists = MusicUtils.getSelectionList();
        ArrayList<String> songListNames = new ArrayList<String>();
        // Indexed like thirdPartyFolderChips; a slot stays null when no folder contains that chip
        // or a list with its name already exists, and null slots send no song query.
        String[] thirdPartyFolderPaths = new String[thirdPartyFolderChips.length];
        int size = songLists.size();
        for (int i = 0; i < size; i++) {
            songListNames.add(songLists.get(i).playlistName);
        }
        if (cursor.moveToFirst()) {
            do {
                final int folderNameIdx = cursor.getColumnIndexOrThrow("_folder");
                final String folderPath = cursor.getString(folderNameIdx);
                int len = thirdPartyFolderChips.length;
                for (int i = 0; i < len; i++) {
                    // Substring match. Only the first folder matching a chip creates its list:
                    // with folders /a/x and /b/x and chip x, /a/x is recorded and the name joins
                    // songListNames, so /b/x is then skipped.
                    if (folderPath.contains(thirdPartyFolderChips[i])) {
                        if (!songListNames.contains(thirdPartySongListNames[i])) {
                            LogUtil.i(TAG,"folderPath:" + folderPath);
                            Selection selection = new Selection();      
                            selection.playlistId = ID_FOR_NO_INIT_LOCAL_SONGLIST;
                            selection.playlistName = thirdPartySongListNames[i];
                            songLists.add(selection);
                            songListNames.add(thirdPartySongListNames[i]);
                            thirdPartyFolderPaths[i] = folderPath;
                            if(MainLocalFragment.getHandler()!=null){
                                MainLocalFragment.getHandler().sendEmptyMessage(MainLocalFragment.CREATE_THIRD_APP_SONGLIST_SUCCESS);
                            }
                        }
                    }
                }
            } while (cursor.moveToNext());
            // Saved once after all rows, and only when the cursor had a row; onQueryComplete has
            // already dropped empty cursors.
            MusicUtils.saveSelectionList(songLists);
        }
        cursor.close();
        return thirdPartyFolderPaths;
    }
    
    private void querySongsForNewLists(String[] thirdPartyFolderPaths) {
        if (thirdPartyFolderPaths != null) {
            String[] cursorCols = { "_id","_data" };
            Uri queryUri = Uri.parse("content://gnmusic/external/audio/media");
            int len = thirdPartyFolderPaths.length;
            for (int i = 0; i < len; i++) {
                if (thirdPartyFolderPaths[i] != null) {
                    String s = " AND _folder=?";
                    // The token is the chip index i, so the reply looks up
                    // thirdPartySongListNames[i]; the folder is bound as an argument and must
                    // match exactly.
                    mQueryHandler.startQuery(i, null, queryUri, cursorCols,"title != '' AND is_music=1" + s, new String[] { thirdPartyFolderPaths[i] },null);
                }
            }
        }
    }
    
    /**
     * Reads every _id of the reply and closes the cursor, then hands the ids to each saved entry
     * named thirdPartySongListNames[token].
     */
    private void saveSongsToList(int token, Cursor cursor, Context context) {
        ArrayList<Long> songIdArrays = new ArrayList<Long>();
        ArrayList<Selection> songLists = MusicUtils.getSelectionList();
        String[] thirdPartySongListNames = context.getResources().getStringArray(R.array.other_player_songLists);
        if (cursor.moveToFirst()) {
            do {
                songIdArrays.add(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        long[] songIds = new long[songIdArrays.size()];
        for (int i = 0; i < songIds.length; i++) {
            songIds[i] = songIdArrays.get(i);
        }
        for (int j = 0; j < songLists.size(); j++) {
            if (songLists.get(j).playlistName.equals(thirdPartySongListNames[token])) {
                // A placeholder gets a new playlist holding all ids; an existing playlist only
                // gets what getDiffSongList returns for it.
                if (songLists.get(j).playlistId == ID_FOR_NO_INIT_LOCAL_SONGLIST) {
                    addSongToSelectionOfNoSongs(GnMusicApp.getInstance(),thirdPartySongListNames[token], j, songIds, songLists);
                } else {
                    addSongToSelectionOfHaveSongs(songLists, songIds, j);
                }
            }
        }
    }
    
    private void addSongToSelectionOfHaveSongs(ArrayList<Selection> songLists,long [] songIds, int j) {
        // No add is made when getDiffSongList returns null or an empty array.
        long[] noDuplicateList = MusicUtils.getDiffSongList(GnMusicApp.getInstance(), songIds, songLists.get(j).playlistId);
        if (noDuplicateList != null && noDuplicateList.length > 0) {
            MusicUtils.addToPlaylistWithoutToast(GnMusicApp.getInstance(),noDuplicateList, songLists.get(j).playlistId);
        }
    }
    
    private void addSongToSelectionOfNoSongs(Context context,String songListName,int index,long [] ids,ArrayList<Selection> songLists) {
        // The whole list is saved after the id is set so the placeholder id does not persist;
        // index must point at the entry named songListName.
        long playListId = MusicUtils.createPlaylistInDatabase(context, songListName); 
        MusicUtils.addToPlaylistWithoutToast(context,ids, playListId);
        songLists.get(index).playlistId = playListId;
        MusicUtils.saveSelectionList(songLists);
    }

    /**
     * Non-static inner class, so its callbacks reach the creator's private methods and the creator
     * stays referenced while queries are pending.
     */
    public class TrackQueryHandler extends AsyncQueryHandler {
        public TrackQueryHandler(ContentResolver res) {
            super(res);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) { 
            // A null or empty reply is closed and ignored: no lists are created for an empty
            // folder round, and no playlist for a folder with no matching songs.
            if(cursor==null ||cursor.getCount()==0){
                if (cursor != null) {
                    cursor.close();
                }
                return ;
            }
            LogUtil.i(TAG,token+":cursor.size:"+cursor.getCount() );
           if (token == -1) {
              initOtherPlayerLists(cursor,GnMusicApp.getInstance());
           } else {
              saveSongsToList(token, cursor,GnMusicApp.getInstance());
           }
        }
    } 
}
