package com.evvebex.sunflower.utils;

import android.text.TextUtils;

import com.evvebex.sunflower.Constant;

/**
 * Turns what the app stores for a picture (server avatar_url, chat "[img]" payload, a sent
 * picture's local path) into something the image loaders can open.
 */
public class URLHelper {

    /**
     * Base URL of the uploaded pictures, set with the system property sunflower.images. The
     * default puts them beside the only picture location the code names, Constant.ICON_SITE
     * (PREFIX/v1/upload/icon).
     */
    private static final String DEFAULT_IMAGE_SITE = Constant.PREFIX + "v1/upload/";

    /**
     * null or "" gives "" (callers show their placeholder); a URL with a scheme (http(s)://,
     * file://, content://) is returned unchanged; a local path gives file://path; a bare stored
     * name gives the image base URL + name.
     */
    public static String getAbsoluteUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.contains("://")) {
            return url;
        }
        if (url.startsWith("/")) {
            return "file://" + url;
        }
        String base = System.getProperty("sunflower.images", DEFAULT_IMAGE_SITE);
        if (base.endsWith(Constant.SPLIT_SYMBOL)) {
            return base + url;
        }
        return base + Constant.SPLIT_SYMBOL + url;
    }
}
