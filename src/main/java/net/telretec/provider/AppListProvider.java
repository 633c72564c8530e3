/*
 * Loads a filtered, paged list of apps for a category, subcategory and sub filter. loadCache first
 * looks in AppCache under getCacheKey(); on a miss it falls back to loadNew, and on a hit it
 * delivers the cached list straight to loadFinished. doLoadNew restarts at page 1, and doLoadMore
 * requests whatever page pageCount holds. Each successful reply sets pageCount to the server's
 * page plus one, so a more-load relies on an earlier reply.
 */
package net.telretec.provider;

import android.content.Context;

import com.i.api.model.AppDetailInfo;
import com.i.api.model.AppListModel;
import com.i.api.request.AppListRequest;
import com.i.api.request.base.BaseCallback;
import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;

import java.util.ArrayList;

import net.telretec.system.AppCache;

/**
 * 获取筛选app列表数据
 */
public class AppListProvider extends DataProvider<ArrayList<AppDetailInfo>> {
    private Context context;
    private String cate;
    public String type,sub;
    private int pageCount;
    public AppListProvider(Context context,DataConsumer dataConsumer,String category,String subCategory,String sub){
        super(dataConsumer);
        this.context = context;
        cate = category;
        type = subCategory;
        this.sub = sub;
    }
    @Override
    public void loadCache() {
        super.loadCache();
        AppListModel cache = AppCache.getInstance().getDataByKey(getCacheKey(), AppListModel.class);
        if(cache==null){
            loadNew();
        }else{
            loadFinished(cache.appInfoList,10000);
        }
    }

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        // Before the first doLoadNew, pageCount is 0. After a reply reporting page 1 it becomes 2,
        // the page the next doLoadMore asks for.
        pageCount = 1;
        AppListRequest request = new AppListRequest(cate, type,sub, pageCount);
        request.run(context, new BaseCallback<AppListModel>() {
            @Override
            public void onCompleted(AppListModel appListModel) {
                // A null model is delivered as a null list with code 10003, the same code this
                // method's onFail uses.
                if (appListModel != null) {
                    pageCount = appListModel.pageDivider.page + 1;
                    loadFinished(appListModel.appInfoList, 10001);
                } else {
                    loadFinished(null, 10003);
                }

            }

            @Override
            public void onFail(Exception e) {
                loadFail(e,10003);
            }
        });
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        AppListRequest request = new AppListRequest(cate, type,sub, pageCount);
        request.run(context, new BaseCallback<AppListModel>() {
            @Override
            public void onCompleted(AppListModel appListModel) {
                if (appListModel != null) {
                    pageCount = appListModel.pageDivider.page + 1;
                    loadFinished(appListModel.appInfoList, 10002);
                } else {
                    loadFinished(null, 10003);
                }

            }

            @Override
            public void onFail(Exception e) {
                loadFail(e,10004);
            }
        });
    }

    @Override
    protected int getLoadCount() {
        return 0;
    }

    @Override
    public String getRequestFilterTag() {
        return null;
    }

    /**
     * The key is the class name plus category, subcategory and sub, so each filter has its own
     * cache entry.
     */
    @Override
    public String getCacheKey() {
        // Null filter values are concatenated as the text null, so category "a" with both other
        // values null gives a key ending in _a_null_null.
        return getClass().getName() + "_" + cate + "_" + type + "_" + sub;
    }
}
