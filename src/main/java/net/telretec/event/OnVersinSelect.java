/*
 * Wraps one selected AppDetails.DataBean.LinksBean so it can be passed along; the reference cannot
 * be changed after construction.
 */
package net.telretec.event;

import net.telretec.model.AppDetails;

public class OnVersinSelect {

    private AppDetails.DataBean.LinksBean version;

    public OnVersinSelect(AppDetails.DataBean.LinksBean version) {
        this.version = version;
    }

    public AppDetails.DataBean.LinksBean getVersion() {
        return version;
    }
}
