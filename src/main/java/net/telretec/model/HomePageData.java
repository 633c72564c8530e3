package net.telretec.model;

import java.util.List;

/**
 * One section of a home page (home_v2.php): its type (the view it is shown with, e.g. "banners",
 * "apps", "card"), title, and items. Topic sections also carry a background image and a link.
 */
public class HomePageData {

    private String type;
    private String title;
    private String background;
    private String link;
    private List<DataBean> data;

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getBackground() {
        return background;
    }

    public String getLink() {
        return link;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One item of a section or list: an app (appid), a book (bid), a banner or flyer (image,
     * intro, link) or a news entry (msNews*, provider). The flags below are set by the app, not
     * the server: a row can be an ad of a given ADtype, a loading row, or a header with a title.
     */
    public static class DataBean {

        private String appid;
        private String bid;
        private String name;
        private String icon;
        private String seller;
        private String author;
        private String cover;
        private String image;
        private String intro;
        private String link;
        private String size;
        private String rating;
        private int is_pop_adv;
        private String msNewsTitle;
        private String msNewsLink;
        private String msNewsImage;
        private ProviderBean provider;
        // set by the app
        private boolean isAD;
        private int ADtype;
        private int dataPosition;
        private boolean isLoading;
        private boolean isHeader;
        private String headerTitle;

        public String getAppid() {
            return appid;
        }

        public String getBid() {
            return bid;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getSeller() {
            return seller;
        }

        public String getAuthor() {
            return author;
        }

        public String getCover() {
            return cover;
        }

        public String getImage() {
            return image;
        }

        public String getIntro() {
            return intro;
        }

        public String getLink() {
            return link;
        }

        public String getSize() {
            return size;
        }

        public String getRating() {
            return rating;
        }

        public int getIs_pop_adv() {
            return is_pop_adv;
        }

        public String getMsNewsTitle() {
            return msNewsTitle;
        }

        public String getMsNewsLink() {
            return msNewsLink;
        }

        public String getMsNewsImage() {
            return msNewsImage;
        }

        public ProviderBean getProvider() {
            return provider;
        }

        public boolean isAD() {
            return isAD;
        }

        public void setAD(boolean isAD) {
            this.isAD = isAD;
        }

        public int getADtype() {
            return ADtype;
        }

        public void setADtype(int ADtype) {
            this.ADtype = ADtype;
        }

        public int getDataPosition() {
            return dataPosition;
        }

        public void setDataPosition(int dataPosition) {
            this.dataPosition = dataPosition;
        }

        public boolean isLoading() {
            return isLoading;
        }

        public void setIsLoading(boolean isLoading) {
            this.isLoading = isLoading;
        }

        public boolean isHeader() {
            return isHeader;
        }

        public void setIsHeader(boolean isHeader) {
            this.isHeader = isHeader;
        }

        public String getHeaderTitle() {
            return headerTitle;
        }

        public void setHeaderTitle(String headerTitle) {
            this.headerTitle = headerTitle;
        }

        public static class ProviderBean {

            private String name;
            private LogoBean logo;

            public String getName() {
                return name;
            }

            public LogoBean getLogo() {
                return logo;
            }

            public static class LogoBean {

                private String url;

                public String getUrl() {
                    return url;
                }
            }
        }
    }

    /**
     * One page of a list (home_list.php, list.php, book_list.php): its items and the page size
     * the server asks for (-1 for none).
     */
    public static class HomeList {

        private List<DataBean> list;
        private PageDividerBean page_divider;

        public List<DataBean> getList() {
            return list;
        }

        public PageDividerBean getPage_divider() {
            return page_divider;
        }

        public static class PageDividerBean {

            private int limit;

            public int getLimit() {
                return limit;
            }
        }
    }
}
