/*
 * Reads and writes audio file tags through Tagger and TagParser. The embedded picture bytes are
 * decoded into a Bitmap with the caller's options. Tags are converted to a string map for reading
 * and built from a map plus picture bytes for writing.
 */
package com.selvanix.audio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.selvanix.audio.parsers.TagParser;
import com.selvanix.core.audio.Tag;
import com.selvanix.core.audio.Tagger;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class TagUtil {
    /**
     * Returns null when the file has no tag; BitmapFactory also returns null for bytes it cannot
     * decode.
     */
    public static Bitmap readAPIC(String filepath, BitmapFactory.Options ops) throws OutOfMemoryError {
        final Tag tag = Tagger.readTag(filepath);
        if (null == tag) {
            return null;
        } else {
            byte[] bmb = tag.getApic();
            ByteArrayInputStream bais = new ByteArrayInputStream(bmb);
            return BitmapFactory.decodeStream(bais, new Rect(), ops);
        }
    }

    public static Map<String, String> readFileTags(String filepath) {
        Tag tags = Tagger.readTag(filepath);
        return TagParser.parse(tags);
    }

    /**
     * Any non-negative result from writeTag counts as success, so 0 gives true and -1 gives false.
     */
    public static boolean writeFileTags(String filepath, Map<String, String> tagMap, byte[] apic, String apicType) {
        Tag tag = TagParser.parseFromMap(tagMap, apic, apicType);
        int hasSet = Tagger.writeTag(filepath, tag);
        return (hasSet >= 0);
    }

}
