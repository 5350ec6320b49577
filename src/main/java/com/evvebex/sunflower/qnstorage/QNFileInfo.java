package com.evvebex.sunflower.qnstorage;

import com.google.gson.annotations.SerializedName;

/**
 * What the upload service answers: {"key": "<stored name>", "hash": "..."}.
 */
public class QNFileInfo {

    @SerializedName("key")
    private String name;

    /**
     * The stored name of the uploaded picture: what the app saves as avatar_url, sends as
     * "[img]" + name, and turns into a URL with QNHttpClient.getImageUrl.
     */
    public String getName() {
        return name;
    }
}
