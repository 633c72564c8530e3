/*
 * One home list entry with five type codes. banners is the field ItemHomeViewBanner reads. title,
 * section and app match the item types of ItemHomeViewTitle, ItemHomeViewSection and
 * ItemHomeAppView.
 */
package net.telretec.ui.home.item;

import com.i.api.model.AppDetailInfo;
import com.i.api.model.Banner;
import com.i.api.model.Section;
import com.i.core.model.BaseType;

import java.util.List;

public class ItemHomeWrap extends BaseType {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_BANNER = 1;
    public static final int TYPE_SECTION = 2;
    public static final int TYPE_APP = 3;
    public static final int TYPE_TITLE = 4;

    public int type;
    public int title;
    public List<Banner> banners;
    public Section section;
    public AppDetailInfo app;
}
