package net.telretec.web_service;

import java.net.URI;

/**
 * One setting that points every host the code names at another server: the Java system property
 * net.telretec.server (e.g. http://127.0.0.1:8123/). The named hosts stay written as they are.
 */
public class ServerSetting {

    public static final String PROPERTY = "net.telretec.server";

    /**
     * Returns url unchanged when the property is unset. Otherwise the same path (with query and
     * fragment) on the property's scheme, host and port.
     */
    public static String rebase(String url) {
        String server = System.getProperty(PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        URI base = URI.create(server);

        // The path starts at the first '/', '?' or '#' after "scheme://host:port".
        int authorityStart = url.indexOf("://");
        authorityStart = authorityStart < 0 ? 0 : authorityStart + 3;
        int pathStart = url.length();
        for (int i = authorityStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                pathStart = i;
                break;
            }
        }
        return base.getScheme() + "://" + base.getRawAuthority() + url.substring(pathStart);
    }
}
