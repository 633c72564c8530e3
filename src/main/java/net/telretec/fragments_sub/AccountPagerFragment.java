/*
 * Builds the account tab as a scroll view that stacks a login header, a three-column grid of
 * function buttons and a list of function buttons, and routes each tap by its numeric function id
 * to a fragment, an activity, a share chooser or a version check. Login state comes from
 * FirebaseAuth: a state listener swaps the header, downloads the user's favorites into the local
 * wish list on sign-in and wipes local data on sign-out. The grid menu is cached as JSON in shared
 * preferences with a timestamp, so a fresh cache is parsed off the main thread and a stale or
 * empty one triggers a server request whose reply is stored before it is shown. The menu,
 * favorites and version observers are each built lazily once and must exist before the request
 * that receives them.
 */
package net.telretec.fragments_sub;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.activities.FileCleanActivity;
import net.telretec.activities.LoginActivity;
import net.telretec.activities.VirusTotalActivity;
import net.telretec.database.DBHelper;
import net.telretec.event.StartBrotherEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.BaseItem;
import net.telretec.model.FavoriteModel;
import net.telretec.model.FunctionButton;
import net.telretec.model.HttpResult;
import net.telretec.model.MenuModel;
import net.telretec.model.VersionCheckModel;
import net.telretec.util.Constant;
import net.telretec.util.InfoUtil;
import net.telretec.util.JsonUtility;
import net.telretec.util.SNS_kit.FaceBookLoginUtil;
import net.telretec.util.SNS_kit.GoogleLoginUtil;
import net.telretec.util.SNS_kit.TwitterLoginUtil;
import net.telretec.util.StringUtil;
import net.telretec.util.TimeStampUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.AcFucGridRvAdapter;
import net.telretec.views.adapter.AcFucListAdapter;
import net.telretec.views.view_sections.AccountHeaderView;
import net.telretec.views.view_widgets.LoadingDialog;
import net.telretec.views.view_widgets.UpdateDialog;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.subscribers.ProgressSubscriber;
import net.telretec.web_service.subscribers.SubscriberOnNextListener;

import org.greenrobot.eventbus.EventBus;

public class AccountPagerFragment extends SupportFragment {

    /**
     * Created once in onCreate and shared by the favorites import, which inserts rows, and by
     * cleanData, which deletes every wish item.
     */
    private DBHelper mDBHelper;           // 数据库操作的helper

    private ScrollView mContainer;        // 最外层容器
    private LinearLayout mLayout;
    private AccountHeaderView headerView; // 登录部分

    private AcFucListAdapter mAcFucListAdapter;
    private AcFucGridRvAdapter mFucGridRvAdapter;

    private FirebaseAuth mAuth;
    private FirebaseUser mFirebaseUser;
    private FirebaseAuth.AuthStateListener mAuthStateListener;

    private LoadingDialog mLoadingDialog;   // 登陆LoadingDialog

    /**
     * Built on the first version-check tap and reused afterwards; sendCheckUpdateRequest wraps it
     * in a ProgressSubscriber, so it must be set up first.
     */
    private SubscriberOnNextListener<VersionCheckModel> versionObserver;
    /**
     * Passed to postFavorite by loadOnlineUserData; it is built in initView so that it already
     * exists when the auth listener reacts to a sign-in.
     */
    private Observer<HttpResult<FavoriteModel>> userFavoriteObserver;

    /**
     * The argument bundle is empty, so the fragment takes no parameters from its caller.
     */
    public static AccountPagerFragment newInstance() {

        Bundle args = new Bundle();

        AccountPagerFragment fragment = new AccountPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The null checks keep the existing helper and auth instance if onCreate runs again on the
        // same fragment object.
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(getContext());
        }

        if (mAuth == null) {
            mAuth = FirebaseAuth.getInstance();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The user is read before initView because the header chooses its logged-in or logged-out
        // layout from this field.
        mFirebaseUser = mAuth.getCurrentUser();

        initView();
        initDialog();

        // The ScrollView built in initView is the whole view tree this fragment returns, so no
        // layout resource is inflated.
        return mContainer;
    }


