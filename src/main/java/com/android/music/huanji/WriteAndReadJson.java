/*
 * Serializes songs and song lists to a JSON document keyed "songlists" and parses such a document
 * back into SongList objects for import. Export methods read song getters. Import renames each
 * list to avoid clashing with existing playlist names and gives each list an id before any
 * database write. The first imported list takes the id of the "my_featured" playlist, which is
 * created through the content provider if it is absent, and later lists take ids above the largest
 * existing playlist id. The songs field is shared: getJsonDataBySongLists overwrites it, and
 * getJsonDataString then serializes whatever it last held.
 */
package com.android.music.huanji;

import android.content.ContentValues;
import android.net.Uri;

import com.android.music.GnMusicApp;
import com.android.music.MusicUtils;
import com.android.music.MusicUtils.Selection;
import com.android.music.bean.Song;
import com.android.music.bean.SongList;
import com.android.music.utils.LogUtil;
import com.android.music.utils.MusicDBUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class WriteAndReadJson {
	/**
	 * Set only by getJsonDataBySongLists, which leaves it holding the songs of the last list it
	 * serialized; getJsonDataString reads it.
	 */
	private ArrayList<Song> songs;
	private String TAG = "huanji";
	private static String SONG_LISTS = "songlists";

	public String getJsonDataString() {
		LogUtil.i(TAG, "getJsonDataString-------------");
		String jsonDataString = null;
		JSONObject oneObject;
		JSONArray array = new JSONArray();
		try {
			// With an empty list the loop never runs and null is returned, not an empty JSON
			// object.
			for (int i = 0; i < songs.size(); i++) {
				Song song = songs.get(i);

				oneObject = new JSONObject();
				oneObject.put("songName", songs.get(i).getSongName());
				oneObject.put("songId", songs.get(i).getSongId());
				oneObject.put("singerName",
						songs.get(i).getSingerName());
				oneObject
						.put("filePath", songs.get(i).getFilePath());
				oneObject.put("album", songs.get(i).getAlbum());

				array.put(oneObject);
				// The full string is rebuilt after each song, so only the last pass matters; each
				// pass holds every song added so far.
				jsonDataString = new JSONStringer().object()
						.key(SONG_LISTS).value(array).endObject().toString();

				LogUtil.i(TAG, "jsonDataString-------------" + jsonDataString);
			}
		} catch (JSONException e) {
			LogUtil.i(TAG, "----------" + e);
		}
		return jsonDataString;
	}

	/**
	 * Produces {"songlists":[{"songListName":..,"songs":[{songName,singerName,filePath,album}]}]};
	 * an empty input gives {"songlists":[]}, and a JSONException gives null.
	 */
	public String getJsonDataBySongLists(ArrayList<SongList> songlists) {
		LogUtil.i(TAG, "getJsonDataBySongLists-------");
		LogUtil.i(TAG, "songlists-------:" + songlists);
		String jsonDataString = null;
		try {
			LogUtil.i(TAG, "getJsonDataBySongLists-------------");
			JSONObject songListObject; // JSON对象
			JSONArray array = new JSONArray();
			for (SongList songList : songlists) {
				songListObject = new JSONObject();
				songListObject.put("songListName", songList.getName());
				LogUtil.i(TAG, "@" + songList.getName());
				JSONArray songsArray = new JSONArray();
				// Reassigns the shared field, which changes what a later getJsonDataString call
				// writes.
				songs = songList.getSongsArray();
				for (int i = 0; i < songs.size(); i++) {
					Song song = songs.get(i);
					JSONObject oneObject = new JSONObject();
					oneObject.put("songName",
							song.getSongName());
					oneObject.put("singerName",
							song.getSingerName());
					oneObject.put("filePath",
							song.getFilePath());
					oneObject.put("album", song.getAlbum());
					songsArray.put(oneObject);
				}
				songListObject.put("songs", songsArray);
				array.put(songListObject);
				System.out.println(jsonDataString);
			}
			jsonDataString = new JSONStringer().object()
					.key(SONG_LISTS).value(array).endObject().toString();

		} catch (JSONException e) {
			LogUtil.i(TAG, "----------" + e);
		}
		return jsonDataString;
	}

	/**
	 * 根据JSONString获取歌单列表
	 * 
	 * @param jsonString
	 * @return
	 */
	public ArrayList<SongList> getSongListsFromJsonString(String jsonString) {

		String songListName;
		String songName;
		String singerName;
		String filePath;
		ArrayList<SongList> songLists = new ArrayList<SongList>();
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JSONArray jsonArray = jsonObject.getJSONArray(SONG_LISTS);
			// 新的歌单个数
			int listNum = jsonArray.length();
			// Ids are fixed for all lists before parsing, so ids[i] matches the i-th array entry.
			long[] songListids = getNewIdsForNewLists(listNum);
			// 遍历列表
			for (int i = 0; i < listNum; i++) {
				SongList songList1 = new SongList();
				JSONObject songListObject = jsonArray.getJSONObject(i);
				songListName = songListObject
						.getString("songListName");
				// 将新的歌单名改掉
				songListName = getNewSongListName(songListName);
				songList1.setName(songListName);
				songList1.setSongListId(songListids[i]);
				JSONArray songsArray = songListObject.getJSONArray("songs");
				// 每个歌单中的歌曲
				ArrayList<Song> songs = new ArrayList<Song>();
				int songsNum = songsArray.length();
				for (int j = 0; j < songsNum; j++) {
					JSONObject songObject = songsArray
							.getJSONObject(j);
					Song song = new Song();
					// Only singer, title and path are read back; album and songId are not
					// restored, and a missing key aborts parsing.
					singerName = songObject.getString("singerName");
					song.setSingerName(singerName);
					songName = songObject.getString("songName");
					song.setSongName(songName);
					filePath = songObject.getString("filePath");
					song.setFilePath(filePath);
					songs.add(song);
				}
				songList1.setSongsArray(songs);
				songLists.add(songList1);
			}

		} catch (JSONException e1) {
			// Lists parsed before the failure stay in the returned list, so a bad entry yields a
			// partial result.
			LogUtil.i(TAG, "----------" + e1);
		}
		return songLists;
	}
	
	
	private String getNewSongListName(String songListName){
		ArrayList<Selection> oldSongLists = MusicUtils
				.getSelectionList();
		String selsectionName;
		for (Selection selection : oldSongLists) {
			selsectionName = selection.playlistName;
			// After a rename the new name is checked again against every list. With old lists
			// "A" then "A(1)", the name "A" becomes "A(2)".
			if (songListName.equals(selsectionName)) {
				if (selsectionName.endsWith(")")) {
					// The number is taken between the first "(" and first ")". For example, "B(3)"
					// yields 3, and the name becomes "B(4)". Text like "B(x)" fails to parse and
					// falls back to appending "(1)".
					String number = selsectionName.substring(
							selsectionName.indexOf("(") + 1,
							selsectionName.indexOf(")"));
					try {
						int num = Integer.parseInt(number);

						StringBuilder sBuilder = new StringBuilder(
								selsectionName.substring(0,
										selsectionName.indexOf("(")));
						sBuilder.append("(").append(num + 1).append(")");

						songListName = sBuilder.toString();
					} catch (Throwable e) {
						songListName = selsectionName + "(1)";
						LogUtil.i(TAG, "不能转换为整型:" + e);
					}
				} else {
					songListName = selsectionName + "(1)";
				}
				return getNewSongListName(songListName);
			}
		}
		return songListName;
	}

	/**
	 * 获取新数据库中的id,不能与已存在的歌单id重复
	 * 
	 * @param num
	 * @return
	 */
	private long[] getNewIdsForNewLists(int num) {
		long[] songListIds;
		Long likeId = MusicDBUtils.idForplaylist(GnMusicApp.getInstance(),
				"my_featured");
		LogUtil.i(TAG, "============likeId" + likeId);
		// -1 signals that no "my_featured" playlist exists yet.
		if (likeId.longValue() == -1) {
			likeId = createPlaylistInDatabase("my_featured");
		}

		// Taken from the current playlist list, not from the ids reserved in this call.
		Long start = getMaxOfOldListId();

		songListIds = new long[num];
		try {
			// When num is 0, this index throws on the empty array; the catch returns the empty
			// array unchanged.
			songListIds[0] = likeId;
			for (int j = 1; j < num; j++) {
				// With an existing max of 7 and num 3, this gives {likeId, 8, 9}.
				songListIds[j] = start + j;
			}
		} catch (Exception e) {
			LogUtil.i(TAG, "-------" + e);
		}
		return songListIds;
	}

	private Long getMaxOfOldListId() {

		// Stays 0 when there are no playlists, so new ids then start at 1.
		Long max = 0L;
		ArrayList<Selection> oldSongLists = MusicUtils
				.getSelectionList();
		int oldListNum = oldSongLists.size();
		for (int i = 0; i < oldListNum; i++) {
			Long listId = oldSongLists.get(i).playlistId;
			if (listId > max) {
				max = listId;
			}
		}
		return max;
	}

	// 只处理UTF-8编码格式
	public String getStringFromFile(String pathname) {
		String fileContent = "";
		try {
			InputStream instream = new FileInputStream(pathname);
			StringBuffer sb = new StringBuffer();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					instream, "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader
					.readLine()) {
				// Line breaks are dropped, which is harmless for JSON but joins lines of any other
				// text.
				sb.append(line);
			}
			reader.close();
			instream.close();
			fileContent = sb.toString();
		} catch (Exception e) {
			LogUtil.i(TAG, "----------" + e);
		}

		return fileContent;
	}

	private long createPlaylistInDatabase(String playlistname) {

		ContentValues values = new ContentValues(1);
		values.put("name", playlistname);
		final Uri uri = GnMusicApp.getInstance().getContentResolver().insert(
				Uri.parse("content://gnmusic/external/audio/playlists"), values);

		// The provider returns the new row's Uri, whose last segment is the numeric playlist id.
		return Long.parseLong(uri.getLastPathSegment());

	}

}
