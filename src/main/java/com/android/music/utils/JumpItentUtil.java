/*
 * Creates explicit intents that open the song list and online artist screens, packing in the
 * values each screen reads.
 */
package com.android.music.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.music.SongListActivity;
import com.android.music.bean.SongList;
import com.android.music.onlineartist.OnlineArtistMainActivity;

public class JumpItentUtil {
    public static String ENTER_FROM_COLLECT = "enterFromCollect";
    public static String SINGER_NAME = "artistname";
    public static String SINGER_ID = "artistid";
    public static String SINGER_PICTURE_URL = "artistpic";
    public static String SINGER_DESCRIPTION = "singer_description";

    public static Intent getJumpToSongListActivityIntent(Context context, boolean hasDetailSongListInfo, SongList board){
        // All song list fields go into one Bundle stored under the "data" extra, so the receiving
        // activity must read that bundle rather than top-level extras. The id is stored as a
        // string.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("id", String.valueOf(board.getSongListId()));
        bundle.putInt("songListFrom", board.getDataFrom());
        bundle.putBoolean("has_song_list_detail_info", hasDetailSongListInfo);
        bundle.putString("title", board.getName());
        bundle.putString("description", board.getDescription());
        bundle.putString("boardCoverUrl", board.getPictureUrl());
        bundle.putString("bordPlayCount", board.getPlayCount());
        intent.putExtra("data", bundle);
        intent.setClass(context, SongListActivity.class);
        return intent;
    }

    public static Intent getJumpToOnlineArtistMainActivityIntent(Context context, String artistname, String id, boolean enterFromCollect,String artistpic,String singerDescription){
        // Unlike the song list intent, these values are top-level extras keyed by the public
        // constants above, and the artist screen must read them with the same keys.
        Intent intent = new Intent(context, OnlineArtistMainActivity.class);
        intent.putExtra(SINGER_NAME, artistname);
        intent.putExtra(SINGER_ID, id);
        intent.putExtra(ENTER_FROM_COLLECT,enterFromCollect);
        intent.putExtra(SINGER_PICTURE_URL,artistpic);
        intent.putExtra(SINGER_DESCRIPTION,singerDescription);
        return  intent;
    }
}
