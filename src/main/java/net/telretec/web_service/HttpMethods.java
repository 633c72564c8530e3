/*
 * Network facade for the app's REST backends, built on Retrofit, OkHttp and RxJava 2. Eleven
 * lazily created singletons of this class exist, one per type code. The code decides the base URL
 * and whether an Authorization bearer header is attached, and each instance builds all six service
 * proxies, so the host a call reaches depends on which getter it is invoked on. Most public
 * methods wrap a service call in an Observable, usually unwrap the HttpResult envelope with
 * HttpResultFunc, and pass it to toSubscribe. toSubscribe runs the request on the IO scheduler and
 * delivers the result to the caller's Observer on the main thread.
 */
package net.telretec.web_service;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.telretec.auth.Auth;
import net.telretec.model.Act2UsdResponse;
import net.telretec.model.AddForumPostResponse;
import net.telretec.model.AppDetails;
import net.telretec.model.BalanceResponse;
import net.telretec.model.Barrage;
import net.telretec.model.BettingNotificationResponse;
import net.telretec.model.BirthDateResponse;
import net.telretec.model.BookDetails;
import net.telretec.model.CateModel;
import net.telretec.model.ClaimResponse;
import net.telretec.model.CommentListResponse;
import net.telretec.model.CouponDetailModel;
import net.telretec.model.FavoriteModel;
import net.telretec.model.ForumComment;
import net.telretec.model.ForumDescResponse;
import net.telretec.model.ForumListResponse;
import net.telretec.model.ForumPost;
import net.telretec.model.ForumToggleLikeResponse;
import net.telretec.model.HitchhikingResponse;
import net.telretec.model.HomePageData;
import net.telretec.model.HttpResult;
import net.telretec.model.LocalDBUpdateModel;
import net.telretec.model.Login7DaysResponse;
import net.telretec.model.MSNewsModel;
import net.telretec.model.MenuModel;
import net.telretec.model.RankResponse;
import net.telretec.model.RecommendAppInfoModel;
import net.telretec.model.RecommendedAppData;
import net.telretec.model.ScanResultModel;
import net.telretec.model.SearchResult;
import net.telretec.model.SingleCardModel;
import net.telretec.model.SuggestData;
import net.telretec.model.TaskConfigResponse;
import net.telretec.model.TopicDataModel;
import net.telretec.model.UploadAvatarResponse;
import net.telretec.model.UserBalanceChangeLogResponse;
import net.telretec.model.UserConfigResponse;
import net.telretec.model.UserCouponModel;
import net.telretec.model.UserInfo;
import net.telretec.model.UserResult;
import net.telretec.model.VersionCheckModel;
import net.telretec.model.VideoResponse;
import net.telretec.model.VipVerifyResult;
import net.telretec.model.WebGameResponse;
import net.telretec.util.Constant;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class HttpMethods {
  /**
   * Each base URL passes through ServerSetting.rebase when an instance is built, so the value used
   * is fixed per instance at that moment.
   */
  private static final String BASE_URL = "https://apiv2.appstore.example/";
  private static final String SEARCH_URL = "https://search.appstore.example/";
  private static final String UPDATE_URL = "https://update.appstore.example/";
  private static final String USER_BASE_URL = "https://user.appstore.example/";
  private static final String VIRUS_SCAN_URL = "https://scan.appstore.example/";
  private static final String V3_URL = "https://apiv3.appstore.example/";
  private static final String USER_V2_URL = "https://userv2.backend.example/";
  private static final String FORUM_URL = "https://forum.appstore.example/";
  private static final String VIDEO_URL = "https://video.appstore.example/";
  private static final String GOLD_PARTY_URL = "https://goldparty.appstore.example/";

  /**
   * Shows the debug log tab of the scratch game page.
   */
  public static boolean LOG_ENABLE = false;


  /**
   * The constructor's switch uses these codes to choose the base URL. Codes 5, 6, 7 and 10 also
   * get the bearer-token interceptor.
   */
  private final static int TYPE_GENERAL = 0;
  private final static int TYPE_SEARCH = 1;
  private final static int TYPE_UPDATE = 2;
  private final static int TYPE_USER = 3;
  private final static int TYPE_VIRUS = 4;
  private final static int TYPE_V3 = 5;
  private final static int TYPE_USER_V2 = 6;
  private final static int TYPE_FORUM = 7;
  private final static int TYPE_VIDEO = 8;
  private final static int TYPE_GOLD_PARTY = 9;
  private final static int TYPE_USER_V2_UPLOAD = 10;

  /**
   * All six proxies are created on every instance whatever its type and share that instance's
   * Retrofit object, base URL and headers. Which interface method belongs on which instance is
   * left to the caller.
   */
  private HttpService httpService;
  private HttpServiceV3 httpServiceV3;
  private UserV2Service userV2Service;
  private ForumService forumService;
  private VideoService videoService;
  private GoldPartyService goldPartyService;
  private Retrofit retrofit;
  /**
   * In seconds, applied to connect and read. The write timeout keeps OkHttp's default.
   */
  private static final int DEFAULT_TIMEOUT = 30;

  /**
   * The JVM initialises each holder class on first access, so every instance is built lazily and
   * once, without explicit locking.
   */
  private static class SingletonHolder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_GENERAL);
  }

  private static class SearchHolder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_SEARCH);
  }

  private static class UpdateHolder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_UPDATE);
  }

  private static class UserHolder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_USER);
  }

  private static class VirusHolder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_VIRUS);
  }

  private static class V3Holder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_V3);
  }

  private static class UserV2Holder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_USER_V2);
  }

  private static class ForumHolder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_FORUM);
  }

  private static class VideoHolder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_VIDEO);
  }

  private static class GoldPartyHolder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_GOLD_PARTY);
  }

  /**
   * Uses USER_V2_URL and the bearer header like TYPE_USER_V2 but has its own client and Retrofit
   * object.
   */
  private static class UserV2UploadHolder {
    private static final HttpMethods INSTANCE = new HttpMethods(TYPE_USER_V2_UPLOAD);
  }

  /**
   * Builds one client and one Retrofit object for the given type. The common interceptors are
   * added first, the token interceptor only for the authenticated types, then the host-specific
   * Retrofit, and last the service proxies, which need retrofit to be set.
   */
  private HttpMethods(int type) {

    // Every instance builds its own client, so the hosts share no connection pool.
    OkHttpClient.Builder httpClientBuilder =
            new OkHttpClient.Builder();


    //超时相关
    httpClientBuilder
            //设置超时时间
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

    //通用头部
    httpClientBuilder.addInterceptor(new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        // Application interceptors run in the order they are added, so this header is already on
        // the request when the logging and token interceptors see it.
        Request originalRequest = chain.request();

        // addHeader appends rather than replaces, so a request that already carries a User-Agent
        // ends up with two values.
        Request.Builder requestBuilder = originalRequest.newBuilder()
                .addHeader("User-Agent", Constant.userAgent);


        Request request = requestBuilder.build();
        return chain.proceed(request);
      }
    })
    //日志拦截器，不输出请求内容（含账号与令牌）
    .addInterceptor(
            new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE)
    );



    //用户接口的令牌头部
    if (type == TYPE_V3 || type == TYPE_USER_V2 || type == TYPE_FORUM || type == TYPE_USER_V2_UPLOAD) {
      // The token is read from Auth on every request, so a login or refresh takes effect without
      // rebuilding the singleton. A null token is concatenated as the text "Bearer null".
      httpClientBuilder.addInterceptor(new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
          Request request = chain.request().newBuilder()
                  .addHeader("Authorization", "Bearer " + Auth.getInstance().getAccessToken())
                  .build();
          return chain.proceed(request);
        }
      });
    }

    // Every type code used by the holders has a case. A code outside 0 to 10 would leave retrofit
    // null, and the create calls below would throw.
    switch (type) {
      case TYPE_GENERAL: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(BASE_URL))
                .build();
        break;
      }
      case TYPE_SEARCH: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(SEARCH_URL))
                .build();
        break;
      }
      case TYPE_UPDATE: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(UPDATE_URL))
                .build();
        break;
      }

      case TYPE_USER: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(USER_BASE_URL))
                .build();
        break;
      }

      case TYPE_VIRUS: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(VIRUS_SCAN_URL))
                .build();
        break;
      }

      case TYPE_V3: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(V3_URL))
                .build();
        break;
      }

      case TYPE_USER_V2: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(USER_V2_URL))
                .build();
        break;
      }

      case TYPE_FORUM: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(FORUM_URL))
                .build();
        break;
      }

      case TYPE_VIDEO: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(VIDEO_URL))
                .build();
        break;
      }

      case TYPE_GOLD_PARTY: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(GOLD_PARTY_URL))
                .build();
        break;
      }

      case TYPE_USER_V2_UPLOAD: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(ServerSetting.rebase(USER_V2_URL))
                .build();
        break;
      }
    }

    //创建网络请求接口实例
    httpService = retrofit.create(HttpService.class);
    httpServiceV3 = retrofit.create(HttpServiceV3.class);
    userV2Service = retrofit.create(UserV2Service.class);
    forumService = retrofit.create(ForumService.class);
    videoService = retrofit.create(VideoService.class);
    goldPartyService = retrofit.create(GoldPartyService.class);
  }

  /**
   * Default instance on BASE_URL with no bearer header; RecommendWidget_flyer uses it for
   * getRecommendApp.
   */
  public static HttpMethods getInstance() {
    return SingletonHolder.INSTANCE;
  }

  public static HttpMethods getSearchInstance() {
    return SearchHolder.INSTANCE;
  }

  public static HttpMethods getUpdateInstance() {
    return UpdateHolder.INSTANCE;
  }

  public static HttpMethods getUserInstance() {
    return UserHolder.INSTANCE;
  }

  public static HttpMethods getVirusScanInstance() {
    return VirusHolder.INSTANCE;
  }

  /**
   * Instance on V3_URL with the bearer header; getMsNewsInfo picks it by itself.
   */
  public static HttpMethods getInstanceV3() {
    return V3Holder.INSTANCE;
  }

  public static HttpMethods getUserV2Instance() {
    return UserV2Holder.INSTANCE;
  }

  public static HttpMethods getForumInstance() {
    return ForumHolder.INSTANCE;
  }

  public static HttpMethods getVideoInstance() {
    return VideoHolder.INSTANCE;
  }

  public static HttpMethods getGoldPartyInstance() {
    return GoldPartyHolder.INSTANCE;
  }

  public static HttpMethods getUserV2UploadInstance() {
    return UserV2UploadHolder.INSTANCE;
  }

  /**
   * @param page     page号
   * @param pageSize 每页数量
   * */
  public void getHomepageList(Observer<HomePageData.HomeList> observer, String page, String pageSize) {
    // Page and size are sent as strings exactly as given, and the observer receives only the list
    // taken out of the envelope.
    Observable<HomePageData.HomeList> observable =
            httpService.getHomepageList(page, pageSize)
                    .map(new HttpResultFunc<HomePageData.HomeList>());

    toSubscribe(observable, observer);
  }

  public void getAppDetail(Observer<AppDetails.DataBean> observer, String apk_md_5, String uid) {
    Observable<AppDetails.DataBean> observable =
            httpService.getAppDetail(apk_md_5, uid)
                    .map(new HttpResultFunc<AppDetails.DataBean>());

    toSubscribe(observable, observer);
  }

  public void getHomeBasePage(Observer<List<HomePageData>> observer, @Nullable String uid) {
    Observable<List<HomePageData>> observable =
            httpService.getHomePage(uid)
                    .map(new HttpResultFunc<List<HomePageData>>());

    toSubscribe(observable, observer);
  }

  /**
   * @param version 客户端版本号，作为 v 发送
   */
  public void getHomeBasePage(Observer<List<HomePageData>> observer, @Nullable String uid, int version) {
    Observable<List<HomePageData>> observable =
            httpService.getHomePage(uid, version)
                    .map(new HttpResultFunc<List<HomePageData>>());

    toSubscribe(observable, observer);
  }

  public void getCate(Observer<CateModel> observer) {
    Observable<CateModel> observable = httpService.getCate().map(new HttpResultFunc<CateModel>());

    toSubscribe(observable, observer);
  }

  public void getBookList(Observer<HomePageData.HomeList> observer, String cate_id, String page, String page_size) {
    Observable<HomePageData.HomeList> observable =
            httpService.getBookReleaseList(cate_id, page, page_size)
                    .map(new HttpResultFunc<HomePageData.HomeList>());
    toSubscribe(observable, observer);
  }

  public void getBookDetails(Observer<BookDetails.DataBean> observer, String id) {
    Observable<BookDetails.DataBean> observable =
            httpService.getBookDetails(id)
                    .map(new HttpResultFunc<BookDetails.DataBean>());
    toSubscribe(observable, observer);
  }

  public void getBookSuggest(Observer<HomePageData.HomeList> observer,  String id) {
    Observable<HomePageData.HomeList> observable =
            httpService.getBookSuggest(id)
                    .map(new HttpResultFunc<HomePageData.HomeList>());
    toSubscribe(observable, observer);
  }

  public void getListByCate(Observer<HomePageData.HomeList> observer, String cate_id, String page, String page_size, @Nullable String min_os_version) {

    Observable<HomePageData.HomeList> observable =
            httpService.getListByCate(cate_id, page, page_size, min_os_version)
                    .map(new HttpResultFunc<HomePageData.HomeList>());

    toSubscribe(observable, observer);
  }

  /**
   * The request waits for the Firebase instance ID, whose token is sent as the last argument. The
   * success listener runs on the main thread and then hands the call to toSubscribe. If the ID
   * task fails, no request is made and the observer gets no callback. The observer receives the
   * whole envelope.
   */
  public void postFavorite(Observer<HttpResult<FavoriteModel>> observer,
                           String uuid, String action, String hash, String appId, String name, String icon) {
    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
            new OnSuccessListener<InstanceIdResult>() {
              @Override
              public void onSuccess(InstanceIdResult instanceIdResult) {
                Observable<HttpResult<FavoriteModel>> observable =
                        httpService.postFavorite(uuid, action, hash, appId, name, icon, instanceIdResult.getToken());
                toSubscribe(observable, observer);
              }
            }

    );
  }

  public void checkAppUpdates(Observer<HomePageData.HomeList> observer,  String uuid) {
    Observable<HomePageData.HomeList> observable =
            httpService.updateCheck(uuid)
                    .map(new HttpResultFunc<HomePageData.HomeList>());
    toSubscribe(observable, observer);
  }

  /**
   * Like postFavorite, this waits for the Firebase token and sends nothing if that task fails.
   */
  public void requestApp(Observer<HttpResult> observer, String uid, String hash, String link, String name, String request) {
    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
            new OnSuccessListener<InstanceIdResult>() {
              @Override
              public void onSuccess(InstanceIdResult instanceIdResult) {
                // Scheduling differs from toSubscribe here. delay holds the reply for 3 seconds on
                // RxJava's computation scheduler before it moves to the main thread, while errors
                // are passed on without the wait. The observer gets the whole envelope.
                httpService.postModRequest(uid, hash, link, name, request, instanceIdResult.getToken())
                        .subscribeOn(Schedulers.io())
                        .delay(3, TimeUnit.SECONDS)
                        .unsubscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(observer);
              }
            }

    );

  }

  /**
   * Methods that pass the service's Observable straight to toSubscribe, without HttpResultFunc,
   * give the observer the raw response type to check itself.
   */
  public void updateLocalSearchDB(Observer<HttpResult<LocalDBUpdateModel>> observer) {
    Observable<HttpResult<LocalDBUpdateModel>> observable =
            httpService.updateLocalDB();
    toSubscribe(observable, observer);
  }

  public void requestAppSearch(Observer<SearchResult> observer, String query) {
    Observable<SearchResult> observable =
            httpService.searchApp(query)
            .map(new HttpResultFunc<SearchResult>());
    toSubscribe(observable, observer);
  }

  public void requestBookSearch(Observer<SearchResult> observer, String query) {
    Observable<SearchResult> observable =
            httpService.searchBook(query)
                    .map(new HttpResultFunc<SearchResult>());
    toSubscribe(observable, observer);
  }

  /**
   * Every call sends its own request. Nothing here cancels an earlier one, so replies may arrive
   * in any order.
   */
  public void getSuggest(Observer<SuggestData> observer, String str) {
    Observable<SuggestData> observable =
            httpService.getSuggest(str)
                    .map(new HttpResultFunc<SuggestData>());
    toSubscribe(observable, observer);
  }

  /**
   * The version model is delivered as the service returns it, with no envelope unwrapping.
   */
  public void checkVersionUpdate(Observer<VersionCheckModel> observer, String packageName, String os_version, String abi) {
    Observable<VersionCheckModel> observable =
            httpService.checkVersion(packageName, os_version, abi);
    toSubscribe(observable, observer);
  }

  /**
   * The token travels as an ordinary argument, because the default instance adds no Authorization
   * header.
   */
  public void getSingleCard(Observer<SingleCardModel> observer, String uuid, String uid, String token) {
    Observable<SingleCardModel> observable = httpService.getSingleCard(uuid,  uid, token);
    toSubscribe(observable, observer);
  }

  public void deleteSingle(Observer<SingleCardModel> observer, String uuid, String uid, String token) {
    Observable<SingleCardModel> observable = httpService.deleteSingleCard(uuid,  uid, token);
    toSubscribe(observable, observer);
  }

  public void getCouponDetail(Observer<CouponDetailModel> observer, String coupon_id) {
    Observable<CouponDetailModel> observable = httpService.getCouponDetail(coupon_id);
    toSubscribe(observable, observer);
  }

  public void getUserCoupons(Observer<UserCouponModel> observer, String coupon_id, String use, int is_exchange) {
    Observable<UserCouponModel> observable = httpService.getUserCoupon(coupon_id, use, is_exchange);
    toSubscribe(observable, observer);
  }

  public void getMenuList(Observer<HttpResult<MenuModel>> observer) {
    Observable<HttpResult<MenuModel>> observable = httpService.getMenu();
    toSubscribe(observable, observer);
  }

  /**
   * postScan and getScanReport both hand the whole envelope to the observer.
   */
  public void postScan(Observer<HttpResult<ScanResultModel>> observer, String hash) {
    Observable<HttpResult<ScanResultModel>> observable = httpService.postScan(hash);
    toSubscribe(observable, observer);
  }

  public void getScanReport(Observer<HttpResult<ScanResultModel>> observer, String uuid) {
    Observable<HttpResult<ScanResultModel>> observable = httpService.getScanReport(uuid);
    toSubscribe(observable, observer);
  }

  /**
   * Returns the Observable with no schedulers applied. The caller chooses threads and subscribes,
   * and nothing is sent until it does.
   */
  public Observable<HttpResult<VipVerifyResult>> checkVipStatus(String uid, String token) {
    return httpService.checkVipStatus(uid, token);
  }

  public void getTopicPage(Observer<HttpResult<TopicDataModel>> observer, String topic_id) {
    Observable<HttpResult<TopicDataModel>> observable = httpService.getTopicPage(topic_id);
    toSubscribe(observable, observer);
  }

  /**
   * Delivers the raw model; RecommendWidget_flyer checks both it and its data for null before use.
   */
  public void getRecommendApp(Observer<RecommendAppInfoModel> observer){
    Observable<RecommendAppInfoModel> observable = httpService.getRecommendAppInfo();
    toSubscribe(observable, observer);
  }

  /**
   * type moves ahead of locale_language and locale_country when passed to the service, so both
   * parameter lists must change together. The scheduling repeats toSubscribe inline.
   */
  public void login(Observer<HttpResult<UserResult>> observer, String email, String hash, String name,
                    String third_party_name, String token, String uuid, String device_name, String system_version,
                    String package_version, String locale_language, String locale_country, String type) {
    Observable<HttpResult<UserResult>> observable = httpService.login(
            email, hash, name, third_party_name, token,
            uuid, device_name, system_version,
            package_version, type,locale_language, locale_country);
    observable
            .subscribeOn(Schedulers.io())                       //在IO线程进行网络请求
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())      //回到主线程，处理请求结果
            .subscribe(observer);
  }

  /* ---------------- v3 ---------------- */

  /**
   * @param parentId 0 for top-level comments, else the comment whose replies are listed
   * @param start    1-based index of the first comment
   */
  public void getCommentList(Observer<List<CommentListResponse>> observer, String appId, int parentId, int start, int pageSize) {
    // httpServiceV3 calls go to whatever host the receiving instance was built with;
    // getInstanceV3() is the one built on V3_URL with the bearer header.
    Observable<List<CommentListResponse>> observable =
            httpServiceV3.getCommentList(appId, parentId, start, pageSize)
                    .map(new HttpResultFunc<List<CommentListResponse>>());
    toSubscribe(observable, observer);
  }

  public void addComment(Observer<Object> observer, String appId, String content, int atid, int pid) {
    Observable<Object> observable =
            httpServiceV3.addComment(appId, content, atid, pid)
                    .map(new HttpResultFunc<Object>());
    toSubscribe(observable, observer);
  }

  public void praiseComment(Observer<Object> observer, String appId, int commentId) {
    Observable<Object> observable =
            httpServiceV3.praiseComment(appId, commentId)
                    .map(new HttpResultFunc<Object>());
    toSubscribe(observable, observer);
  }

  public void addBarrage(String appid, String kind, Observer<Object> observer) {
    Observable<Object> observable =
            httpServiceV3.addBarrage(appid, kind)
                    .map(new HttpResultFunc<Object>());
    toSubscribe(observable, observer);
  }

  public void getBarrageList(Observer<List<Barrage>> observer) {
    Observable<List<Barrage>> observable =
            httpServiceV3.getBarrageList()
                    .map(new HttpResultFunc<List<Barrage>>());
    toSubscribe(observable, observer);
  }

  public void getRank(String type, Observer<RankResponse> observer) {
    Observable<RankResponse> observable =
            httpServiceV3.getRank(type)
                    .map(new HttpResultFunc<RankResponse>());
    toSubscribe(observable, observer);
  }

  /**
   * start and limit are passed straight through. No paging state is kept here, so the caller
   * advances start itself.
   */
  public void getWebGameList(Observer<List<WebGameResponse>> observer, int start, int limit) {
    Observable<List<WebGameResponse>> observable =
            httpServiceV3.getWebGameList(start, limit)
                    .map(new HttpResultFunc<List<WebGameResponse>>());
    toSubscribe(observable, observer);
  }

  public void getBettingGameList(Observer<List<WebGameResponse>> observer, int start, int limit) {
    Observable<List<WebGameResponse>> observable =
            httpServiceV3.getBettingGameList(start, limit)
                    .map(new HttpResultFunc<List<WebGameResponse>>());
    toSubscribe(observable, observer);
  }

  public void getBettingNotificationList(Observer<List<BettingNotificationResponse>> observer) {
    Observable<List<BettingNotificationResponse>> observable =
            httpServiceV3.getBettingNotificationList()
                    .map(new HttpResultFunc<List<BettingNotificationResponse>>());
    toSubscribe(observable, observer);
  }

  /**
   * Shorthand for the variant with all set to false.
   */
  public void getForumList(int start, int limit, String key, Observer<ForumListResponse> observer) {
    getForumList(start, limit, key, false, observer);
  }

  public void getForumList(int start, int limit, String key, boolean all, Observer<ForumListResponse> observer) {
    Observable<ForumListResponse> observable =
            httpServiceV3.getForumList(start, limit, key, all)
                    .map(new HttpResultFunc<ForumListResponse>());
    toSubscribe(observable, observer);
  }

  /**
   * Both token calls unwrap a plain string from the envelope.
   */
  public void getGoldPartyToken(Observer<String> observer) {
    Observable<String> observable =
            httpServiceV3.getGoldPartyToken()
                    .map(new HttpResultFunc<String>());
    toSubscribe(observable, observer);
  }

  public void getBigoToken(Observer<String> observer) {
    Observable<String> observable =
            httpServiceV3.getBigoToken()
                    .map(new HttpResultFunc<String>());
    toSubscribe(observable, observer);
  }

  /**
   * @param type "hitchhiking" or "jiugongge"; each app's appid is sent as one appid field
   */
  public void appHitchhikingInstallActionCount(String type, List<RecommendedAppData> list, Observer<Object> observer) {
    // Each element adds its appid in list order. An empty list sends an empty appid list, and a
    // null list throws before any request.
    List<String> appids = new ArrayList<>();
    for (RecommendedAppData data : list) {
      appids.add(data.getAppid());
    }
    Observable<Object> observable =
            httpServiceV3.appHitchhikingInstallActionCount(type, appids)
                    .map(new HttpResultFunc<Object>());
    toSubscribe(observable, observer);
  }

  /**
   * Blocks the calling thread until the reply arrives; call it off the main thread. Returns the
   * envelope's data, null when it has none.
   */
  public HitchhikingResponse getHitchhiking(@Nullable String category) {
    // No scheduler is applied, so the request runs on the calling thread. blockingFirst rethrows a
    // failure as a runtime exception and throws NoSuchElementException if the Observable completes
    // without an item.
    HttpResult<HitchhikingResponse> result = httpServiceV3.getHitchhiking(category).blockingFirst();
    return result.getData();
  }

  /**
   * The news body is not wrapped in HttpResult. It is served by the v3 host.
   */
  public static void getMsNewsInfo(Observer<MSNewsModel> observer, int limit) {
    // Static, so it uses the v3 instance whatever instance the caller holds.
    HttpMethods methods = getInstanceV3();
    methods.toSubscribe(methods.httpServiceV3.getMsNews(limit), observer);
  }

  /* ---------------- user v2 ---------------- */

  /**
   * The observer gets the whole envelope and checks its status code.
   */
  public void login(Observer<HttpResult<UserResult>> observer, String idToken, String uuid, String udid, String email,
                    String platform, String avatar, String name, String device, String system, String ver,
                    String lang, String country, String fcmToken, String deviceId) {
    // The fourteen values after the observer are passed on in the same order.
    Observable<HttpResult<UserResult>> observable = userV2Service.login(
            idToken, uuid, udid, email, platform, avatar, name, device, system, ver,
            lang, country, fcmToken, deviceId);
    toSubscribe(observable, observer);
  }

  /**
   * The observer gets the whole envelope and checks its status code.
   */
  public void nc(String firebaseToken, String uuid, String email, String password, String udid,
                 Observer<HttpResult<UserResult>> observer) {
    Observable<HttpResult<UserResult>> observable = userV2Service.nc(firebaseToken, uuid, email, password, udid);
    toSubscribe(observable, observer);
  }

  public void checkEmail(String email, Observer<UserResult.Nc> observer) {
    Observable<UserResult.Nc> observable =
            userV2Service.checkEmail(email)
                    .map(new HttpResultFunc<UserResult.Nc>());
    toSubscribe(observable, observer);
  }

  public void resendVerifyEmail(String email, Observer<Object> observer) {
    Observable<Object> observable =
            userV2Service.resendVerifyEmail(email)
                    .map(new HttpResultFunc<Object>());
    toSubscribe(observable, observer);
  }

  /**
   * userV2Service calls get the bearer header only on the USER_V2, USER_V2_UPLOAD, V3 and FORUM
   * instances; getUserV2Instance() is the one built on USER_V2_URL.
   */
  public void getProfile(Observer<UserResult.UserData> observer) {
    Observable<UserResult.UserData> observable =
            userV2Service.getProfile()
                    .map(new HttpResultFunc<UserResult.UserData>());
    toSubscribe(observable, observer);
  }

  public void updateProfile(String birthday, String nickname, String avatarUrl, String avatarId, String sex,
                            String country, Observer<UserResult.UserData> observer) {
    Observable<UserResult.UserData> observable =
            userV2Service.updateProfile(birthday, nickname, avatarUrl, avatarId, sex, country)
                    .map(new HttpResultFunc<UserResult.UserData>());
    toSubscribe(observable, observer);
  }

  public void getBalance(Observer<BalanceResponse> observer) {
    Observable<BalanceResponse> observable =
            userV2Service.getBalance()
                    .map(new HttpResultFunc<BalanceResponse>());
    toSubscribe(observable, observer);
  }

  public void getAct2Usd(Observer<Act2UsdResponse> observer) {
    Observable<Act2UsdResponse> observable =
            userV2Service.getAct2Usd()
                    .map(new HttpResultFunc<Act2UsdResponse>());
    toSubscribe(observable, observer);
  }

  /**
   * The amount goes as an unparsed string, and the reply is the unwrapped string data.
   */
  public void act2Usd(String value, Observer<String> observer) {
    Observable<String> observable =
            userV2Service.act2Usd(value)
                    .map(new HttpResultFunc<String>());
    toSubscribe(observable, observer);
  }

  public void getLogin7Days(Observer<Login7DaysResponse> observer) {
    Observable<Login7DaysResponse> observable =
            userV2Service.getLogin7Days()
                    .map(new HttpResultFunc<Login7DaysResponse>());
    toSubscribe(observable, observer);
  }

  public void getTaskConfig(Observer<List<TaskConfigResponse>> observer) {
    Observable<List<TaskConfigResponse>> observable =
            userV2Service.getTaskConfig()
                    .map(new HttpResultFunc<List<TaskConfigResponse>>());
    toSubscribe(observable, observer);
  }

  public void getUserBalanceChangeLog(Observer<List<UserBalanceChangeLogResponse>> observer, int start, int limit) {
    Observable<List<UserBalanceChangeLogResponse>> observable =
            userV2Service.getUserBalanceChangeLog(start, limit)
                    .map(new HttpResultFunc<List<UserBalanceChangeLogResponse>>());
    toSubscribe(observable, observer);
  }

  /**
   * Takes a uuid, whereas getProfile sends none.
   */
  public void getUserInfo(String uuid, Observer<UserInfo> observer) {
    Observable<UserInfo> observable =
            userV2Service.getUserInfo(uuid)
                    .map(new HttpResultFunc<UserInfo>());
    toSubscribe(observable, observer);
  }

  public void checkAdult(Observer<BirthDateResponse> observer) {
    Observable<BirthDateResponse> observable =
            userV2Service.checkAdult()
                    .map(new HttpResultFunc<BirthDateResponse>());
    toSubscribe(observable, observer);
  }

  /**
   * claim, claimTick and getClaimStatus all deliver an unwrapped ClaimResponse.
   */
  public void claim(Observer<ClaimResponse> observer) {
    Observable<ClaimResponse> observable =
            userV2Service.claim()
                    .map(new HttpResultFunc<ClaimResponse>());
    toSubscribe(observable, observer);
  }

  public void claimTick(Observer<ClaimResponse> observer) {
    Observable<ClaimResponse> observable =
            userV2Service.claimTick()
                    .map(new HttpResultFunc<ClaimResponse>());
    toSubscribe(observable, observer);
  }

  public void getClaimStatus(Observer<ClaimResponse> observer) {
    Observable<ClaimResponse> observable =
            userV2Service.getClaimStatus()
                    .map(new HttpResultFunc<ClaimResponse>());
    toSubscribe(observable, observer);
  }

  /**
   * Sends the JPEG as the multipart part "avatar".
   */
  public void uploadAvatar(File file, Observer<UploadAvatarResponse> observer) {
    // The part's filename is the file's own name, and its content type is fixed to image/jpeg
    // whatever the file holds. OkHttp reads the file only when the body is written, so the file
    // must still exist when the IO thread sends it.
    MultipartBody.Part part = MultipartBody.Part.createFormData("avatar", file.getName(),
            RequestBody.create(MediaType.parse("image/jpeg"), file));
    Observable<UploadAvatarResponse> observable =
            userV2Service.uploadAvatar(part)
                    .map(new HttpResultFunc<UploadAvatarResponse>());
    toSubscribe(observable, observer);
  }

  /* ---------------- forum ---------------- */

  /**
   * @param page 1-based page number
   */
  public void getForumPostList(String fid, int page, int size, Observer<List<ForumPost>> observer) {
    // forumService calls resolve against the receiving instance's host; getForumInstance() is the
    // one built on FORUM_URL with the bearer header.
    Observable<List<ForumPost>> observable =
            forumService.getForumPostList(fid, page, size)
                    .map(new HttpResultFunc<List<ForumPost>>());
    toSubscribe(observable, observer);
  }

  public void getHotPostList(int page, int size, Observer<List<ForumPost>> observer) {
    Observable<List<ForumPost>> observable =
            forumService.getHotPostList(page, size)
                    .map(new HttpResultFunc<List<ForumPost>>());
    toSubscribe(observable, observer);
  }

  public void getForumCommentList(String postId, int page, int size, Observer<List<ForumComment>> observer) {
    Observable<List<ForumComment>> observable =
            forumService.getForumCommentList(postId, page, size)
                    .map(new HttpResultFunc<List<ForumComment>>());
    toSubscribe(observable, observer);
  }

  public void getForumPostsDesc(String postId, int page, int size, Observer<ForumDescResponse> observer) {
    Observable<ForumDescResponse> observable =
            forumService.getForumPostsDesc(postId, page, size)
                    .map(new HttpResultFunc<ForumDescResponse>());
    toSubscribe(observable, observer);
  }

  /**
   * @param postId null for a new post, else the post replied to
   * @param title  null for a reply
   */
  public void addForumPost(@Nullable String postId, String fid, @Nullable String title, String content,
                           Observer<AddForumPostResponse> observer) {
    Observable<AddForumPostResponse> observable =
            forumService.addForumPost(postId, fid, title, content)
                    .map(new HttpResultFunc<AddForumPostResponse>());
    toSubscribe(observable, observer);
  }

  public void forumToggleLike(String id, Observer<ForumToggleLikeResponse> observer) {
    Observable<ForumToggleLikeResponse> observable =
            forumService.forumToggleLike(id)
                    .map(new HttpResultFunc<ForumToggleLikeResponse>());
    toSubscribe(observable, observer);
  }

  /**
   * Fire and forget: the reply and any error are dropped.
   */
  public void forumLogin(String name, String avatar) {
    // An IgnoreObserver receives the onError call, so a network error here does not reach RxJava's
    // global error handler.
    toSubscribe(forumService.forumLogin(name, avatar), new IgnoreObserver<HttpResult<Object>>());
  }

  /**
   * Fire and forget: the reply and any error are dropped.
   */
  public void forumUpdateProfile(String name, String avatar) {
    toSubscribe(forumService.forumUpdateProfile(name, avatar), new IgnoreObserver<HttpResult<Object>>());
  }

  /* ---------------- video ---------------- */

  public void getVideoList(Observer<List<VideoResponse>> observer) {
    // getVideoInstance() is the instance built on VIDEO_URL.
    Observable<List<VideoResponse>> observable =
            videoService.getVideoList()
                    .map(new HttpResultFunc<List<VideoResponse>>());
    toSubscribe(observable, observer);
  }

  public void getVideoDesc(Observer<VideoResponse> observer, int id) {
    Observable<VideoResponse> observable =
            videoService.getVideoDesc(id)
                    .map(new HttpResultFunc<VideoResponse>());
    toSubscribe(observable, observer);
  }

  /* ---------------- gold party ---------------- */

  public void getUserConfig(int type, Observer<UserConfigResponse> observer) {
    // getGoldPartyInstance() is the instance built on GOLD_PARTY_URL, and type is sent as the
    // given int.
    Observable<UserConfigResponse> observable =
            goldPartyService.getUserConfig(type)
                    .map(new HttpResultFunc<UserConfigResponse>());
    toSubscribe(observable, observer);
  }

  /**
   * Observer for calls whose reply nobody reads.
   */
  private static class IgnoreObserver<T> implements Observer<T> {
    /**
     * The Disposable is not kept, so these calls cannot be cancelled.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
  }

  /**
   * Inner rather than static, so each instance holds a reference to its HttpMethods. It only reads
   * getData and never looks at the envelope's status.
   */
  private class HttpResultFunc<T> implements Function<HttpResult<T>, T> {

    @Override
    public T apply(HttpResult<T> HttpResult) throws Exception {
      // RxJava 2 forbids null items, so an envelope without data becomes a NullPointerException
      // delivered to onError instead of an onNext with null.
      return HttpResult.getData();
    }
  }

  /**
   * 线程调度
   *
   * @param observable observable
   * @param observer   subscriber
   * @param <T>        t
   */
  private <T> void toSubscribe(Observable<T> observable, Observer<T> observer) {
    // subscribeOn puts the request on the IO pool, and observeOn moves every callback, onError
    // included, to the main thread. unsubscribeOn moves the disposal onto IO, so disposing from
    // the UI does not tear down the call on the main thread.
    observable
            .subscribeOn(Schedulers.io())                       //在IO线程进行网络请求
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())      //回到主线程，处理请求结果
            .subscribe(observer);
  }

}
