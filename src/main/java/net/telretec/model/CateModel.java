package net.telretec.model;

import java.util.List;

/**
 * The categories (category.php) of apps, games and books.
 */
public class CateModel {

    /**
     * Categories reuse HomePageData.DataBean; any of the three lists stays null when the response
     * lacks it.
     */
    private List<HomePageData.DataBean> apps;
    private List<HomePageData.DataBean> games;
    private List<HomePageData.DataBean> books;

    public List<HomePageData.DataBean> getApps() {
        return apps;
    }

    public List<HomePageData.DataBean> getGames() {
        return games;
    }

    public List<HomePageData.DataBean> getBooks() {
        return books;
    }
}
