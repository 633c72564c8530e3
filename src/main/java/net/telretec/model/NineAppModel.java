package net.telretec.model;

import java.util.List;

/**
 * The app list of the 9apps partner API.
 */
public class NineAppModel {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<AppsBean> apps;

        public List<AppsBean> getApps() {
            return apps;
        }

        public static class AppsBean {

            private String packageName;
            private String title;
            private String icon;
            private String aWordDescription;
            private String versionName;
            private double rate;
            private long publishId;
            private String downloadAddress;

            public String getPackageName() {
                return packageName;
            }

            public String getTitle() {
                return title;
            }

            public String getIcon() {
                return icon;
            }

            public String getAWordDescription() {
                return aWordDescription;
            }

            public String getVersionName() {
                return versionName;
            }

            public double getRate() {
                return rate;
            }

            public long getPublishId() {
                return publishId;
            }

            public String getDownloadAddress() {
                return downloadAddress;
            }
        }
    }
}
