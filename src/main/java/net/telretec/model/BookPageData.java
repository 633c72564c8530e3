package net.telretec.model;

/**
 * A page of books; only its list item type is used, to turn book rows into BaseItems.
 */
public class BookPageData {

    public static class DataBean {

        /**
         * A row holds only what a BaseItem needs: id, name, author and cover.
         */
        public static class ListBean {

            private String bid;
            private String name;
            private String author;
            private String cover;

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
        }
    }
}
