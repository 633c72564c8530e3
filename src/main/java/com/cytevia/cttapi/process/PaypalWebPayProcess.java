/*
 * Posts a PayPal web payment for a given order, pay way, price and extend value, together with the
 * common game and user fields, through PaypalWebPayRequest, which reports to the given Handler.
 * The constructor only stores the four values. post reads the shared game and user singletons each
 * time it runs, so their values at call time are what gets sent.
 */
package com.cytevia.cttapi.process;

import android.os.Handler;

import com.cytevia.cttapi.MCHConstant;
import com.cytevia.cttapi.model.PersonalCenterModel;
import com.cytevia.cttapi.request.PaypalWebPayRequest;
import com.cytevia.cttapi.util.MCLog;
import com.cytevia.cttapi.util.RequestParamUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class PaypalWebPayProcess {

    private static final String TAG = PaypalWebPayProcess.class.getSimpleName();
    public static final String CODE_PTB = "0";
    public static final String CODE_ORDER = "1";

    private String orderId;
    private String code;
    private String price;
    private String extend;

    /**
     * All four values are stored as given; only code gets a default, and that happens in post.
     */
    public PaypalWebPayProcess (String orderId, String code, String price, String extend){
        this.orderId = orderId;
        this.code = code;
        this.price = price;
        this.extend = extend;
    }


    public void post(Handler uiHandler) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("sdk_version", "0");
        params.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
        params.put("game_name", ChannelAndGameInfo.getInstance().getGameName());
        params.put("game_appid", ChannelAndGameInfo.getInstance().getGameAppId());
        params.put("account", PersonalCenterModel.getInstance().getAccount());
        params.put("user_id", PersonalCenterModel.getInstance().getUserId());
        params.put("order_id", orderId);     //订单号
        // A null code is sent as CODE_ORDER, so code=null yields code=1. Any other string is sent
        // unchanged, including one outside 0 and 1.
        params.put("code", code == null ? CODE_ORDER : code);       //支付方式,0代表ptb,1代表订单
        params.put("price",price);         //价格
        params.put("extend",extend);       //扩展字段

        String postSign = RequestParamUtil.getRequestParamString(params);

        RequestParams paramsPost = new RequestParams();
        MCLog.e(TAG,"fun#post postSign:"+params.toString());
        try {
            paramsPost.setBodyEntity(new StringEntity(postSign));
        } catch (UnsupportedEncodingException e ) {
            paramsPost = null;
            MCLog.e(TAG,"fun#post UnsupportedEncodingException:"+e);
        }
        // No request is made and nothing reaches the Handler when the Handler is missing or the
        // body failed to build.
        if (uiHandler != null && paramsPost != null) {
            PaypalWebPayRequest paypalWebPayRequest= new PaypalWebPayRequest(uiHandler);
            paypalWebPayRequest.post(MCHConstant.getInstance().getPayPalWebPay(), paramsPost);
        } else {
            MCLog.e(TAG,"fun#post handler is null or url is null");
        }
    }


}