    /**
     * 初始化主要View
     */
    private void initView() {

        // 最外层容器
        mContainer = new ScrollView(getContext());
        mContainer.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mContainer.setNestedScrollingEnabled(true);

        // 主内容容器
        mLayout = new LinearLayout(getContext());
        mLayout.setClickable(true);
        mLayout.setFocusable(true);
        mLayout.setFocusableInTouchMode(true);
        mLayout.requestFocus();
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mLayout.setOrientation(LinearLayout.VERTICAL);

        // 登录头部部分，根据当前登录状态设置样式
        headerView = new AccountHeaderView(getContext());
        // This sets only the starting look; later changes arrive through the auth state listener
        // and setUserVisibleHint.
        if (mFirebaseUser != null) {
            headerView.setLoggedInView(mFirebaseUser);
        } else {
            headerView.setLoggedOutView();
        }

        // 加入
        mLayout.addView(headerView);

        // 加入表格和列表样式的功能列表
        mLayout.addView(initGridFuncView());
        mLayout.addView(initListFuncView());
        mContainer.addView(mLayout);

        // Registers a fresh auth listener on every view creation; onDestroyView removes it and
        // clears the field, so views do not pile up listeners.
        initAccountListeners();
        // Must run before any sign-in callback calls loadOnlineUserData, which hands
        // userFavoriteObserver to the request.
        setUserDataCallback();

        // 一天内使用本地缓存的功能列表,否则从服务器更新
        int timeStamp = SharedUtil.getInt(getContext(), "MENU_UPDATE_TIME");
        // The cache is used only when the stored time is non-negative and no more than
        // Constant.ONE_DAY_PERIOD old. For example, with a stored time T and a current time of T
        // plus exactly the period, the difference equals the period and the cache is still used;
        // one unit later the server is asked. A negative stored time always forces a server
        // request.
        if (timeStamp >= 0 && TimeStampUtil.getTimeStamp() - timeStamp <= Constant.ONE_DAY_PERIOD) {
            sendLocalListRequest();
        } else {
            setMenuCallback();
            sendMenuListRequest();
        }

    }

