/*
 * Shows a dialog listing recommended apps in a three-column grid through
 * HitchhikingRecyclerAdapter. Confirming dismisses the dialog and reports the adapter's full data
 * set to HttpMethods under the tag "jiugongge", ignoring the result. It then posts a download
 * event and an analytics event for each item the adapter reports as selected, one item at a time
 * with staggered delays.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.event.OnViewPressed;
import net.telretec.model.RecommendedAppData;
import net.telretec.util.AnalyticsAgent;
import net.telretec.util.ClassUtil;
import net.telretec.views.adapter.HitchhikingRecyclerAdapter;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

public class RecommendAppDialog extends Dialog {

    private final List<RecommendedAppData> data;

    private HitchhikingRecyclerAdapter hitchhikingRecyclerAdapter;

    public RecommendAppDialog(Context context, List<RecommendedAppData> data) {
        super(context);
        this.data = data;
        // With cancel and outside-touch disabled, the back key and taps outside do not close the
        // dialog; the close and confirm controls set up in initViews do.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_recommend_app);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.view_dialog_watch_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.layout_dialog_watch_ad_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installSelectedItemAndDismiss();
            }
        });
        hitchhikingRecyclerAdapter = new HitchhikingRecyclerAdapter();
        RecyclerView recommendedRecyclerView = findViewById(R.id.recycler_dialog_watch_ad_recommended);
        recommendedRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL,
                false));
        recommendedRecyclerView.setAdapter(hitchhikingRecyclerAdapter);
        hitchhikingRecyclerAdapter.setData(data);
    }

    private void installSelectedItemAndDismiss() {
        dismiss();
        // All adapter data is reported, not just the selection. The observer's callbacks are
        // empty, so the success or failure of this call changes nothing in the dialog.
        HttpMethods.getInstanceV3().appHitchhikingInstallActionCount("jiugongge", hitchhikingRecyclerAdapter.getData(),
                new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // The selected list is captured once. Each Runnable reads its item by index when it runs,
        // which is after the dialog has been dismissed.
        final List<RecommendedAppData> recommendedAppDataStack = hitchhikingRecyclerAdapter.getSelectedData();
        for (int i = 0; i < recommendedAppDataStack.size(); i++) {
            final int finalI = i;
            // Items are spaced 100 ms apart starting at 100 ms; with three selections, the events
            // fire at 100, 200 and 300 ms on the application handler.
            AppApplication.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        RecommendedAppData data = recommendedAppDataStack.get(finalI);
                        EventBus.getDefault().post(new OnViewPressed(16000,
                                ClassUtil.recommendedAppData2DownloadItem(data), true));
                        AnalyticsAgent.onEvent(getContext(), "ACM_JIUGONGGE", new AnalyticsAgent.Param("APPID",
                                data.getAppid()));
                    } catch (Exception e) {
                        // An exception for one item is only printed. The other Runnables are
                        // scheduled independently, so they still run.
                        e.printStackTrace();
                    }
                }
            }, 100 + i * 100);
        }
    }
}
