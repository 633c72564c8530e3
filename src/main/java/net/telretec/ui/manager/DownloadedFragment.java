/*
 * Shows downloaded DownloadApk records in a pull-to-refresh list fed by a DownloadProvider, which
 * reports back through the DataConsumer callbacks. The provider is created only in
 * loadDataFirstTime, so the refresh listener and both event handlers need that call to have run
 * first. EventBus delivery runs from onCreate to onDestroy. A DeleteDownloadApkEvent collapses and
 * removes the matching row, and a DownloadNumberEvent reloads from the provider's cache.
 */
package net.telretec.ui.manager;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import butterknife.Bind;

import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;
import com.i.core.ui.BindAdapter;
import com.i.core.utils.animation.AnimationUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.telretec.R;
import net.telretec.base.BaseFragment;
import net.telretec.model.DownloadApk;
import net.telretec.provider.DownloadProvider;
import net.telretec.system.event.DownloadNumberEvent;
import net.telretec.ui.manager.item.DeleteDownloadApkEvent;
import net.telretec.ui.manager.item.ItemDownloadedView;
import net.telretec.ui.view.listView.AutoLoadListView;
import net.telretec.ui.view.listView.NoticeFootView;

public class DownloadedFragment extends BaseFragment implements DataConsumer<List<DownloadApk>>{

    @Bind(R.id.list_view)
    AutoLoadListView mListView;
    @Bind(R.id.ptr)
    SwipeRefreshLayout mPtr;

    /**
     * Survives view recreation, because initViews builds it only when it is still null.
     */
    BindAdapter<DownloadApk> mAdapter;
    DownloadProvider mProvider;
    @Override
    public int getContentViewResource() {
        return R.layout.fragment_fragment_top;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy ties event delivery to the fragment's
        // lifetime, not to its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initViews() {
        if (mAdapter == null){
            mAdapter = new BindAdapter<DownloadApk>(getActivity()) {
                @Override
                public View newView(LayoutInflater inflater, int position, ViewGroup container) {
                    return inflater.inflate(R.layout.item_fragment_downloaded, container, false);
                }

                @Override
                public void bindView(DownloadApk item, int position, View view) {
                    ItemDownloadedView itemDownloadedView = (ItemDownloadedView)view;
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
        // Footer loading is disabled, but changeFooterView still gets each result's size, so the
        // footer built by getEmptyContentFooter can show no_data.
        mListView.setDisableFooterLoading();
        mPtr.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Relies on mProvider, which is assigned only in loadDataFirstTime.
                mProvider.loadNew();
            }
        });
    }

    @Override
    public void loadDataFirstTime() {
        mProvider = new DownloadProvider(this);
        // Loads once now, then again 10 ms later with the spinner shown. The check inside run
        // skips the second load if the activity is gone or finishing.
        mProvider.loadNew();
        mPtr.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                mPtr.setRefreshing(true);
                mProvider.loadNew();
            }
        }, 10);
    }


    @Override
    public void didFinishedLoadingData(DataProvider provider, List<DownloadApk> objects, LoadingType type) {
        if (objects !=null && mListView != null){
            mListView.changeFooterView(objects.size());
        }
        if (mAdapter != null){
        }
        mAdapter.setItems(objects);
        if (mPtr != null){
            mPtr.setRefreshing(false);
        }
        if (mAdapter != null){
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void didLoadDataFail(DataProvider provider, Exception ex, LoadingType type) {
        if (mPtr != null){
            mPtr.setRefreshing(false);
        }
        // Passing 0 makes the footer treat a failed load like an empty result.
        mListView.changeFooterView(0);
    }


    @SuppressWarnings("unused")
    public void onEventMainThread(DeleteDownloadApkEvent event){
        int i = 0;
        boolean hasApp = false;
        for (DownloadApk itemInfo : mAdapter.getItems()){
            if (itemInfo.link.equals(event.downloadApk.link)){
                hasApp = true;
                break;
            }

            i++;
        }

        if (!hasApp){
            return;
        }

        int startVisibleIndex=mListView.getFirstVisiblePosition();
        int startHeaderIndex=mListView.getHeaderViewsCount();

        if (i-startVisibleIndex >= 0) {
            final int finalI = i;
            // Converts the adapter index to a child index, e.g. item 5 with first visible 3 and
            // one header gives child 5 - 3 + 1 = 3.
            int childIndex = i - startVisibleIndex + startHeaderIndex;
            DownloadApk temp=null;
            if(i>0){
                temp=mAdapter.getItem(finalI);
            }

            View itemView=mListView.getChildAt(childIndex);

            AnimationUtil.collapse(itemView, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // finalI holds the index captured when the event arrived; the footer is then
                    // updated from the reduced count.
                    mAdapter.getItems().remove(finalI);
                    mAdapter.notifyDataSetChanged();
                    mListView.changeFooterView(mAdapter.getItems().size());
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadNumberEvent event){
        // A change in the download count rereads the provider's cache asynchronously, and the
        // result arrives through didFinishedLoadingData.
        mProvider.loadCacheAsynchronous();
    }
}
