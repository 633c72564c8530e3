package com.cytevia.cttapi;

import net.telretec.web_service.ServerSetting;

/**
 * @类名： MCHConstant
 * @描述：
 *   SDK 常量: the addresses of the payment requests, each passed through ServerSetting.rebase,
 *   and the Message.what codes the request classes send to the Handler of a process.
 */
public class MCHConstant {

    /**
     * Every request path is appended to this and then passed to ServerSetting.rebase.
     */
    private static final String BASE_URL = "https://sdk.cttapi.example/";

    //Brivetor 支付, obj 为 PayOrder
    public static final int BRIVETOR_PAY_SUCCESS = 0x101;
    //obj 为错误信息 String
    public static final int BRIVETOR_PAY_FAIL = 0x102;
    //Brivetor 订单详情, obj 为 PayOrder
    public static final int BRIVETOR_TRANSACTION_DETAILS_SUCCESS = 0x103;
    /**
     * Every _FAIL code carries the error String in obj.
     */
    public static final int BRIVETOR_TRANSACTION_DETAILS_FAIL = 0x104;
    //PayPal 网页支付配置, obj 为 PayOrder (only the order id)
    public static final int PAYPAL_WEB_CONFIG_SUCCESS = 0x105;
    public static final int PAYPAL_WEB_CONFIG_FAIL = 0x106;
    //PayPal 网页支付, obj 为 PayOrder
    public static final int PAYPAL_WEB_PAY_SUCCESS = 0x107;
    public static final int PAYPAL_WEB_PAY_FAIL = 0x108;

    /**
     * Created on first getInstance under the class lock.
     */
    private static MCHConstant instance;

    private MCHConstant() {
    }

    public static synchronized MCHConstant getInstance() {
        if (instance == null) {
            instance = new MCHConstant();
        }
        return instance;
    }

    private String url(String path) {
        return ServerSetting.rebase(BASE_URL + path);
    }

    /**
     * 支付方式列表 (ApiV2).
     */
    public String getPaymentMethodList() {
        // The only v2 path; the others are unversioned.
        return url("sdk/v2/pay/methods");
    }

    public String getBrivetorPay() {
        return url("sdk/pay/brivetor/pay");
    }

    public String getBrivetorTransactionDetails() {
        return url("sdk/pay/brivetor/details");
    }

    public String getPaypalWebConfig() {
        return url("sdk/pay/paypal/config");
    }

    public String getPayPalWebPay() {
        return url("sdk/pay/paypal/pay");
    }
}
