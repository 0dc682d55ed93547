/*
 * Moves the music app's playlists from one device to another. On the sending side,
 * getCursorsFromDataBase queries the favourites playlist and each user playlist. The cursors
 * become Song and SongList objects, the lists are written as JSON to a fixed file, and
 * getTranseferFileInfos returns that file plus each distinct song path to send. On the receiving
 * side, transferFileToDataBase reads the JSON from the first received path, records the playlists
 * in preferences, inserts songs the media provider lacks, resolves their new ids and adds them to
 * the playlists. One eagerly created instance carries state between calls, so
 * prepareTranseferJsonFile must run before getTranseferFileInfos, and transferFileToDataBase
 * before deleteRecieveJsonFile.
 */
package com.android.music.huanji;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.MediaColumns;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.R;
import com.android.music.bean.Song;
import com.android.music.bean.SongList;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;
import com.android.music.utils.MusicPreference;
import com.obtatec.dataghost.plugin.vo.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HuanJiOperator {
    private static String TAG = "huanji";
    
    /**
     * Folder where the JSON playlist file is written on the sending side; getTranseferFileInfos,
     * writeSongListsToJsonFile and deleteTransferJsonFile all build the same path from it.
     */
    private static String TRANSEFER_FILE_DIRECTOR = "/storage/emulated/0/Music/"; 
    private static String SONG_GOAL_DIRECTORY = "/storage/emulated/0/amihuanji/ownapp/com.android.music/Download";
    /**
     * Prefix of sender song paths that is replaced with the folder the songs were received into;
     * paths without this prefix stay unchanged.
     */
    private static String SONGS_OLD_DIRECTORY = "/storage/emulated/0/Music/Download";
    
    private static String TRANSE_JSON_FILE_NAME = "songLists";
    /**
     * Created eagerly and returned by getInstance; the instance fields below hold state between
     * calls, so all callers share that state.
     */
    private static HuanJiOperator hJiOperator = new HuanJiOperator();
    /**
     * Projection for the playlist member queries; getSongsFromCursor reads only title, artist,
     * album and data from it.
     */
    private String[] mBestCollectionCursorCols = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DURATION,
            "play_order",
            MediaStore.Audio.Playlists.Members.AUDIO_ID, MediaStore.Audio.Media.IS_MUSIC,
            MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.DATE_ADDED, "bit_rate"
    };
    /**
     * Read once when the instance is built; getSongListsFromCursor takes playlist names from it by
     * position, so it must list playlists in the same order as the list getCursorsFromDataBase
     * queries.
     */
    private ArrayList<MusicUtils.Selection> mySelections = MusicUtils.getSelectionList();
    /**
     * Set by transferFileToDataBase: index 0 is the received JSON file, and index 1 is a received
     * song whose folder becomes mSongsRecieveDirectory.
     */
    private List<String> mRecieveFilePaths;

    private ArrayList<FileInfo> transferFileInfos;
    /**
     * Filled by prepareTranseferJsonFile and iterated by getTranseferFileInfos, so that method
     * must run first.
     */
    private ArrayList<SongList> transferSongLists;
    
    /**
     * Folder of the second received path, set in insertAllNewSongsToDataBase and reused by
     * getNewSongListsFromDatabase.
     */
    private String mSongsRecieveDirectory;
   
    private HuanJiOperator(){
    	
    }
    
    public static HuanJiOperator getInstance(){
    	return hJiOperator;
    }
    
    //返回歌曲总体积
    public long getTranseferFilesTotalSize(){
    	long length = 0;
    	// Songs are merged by file path across all playlists, so a file in two playlists is
    	// counted once; a missing file adds 0 because File.length returns 0 for it.
    	ArrayList<Cursor> cursors = getCursorsFromDataBase();
    	HashMap<String, Song> allSongsMap = getSongsMapFromCursor(cursors);
    	Iterator<Map.Entry<String, Song>> it = allSongsMap.entrySet().iterator();
    	while(it.hasNext()){
    		Map.Entry<String, Song> entry = it.next();
    		Song song = entry.getValue();
    		File file = new File(song.getFilePath());
    		length += file.length();
    	}
    	LogUtil.i(TAG, "歌曲总数----------------"+allSongsMap.size());
    	return length;
    }
    
    //准备要传输过去的json文件
    public void prepareTranseferJsonFile(){
    	// Re-queries the playlists and keeps the lists in transferSongLists for
    	// getTranseferFileInfos before writing them as JSON.
    	ArrayList<Cursor> cursors = getCursorsFromDataBase();
    	
    	LogUtil.i(TAG, "cursors.size:"+cursors.size());
    		
    	transferSongLists = getSongListsFromCursor(cursors);
    	int listLen = transferSongLists.size();
    	LogUtil.i(TAG, "songlists.size:"+listLen);
    	writeSongListsToJsonFile(transferSongLists, TRANSE_JSON_FILE_NAME);
    }
    
    //返回需要传输的文件（包含Json数据文件和歌曲文件）
    public ArrayList<FileInfo> getTranseferFileInfos(){
    	transferFileInfos = new ArrayList<FileInfo>();
    	// The JSON file goes first, matching transferFileToDataBase, which reads its first
    	// received path as the JSON file; songs follow in HashSet order, each path once.
    	addFileInfoToArray(false, TRANSE_JSON_FILE_NAME);
    	
    	HashSet<String> allSongsSet = getSongsSetBySongLists(transferSongLists);
    	
    	Iterator<String> it = allSongsSet.iterator();
    	while(it.hasNext()){
    		addFileInfoToArray(true, it.next());
    	}
    	LogUtil.i(TAG, "------------FileInfoList："+transferSongLists);
    	return transferFileInfos;
    }
    
	/**
	 * Songs keep their absolute path and are marked as non-system data; the JSON file name is
	 * prefixed with TRANSEFER_FILE_DIRECTOR and marked as system data.
	 */
	private void addFileInfoToArray(Boolean isSong,String fileName) {
		FileInfo fileInfo =new FileInfo();
		fileInfo.setFile(true);
		if(isSong){
			fileInfo.setPath(fileName);
			fileInfo.setSystemData(false);
		}else{
			fileInfo.setPath(TRANSEFER_FILE_DIRECTOR + fileName);
			fileInfo.setSystemData(true);
		}
		fileInfo.setFile(true);
		
		transferFileInfos.add(fileInfo);
	}
    
    //接收到对方传送的数据后，进行处理，写入数据库
    public void transferFileToDataBase(List<String> recieveFilePaths){
    	// The list must hold at least two paths: index 0 is parsed as JSON and index 1 is used to
    	// work out the receive folder.
    	mRecieveFilePaths = recieveFilePaths;
    	
    	//得到新的SongLists
    	String jsonFilePath = mRecieveFilePaths.get(0);
    	ArrayList<SongList> songLists = getSongListsByJsonFile(jsonFilePath);
    	//保存SongLists到sharepreference
    	savaSongListsToPreferences(songLists); 
    	
    	// These steps run in this order because insertAllNewSongsToDataBase sets
    	// mSongsRecieveDirectory, which getNewSongListsFromDatabase needs to rewrite paths and
    	// look up the ids the playlists are then filled with.
    	HashMap<String, Song> allSongsMap = getAllSongsMapFromSongLists(songLists);
    	insertAllNewSongsToDataBase(allSongsMap);
    	
    	ArrayList<SongList> newSongLists = getNewSongListsFromDatabase(songLists);
    	for(SongList songList : newSongLists){
    		ArrayList<Song> songs = songList.getSongsArray();
    		LogUtil.i(TAG, "=New=songListName:"+songList.getName()+"\nsongListId:"+songList.getSongListId());
    		for(Song song :songs){
    			LogUtil.i(TAG, "songName:"+song.getSongName()+"\nsongId:"+song.getSongId());
    		}
    	}
    	writeSongListsToSongListDataBases(newSongLists);
    }

	private void savaSongListsToPreferences(ArrayList<SongList> songLists) {
		String oldSongListsString = MusicPreference.getSelectionList(GnMusicApp.getInstance());
		StringBuilder oldSongListStrBuilder = new StringBuilder(oldSongListsString);
		int num = songLists.size();
		// Starts at 1 because index 0 is the favourites list that getSongListsFromCursor puts
		// first; each other list is appended as ';id:name', e.g. stored '5:Rock' plus list 7 named
		// Jazz gives '5:Rock;7:Jazz'.
		for(int i =1;i<num;i++){
			SongList songList = songLists.get(i);
			oldSongListStrBuilder.append(";").append(songList.getSongListId()).append(":").append(songList.getName());
		}
		String newSongListsStr = oldSongListStrBuilder.toString();
	    MusicPreference.setSelectionList(GnMusicApp.getInstance(),newSongListsStr);  	

		ArrayList<MusicUtils.Selection> allMySongLists = MusicUtils.getSelectionList();
		for(MusicUtils.Selection selection:allMySongLists){
			LogUtil.i(TAG, "allMySongListId:"+selection.playlistId+"~"+"allMySongListName:"+selection.playlistName+"\n");
		}
	}

	private ArrayList<SongList> getSongListsByJsonFile(String jsonFilePath) {
		// Reads the whole file into a string and parses it back into SongList objects with
		// WriteAndReadJson, the class that produced the JSON on the sending side.
		WriteAndReadJson writeAndReadJson = new WriteAndReadJson();
    	String jsonString = writeAndReadJson.getStringFromFile(jsonFilePath);
    	ArrayList<SongList> songLists = writeAndReadJson.getSongListsFromJsonString(jsonString);
    	for(SongList songList:songLists){
    		LogUtil.i(TAG, "songListId:"+songList.getSongListId()+"~"+"songListNam:"+songList.getName()+"\n");
    	}
		return songLists;
	}
    
    //将SongLists存入相应的数据库中
    public void writeSongListsToSongListDataBases(ArrayList<SongList> songLists){
    	for(SongList songList : songLists){
    		long songListId = songList.getSongListId();
       		LogUtil.i(TAG, "准备存入歌单的Id："+songListId+"---准备存入歌单的名称："+songList.getName());
    		// Lists whose id is zero or negative are skipped and get no songs written.
    		if(songListId>0){
    			ArrayList<Song> songs = songList.getSongsArray();
   			 	writeArrayListToDataBase(songs, songListId);
    		}
    	}
    }
    
    private HashMap<String, Song> getAllSongsMapFromSongLists(ArrayList<SongList> songLists) {
    	// Keyed by the sender's file path, so a song in several lists is inserted once; for
    	// duplicate keys the Song from the last list wins.
    	HashMap<String, Song> allSongsHashMap = new HashMap<String, Song>();
    	for(SongList songList : songLists){
    		ArrayList<Song> songs = songList.getSongsArray();
    		for(Song song : songs){
    			allSongsHashMap.put(song.getFilePath(), song);
    		}
    	}
    	LogUtil.i(TAG, "getAllSongsMapFromFiles()：准备插入到数据库的歌曲数："+allSongsHashMap.size());
    	return allSongsHashMap;
    }

    //将所有的歌曲插入到数据库中
    private void insertAllNewSongsToDataBase(HashMap<String, Song> allSongsMap) {
    	Iterator<Map.Entry<String, Song>> it = allSongsMap.entrySet().iterator();
    	Context context = GnMusicApp.getInstance();
		ContentResolver contentResolver = context.getContentResolver();
		LogUtil.i(TAG, "mRecieveFilePaths.get(1)"+mRecieveFilePaths.get(1));
		// Rebuilds the folder of the second received path by joining every '/'-separated piece
		// except the last; e.g. '/a/b/c.mp3' splits into '', 'a', 'b', 'c.mp3' and becomes '/a/b'.
		String[] songsRecieveDirectoryTips = mRecieveFilePaths.get(1).split("/");
		int tipsNum = songsRecieveDirectoryTips.length;
		StringBuilder sBuilder = new StringBuilder(songsRecieveDirectoryTips[0]);
		for(int i=1;i<tipsNum-1;i++){
			sBuilder.append("/").append(songsRecieveDirectoryTips[i]);
		}
		mSongsRecieveDirectory = sBuilder.toString();
		
		while(it.hasNext()){
    		Map.Entry<String, Song> entry = it.next();
    		Song song = entry.getValue();
    		String oldFilePath = entry.getKey();
    		// Maps the sender path into the receive folder, e.g. SONGS_OLD_DIRECTORY + '/x.mp3'
    		// becomes mSongsRecieveDirectory + '/x.mp3'.
    		String newFilePath = oldFilePath.replace(SONGS_OLD_DIRECTORY, mSongsRecieveDirectory);
    		int checkId = MusicDBUtils.getIdByPath(GnMusicApp.getInstance(),newFilePath);
    		LogUtil.i(TAG, song.getSongName()+"~~~~~~~~~~checkId:"+checkId);
    		// A negative id from getIdByPath is taken to mean the path is not in the database yet;
    		// only then is a row inserted with title, album, artist, the new path and the music
    		// flag.
    		if(checkId<0){
    			ContentValues values = new ContentValues();
    			values.put(MediaStore.Audio.AudioColumns.TITLE, song.getSongName());
    			values.put(MediaStore.Audio.AudioColumns.ALBUM, song.getAlbum());
    			values.put(MediaStore.Audio.AudioColumns.ARTIST, song.getSingerName());
    			LogUtil.i(TAG, "----newFilePath-----"+newFilePath);
    			values.put(MediaStore.MediaColumns.DATA, newFilePath);
    			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
    			contentResolver.insert(Uri.parse("content://gnmusic/external/audio/media"), values);
    		}else{
    			LogUtil.i(TAG, song.getSongName()+" alread exist in dataBase");
    		}
    	}
	}

	private ArrayList<SongList> getNewSongListsFromDatabase(ArrayList<SongList> songLists) {
		LogUtil.i(TAG, "getNewSongsFromDatabase()---------------------");
		for(SongList songList : songLists){
			ArrayList<Song> songs = songList.getSongsArray();
			for(Song song : songs){
				// Each song is rewritten in place to its receive path and the id found for it,
				// whether the row was just inserted or already present; the same SongList objects
				// are returned.
				String newFilePath = song.getFilePath().replace(SONGS_OLD_DIRECTORY, mSongsRecieveDirectory);
				int id = MusicDBUtils.getIdByPath(GnMusicApp.getInstance(), newFilePath);//数据库中存在的
				LogUtil.i(TAG, "歌名："+song.getSongName()+"---id："+id);
				song.setFilePath(newFilePath);
				song.setSongId(id);
			}
		}
		return songLists;
	}

    private void writeArrayListToDataBase(ArrayList<Song> songs, long playlistid) {
    	LogUtil.i(TAG, "writeArrayListToDataBase-----------");
    	// Collects song ids in list order; getDiffSongList then decides which of them to add, and
    	// a null result adds nothing.
    	long[] songIds = new long[songs.size()];
		int len = songs.size();
		LogUtil.i(TAG, "writeArrayListToDataBase2-----------"+"songs.size():"+songs.size());
		for (int i = 0; i < len; i++) {
			songIds[i] = songs.get(i).getSongId();
			LogUtil.i(TAG, "writeArrayListToDataBase3-----------");
			LogUtil.i(TAG, "------------"+songs.get(i).getSongName() + "--------" + songIds[i]);
		}
		LogUtil.i(TAG, "diff前--------");
		long difflist[] = MusicUtils.getDiffSongList(GnMusicApp.getInstance(), songIds, playlistid);//找两个数组中不同的东西
		LogUtil.i(TAG, "diff后--------");
		if (difflist != null) {
			LogUtil.i(TAG, "difflist.length:" + difflist.length); 
			for (int i = 0; i < difflist.length; i++) {
				LogUtil.i(TAG, "------------difflist[i]：" + difflist[i]);
			}
			MusicUtils.addToPlaylistWithoutToast(GnMusicApp.getInstance(), difflist, playlistid);// 用于将difflist中的id对应的歌添加到播放列表中
		}
    }
    
    public ArrayList<Cursor> getCursorsFromDataBase(){
        LogUtil.i(TAG, "getCursorsFromDataBase()");
    	ArrayList<Cursor> cursors = new ArrayList<Cursor>();
    	Cursor cursorLike = null;
		ContentResolver resolver = GnMusicApp.getInstance().getContentResolver();
    	// Looks up the favourites playlist by the 'my_featured' name; its members query becomes
    	// cursor 0, which getSongListsFromCursor treats as the favourites list.
    	String myLoveId = ""+ MusicDBUtils.idForplaylist(GnMusicApp.getInstance(),"my_featured");
    	
    	Uri uriLike = Uri.parse("content://gnmusic/external/audio/playlists/" + myLoveId + "/members");
		StringBuilder selection = new StringBuilder();
		// Members with an empty title are left out, and results are sorted by title_key.
		selection.append(AudioColumns.TITLE + " != ''");
		Cursor songListCursor = null;
		
		try {
			cursorLike = resolver.query(uriLike, mBestCollectionCursorCols, selection.toString(), null,
					"title_key");
		} catch (Throwable e) {
			LogUtil.i(TAG, "cursorLike:e:" + e);
		}
		// A failed query adds null rather than being skipped, so positions stay aligned with the
		// playlists: cursor i+1 belongs to selection i.
		cursors.add(cursorLike);
		ArrayList<MusicUtils.Selection> arrayList = MusicUtils.getSelectionList();
		for (int i = 0; i < arrayList.size(); i++) {
			long listId = arrayList.get(i).playlistId;
			try {
				Uri uriSongList = Uri.parse("content://gnmusic/external/audio/playlists/" + listId + "/members");
				songListCursor = resolver.query(uriSongList, mBestCollectionCursorCols, selection.toString(), null,
						"title_key");
			}  catch (Throwable e) {
				LogUtil.i(TAG, "uriSongList:e:" + e);
				songListCursor = null;
			}
			cursors.add(songListCursor);
		}
		for(Cursor cursor:cursors){
			LogUtil.i(TAG, "cursor:"+cursor);
		}
		return cursors;
    }
    
    public ArrayList<Song> getSongsFromCursor(Cursor cursor){
    	ArrayList<Song> songs = new ArrayList<Song>();
    	// A null cursor yields an empty list; otherwise rows are read from the cursor's current
    	// position to the end, and song ids are not filled in.
    	if(cursor!=null){
			int titleIdx = cursor.getColumnIndexOrThrow(AudioColumns.TITLE);
			int artistIdx = cursor.getColumnIndexOrThrow(AudioColumns.ARTIST);
			int albumIdx = cursor.getColumnIndexOrThrow(AudioColumns.ALBUM);
			int filePathIdx = cursor.getColumnIndexOrThrow(MediaColumns.DATA);

			while (cursor.moveToNext()) {
				Song song = new Song();
				song.setSongName(cursor.getString(titleIdx));
				song.setSingerName(cursor.getString(artistIdx));
				song.setFilePath(cursor.getString(filePathIdx));
				song.setAlbum(cursor.getString(albumIdx));
				songs.add(song);
			}
    	}
    	return songs;
    }
    
    public ArrayList<SongList> getSongListsFromCursor(ArrayList<Cursor> cursors) {
    	ArrayList<SongList> songLists = new ArrayList<SongList>();

    	/*将“我喜欢的”放到了songLists的第一个位置*/
    	SongList likeSongList = new SongList();
    	// The favourites list is built first and always sits at index 0, named from the ilike
    	// string resource; lists built here get names but no song list id.
    	ArrayList<Song> likeSongs = getSongsFromCursor(cursors.get(0));
    	likeSongList.setName(GnMusicApp.getInstance().getString(R.string.ilike));
    	likeSongList.setSongsArray(likeSongs);
    	songLists.add(likeSongList);
    	
    	int len = cursors.size();
    	for(int i=1;i<len;i++){
    		// Cursor i belongs to selection i-1 because cursor 0 is the favourites list; a null
    		// cursor gives an empty list, and each non-null one is closed after reading.
    		MusicUtils.Selection selection =  mySelections.get(i-1);
    		SongList songList = new SongList();
    		songList.setName(selection.playlistName);
    		Cursor cursor = cursors.get(i);
    		ArrayList<Song> myListSongs = new ArrayList<Song>();
    		if(cursor!=null){
    			myListSongs = getSongsFromCursor(cursor);
    			cursor.close();
    		}

    		songList.setSongsArray(myListSongs);
    		songLists.add(songList);
    	}
    	for(SongList songList:songLists){
    		ArrayList<Song> songs = songList.getSongsArray();
    		LogUtil.i(TAG, "++songListName:"+songList.getName()+"\n"+"songListId:"+songList.getSongListId());
    		for(Song song :songs){
    			LogUtil.i(TAG, "songName:"+song.getSongName()+"\n"+"songId:"+song.getSongId());
    		}
    	}
    	return songLists;
    }
    
	public HashMap<String, Song> getSongsMapFromCursor(ArrayList<Cursor> cursors) {
		// Merges every cursor's songs into one map keyed by file path and closes each cursor, so
		// the cursors cannot be read again; any error stops the loop and returns what was gathered
		// so far.
		HashMap<String, Song> map = new HashMap<String, Song>();
		try {
			LogUtil.i(TAG, "cursors.size()----------"+cursors.size());
			for (Cursor cursor : cursors) {
				if (cursor != null) {
					ArrayList<Song> songs = getSongsFromCursor(cursor);
					LogUtil.i(TAG, "-songs.size()----------"+songs.size());
					for (Song song : songs) {
						map.put(song.getFilePath(), song);
					}
					cursor.close();
				}

			}
		} catch (Throwable e) {
			LogUtil.i(TAG, "e-----:" + e);
		}
		return map;
	}

    
    public HashSet<String> getSongsSetBySongLists(ArrayList<SongList> songLists) {
    	// Distinct file paths across all lists; this is the set of song files
    	// getTranseferFileInfos sends.
    	HashSet<String> songsSet = new HashSet<String>();
    	for(SongList songList : songLists){
    		ArrayList<Song> songs = songList.getSongsArray();
    		for(Song song : songs){
    			songsSet.add(song.getFilePath());
    		}
    	}
    	return songsSet;
    }
	
    public void writeSongListsToJsonFile(ArrayList<SongList> songLists,String fileName){
		WriteAndReadJson writeAndReadJson = new WriteAndReadJson();
		String jsonData = writeAndReadJson.getJsonDataBySongLists(songLists);
		LogUtil.i(TAG, "jsonData:"+jsonData);
		// Writes to the fixed path TRANSEFER_FILE_DIRECTOR + TRANSE_JSON_FILE_NAME, which
		// getTranseferFileInfos sends and deleteTransferJsonFile removes.
		FileUtil.writeStringToFile(jsonData, TRANSEFER_FILE_DIRECTOR + TRANSE_JSON_FILE_NAME);
    }
    
    public void deleteTransferJsonFile(){
    	String filePath = TRANSEFER_FILE_DIRECTOR + TRANSE_JSON_FILE_NAME;
    	FileUtil.deleteFile(filePath);
    }

	public void deleteRecieveJsonFile() {
    	// Needs transferFileToDataBase to have run, since it deletes the first received path
    	// stored there.
    	String filePath = mRecieveFilePaths.get(0);
    	FileUtil.deleteFile(filePath);
	}
}
