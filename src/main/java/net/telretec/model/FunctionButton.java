package net.telretec.model;

import android.content.Context;

import net.telretec.util.ClassUtil;

/**
 * One entry of the "Me" page and of the settings list: its name, local icon (-1 for none) or
 * icon url, the UserCenterFuc id its click runs, and the state its row shows (a check, a text
 * such as the download folder, or a new-message mark).
 */
public class FunctionButton {

    private String name;
    private int iconId;
    private int functionId;
    private String iconUrl;
    private String webUrl;
    private boolean checked;
    private boolean haveMessage;
    private String stringExtra;

    public FunctionButton(String name, int iconId, int functionId) {
        this.name = name;
        this.iconId = iconId;
        this.functionId = functionId;
    }

    /**
     * A "static" menu entry is a built-in function named by its title, shown with the drawable
     * "ic_" + title; any other entry opens its url (UserCenterFuc.WEB_URL) and shows its icon url.
     */
    public FunctionButton(MenuModel.MenuItem item, Context context) {
        this.name = item.getTitle();
        if ("static".equals(item.getType())) {
            if ("coupon".equals(item.getTitle())) {
                this.functionId = 23;//UserCenterFuc.MY_COUPON
            } else if ("wishlist".equals(item.getTitle())) {
                this.functionId = 10;//UserCenterFuc.WISH_LIST
            } else if ("cleaner".equals(item.getTitle())) {
                this.functionId = 11;//UserCenterFuc.SYSTEM_CLEANSER
            } else if ("antivirus".equals(item.getTitle())) {
                this.functionId = 12;//UserCenterFuc.VIRUS_SCANNER
            } else if ("request".equals(item.getTitle())) {
                this.functionId = 21;//UserCenterFuc.REQUEST_MOD
            }
            this.iconId = ClassUtil.getDrawableId("ic_" + item.getTitle(), context);
        } else {
            this.functionId = 13;//UserCenterFuc.WEB_URL
            this.iconId = -1;
            this.iconUrl = item.getIcon();
            this.webUrl = item.getUrl();
        }
    }

    public String getName() {
        return name;
    }

    public int getIconId() {
        return iconId;
    }

    public int getFunctionId() {
        return functionId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isHaveMessage() {
        return haveMessage;
    }

    public String getStringExtra() {
        return stringExtra;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setHaveMessage(boolean haveMessage) {
        this.haveMessage = haveMessage;
    }

    public void setStringExtra(String stringExtra) {
        this.stringExtra = stringExtra;
    }
}
