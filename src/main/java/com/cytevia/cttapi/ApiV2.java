package com.cytevia.cttapi;

import android.text.TextUtils;

import com.cytevia.cttapi.response.PaymentMethod;
import com.cytevia.cttapi.util.MCErrorCodeUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * @类名： ApiV2
 * @描述：
 *   SDK 第二版接口. Answers are JSON {"code": 200, "msg": "", "data": ...} like CttApi's; any
 *   other code goes to the OnErrorListener. Listeners run on the network thread.
 */
public class ApiV2 {

    private static final int CODE_SUCCESS = 200;

    /**
     * Created on first get_instance under the class lock.
     */
    private static ApiV2 instance;

    private final OkHttpClient httpClient = new OkHttpClient();
    private final Gson gson = new Gson();
    /**
     * The last list the server sent, answered again when the caller asks for the cache.
     */
    private List<PaymentMethod> paymentMethodCache;

    private ApiV2() {
    }

    public static synchronized ApiV2 get_instance() {
        if (instance == null) {
            instance = new ApiV2();
        }
        return instance;
    }

    /**
     * 获取支付方式列表. With useCache a list already loaded is answered at once, on the caller's
     * thread; otherwise the server is asked.
     */
    public void getPaymentMethodList(boolean useCache, final OnResponseListener<List<PaymentMethod>> responseListener,
                                     final OnErrorListener errorListener) {
        // Read once, so the null check and the answer use the same list.
        List<PaymentMethod> cache = paymentMethodCache;
        if (useCache && cache != null) {
            responseListener.onResponse(cache);
            return;
        }
        Request request = new Request.Builder()
                .url(MCHConstant.getInstance().getPaymentMethodList())
                .get()
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 means no HTTP answer arrived.
                errorListener.onError(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // A non-2xx status is passed on as the error code.
                    errorListener.onError(response.code(), "HTTP " + response.code());
                    return;
                }
                List<PaymentMethod> paymentMethods;
                try {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // A missing "code" becomes -1 and is reported as a failure.
                    int code = jsonObject.optInt("code", -1);
                    if (code != CODE_SUCCESS) {
                        String msg = jsonObject.optString("msg", "");
                        // An empty msg falls back to MCErrorCodeUtils' text for the code.
                        errorListener.onError(code, TextUtils.isEmpty(msg) ? MCErrorCodeUtils.getErrorMsg(code) : msg);
                        return;
                    }
                    paymentMethods = gson.fromJson(jsonObject.getJSONArray("data").toString(),
                            new TypeToken<List<PaymentMethod>>() {
                            }.getType());
                } catch (Exception e) {
                    // Bad JSON or a missing "data" array ends here with -1, and the cache is left
                    // as it was.
                    errorListener.onError(-1, e.toString());
                    return;
                }
                // Replaced only after a full parse, so a failed request keeps the earlier list.
                paymentMethodCache = paymentMethods;
                responseListener.onResponse(paymentMethods);
            }
        });
    }
}
