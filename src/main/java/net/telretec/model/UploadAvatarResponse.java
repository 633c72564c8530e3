package net.telretec.model;

/**
 * The url of an uploaded avatar.
 */
public class UploadAvatarResponse {

    private String url;

    public String getUrl() {
        return url;
    }
}
