/*
 * Home-screen widget showing one recommended-app banner fetched from the server. Three paths call
 * getRecommendAppInfo: the widget being enabled, the system update broadcast and the custom RENEW
 * broadcast. A successful reply goes to setBanner, which builds a fresh RemoteViews with a click
 * intent into MainActivity and loads the image as a bitmap with Glide. Only once the bitmap
 * arrives are the views pushed to every instance of this provider. Network and image failures
 * leave the widget as it was.
 */
package net.telretec.views.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.AppApplication;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.model.RecommendAppInfoModel;
import net.telretec.util.UrlUtil;
import net.telretec.views.view_tools.RoundedCornersTransformation;
import net.telretec.web_service.HttpMethods;

public class RecommendWidget_flyer extends AppWidgetProvider {

    public static final String ACTION_LINK = "action_link";
    public static final String ICON_URL = "icon_url";
    public static final String BANNER_URL = "banner_url";
    /**
     * onReceive answers this exact action string with a refetch.
     */
    public static final String RENEW_RECOMMEND_WIDGET = "com.telretec.action.widget.start_activity_recommend_version_two";
    private boolean iconReady = false;
    private boolean bannerReady = false;

    /**
     * The reply arrives on the main thread through HttpMethods.toSubscribe. Errors and completion
     * are ignored, so a failed fetch keeps the current banner.
     */
    private void getRecommendAppInfo(final Context context){
        HttpMethods.getInstance().getRecommendApp(new Observer<RecommendAppInfoModel>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(RecommendAppInfoModel recommendAppInfoModel) {
                // Only the data's image and link are used, and no icon URL is passed on.
                if(recommendAppInfoModel!= null && recommendAppInfoModel.getData()!= null ) {
                    setBanner(context, recommendAppInfoModel.getData().getImage(), null,
                            recommendAppInfoModel.getData().getLink());
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    private void setBanner(final Context context, String url, final String icon_url, final String action_link){
        // A new RemoteViews is built on each call, so anything it does not set falls back to the
        // layout's default when it replaces the widget's views.
        final RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_recommend_flyer_layout);
        Intent startActivityIntent = new Intent(context, MainActivity.class);
        startActivityIntent.setAction(Intent.ACTION_VIEW);
        startActivityIntent.setData(Uri.parse(String.format("%s%s", action_link, "|from:desk")));

        // Request code and flags are both 0. PendingIntent matching compares the intent's data, so
        // a different link yields a different PendingIntent and the same link reuses the existing
        // one.
        mRemoteViews.setOnClickPendingIntent(R.id.widget_recommend_layout_full,
                PendingIntent.getActivity(context, 0, startActivityIntent, 0));

        // The load is asynchronous, and the widget changes only from onResourceReady, so the
        // placeholder never reaches the RemoteViews.
        Glide.with(AppApplication.getContext())
                .asBitmap()
                .load(UrlUtil.getGlideUrl(url))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.icon_load_onfail)
                        .transform(new RoundedCornersTransformation(AppApplication.getContext(), 44, 0))
                )
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap> transition) {
                        // The bitmap goes into the RemoteViews, which is then sent to every widget
                        // of this provider, not only to the ids given to onUpdate.
                        mRemoteViews.setImageViewBitmap(R.id.widget_recommend_app_banner_full, resource);
                        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
                        mAppWidgetManager.updateAppWidget(new ComponentName(context, RecommendWidget_flyer.class), mRemoteViews);
                        updateWidget(context, mRemoteViews);
                    }
                });
    }

    /**
     * Sends the views to all instances of this provider and clears both ready flags.
     */
    private void updateWidget(Context context, RemoteViews mRemoteViews) {
        AppWidgetManager mAppWidgetManager = AppWidgetManager.getInstance(context);
        mAppWidgetManager.updateAppWidget(new ComponentName(context, RecommendWidget_flyer.class), mRemoteViews);
        iconReady = false;
        bannerReady = false;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance is placed. It fetches the banner at once and logs an
        // install event with Start set to 1.
        super.onEnabled(context);
        getRecommendAppInfo(context);
        Bundle params = new Bundle();
        params.putInt("Start", 1);
        AppApplication.sFirebaseAnalytics.logEvent("ACM_Widget_Install", params);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // AppWidgetProvider.onReceive dispatches the standard widget broadcasts to onUpdate,
        // onEnabled and the rest, so those still reach their methods before the custom check
        // below.
        super.onReceive(context, intent);
        Log.e("RecommendWidget", "onReceive: "+ intent.getAction() );
        // Intents without an action stop here, which also keeps a null string out of the switch.
        if (TextUtils.isEmpty(intent.getAction())) return;
        String action = intent.getAction();
        switch (action) {
            case RENEW_RECOMMEND_WIDGET:
                Log.e("RecommendWidget", "update intent");
                getRecommendAppInfo(context);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.e("RecommendWidget", "onUpdate");
        // The given ids are not used; the fetched banner is applied to every instance.
        getRecommendAppInfo(context);
    }

}
