package net.telretec.activities.virus_total.virus_fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Map;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.R;
import net.telretec.activities.virus_total.virus_util.InstalledAppInfo;
import net.telretec.activities.virus_total.virus_view.VirusItemView;
import net.telretec.activities.virus_total.virus_view.VirusReportView;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.HttpResult;
import net.telretec.model.ScanResultModel;
import net.telretec.util.Constant;
import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Report of one app's download link. The link is first sent to the scan host (postScan), whose
 * answer fills the report id and link; then its report is asked for (getScanReport), which fills
 * the counts and adds one VirusItemView row per engine. An app without a link is not sent.
 */
public class VirusReportFragment extends SupportFragment {
    private static final String ARG_URL = "url";
    private static final String ARG_NAME = "name";

    private LinearLayout mLayout;
    private LinearLayout resultLayout;
    private VirusReportView virusReportView;
    private ToolbarView mToolbarView;
    private LoadingDialog scanningDialog;
    /**
     * Holds both scan requests so onDestroyView can drop them together.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Both come from the arguments. An empty url means no scan is sent.
     */
    private String url, name;

    public static VirusReportFragment newInstance(String url, String name) {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putString(ARG_NAME, name);
        VirusReportFragment fragment = new VirusReportFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initToolbar() {
        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(6);
        mToolbarView.setToolbarTitle(getActivity().getString(R.string.Virus_Scan));
        if (Constant.NIGHT_MODE) {
            mToolbarView.setToolbarTitleTextColor(Color.WHITE);
        }
        mLayout.addView(mToolbarView);
    }

    /**
     * Toolbar on top, then a scrolling column of the report header and the engine rows.
     */
    private void initView() {
        mLayout = new LinearLayout(getActivity());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.VERTICAL);
        initToolbar();

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));
        virusReportView = new VirusReportView(getActivity());
        content.addView(virusReportView);
        resultLayout = new LinearLayout(getActivity());
        resultLayout.setOrientation(LinearLayout.VERTICAL);
        resultLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(resultLayout);
        scrollView.addView(content);
        mLayout.addView(scrollView);

        // The app name shows at once; the scan answers replace it with "Name: <file name>".
        InstalledAppInfo appInfo = new InstalledAppInfo();
        appInfo.setAppname(name);
        virusReportView.updateItem(appInfo);
    }

    private void postScan() {
        showScanning();
        HttpMethods.getVirusScanInstance().postScan(new Observer<HttpResult<ScanResultModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(HttpResult<ScanResultModel> value) {
                // The report is requested only after postScan succeeds. The scanning dialog stays
                // up across both requests.
                if (isSuccess(value)) {
                    virusReportView.updateView(value.getData());
                    getScanReport();
                } else {
                    // On a failed answer the dialog closes here, and getScanReport is never
                    // called.
                    dismissScanning();
                    showError(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissScanning();
                ToastUtil.showResponseDataError(getContext());
            }

            @Override
            public void onComplete() {
            }
        }, url);
    }

    private void getScanReport() {
        HttpMethods.getVirusScanInstance().getScanReport(new Observer<HttpResult<ScanResultModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(HttpResult<ScanResultModel> value) {
                // The dialog closes before the result check, so it goes away on success and on
                // failure.
                dismissScanning();
                if (isSuccess(value)) {
                    virusReportView.updateView(value.getData());
                    // isSuccess has already made sure getData is not null.
                    showEngineResults(value.getData().getScans());
                } else {
                    showError(value);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismissScanning();
                ToastUtil.showResponseDataError(getContext());
            }

            @Override
            public void onComplete() {
            }
        }, url);
    }

    /**
     * One row per engine, in the order the report lists them: the engine name and its verdict,
     * such as "clean site".
     */
    private void showEngineResults(Map<String, ScanResultModel.Scan> scans) {
        // Old rows are removed first, so a repeated report never doubles them. A null map leaves
        // the list empty.
        resultLayout.removeAllViews();
        if (scans == null) {
            return;
        }
        for (Map.Entry<String, ScanResultModel.Scan> entry : scans.entrySet()) {
            // Engines without a verdict get no row.
            if (entry.getValue() == null || entry.getValue().getResult() == null) {
                continue;
            }
            VirusItemView itemView = new VirusItemView(getActivity());
            itemView.updateView(entry.getKey(), entry.getValue().getResult());
            resultLayout.addView(itemView);
        }
    }

    private boolean isSuccess(HttpResult<ScanResultModel> result) {
        // Success needs a status, code 200 and data. Any missing part counts as failure.
        return result.getStatus() != null && result.getStatus().getCode() == 200 && result.getData() != null;
    }

    private void showError(HttpResult<ScanResultModel> result) {
        // The host's own message is shown first. Without one, the generic response error appears.
        if (result.getStatus() != null && !TextUtils.isEmpty(result.getStatus().getMessage())) {
            ToastUtil.show(result.getStatus().getMessage());
        } else {
            ToastUtil.showResponseDataError(getContext());
        }
    }

    private void showScanning() {
        // A new dialog is made on each scan, and dismissScanning closes only the latest one.
        scanningDialog = new LoadingDialog(getActivity(), getString(R.string.scanning));
        scanningDialog.show();
    }

    private void dismissScanning() {
        // The dialog is null before the first scan and may already be closed, hence both checks.
        if (scanningDialog != null && scanningDialog.isShowing()) {
            scanningDialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments url stays null and no scan starts.
        if (getArguments() != null) {
            url = getArguments().getString(ARG_URL);
            name = getArguments().getString(ARG_NAME);
        }
        // EventBus throws when the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This runs on every view creation, so when the view is built again the scan is sent
        // again.
        initView();
        if (!TextUtils.isEmpty(url)) {
            postScan();
        }
        return mLayout;
    }

    @Override
    public void onDestroyView() {
        // A scan still running when the page closes is dropped with its dialog.
        disposables.clear();
        dismissScanning();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Registered in onCreate, so it is unregistered here. The subscription lives as long as
        // the fragment, not its view.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void pressBackIcon(OnToolbarPressed pressed) {
        // Acts only when this fragment is on top and the request code is 15001.
        if (this == getTopFragment() && pressed.requestCode == 15001) {
            _mActivity.onBackPressed();
        }
    }
}