    /**
     * 初始化网格样式的功能列表
     */
    private RecyclerView initGridFuncView() {

        // The grid adapter is the one that setDataToAdapter fills with the parsed menu buttons.
        mFucGridRvAdapter = new AcFucGridRvAdapter(getContext());

        RecyclerView mRvAcFuchsTypeGrid = new RecyclerView(getContext());
        mRvAcFuchsTypeGrid.setAdapter(mFucGridRvAdapter);
        mRvAcFuchsTypeGrid.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // Three columns laid out vertically; together with the two divider decorations below, each
        // cell gets lines on both axes.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        gridLayoutManager.setAutoMeasureEnabled(true);
        mRvAcFuchsTypeGrid.setLayoutManager(gridLayoutManager);
        mRvAcFuchsTypeGrid.setHasFixedSize(true);
        mRvAcFuchsTypeGrid.setNestedScrollingEnabled(false);
        mRvAcFuchsTypeGrid.setNestedScrollingEnabled(true);
        mRvAcFuchsTypeGrid.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.HORIZONTAL));
        mRvAcFuchsTypeGrid.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));


        //grid
        mFucGridRvAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object data) {

                // The switch reads the function id from the adapter item rather than from the data
                // argument passed to the callback; ids not listed below do nothing.
                int functionId = mFucGridRvAdapter.getItem(position).getFunctionId();
                switch (functionId) {
                    // Favorites list, shown only to a signed-in user; it opens as a sibling
                    // fragment through a StartBrotherEvent posted on the default EventBus.
                    case 10:

                        if (mAuth.getCurrentUser() != null) {
                            EventBus.getDefault().post(new StartBrotherEvent(FavoriteListFragment.newInstance()));
                        } else {
                            showNeedLoginToast();
                        }
                        break;

                    // Opens the request form with a null argument, and only for a signed-in user.
                    case 21:

                        if (mAuth.getCurrentUser() != null) {
                            EventBus.getDefault().post(new StartBrotherEvent(RequestModFragment.newInstance(null)));
                        } else {
                            showNeedLoginToast();
                        }

                        break;

                    // File cleaning is the only grid action here that needs no login.
                    case 11:
                        // clean files
                        Intent intent = new Intent(getActivity(), FileCleanActivity.class);
                        startActivity(intent);
                        break;

                    // The login check is written in the reverse order from the cases above, but
                    // the rule is the same: with no user, only a toast is shown.
                    case 12:

                        if (mAuth.getCurrentUser() == null) {
                            showNeedLoginToast();
                        } else {
                            Intent intent1 = new Intent(getActivity(), VirusTotalActivity.class);
                            startActivity(intent1);
                        }

                        break;

                    // A web button with an empty or null URL is silently ignored; otherwise its
                    // URL opens in a WebFragment.
                    case 13:

                        if (!TextUtils.isEmpty(mFucGridRvAdapter.getItem(position).getWebUrl())) {
                            EventBus.getDefault().post(new StartBrotherEvent(WebFragment.newInstance(mFucGridRvAdapter.getItem(position).getWebUrl())));
                        }

                        break;
                }
            }
        });

        return mRvAcFuchsTypeGrid;
    }

    /**
     * 初始化列表样式的功能列表
     */
    private RelativeLayout initListFuncView() {

        // The list adapter receives no data from this class; only its click handling is set here.
        mAcFucListAdapter = new AcFucListAdapter(getContext());

        RelativeLayout mFuncListContainer = new RelativeLayout(getContext());
        mFuncListContainer.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mFuncListContainer.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mFuncListContainer.setNestedScrollingEnabled(true);

        // The RecyclerView fills its RelativeLayout parent, which wraps its content, so the list
        // height follows its rows inside the outer ScrollView.
        RecyclerView mRvAcFuchsTypeList = new RecyclerView(getContext());
        mRvAcFuchsTypeList.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        linearLayoutManager.setAutoMeasureEnabled(true);
        mRvAcFuchsTypeList.setLayoutManager(linearLayoutManager);
        mRvAcFuchsTypeList.setHasFixedSize(true);
        // Nested scrolling is off, so the outer ScrollView alone scrolls the page while this list
        // lays out at full height.
        mRvAcFuchsTypeList.setNestedScrollingEnabled(false);
        mRvAcFuchsTypeList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));


        mRvAcFuchsTypeList.setAdapter(mAcFucListAdapter);

        // list
        mAcFucListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object data) {

                // The ids handled here (16 to 20) do not overlap the grid's ids; any other id is
                // ignored.
                int functionId = mAcFucListAdapter.getItem(position).getFunctionId();
                switch (functionId) {

                    // Feedback and translation (case 19) open fixed web pages in a WebFragment.
                    case 16:
                        EventBus.getDefault().post(new StartBrotherEvent(WebFragment.newInstance("https://user.storeapp.example/feedback")));
                        break;

                    case 17:
                        EventBus.getDefault().post(new StartBrotherEvent(SettingFragment.newInstance()));
                        break;

                    case 18:
                        String shareContent = getString(R.string.acmarket_share_content);
                        Intent share_intent = new Intent(Intent.ACTION_SEND);//启动分享发送的属性
                        share_intent.setType("text/plain");//分享发送的数据类型
                        share_intent.putExtra(Intent.EXTRA_SUBJECT, "StoreApp");//分享的主题
                        share_intent.putExtra(Intent.EXTRA_TEXT, shareContent);//分享的内容
                        // The chooser is started from the fragment, so the new-task flag is not
                        // needed to launch it, but it is set on the share intent that the chooser
                        // forwards.
                        share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(Intent.createChooser(share_intent, "StoreApp"));//目标应用选择对话框的标题
                        break;

                    case 19:
                        EventBus.getDefault().post(new StartBrotherEvent(WebFragment.newInstance("https://user.storeapp.example/translate")));
                        break;

                    // The callback is built before sending because the request wraps
                    // versionObserver, which stays null until this first call.
                    case 20:
                        setUpVersionCheckCallBack();
                        sendCheckUpdateRequest();
                        break;
                }
            }
        });

        mFuncListContainer.addView(mRvAcFuchsTypeList);

        return mFuncListContainer;
    }

    /**
     * Cancelable, so the user can close the favorites loading dialog before the import finishes.
     */
    private void initDialog() {
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.setCancelable(true);
    }

    /**
     * 初始化账号部分的回调
     */
    private void initAccountListeners() {

        headerView.addLogoutListener(new AccountHeaderView.AccountStatusListener() {
            @Override
            public void doLogOut() {

                // Each linked provider is signed out with its own helper; providers other than
                // Facebook, Twitter and Google are skipped, and local data is cleared afterwards
                // no matter which ones were found.
                List<? extends UserInfo> userInfoList = FirebaseAuth.getInstance().getCurrentUser().getProviderData();
                for (UserInfo info : userInfoList) {
                    Log.d("AccountPager", "providerId: " + info.getProviderId());
                    String loginTypeKey = info.getProviderId();
                    switch (loginTypeKey) {
                        case "facebook.com":
                            Log.d("AccountPager", "User is signed in with Facebook");
                            FaceBookLoginUtil facebookLogin = new FaceBookLoginUtil(getActivity());
                            facebookLogin.signOut();
                            break;
                        case "twitter.com":
                            Log.d("AccountPager", "User is signed in with Twitter");
                            TwitterLoginUtil twitterLogin = new TwitterLoginUtil(getActivity());
                            twitterLogin.signOut();
                            break;
                        case "google.com":
                            Log.d("AccountPager", "User is signed in with Google");
                            GoogleLoginUtil googleLogin = new GoogleLoginUtil(getActivity());
                            googleLogin.signOut();
                            break;
                    }
                }
                cleanData();
            }

            @Override
            public void doLogin() {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });

        // Changes are acted on only while the tab is visible to the user; a change that happens
        // while the tab is hidden is not replayed, although setUserVisibleHint later refreshes the
        // logged-in header.
        mAuthStateListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                if (getUserVisibleHint()) {

                    if (firebaseAuth.getCurrentUser() == null) {
                        headerView.setLoggedOutView();
                        cleanData();
                    } else {
                        // The header is redrawn only while an activity is attached, but the
                        // favorites download starts either way.
                        if (getActivity() != null)
                            headerView.setLoggedInView(firebaseAuth.getCurrentUser());
                        loadOnlineUserData();
                    }
                }
            }
        };
        // The listener stays registered until onDestroyView.
        mAuth.addAuthStateListener(mAuthStateListener);

    }

    // 不清除本地数据库内容,只更新与添加
    private void setUserDataCallback() {
        if (userFavoriteObserver == null) {
            // Built only once, so later calls to this method keep the first observer.
            userFavoriteObserver = new Observer<HttpResult<FavoriteModel>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mLoadingDialog.show();
                }

                @Override
                public void onNext(HttpResult<FavoriteModel> result) {

                    if (result == null || result.getData() == null) {
                        mLoadingDialog.dismiss();
                        return;
                    }

                    // Only the list inside the favorites payload is used; each entry becomes a
                    // wish-list row.
                    FavoriteModel bean = result.getData();
                    // 根据内容更新数据库
                    renewDatabase(bean.getList());

                }

                @Override
                public void onError(Throwable e) {
                    mLoadingDialog.dismiss();
                }

                @Override
                public void onComplete() {

                }
            };
        }
    }

    /**
     * 更新本地数据库
     */
    private void renewDatabase(final List<FavoriteModel.ListBean> listBean) {
        // Database inserts run on the io scheduler and the dialog is closed on the main thread
        // once the single "1" marker arrives; the marker's value itself is never read.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // An empty list writes nothing and emits no item, so the dialog is dismissed
                // directly in this branch instead of in onNext.
                if (listBean.size() > 0) {
                    for (int i = 0; i < listBean.size(); i++) {
                        BaseItem baseItem = new BaseItem();
                        // Only the app id, name and icon are copied from each server entry into a
                        // new BaseItem.
                        baseItem.setFileId(listBean.get(i).getApp_id());
                        baseItem.setName(listBean.get(i).getApp_name());
                        baseItem.setIconUrl(listBean.get(i).getApp_icon());
                        mDBHelper.insertWishList(baseItem);
                    }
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
                    public void onNext(String s) {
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
     * logout时清理数据
     */
    private void cleanData() {
        // Clears every local wish item and turns the debug-mode preference off; it runs both from
        // the header's logout button and from the auth listener when the user becomes null.
        if (mDBHelper != null)
            mDBHelper.deleteAllWishItems();

        SharedUtil.putBoolean(getContext(), "SETTING_KEY_DEBUG_MODEL", false);
    }

    /**
     * Login在线收藏数据载入
     */
    private void loadOnlineUserData() {

        // The request code is an MD5 hash of the Firebase uid joined with a fixed string; if
        // hashing throws, the code stays empty and the request is still sent.
        String userId = mAuth.getUid();
        String code = "";
        try {
            code = StringUtil.md5(userId + "USER_SECRET_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "list" action asks the server for the user's favorites; the three trailing arguments
        // are passed as null for this action.
        HttpMethods.getUserInstance().postFavorite(
                userFavoriteObserver,
                userId,
                "list",
                code,
                null,
                null,
                null);
    }

    /**
     * 向Adapter载入数据
     *
     * @param json 功能列表的json字符串
     */
    private void setDataToAdapter(final String json) {
        // JSON parsing and button creation run on the io scheduler, and the finished list is
        // handed to the grid adapter on the main thread.
        Observable.create(new ObservableOnSubscribe<List<FunctionButton>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FunctionButton>> e) throws Exception {

                MenuModel model = JsonUtility.JsonToObj(MenuModel.class, json);
                // A null model or an empty menu list emits nothing, so the grid keeps whatever
                // data it already had.
                if (model != null && model.getList().size() > 0) {
                    List<FunctionButton> buttonList = new ArrayList<FunctionButton>();
                    for (int i = 0; i < model.getList().size(); i++) {
                        buttonList.add(new FunctionButton(model.getList().get(i), getContext()));
                    }
                    e.onNext(buttonList);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FunctionButton>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FunctionButton> list) {
                        mFucGridRvAdapter.setData(list);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 发送获取功能列表请求的回调
     */
    private Observer<HttpResult<MenuModel>> menuObserver;

    /**
     * menuObserver is null until setMenuCallback has run, so every call site calls that first.
     */
    private void sendMenuListRequest() {
        HttpMethods.getInstance().getMenuList(menuObserver);
    }

    // 从本地获取功能列表
    private void sendLocalListRequest() {
        // Shared preferences are read on the io scheduler; an empty stored JSON string is replaced
        // by the literal "null" so that onNext can tell that no cache exists.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                String localJson = SharedUtil.getString(getContext(), "USER_MENU_LIST_JSON", "");
                if (!TextUtils.isEmpty(localJson)) {
                    e.onNext(localJson);
                    return;
                }
                e.onNext("null");
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String json) {
                        // A missing cache falls back to the server request, the same path used
                        // when the cache is stale.
                        if (!json.equals("null")) {
                            setDataToAdapter(json);
                        } else {
                            setMenuCallback();
                            sendMenuListRequest();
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

    // 保存功能列表的本地数据以及更新本地的时间戳
    private void setMenuCallback() {
        // Created once and reused for every later menu request.
        if (menuObserver == null) {
            menuObserver = new Observer<HttpResult<MenuModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(HttpResult<MenuModel> result) {

                    // A non-null reply is written to preferences together with the current
                    // timestamp before display, which restarts the one-period cache window that
                    // initView checks.
                    if (result != null) {
                        String json = JsonUtility.ObjToJson(result.getData());
                        SharedUtil.putString(AppApplication.getContext(), "USER_MENU_LIST_JSON", json);
                        SharedUtil.putInt(AppApplication.getContext(), "MENU_UPDATE_TIME", TimeStampUtil.getTimeStamp());
                        setDataToAdapter(json);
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

    /**
     * 发送检测版本更新的请求
     */
    private void sendCheckUpdateRequest() {

        // A version code of -1 means the package lookup failed, and then no request is sent and
        // only an error toast is shown.
        int versionCode = getVersionCode();
        if (versionCode != -1) {
            HttpMethods.getInstance().checkVersionUpdate(
                    new ProgressSubscriber<>(versionObserver, getContext()),
                    String.valueOf(versionCode),
                    InfoUtil.getCodeHash(getActivity())
            );
        } else {
            Toast.makeText(getContext(), getString(R.string.get_version_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 设置检测更新的回调函数
     */
    private void setUpVersionCheckCallBack() {
        if (versionObserver == null) {
            // The status code must be 200; should_update -1 shows nothing, 0 shows an up-to-date
            // toast, 1 opens an update dialog carrying the apk, the force flag and the change log,
            // and any other value is ignored.
            versionObserver = new SubscriberOnNextListener<VersionCheckModel>() {
                @Override
                public void onNext(VersionCheckModel model) {

                    if (model.getStatus().getCode() == 200) {
                        if (model.getData().getShould_update() == -1) {
                            return;
                        }

                        if (model.getData().getShould_update() == 0) {
                            // 无须更新
                            Toast.makeText(
                                    getContext(),
                                    getString(R.string.newest_version_hint),
                                    Toast.LENGTH_LONG
                            ).show();
                        } else if (model.getData().getShould_update() == 1) {
                            // 需要更新
                            UpdateDialog.create(
                                    getContext(),
                                    model.getData().getApk(),
                                    model.getData().getForce_update(),
                                    model.getData().getLog()
                            );
                        }
                    } else {
                        // 提示用户获取版本信息出错
                        Toast.makeText(
                                getContext(),
                                getString(R.string.get_version_error),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            };
        }
    }

    /**
     * 获取版本号，失败时返回-1
     */
    private int getVersionCode() {
        // Stays -1 when the package manager cannot find this app's own package, which
        // sendCheckUpdateRequest treats as failure.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Shared by every grid action that needs a signed-in user.
     */
    private void showNeedLoginToast() {
        Toast.makeText(getContext(), getString(R.string.need_login_to_continue), Toast.LENGTH_LONG).show();
    }

    /**
     * Refreshes the logged-in header each time the tab becomes visible with a user present; this
     * covers changes the auth listener ignored while the tab was hidden.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && mAuth != null && mAuth.getCurrentUser() != null) {
            headerView.setLoggedInView(mAuth.getCurrentUser());
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed and cleared here so that the next onCreateView registers exactly
        // one new listener.
        if (mAuth != null && mAuthStateListener != null) {
            mAuth.removeAuthStateListener(mAuthStateListener);
            mAuthStateListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Only delegates to the superclass and adds no behavior of its own.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }
}
