/*
 * Builds a Brivetor payment request from the game info, the current user, and the chosen pay way
 * and price. It posts the request through BrivetorPayRequest, whose result reaches the given
 * Handler. post collects the fields in a map, turns the map into one body string with
 * RequestParamUtil, and sends it to the Brivetor pay URL from MCHConstant.
 */
package com.cytevia.cttapi.process;

import android.os.Handler;

import com.cytevia.cttapi.MCHConstant;
import com.cytevia.cttapi.model.PersonalCenterModel;
import com.cytevia.cttapi.request.BrivetorPayRequest;
import com.cytevia.cttapi.util.MCLog;
import com.cytevia.cttapi.util.RequestParamUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Sends the signed Brivetor pay request; unlike the PayPal one it carries no order_id.
 */
public class BrivetorPayProcess {

    private static final String TAG = BrivetorPayProcess.class.getSimpleName();

    public static final String CODE_PTB = "0";
    public static final String CODE_ORDER = "1";

    //支付方式
    private String code;
    //价格
    private String price;
    //扩展字段
    private String extend;

    public BrivetorPayProcess(String payWay, String price) {
        this.code = payWay;
        this.price = price;
        // extend is fixed at construction as the current time in milliseconds, so every post from
        // one instance sends the same value.
        this.extend = System.currentTimeMillis() + "";
    }

    /**
     * 发送支付请求
     *
     * @param uiHandler
     */
    public void post(Handler uiHandler) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("sdk_version", "0");
        params.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
        params.put("game_name", ChannelAndGameInfo.getInstance().getGameName());
        params.put("game_appid", ChannelAndGameInfo.getInstance().getGameAppId());
        params.put("account", PersonalCenterModel.getInstance().getAccount());
        params.put("user_id", PersonalCenterModel.getInstance().getUserId());
        // A null pay way falls back to CODE_ORDER, so new BrivetorPayProcess(null, price) sends
        // code=1.
        params.put("code", code == null ? CODE_ORDER : code);       //支付方式,0代表ptb,1代表订单
        params.put("price", price);
        params.put("extend", extend);

        String postSign = RequestParamUtil.getRequestParamString(params);

        RequestParams paramsPost = new RequestParams();
        MCLog.e(TAG, "fun#post postSign:" + params.toString());
        try {
            paramsPost.setBodyEntity(new StringEntity(postSign));
        } catch (UnsupportedEncodingException e) {
            // A null paramsPost marks the failed body, so the check below skips sending.
            paramsPost = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        // Without a Handler nothing is sent and only a log line is written, so the caller gets no
        // reply at all.
        if (uiHandler != null && paramsPost != null) {
            BrivetorPayRequest brivetorPayRequest = new BrivetorPayRequest(uiHandler);
            brivetorPayRequest.post(MCHConstant.getInstance().getBrivetorPay(), paramsPost);
        } else {
            MCLog.e(TAG, "fun#post handler is null or url is null");
        }
    }
}
