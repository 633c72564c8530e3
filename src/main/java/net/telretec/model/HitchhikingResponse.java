/*
 * Data holder for two lists of recommended app entries, app and game, plus an int max. It has only
 * getters and setters, with no checks or defaults.
 */
package net.telretec.model;

import java.util.List;

public class HitchhikingResponse {

    private List<RecommendedAppData> app;
    private List<RecommendedAppData> game;
    /**
     * Stored as given; nothing here ties it to the size of either list.
     */
    private int max;

    public List<RecommendedAppData> getApp() {
        return app;
    }

    public List<RecommendedAppData> getGame() {
        return game;
    }

    public int getMax() {
        return max;
    }

    public void setApp(List<RecommendedAppData> app) {
        this.app = app;
    }

    public void setGame(List<RecommendedAppData> game) {
        this.game = game;
    }

    public void setMax(int max) {
        this.max = max;
    }
}
