package net.telretec.model;

import java.util.List;

/**
 * News cards of the news feed, not wrapped in HttpResult.
 */
public class MSNewsModel {

    private List<ValueBean> value;

    public List<ValueBean> getValue() {
        return value;
    }

    public static class ValueBean {

        private List<SubCardsBean> subCards;

        public List<SubCardsBean> getSubCards() {
            return subCards;
        }

        /**
         * One news item: focalRegion of an image is the part to crop around.
         */
        public static class SubCardsBean {

            private String title;
            private String newsAbstract;
            private String url;
            private List<ImagesBean> images;
            private ProviderBean provider;

            public String getTitle() {
                return title;
            }

            public String getNewsAbstract() {
                return newsAbstract;
            }

            public String getUrl() {
                return url;
            }

            public List<ImagesBean> getImages() {
                return images;
            }

            public ProviderBean getProvider() {
                return provider;
            }

            public static class ImagesBean {

                private String url;
                private FocalRegionBean focalRegion;

                public String getUrl() {
                    return url;
                }

                public FocalRegionBean getFocalRegion() {
                    return focalRegion;
                }

                public static class FocalRegionBean {

                    private double x1;
                    private double x2;
                    private double y1;
                    private double y2;

                    public double getX1() {
                        return x1;
                    }

                    public double getX2() {
                        return x2;
                    }

                    public double getY1() {
                        return y1;
                    }

                    public double getY2() {
                        return y2;
                    }
                }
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
    }
}
