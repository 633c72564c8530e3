package net.telretec.model;

import java.util.List;

/**
 * Search results: each entry holds the app (dbApp) or book (bookDbApp) found.
 */
public class SearchResult {

    private List<appList> list;

    public List<appList> getList() {
        return list;
    }

    public static class appList {

        private BaseItem dbApp;
        private BaseItem bookDbApp;

        public BaseItem getDbApp() {
            return dbApp;
        }

        public BaseItem getBookDbApp() {
            return bookDbApp;
        }
    }
}
