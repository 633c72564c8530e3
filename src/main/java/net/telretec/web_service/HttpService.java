/*
 * Declares the app's HTTP endpoints as a Retrofit interface. A Retrofit instance turns each method
 * into a POST request whose @Field parameters become form-encoded body fields, and whose path is
 * resolved against that instance's base URL. Each method returns an RxJava Observable; with the
 * usual RxJava call adapter, nothing is sent until subscription, and each subscription sends the
 * request again. Most responses are decoded into HttpResult wrapping a model. The coupon, card,
 * recommendation, version and ad calls decode straight into their own model type.
 */
package net.telretec.web_service;

import io.reactivex.Observable;

import java.util.List;

import net.telretec.model.AppDetails;
import net.telretec.model.BookDetails;
import net.telretec.model.CateModel;
import net.telretec.model.CouponDetailModel;
import net.telretec.model.FavoriteModel;
import net.telretec.model.HomePageData;
import net.telretec.model.HttpResult;
import net.telretec.model.LocalDBUpdateModel;
import net.telretec.model.MenuModel;
import net.telretec.model.NineAppModel;
import net.telretec.model.RecommendAppInfoModel;
import net.telretec.model.ScanResultModel;
import net.telretec.model.SearchResult;
import net.telretec.model.SingleCardModel;
import net.telretec.model.SuggestData;
import net.telretec.model.TopicDataModel;
import net.telretec.model.UserCouponModel;
import net.telretec.model.UserResult;
import net.telretec.model.VersionCheckModel;
import net.telretec.model.VipVerifyResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface HttpService {

    /*
    首页
     */
    @FormUrlEncoded
    @POST("home_v2.php")
    Observable<HttpResult<List<HomePageData>>> getHomePage(@Field("type") String type);

    /*
    首页（带版本号 v）
     */
    @FormUrlEncoded
    @POST("home_v2.php")
    Observable<HttpResult<List<HomePageData>>> getHomePage(@Field("type") String type,
                                                           @Field("v") int version);
    /*
    首页列表
     */
    @FormUrlEncoded
    @POST("home_list.php")
    Observable<HttpResult<HomePageData.HomeList>> getHomepageList(
            @Field("p") String page,
            @Field("type") String type
    );

    /*
    列表（搜索）
     */
    @FormUrlEncoded
    @POST("list.php")
    Observable<HttpResult<HomePageData.HomeList>> getListByCate(
            @Field("cate") String cate,
            @Field("type") String type,
            @Field("p") String page,
            @Field("sub") String sub
    );
    /*
    分类
     */
    @POST("category.php")
    Observable<HttpResult<CateModel>> getCate();

    /*
    書籍
     */
    @FormUrlEncoded
    @POST("book_list.php")
    Observable<HttpResult<HomePageData.HomeList>> getBookReleaseList(
            @Field("p") String page,
            @Field("cate") String cate,
            @Field("type") String type
    );

    /*
    查書籍詳情
     */
    @FormUrlEncoded
    @POST("book_detail.php")
    Observable<HttpResult<BookDetails.DataBean>> getBookDetails(
            @Field("id") String id
    );
    /*
    查應用
     */
    @FormUrlEncoded
    @POST("detail.php")
    Observable<HttpResult<AppDetails.DataBean>> getAppDetail(
            @Field("id") String id,
            @Header("User-Agent") String userAgent);

    /*
    查询本地数据文件
     */
    @POST("get_index.php")
    Observable<HttpResult<LocalDBUpdateModel>> updateLocalDB();

    /*
    檢查更新
     */
    @FormUrlEncoded
    @POST(".")
    Observable<HttpResult<HomePageData.HomeList>> updateCheck(
            @Field("ids") String id
    );

    /*
    搜索應用
     */
    @FormUrlEncoded
    @POST(".")
    Observable<HttpResult<SearchResult>> searchApp(
            @Field("key") String keyword
    );

    /*
    搜索書籍
     */
    @FormUrlEncoded
    @POST("book.php")
    Observable<HttpResult<SearchResult>> searchBook(
            @Field("key") String keyword
    );
    /*
    搜索友情建议
     */
    @FormUrlEncoded
    @POST("suggest.php")
    Observable<HttpResult<SuggestData>> getSuggest(
            @Field("sub") String subject
    );

    /*
    搜索相关书籍
     */
    @FormUrlEncoded
    @POST("book_suggest.php")
    Observable<HttpResult<HomePageData.HomeList>> getBookSuggest(
            @Field("sub") String subject
    );


    @FormUrlEncoded
    @POST("logon.php")
    Observable<HttpResult<UserResult>> login(@Field("uuid") String uuid,
                                             @Field("udid") String udid,
                                             @Field("email") String email,
                                             @Field("platform") String type,
                                             @Field("avatar") String avatar,
                                             @Field("name") String name,
                                             @Field("device") String device,
                                             @Field("system") String system,
                                             @Field("ver") String version,
                                             @Field("fcm_token") String fcm_token,
                                             @Field("lang") String lang,
                                             @Field("country") String country);
    /*
    取得我喜愛
     */
    @FormUrlEncoded
    @POST("fav.php")
    Observable<HttpResult<FavoriteModel>> postFavorite(@Field("uuid") String uuid,
                                                       @Field("action") String acting,
                                                       @Field("hash") String hash,
                                                       @Field("appid") String appId,
                                                       @Field("name") String name,
                                                       @Field("icon") String icon,
                                                       @Field("token") String token);


    /*
    掃描連擊
     */
    @FormUrlEncoded
    @POST("scan.php")
    Observable<HttpResult<ScanResultModel>> postScan(
            @Field("link") String link);

    /*
    要求遊戲
     */
    @FormUrlEncoded
    @POST("/request.php")
    Observable<HttpResult> postModRequest(@Field("uuid") String uuid,
                                          @Field("hash") String hash,
                                          @Field("link") String link,
                                          @Field("name") String name,
                                          @Field("memo") String detail,
                                          @Field("token") String token
    );

    /*
    优惠券列表
     */
    @FormUrlEncoded
    @POST("card_list.php")
    Observable<UserCouponModel> getUserCoupon(@Field("uuid") String uuid,
                                                       @Field("hash") String hash,
                                                       @Field("p") int page
    );

    /*
    获取单个代金券 card_get.php
    需要 uuid， hash， card_id，返回单个代金券（Voucher）
     */
    @FormUrlEncoded
    @POST("card_get.php")
    Observable<SingleCardModel> getSingleCard(@Field("uuid") String uuid,
                                              @Field("hash") String hash,
                                              @Field("card_id") String card_id
    );
    /*
    删除单个代金券 card_del
    需要 uuid， hash， key_id，返回单个代金券（Voucher）

     */
    @FormUrlEncoded
    @POST("card_del.php")
    Observable<SingleCardModel> deleteSingleCard(@Field("uuid") String uuid,
                                              @Field("hash") String hash,
                                              @Field("key_id") String keyId
    );

    /*
    查询菜单
     */
    @POST("menu.php")
    Observable<HttpResult<MenuModel>> getMenu();

    /*
    专题介绍
    请求 topic.php
    需要 tid，返回专题信息（Topic）
     */
    @FormUrlEncoded
    @POST("topic.php")
    Observable<HttpResult<TopicDataModel>> getTopicPage(@Field("tid") String topicId);

    /*
    查询APK详情
     */
    @FormUrlEncoded
    @POST("report.php")
    Observable<HttpResult<ScanResultModel>> getScanReport(@Field("link") String link);

    /**
     * Fetches the recommended app with an empty POST body. The reply is decoded directly into
     * RecommendAppInfoModel rather than an HttpResult, so callers read it without the usual
     * wrapper.
     */
    @POST("appoftheday.php")
    Observable<RecommendAppInfoModel> getRecommendAppInfo();

    /**
     * Posts to the same card_list.php endpoint as getUserCoupon but sends only appid, with no
     * uuid, hash or page. It decodes the reply as CouponDetailModel rather than UserCouponModel,
     * so the two methods differ only in the fields sent and the type the body is parsed into.
     */
    @FormUrlEncoded
    @POST("card_list.php")
    Observable<CouponDetailModel> getCouponDetail(
            @Field("appid") String appid
    );

    /*
    检查版本内更新
     */
    @FormUrlEncoded
    @POST("ver.php")
    Observable<VersionCheckModel> checkVersion(
            @Field("v") String ver,
            @Field("hash") String hash,
            @Field("channel") String channel
    );

    /**
     * Sends the same uuid and udid pair that login also sends, and returns a VipVerifyResult
     * wrapped in HttpResult.
     */
    @FormUrlEncoded
    @POST("checkvip.php")
    Observable<HttpResult<VipVerifyResult>> checkVipStatus(
            @Field("uuid") String uuid,
            @Field("udid") String udid
    );

    /**
     * Posts eight string fields to the path ad, the only path here without a .php suffix, and
     * decodes the body straight into NineAppModel. Every value, including APILevel and sign, is a
     * String and is form-encoded as given. Callers therefore format numbers and compute sign
     * themselves before calling.
     */
    @FormUrlEncoded
    @POST("ad")
    Observable<NineAppModel> getNineAppList(
            @Field("partnerId") String partnerId,
            @Field("langCode") String langCode,
            @Field("ip") String ip,
            @Field("net") String net,
            @Field("sid") String sid,
            @Field("APILevel") String APILevel,
            @Field("sign") String sign,
            @Field("operator") String operator
    );
}
