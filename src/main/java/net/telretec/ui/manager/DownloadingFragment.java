/*
 * Lists downloads in progress through DownloadingAdapter, fed by a DownloadingProvider that is
 * created in onCreate and first filled from its cache in loadDataFirstTime. EventBus delivers
 * per-item updates. A DownloadApk event replaces the matching entry by link and rebinds only its
 * visible row. A DeleteDownloadApkEvent collapses and removes the row. onItemClick maps an item's
 * status to a pause, install, uninstall or download request sent through DownloadService or
 * FileUtil.
 */
package net.telretec.ui.manager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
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
import net.telretec.provider.DownloadingProvider;
import net.telretec.service.DownloadService;
import net.telretec.system.event.DownloadNumberEvent;
import net.telretec.ui.manager.item.DeleteDownloadApkEvent;
import net.telretec.ui.manager.item.ItemDownloadingDataView;
import net.telretec.ui.manager.item.ItemDownloadingView;
import net.telretec.ui.view.listView.AutoLoadListView;
import net.telretec.ui.view.listView.NoticeFootView;
import net.telretec.utils.FileUtil;

public class DownloadingFragment extends BaseFragment implements DownloadingAdapter.OnItemClickListener<DownloadApk>, DataConsumer<List<DownloadApk>> {

    @Bind(R.id.list_view)
    AutoLoadListView mListView;

    /**
     * Rebuilt on every initViews call, so items set on an earlier adapter are not carried over.
     */
    BindAdapter<DownloadApk> mAdapter;
    DownloadingProvider downloadingProvider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, ahead of loadDataFirstTime and the event handlers that use it.
        downloadingProvider = new DownloadingProvider(this, false);

        //Register EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public int getContentViewResource() {
        return R.layout.fragment_downloading;
    }

    @Override
    public void initViews() {
        mAdapter = new DownloadingAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setFooterListener(new AutoLoadListView.FooterStateListener() {
            @Override
            public NoticeFootView getEmptyContentFooter() {
                NoticeFootView emptyContentFooter = NoticeFootView.newInstance(getContext());
                emptyContentFooter.setMsgLine2Text(R.string.no_data);
                return emptyContentFooter;
            }

            @Override
            public void footViewVisible() {

            }
        });
        mListView.setDisableFooterLoading();

    }

    @Override
    public void loadDataFirstTime() {
        downloadingProvider.loadCacheAsynchronous();
    }
    @Override
    public void onItemClick(View v, int position, DownloadApk downloadApk) {
        if (downloadApk.status == 3 || downloadApk.status == 1){
            pause(downloadApk.link, downloadApk.downloadId);
        }else if (downloadApk.status == 6){
            FileUtil.install(getActivity(), downloadApk);
        }else if (downloadApk.status == 7){
            unInstall(downloadApk);
        } else {
            download(position, downloadApk.link, downloadApk);
        }
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, List<DownloadApk> objects, LoadingType type) {
        if (objects !=null && mListView != null){
            mListView.changeFooterView(objects.size());
        }
        if (mAdapter != null){
            mAdapter.setItems(objects);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void didLoadDataFail(DataProvider provider, Exception ex, LoadingType type) {
        mListView.changeFooterView(0);
    }
    private void download(int position , String url, DownloadApk apk){
        DownloadService.intentDownload(getActivity(), position, url, apk);
    }

    private void pause(String url, int id){
        DownloadService.intentPause(getActivity(), url, id);
    }

    private void pauseAll(){
        DownloadService.intentPauseAll(getActivity());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(DownloadNumberEvent event){
    }

    private void unInstall(DownloadApk downloadApk){
        FileUtil.unInstallApp(getActivity(), downloadApk.packageName);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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
            // For example, item 4 with first visible 2 and no header maps to child 2.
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
    public void onEventMainThread(DownloadApk downloadApk){
        int i = 0;
        boolean hasApp = false;
        for (DownloadApk itemInfo : mAdapter.getItems()){
            if (itemInfo.link.equals(downloadApk.link)){
                hasApp = true;
                break;
            }

            i++;
        }

        if (!hasApp){
            return;
        }
        mAdapter.getItems().set(i, downloadApk);

        updateView(i, downloadApk);
    }

    /**
     * Maps the item index to a child index as itemIndex - firstVisible + headers. Rows scrolled
     * off above are skipped by the first check. For rows below the last visible one, getChildAt
     * returns null and neither instanceof test passes, so nothing is rebound.
     */
    public void updateView(int itemIndex, DownloadApk downloadApk){
        int startVisibleIndex=mListView.getFirstVisiblePosition();
        int startHeaderIndex=mListView.getHeaderViewsCount();
        if (itemIndex-startVisibleIndex >= 0) {
            int childIndex = itemIndex - startVisibleIndex + startHeaderIndex;
            DownloadApk temp=null;
            if (itemIndex > 0) {
                temp = mAdapter.getItem(itemIndex);
            }

            View itemView=mListView.getChildAt(childIndex);
            // The type test picks the bindItem that matches the row's layout.
            if (itemView instanceof ItemDownloadingView){
                ItemDownloadingView view = (ItemDownloadingView) itemView;
                if (view != null) view.bindItem(downloadApk);
            }

            if (itemView instanceof ItemDownloadingDataView){
                ItemDownloadingDataView view = (ItemDownloadingDataView) itemView;
                if (view != null) view.bindItem(downloadApk);
            }
        }
    }
}
