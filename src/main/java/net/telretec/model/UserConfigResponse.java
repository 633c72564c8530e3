package net.telretec.model;

import java.util.List;

/**
 * Default values offered on sign-up: regions (geos) and nicknames.
 */
public class UserConfigResponse {

    private List<String> geos;
    private List<String> nicknames;

    public List<String> getGeos() {
        return geos;
    }

    public List<String> getNicknames() {
        return nicknames;
    }

    public void setGeos(List<String> geos) {
        this.geos = geos;
    }

    public void setNicknames(List<String> nicknames) {
        this.nicknames = nicknames;
    }
}
