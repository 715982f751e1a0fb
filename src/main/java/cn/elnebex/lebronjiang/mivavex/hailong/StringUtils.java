/*
 * Null-safe emptiness test; a string of spaces counts as non-empty.
 */
package cn.elnebex.lebronjiang.mivavex.hailong;

public class StringUtils {

    /** true for null or "" */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
