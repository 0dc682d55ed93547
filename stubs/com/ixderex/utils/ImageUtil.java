// Stand-in for the music SDK's image helper: image URLs on the SDK's (replacement) server.
package com.ixderex.utils;

import localserver.Catalogue;

public class ImageUtil {
    /** The URL of an image of an album or artist, e.g. createUrl("101", "album", "-JPG-240X240-"). */
    public static String createUrl(String id, String kind, String size) {
        return Catalogue.imageUrl(kind, id, size);
    }
}
