package net.telretec.model;

/**
 * Answer of the access token refresh.
 */
public class RefreshTokenResponse {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }
}
