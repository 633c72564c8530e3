/*
 * Builds the account tab in code: a scroll view that holds a header showing sign-in state, a
 * three-column grid of function buttons built from a menu list, and a list of arrow-style entries.
 * The grid's menu comes from a JSON copy kept in shared preferences while it is under a day old,
 * and from the server otherwise. Both paths end in setDataToAdapter, which parses on an io thread
 * and hands the buttons to the grid on the main thread. A Firebase auth listener keeps the header
 * and the local wish list in step with sign-in, and signing out wipes the wish list, coupons and
 * VIP ticket state. A VIP check started from onCreateView rewrites or removes the stored ticket,
 * and a sticky EventBus event switches the VIP labels on.
 */
package net.telretec.fragments;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

import hooks.Monolith;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.activities.FileCleanActivity;
import net.telretec.activities.LoginActivity;
import net.telretec.activities.coupon_activity.UsersCouponActivity;
import net.telretec.activities.virus_total.VirusTotalActivity;
import net.telretec.auth.Auth;
import net.telretec.database.CouponDBHelper;
import net.telretec.database.DBHelper;
import net.telretec.event.StartBrotherEvent;
import net.telretec.event.VipLoginEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.BaseItem;
import net.telretec.model.FavoriteModel;
import net.telretec.model.FunctionButton;
import net.telretec.model.HttpResult;
import net.telretec.model.MenuModel;
import net.telretec.model.VersionCheckModel;
import net.telretec.model.VipVerifyResult;
import net.telretec.util.Constant;
import net.telretec.util.FileUtil;
import net.telretec.util.InfoUtil;
import net.telretec.util.JsonUtility;
import net.telretec.util.SNS_kit.FaceBookLoginUtil;
import net.telretec.util.SNS_kit.GoogleLoginUtil;
import net.telretec.util.SNS_kit.TwitterLoginUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.TimeUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.AcFucGridRvAdapter;
import net.telretec.views.adapter.AcFucListAdapter;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.dialogs.UpdateDialog;
import net.telretec.views.view_sections.AccountHeaderView;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.subscribers.ProgressSubscriber;
import net.telretec.web_service.subscribers.SubscriberOnNextListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("ConstantConditions")
public class AccountPagerFragment extends SupportFragment {

    /**
     * Shown while the user's online favorites load. It is created in initDialog, shown when the
     * favorite request subscribes, and dismissed by that observer or by renewDatabase once the
     * rows are written.
     */
    private LoadingDialog mLoadingDialog;

    //local wish list database
    private DBHelper mDBHelper;


    /**
     * Grid adapter that only setDataToAdapter fills. Click handling reads each item's function id
     * back from it by position.
     */
    private AcFucGridRvAdapter mFucGridRvAdapter;
    /**
     * List adapter whose VIP label is set by initListFuncView from Constant.HAS_TICKET, reset by
     * cleanData and switched on by LoginEvent.
     */
    private AcFucListAdapter mAcFucListAdapter;

    /**
     * mLayout is the only child of mContainer and stacks header, grid and list vertically in the
     * order initView adds them.
     */
    private LinearLayout mLayout;
    /**
     * Root view returned from onCreateView. It is rebuilt each time initView runs.
     */
    private ScrollView mContainer;

    /**
     * Shows the logged-in or logged-out state and carries the logout and login callbacks set in
     * initAccountListeners.
     */
    private AccountHeaderView headerView;

    /**
     * Obtained once in onCreate. initView and verifyVip read it, so onCreate must run before
     * onCreateView, as the fragment lifecycle guarantees.
     */
    private FirebaseAuth mAuth;
    private FirebaseUser mFirebaseUser;
    /**
     * Kept in a field so the previous listener can be removed before a new one is added, and
     * removed for good in onDestroy.
     */
    private FirebaseAuth.AuthStateListener mAuthStateListener;

    //===== observers
    private Observer<HttpResult<FavoriteModel>> userFavoriteObserver;
    /**
     * Created once by setMenuCallback and reused for every menu request. Each successful result is
     * cached and then loaded into the grid.
     */
    private Observer<HttpResult<MenuModel>> menuObserver;
    /**
     * Wrapped in a new ProgressSubscriber for each update check. setUpVersionCheckCallBack must
     * have run first so it is not null.
     */
    private SubscriberOnNextListener<VersionCheckModel> versionObserver;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them from
     * saved state.
     */
    public AccountPagerFragment() {
    }

