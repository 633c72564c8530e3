package com.cytevia.cttapi.model;

import com.google.gson.annotations.SerializedName;

/**
 * @类名： PayOrder
 * @描述：
 *   支付订单, the "data" of a payment answer: the order id and its state (1 paid, 0 not paid).
 */
public class PayOrder {

    public static final int STATUS_UNPAID = 0;
    public static final int STATUS_PAID = 1;

    @SerializedName("order_id")
    private String orderId;
    /**
     * Any status other than 1, a missing one included, counts as unpaid.
     */
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public boolean isPaid() {
        return status == STATUS_PAID;
    }
}
