/*
 * Drives a home-screen playback widget with a play/pause button, a progress bar, a title and a
 * cover image. onReceive switches on the broadcast action: UPDATE and NOTIFY_STATUS fill a fresh
 * RemoteViews from intent extras and from MediaService's play state, then push it to every
 * instance; PRESS_PLAY toggles playback, and START_ACTIVITY opens MainActivity. Each push replaces
 * the widget's views, so updateClickEvent reattaches both click intents on every pass. setBookIcon
 * pushes the same views a second time once the cover bitmap has loaded.
 */
package net.telretec.views.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import net.telretec.AppApplication;
import net.telretec.MainActivity;
import net.telretec.R;
import net.telretec.service.MediaService;
import net.telretec.util.UrlUtil;

public class RecommendWidget extends AppWidgetProvider {
    public static final String ON_WIDGET_CHANGE = "android.appwidget.action.APPWIDGET_UPDATE";
    public static final String UPDATE ="com.telretec.action.widget.updateBook.button";
    public static final String START_ACTIVITY ="com.telretec.action.widget.start_activity";
    public static final String PRESS_PLAY = "com.telretec.action.widget.play";
    public static final String NOTIFY_STATUS = "com.telretec.action.widget.notify.status";

    @Override
    public void onDeleted( Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled( Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled( Context context) {
        super.onEnabled(context);

        Bundle bundle = new Bundle();
        bundle.putInt("Start", 1);
        // onEnabled runs when the widget goes from zero instances to one, so this event is logged
        // at that point and not once for each instance.
        AppApplication.sFirebaseAnalytics.logEvent("ACM_Widget_Install",bundle);

    }

    @Override
    public void onReceive( Context context,  Intent intent) {
        // The base class first sends the framework's standard widget actions to onUpdate,
        // onEnabled, onDisabled and onDeleted, and the switch below then handles the same intent
        // again.
        super.onReceive(context, intent);
        Log.e("Playerwidget","onReceive: "+intent.getAction());
        // A new RemoteViews is built from the layout for each broadcast, so any field a pass does
        // not set keeps the layout's own value once it is pushed.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // A null or empty action does nothing and pushes no views.
        if(!TextUtils.isEmpty(intent.getAction())){
            switch (intent.getAction()){
                case UPDATE:
                    Log.e("Playerwidget","update intent");
                    // Missing extras read as 0, and a duration of 0 makes setCurrentProgress leave
                    // the bar untouched.
                    setCurrentProgress(context,intent.getIntExtra("progress", 0),intent.getIntExtra("duration", 0),views);
                    setButton(context,MediaService.isPlaying(),intent.getStringExtra("coverurl"),views);
                    setTitle(intent.getStringExtra("bookname"),views);
                    updateClickEvent(context,views);
                    break;
                case START_ACTIVITY:
                    Log.e("Playerwidget","startactivity");
                    Intent i = new Intent(context,MainActivity.class);
                    // This flag is needed to start an activity from a receiver's context, which
                    // has no task of its own.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                    return;
                case PRESS_PLAY:
                    Log.e("Playerwidget","press_play");
                    // Toggles playback and returns without pushing views, so the button icon is
                    // not changed here.
                    if(MediaService.isPlaying()) {
                        MediaService.intentPause(context);
                    }else {
                        MediaService.resumePlay(context);
                    }
                    return;
                case NOTIFY_STATUS:
                    setButton(context,MediaService.isPlaying(),intent.getStringExtra("coverurl"),views);
                    setTitle(intent.getStringExtra("bookname"),views);
                    updateClickEvent(context,views);
                    break;
                // This is the framework's own update action, which the base class has already
                // passed to onUpdate; here the click intents are also pushed to all instances by
                // component name.
                case ON_WIDGET_CHANGE:
                    updateClickEvent(context,views);
                    break;
                default:
                    return;
            }
            // Runs only for UPDATE, NOTIFY_STATUS and ON_WIDGET_CHANGE; other actions return
            // before reaching it.
            AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context,RecommendWidget.class),views);
        }

    }

    @Override
    public void onUpdate( Context context,  AppWidgetManager appWidgetManager,  int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.e("Playerwidget","onUpdate");
        for(int appWidgetId :appWidgetIds){
           // Each instance gets views that carry only the two click intents, and title, progress
           // and cover stay at the layout's values.
           appWidgetManager.updateAppWidget(appWidgetId,updateClickEvent(context,null));
        }
    }

    private void updateWidget(Context context,int progress,int duration,String url){

    }
    private void setButton(Context context,boolean isPlay,String bookcoverurl,RemoteViews views){
        // The cover loads only while playing and only when a URL is given; when paused, only the
        // icon switches to the play image.
        if (isPlay) {
            views.setImageViewResource(R.id.widget_playBt, R.drawable.button_desk_player_pause);
            if (!TextUtils.isEmpty(bookcoverurl)) {
                Log.e("PlayerAppWidget", "load image url: "+ bookcoverurl);
                setBookIcon(context,bookcoverurl,views);
            }

        } else {
            views.setImageViewResource(R.id.widget_playBt, R.drawable.button_desk_player_play);
        }

    }
    private void setTitle(String title,RemoteViews views) {
        views.setTextViewText(R.id.widget_name, title);

    }
    private void setBookIcon(final Context context, final String bookcoverurl, final RemoteViews remoteViews) {
        // Loading is asynchronous: onReceive pushes its views first, and this callback later
        // writes the bitmap into the same RemoteViews and pushes them again to every instance.
        Glide.with(context)
                .asBitmap()
                .load(UrlUtil.getGlideUrl(bookcoverurl))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .placeholder(R.drawable.icon_load_onfail))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        remoteViews.setImageViewBitmap(R.id.widget_icon, resource);
                        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                        ComponentName thisWidget = new ComponentName(context, RecommendWidget.class);
                        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
                    }
                });
    }

    private void setCurrentProgress(Context context,int progress,int duration,RemoteViews views){
        if(duration != 0){
            // Max is the duration and the position is progress, so progress 30 with duration 120
            // fills a quarter of the bar; false keeps the bar determinate.
            views.setProgressBar(R.id.widget_progressbar,duration,progress,false);
        }
    }
    private RemoteViews updateClickEvent(Context context, @Nullable  RemoteViews remoteViews){
        // onUpdate passes null and gets a new layout, while onReceive passes its own views so the
        // clicks ride on the same update.
        if(null == remoteViews) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        }
        Intent buttonintent = new Intent(context, RecommendWidget.class);
        buttonintent.setAction(PRESS_PLAY);
        remoteViews.setOnClickPendingIntent(R.id.widget_playBt,
                PendingIntent.getBroadcast(context,0,buttonintent,0));
        Intent startactivityintent = new Intent(context, MainActivity.class);
        startactivityintent.setAction(START_ACTIVITY);
        // Tapping the layout root opens MainActivity directly through getActivity, with
        // START_ACTIVITY as the intent's action, and does not pass through onReceive.
        remoteViews.setOnClickPendingIntent(R.id.widget_layout,
                PendingIntent.getActivity(context,0,startactivityintent,0));
        return remoteViews;
    }
}
