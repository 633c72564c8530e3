/*
 * Data holder for one recommended app entry: its icon, id, name, size, seller, category, download
 * total, link and package name, plus a selection flag. All accessors store and return values as
 * given, with no checks.
 */
package net.telretec.model;

public class RecommendedAppData {

    private String icon;
    private String appid;
    private String name;
    private String size;
    private String seller;
    private String category;
    /**
     * Kept as a long, while size is kept as an unparsed String.
     */
    private long totaldl;
    /**
     * Reuses the links type nested in AppDetails, so an entry can carry the same link shape as a
     * full app detail.
     */
    private AppDetails.DataBean.LinksBean link;
    private String package_name;
    /**
     * Starts true, so a new entry counts as selected until setSelected(false) is called.
     */
    private boolean selected = true;

    public String getIcon() {
        return icon;
    }

    public String getAppid() {
        return appid;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getSeller() {
        return seller;
    }

    public String getCategory() {
        return category;
    }

    public long getTotaldl() {
        return totaldl;
    }

    public AppDetails.DataBean.LinksBean getLink() {
        return link;
    }

    public String getPackage_name() {
        return package_name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTotaldl(long totaldl) {
        this.totaldl = totaldl;
    }

    public void setLink(AppDetails.DataBean.LinksBean link) {
        this.link = link;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
