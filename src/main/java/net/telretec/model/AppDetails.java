package net.telretec.model;

import java.io.Serializable;
import java.util.List;

/**
 * App details (detail.php). Serializable because a forum post carries its app's details.
 */
public class AppDetails {

    /**
     * The app's info, its download links (one per version), its screenshot urls and the
     * torrent/host download (the key is spelt "dwonloadBean").
     */
    public static class DataBean implements Serializable {

        /**
         * No field has a default, so each stays null unless the response fills it.
         */
        private AppinfoBean appinfo;
        private List<LinksBean> links;
        private List<String> screenshots;
        /**
         * The field name must keep this spelling to match the server key, or the value is never
         * filled in.
         */
        private DownloadBean dwonloadBean;

        public AppinfoBean getAppinfo() {
            return appinfo;
        }

        public List<LinksBean> getLinks() {
            return links;
        }

        public List<String> getScreenshots() {
            return screenshots;
        }

        public DownloadBean getDwonloadBean() {
            return dwonloadBean;
        }

        /**
         * Every bean reachable from DataBean must be Serializable, because DataBean is written out
         * with the ForumPost that holds it. One non-serializable field makes that write fail.
         */
        public static class AppinfoBean implements Serializable {

            private String appid;
            private String fid;
            private String name;
            private String icon;
            private String seller;
            private String category;
            private String subcategory;
            private String description;
            private String whatsnew;
            /**
             * size, price and rating are the server's display text, not numbers; parse them before
             * comparing or sorting.
             */
            private String size;
            private String price;
            private String rating;
            private String videoid;
            private String ad_url;
            private String ad_url2;
            private String is_pop_adv;
            /**
             * A number, unlike its string siblings; it stays 0 when no value is sent.
             */
            private int has_gift;
            private String gift_info;

            public String getAppid() {
                return appid;
            }

            public String getFid() {
                return fid;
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

            public String getCategory() {
                return category;
            }

            public String getSubcategory() {
                return subcategory;
            }

            public String getDescription() {
                return description;
            }

            public String getWhatsnew() {
                return whatsnew;
            }

            public String getSize() {
                return size;
            }

            public String getPrice() {
                return price;
            }

            public String getRating() {
                return rating;
            }

            public String getVideoid() {
                return videoid;
            }

            public String getAd_url() {
                return ad_url;
            }

            public String getAd_url2() {
                return ad_url2;
            }

            public String getIs_pop_adv() {
                return is_pop_adv;
            }

            public int getHas_gift() {
                return has_gift;
            }

            public String getGift_info() {
                return gift_info;
            }
        }

        /**
         * One version's download: real_link is the apk url and data_link the optional data zip,
         * to be put at data_location ("SDcard/..." is relative to external storage). cate "url"
         * means link is a page to open, not a file. mod_info, memo, cpu and gpu describe the
         * version.
         */
        public static class LinksBean implements Serializable {

            private String type;
            private String cate;
            private String version;
            private String link;
            /**
             * real_link is what gets downloaded; link is the page to open when cate is "url".
             */
            private String real_link;
            private String track_link;
            private String data_link;
            private String data_location;
            private String mod_info;
            private String memo;
            private String cpu;
            private String gpu;

            public String getType() {
                return type;
            }

            public String getCate() {
                return cate;
            }

            public String getVersion() {
                return version;
            }

            public String getLink() {
                return link;
            }

            public String getReal_link() {
                return real_link;
            }

            public String getTrack_link() {
                return track_link;
            }

            public String getData_link() {
                return data_link;
            }

            public String getData_location() {
                return data_location;
            }

            public String getMod_info() {
                return mod_info;
            }

            public String getMemo() {
                return memo;
            }

            public String getCpu() {
                return cpu;
            }

            public String getGpu() {
                return gpu;
            }
        }
    }

    /**
     * The download through a torrent and through a file host.
     */
    public static class DownloadBean implements Serializable {

        /**
         * Serializable because DataBean holds it, and DataBean travels inside a serialized
         * ForumPost.
         */
        private LinkBean torrent;
        private LinkBean host;

        public LinkBean getTorrent() {
            return torrent;
        }

        public LinkBean getHost() {
            return host;
        }

        public static class LinkBean implements Serializable {

            private String version;
            private String link;
            private String data_link;
            private String apkTorrentFileName;
            private String dataTorrentFileName;

            public String getVersion() {
                return version;
            }

            public String getLink() {
                return link;
            }

            public String getData_link() {
                return data_link;
            }

            public String getApkTorrentFileName() {
                return apkTorrentFileName;
            }

            public String getDataTorrentFileName() {
                return dataTorrentFileName;
            }
        }
    }
}
