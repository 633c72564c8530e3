/*
 * Collects the game ids, the account and the user id from the shared singletons, plus the stored
 * order id, into a map. It turns that map into one body string with RequestParamUtil and posts it
 * with BrivetorTransactionDetailsRequest to the URL from MCHConstant. The class keeps no state
 * besides the order id, so one instance can be posted more than once.
 */
package com.cytevia.cttapi.process;

import android.os.Handler;

import com.cytevia.cttapi.MCHConstant;
import com.cytevia.cttapi.model.PersonalCenterModel;
import com.cytevia.cttapi.request.BrivetorTransactionDetailsRequest;
import com.cytevia.cttapi.util.MCLog;
import com.cytevia.cttapi.util.RequestParamUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Requests the details of one Brivetor transaction by its order id; the result goes to the Handler
 * passed to post.
 */
public class BrivetorTransactionDetailsProcess {

    private static final String TAG = BrivetorTransactionDetailsProcess.class.getSimpleName();

    private String orderId;

    public BrivetorTransactionDetailsProcess(String orderId) {
        this.orderId = orderId;
    }

    /**
     * 发送订单详情请求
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
        // HashMap accepts a null value, so a null orderId still reaches RequestParamUtil with the
        // other fields.
        params.put("order_id", orderId);

        // The body string is built from all seven fields at once, so any field added to the
        // request must be put into params before this line.
        String postSign = RequestParamUtil.getRequestParamString(params);

        RequestParams paramsPost = new RequestParams();
        MCLog.e(TAG, "fun#post postSign:" + params.toString());
        try {
            paramsPost.setBodyEntity(new StringEntity(postSign));
        } catch (UnsupportedEncodingException e) {
            // If the body could not be built, paramsPost becomes null and the request is not sent;
            // the failure shows only in the log.
            paramsPost = null;
            MCLog.e(TAG, "fun#post UnsupportedEncodingException:" + e);
        }
        if (uiHandler != null && paramsPost != null) {
            BrivetorTransactionDetailsRequest brivetorTransactionDetailsRequest = new BrivetorTransactionDetailsRequest(uiHandler);
            brivetorTransactionDetailsRequest.post(MCHConstant.getInstance().getBrivetorTransactionDetails(), paramsPost);
        } else {
            MCLog.e(TAG, "fun#post handler is null or url is null");
        }
    }
}
