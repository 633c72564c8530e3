/*
 * Runs a keyword search through SearchRequest and delivers the reply's app list. doLoadNew reads
 * the public key field when it builds the request, so callers must set key first. doLoadNew also
 * resets the page field p to 1, passes the reply's appInfoList to loadFinished and sends failures
 * to loadFail.
 */
package net.telretec.provider;

import android.content.Context;

import com.i.api.model.AppDetailInfo;
import com.i.api.model.AppListModel;
import com.i.api.request.SearchRequest;
import com.i.api.request.base.BaseCallback;
import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;

import java.util.ArrayList;

public class SearchProvider extends DataProvider<ArrayList<AppDetailInfo>> {

    private static final String TYPE = "ic_search";
    public String key;
    public String type;
    private Context mContext;

    public SearchProvider(Context context, DataConsumer dataConsumer) {
        super(dataConsumer);
        mContext = context;
        // type starts as the TYPE constant but stays public, so callers can change it.
        type = TYPE;
    }

    public int p;

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        p = 1;

        SearchRequest request = new SearchRequest(key, p);
        request.run(mContext, new BaseCallback<AppListModel>() {
            @Override
            public void onCompleted(AppListModel result) {
                loadFinished(result.appInfoList, 10001);
            }

            @Override
            public void onFail(Exception e) {
                loadFail(e, 10003);
            }
        });
    }

    @Override
    public void doLoadMore() {
        super.doLoadMore();
        p++;

    }

    @Override
    protected int getLoadCount() {
        return 0;
    }

    @Override
    public String getRequestFilterTag() {
        return null;
    }

    @Override
    public String getCacheKey() {
        return null;
    }
}
