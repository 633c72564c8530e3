package net.telretec.model;

import java.util.List;

/**
 * A topic page (topic.php): its info and its apps.
 */
public class TopicDataModel {

    private InfoBean info;
    private List<HomePageData.DataBean> list;

    public InfoBean getInfo() {
        return info;
    }

    public List<HomePageData.DataBean> getList() {
        return list;
    }

    public static class InfoBean {

        private String name;
        private String image;

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }
    }
}
