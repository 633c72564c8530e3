package com.cytevia.cttapi.request;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cytevia.cttapi.model.PayOrder;
import com.cytevia.cttapi.util.MCErrorCodeUtils;
import com.cytevia.cttapi.util.MCLog;
import com.cytevia.cttapi.util.RequestUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * @类名： PayRequest
 * @描述：
 *   支付请求的公共部分: posts the body of the RequestParams (the signed string of a process) and
 *   reads the answer, the Base64 of JSON {"code": 200, "msg": "", "data": {"order_id": ..., "status": ...}}.
 *   The Handler gets successWhat with the PayOrder, or failWhat with the error message (String).
 */
abstract class PayRequest {

    private static final String TAG = PayRequest.class.getSimpleName();
    private static final int CODE_SUCCESS = 200;
    /**
     * One client shared by every pay request, so all of them use one connection pool.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final Handler handler;
    private final int successWhat;
    private final int failWhat;

    PayRequest(Handler handler, int successWhat, int failWhat) {
        this.handler = handler;
        this.successWhat = successWhat;
        this.failWhat = failWhat;
    }

    /**
     * The body is read here on the caller's thread; only the network call runs in the background.
     */
    public void post(String url, RequestParams params) {
        HttpEntity entity = params.getEntity();
        byte[] content;
        try {
            // A body that cannot be read goes to failWhat without any network call.
            content = EntityUtils.toByteArray(entity);
        } catch (IOException e) {
            fail(e.toString());
            return;
        }
        // Without a content type on the entity, the body is sent as text/plain.
        String contentType = entity.getContentType() == null ? "text/plain" : entity.getContentType().getValue();
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse(contentType), content))
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    fail("HTTP " + response.code());
                    return;
                }
                // The raw body goes to RequestUtil.getResponse, and its result is parsed as JSON.
                String json = RequestUtil.getResponse(new ResponseInfo<String>(response.body().string()));
                PayOrder payOrder;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.optInt("code", -1);
                    // A missing code reads as -1, so it fails.
                    if (code != CODE_SUCCESS) {
                        String msg = jsonObject.optString("msg", "");
                        fail(TextUtils.isEmpty(msg) ? MCErrorCodeUtils.getErrorMsg(code) : msg);
                        return;
                    }
                    // A missing or non-object data throws here and ends in failWhat.
                    payOrder = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), PayOrder.class);
                } catch (Exception e) {
                    fail(e.toString());
                    return;
                }
                // The message goes to the handler's thread, not this network thread.
                handler.sendMessage(Message.obtain(handler, successWhat, payOrder));
            }
        });
    }

    private void fail(String message) {
        MCLog.e(TAG, "fun#post fail:" + message);
        // Every failure is logged before it is sent.
        handler.sendMessage(Message.obtain(handler, failWhat, message));
    }
}
