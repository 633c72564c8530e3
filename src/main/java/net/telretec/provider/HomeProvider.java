/*
 * Builds the home screen list from paged HomeAppListRequest replies, wrapping each app in an
 * ItemHomeWrap. doLoadNew starts at page 1 and puts a type-4 title wrap before the type-3 app
 * wraps, while doLoadMore requests the page pageCount holds and returns only that page's app
 * wraps. Both reuse the single itemHomeWraps list, clearing and refilling it before passing it to
 * loadFinished, so a consumer that keeps the reference sees its contents replaced on the next
 * load. Requests run through runCallBackSameThread, which takes no context.
 */
package net.telretec.provider;

import android.content.Context;

import com.i.api.model.AppDetailInfo;
import com.i.api.model.HomeListAppModel;
import com.i.api.request.HomeAppListRequest;
import com.i.api.request.base.BaseCallback;
import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;

import java.util.ArrayList;
import java.util.List;

import net.telretec.R;
import net.telretec.ui.home.item.ItemHomeWrap;

public class HomeProvider extends DataProvider<List<ItemHomeWrap>> {

    private List<ItemHomeWrap> itemHomeWraps;


    public HomeProvider(Context context, DataConsumer dataConsumer) {
        super(dataConsumer);
        mContext = context;
    }

    /**
     * Adds nothing to the base behaviour; getCacheKey below returns null.
     */
    @Override
    public void loadCache() {
        super.loadCache();
    }

    private Context mContext;
    private int pageCount;

    @Override
    public void doLoadNew() {
        super.doLoadNew();
        // Resets paging so a refresh always asks for the first page, whatever page doLoadMore had
        // reached.
        pageCount = 1;

        HomeAppListRequest request = new HomeAppListRequest(pageCount);
        request.runCallBackSameThread(new BaseCallback<HomeListAppModel>() {
            @Override
            public void onCompleted(HomeListAppModel homeAppListRequest) {

                // The next page is the server's page plus one; a null reply is reported as a failure.
                if (homeAppListRequest == null || homeAppListRequest.pageDivider == null) {
                    loadFail(new Exception("Empty home list reply"), 10003);
                    return;
                }
                pageCount = homeAppListRequest.pageDivider.page + 1;

                if (itemHomeWraps == null) {
                    itemHomeWraps = new ArrayList<>();
                }
                itemHomeWraps.clear();

                // title item
                ItemHomeWrap itemHomeWrap = new ItemHomeWrap();
                itemHomeWrap.type = 4;
                // Holds a string resource id, not the text itself.
                itemHomeWrap.title = R.string.new_release;

                itemHomeWraps.add(itemHomeWrap);

                // Each app becomes one type-3 wrap after the title, so a page of 10 apps yields 11
                // items.
                for (AppDetailInfo appDetailInfo : homeAppListRequest.appDetailInfoList) {
                    // app item
                    ItemHomeWrap itemHomeWrap1 = new ItemHomeWrap();
                    itemHomeWrap1.type = 3;
                    itemHomeWrap1.app = appDetailInfo;
                    itemHomeWraps.add(itemHomeWrap1);
                }

                loadFinished(itemHomeWraps, 10001);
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

        final HomeAppListRequest request = new HomeAppListRequest(pageCount);
        request.runCallBackSameThread(new BaseCallback<HomeListAppModel>() {
            @Override
            public void onCompleted(HomeListAppModel homeAppListRequest) {
                // Uses the same guard as doLoadNew but reports 10004, the code this method's
                // onFail also uses.
                if (homeAppListRequest == null || homeAppListRequest.pageDivider == null) {
                    loadFail(new Exception("Empty home list reply"), 10004);
                    return;
                }
                pageCount = homeAppListRequest.pageDivider.page + 1;

                if (itemHomeWraps == null) {
                    itemHomeWraps = new ArrayList<>();
                }
                // After clearing, the delivered list holds only this page's apps, with no title
                // wrap.
                itemHomeWraps.clear();

                for (AppDetailInfo appDetailInfo : homeAppListRequest.appDetailInfoList) {
                    ItemHomeWrap itemHomeWrap = new ItemHomeWrap();
                    itemHomeWrap.type = 3;
                    itemHomeWrap.app = appDetailInfo;
                    itemHomeWraps.add(itemHomeWrap);
                }
                loadFinished(itemHomeWraps, 10002);
            }

            @Override
            public void onFail(Exception e) {
                loadFail(e, 10004);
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