    /**
     * Attaches an empty arguments Bundle; nothing here reads any arguments.
     */
    public static AccountPagerFragment newInstance() {

        Bundle args = new Bundle();

        AccountPagerFragment fragment = new AccountPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Null checks let onCreate reuse the helper and the auth instance if they were already
        // set.
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(getContext());
        }

        //auth
        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // onCreateView can run more than once for the same instance, and EventBus throws if an
        // object registers twice, so registration is skipped when already in place.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initView must come before verifyVip and relies on mAuth from onCreate. initDialog runs
        // after it, so mLoadingDialog exists only once onCreateView returns.
        initView();
        initDialog();
        verifyVip();
        return mContainer;
    }

    /**
     * Sign-in happens in LoginActivity, and the auth listener skips updates while
     * getUserVisibleHint is false, so the logged-in header is refreshed each time this fragment
     * becomes visible. The logged-out view is not set here.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        if(mAuth != null){
            if(mAuth.getCurrentUser() != null){
                headerView.setLoggedInView(mAuth.getCurrentUser());
            }
        }
    }

    //***** custom methods *****//

    //inti dialogs
    private void initDialog(){
        // Cancelable, so the user can dismiss the dialog while favorites are still loading.
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.setCancelable(true);
    }

    private void initView(){
        mContainer = new ScrollView(getContext());
        // The ScrollView fills the parent's width and wraps its height, so the whole page scrolls
        // as one.
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mContainer.setNestedScrollingEnabled(true);
        }

        mLayout = new LinearLayout(getContext());
        mLayout.setClickable(true);
        mLayout.setFocusable(true);
        mLayout.setFocusableInTouchMode(true);
        mLayout.requestFocus();

        mLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        mLayout.setOrientation(LinearLayout.VERTICAL);

        //header view
        headerView = new AccountHeaderView(getContext());

        // Sets the first header state from the current user; later changes arrive through the auth
        // listener and onSupportVisible.
        if (mAuth.getCurrentUser() != null) {
            headerView.setLoggedInView(mAuth.getCurrentUser());
        } else {
            headerView.setLoggedOutView();
        }


        // The order of the addView calls sets the vertical order: header, then grid, then list.
        mLayout.addView(headerView);


        //func recycler view
        mLayout.addView(initGridFuncView());


        //list func
        mLayout.addView(initListFuncView());

        mContainer.addView(mLayout);

        //add account listener
        initAccountListeners();

        //设置获取用户信息监听
        setUserDataCallback();


       //获取后台菜单列表
        int updateTime = SharedUtil.getInt(getContext(),"MENU_UPDATE_TIME");

        if(updateTime >= 0 && (TimeUtil.getTimeStamp() - updateTime) <= Constant.ONE_DAY_PERIOD){
            //是在一天之内，进行本地字段获取
            sendLocalListRequest();
        }else{
            //不在一天之内，直接联网获取
            setMenuCallback();
            // setMenuCallback must run first so the observer passed to getMenuList is not null.
            sendMenuListRequest();
        }
    }

    //设置网络列表监听
    private void setMenuCallback(){

        if(menuObserver == null){

            menuObserver = new Observer<HttpResult<MenuModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(HttpResult<MenuModel> value) {

                    // On success the data is stored as JSON and the time is recorded, so the next
                    // view creation within a day reads it locally. A failed request leaves both
                    // the cached JSON and the time as they were.
                    if(value != null){
                        String jsonList = JsonUtility.ObjToJson(value.getData());

                        //转json存入本地
                        SharedUtil.putString(AppApplication.getContext(),"USER_MENU_LIST_JSON",jsonList);

                        //成功后更新上次更新时间
                        SharedUtil.putInt(AppApplication.getContext(),"MENU_UPDATE_TIME",TimeUtil.getTimeStamp());


                        //进行装载
                        setDataToAdapter(jsonList);
                    }
                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            };
        }

    }

    //发送网络请求
    private void sendMenuListRequest(){
        // The response is delivered to menuObserver, which caches it and calls setDataToAdapter.
        HttpMethods.getInstance().getMenuList(menuObserver);
    }

    //本地存储获取网页的列表
    private void sendLocalListRequest(){
        // Preferences are read on an io thread and the result is delivered on the main thread.
        // RxJava 2 rejects a null onNext value, so an empty cache is signalled with the literal
        // string "null" instead.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                //本地获取列表
                String jsonList = SharedUtil.getString(getContext(),"USER_MENU_LIST_JSON","");
                //本地有列表
                if(!TextUtils.isEmpty(jsonList)){
                    e.onNext(jsonList);
                }else{
                    //本地没有列表
                    e.onNext("null");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        // A cached JSON that is itself exactly "null" also takes the network path.
                        if(value.equals("null")){
                            //本地没有列表，直接去请求网络列表
                            setMenuCallback();
                            sendMenuListRequest();
                        }else{
                            //直接装载数据
                            setDataToAdapter(value);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    //将JSON转为对象，并且赋值给Adapter
    private void setDataToAdapter(final String json){
        // Parses the menu on an io thread, puts a static coupon entry first and wraps every entry
        // in a FunctionButton. For example, a menu of 3 items gives 4 buttons with the coupon at
        // position 0. A null model or an empty list emits nothing, so the grid keeps what it
        // already shows.
        Observable.create(new ObservableOnSubscribe<List<FunctionButton>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FunctionButton>> e) throws Exception {
                MenuModel menuModel = JsonUtility.JsonToObj(MenuModel.class,json);

                if(menuModel != null){
                    if(menuModel.getList().size() > 0){
                        //获取静态优惠券模型
                        MenuModel.MenuItem couponStatic = new MenuModel.MenuItem();
                        couponStatic.setType("static");
                        couponStatic.setTitle("coupon");
                        //放在第一位
                        menuModel.getList().add(0,couponStatic);

                        //处理成实体
                        List<FunctionButton> dataSource = new ArrayList<>();
                        for(int i = 0;i < menuModel.getList().size();i++){
                            // Each FunctionButton is built from its menu item plus the context;
                            // its function id drives the click switch in initGridFuncView.
                            FunctionButton model = new FunctionButton(menuModel.getList().get(i),getContext());
                            dataSource.add(model);
                        }

                        e.onNext(dataSource);
                    }

                }

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FunctionButton>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FunctionButton> value) {

                        //直接赋值给Adapter
                        mFucGridRvAdapter.setData(value);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //带图标的功能按钮view
    private RecyclerView initGridFuncView(){
        // The adapter is created here, before any data arrives; setDataToAdapter fills it later.
        mFucGridRvAdapter = new AcFucGridRvAdapter(getContext());

        RecyclerView mRecyclerView = new RecyclerView(getContext());

        mRecyclerView.setAdapter(mFucGridRvAdapter);

        mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));


        // Three columns, laid out vertically and not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),3,GridLayoutManager.VERTICAL,false);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);


        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setNestedScrollingEnabled(true);

        // Adding both horizontal and vertical dividers draws lines between the cells in both
        // directions.
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.HORIZONTAL));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));

        //item listener
        mFucGridRvAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object item) {
                // Switches on the id of the clicked item, not on its position. Ids without a case
                // do nothing.
                switch (mFucGridRvAdapter.getItem(position).getFunctionId()){
                    // Id 10 opens the favorites list, and only for a signed-in user; otherwise a
                    // login toast is shown.
                    case 10:
                        //favorite list
                        if(mAuth.getCurrentUser() != null){
                            EventBus.getDefault().post(new StartBrotherEvent(FavoriteListFragment.newInstance()));
                        }else{
                            showNeedLoginToast();
                        }
                        break;

                    // Id 11 opens file cleaning without needing sign-in.
                    case 11:
                        //file clean
                        Intent intent = new Intent(getActivity(), FileCleanActivity.class);
                        startActivity(intent);
                        break;

                    // Id 12 opens the virus scan screen and needs a signed-in user.
                    case 12:
                        //virus scanner
                        if(mAuth.getCurrentUser() != null){
                            Intent vt = new Intent(getActivity(), VirusTotalActivity.class);
                            startActivity(vt);
                        }else{
                            showNeedLoginToast();
                        }
                        break;

                    // Id 13 uses a URL taken from the server menu. If the URL starts with the
                    // app's own scheme, the scheme-and-URL/ prefix is removed and the rest opens
                    // in an in-app WebFragment; for example, an address of that form ending in
                    // "page" opens "page". A URL with the scheme but without the URL/ segment is
                    // passed on unchanged. Any other URL goes to an ACTION_VIEW intent, and an
                    // empty URL does nothing.
                    case 13:
                        //后台列表网页
                        String url = mFucGridRvAdapter.getItem(position).getWebUrl();
                        if(!TextUtils.isEmpty(url)){
                            if(url.startsWith("acmarket://")){
                                //应用内网页跳转
                                String replaceUrl = url.replace("acmarket://URL/","");
                                EventBus.getDefault().post(new StartBrotherEvent(WebFragment.newInstance(replaceUrl)));
                            }else{
                                //浏览器跳转
                                Intent mIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                                startActivity(mIntent);
                            }
                        }
                        break;

                    // Id 21 opens the mod request page with a null argument and needs sign-in.
                    case 21:
                        //request a mod
                        if(mAuth.getCurrentUser() != null){
                            EventBus.getDefault().post(new StartBrotherEvent(RequestModFragment.newInstance(null)));
                        }else{
                            showNeedLoginToast();
                        }
                        break;

                    // Id 23 opens the user's coupons and needs sign-in.
                    case 23:
                        //user's coupons
                        if(mAuth.getCurrentUser() != null){
                            Intent intent1 = new Intent(getActivity(), UsersCouponActivity.class);
                            startActivity(intent1);
                        }else{
                            showNeedLoginToast();
                        }
                        break;
                }
            }
        });

        return mRecyclerView;
    }


    //带有箭头的功能按钮view
    private RelativeLayout initListFuncView(){
        // The list adapter is wrapped in a RelativeLayout, which is the view added under the grid.
        mAcFucListAdapter = new AcFucListAdapter(getContext());

        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        layout.setFocusable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout.setNestedScrollingEnabled(true);
        }

        RecyclerView mRecyclerView = new RecyclerView(getContext());

        mRecyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, the outer ScrollView handles all scrolling, so the list
        // scrolls with the page rather than by itself.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),DividerItemDecoration.VERTICAL));

        mRecyclerView.setAdapter(mAcFucListAdapter);

        // The label reflects Constant.HAS_TICKET at the moment the view is built. Later changes
        // come from LoginEvent or cleanData.
        if(Constant.HAS_TICKET){
            mAcFucListAdapter.changeVipText(R.string.you_are_vip);
        }

        //listener
        mAcFucListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object item) {
                // The ids here are 15 to 20 and 24; any other id is ignored.
                switch (mAcFucListAdapter.getItem(position).getFunctionId()){
                    case 15:
                        //website home page
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Id 15 opens the home page in an external browser.
                        intent.setData(Uri.parse("https://www.storefront.example/"));
                        startActivity(intent);
                        break;
                    case 16:
                        //feedback
                        EventBus.getDefault().post(new StartBrotherEvent(WebFragment.newInstance("https://user.storefront.example/feedback")));
                        break;

                    case 17:
                        //settings
                        EventBus.getDefault().post(new StartBrotherEvent(SettingFragment.newInstance()));
                        break;

                    // Id 18 shares plain text with a subject through the system chooser.
                    case 18:
                        //share
                        String shareContent = getString(R.string.acmarket_share_content);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ACMarket");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(sendIntent, "ACMarket"));
                        break;

                    case 19:
                        //translation
                        EventBus.getDefault().post(new StartBrotherEvent(WebFragment.newInstance("https://user.storefront.example/translate")));
                        break;

                    // Id 20 must set versionObserver before sending, because
                    // sendCheckUpdateRequest wraps that field when it is called.
                    case 20:
                       //设置回调
                        setUpVersionCheckCallBack();
                        //check update
                        sendCheckUpdateRequest();
                        break;

                    // Id 24 opens the VIP purchase page for a signed-in user and the login screen
                    // for anyone else.
                    case 24:
                        //vip
                        if(mAuth.getCurrentUser() != null){
                            //跳转vip页面
                            redirectToVipWebsite();

                        }else{
                            Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intentLogin);
                        }
                        break;

                }

            }
        });

        layout.addView(mRecyclerView);

        return layout;
    }

    private void initAccountListeners(){
        //log out listener
        headerView.addLogoutListener(new AccountHeaderView.AccountStatusListener() {
            @Override
            public void doLogOut() {
                // Signs out of each third-party SDK whose provider id appears in the user's
                // provider data. Ids that match no case are skipped.
                List<? extends UserInfo> providerDataList = FirebaseAuth.getInstance().getCurrentUser().getProviderData();
                for(UserInfo info : providerDataList) {
                    Log.d("AccountPager", "providerId: " + info.getProviderId());
                    switch(info.getProviderId()) {
                        case "facebook.com":
                            Log.d("AccountPager", "User is signed in with Facebook");
                            FaceBookLoginUtil mFaceBookLoginUtil =new  FaceBookLoginUtil(getActivity());
                            mFaceBookLoginUtil.signOut();
                            break;
                        case "google.com":
                            Log.d("AccountPager", "User is signed in with Google");
                            new GoogleLoginUtil(getActivity()).signOut();
                            break;
                        case "twitter.com":
                            Log.d("AccountPager", "User is signed in with Twitter");
                            new TwitterLoginUtil(getActivity()).signOut();
                            break;
                    }
                }
                // the app's own account (e-mail) signs out here too, back to the guest account
                Auth.getInstance().doLogout(getActivity(), null, null);
                cleanData();
            }

            @Override
            public void doLogin() {
                // Login happens in a separate activity; the header is refreshed by the auth
                // listener or by onSupportVisible.
                Intent intentLogin = new Intent(getActivity(), LoginActivity.class);
                startActivity(intentLogin);
            }
        });

        //add auth observer
        if (mAuthStateListener != null) {
            mAuth.removeAuthStateListener(mAuthStateListener);
        }
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // Changes that happen while the fragment is not visible to the user are not
                // handled by this listener.
                if (getUserVisibleHint()) {
                    if(firebaseAuth.getCurrentUser() == null){
                        //log out clean data
                        headerView.setLoggedOutView();
                        cleanData();

                    }else{
                        // The header is updated only while the fragment is attached to an
                        // activity; the favorites load goes ahead either way.
                        if(getActivity()!=null){
                            headerView.setLoggedInView(firebaseAuth.getCurrentUser());
                        }
                        //加载用户在线收藏数据
                        loadOnlineUserData();
                    }
                }
            }
        };
        mAuth.addAuthStateListener(mAuthStateListener);

    }

    //获取用户在线数据
    private void loadOnlineUserData(){
        // The request is signed with an MD5 of the uid followed by a fixed key string. If hashing
        // throws, an empty signature is sent.
        String secret = "";
        try {
            secret = StringUtil.md5(mAuth.getUid()+"API_SECRET_PLACEHOLDER");

        }catch (Exception e){
            Monolith.throwablePrintStackTrace(e);

        }
        // Asks for the "list" action with the remaining fields null; the reply goes to
        // userFavoriteObserver.
        HttpMethods.getUserInstance().postFavorite(userFavoriteObserver,mAuth.getUid(),"list",secret,null,null,null);

    }

    //设置获取用户数据的回调
    private void setUserDataCallback(){

        if(userFavoriteObserver == null){
            // Shows the dialog when the request subscribes. A reply with data goes to
            // renewDatabase, which dismisses the dialog after writing; an empty reply or an error
            // dismisses it here.
            userFavoriteObserver = new Observer<HttpResult<FavoriteModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    try {
                        mLoadingDialog.show();

                    } catch (UndeliverableException e) {
                        e.printStackTrace();

                    }
                }

                @Override
                public void onNext(HttpResult<FavoriteModel> value) {
                    if(value != null && value.getData() != null){
                        FavoriteModel favoriteModel = value.getData();

                        //更新本地列表
                        renewDatabase(favoriteModel.getList());
                    } else {
                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                            mLoadingDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                        mLoadingDialog.dismiss();
                    }
                }

                @Override
                public void onComplete() {

                }
            };
        }

    }

    //强制更新本地心愿单数据
    private void renewDatabase(final List<FavoriteModel.ListBean> list) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Each favorite becomes a BaseItem with id, name and icon and is inserted into the
                // wish list table. An empty list emits nothing, so it dismisses the dialog itself
                // instead of leaving that to the observer.
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {

                        BaseItem favoriteItem = new BaseItem();
                        favoriteItem.setFileId(list.get(i).getApp_id());
                        favoriteItem.setName(list.get(i).getApp_name());
                        favoriteItem.setIconUrl(list.get(i).getApp_icon());

                        mDBHelper.insertWishList(favoriteItem);
                    }

                    // The emitted value only signals that the inserts are done; its content is
                    // never read.
                    e.onNext("1");
                } else {
                    mLoadingDialog.dismiss();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String value) {
                        mLoadingDialog.dismiss();

                    }

                    @Override
                    public void onError(Throwable e) {
                        mLoadingDialog.dismiss();

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Wipes all local account state: wish list, coupons, the debug-mode flag, the ticket hash,
     * HAS_TICKET, the ticket file and the VIP label. Logout can run it twice, once directly and
     * once from the auth listener, and each step can safely be repeated.
     */
    private void cleanData(){
        //clean local database
        if (mDBHelper != null){
            mDBHelper.deleteAllWishItems();
        }

        //remove coupons from local database
        if(getContext()!=null){
            CouponDBHelper couponDBHelper = new CouponDBHelper(getContext());
            couponDBHelper.deleteAll();

            SharedUtil.putBoolean(getContext(), "SETTING_KEY_DEBUG_MODEL", false);
            SharedUtil.putString(getContext(), "TICKET_TIME_HASH", "");
            Constant.HAS_TICKET = false;
        }

        //remove ticket in local
        File tikcetFile = new File(Environment.getExternalStorageDirectory().getPath() + "/ACMarket/" +  Constant.VIP_KEY_FILE_NAME);
        if(tikcetFile.exists()){
            tikcetFile.delete();
        }

        //change vip text
        if(mAcFucListAdapter != null){
            mAcFucListAdapter.changeVipText(R.string.become_vip);
        }

    }


    //*****################################################*****//

    //=====checkUpdate=====//
    private void sendCheckUpdateRequest() {

        // getVersionCode returns -1 when the package lookup fails, and that case shows an error
        // toast instead of sending a request.
        int currentVersionCode = getVersionCode();

        if (currentVersionCode != -1) {
            // Sends the version code as a string with the version hash and the channel; the
            // ProgressSubscriber passes the result to versionObserver.
            HttpMethods.getInstance().checkVersionUpdate(
                    new ProgressSubscriber<>(versionObserver,getContext()),
                    String.valueOf(currentVersionCode),
                    InfoUtil.getVersionHash(getActivity()),
                    Constant.channel
            );

        } else {
            Toast.makeText(getContext(), getString(R.string.get_version_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads versionCode from the package info of this app. A NameNotFoundException maps to -1.
     */
    private int getVersionCode() {
        try {
            PackageInfo pInfo = Monolith.getPackageInfo(getActivity().getPackageManager(), getActivity().getPackageName(), 0);
            return pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    //更新按钮的回调
    private void setUpVersionCheckCallBack() {
        // Created once. When the status is 200, should_update 0 shows a "newest version" toast and
        // 1 opens the update dialog with the apk, force flag and log; any other value, such as -1
        // or 2, does nothing. Any other status code shows the error toast.
        if (versionObserver == null) {
            versionObserver = new SubscriberOnNextListener<VersionCheckModel>() {
                @Override
                public void onNext(VersionCheckModel model) {
                    if (model.getStatus().getCode() == 200) {
                        //check code
                        if (model.getData().getShould_update() != -1) {
                            if (model.getData().getShould_update() == 0) {
                                //已经是最新版
                                Toast.makeText(getContext(), getString(R.string.newest_version_hint), Toast.LENGTH_LONG).show();
                            } else if (model.getData().getShould_update() == 1) {
                                //有新版本则弹窗
                                UpdateDialog.create(getContext(), model.getData().getApk(), model.getData().getForce_update(), model.getData().getLog());
                            }
                        }

                    } else {
                        Toast.makeText(getContext(), getString(R.string.get_version_error), Toast.LENGTH_LONG).show();
                    }
                }
            };
        }
    }

    /**
     * Appends the signed-in user's uid as a query parameter. The only caller is id 24, which has
     * already checked for a user.
     */
    private void redirectToVipWebsite(){
        Intent vipIntent = new Intent(Intent.ACTION_VIEW);
        vipIntent.setData(Uri.parse("https://user.storefront.example/vip/buy/?uuid="+mAuth.getCurrentUser().getUid()));
        startActivity(vipIntent);
    }

    //=====vip verification======//
    private void verifyVip(){
        final String verificationHash = SharedUtil.getString(AppApplication.getContext(),"TICKET_TIME_HASH", "");
        final File tikcetFile = new File(Environment.getExternalStorageDirectory().getPath() + "/ACMarket/" +  Constant.VIP_KEY_FILE_NAME);
        if(mAuth.getCurrentUser() != null){

            if(!TextUtils.isEmpty(verificationHash) || tikcetFile.exists()) {
                //有验证过，进行后台验证
                HttpMethods.getUserInstance().checkVipStatus(
                        mAuth.getCurrentUser().getUid(),
                        InfoUtil.getUniqueDeviceID()
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new Observer<HttpResult<VipVerifyResult>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(HttpResult<VipVerifyResult> value) {

                                // A pass needs a non-null reply and data and a status of 200. The
                                // code is the MD5 of deviceId, checkTime, ttl and a key string
                                // joined in that order; for example, device "d", checkTime 5 and
                                // ttl 10 give "d510" followed by the key.
                                if (value != null && value.getData() != null && value.getStatus().getCode() == 200) {
                                    int ttl = value.getData().getExpire();
                                    int checkTime = value.getData().getChecktime();
                                    String deviceId = InfoUtil.getUniqueDeviceID();
                                    //计算校验码
                                    String verificationCode = StringUtil.md5(
                                            deviceId + checkTime + ttl + "VIP_HASH_KEY_PLACEHOLDER"
                                    );

                                    //存本地
                                    SharedUtil.putInt(AppApplication.getContext(), "TICKET_TIME", ttl);
                                    SharedUtil.putInt(AppApplication.getContext(), "TICKET_CHECK_TIME", checkTime);
                                    SharedUtil.putString(AppApplication.getContext(), "TICKET_TIME_HASH", verificationCode);

                                    // Before the data is written to the ticket file, the udid and
                                    // is_vip fields are cleared and the computed code is put in as
                                    // the hash.
                                    value.getData().setUdid(null);
                                    value.getData().setHash(verificationCode);
                                    value.getData().setIs_vip(null);


                                    //生成票据文件
                                    FileUtil.writeFileToLocal(Environment.getExternalStorageDirectory() + "/ACMarket",
                                            Constant.VIP_KEY_FILE_NAME, JsonUtility.ObjToJson(value.getData()));
                                } else {
                                    //验证未通过
                                    tikcetFile.delete();
                                    SharedUtil.putString(AppApplication.getContext(), "TICKET_TIME_HASH", "");
                                }

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            }
        }

    }
    //*****################################################*****//


    private void showNeedLoginToast(){
        // Shown by the grid entries that need a signed-in user.
        Toast.makeText(getContext(),getString(R.string.need_login_to_continue),Toast.LENGTH_LONG).show();
    }

    /**
     * Being sticky, this also receives the last VipLoginEvent posted before registration. It runs
     * on the main thread, so it can update views directly. Non-VIP events are ignored, so
     * resetting the label is left to cleanData.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void LoginEvent(VipLoginEvent loginEvent) {
        if (!loginEvent.isVip()) {
            return;
        }
        if(mAcFucListAdapter != null){
            mAcFucListAdapter.changeVipText(R.string.you_are_vip);
        }
        if(headerView != null){
            headerView.showVipIcon();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the listener and clears the field, and unregisters from EventBus, so neither
        // keeps calling into this fragment after it is destroyed.
        if (mAuth != null && mAuthStateListener != null) {
            mAuth.removeAuthStateListener(mAuthStateListener);
            mAuthStateListener = null;
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
