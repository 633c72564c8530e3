package net.telretec.model;

import java.io.Serializable;

/**
 * The shown identity of a downloaded item: its name, icon url, seller (or author) and item id.
 */
public class ItemDetailInfo implements Serializable {
    public String name;
    public String icon;
    public String seller;
    public String itemId;
}
