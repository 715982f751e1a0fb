/*
 * Treats a null list as empty for callers that only ask whether there are elements.
 */
package cn.elnebex.lebronjiang.mivavex.utils;

import java.util.List;

public class ListUtils {

    /** true for a null or empty list */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
