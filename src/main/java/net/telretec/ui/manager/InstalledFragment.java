/*
 * Lists installed apps from a PackageInfoProvider in a pull-to-refresh list, using a BindAdapter
 * that binds each InstalledApp into ItemInstalledView. loadDataFirstTime creates the provider and
 * loads at once, then reloads 10 ms later with the spinner shown. Pull-to-refresh calls loadNew on
 * the same provider, and the results return through the DataConsumer callbacks.
 */
package net.telretec.ui.manager;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;

import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;
import com.i.core.ui.BindAdapter;

import java.util.ArrayList;

import net.telretec.R;
import net.telretec.base.BaseFragment;
import net.telretec.model.InstalledApp;
import net.telretec.provider.PackageInfoProvider;
import net.telretec.ui.manager.item.ItemInstalledView;
import net.telretec.ui.view.listView.AutoLoadListView;
import net.telretec.ui.view.listView.NoticeFootView;

public class InstalledFragment extends BaseFragment implements DataConsumer<ArrayList<InstalledApp>> {

    @Bind(R.id.list_view)
    AutoLoadListView mListView;
    @Bind(R.id.ptr)
    SwipeRefreshLayout mPtr;

    BindAdapter<InstalledApp> mAdapter;
    PackageInfoProvider mProvider;
    @Override
    public int getContentViewResource() {
        return R.layout.fragment_fragment_top;
    }

    @Override
    public void initViews() {
        // Kept across view recreation; built only while still null.
        if (mAdapter == null) {
            mAdapter = new BindAdapter<InstalledApp>(getActivity()) {
                @Override
                public View newView(LayoutInflater inflater, int position, ViewGroup container) {
                    return inflater.inflate(R.layout.item_fragment_installed, container, false);
                }

                @Override
                public void bindView(InstalledApp item, int position, View view) {
                    ItemInstalledView itemDownloadedView = (ItemInstalledView) view;
                    itemDownloadedView.bindItem(item);
                }
            };
        }
        mListView.setAdapter(mAdapter);
        mListView.setFooterListener(new AutoLoadListView.FooterStateListener() {
            @Override
            public NoticeFootView getEmptyContentFooter() {
                NoticeFootView emptyContentFooter = NoticeFootView.newInstance(getActivity());
                emptyContentFooter.setMsgLine2Text(R.string.no_data);
                return emptyContentFooter;
            }

            @Override
            public void footViewVisible() {

            }
        });
        mListView.setDisableFooterLoading();
        mPtr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Depends on mProvider, which is assigned only in loadDataFirstTime.
                mProvider.loadNew();
            }
        });
    }

    @Override
    public void loadDataFirstTime() {
        mProvider = new PackageInfoProvider(getContext(), this);
        mProvider.loadNew();
        mPtr.postDelayed(new Runnable() {

            @Override
            public void run() {
                // mPtr is cleared on unbind, so a runnable that fires after the view is gone
                // returns without loading.
                if (mPtr == null){
                    return ;
                }
                mPtr.setRefreshing(true);
                mProvider.loadNew();
            }
        }, 10);
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, ArrayList<InstalledApp> objects, LoadingType type) {
        // With null objects or no list view the method returns early, and the adapter keeps its
        // previous items.
        if (objects != null && mListView != null){
            mListView.changeFooterView(objects.size());
        }else {
            return;
        }
        mAdapter.setItems(objects);
        if (mPtr != null){
            mPtr.setRefreshing(false);
        }

        mAdapter.notifyDataSetChanged();
    }



    @Override
    public void didLoadDataFail(DataProvider provider, Exception ex, LoadingType type) {
        // Both views are null-checked because a failure can be reported after they are unbound.
        if (mPtr != null){
            mPtr.setRefreshing(false);
        }
        if (mListView != null){
            mListView.changeFooterView(0);
        }
    }
}
