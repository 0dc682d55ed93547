// Stand-in for the music SDK's collection helper.
package com.ixderex.utils;

import java.util.List;

public class CollectionUtil {
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
