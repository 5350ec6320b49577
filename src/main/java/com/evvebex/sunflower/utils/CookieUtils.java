package com.evvebex.sunflower.utils;

import java.net.HttpCookie;

/**
 * Cookie text for the preferences.
 */
public class CookieUtils {

    /**
     * One cookie in Set-Cookie form (name=value; Domain=..; Path=..; Max-Age=..), which
     * java.net.HttpCookie.parse reads back. Attributes the cookie does not have are left out.
     */
    public static String encodeCookie(HttpCookie cookie) {
        StringBuilder sb = new StringBuilder();
        sb.append(cookie.getName()).append('=').append(cookie.getValue());
        if (cookie.getDomain() != null) {
            sb.append("; Domain=").append(cookie.getDomain());
        }
        if (cookie.getPath() != null) {
            sb.append("; Path=").append(cookie.getPath());
        }
        if (cookie.getMaxAge() >= 0) {
            sb.append("; Max-Age=").append(cookie.getMaxAge());
        }
        return sb.toString();
    }
}
