package net.telretec.model;

/**
 * A row of the region list: a region name, or a tag row (an initial letter) heading
 * the regions after it.
 */
public class RegionData {

    private boolean tag;
    private String name;

    public RegionData(boolean isTag, String name) {
        this.tag = isTag;
        this.name = name;
    }

    public boolean isTag() {
        return tag;
    }

    public String getName() {
        return name;
    }
}
