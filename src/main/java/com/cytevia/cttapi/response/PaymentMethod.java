package com.cytevia.cttapi.response;

/**
 * @类名： PaymentMethod
 * @描述：
 *   支付方式, one entry of the list ApiV2 loads: its type, the URL of its icon, and whether the
 *   server marks it as the one chosen by default.
 */
public class PaymentMethod {

    //平台币
    public static final String TYPE_PTB = "ptb";
    public static final String TYPE_BRIVETOR = "brivetor";
    public static final String TYPE_PAYPAL = "paypal";

    private String type;
    private String icon;
    private boolean selected;

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Only "ptb" counts as platform coin; a null type gives false.
     */
    public boolean isPlatformCoin() {
        return TYPE_PTB.equals(type);
    }
}
