package net.telretec.web_service;

import io.reactivex.Observable;

import net.telretec.model.HttpResult;
import net.telretec.model.UserConfigResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Endpoints of the gold party host. Every path starts with "goldparty/".
 */
public interface GoldPartyService {

    @GET("goldparty/user/config")
    Observable<HttpResult<UserConfigResponse>> getUserConfig(@Query("type") int type);
}
