/*
 * Fetches the category model through CategoryRequest, using the context given at construction.
 * doLoadNew passes the reply to loadFinished unchanged, including null, and reports request
 * failures through loadFail. There is no paging and no cache key.
 */
package net.telretec.provider;

import android.content.Context;

import com.i.api.model.CategoryModel;
import com.i.api.request.CategoryRequest;
import com.i.api.request.base.BaseCallback;
import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;

public class CategoryProvider extends DataProvider<CategoryModel> {
    /**
     * The stored context is passed to every request this provider runs.
     */
    public CategoryProvider(Context context,DataConsumer consumer){
        super(consumer);
        mContext = context;
    }
    private Context mContext;
    @Override
    public void doLoadNew() {
        super.doLoadNew();
        CategoryRequest request = new CategoryRequest();
        request.run(mContext, new BaseCallback<CategoryModel>() {
            @Override
            public void onCompleted(CategoryModel result) {
                loadFinished(result,10001);
            }

            @Override
            public void onFail(Exception e) {
                loadFail(e, 10003);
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

    @Override
    public String getCacheKey() {
        return null;
    }
}
