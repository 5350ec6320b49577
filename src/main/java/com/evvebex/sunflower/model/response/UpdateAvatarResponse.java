package com.evvebex.sunflower.model.response;

/**
 * Result of an image upload: image_url is the uploaded image's name (or URL) as the server knows
 * it.
 */
public class UpdateAvatarResponse {
    private String image_url;

    public UpdateAvatarResponse() {
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
