package net.telretec.web_service;

import io.reactivex.Observable;

import java.util.List;

import net.telretec.model.Act2UsdResponse;
import net.telretec.model.BalanceResponse;
import net.telretec.model.BirthDateResponse;
import net.telretec.model.ClaimResponse;
import net.telretec.model.HttpResult;
import net.telretec.model.Login7DaysResponse;
import net.telretec.model.TaskConfigResponse;
import net.telretec.model.UploadAvatarResponse;
import net.telretec.model.UserBalanceChangeLogResponse;
import net.telretec.model.UserInfo;
import net.telretec.model.UserResult;

import okhttp3.MultipartBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Endpoints of the user v2 host, the host of Auth's guest login and token refresh. Every path
 * starts with "v2/api/". Requests carry "Authorization: Bearer <access token>".
 */
public interface UserV2Service {

    /**
     * The form keys follow logon.php: "platform" is the fifth value.
     */
    @FormUrlEncoded
    @POST("v2/api/login")
    Observable<HttpResult<UserResult>> login(@Field("id_token") String idToken,
                                             @Field("uuid") String uuid,
                                             @Field("udid") String udid,
                                             @Field("email") String email,
                                             @Field("platform") String platform,
                                             @Field("avatar") String avatar,
                                             @Field("name") String name,
                                             @Field("device") String device,
                                             @Field("system") String system,
                                             @Field("ver") String ver,
                                             @Field("lang") String lang,
                                             @Field("country") String country,
                                             @Field("fcm_token") String fcmToken,
                                             @Field("device_id") String deviceId);

    /*
    绑定邮箱与密码
     */
    @FormUrlEncoded
    @POST("v2/api/nc")
    Observable<HttpResult<UserResult>> nc(@Field("token") String firebaseToken,
                                          @Field("uuid") String uuid,
                                          @Field("email") String email,
                                          @Field("password") String password,
                                          @Field("udid") String udid);

    @FormUrlEncoded
    @POST("v2/api/checkEmail")
    Observable<HttpResult<UserResult.Nc>> checkEmail(@Field("email") String email);

    @FormUrlEncoded
    @POST("v2/api/resendVerifyEmail")
    Observable<HttpResult<Object>> resendVerifyEmail(@Field("email") String email);

    @GET("v2/api/profile")
    Observable<HttpResult<UserResult.UserData>> getProfile();

    @FormUrlEncoded
    @POST("v2/api/updateProfile")
    Observable<HttpResult<UserResult.UserData>> updateProfile(@Field("birthday") String birthday,
                                                              @Field("nickname") String nickname,
                                                              @Field("avatar_url") String avatarUrl,
                                                              @Field("avatar_id") String avatarId,
                                                              @Field("sex") String sex,
                                                              @Field("country") String country);

    /*
    钱包
     */
    @GET("v2/api/balance")
    Observable<HttpResult<BalanceResponse>> getBalance();

    @GET("v2/api/act2Usd")
    Observable<HttpResult<Act2UsdResponse>> getAct2Usd();

    @FormUrlEncoded
    @POST("v2/api/act2UsdExchange")
    Observable<HttpResult<String>> act2Usd(@Field("value") String value);

    @GET("v2/api/balanceLog")
    Observable<HttpResult<List<UserBalanceChangeLogResponse>>> getUserBalanceChangeLog(
            @Query("start") int start,
            @Query("limit") int limit
    );

    /*
    任务
     */
    @GET("v2/api/login7Days")
    Observable<HttpResult<Login7DaysResponse>> getLogin7Days();

    @GET("v2/api/taskConfig")
    Observable<HttpResult<List<TaskConfigResponse>>> getTaskConfig();

    @POST("v2/api/claim")
    Observable<HttpResult<ClaimResponse>> claim();

    @POST("v2/api/claimTick")
    Observable<HttpResult<ClaimResponse>> claimTick();

    @GET("v2/api/claimStatus")
    Observable<HttpResult<ClaimResponse>> getClaimStatus();

    @GET("v2/api/userInfo")
    Observable<HttpResult<UserInfo>> getUserInfo(@Query("uuid") String uuid);

    @GET("v2/api/checkAdult")
    Observable<HttpResult<BirthDateResponse>> checkAdult();

    /**
     * Multipart upload: one part named "avatar" holding the JPEG file.
     */
    @Multipart
    @POST("v2/api/uploadAvatar")
    Observable<HttpResult<UploadAvatarResponse>> uploadAvatar(@Part MultipartBody.Part avatar);
}
