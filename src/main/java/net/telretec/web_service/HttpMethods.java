package net.telretec.web_service;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.Nullable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.telretec.model.AppDetails;
import net.telretec.model.BookDetails;
import net.telretec.model.CateModel;
import net.telretec.model.CouponDetailModel;
import net.telretec.model.FavoriteModel;
import net.telretec.model.HomePageData;
import net.telretec.model.HttpResult;
import net.telretec.model.LocalDBUpdateModel;
import net.telretec.model.MenuModel;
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
import net.telretec.util.Constant;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Facade over HttpService with one instance per backend host. Calls run on an IO thread and
 * deliver results on the main thread.
 */
public class HttpMethods {
  /**
   * Each base URL ends in "/", which Retrofit requires of a base URL with a path. Endpoint paths
   * resolve under it.
   */
  private static final String BASE_URL = "https://apiv2.appstore.example/";
  private static final String SEARCH_URL = "https://search.appstore.example/";
  private static final String UPDATE_URL = "https://update.appstore.example/";
  private static final String USER_BASE_URL = "https://user.appstore.example/";
  private static final String VIRUS_SCAN_URL = "https://scan.appstore.example/";


  /**
   * These codes pick the base URL in the constructor. Any other value leaves retrofit null, and
   * the create call at the end throws NullPointerException.
   */
  private final static int TYPE_GENERAL = 0;
  private final static int TYPE_SEARCH = 1;
  private final static int TYPE_UPDATE = 2;
  private final static int TYPE_USER = 3;
  private final static int TYPE_VIRUS = 4;

  private HttpService httpService;
  private Retrofit retrofit;
  /**
   * Seconds, used for connect and read timeouts only. The write timeout keeps OkHttp's default.
   */
  private static final int DEFAULT_TIMEOUT = 30;

  /**
   * Holder idiom: each INSTANCE is built on the first call to its getter. JVM class initialization
   * runs it once, even with concurrent callers.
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

  private HttpMethods(int type) {

    // Every instance builds its own client, so the five hosts share no connection pool.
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
        // Application interceptors run before OkHttp's own header handling, which adds a
        // User-Agent only when one is absent, so Constant.userAgent is sent.
        Request originalRequest = chain.request();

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



    // The cases differ only in base URL. The converter and call adapter are the same for all
    // hosts.
    switch (type) {
      case TYPE_GENERAL: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(BASE_URL)
                .build();
        break;
      }
      case TYPE_SEARCH: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(SEARCH_URL)
                .build();
        break;
      }
      case TYPE_UPDATE: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(UPDATE_URL)
                .build();
        break;
      }

      case TYPE_USER: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(USER_BASE_URL)
                .build();
        break;
      }

      case TYPE_VIRUS: {
        //创建retrofit对象
        retrofit = new Retrofit.Builder()
                .client(httpClientBuilder.build())
                .addConverterFactory(ResponseConvertFactory.create()) //解析方法
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()) //支持RxJava平台
                .baseUrl(VIRUS_SCAN_URL)
                .build();
        break;
      }
    }

    //创建网络请求接口实例
    httpService = retrofit.create(HttpService.class);
  }

  /**
   * Instance for the general host. The recommend widget also uses it.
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
   * @param page     page号
   * @param pageSize 每页数量
   * */
  public void getHomepageList(Observer<HomePageData.HomeList> observer, String page, String pageSize) {
    // HttpResultFunc strips the envelope, so the observer receives only the data part.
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
   * The request is sent only after the Firebase instance ID arrives. If that task fails, the
   * observer never receives any callback, not even onSubscribe.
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

  public void requestApp(Observer<HttpResult> observer, String uid, String hash, String link, String name, String request) {
    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(
            new OnSuccessListener<InstanceIdResult>() {
              @Override
              public void onSuccess(InstanceIdResult instanceIdResult) {
                // delay holds back onNext and onComplete by 3 s on the computation scheduler.
                // Errors are not delayed and reach the observer at once.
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

  public void getSuggest(Observer<SuggestData> observer, String str) {
    Observable<SuggestData> observable =
            httpService.getSuggest(str)
                    .map(new HttpResultFunc<SuggestData>());
    toSubscribe(observable, observer);
  }

  /**
   * With no HttpResultFunc, the observer gets the response type exactly as HttpService declares
   * it, including any envelope.
   */
  public void checkVersionUpdate(Observer<VersionCheckModel> observer, String packageName, String os_version, String abi) {
    Observable<VersionCheckModel> observable =
            httpService.checkVersion(packageName, os_version, abi);
    toSubscribe(observable, observer);
  }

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

  public void postScan(Observer<HttpResult<ScanResultModel>> observer, String hash) {
    Observable<HttpResult<ScanResultModel>> observable = httpService.postScan(hash);
    toSubscribe(observable, observer);
  }

  public void getScanReport(Observer<HttpResult<ScanResultModel>> observer, String uuid) {
    Observable<HttpResult<ScanResultModel>> observable = httpService.getScanReport(uuid);
    toSubscribe(observable, observer);
  }

  /**
   * Returns a cold Observable with no scheduler setup. Nothing is sent until the caller
   * subscribes, and the caller chooses the threads.
   */
  public Observable<HttpResult<VipVerifyResult>> checkVipStatus(String uid, String token) {
    return httpService.checkVipStatus(uid, token);
  }

  public void getTopicPage(Observer<HttpResult<TopicDataModel>> observer, String topic_id) {
    Observable<HttpResult<TopicDataModel>> observable = httpService.getTopicPage(topic_id);
    toSubscribe(observable, observer);
  }

  public void getRecommendApp(Observer<RecommendAppInfoModel> observer){
    Observable<RecommendAppInfoModel> observable = httpService.getRecommendAppInfo();
    toSubscribe(observable, observer);
  }

  public void login(Observer<HttpResult<UserResult>> observer, String email, String hash, String name,
                    String third_party_name, String token, String uuid, String device_name, String system_version,
                    String package_version, String locale_language, String locale_country, String type) {
    // The argument order differs from this method's parameters: type is passed before
    // locale_language and locale_country.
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

  /**
   * In RxJava 2, a null from apply becomes a NullPointerException inside map. An envelope with
   * null data therefore reaches the observer as onError.
   */
  private class HttpResultFunc<T> implements Function<HttpResult<T>, T> {

    @Override
    public T apply(HttpResult<T> HttpResult) throws Exception {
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
    // unsubscribeOn moves disposal onto an IO thread, so cancelling the HTTP call never runs on
    // the main thread.
    observable
            .subscribeOn(Schedulers.io())                       //在IO线程进行网络请求
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())      //回到主线程，处理请求结果
            .subscribe(observer);
  }

}
