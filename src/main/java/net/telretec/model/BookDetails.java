package net.telretec.model;

import java.util.List;

/**
 * Book details (book_detail.php).
 */
public class BookDetails {

    /**
     * The book's info and its download links, one per file type (e.g. "epub").
     */
    public static class DataBean {

        /**
         * Not Serializable, unlike AppDetails.DataBean, so it cannot be put into a Bundle as a
         * Serializable argument.
         */
        private BookinfoBean bookinfo;
        private List<LinksBean> links;

        public BookinfoBean getBookinfo() {
            return bookinfo;
        }

        /**
         * One link per file type; choose a link by its type string, such as "epub".
         */
        public List<LinksBean> getLinks() {
            return links;
        }

        public static class BookinfoBean {

            private String bid;
            private String name;
            private String author;
            private String cover;
            private String category;
            /**
             * Display text, not a number; parse it before comparing.
             */
            private String rating;
            private String description;

            public String getBid() {
                return bid;
            }

            public String getName() {
                return name;
            }

            public String getAuthor() {
                return author;
            }

            public String getCover() {
                return cover;
            }

            public String getCategory() {
                return category;
            }

            public String getRating() {
                return rating;
            }

            public String getDescription() {
                return description;
            }
        }

        public static class LinksBean {

            private String type;
            private String link;
            private String track_link;

            public String getType() {
                return type;
            }

            public String getLink() {
                return link;
            }

            public String getTrack_link() {
                return track_link;
            }
        }
    }
}
