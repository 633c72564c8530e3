/*
 * Lists int codes for kinds of sections, and @IntDef lets lint reject other ints where a
 * @SectionType value is expected. Retention is SOURCE, so the annotation is gone after
 * compilation. The check therefore happens only at build time, and at run time these are plain
 * ints.
 */
package net.telretec.util.interfaces;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Proguard.KeepNotProguard
@IntDef({
        SectionType.BANNER,
        SectionType.FLYER,
        SectionType.APP_HORIZ_LIST,
        SectionType.BOOK_HORIZ_LIST,
        SectionType.NEW_RELEASE_HORIZ_LIST,
        SectionType.PODIUM,
        SectionType.CATE,
        SectionType.LOADING,
        SectionType.SECTION_ITEM,
        SectionType.NEW_RELEASE_HEADER,
        SectionType.AD_IN_LIST,
        SectionType.AD_BAIDU_LIST,
        SectionType.AD_INMOBI_LIST,
        SectionType.AD_AD_APPLOVIN_LIST,
        SectionType.COUPON_ITEM,
        SectionType.APP_TOPIC_SECTION,
        SectionType.CARD_SECTION
})
@Retention(RetentionPolicy.SOURCE)
public @interface SectionType {
    // The codes run from 1001 to 1017 with no gaps or repeats. A new kind needs a fresh value here
    // and an entry in the @IntDef list.
    public static final int BANNER = 1001;
    public static final int FLYER = 1002;
    public static final int APP_HORIZ_LIST = 1003;
    public static final int BOOK_HORIZ_LIST = 1004;
    public static final int NEW_RELEASE_HORIZ_LIST = 1005;
    public static final int PODIUM = 1006;
    public static final int CATE = 1007;
    public static final int LOADING = 1008;
    public static final int SECTION_ITEM = 1009;
    public static final int NEW_RELEASE_HEADER = 1010;
    public static final int AD_IN_LIST = 1011;
    public static final int AD_BAIDU_LIST = 1012;
    public static final int AD_INMOBI_LIST = 1013;
    public static final int AD_AD_APPLOVIN_LIST = 1014;
    public static final int COUPON_ITEM = 1015;
    public static final int APP_TOPIC_SECTION = 1016;
    public static final int CARD_SECTION = 1017;
}
