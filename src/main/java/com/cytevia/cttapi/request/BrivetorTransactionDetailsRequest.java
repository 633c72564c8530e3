package com.cytevia.cttapi.request;

import android.os.Handler;

import com.cytevia.cttapi.MCHConstant;

/**
 * @类名： BrivetorTransactionDetailsRequest
 * @描述：
 *   Brivetor 订单详情请求; the Handler gets
 *   MCHConstant.BRIVETOR_TRANSACTION_DETAILS_SUCCESS or BRIVETOR_TRANSACTION_DETAILS_FAIL.
 */
public class BrivetorTransactionDetailsRequest extends PayRequest {

    public BrivetorTransactionDetailsRequest(Handler handler) {
        // obj is a PayOrder whose status isPaid reads. On failure it is the error String.
        super(handler, MCHConstant.BRIVETOR_TRANSACTION_DETAILS_SUCCESS, MCHConstant.BRIVETOR_TRANSACTION_DETAILS_FAIL);
    }
}
