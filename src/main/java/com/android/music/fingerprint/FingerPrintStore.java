/*
 * Keeps fingerprint recognition results and user corrections in an SQLite database file under the
 * app's files directory. getInstance returns one shared instance and opens the database on first
 * use, creating two tables. The first, finger_print_recognized, is matched by song id for updates
 * and by path for lookups; the second, finger_print_correct, is matched by path. Recognized rows
 * are written by addID3Msg or updateMsg and read back by getID3MsgByPath, while corrected rows are
 * written by updateBackupMsg and read in bulk by getAllBackupInfo. getInstance must run before any
 * other method, because each of them uses the db field it opens.
 */
package com.android.music.fingerprint;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.music.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FingerPrint fpStore function class, including DB operation 
 *
 */
public class FingerPrintStore {
	/**
	 * Table name
	 */
	public static final String FT_REC_TABLENAME = "finger_print_recognized";
	/**
	 * Both table names also appear as literal strings in addID3Msg and getAllPathsFromTable, so
	 * renaming a table means changing those places too.
	 */
	public static final String FT_BACKUP_TABLENAME = "finger_print_correct";

	/**
	 * Columns name
	 */
	public static final String FT_SONGID = "_song_id";
	public static final String FT_SONGPATH = "_data";
	public static final String FT_LRCLINK = "_lrc_link";
	public static final String FT_TITLE = "_title";
	public static final String FT_ARTIST = "_artist";
	public static final String FT_ALBUMTITLE = "_album_title";
	public static final String FT_ISINFODIFF = "_info_different";

	/**
	 * The correction table reuses the recognized table's column names, so each backup constant is
	 * the same string as its counterpart.
	 */
	public static final String FT_BACKUP_SONGPATH = FT_SONGPATH;
	public static final String FT_BACKUP_TITLE = FT_TITLE;
	public static final String FT_BACKUP_ARTIST = FT_ARTIST;
	public static final String FT_BACKUP_ALBUMTITLE = FT_ALBUMTITLE;
	
	public static final String TAG ="FingerPrintStore";
	
	/**
	 * Created lazily inside the synchronized getInstance and shared by every caller.
	 */
	static FingerPrintStore fpStore = null; 
	/**
	 * App path
	 */
	static String appPath = null;
	
	/**
	 * Stays null until creatDatabase opens it; every query method below uses it without a null
	 * check.
	 */
	private SQLiteDatabase db = null;

	private FingerPrintStore() {
		
	}
	
