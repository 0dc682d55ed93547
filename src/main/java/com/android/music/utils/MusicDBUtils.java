/*
 * Reads and writes the audio table behind the "gnmusic" content provider. It looks up row ids,
 * file paths and SDK song ids, inserts downloaded or scanned files, keeps play counts up to date,
 * and turns query results into TrackInfoItem lists. Most lookups read only the first matching row,
 * close the cursor on every path, and return -1, null or an unfilled object when nothing matches
 * or the query throws. The list readers run through getSongsFromDB, which hands its cursor to
 * getSongsFromCursor; that method advances the cursor and calls getSongFromCursor once per row.
 * The only shared state is the static URIs, selections and projections.
 */
package com.android.music.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.IContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.android.music.GnMusicApp;
import com.android.music.PlayQueue;
import com.android.music.R;
import com.android.music.fingerprint.ID3Msg;
import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.provider.MediaScannerService;
import com.android.music.provider.MusicStore;
import com.android.music.scanner.MusicInfo;
import com.obtatec.music.vip.SongQualityUtil;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @类描述：GNMusic 数据库util工具类
 * 
 */
public class MusicDBUtils {

	static final String TAG = "MusicDBUtils";

	/**
	 * Matches _data exactly against the given path and returns that row's id as an int. It returns
	 * -1 when no row matches, the cursor is null or any Throwable is raised; when several rows
	 * share the path, the first one the provider returns wins.
	 */
	public static int getIdByPath(Context activity, String path) {
		// The "audio._id AS _id" alias is what lets the _ID column lookup below resolve; only that
		// column is read.
		String[] cursor_cols = new String[] { "audio._id AS _id", "artist",
				"album", "title", "_data", "mime_type", "album_id",
				"artist_id", "is_podcast", "bookmark", "duration", "_size" };
		Cursor c = null;
		int id = -1;
		try {
			c = activity.getContentResolver().query(URI_AUDIO, cursor_cols,
					MediaStore.Audio.Media.DATA + "=?", new String[] { path },
					null);
			if (c != null) {
				if (c.moveToFirst()) {
					id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
				}
				// Closing and clearing the cursor here means the finally block closes it only when
				// an exception skipped these lines, so it is never closed twice.
				c.close();
				c = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		LogUtil.i(TAG, "getIdByPath,path is:" + path + " and return " + id);
		return id;
	}

	/***
	 * 根据audio id找到歌曲的存放路径
	 * 
	 * @param mContext
	 * @param id
	 *            歌曲在表中的_id
	 * @return
	 */
	public static String getPathById(Context mContext, long id) {
		// Reverse of getIdByPath: it reads _data for the row with this id and returns null when no
		// row exists or the query fails.
		String[] cursor_cols = new String[] { "audio._id AS _id", "artist",
				"album", "title", "_data", "mime_type", "album_id",
				"artist_id", "is_podcast", "bookmark", "duration", "_size" };
		Cursor c = null;
		String path = null;
		try {
			// The id is a long, so the concatenated selection holds only digits and a sign, which
			// is why no selection argument is used here.
			c = mContext.getContentResolver().query(URI_AUDIO, cursor_cols,
					MediaStore.Audio.Media._ID + "=" + id, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					int _idx_path = c
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
					path = c.getString(_idx_path);
				}
				c.close();
				c = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		LogUtil.i(TAG, "getPathById,path is:" + path);
		return path;
	}

	/**
	 * The tags of the library row with this id (title, artist, album, path). A missing row gives a
	 * message with only the id set.
	 */
	public static ID3Msg getSongById(Context context, int id) {
		ID3Msg msg = new ID3Msg();
		msg.setId(id);
		Cursor c = CursorUtils.query(context, URI_AUDIO, new String[] {MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA},
				MediaStore.Audio.Media._ID + "=?", new String[] {String.valueOf(id)}, null);
		try {
			if (c != null && c.moveToFirst()) {
				// The indexes 0 to 3 follow the order of the projection above, so reordering that
				// array means changing these reads too.
				msg.setTitle(c.getString(0));
				msg.setArtist(c.getString(1));
				msg.setAlbumTitle(c.getString(2));
				msg.setSongPath(c.getString(3));
			}
		} finally {
			CursorUtils.closeCursor(c);
		}
		return msg;
	}

	/**
	 * 获取全部的歌曲ID
	 * 
	 * @param cursor
	 * @return long[] 所有的歌曲id
	 */
	public static long[] getSongListForCursor(Cursor cursor) {
		// A null cursor gives an empty array rather than null, so callers can always use length.
		if (cursor == null) {
			return new long[0];
		}
		List<Long> list = new ArrayList<Long>();
		// This leaves the cursor past its last row and does not restore the caller's position.
		if (cursor.moveToFirst()) {
			int colidx;
			try {
				// Playlist member cursors carry the track id in audio_id, while plain audio
				// cursors have only _id. If a cursor has neither column, the second lookup throws
				// out of this method.
				colidx = cursor.getColumnIndexOrThrow("audio_id");
			} catch (IllegalArgumentException ex) {
				colidx = cursor.getColumnIndexOrThrow("_id");
			}
			do {
				long id = cursor.getLong(colidx);
				list.add(id);
			} while (cursor.moveToNext());
		}
		// The ids keep cursor order; for example, rows with ids 12, 5 and 9 give {12, 5, 9}.
		long[] ret = new long[list.size()];
		for (int i = 0; i < list.size(); i++) {
			ret[i] = list.get(i);
		}
		return ret;

	}

	/**
	 * Returns the row id of the playlist whose name matches exactly, or -1 when there is none or
	 * the query gives a null cursor. If several playlists share the name, one of them is returned.
	 */
	public static long idForplaylist(Context mContext, String name) {
		Cursor c = CursorUtils.query(mContext,
				Uri.parse("content://gnmusic/external/audio/playlists"),
				new String[] { "_id" },
				"name=?", new String[] { name },
				"name");
		long id = -1;
		if (c != null) {
			// The result of moveToFirst is ignored; the isAfterLast check that follows is what
			// detects an empty cursor.
			c.moveToFirst();
			if (!c.isAfterLast()) {
				id = c.getLong(0);
			}
			c.close();
		}
		return id;
	}

	/**
	 * Checks whether a track is a member of the playlist whose id is featuredId, by querying that
	 * playlist's members URI on audio_id. A trackId of -1 returns false without any query.
	 */
	public static boolean isTrackInFeatured(Context context, long trackId,
			long featuredId) {
		boolean isExist = false;
		if (trackId != -1) {
			Cursor c = CursorUtils
					.query(context,
							Uri.parse("content://gnmusic/external/audio/playlists/"
									+ featuredId + "/members"),
							new String[] { "_id" },
							"audio_id=?",
							new String[] { Long.valueOf(trackId).toString() },
							null);
			long id = -1;
			if (c != null) {
				c.moveToFirst();
				if (!c.isAfterLast()) {
					id = c.getLong(0);
				}
				c.close();
			}
			// The -1 starting value stays only when no member row came back, so any returned row
			// id of 0 or more counts as found.
			if (id >= 0) {
				isExist = true;
			}
		}
		return isExist;
	}

	/**
	 * 根据文件路径找到对应的audio id
	 * 
	 * @param context
	 * @param filePath
	 * @return 找不到时返回-1
	 */
	public static long getAudioIdFromPath(Context context, String filePath) {
		// Returns the _id of the first row whose _data equals filePath, or -1 when there is no
		// such row, the cursor is null, or an Exception is raised.
		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] cols = new String[] { "_id" };
		Cursor cur = null;
		long sdkSongId = -1;
		try {
			cur = CursorUtils.query(context, uri, cols,
					"_data = ?", new String[] { filePath },
					null);
			if (cur == null) {
				return sdkSongId;
			}
			if (!cur.moveToFirst()) {
				// The cursor is closed before the early return; the isClosed check in finally
				// keeps it from being closed a second time.
				cur.close();
				return sdkSongId;
			}
			sdkSongId = cur.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return sdkSongId;
	}

	/***
	 * 根据sdkSongId找到对应的audio id
	 * 
	 * @param context
	 * @param sdkSongId
	 *            从sdk拿到的歌曲id
	 * @return
	 */
	public static long getAudioIdFromSDKSongId(Context context, long sdkSongId) {
		Uri uri = MusicStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] cols = new String[] { "_id" };
		Cursor cur = null;
		long audioId = -1;
		try {
			// Matches song_id against sdkSongId written into the selection as a quoted literal,
			// and returns the first matching row's _id, or -1.
			cur = CursorUtils
					.query(context, uri, cols, "song_id = '"
							+ sdkSongId + "'", null, null);
			if (cur == null) {
				return audioId;
			}
			if (!cur.moveToFirst()) {
				cur.close();
				return audioId;
			}
			audioId = cur.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
		}
		return audioId;
	}

	/**
	 * 检查表是否存在
	 * 
	 * @param mContext
	 *            上下文
	 * @param uri
	 *            表的uri
	 * @return 表存在则返回true, 不存在则返回false
	 */
	public static boolean checkTable(Context mContext, Uri uri) {
		// The filter excludes only an _id of 0, so the query asks for practically every row. What
		// matters is only whether a cursor comes back.
		String columns[] = { "_id", "_data" };
		String selection = "_id!=?";
		String[] selectionArgs = { "0" };
		// The provider is taken directly so that its query method can be called through reflection
		// via ProviderUtils. It must be handed back with releaseProvider, which the finally block
		// does on every path after this point.
		IContentProvider musicProvider = mContext
				.getContentResolver().acquireProvider("gnmusic");
		Cursor cursor = null;
		Class<?> objectClass = musicProvider.getClass();
		try {
			Method query = ReflectionUtils.getMethod(objectClass, "query");
			cursor = ProviderUtils.query(musicProvider, query,
					mContext, uri, columns, selection, selectionArgs);
			// Any non-null cursor counts as the table existing, even an empty one; a query that
			// throws or returns null gives false.
			if (cursor != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			mContext.getContentResolver().releaseProvider(musicProvider);
		}
		return false;
	}

	/**
	 * 把表清空
	 * 
	 * @param mContext
	 *            上下文
	 * @param uri
	 *            表的uri
	 * @return 处理成功返回为true,否则返回为false
	 */
	public static boolean clearTable(Context mContext, Uri uri) {
		// Uses the same probe query as checkTable to list every row, then deletes the rows one at
		// a time by appending each _id to uri.
		String columns[] = { "_id", "_data" };
		String selection = "_id!=?";
		String[] selectionArgs = { "0" };
		IContentProvider musicProvider = mContext
				.getContentResolver().acquireProvider("gnmusic");
		Cursor cursor = null;
		Class<?> objectClass = musicProvider.getClass();
		try {
			Method query = ReflectionUtils.getMethod(objectClass, "query");
			cursor = ProviderUtils.query(musicProvider, query,
					mContext, uri, columns, selection, selectionArgs);
			LogUtil.i(TAG, "cursor = " + cursor);
			// An empty or null result returns false, so false means both "nothing to clear" and
			// "failed".
			if (cursor != null && cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					LogUtil.i(TAG, "cursor.getCount() = " + cursor.getCount());
					// The first row is deleted before the loop because moveToFirst has already
					// placed the cursor there; moveToNext then walks the rest. The calling package
					// name goes in the provider call's first argument.
					musicProvider.delete(mContext.getPackageName(),
							ContentUris.withAppendedId(uri, cursor.getLong(0)),
							null, null);
					while (cursor.moveToNext()) {
						musicProvider.delete(mContext.getPackageName(),
								ContentUris.withAppendedId(uri, cursor.getLong(0)),
								null, null);
					}
					if (!cursor.isClosed()) {
						cursor.close();
					}
					// True is returned only after every listed row went through delete; an
					// exception part way through leaves the earlier deletions done and returns
					// false.
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			mContext.getContentResolver().releaseProvider(musicProvider);
		}
		return false;
	}

	/**
	 * 作用: 启动MediaScannerService扫描指定的文件<br>
	 * 
	 * @param mContext
	 * @param filepath
	 */
	public static void scanFile(Context mContext, String filepath) {
		// Only passes the path to MediaScannerService in the "filepath" extra and returns at once;
		// the scan runs in that service.
		LogUtil.i(TAG, "MusicDbUtils scanfile");
		Bundle args = new Bundle();
		args.putString("filepath", filepath);
		mContext.startService(new Intent(mContext,
				MediaScannerService.class).putExtras(args));
	}

	/**
	 * 作用: 将歌曲信息和文件路径写入数据库<br>
	 * 
	 * @param context
	 * @param item
	 * @param bitRateString
	 * @param filePath
	 */
	public static void addFileToDB(Context context, TrackInfoItem item,
			String bitRateString, String filePath) {
		// A null item or path makes the call do nothing, so nothing is inserted.
		if (item == null || filePath == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("title", item.getTitle());
		cv.put("album", item.getAlbumTitle());
		cv.put("artist", item.getArtist());
		cv.put("duration", item.getDuration());
		cv.put("is_music", true);
		cv.put("song_id", item.getSDKSongId());
		cv.put("bitrate_string", bitRateString);
		cv.put("song_small_picture",
				item.getSmallPicPath());
		cv.put("song_big_picture", item.getBigPicPath());
		cv.put("mime_type", item.getSongMimeType());
		cv.put("_data", filePath);
		cv.put("is_drm", false);
		// The bitrate list is stored as one string and is turned back into a list by
		// getSongFromCursor with transeBitrateStringToList.
		String bitRatelist = SongQualityUtil.transeBitrateListToString(item.getBitRates());
		cv.put("bitrate_list_string", bitRatelist);
		cv.put("song_chargeType", item.getChargeType());
		// Size and modification time are set only when the file exists. date_modified is in
		// seconds, so 5,500 ms from lastModified is stored as 5.
		File cacheFile = new File(filePath);
		if (cacheFile.exists()) {
			cv.put("date_modified",
					cacheFile.lastModified() / 1000);
			cv.put("_size", cacheFile.length());
		}
		// Setting the count one above the table maximum puts the new song first in any _play_count
		// DESC order; for example, a maximum of 7 stores 8, and an empty table stores 1.
		long maxPlayCountInDB = getMaxPlayCountInDB(context);
		cv.put("_play_count", maxPlayCountInDB + 1);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(URI_AUDIO, cv);
		// After the insert, files under FilePathUtils.MUSIC_PATH are also passed to
		// ThirdPartySongListCreator.
		if (filePath.startsWith(FilePathUtils.MUSIC_PATH)) {
			new ThirdPartySongListCreator().updateGioneeSonglist(filePath);
		}

	}

	/**
	 * 查询歌曲在表中是否存在
	 * 
	 * @param mContext
	 *            上下文
	 * @param audioid
	 *            歌曲在表中的_id
	 * @return
	 */
	public static boolean isLocalSongExists(Context mContext, String audioid) {
		// Starts as true, so a null cursor still reports the song as present. An empty cursor
		// gives false.
		boolean result = true;
		try {
			String cursor_cols[] = new String[] { "audio._id AS _id", "artist",
					"title", "_data", "song_id" };
			String cursor_cols_MediaStore[] = new String[] { "_id",
					"artist", "title", "_data" };
			Uri uri;
			String cols[];
			String key;
			String where;
			String whereArgs[] = null;
			// Queue type 4 reads the system MediaStore; any other type reads this app's own audio
			// table. The system table is matched on the row id only; the app table also on song_id.
			if (PlayQueue.getInstance().getQueueType() == 4) {
				uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				cols = cursor_cols_MediaStore;
				key = MediaStore.Audio.Media._ID;
				where = key + "=?";
				whereArgs = new String[] { audioid };
			} else {
				uri = URI_AUDIO;
				cols = cursor_cols;
				key = "_id";
				where = key + "=" + audioid + " or " + "song_id" + "=" + audioid;
			}
			// For the app's own table whereArgs stays null, because audioid is concatenated into
			// the selection for both _id and song_id.
			Cursor cursor = CursorUtils
					.query(mContext, uri, cols, where
							, whereArgs, null);
			if (cursor != null) {
				// A query with no matching row reports the song as absent.
				if (!cursor.moveToFirst()) {
					CursorUtils.closeCursor(cursor);
					return false;
				}
				int column_song = cursor
						.getColumnIndexOrThrow("title");
				String song = cursor.getString(column_song);
				int column_artist = cursor
						.getColumnIndexOrThrow("artist");
				String artist = cursor.getString(column_artist);
				// An "unknown" artist is replaced with the localized name, so such rows are not
				// rejected by the empty-artist test below.
				if ("unknown".equals(artist)) {
					artist = mContext
							.getString(R.string.unknown_artist_name);
				}
				int column_path = cursor
						.getColumnIndexOrThrow("_data");
				String path = cursor.getString(column_path);
				// A song counts as present only with a non-empty title and artist and a file at
				// _data. A null title or artist throws here, and the catch turns that into false.
				if (song.equals("") || artist.equals("")) {
					LogUtil.i(TAG, "isLocalSongExists=" + result
							+ "--song.equals() ");
					result = false;
				} else if (!FileUtil.isExist(path)) {
					LogUtil.i(TAG, "isLocalSongExists=" + result
							+ "--!FileUtil.isExist(path)");
					result = false;
				}
				CursorUtils.closeCursor(cursor);
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "isLocalSongExists=" + result + "--Exception");
			result = false;
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 作用: 根据歌曲的路径从数据库中获取歌曲的信息<br>
	 * 
	 * @param context
	 * @param path
	 *            音乐存放本地的绝对路径
	 * @return MusicInfo 返回数据库查询的歌曲信息
	 */
	public static MusicInfo getInfoFromDatabase(Context context, String path) {
		// When no row matches _data, or the query fails, the MusicInfo comes back with its fields
		// at their defaults.
		MusicInfo m = new MusicInfo();
		Cursor c = null;
		try {
			String[] mediaColumns = new String[] { MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.ARTIST,
					MediaStore.Audio.Media.ALBUM,
					MediaStore.Audio.Media.DURATION };
			c = CursorUtils.query(context,
					MusicStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaColumns,
					MediaStore.Audio.Media.DATA + " = ?", new String[] { path },
					null);
			if (c != null) {
				if (c.moveToFirst()) {
					int columndur = c
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
					// Only duration, artist, title and album are copied; the _ID and DATA columns
					// in the projection are not read into m.
					m.duration = c.getInt(columndur);
					int columnartist = c
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
					m.artist = c.getString(columnartist);
					int columntitle = c
							.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
					m.title = c.getString(columntitle);
					int columnalbum = c
							.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
					m.album = c.getString(columnalbum);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return m;
	}

	/**
	 * 将该音乐文件加入到数据库中
	 * 
	 * @param context
	 *            上下文语境
	 * @param m
	 *            音乐信息
	 * @param filePath
	 *            当前该音乐文件在本地存储的绝对路径
	 */
	public static void addFileToDB(Context context, MusicInfo m, String filePath) {
		// A minimal insert with tags, path and is_music only: no size, play count or SDK fields.
		// The caller must pass a non-null m, because it is dereferenced without a check.
		ContentValues cv = new ContentValues();
		cv.put("title", m.title);
		cv.put("album", m.album);
		cv.put("artist", m.artist);
		cv.put("_data", filePath);
		cv.put("is_music", true);
		ContentResolver resolver = context.getContentResolver();
		resolver.insert(URI_AUDIO, cv);
	}

	/**
	 * 更新本地歌曲的path
	 * 
	 * @param context
	 *            上下文语境
	 * @param title
	 *            歌曲标题
	 * @param artist
	 *            歌曲歌手名
	 * @param folder
	 *            歌曲所在的文件夹
	 * @param size
	 *            歌曲文件大小
	 * @param path
	 *            歌曲 存放的绝对路径
	 * @return 返回更新的行数
	 */
	public static int updateFilePathToDB(Context context, String title,
			String artist, String folder, long size, String path) {
		// Stays -1 when the update throws, including for a null artist; otherwise it is the number
		// of rows changed, which is 0 when nothing matched.
		int result = -1;
		ContentResolver resolver = context.getContentResolver();
		try {
			LogUtil.i(TAG, "title:" + title + "artist:" + artist);
			ContentValues cv = new ContentValues();// 更新播放内容字段
			cv.put("_data", path);
			// With the placeholder artist "<unknown>" (the same text as DEFAUT_ARITIST) the title
			// is left out of the match, so only size and folder identify the file. The "_data !=
			// path" term skips rows that already point at the new path.
			if (artist.equals("<unknown>")) {
				result = resolver.update(URI_AUDIO, cv,
						"_size= ? AND _folder=? AND _data != ?",
						new String[] { Long.toString(size), folder, path });
			} else {
				result = resolver.update(URI_AUDIO, cv,
						"title= ? AND _size= ? AND _folder=? AND _data != ?",
						new String[] { title, Long.toString(size), folder, path });
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "更新异常：" + e);
		}
		LogUtil.i(TAG, "更新结果：" + result);
		return result;
	}

	/** 累加歌曲播放次数，并保存到本地数据库中 **/
	public static void updateSongPlayCountInDB(Context mContext,
			HashMap<Long, Long> addPlayCountsMap) {
		// Each map entry is songId to increment, and each is read and written on its own.
		Iterator<Map.Entry<Long, Long>> iter = addPlayCountsMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<Long, Long> entry = iter.next();
			long songid = entry.getKey();
			long addPlayCount = entry.getValue();
			ContentResolver resolver = mContext.getContentResolver();
			Cursor cursor = null;
			try {
				cursor = resolver.query(URI_AUDIO,
						new String[] { "_play_count" },
						"_id =?", new String[] { String.valueOf(songid) }, null);
				// A null cursor throws here and the catch skips only this entry; an id with no row
				// is also skipped. For example, a stored count of 3 plus an increment of 2 writes
				// 5.
				if (cursor.moveToFirst()) {
					int column_play_count = cursor.getColumnIndexOrThrow(
							"_play_count");
					long oldPlayCount = cursor.getLong(column_play_count);
					ContentValues cv = new ContentValues();
					cv.put("_play_count", oldPlayCount
							+ addPlayCount);
					resolver.update(URI_AUDIO, cv,
							"_id=?",
							new String[] { Long.toString(songid) });
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/** 获取数据表中歌曲的最大播放次数 **/
	public static long getMaxPlayCountInDB(Context context) {
		// Sorts every row by _play_count in descending order and reads the first one. A null or
		// empty result, or an exception, gives 0.
		long maxPlayCount = 0;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver
					.query(URI_AUDIO,
							new String[] { "_play_count" },
							null, null, "_play_count DESC");
			LogUtil.i(TAG, "getMaxPlayCountInDB:cursor:" + cursor);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					int column_play_count = cursor.getColumnIndexOrThrow("_play_count");
					maxPlayCount = cursor.getLong(column_play_count);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return maxPlayCount;
	}

	// 默认的查询语句
	public final static String DEFALUT_SELECTION = "title != ''" + " AND is_music=1";
	// 默认的查询结果的排序语句
	public final static String DEFAUTL_ORDER = "_id desc";
	// 所有的music数据库中的列
	public static final String[] ALL_SONG_PROJECTION = {
			"_id",
			"_data",
			"title",
			"artist",
			"artist_id",
			"album",
			"album_id",
			"duration",
			"mime_type",
			"_size",
			"date_added",
			"bit_rate",
			"_play_count",
			"song_id",
			"song_small_picture",
			"song_big_picture",
			"song_lrc_link",
			"bitrate_string",
			"song_chargeType",
			"bitrate_list_string" };

	// 所有本地音乐列表的各属性信息所对应的数据库中的列名
	public static final String[] LOCAL_SONG_LIST_PROJECTION = {
			"_id",
			"_data",
			"title",
			"artist",
			"artist_id",
			"album",
			"album_id",
			"duration",
			"mime_type",
			"_size",
			"date_added",
			"bit_rate",
			"_play_count",
			"song_id",
			"song_small_picture",
			"song_big_picture",
			"song_lrc_link",
			"bitrate_string",
			"song_chargeType",
			"bitrate_list_string",
			"play_order",
			"audio_id",
			"is_music" };

	// 首页本地卡片默认的显示歌曲数量
	public final static int HOMEPAGE_LOCAL_MUSIC_NUMBER = Integer.MAX_VALUE;
	// 默认的展示歌曲表的数量
	public final static int DEFAULT_LINMIT_NUMBER = Integer.MAX_VALUE;
	// 默认歌手名
	public final static String DEFAUT_ARITIST = "<unknown>";
	// 音乐表
	public static final Uri URI_AUDIO = Uri.parse("content://gnmusic/external/audio/media");
	// 其他文件表
	public static final Uri URI_FILE = Uri.parse("content://gnmusic/external/file");

	/**
	 * 获取已经下载过的歌曲的信息
	 * 
	 * @return
	 */
	public static List<TrackInfoItem> getHasBeenDownloadedSongs(
			String selectionString) {
		// Runs the caller's raw selection without arguments against ALL_SONG_PROJECTION, with no
		// row limit. Song ids come from _id, because isLocalSongList is false.
		Cursor cursor = null;
		List<TrackInfoItem> trackList = new ArrayList<TrackInfoItem>();
		try {
			ContentResolver resolver = GnMusicApp.getInstance()
					.getContentResolver();
			cursor = resolver.query(URI_AUDIO, ALL_SONG_PROJECTION,
					selectionString, null, null);
			trackList = getSongsFromCursor(cursor, DEFAULT_LINMIT_NUMBER, false);
			// Returning from inside try still runs finally, so the cursor closes after the items
			// have been read out of it.
			return trackList;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// Reached only after an exception, and then returns the initial empty list.
		return trackList;
	}

	/**
	 * 从指定的cursor中查询指定长度的歌曲
	 * 
	 * @param cursor
	 * @param limitCount
	 *            最多读取的歌曲数量,应该是大于0的有效长度
	 * @return
	 */
	public static ArrayList<TrackInfoItem> getSongsFromCursor(Cursor cursor,
			int limitCount, boolean isLocalSongList) {
		// A limit of 0 or less, a null cursor or an empty cursor each gives an empty list, never
		// null.
		ArrayList<TrackInfoItem> trackList = new ArrayList<TrackInfoItem>();
		if (limitCount <= 0) {
			LogUtil.e(TAG, "getSongsFromCursor invalid limit " + limitCount);
			return trackList;
		}
		if (cursor == null || cursor.getCount() == 0) {
			LogUtil.e(TAG, "getSongsFromCursor empty Cursor");
			return trackList;
		}
		// 查询总数和查询条目数中较小的值作为最终实际查询总数
		if (cursor.moveToFirst()) {
			// The row count is capped by the limit; for example, a limit of 10 over 4 rows gives 4
			// items, and Integer.MAX_VALUE reads every row. Reading always starts at the first
			// row, whatever the cursor's position was.
			for (int i = 0, limit = Math.min(limitCount, cursor.getCount()); i < limit; i++) {
				trackList.add(getSongFromCursor(cursor, isLocalSongList));
				// This loop is what advances the cursor; getSongFromCursor reads only the current
				// row.
				cursor.moveToNext();
			}
		}
		return trackList;

	}

	/**
	 * 获取指定cursor下的TrackInfoItem实体
	 * 
	 * @param cursor
	 * @return
	 */
	public static TrackInfoItem getSongFromCursor(Cursor cursor,
			boolean isLocalSongList) {
		// Returns null for a null or empty cursor; otherwise it always returns an item flagged as
		// downloaded. All column indexes are resolved before any setter runs, so a missing column
		// gives an item with only that flag, after the exception is logged.
		TrackInfoItem item = null;
		if (cursor == null || cursor.getCount() == 0) {
			return item;
		}
		item = new TrackInfoItem();
		item.setHasBeeanDownloaded(true);
		int song_id_dbIndex;
		int songTitleIndex;
		int songIdIndex;
		int artistIndex;
		int artistIdIndex;
		int songPathIndex;
		int mimeTypeIndex;
		int plays_indexDB;
		int songSizeIndex;
		int albumIndex;
		int bitrate_list_string;
		int song_bitrate;
		int song_charge_type_index;
		int song_duration_index;
		int song_small_picture_index;
		int song_big_picture_index;
		try {
			// Local song-list cursors (LOCAL_SONG_LIST_PROJECTION) carry the track id in audio_id,
			// while plain audio cursors use _id.
			if (isLocalSongList) {
				songIdIndex = cursor
						.getColumnIndexOrThrow("audio_id");
			} else {
				songIdIndex = cursor
						.getColumnIndexOrThrow("_id");
			}
			songTitleIndex = cursor
					.getColumnIndexOrThrow("title");
			artistIndex = cursor
					.getColumnIndexOrThrow("artist");
			artistIdIndex = cursor
					.getColumnIndexOrThrow("artist_id");
			songPathIndex = cursor
					.getColumnIndexOrThrow("_data");
			mimeTypeIndex = cursor
					.getColumnIndexOrThrow("mime_type");
			songSizeIndex = cursor
					.getColumnIndexOrThrow("_size");
			albumIndex = cursor
					.getColumnIndexOrThrow("album");
			plays_indexDB = cursor
					.getColumnIndexOrThrow("_play_count");
			song_id_dbIndex = cursor
					.getColumnIndexOrThrow("song_id");
			bitrate_list_string = cursor
					.getColumnIndexOrThrow("bitrate_list_string");
			song_bitrate = cursor
					.getColumnIndexOrThrow("bitrate_string");
			song_charge_type_index = cursor
					.getColumnIndexOrThrow("song_chargeType");
			song_duration_index = cursor
					.getColumnIndexOrThrow("duration");
			song_small_picture_index = cursor
					.getColumnIndexOrThrow("song_small_picture");
			song_big_picture_index = cursor
					.getColumnIndexOrThrow("song_big_picture");
			item.setTitle(cursor.getString(songTitleIndex));
			// The SDK id comes from song_id, and the song id comes from whichever column was
			// chosen above.
			item.setSDKSongId(cursor.getLong(song_id_dbIndex));
			item.setSongId(cursor.getLong(songIdIndex));
			item.setArtist(cursor.getString(artistIndex));
			item.setArtistId(cursor.getLong(artistIdIndex));
			item.setFileLink(cursor.getString(songPathIndex));
			item.setSongMimeType(cursor.getString(mimeTypeIndex));
			item.setAlbumTitle(cursor.getString(albumIndex));
			item.setSmallPicPath(cursor
					.getString(song_small_picture_index));
			item.setBigPicPath(cursor
					.getString(song_big_picture_index));
			Long plays = cursor.getLong(plays_indexDB);
			item.setPlayCount(plays == null ? 0L : plays);
			// _size is read as text and parsed. A null leaves the size unset, and non-numeric text
			// throws, which skips the bitrates, charge type and duration that follow.
			if (cursor.getString(songSizeIndex) != null) {
				item.setSize(Long.parseLong(cursor
						.getString(songSizeIndex)));
			}
			String bitrate_list_string_temp = cursor
					.getString(bitrate_list_string);
			item.setBitRates(SongQualityUtil
					.transeBitrateStringToList(bitrate_list_string_temp));
			item.setBitrate(cursor.getString(song_bitrate));
			item.setChargeType(cursor
					.getInt(song_charge_type_index));
			item.setDuration(cursor.getInt(song_duration_index));
		} catch (Exception e) {
			LogUtil.i(TAG, "get local music exception:e:" + e);
		}
		return item;
	}

	/**
	 * 获取数据库里所有的歌曲列表
	 * 
	 * @return
	 */
	public static List<TrackInfoItem> getAllSongsFromDB() {
		// Uses the default selection, which drops empty titles and non-music rows, sorts by newest
		// _id first and has no row limit.
		return getSongsFromDB(URI_AUDIO, ALL_SONG_PROJECTION,
				DEFALUT_SELECTION, null, DEFAUTL_ORDER, DEFAULT_LINMIT_NUMBER,
				false);
	}

	/**
	 * 获取首页本地音乐卡片要显示的内容
	 * 
	 * @return
	 */
	public static List<TrackInfoItem> getSongsFromDBForHomepageLocalCard() {
		// Runs the same query as getAllSongsFromDB; HOMEPAGE_LOCAL_MUSIC_NUMBER is
		// Integer.MAX_VALUE, so every matching row is returned.
		return getSongsFromDB(URI_AUDIO, ALL_SONG_PROJECTION,
				DEFALUT_SELECTION, null, DEFAUTL_ORDER,
				HOMEPAGE_LOCAL_MUSIC_NUMBER, false);
	}

	/**
	 * 根据指定的条件从数据库中查询歌曲列表
	 * 
	 * @param limitNumber
	 *            为查询数据的最大长度
	 * @return
	 */
	private static List<TrackInfoItem> getSongsFromDB(Uri uri,
			String[] projection, String selection, String[] selectionArgs,
			String sortOrder, int limitNumber, boolean isLocalSongList) {
		// Queries with the application context and converts the rows. Closing the cursor
		// afterwards is fine, since the items hold values already read from it.
		Cursor cursor = CursorUtils.query(GnMusicApp.getInstance(), uri, projection, selection,
				selectionArgs, sortOrder);
		List<TrackInfoItem> trackList = getSongsFromCursor(cursor,
				limitNumber, isLocalSongList);
		if (cursor != null) {
			cursor.close();
		}
		return trackList;
	}

}
