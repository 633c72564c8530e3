/*
 * Gathers int request codes, and @IntDef makes lint accept only the listed constants where a
 * @ViewRequest int is expected. SOURCE retention means the check happens only at build time. The
 * values fall in bands: 10000 to 10002 for the first three, 11000 to 11100 for the action codes,
 * 12000 for the fragment search, 15001 to 15006 for the button codes, and 16000 for the download
 * service intent.
 */
package net.telretec.util.interfaces;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Proguard.KeepNotProguard
@IntDef({
        ViewRequest.REQUEST_VERSION_SELECTED,
        ViewRequest.REQUEST_LOADMORE_CARTEGORY,
        ViewRequest.REQUEST_ACTION_DOWNLOAD,
        ViewRequest.REQUEST_ACTION_DELETE,
        ViewRequest.REQUEST_ACTION_UPDATE,
        ViewRequest.REQUEST_ACTION_ADD_WISHLIST,
        ViewRequest.REQUEST_ACTION_INSTALL,
        ViewRequest.REQUEST_ACTION_SHARE,
        ViewRequest.REQUEST_ACTION_GOOGLEPLAY,
        ViewRequest.REQUEST_ACTION_OPEN_URL,
        ViewRequest.REQUEST_BUTTON_BACK,
        ViewRequest.REQUEST_BUTTON_SEARCH,
        ViewRequest.REQUEST_BUTTON_START_SEARCH,
        ViewRequest.REQUEST_PLAY_VIDEO,
        ViewRequest.INTENT_DOWNLOAD_SERVICE,
        ViewRequest.REQUEST_ACTION_FRAGMENT_SEARCH,
        ViewRequest.REQUEST_BUTTON_GOOGLEPLAY,
        ViewRequest.REQUEST_BUTTON_DOWNLOAD_CENTER,
        ViewRequest.REQUEST_BUTTON_ADTIMING,
        ViewRequest.REQUEST_ACTION_DOWNLOAD_OUTSIDE_DETAILPAGE,
        ViewRequest.REQUEST_ACTION_DOWNLOAD_BOOK
})
@Retention(RetentionPolicy.SOURCE)
public @interface ViewRequest {

    public static final int REQUEST_VERSION_SELECTED = 10001;
    public static final int REQUEST_LOADMORE_CARTEGORY = 10002;
    // Action codes start at 11000. The book download sits apart at 11100, so a range test over
    // 11000 to 11008 would not include it.
    public static final int REQUEST_ACTION_DOWNLOAD = 11000;
    public static final int REQUEST_ACTION_DOWNLOAD_BOOK = 11100;
    public static final int REQUEST_ACTION_DELETE = 11001;
    public static final int REQUEST_ACTION_UPDATE = 11002;
    public static final int REQUEST_ACTION_ADD_WISHLIST = 11003;
    public static final int REQUEST_ACTION_INSTALL = 11004;
    public static final int REQUEST_ACTION_SHARE = 11005;
    public static final int REQUEST_ACTION_GOOGLEPLAY = 11006;
    // OPEN_URL is 11008 and OUTSIDE_DETAILPAGE is 11007, so file order differs from numeric order.
    // Each new code must be checked against all the others to avoid a clash.
    public static final int REQUEST_ACTION_OPEN_URL = 11008;
    public static final int REQUEST_ACTION_DOWNLOAD_OUTSIDE_DETAILPAGE = 11007;

    public static final int REQUEST_ACTION_FRAGMENT_SEARCH = 12000;
    public static final int REQUEST_BUTTON_BACK = 15001;
    public static final int REQUEST_BUTTON_SEARCH = 15002;
    public static final int REQUEST_BUTTON_START_SEARCH = 15003;
    public static final int REQUEST_BUTTON_DOWNLOAD_CENTER = 15004;
    public static final int REQUEST_BUTTON_GOOGLEPLAY = 15005;
    public static final int REQUEST_BUTTON_ADTIMING = 15006;

    public static final int INTENT_DOWNLOAD_SERVICE = 16000;

    public static final int REQUEST_PLAY_VIDEO = 10000;

}
