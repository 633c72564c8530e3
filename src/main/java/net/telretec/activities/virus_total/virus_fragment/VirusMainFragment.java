/*
 * Lists the apps recorded in the local download database so the user can open a virus scan report
 * for any of them. onCreate registers on the EventBus and reads the rows on an IO thread. On the
 * main thread it turns each row into an InstalledAppInfo, appends it to datalist and hands that
 * list to the recycler view. A row click posts a ReportEvent carrying a new VirusReportFragment,
 * and this fragment's own subscriber starts it. The loader and the click listener share datalist,
 * so recycler positions are its indices.
 */
package net.telretec.activities.virus_total.virus_fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import net.telretec.activities.virus_total.virus_util.InstalledAppInfo;
import net.telretec.activities.virus_total.virus_util.ReportEvent;
import net.telretec.activities.virus_total.virus_view.VirusRecyclerView;
import net.telretec.database.DBHelper;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.BaseItem;
import net.telretec.util.Constant;
import net.telretec.views.view_parts.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VirusMainFragment extends SupportFragment {
    private LinearLayout mLayout;
    private VirusRecyclerView virusRecyclerView;
    private ToolbarView mToolbarView;
    private List<InstalledAppInfo> datalist = new ArrayList<>();
    private TextView specialCase, specialHint;

    /**
     * Adds the toolbar as the first child of mLayout, so initView must create mLayout before
     * calling this. The title is white only when Constant.NIGHT_MODE is set.
     */
    private void initToolbar() {
        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(6);
        mToolbarView.setToolbarTitle(getActivity().getString(R.string.Virus_Scan));
        if (Constant.NIGHT_MODE) {
            mToolbarView.setToolbarTitleTextColor(Color.WHITE);
        }
        mLayout.addView(mToolbarView);
    }


    /**
     * Builds the screen in code; onCreateView then returns mLayout. Children are added as toolbar,
     * empty-state text, list, which is their top-to-bottom order in the vertical layout. The
     * empty-state text starts GONE, so only the list shows unless the load finds no rows.
     */
    private void initView() {
        mLayout = new LinearLayout(getActivity());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.VERTICAL);
        initToolbar();
        virusRecyclerView = new VirusRecyclerView(getActivity());
        specialCase = new TextView(getActivity());
        specialCase.setText(getActivity().getString(R.string.No_Application_Installed_from_ACMarket));
        specialCase.setTextSize(15);
        specialCase.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        specialCase.setGravity(Gravity.CENTER);
        specialCase.setTextColor(ContextCompat.getColor(getActivity(), R.color.TextColorGry));
        specialCase.setVisibility(View.GONE);
        mLayout.addView(specialCase);
        virusRecyclerView.addOnCheckClickerListener(new VirusRecyclerView.OnCheckClickerListener() {
            @Override
            public void onCheckClick(int position) {
                // The position indexes datalist, which is the list the recycler view was given.
                // The url is the one extracted in onNext, or null if the row had none.
                String urlTemp = datalist.get(position).getUrl();
                String namxx = datalist.get(position).getAppname();
                Log.e("name:",namxx);
                sendFirebaseVirusEvent(datalist.get(position).getAppId());
                // This is posted on the main thread, and EventBus's default delivery mode runs
                // startSingleFragment synchronously here.
                EventBus.getDefault().post(new ReportEvent(VirusReportFragment.newInstance(urlTemp, namxx)));
            }
        });
        mLayout.addView(virusRecyclerView);
    }

    private void sendFirebaseVirusEvent(String id) {
        Bundle params = new Bundle();
        params.putString("APP_ID",id);
        AppApplication.getFirebaseAnalytics().logEvent("ACM_Virus_Scan",params);
    }

    public static VirusMainFragment newInstance() {
        Bundle args = new Bundle();
        VirusMainFragment fragment = new VirusMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids a second registration, which EventBus rejects with an exception.
        // onDestroy removes the registration.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // The subscribe body runs once per onCreate on an IO scheduler thread and emits a single
        // list. The observer receives it on the main thread, where views may be changed.
        Observable.create(new ObservableOnSubscribe<List<BaseItem>>() {

            @Override
            public void subscribe(ObservableEmitter<List<BaseItem>> e) throws Exception {
                DBHelper dbHelper = new DBHelper(getActivity());
                List<BaseItem> list = new ArrayList<>();
                list.clear();
                list.addAll(dbHelper.getDownloadedList());
                e.onNext(list);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseItem>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<BaseItem> itemList) {
                        // Maps each row's name, icon url and seller, and its file id as appId.
                        // Rows are appended to datalist and never replace existing entries.
                        for (int i = 0; i < itemList.size(); i++) {
                            InstalledAppInfo installedAppInfo = new InstalledAppInfo();
                            installedAppInfo.setAppname(itemList.get(i).getName());
                            installedAppInfo.setIconurl(itemList.get(i).getIconUrl());
                            installedAppInfo.setSeller(itemList.get(i).getSeller());
                            installedAppInfo.setAppId(itemList.get(i).getFileId());
                            if (itemList.get(i).getUrl() !=null && !itemList.get(i).getUrl().isEmpty()){
                                String urlTemp;
                                if (itemList.get(i).getUrl().contains("&link=")){
                                    urlTemp = itemList.get(i).getUrl().split("&link=")[1];
                                }else {
                                    urlTemp =itemList.get(i).getUrl();
                                }
                                Log.e("urlTemp:",urlTemp);
                                installedAppInfo.setUrl(urlTemp);
                            }
                            datalist.add(installedAppInfo);
                        }
                        // virusRecyclerView and specialCase are created in onCreateView, so this
                        // code needs that to have run before the result arrives.
                        virusRecyclerView.setData(datalist);
                        if (datalist.size() == 0) {
                            specialCase.setVisibility(View.VISIBLE);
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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        return mLayout;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Subscribe
    public void pressBackIcon(OnToolbarPressed pressed) {
        // Every registered fragment receives this event. This one acts only when it is the top
        // fragment and the request code is 15001; otherwise it ignores the event.
        if (this == getTopFragment() && pressed.requestCode == 15001) {
            _mActivity.onBackPressed();
        }
    }

    @Subscribe
    public void startSingleFragment(ReportEvent reportEvent) {
        // Every registered subscriber gets the ReportEvent. Only a fragment whose user-visible
        // hint is set starts the target, so hidden instances do not push another copy.
        if (getUserVisibleHint()) {
            start(reportEvent.targetFragment);
        }
    }

}
