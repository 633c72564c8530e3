/*
 * Shows a swipe-back screen listing up to ten recommended apps fetched from a remote app API. Each
 * app can be queued for download on its own or all at once. When the view is created, initViews
 * builds a vertical layout of toolbar, banner image and RecyclerView, then builds the Retrofit
 * client, creates the response observer and starts the request. sendRequest gathers device and
 * locale values into the shared requestData field on an IO thread, signs them, and hands the
 * result list to MyAdapter on the main thread. Download links are derived later from the same
 * requestData, so entries converted before it exists produce no download.
 */
package net.telretec.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.stat.StatService;

import hooks.Monolith;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.DownloadItem;
import net.telretec.model.ItemDetailInfo;
import net.telretec.model.NineAppModel;
import net.telretec.service.DownloadService;
import net.telretec.util.Constant;
import net.telretec.util.InfoUtil;
import net.telretec.util.StringUtil;
import net.telretec.views.view_parts.ItemSectionView;
import net.telretec.views.view_parts.RecommendToolbarView;
import net.telretec.web_service.HttpService;
import net.telretec.web_service.ServerSetting;
import net.telretec.web_service.ResponseConvertFactory;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class NineAppFragment extends SwipeBackFragment
{
    private MyAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private LinearLayout mLayout;
    /**
     * Created once in setCallBack and subscribed to every list response; sendRequest observes that
     * response on the main thread, so this observer may update the adapter directly.
     */
    private Observer<NineAppModel> mTopicObserver;
    private RecommendToolbarView mToolbarView;
    private ImageView mHeaderImage;
    /**
     * Set by buildConnection. sendRequest's inner observer calls it, so buildConnection must run
     * before sendRequest.
     */
    private HttpService httpService;
    private Retrofit retrofit;
    /**
     * Filled on an IO thread by sendRequest and read later by getDownloadLink and getDownloadSign.
     * While it is still null, getDownloadLink returns an empty string, so no entry converts to a
     * DownloadItem.
     */
    private RequestData requestData;

    /**
     * Converts one list entry into a DownloadItem for DownloadService. Returns null when the
     * package name, title or icon is empty, or when no download link can be built, and callers
     * skip null results. The package name serves as both itemId and seller.
     */
    private DownloadItem appBean2DownloadItem(NineAppModel.DataBean.AppsBean bean)
    {
        DownloadItem item = new DownloadItem();
        item.setFileType("apk");

        if(TextUtils.isEmpty(bean.getPackageName()) || TextUtils.isEmpty(bean.getTitle()) || TextUtils.isEmpty(bean.getIcon()))
            return null;
        item.itemInfo = new ItemDetailInfo();
        item.itemInfo.itemId = bean.getPackageName();
        item.itemInfo.seller = bean.getPackageName();
        item.itemInfo.name = bean.getTitle();
        item.itemInfo.icon = bean.getIcon();
        item.link = getDownloadLink(bean);
        item.setAdType("9apps");

        // An empty link means requestData was not available yet, so the entry is dropped instead
        // of being queued without a URL.
        if(item.link.isEmpty())
        {
            return null;
        }

        return item;
    }

    /**
     * 创建连接实例
     **/
    private void buildConnection()
    {
        // Builds the Retrofit client with 30-second connect and read timeouts, the
        // ResponseConvertFactory converter and an RxJava2 call adapter, so HttpService methods
        // return Observables. The base URL passes through ServerSetting.rebase.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request ();
                Request.Builder requestBuilder = original.newBuilder ();

                Request request = requestBuilder.build ();
                return chain.proceed (request);
            }
        };
        httpClientBuilder.addInterceptor (interceptor).addInterceptor (new HttpLoggingInterceptor ().setLevel (HttpLoggingInterceptor.Level.BODY));

        retrofit = new Retrofit.Builder ()
                .client (httpClientBuilder.build())
                .addConverterFactory (ResponseConvertFactory.create ())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create ())
                .baseUrl (ServerSetting.rebase("http://open.api.9apps.com/biz/common/"))
                .build ();

        // initViews calls this method before sendRequest, which guarantees httpService exists when
        // the request observer uses it.
        httpService = retrofit.create (HttpService.class);
    }


    /**
     * Builds a download URL by appending each parameter to the entry's download address with a
     * leading '&'. The result is a well-formed query only if the address already carries a query
     * part. The sign covers publishId, but publishId itself is not appended.
     */
    private String getDownloadLink(NineAppModel.DataBean.AppsBean appBean)
    {
        if(requestData != null)
        {
            String sign = getDownloadSign(String.valueOf(appBean.getPublishId()));
            String[] parms = {"partnerId=YOUR_PARTNER_ID",
                    "langCode=" + requestData.getLangCode(),
                    "net=" + requestData.getNet(),
                    "ip=" + requestData.getIp(),
                    "sid=" + requestData.getSid(),
                    "APILevel=" + requestData.getApiLvel(),
                    "operator=" + requestData.getOperator(),
                    "sign=" + sign};

            StringBuilder stringBuilder = new StringBuilder(appBean.getDownloadAddress());
            for (String parm : parms)
                stringBuilder.append("&").append(parm);

            return stringBuilder.toString();
        }
        else
            return "";
    }


    /**
     * Signs a download request. The path, and the sorted parameters concatenated without
     * separators, are each Base64-encoded with flag 2 (Base64.NO_WRAP, no line breaks), joined
     * with the secret and hashed by StringUtil.md5. Callers must ensure requestData is non-null
     * first, as getDownloadLink does. On an encoding failure it returns an empty string, and the
     * link is still built with that empty sign.
     */
    private String getDownloadSign(String publishId)
    {
        try
        {
            String path = Base64.encodeToString("/app/download".getBytes("UTF-8"),2);

            String[] parms = {"partnerId=YOUR_PARTNER_ID",
                    "langCode=" + requestData.getLangCode(),
                    "net=" + requestData.getNet(),
                    "ip=" + requestData.getIp(),
                    "sid=" + requestData.getSid(),
                    "APILevel=" + requestData.getApiLvel(),
                    "operator=" + requestData.getOperator(),
                    "publishId=" + publishId};

            // Natural String order puts uppercase before lowercase, so the joined text always runs
            // APILevel, ip, langCode, net, operator, partnerId, publishId, sid, however the array
            // above is written.
            Arrays.sort(parms);//按自然排序排序
            StringBuilder stringBuilder = new StringBuilder();

            for (String s : parms)
            {
                stringBuilder.append(s);
            }

            String query = Base64.encodeToString(stringBuilder.toString().getBytes("UTF-8"),2);
            String sign = StringUtil.md5(path + query + "YOUR_SIGN_SECRET");

            return sign;
        }
        catch (UnsupportedEncodingException e)
        {
            Monolith.throwablePrintStackTrace(e);
        }

        return "";
    }


    /**
     * Computes the list-request sign in the same way as getDownloadSign, but over a different
     * path, without publishId, and from the object passed in.
     */
    private String getNineAppsSign(RequestData nineAppsRequestData)
    {
        try
        {
            String path = Base64.encodeToString("/biz/common/ad".getBytes("UTF-8"),2);

            String[] parms = {"partnerId=YOUR_PARTNER_ID",
                    "langCode=" + nineAppsRequestData.getLangCode(),
                    "net=" + nineAppsRequestData.getNet(),
                    "ip=" + nineAppsRequestData.getIp(),
                    "sid=" + nineAppsRequestData.getSid(),
                    "APILevel=" + nineAppsRequestData.getApiLvel(),
                    "operator=" + nineAppsRequestData.getOperator()};

            // The sorted order here is APILevel, ip, langCode, net, operator, partnerId, sid.
            Arrays.sort(parms);//按自然排序排序
            StringBuilder stringBuilder = new StringBuilder();

            for (String s : parms)
            {
                stringBuilder.append(s);
            }

            String query = Base64.encodeToString(stringBuilder.toString().getBytes("UTF-8"),2);
            String sign = StringUtil.md5(path + query + "YOUR_SIGN_SECRET");

            return sign;
        }
        catch (UnsupportedEncodingException e)
        {
            Monolith.throwablePrintStackTrace(e);
        }

        return "";
    }

    /*
    *   initialize Header Image
    * */
    private void initHeaderImage() {
        // The banner is full width and half the screen width tall. With Constant.SCREEN_WIDTH at
        // 1080 it gets 540 pixels, a 2:1 box.
        mHeaderImage = new ImageView(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Constant.SCREEN_WIDTH / 2);
        mHeaderImage.setLayoutParams(params);

        // Added after the toolbar, so the banner sits below it in the vertical layout.
        mLayout.addView(mHeaderImage);
    }

    private void initList()
    {
        // mAdapter must exist before a response arrives, because the list observer and the
        // download-all button both use it.
        mRecyclerView = new RecyclerView(getContext());
        mAdapter = new MyAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        mLayout.addView(mRecyclerView);
    }

    private void initToolbar() {
        mToolbarView = new RecommendToolbarView(getContext());

        mToolbarView.setDownloadAllClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                Toast.makeText(getActivity(), getString(R.string.download_start_hint), Toast.LENGTH_SHORT).show();
                // Queues each current entry that converts to a DownloadItem and logs a click for
                // it. Entries that convert to null, including all of them before requestData
                // exists, are skipped, while the toast above still appears once.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    DownloadItem item = appBean2DownloadItem(mAdapter.getItem(i));
                    if (item != null) {
                        DownloadService.intentDownload(getActivity(), item);
                        sendTencent9AppsDownloadClick(mAdapter.getItem(i).getPackageName());
                    }
                }
            }
        });

        mLayout.addView(mToolbarView);
    }

    private void initViews() {
        // Root container. Children stack in the order they are added: toolbar, then banner, then
        // list.
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(params);

        initToolbar();
        initHeaderImage();
        // loadHeaderAndTitle uses mHeaderImage and mToolbarView, so it runs only after both have
        // been created.
        loadHeaderAndTitle();
        initList();

        // The network steps come last. The client and observer must exist before sendRequest, and
        // its response fills mAdapter, which initList created.
        buildConnection();
        setCallBack();
        sendRequest();
    }

    /*
    *   Load header image and title
    * */
    private void loadHeaderAndTitle() {
        // Glide loads the banner from a rebased address into mHeaderImage, with automatic disk
        // caching and the failure icon as placeholder.
        Glide.with(AppApplication.getContext()).load(ServerSetting.rebase("http://www.store.example/9apps.banner.php")).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).placeholder(R.drawable.icon_load_onfail)).into(mHeaderImage);

        if (mToolbarView != null)
            mToolbarView.setTitle("Apps You May Like");
    }

    public static NineAppFragment newInstance()
    {

        // The arguments bundle is empty; the fragment takes no input.
        Bundle args = new Bundle();
        NineAppFragment fragment = new NineAppFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 请求 nineApp 应用列表
     **/
    private void sendRequest()
    {
        // Collects language, network class, IP, sid, API level and operator on an IO thread,
        // stores them in requestData, signs them, and emits the object once.
        Observable.create(new ObservableOnSubscribe<RequestData>()
        {
            @Override public void subscribe(ObservableEmitter<RequestData> e) throws Exception
            {
                // Stored in the field, not just emitted, because download links built later read
                // these same values.
                requestData = new RequestData();

                requestData.setLangCode(Locale.getDefault().getLanguage());
                requestData.setNet(InfoUtil.getNetworkClass(getActivity()));
                requestData.setIp(InfoUtil.getIp());
                requestData.setSid(InfoUtil.getIMEI(getActivity()));
                requestData.setApiLvel(String.valueOf(Build.VERSION.SDK_INT));
                requestData.setOperator(InfoUtil.getOperator(getContext()));
                // The sign is computed from the fields set above, so this step must come after
                // them.
                requestData.setSign(getNineAppsSign(requestData));
                e.onNext(requestData);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<RequestData>()
                {
                    @Override public void onSubscribe(Disposable d)
                    {

                    }

                    // The parameter shadows the field but is the same object. The list response is
                    // switched to the main thread because mTopicObserver updates the adapter.
                    @Override public void onNext(RequestData requestData)
                    {
                        httpService.getNineAppList("YOUR_PARTNER_ID",requestData.getLangCode(), requestData.getIp(), requestData.getNet(),
                                requestData.getSid(), requestData.getApiLvel(), requestData.getSign(),requestData.getOperator()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(mTopicObserver);
                    }

                    @Override public void onError(Throwable e)
                    {

                    }

                    @Override public void onComplete()
                    {

                    }
                });
    }

    /**
     * Holds the device values shared by the list request and by download links. sign is filled
     * only for the list request.
     */
    private class RequestData
    {
        String langCode;
        String net;
        String ip;
        String sid;
        String apiLvel;
        String sign;
        String operator;
        String publishId;

        public RequestData()
        {

        }

        public String getLangCode()
        {
            return langCode;
        }

        public String getNet()
        {
            return net;
        }

        public String getIp()
        {
            return ip;
        }

        public String getSid()
        {
            return sid;
        }

        public String getApiLvel()
        {
            return apiLvel;
        }

        public String getSign()
        {
            return sign;
        }

        public String getOperator()
        {
            return operator;
        }

        public String getPublishId()
        {
            return publishId;
        }

        public void setLangCode(String langCode)
        {
            this.langCode = langCode;
        }

        public void setNet(String net)
        {
            this.net = net;
        }

        public void setIp(String ip)
        {
            this.ip = ip;
        }

        public void setSid(String sid)
        {
            this.sid = sid;
        }

        public void setApiLvel(String apiLvel)
        {
            this.apiLvel = apiLvel;
        }

        public void setSign(String sign)
        {
            this.sign = sign;
        }

        public void setOperator(String operator)
        {
            this.operator = operator;
        }

        public void setPublishId(String publishId)
        {
            this.publishId = publishId;
        }
    }

    /**
     * Reports a custom key-value analytics event with the package name under APP_ID. Any exception
     * is caught, so a reporting failure doesn't stop the download loop or click handler that
     * called it.
     */
    private void sendTencent9AppsDownloadClick(String pkgName)
    {
        try
        {
            Properties prop = new Properties();
            prop.setProperty("APP_ID", pkgName);
            StatService.trackCustomKVEvent(AppApplication.getContext(),
                    "ACM_9APP_Download_Click", prop);
        }
        catch (Exception e)
        {
            Monolith.throwablePrintStackTrace(e);
        }
    }

    /**
     * Builds the list observer only once; later calls keep the existing instance.
     */
    private void setCallBack()
    {
        if(mTopicObserver == null)
        {
            mTopicObserver = new Observer<NineAppModel>()
            {
                @Override
                public void onSubscribe(Disposable d)
                {

                }

                @Override
                public void onNext(NineAppModel Bean)
                {
                    // Only a response with code 200 and non-null data and app list updates the
                    // adapter; any other response leaves the shown list unchanged.
                    if (Bean.getCode() == 200 && Bean.getData() != null && Bean.getData().getApps() != null)
                    {
                        // Caps the list at the first ten entries. A 25-entry response shows
                        // entries 0 through 9, and a response of ten or fewer is shown whole.
                        if(Bean.getData().getApps().size() > 10)
                        {
                            List<NineAppModel.DataBean.AppsBean> tempList = new ArrayList<>();
                            for (int i = 0 ; i < 10; i++)
                                tempList.add(Bean.getData().getApps().get(i));
                            mAdapter.setDataList(tempList);
                        }
                        else
                            mAdapter.setDataList(Bean.getData().getApps());
                    }
                }

                @Override
                public void onError(Throwable e)
                {

                }

                @Override
                public void onComplete()
                {

                }
            };
        }
    }

    private void startDownlaod() {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Keeps its own copy of the app entries and binds each one to an ItemSectionView row. Clicks
     * find their entry through view ids set to the row position.
     */
    private class MyAdapter extends RecyclerView.Adapter
    {
        private List<NineAppModel.DataBean.AppsBean> dataList = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            ItemSectionView sectionView = new ItemSectionView(getContext(), 1002);
            ItemHolder holder = new ItemHolder(sectionView);
            return holder;
        }

        /**
         * Stores the position as the row id and the download-button id, so the handlers below can
         * look up the entry with v.getId(). Both the button and the whole row queue the same
         * download, show the toast and log the analytics event.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            ((ItemHolder) holder).itemSectionView.setId(position);
            ((ItemHolder) holder).itemSectionView.setDownloadButtonId(position);
            ((ItemHolder) holder).itemSectionView.update(dataList.get(position));
            ((ItemHolder) holder).itemSectionView.overrideDownloadButtonClick(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // A null item (an empty field, or no link yet) ends the click without a toast.
                    DownloadItem item = appBean2DownloadItem(dataList.get(v.getId()));
                    if (item == null)
                        return;
                    DownloadService.intentDownload(getActivity(), item);
                    Toast.makeText(getActivity(), getString(R.string.download_start_hint), Toast.LENGTH_SHORT).show();
                    sendTencent9AppsDownloadClick(dataList.get(v.getId()).getPackageName());
                }
            });
            ((ItemHolder) holder).itemSectionView.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {

                    DownloadItem item = appBean2DownloadItem(dataList.get(v.getId()));
                    if (item == null)
                        return;
                    DownloadService.intentDownload(getActivity(), item);
                    Toast.makeText(getActivity(), getString(R.string.download_start_hint), Toast.LENGTH_SHORT).show();
                    sendTencent9AppsDownloadClick(dataList.get(v.getId()).getPackageName());
                }

            });

        }

        @Override
        public int getItemCount()
        {
            return dataList.size();
        }

        /**
         * Returns null outside 0..size-1 instead of throwing; for example, getItem(10) on a
         * ten-entry list returns null.
         */
        public NineAppModel.DataBean.AppsBean getItem(int position)
        {
            if(position < 0 || position >= dataList.size())
            {
                return null;
            }
            return dataList.get(position);
        }

        /**
         * Copies the given entries into the adapter's own list, so later changes to the caller's
         * list have no effect here, then redraws every row.
         */
        public void setDataList(List<NineAppModel.DataBean.AppsBean> dataList)
        {
            this.dataList.clear();
            this.dataList.addAll(dataList);
            notifyDataSetChanged();
        }

    }


    /**
     * Keeps the row view typed as ItemSectionView. The cast holds because onCreateViewHolder only
     * creates that view type.
     */
    private class ItemHolder extends RecyclerView.ViewHolder
    {

        ItemSectionView itemSectionView;

        public ItemHolder(View itemView)
        {
            super(itemView);
            itemSectionView = (ItemSectionView) itemView;
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The isRegistered check prevents the exception EventBus throws when the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy()
    {
        // Unregisters before super.onDestroy so that no toolbar event reaches a destroyed
        // fragment.
        if (EventBus.getDefault().isRegistered(this))
        {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Rebuilds the whole layout and sends a new list request each time the view is created,
        // then wraps the layout for swipe-to-close.
        initViews();
        return attachToSwipeBack(mLayout);
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed event)
    {
        // Every registered fragment receives toolbar events, so only the top fragment acts, and
        // only for this request code.
        if (this == getTopFragment())
        {
            if(event.requestCode == 15001 )
            {
                _mActivity.onBackPressed();
            }
        }
    }
}
