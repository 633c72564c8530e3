/*
 * Gives the allowed string values for a download-ad type, which lint checks against the single
 * listed constant at build time.
 */
package net.telretec.util.interfaces;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Proguard.KeepNotProguard
@StringDef({
        DownloadADType.NINEAPPS
})
@Retention(RetentionPolicy.SOURCE)
public @interface DownloadADType {

    public static final String NINEAPPS = "9apps";

}
