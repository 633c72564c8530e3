package net.telretec.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.google.firebase.messaging.RemoteMessage;

import net.telretec.Await;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.Screen;
import net.telretec.fragments.AppDetailFragment;
import net.telretec.fragments.TopicFragment;
import net.telretec.fragments.WebFragment;
import net.telretec.model.AppDetails;
import net.telretec.model.RecommendAppInfoModel;
import net.telretec.service.LocalFirebaseMessagingService;
import net.telretec.shell.HomeShellTest;
import net.telretec.views.widget.RecommendWidget_flyer;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.ServerSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** What opens the app with a link: a push message's notification, the recommend widget and the app's own deep links. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LinksTest.ProviderWidgetManager.class)
public class LinksTest {

    /** As on a phone, updating a provider's views updates each of its widgets (Robolectric's shadow knows only ids). */
    @Implements(AppWidgetManager.class)
    public static class ProviderWidgetManager extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTests() throws Exception {
        HomeShellTest.resetEventBus();
    }

    private static MainActivity open(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void awaitPage(MainActivity activity, Class<?> page, String text) {
        Await.until(() -> page.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.main_container))
                && Screen.texts(activity).contains(text));
    }

    private static String appName(String appid) throws Throwable {
        AppDetails.DataBean app = Await.result(o -> HttpMethods.getInstance().getAppDetail(o, appid, "ua"));
        return app.getAppinfo().getName();
    }

    /** The server stand-in's address (web_service/ServerSetting). */
    private static String server() {
        return System.getProperty(ServerSetting.PROPERTY);
    }

    private void push(RemoteMessage message) {
        Robolectric.setupService(LocalFirebaseMessagingService.class).onMessageReceived(message);
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapOpensTheLinkedApp() {
        push(new RemoteMessage.Builder("app").addData("title", "Sky Racer 2.0").addData("body", "New canyon track")
                .addData("link", "acmarket://app/com.telretec.skyracer").build());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Sky Racer 2.0", shadowOf(notification).getContentTitle());

        MainActivity activity = open(shadowOf(notification.contentIntent).getSavedIntent());
        awaitPage(activity, AppDetailFragment.class, "Sky Racer");
    }

    @Test
    public void pushMessageWithoutLinkShowsNothing() {
        push(new RemoteMessage.Builder("app").addData("title", "Hello").addData("body", "No link").build());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void widgetShowsTheAppOfTheDayAndItsTapOpensIt() throws Throwable {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(RecommendWidget_flyer.class, R.layout.widget_recommend_flyer_layout);
        ImageView banner = widgets.getViewFor(id).findViewById(R.id.widget_recommend_app_banner_full);
        Await.until(() -> banner.getDrawable() != null);

        widgets.getViewFor(id).findViewById(R.id.widget_recommend_layout_full).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        RecommendAppInfoModel ofTheDay = Await.result(o -> HttpMethods.getInstance().getRecommendApp(o));
        assertEquals(ofTheDay.getData().getLink() + "|from:desk", tap.getDataString());

        MainActivity activity = open(tap);
        awaitPage(activity, AppDetailFragment.class, appName(ofTheDay.getData().getLink().substring("acmarket://app/".length())));
    }

    @Test
    public void appLinksResolveToTheAppAndOpenTheirPages() {
        // the link of views/adapter/TaskRecordViewHolder reaches MainActivity through the manifest
        Intent own = new Intent(Intent.ACTION_VIEW, Uri.parse("acmarket://app/net.telretec"));
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(own, 0).activityInfo.name);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("acmarket://topic/t1")));
        awaitPage(controller.get(), TopicFragment.class, "Best RPGs");

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("acmarket://URL/" + server() + "page/faq")));
        Await.until(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof WebFragment);
    }

    @Test
    public void aLinksPageIsNotOpenedAgainWhenTheScreenIsRecreated() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("acmarket://topic/t1"))).setup();
        awaitPage(controller.get(), TopicFragment.class, "Best RPGs");
        controller.recreate();
        awaitPage(controller.get(), TopicFragment.class, "Best RPGs");
        assertEquals(1, controller.get().getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void otherLinksAreOpenedByTheHomeOnTheFirstLaunch() {
        String promo = server() + "page/faq";
        open(new Intent(Intent.ACTION_VIEW, Uri.parse(promo)).setClassName("net.telretec", MainActivity.class.getName()));
        assertEquals(promo, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
