// Stand-in for com.avos.avoscloud.AVUtils of the AVOS Cloud SDK (not served by any registry).
package com.avos.avoscloud;

public class AVUtils {

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlankString(String s) {
        return s == null || s.trim().length() == 0;
    }
}
