package net.telretec.model;

import java.util.List;

/**
 * The entries of the "Me" page grid (menu.php). type "static" is a built-in function named
 * by title (e.g. "coupon"); other entries open url and show icon (an image url).
 */
public class MenuModel {

    private List<MenuItem> list;

    public List<MenuItem> getList() {
        return list;
    }

    public static class MenuItem {

        private String type;
        private String title;
        private String icon;
        private String url;

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
