package com.selvanix.audio.parsers;

import com.selvanix.core.audio.Tag;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a {@link Tag} into the name/value map that TagUtil hands out, and such a map (with a
 * picture) back into a Tag to write. Numbers travel as decimal strings.
 */
public class TagParser {
    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    public static final String ALBUM = "album";
    public static final String ALBUM_ARTIST = "album_artist";
    public static final String TRACK = "track";
    public static final String CD_SERIAL = "cd_serial";
    public static final String XIAMI = "xiami";
    public static final String BITRATE = "bitrate";
    public static final String DURATION = "duration";

    public static Map<String, String> parse(Tag tag) {
        if (tag == null) {
            return null;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put(TITLE, tag.getTitle());
        map.put(ARTIST, tag.getSingers());
        map.put(ALBUM, tag.getAlbum());
        map.put(ALBUM_ARTIST, tag.getAlbumArtist());
        map.put(XIAMI, tag.getXiamiField());
        map.put(TRACK, String.valueOf(tag.getTrack()));
        map.put(CD_SERIAL, String.valueOf(tag.getCdSerial()));
        map.put(BITRATE, String.valueOf(tag.getBitrate()));
        map.put(DURATION, String.valueOf(tag.getDuration()));
        return map;
    }

    public static Tag parseFromMap(Map<String, String> tagMap, byte[] apic, String apicType) {
        Tag tag = new Tag();
        if (tagMap != null) {
            tag.setTitle(tagMap.get(TITLE));
            tag.setSingers(tagMap.get(ARTIST));
            tag.setAlbum(tagMap.get(ALBUM));
            tag.setAlbumArtist(tagMap.get(ALBUM_ARTIST));
            tag.setXiamiField(tagMap.get(XIAMI));
            tag.setTrack(toInt(tagMap.get(TRACK)));
            tag.setCdSerial(toInt(tagMap.get(CD_SERIAL)));
            tag.setBitrate(toInt(tagMap.get(BITRATE)));
            tag.setDuration(toInt(tagMap.get(DURATION)));
        }
        tag.setPic(apic, apicType);
        return tag;
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
