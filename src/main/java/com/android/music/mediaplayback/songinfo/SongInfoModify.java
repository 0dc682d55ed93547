/*
 * Saves edits to a song's metadata. It sets the artist column of the matching row in the app's
 * media content provider. It rewrites the artist, title and album ID3 tags in the song file, and
 * moves temporary album-picture and lyric files into their final places. It then broadcasts an
 * update action. The methods are independent and share only the activity, which supplies the
 * content resolver and sends the broadcast, so the caller chooses which steps to run and in what
 * order.
 */
package com.android.music.mediaplayback.songinfo;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.music.onlineserver.TrackInfoItem;
import com.android.music.utils.FileUtil;
import com.android.music.utils.LrcUtil;
import com.android.music.utils.Mp3FileUtils;

import java.io.File;

/**
 * Allow user to modify current song information.
 */
public class SongInfoModify {

    private static final String Gionee_Music_Uri = "content://gnmusic/external/audio/media";
    /**
     * Held for the object's lifetime; every provider update and broadcast goes through this
     * activity.
     */
    private Activity mActivity;

    public SongInfoModify(Activity activity) {
        mActivity = activity;
    }

    /**
     * 修改本地数据库中歌曲的歌手名
     * 
     * @param trackId 需要修改歌曲的id
     * @param artistName 歌手名
     */
    public void modifyDatabaseInfo(long trackId, String artistName) {
        // Matches one row by _ID, with the id passed as a bound argument rather than concatenated
        // into the selection.
        final String selection = MediaStore.Audio.Media._ID + "=?";
        final String[] selectionValues = new String[] {
            String.valueOf(trackId)
        };
        final ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.AudioColumns.ARTIST, artistName);
        // The count of updated rows is discarded, so an id with no matching row silently changes
        // nothing.
        mActivity.getContentResolver().update(Uri.parse(Gionee_Music_Uri), values, selection,
                selectionValues);
    }

    /**
     * 修改本地歌曲文件中的ID3信息
     * 
     * @param artistName 歌手名
     * @param songName 歌名
     * @param albumName 专辑名
     * @param songFilePath 歌曲文件路径
     */
    public void modifyFileInfo(String artistName, String songName, String albumName,
            String songFilePath) {
        // Only the three edited fields are set, so the item carries just what the MP3 utility
        // should write as ID3 tags.
        TrackInfoItem trackInfoItem = new TrackInfoItem();
        trackInfoItem.setArtist(artistName);
        trackInfoItem.setTitle(songName);
        trackInfoItem.setAlbumTitle(albumName);
        Mp3FileUtils.writeId3InfoToMp3(trackInfoItem, songFilePath);
    }

    public void notifyAllUsers() {
        Intent intent = new Intent();
        // The intent has no extras; receivers must reread the song data themselves.
        intent.setAction("com.obtatec.music.updateSongInfo");
        mActivity.sendBroadcast(intent);
    }

    /**
     * 将临时图片文件拷贝到指定目录(如专辑图片目录)
     */
    public void modifyRelatedPicFile(String albumPath, String albumTempPath) {
        // Copies first and deletes second; swapping the order would remove the picture before it
        // reaches its destination.
        FileUtil.copyFile(albumTempPath, albumPath);
        FileUtil.deleteFile(albumTempPath);
    }

    /**
     * 将临时的歌词文件拷贝到指定目录
     */
    public void modifyRelatedLrcFile(String songName, String artistName, String lrcTempPath) {
        File lrcTempFile = new File(lrcTempPath);
        // If there is no temporary lyric file, nothing is written or deleted and any existing
        // lyric file stays. The target path comes from artist and song name.
        if (lrcTempFile.exists()) {
            String lrcPath = LrcUtil.getLrcFilePath(artistName, songName);
            FileUtil.copyFile(lrcTempPath, lrcPath);
            FileUtil.deleteFile(lrcTempPath);
        }
    }

}
