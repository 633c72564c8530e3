package net.telretec.model;

import java.util.List;

/**
 * The user's wish list (fav.php).
 */
public class FavoriteModel {

    /**
     * Rows carry only id, name and icon; app_id is a string, like AppDetails' appid.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String app_id;
        private String app_name;
        private String app_icon;

        public String getApp_id() {
            return app_id;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getApp_icon() {
            return app_icon;
        }
    }
}
