package com.cytevia.cttapi.request;

import android.os.Handler;

import com.cytevia.cttapi.MCHConstant;

/**
 * @类名： PaypalWebConfigRequest
 * @描述：
 *   PayPal 网页支付配置请求: the answer holds the order id the server opened; the Handler gets
 *   MCHConstant.PAYPAL_WEB_CONFIG_SUCCESS or PAYPAL_WEB_CONFIG_FAIL.
 */
public class PaypalWebConfigRequest extends PayRequest {

    public PaypalWebConfigRequest(Handler handler) {
        // Only the message codes differ; posting and parsing are done by PayRequest.
        super(handler, MCHConstant.PAYPAL_WEB_CONFIG_SUCCESS, MCHConstant.PAYPAL_WEB_CONFIG_FAIL);
    }
}
