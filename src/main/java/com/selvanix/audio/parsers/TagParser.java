package com.selvanix.audio.parsers;

import com.selvanix.core.audio.Tag;

import java.util.HashMap;
import java.util.Map;

/** Turns file tags into a name-to-text map and back, for reading and editing song tags. */
public class TagParser {
    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    public static final String ALBUM = "album";
    public static final String ALBUM_ARTIST = "albumartist";
    public static final String TRACK = "track";
    public static final String DISC = "disc";

    /** The tags as texts; an empty map for no tag. */
    public static Map<String, String> parse(Tag tag) {
        Map<String, String> map = new HashMap<String, String>();
        if (tag == null) {
            return map;
        }
        put(map, TITLE, tag.getTitle());
        put(map, ARTIST, tag.getSingers());
        put(map, ALBUM, tag.getAlbum());
        put(map, ALBUM_ARTIST, tag.getAlbumArtist());
        map.put(TRACK, String.valueOf(tag.getTrack()));
        map.put(DISC, String.valueOf(tag.getCdSerial()));
        return map;
    }

    public static Tag parseFromMap(Map<String, String> map, byte[] apic, String apicType) {
        Tag tag = new Tag();
        tag.setTitle(map.get(TITLE));
        tag.setSingers(map.get(ARTIST));
        tag.setAlbum(map.get(ALBUM));
        tag.setAlbumArtist(map.get(ALBUM_ARTIST));
        tag.setTrack(number(map.get(TRACK)));
        tag.setCdSerial(number(map.get(DISC)));
        tag.setPic(apic, apicType);
        return tag;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    private static int number(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
