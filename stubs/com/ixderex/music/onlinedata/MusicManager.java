// Stand-in for the music SDK's song service: songs by id, their file links and share links.
package com.ixderex.music.onlinedata;

import android.content.Context;

import com.ixderex.music.model.CatalogueModels;
import com.ixderex.music.model.Music;
import com.ixderex.music.model.MusicFile;
import com.ixderex.music.model.MusicList;
import com.ixderex.music.model.ShareMusic;

import localserver.Catalogue;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MusicManager {
    private final Catalogue mCatalogue = Catalogue.get();

    public Music getMusicSync(long songId, String bitrate) {
        JSONObject song = mCatalogue.song(songId);
        return song == null ? CatalogueModels.notFound(new Music()) : CatalogueModels.music(song);
    }

    /** The songs of comma-separated ids, unknown ids left out. */
    public MusicList getItemInfo(Context context, String songIds) {
        List<JSONObject> songs = new ArrayList<JSONObject>();
        for (String id : songIds.split(",")) {
            JSONObject song = mCatalogue.find("songs", id.trim());
            if (song != null) {
                songs.add(song);
            }
        }
        return CatalogueModels.musicList(CatalogueModels.musics(songs));
    }

    /** The song's file link, if the song may be had in that format by that way ("Streaming"/"Download"). */
    public MusicFile getMusicFileSync(Music music, String way, String bitrate) {
        MusicFile file = new MusicFile();
        boolean allowed = "Download".equals(way) ? music.isDownload(bitrate) : music.isStreaming(bitrate);
        if (!allowed || mCatalogue.find("songs", music.mId) == null) {
            return CatalogueModels.notFound(file);
        }
        file.mFileLink = Catalogue.fileUrl(Long.parseLong(music.mId));
        return file;
    }

    public ShareMusic shareMusicSync(long songId, String userContent) {
        ShareMusic share = new ShareMusic();
        if (mCatalogue.song(songId) == null) {
            return CatalogueModels.notFound(share);
        }
        share.mItemUrl = Catalogue.SDK_HOST + "/share/" + songId;
        share.mPlayerUrl = Catalogue.fileUrl(songId);
        return share;
    }
}
