/*
 * Asks the server for the PayPal web configuration of the current game and user, and hands the
 * answer to PaypalWebConfigRequest, which reports to the given Handler. The body holds only the
 * common fields: the sdk version, the game id, name and app id, the account and the user id.
 */
package com.cytevia.cttapi.process;

import android.os.Handler;

import com.cytevia.cttapi.MCHConstant;
import com.cytevia.cttapi.model.PersonalCenterModel;
import com.cytevia.cttapi.request.PaypalWebConfigRequest;
import com.cytevia.cttapi.util.MCLog;
import com.cytevia.cttapi.util.RequestParamUtil;
import com.lidroid.xutils.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class PaypalWebConfigProcess {

    private static final String TAG = PaypalWebConfigProcess.class.getSimpleName();

    public void post(Handler uiHandler) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("sdk_version", "0");
        params.put("game_id", ChannelAndGameInfo.getInstance().getGameId());
        params.put("game_name", ChannelAndGameInfo.getInstance().getGameName());
        params.put("game_appid", ChannelAndGameInfo.getInstance().getGameAppId());
        params.put("account", PersonalCenterModel.getInstance().getAccount());
        params.put("user_id", PersonalCenterModel.getInstance().getUserId());
        // The body sent is the single string built from all six fields; the map itself is not
        // sent.
        String postSign = RequestParamUtil.getRequestParamString(params);

        RequestParams paramsPost = new RequestParams();
        MCLog.e(TAG,"fun#post postSign:"+params.toString());
        try {
            paramsPost.setBodyEntity(new StringEntity(postSign));
        } catch (UnsupportedEncodingException e ) {
            // Setting paramsPost to null turns an encoding failure into the same silent skip as a
            // missing Handler below.
            paramsPost = null;
            MCLog.e(TAG,"fun#post UnsupportedEncodingException:"+e);
        }
        if (uiHandler != null && paramsPost != null) {
            PaypalWebConfigRequest paypalWebConfigRequest = new PaypalWebConfigRequest(uiHandler);
            paypalWebConfigRequest.post(MCHConstant.getInstance().getPaypalWebConfig(), paramsPost);
        } else {
            MCLog.e(TAG,"fun#post handler is null or url is null");
        }
    }

}
