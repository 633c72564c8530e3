package net.telretec.web_service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import net.telretec.Await;
import net.telretec.model.AppDetails;
import net.telretec.model.FavoriteModel;
import net.telretec.model.HomePageData;
import net.telretec.model.HttpResult;
import net.telretec.model.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The app's web client against the server stand-in (started by StandInListener): each call and what comes back. */
@RunWith(RobolectricTestRunner.class)
public class HttpMethodsTest {

    @Test
    public void homePageHasItsSections() throws Throwable {
        List<HomePageData> sections = Await.result(o -> HttpMethods.getInstance().getHomeBasePage(o, "home"));
        assertFalse(sections.isEmpty());
        // Every section the server sends must carry a type.
        for (HomePageData section : sections) {
            assertNotNull(section.getType());
        }
    }

    @Test
    public void listByCategoryHoldsOnlyThatCategory() throws Throwable {
        // The list must hold skyracer alone. Any app of another category here fails the test.
        HomePageData.HomeList list = Await.result(o -> HttpMethods.getInstance().getListByCate(o, "games", "top", "1", "Racing"));
        List<String> ids = new ArrayList<>();
        for (HomePageData.DataBean item : list.getList()) {
            ids.add(item.getAppid());
        }
        assertEquals(List.of("com.telretec.skyracer"), ids);
    }

    @Test
    public void appDetailByIdAndUnknownIdEndsInError() throws Throwable {
        AppDetails.DataBean app = Await.result(o -> HttpMethods.getInstance().getAppDetail(o, "com.telretec.chesstime", "ua"));
        assertEquals("Chess Time", app.getAppinfo().getName());
        try {
            // a non-200 envelope carries no data: the observer gets onError, not an empty bean
            Await.result((io.reactivex.Observer<AppDetails.DataBean> o) -> HttpMethods.getInstance().getAppDetail(o, "no.such.app", "ua"));
            fail("unknown app gave a result");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void searchFindsByName() throws Throwable {
        // The search for "chess" must give exactly one result, matched by name.
        SearchResult result = Await.result(o -> HttpMethods.getSearchInstance().requestAppSearch(o, "chess"));
        assertEquals(1, result.getList().size());
        assertEquals("Chess Time", result.getList().get(0).getDbApp().getName());
    }

    @Test
    public void favoriteAddedThenListed() throws Throwable {
        // A fresh uid on each run keeps favorites from earlier runs out of the list, which must
        // hold exactly one.
        String uid = "fav-user-" + System.nanoTime();
        HttpResult<FavoriteModel> added = Await.result(o -> HttpMethods.getUserInstance()
                .postFavorite(o, uid, "add", "h", "com.telretec.notepadplus", "Notepad Plus", "icon"));
        assertEquals(200, added.getStatus().getCode());
        // With "list", the app fields are left empty, and the answer is this uid's favorites.
        HttpResult<FavoriteModel> listed = Await.result(o -> HttpMethods.getUserInstance()
                .postFavorite(o, uid, "list", "h", "", "", ""));
        assertEquals(1, listed.getData().getList().size());
        assertEquals("com.telretec.notepadplus", listed.getData().getList().get(0).getApp_id());
        assertTrue(listed.getData().getList().get(0).getApp_name().contains("Notepad"));
    }
}