	private void creatDatabase(){
		// The guard makes this run only once the db field is set. On a database file left from an
		// earlier run, the first create statement fails because the table exists; the SQLException
		// is caught and db stays open, so the stored rows are kept.
		if (db == null) {
			try {
				db = SQLiteDatabase.openOrCreateDatabase(appPath  + "/finger_print.db3",
						null);
				StringBuilder createRec = new StringBuilder();
				createRec.append("create table ").append(FT_REC_TABLENAME);
				// This column order fixes the positional insert in addID3Msg: _id, song id, path,
				// lyric link, title, artist, album, diff flag.
				createRec.append("(_id integer primary key autoincrement, ").append(FT_SONGID).append("   integer, ")
				.append(FT_SONGPATH).append(" TEXT, ")
				.append(FT_LRCLINK).append("   TEXT, ")
				.append(FT_TITLE).append("   TEXT, ")
				.append(FT_ARTIST).append("   TEXT, ")
				.append(FT_ALBUMTITLE).append("   TEXT,")
				.append(FT_ISINFODIFF).append(" TEXT)");
				db.execSQL(createRec.toString());
				
				StringBuilder createBackUp = new StringBuilder();
				createBackUp.append("create table ").append(FT_BACKUP_TABLENAME);
				createBackUp.append("(_id integer primary key autoincrement, ")
				.append(FT_BACKUP_SONGPATH).append("\tTEXT, ")
				.append(FT_BACKUP_TITLE).append("   TEXT, ")
				.append(FT_BACKUP_ARTIST).append("   TEXT, ")
				.append(FT_BACKUP_ALBUMTITLE).append("   TEXT)");
				db.execSQL(createBackUp.toString());
			} catch (SQLException e) {
				e.printStackTrace();
			} 
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create a single instance. appPath is taken from
	 * the first context passed in and never changes afterwards.
	 */
	public synchronized static FingerPrintStore getInstance(Context context){
		if (fpStore == null) {
			fpStore = new FingerPrintStore();
		}
		if (appPath == null) {
			appPath = context.getFilesDir().toString();
		}		
		fpStore.creatDatabase();
		return fpStore;
	}
	
	/**
	 * Add info to recognized DB 
	 */
	public void addID3Msg(ID3Msg mInfo){
		if(mInfo==null||mInfo.getSongPath()==null||"".equals((mInfo.getSongPath()))){
			return;
		}
		// In this positional insert, null lets _id autoincrement and the seven values follow the
		// create statement's column order. The diff flag is stored as the text "true" or "false",
		// which getID3MsgByPath turns back into a boolean.
		db.execSQL("insert into finger_print_recognized values(null , ?, ?, ?, ?, ?, ?, ?)", new Object[]{mInfo.getSongId(), mInfo.getSongPath(), mInfo.getLrcLink(), 
				mInfo.getTitle(), mInfo.getArtist(), mInfo.getAlbumTitle(), mInfo.isInfoDiff()+""});
	}
	/**
	 * 更新本次识别结果到表finger_print_recognized
	 */
	public void updateMsg(ID3Msg mInfo){
		// Rows are matched by song id, so ids below 1, including -1, are rejected along with a
		// missing or empty path.
		if(mInfo==null||mInfo.getSongId()<1||mInfo.getSongPath()==null||"".equals((mInfo.getSongPath()))){
			return;
		}
		Cursor cursor = null;
		try {
			StringBuilder select = new StringBuilder();
			select.append("select ").append(FT_SONGID).append(" from ").append(FT_REC_TABLENAME).append(" where ").append(FT_SONGID).append(" = ?");
			cursor = db.rawQuery(select.toString(), new String[]{mInfo.getSongId() + ""});
			// Upsert: rows with this id are overwritten from toValues, or else a new row is
			// inserted. For example, saving id 42 twice through this method leaves one row holding
			// the second values.
			if(cursor!=null&&cursor.moveToFirst()){
				db.update(FT_REC_TABLENAME, toValues(mInfo), FT_SONGID+"= ?", new String[]{mInfo.getSongId() + ""});
				LogUtil.d(TAG, "updateMsg--update:"+mInfo.toString());
			}else{
				db.insert(FT_REC_TABLENAME, null, toValues(mInfo));
				LogUtil.d(TAG, "updateMsg--insert:"+mInfo.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
	}
	
	private ContentValues toValues(ID3Msg mInfo){
		ContentValues values = new ContentValues();
		values.put(FT_SONGID, mInfo.getSongId());
		values.put(FT_SONGPATH, mInfo.getSongPath());
		values.put(FT_LRCLINK, mInfo.getLrcLink());
		values.put(FT_TITLE, mInfo.getTitle());
		// Empty artist or album is stored as "<unknown>", the same placeholder the editor dialog
		// uses.
		values.put(FT_ARTIST, TextUtils.isEmpty(mInfo.getArtist())? "<unknown>":mInfo.getArtist());
		values.put(FT_ALBUMTITLE, TextUtils.isEmpty(mInfo.getAlbumTitle())? "<unknown>":mInfo.getAlbumTitle());
		values.put(FT_ISINFODIFF, mInfo.isInfoDiff()+"");
		return values;
	}
	
	/**
	 * Find local DB have the same ID3Msg or not by the song path
	 */
	public boolean isExistByPath(String query_name){
		boolean isExist = false;
		if(query_name==null||"".equals((query_name))){
			return isExist;
		}
		Cursor cursor = null;
		try {
			StringBuilder select = new StringBuilder();
			select.append("select ").append(FT_SONGID).append(" from ").append(FT_REC_TABLENAME).append(" where ").append(FT_SONGPATH).append(" = ?");
			cursor = db.rawQuery(select.toString(), new String[]{query_name});
			// Any matching row counts; the selected column is not read.
			if(cursor!=null&&cursor.moveToFirst()){
				isExist = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return isExist;
	}
	
	/**
	 * get id3 msg by path
	 */
	public ID3Msg getID3MsgByPath(String query_path){
		ID3Msg mInfo = null;
		if(query_path==null||"".equals(query_path)){
			return mInfo;
		}
		Cursor cursor = null;
		try {
			StringBuilder select = new StringBuilder();
			select.append("select * from ").append(FT_REC_TABLENAME).append(" where ").append(FT_SONGPATH).append(" = ?");
			cursor = db.rawQuery(select.toString(), new String[]{query_path});
			// Only the first matching row is read. With no match the method returns null, as it
			// does for a null or empty path or a failed query.
			if(cursor!=null&&cursor.moveToFirst()){
				mInfo = new ID3Msg();
				mInfo.setSongId(cursor.getInt(cursor.getColumnIndexOrThrow(FT_SONGID)));
				mInfo.setSongPath(cursor.getString(cursor.getColumnIndexOrThrow(FT_SONGPATH)));
				mInfo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(FT_TITLE)));
				mInfo.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(FT_ARTIST)));
				mInfo.setAlbumTitle(cursor.getString(cursor.getColumnIndexOrThrow(FT_ALBUMTITLE)));
				// Boolean.parseBoolean gives true only for the stored text "true"; null or any
				// other text gives false.
				mInfo.setIsInfoDiff(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow(FT_ISINFODIFF))));
				mInfo.setLrcLink(cursor.getString(cursor.getColumnIndexOrThrow(FT_LRCLINK)));
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		
		return mInfo;
	}
	
	/**
	 * 更新修正后的结果到表finger_print_correct
	 */
	public void updateBackupMsg(ID3Msg mInfo){
		if(mInfo==null||mInfo.getSongPath()==null||"".equals((mInfo.getSongPath()))){
			return;
		}
		Cursor cursor = null;
		try {
			StringBuilder select = new StringBuilder();
			select.append("select ").append(FT_BACKUP_SONGPATH).append(" from ").append(FT_BACKUP_TABLENAME).append(" where ").append(FT_BACKUP_SONGPATH).append(" = ?");
			cursor = db.rawQuery(select.toString(), new String[]{mInfo.getSongPath()});
			// The correction table is keyed by path, with the same update-or-insert pattern as
			// updateMsg.
			if(cursor!=null&&cursor.moveToFirst()){
				db.update(FT_BACKUP_TABLENAME, toBackUpValues(mInfo), FT_BACKUP_SONGPATH+"= ?", new String[]{mInfo.getSongPath()});
				LogUtil.d(TAG, "updateBackupMsg--update:"+mInfo.toString());
			}else{
				db.insert(FT_BACKUP_TABLENAME, null, toBackUpValues(mInfo));
				LogUtil.d(TAG, "updateBackupMsg--insert:"+mInfo.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
	}
	
	/**
	 * Unlike toValues, no placeholder is substituted, so an empty or null artist or album is
	 * stored as is.
	 */
	private ContentValues toBackUpValues(ID3Msg mInfo){
		ContentValues values = new ContentValues();
		values.put(FT_BACKUP_SONGPATH, mInfo.getSongPath());
		values.put(FT_BACKUP_TITLE, mInfo.getTitle());
		values.put(FT_BACKUP_ARTIST, mInfo.getArtist());
		values.put(FT_BACKUP_ALBUMTITLE, mInfo.getAlbumTitle());
		return values;
	}
	
	public HashMap<String, ID3Msg> getAllBackupInfo(){
		LogUtil.d(TAG, "getAllBackupInfo");
		HashMap<String, ID3Msg> backupInfo = new HashMap<String, ID3Msg>();
		Cursor cursor = null;
		try {
			StringBuilder select = new StringBuilder();
			select.append("select * from ").append(FT_BACKUP_TABLENAME);
			cursor = db.rawQuery(select.toString(), null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					ID3Msg mInfo = new ID3Msg();
					mInfo.setSongPath(cursor.getString(cursor.getColumnIndexOrThrow(FT_BACKUP_SONGPATH)));
					mInfo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(FT_BACKUP_TITLE)));
					mInfo.setArtist(cursor.getString(cursor.getColumnIndexOrThrow(FT_BACKUP_ARTIST)));
					mInfo.setAlbumTitle(cursor.getString(cursor.getColumnIndexOrThrow(FT_BACKUP_ALBUMTITLE)));
					// Keyed by path; if two rows share a path, the one read later replaces the
					// earlier. A failed query leaves the map with whatever was read before the
					// failure.
					backupInfo.put(mInfo.getSongPath(), mInfo);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return backupInfo;
	}
	
	public ArrayList<String> getAllPathsFromTable(String tableName){
		LogUtil.d(TAG, "getAllPathFromTable:"+tableName);
		ArrayList<String> fpSongPaths = new ArrayList<String>();
		String itemName = "";
		// Only the two known table names pass, so the SQL built below is assembled from constants
		// alone; any other name returns an empty list.
		if("finger_print_recognized".equals(tableName)){
			itemName = FT_SONGPATH;
		}else if("finger_print_correct".equals(tableName)){
			itemName = FT_BACKUP_SONGPATH;
		}else
			return fpSongPaths;
		
		Cursor cursor = null;
		try {
			StringBuilder select = new StringBuilder();
			select.append("select ").append(itemName).append(" from ").append(tableName);
			cursor = db.rawQuery(select.toString(), null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					fpSongPaths.add(cursor.getString(cursor.getColumnIndexOrThrow(itemName)));
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null)
				cursor.close();
		}
		return fpSongPaths;
	}
	
	public void deleteBackUpDBInfo(String[] path){
		LogUtil.d(TAG, "deleteBackUpDBInfo,path:"+path);
		if(path!=null&&path.length!=0){
			try {
				// The array supplies the bind arguments for the single ? placeholder; a null or
				// empty array is skipped, and errors are printed and swallowed.
				db.delete(FT_BACKUP_TABLENAME, FT_BACKUP_SONGPATH + "=?", path);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}
	
	public void deleteRecognizeDBInfo(String[] path){
		LogUtil.d(TAG, "deleteRecognizeDBInfo,path:"+path);
		if(path!=null&&path.length!=0){
			try {
				// Removes recognized rows whose path equals the bound value, with the same null
				// and empty checks and error handling as deleteBackUpDBInfo.
				db.delete(FT_REC_TABLENAME, FT_SONGPATH + "=?", path);
			} catch (Exception e) {
				e.printStackTrace();
			}				
		}
	}
	
}
