/*
 * Shows a pull-to-refresh list of update entries for installed apps. onCreate prepares the version
 * map and registers on the EventBus, and initViews wires the adapter, row clicks, footer and
 * refresh gesture. loadDataFirstTime collects the installed packages into a "package|version"
 * string and the shared map, gives both to UpdateProvider and starts the spinner. The provider
 * answers through didFinishedLoadingData or didLoadDataFail, which stop the spinner and refill or
 * empty the list. DownloadApk events from the bus replace the row with the same link and rebind
 * only its on-screen child view.
 */
package net.telretec.ui.manager;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.Bind;

import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;
import com.i.core.ui.BindAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.telretec.R;
import net.telretec.base.BaseFragment;
import net.telretec.model.DownloadApk;
import net.telretec.provider.UpdateProvider;
import net.telretec.system.UrlMap;
import net.telretec.system.event.DownloadNumberEvent;
import net.telretec.ui.detail.AppDetailActivity;
import net.telretec.ui.manager.item.ItemDownloadingUpdateView;
import net.telretec.ui.view.listView.AutoLoadListView;
import net.telretec.ui.view.listView.NoticeFootView;

public class UpdateFragment extends BaseFragment implements DataConsumer<List<DownloadApk>> {

    @Bind(R.id.list_view)
    AutoLoadListView mListView;
    @Bind(R.id.ptr)
    SwipeRefreshLayout mPtr;
    BindAdapter<DownloadApk> mAdapter;
    UpdateProvider mProvider;
    /**
     * Maps package name to version name; getInstalledApps fills it and the same map object is
     * handed to UpdateProvider.
     */
    HashMap<String,String> mCurHashMaps;

    @Override
    public int getContentViewResource() {
        return R.layout.fragment_fragment_top;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurHashMaps = new HashMap<>();
        // Registering lets the onEventMainThread methods receive posts on the main thread; the
        // unregister in onDestroy stops delivery to a destroyed fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews() {
        mAdapter = new BindAdapter<DownloadApk>(getActivity()) {
            @Override
            public View newView(LayoutInflater inflater, int position, ViewGroup container) {
                return inflater.inflate(R.layout.item_fragment_downloading_update, container, false);
            }

            @Override
            public void bindView(DownloadApk item, int position, View view) {
                ((ItemDownloadingUpdateView) view).bindItem(item);
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is passed straight to getItem, and the entry's appid builds the
                // detail URL that opens AppDetailActivity.
                UrlMap.startActivityWithUrl(UrlMap.getUrlAppDetail(mAdapter.getItem(position).appInfo.appid), AppDetailActivity.class);
            }
        });
        mListView.setFooterListener(new AutoLoadListView.FooterStateListener() {
            @Override
            public NoticeFootView getEmptyContentFooter() {
                NoticeFootView footView = NoticeFootView.newInstance(getContext());
                footView.setMsgLine2Text(R.string.no_data);
                return footView;
            }

            @Override
            public void footViewVisible() {

            }
        });
        mListView.setDisableFooterLoading();
        mPtr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Relies on mProvider having been created by loadDataFirstTime.
                mProvider.loadNew();
            }
        });
    }

    @Override
    public void loadDataFirstTime() {
        // Passing true keeps every package, including ones without a version name; the call also
        // fills mCurHashMaps before the provider receives it.
        mProvider = new UpdateProvider(getActivity(), this, getInstalledApps(true),mCurHashMaps);
        mProvider.loadCache();
        // The spinner is turned on after a 10 ms post, and the null check covers the view being
        // unbound by the time it runs.
        mPtr.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPtr != null)
                    mPtr.setRefreshing(true);
            }
        }, 10);
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, List<DownloadApk> objects, LoadingType type) {
        if (mPtr != null)
            mPtr.setRefreshing(false);
        // On an empty or null result the adapter is emptied and the footer changes; a null
        // result is passed as count 0.
        if(objects == null || objects.size() == 0){
            mAdapter.setItems(new ArrayList<DownloadApk>());
            mAdapter.notifyDataSetChanged();
            mListView.changeFooterView(objects == null ? 0 : objects.size());
        }else{
            mAdapter.setItems(objects);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, Exception ex, LoadingType type) {
        if (mPtr != null)
            mPtr.setRefreshing(false);
        // A failure shows the footer as if zero items had arrived.
        if (mListView != null)
            mListView.changeFooterView(0);
    }

    public void onEventMainThread(DownloadNumberEvent event) {
    }

    // Builds "package|version;package|version" from the installed packages and fills mCurHashMaps
    private String getInstalledApps(boolean getSysPackages) {
        List<PackageInfo> packs = getActivity().getPackageManager().getInstalledPackages(8192);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < packs.size(); i++) {
            PackageInfo p = packs.get(i);
            // With false, packages lacking a versionName are skipped; with true they are kept and
            // their version is appended as the text "null".
            if ((!getSysPackages) && (p.versionName == null)) {
                continue;
            }
            mCurHashMaps.put(p.packageName, p.versionName);
            sb.append(p.packageName).append("|").append(p.versionName).append(";");
        }
        String str = sb.toString();
        // Drops the trailing separator, so packages a(1.0) and b(2.1) give "a|1.0;b|2.1"; with no
        // packages the result is an empty string.
        if (str.length() > 0 && str.endsWith(";")) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    /**
     * Finds the first adapter entry whose link equals the event's link; entries with a null link
     * never match, and an event with no match changes nothing.
     */
    public void onEventMainThread(DownloadApk apk) {
        boolean hasItem = false;
        int i = 0;
        for (DownloadApk item : mAdapter.getItems()) {
            if (item.link != null && item.link.equals(apk.link)) {
                hasItem = true;
                break;
            }
            i++;
        }
        if (hasItem) {
            // Replaces the entry in the adapter's own list without notifyDataSetChanged, so only
            // the visible row is redrawn.
            mAdapter.getItems().set(i, apk);
            updateView(i, apk);
        }
    }

    public void updateView(int itemIndex, DownloadApk apk) {
        if (mListView == null)
            return;
        int visiblePosition = mListView.getFirstVisiblePosition();
        int headerCount = mListView.getHeaderViewsCount();
        // Rows above the first visible position are skipped.
        if ((itemIndex - visiblePosition) >= 0) {
            // Child index equals item index minus first visible position plus header count: item
            // 5, first visible 3, one header gives child 3.
            int index = itemIndex - visiblePosition + headerCount;
            DownloadApk item = null;
            if (itemIndex > 0) {
                item = mAdapter.getItem(itemIndex);
            }
            ItemDownloadingUpdateView view = (ItemDownloadingUpdateView) mListView.getChildAt(index);
            // A row below the visible range has no child at that index, so getChildAt yields null
            // and nothing is rebound.
            if (view != null) {
                view.bindItem(apk);
            }
        }
    }
}
