package net.telretec.model;

/**
 * The app of the day (appoftheday.php), not wrapped in HttpResult: its image and link.
 */
public class RecommendAppInfoModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String image;
        private String link;

        public String getImage() {
            return image;
        }

        public String getLink() {
            return link;
        }
    }
}
