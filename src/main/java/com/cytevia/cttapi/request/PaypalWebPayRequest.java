package com.cytevia.cttapi.request;

import android.os.Handler;

import com.cytevia.cttapi.MCHConstant;

/**
 * @类名： PaypalWebPayRequest
 * @描述：
 *   PayPal 网页支付请求; the Handler gets MCHConstant.PAYPAL_WEB_PAY_SUCCESS or PAYPAL_WEB_PAY_FAIL.
 */
public class PaypalWebPayRequest extends PayRequest {

    public PaypalWebPayRequest(Handler handler) {
        // Only the message codes differ from the other PayPal request.
        super(handler, MCHConstant.PAYPAL_WEB_PAY_SUCCESS, MCHConstant.PAYPAL_WEB_PAY_FAIL);
    }
}
