/*
 * Shows a category list for one content type: a toolbar titled by that type above a vertical
 * RecyclerView that is filled from a single category request. onCreateView builds the views, then
 * chooses the response callback, then sends the request, so the adapters and mSubscriber exist
 * before a result can arrive. In "modscate" mode a games/apps selector is added and two adapters
 * are kept; the callback fills both and attaches the one that matches modsSubType. For the other
 * types a single adapter receives the matching list from the response. EventBus delivers toolbar
 * back presses and a sticky download-count badge while the fragment is registered.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.R;
import net.telretec.event.DownloadCountEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.listener.OnItemSelectedListener;
import net.telretec.model.CateModel;
import net.telretec.model.HomePageData;
import net.telretec.views.adapter.CategoryRvAdapter;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.views.view_parts.TypeSelectView;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.subscribers.ProgressSubscriber;
import net.telretec.web_service.subscribers.SubscriberOnNextListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryFragment extends SupportFragment{

    private LinearLayout mLayout;
    private ToolbarView mToolbarView;
    private String mType;
    /**
     * Key used both for the arguments bundle and for saved instance state, so the type survives
     * recreation.
     */
    private static final String ARGS_TYPE="args_type";
    private RecyclerView mRecyclerView;

    /**
     * The type is written to the arguments and also straight into mType, which initView reads;
     * after the system recreates the fragment, onCreate restores mType from saved state instead.
     */
    public static CategoryFragment newInstance(String type){
        Bundle args=new Bundle();
        CategoryFragment fragment=new CategoryFragment();
        args.putString(ARGS_TYPE,type);
        fragment.setArguments(args);
        fragment.mType=type;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order is required: initView creates the adapters that the callback writes into, and
        // setCallBack must assign mSubscriber before sendRequest wraps it.
        initView();
        setCallBack();
        sendRequest();
        return mLayout;
    }

    private void initView(){
        mLayout=new LinearLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.VERTICAL);

        mToolbarView=new ToolbarView(getContext());
        mToolbarView.build(1);
        String title="";
        // A type outside these four cases leaves the title as an empty string.
        switch (mType){
            case "games":
                title=getString(R.string.gamescate);
                break;
            case "apps":
                title=getString(R.string.appscate);
                break;
            case "books":
                title=getString(R.string.bookscate);
                break;
            case "modscate":
                title = getString(R.string.popularCate);
                break;
        }
        mToolbarView.setTitle(title);
        mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(),R.color.text_color_night));
        mLayout.addView(mToolbarView);

        // Only in "modscate" mode is the selector inserted, between the toolbar and the list.
        if(mType.equals("modscate")){
            initSelectView();
        }

        mRecyclerView=new RecyclerView(getContext());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        // Outside "modscate" the adapter is keyed by the type string itself. In "modscate" the
        // games adapter is attached first, which matches the default modsSubType, and
        // mSecondAdapter holds apps until the second tab is chosen.
        if(!mType.equals("modscate")){
            mCategoryRvAdapter = new CategoryRvAdapter(getContext(), mType);
        }else{
            mCategoryRvAdapter = new CategoryRvAdapter(getContext(),MODS_TYPE_GAMES);
            mSecondAdapter = new CategoryRvAdapter(getContext(),MODS_TYPE_APPS);
        }
        mRecyclerView.setAdapter(mCategoryRvAdapter);
        mLayout.addView(mRecyclerView);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus rejects registering the same subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }

        // Restores the type when the system recreates the fragment through its default
        // constructor, where the direct assignment in newInstance does not happen; null or empty
        // saved values are ignored.
        if(savedInstanceState!=null){
            if(!TextUtils.isEmpty(savedInstanceState.getString(ARGS_TYPE))){
                mType=savedInstanceState.getString(ARGS_TYPE);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(ARGS_TYPE,mType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private SubscriberOnNextListener<CateModel> mSubscriber;
    private CategoryRvAdapter mCategoryRvAdapter;
    private final String MODS_TYPE_APPS = "apps";
    private final String MODS_TYPE_GAMES = "games";
    /**
     * Current sub-tab in "modscate" mode, read by the callback to decide which adapter to attach
     * once data arrives.
     */
    private String modsSubType = MODS_TYPE_GAMES;
    private CategoryRvAdapter mSecondAdapter;
    /**
     * Last response; stays null until the first successful "modscate" response, so the selector
     * handlers can tell whether a new request is needed.
     */
    private CateModel mCateModel;

    private void initSelectView(){
        TypeSelectView typeSelectView = new TypeSelectView(getContext());
        typeSelectView.setTypeOne(getString(R.string.games_noun));
        typeSelectView.setTypeTwo(getString(R.string.apps_noun));
        typeSelectView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onFirstSelected() {
                modsSubType = MODS_TYPE_GAMES;
                // Both handlers test the cached apps list. When it is non-empty the adapters are
                // already filled and only the attached adapter changes; otherwise a new request is
                // sent, and the callback attaches the adapter for the modsSubType just set.
                if(mCateModel != null && mCateModel.getApps().size() > 0){
                    mRecyclerView.setAdapter(mCategoryRvAdapter);
                }else{
                    sendRequest();
                }
            }

            @Override
            public void onSecondSelected() {
                modsSubType = MODS_TYPE_APPS;
                if(mCateModel != null && mCateModel.getApps().size() > 0){
                    mRecyclerView.setAdapter(mSecondAdapter);
                }else{
                    sendRequest();
                }
            }
        });
        mLayout.addView(typeSelectView);
    }

    private void sendRequest(){
        // Every call issues a fresh request; the current mSubscriber is wrapped in a new
        // ProgressSubscriber together with the context.
        HttpMethods.getInstance().getCate(new ProgressSubscriber<>(mSubscriber,getContext()));
    }


    private void setCallBack(){
        if(mType.equals("modscate")){
            // The null check keeps the first listener if setCallBack runs again.
            if(mSubscriber==null){
                mSubscriber=new SubscriberOnNextListener<CateModel>() {
                    @Override
                    public void onNext(CateModel cateModel) {
                        mCateModel = cateModel;
                        // Both adapters are refilled on each response before one is reattached, so
                        // switching tabs later needs no request.
                        mCategoryRvAdapter.setData(cateModel.getGames());
                        mSecondAdapter.setData(cateModel.getApps());
                        switch (modsSubType){
                            case MODS_TYPE_APPS:
                                mRecyclerView.setAdapter(mSecondAdapter);
                                break;
                            case MODS_TYPE_GAMES:
                                mRecyclerView.setAdapter(mCategoryRvAdapter);
                                break;
                        }

                    }
                };
            }
        }else{
            if(mSubscriber==null){
                mSubscriber=new SubscriberOnNextListener<CateModel>() {
                    @Override
                    public void onNext(CateModel cateModel) {
                        // For example, mType "books" copies getBooks(). If the copied list is
                        // empty, setData is skipped and the adapter keeps whatever it showed
                        // before.
                        List<HomePageData.DataBean> dataBeanList = new ArrayList<>();
                        if(cateModel == null)return;
                        switch (mType){
                            case "apps":
                                dataBeanList.addAll(cateModel.getApps());
                                break;
                            case "books":
                                dataBeanList.addAll(cateModel.getBooks());
                                break;
                            case "games":
                                dataBeanList.addAll(cateModel.getGames());
                                break;
                        }
                        if(dataBeanList.size()>0){
                            mCategoryRvAdapter.setData(dataBeanList);
                        }
                    }
                };
            }
        }
    }

    @Subscribe
    public void onIconBackPressed(OnToolbarPressed eventTag){
        // Every registered fragment receives the same event, so only the topmost one reacts, and
        // only to request code 15001.
        if(this!=getTopFragment())return;
        if(eventTag.requestCode==15001){
            _mActivity.onBackPressed();
        }
    }

    /**
     * The subscription is sticky, so the latest count is delivered as soon as the fragment
     * registers. It runs on the main thread because it touches a view. The null check matters
     * because registration in onCreate happens before onCreateView creates mToolbarView.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    public void renewCount(DownloadCountEvent eventTag){
        if(mToolbarView!=null){
            mToolbarView.setNewMessage(eventTag.getCount());
        }
    }
}
