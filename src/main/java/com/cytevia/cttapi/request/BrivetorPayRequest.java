package com.cytevia.cttapi.request;

import android.os.Handler;

import com.cytevia.cttapi.MCHConstant;

/**
 * @类名： BrivetorPayRequest
 * @描述：
 *   Brivetor 支付请求; the Handler gets MCHConstant.BRIVETOR_PAY_SUCCESS or BRIVETOR_PAY_FAIL.
 */
public class BrivetorPayRequest extends PayRequest {

    public BrivetorPayRequest(Handler handler) {
        // On success obj is a PayOrder. On failure it is the error String.
        super(handler, MCHConstant.BRIVETOR_PAY_SUCCESS, MCHConstant.BRIVETOR_PAY_FAIL);
    }
}
