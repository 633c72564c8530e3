/*
 * Adds stored cookies to every outgoing OkHttp request. On each call it opens a private
 * preferences file named from the current Auth UUID, reads a string set under a key built from the
 * same UUID, and adds each entry as a separate Cookie header before passing the request down the
 * chain.
 */
package net.telretec.web_service.interceptor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.HashSet;

import net.telretec.auth.Auth;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AddCookiesInterceptor implements Interceptor {

    private Context context;
    public AddCookiesInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        SharedPreferences accessSharedPreferences = context.getSharedPreferences(
                Auth.getInstance().getUuid() + "_config", context.MODE_PRIVATE
        );
        // If nothing is stored under that key the set is null, and the request goes out with only
        // its own headers.
        HashSet<String> preferences = (HashSet) accessSharedPreferences.getStringSet(Auth.getInstance().getUuid() + "_cookie", null);
        if(preferences!=null){
            for (String cookie : preferences) {
                builder.addHeader("Cookie",cookie);
                Log.d("OkHttp", "Adding Header: " + cookie);
            }
        }
        Log.d("OkHttp","storage cookie key: "+Auth.getInstance().getUuid() + "_cookie");

        return chain.proceed(builder.build());
    }
}
