/*
 * Static holder for three service keys and the package name; both ad-ID getters return 0L, and
 * getINMOBI_ID simply returns the INMOBI_ID constant.
 */
package net.telretec.constant;

public class Constants {
    public static final String TALKING_DATA_ID = "YOUR_TALKING_DATA_ID";
    public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
    public static final String INMOBI_ID = "YOUR_INMOBI_ID";

    public static final String PACKAGENAME = "net.telretec";

    /**
     * 横幅广告ID
     */
    public static long getBannerAd(){
        return 0L;
    }

    /**
     * 全屏广告ID
     */
    public static long getFullScreenAd(){
        return 0L;
    }

    public static String getINMOBI_ID(){
        return INMOBI_ID;
    }
}
