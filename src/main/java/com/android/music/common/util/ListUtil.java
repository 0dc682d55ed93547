package com.android.music.common.util;

import android.content.Context;
import android.database.Cursor;

import com.android.music.R;
import com.android.music.list.data.MpListTwCursorIndexer;

import java.io.File;
import java.util.Locale;

/**
 * Helpers of the list screens: default thumbnails of albums, genres and playlists, the text of an
 * empty list, a title from a file path, and the fast-scroll index of a list.
 */
public class ListUtil {
    private static final String[] GENRES = { "alternative_indie", "blues", "childrens", "classical",
            "comedy_spoken", "country", "dance", "easylistening", "electronic", "folk", "holiday",
            "house", "jazz", "latin", "new_age", "pop", "rap_hiphop", "reggae", "religious",
            "rnb_soul", "rock", "soundtrack", "trance", "vocal", "world" };
    private static final int[] GENRE_IMAGES = { R.drawable.music_genre_image_alternative_indie,
            R.drawable.music_genre_image_blues, R.drawable.music_genre_image_childrens,
            R.drawable.music_genre_image_classical, R.drawable.music_genre_image_comedy_spoken,
            R.drawable.music_genre_image_country, R.drawable.music_genre_image_dance,
            R.drawable.music_genre_image_easylistening, R.drawable.music_genre_image_electronic,
            R.drawable.music_genre_image_folk, R.drawable.music_genre_image_holiday,
            R.drawable.music_genre_image_house, R.drawable.music_genre_image_jazz,
            R.drawable.music_genre_image_latin, R.drawable.music_genre_image_new_age,
            R.drawable.music_genre_image_pop, R.drawable.music_genre_image_rap_hiphop,
            R.drawable.music_genre_image_reggae, R.drawable.music_genre_image_religious,
            R.drawable.music_genre_image_rnb_soul, R.drawable.music_genre_image_rock,
            R.drawable.music_genre_image_soundtrack, R.drawable.music_genre_image_trance,
            R.drawable.music_genre_image_vocal, R.drawable.music_genre_image_world };

    /** The app's media store keeps playlists in its playlists table, not in a music_playlists one. */
    public static boolean FEATURE_MUSIC_PLAYLIST() {
        return false;
    }

    public static int getDefaultThumbnailRsrcID() {
        return R.drawable.music_play_grid_thumb_01;
    }

    /** The picture of a built-in list (11 most played, 12 recently played, 13 recently added) or of a user playlist. */
    public static int getDefaultPlaylistRsrcID(int listType) {
        switch (listType) {
        case 11:
            return R.drawable.music_play_grid_thumb_03;
        case 12:
            return R.drawable.music_play_grid_thumb_04;
        case 13:
            return R.drawable.music_play_grid_thumb_05;
        default:
            return R.drawable.music_play_grid_thumb_02;
        }
    }

    /** The picture of a genre by its name ("R&B/Soul" finds rnb_soul); others for an unknown name. */
    public static int getGenreThumbnailRsrcID(String genre) {
        if (genre == null || genre.trim().length() == 0) {
            return R.drawable.music_genre_image_unknown;
        }
        String key = genre.toLowerCase(Locale.US).replace("&", "n").replaceAll("[^a-z]+", "_")
                .replaceAll("^_|_$", "");
        for (int i = 0; i < GENRES.length; i++) {
            if (GENRES[i].equals(key) || GENRES[i].replace("_", "").equals(key.replace("_", ""))) {
                return GENRE_IMAGES[i];
            }
        }
        return R.drawable.music_genre_image_others;
    }

    public static String getNoItemString(Context context, int listType) {
        int main = ListType.getMainListType(listType);
        return context.getString(main == 2 ? R.string.emptyplaylist : R.string.no_music_find);
    }

    /** The title a file stands under: its name without the extension. */
    public static String getTitle(String path) {
        if (path == null) {
            return null;
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** Lists sorted by a name column get the index bar; playlist, quick and recent lists do not. */
    public static boolean isEnableFastScroll(int listType) {
        return ListType.getIndexerKeyIndex(listType) >= 0 && ListType.getMainListType(listType) != 2;
    }

    public static MpListTwCursorIndexer getTwCursorIndexerByListType(int listType, Cursor cursor,
            int keyIndex, String alphabet) {
        return new MpListTwCursorIndexer(cursor, keyIndex, alphabet);
    }
}
