/*
 * Builds a settings screen in code, a vertical layout holding a toolbar and a RecyclerView, and
 * keeps its rows in step with stored preferences. The row list is assembled off the main thread
 * from three parallel lists and handed to SettingsAdapter. Taps on action rows are routed by
 * function id to activities, cache clearing or a fragment event, while switch changes go through
 * saveToSharedPreference. Results from the folder and language pickers come back through
 * onActivityResult, and the night mode and language changes both end in a prompt that recreates
 * the host activity. The fragment stays registered on the default EventBus from onCreate to
 * onDestroy so it can react to toolbar back presses.
 */
package net.telretec.fragments_sub;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.yokeyword.fragmentation_swipeback.SwipeBackFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.activities.ActivityFilePathChoose;
import net.telretec.activities.LanguageActivity;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.model.FunctionButton;
import net.telretec.util.Constant;
import net.telretec.util.FileUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.SettingsAdapter;
import net.telretec.views.view_widgets.OptionDialog;
import net.telretec.views.view_widgets.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends SwipeBackFragment {
    private LinearLayout mLayout;
    private ToolbarView mToolbar;
    private RecyclerView settingRv;
    private SettingsAdapter mAdapter;
    /**
     * Request code for the folder picker, matched again in onActivityResult; LANGUAGE_RESULT_CODE
     * must stay distinct from it so the two results are not confused.
     */
    public static final int FILE_RESULT_CODE = 10001;
    public static final int LANGUAGE_RESULT_CODE = 10002;
    private Dialog transferDialog;
    private Dialog saveDialog;

    /**
     * Attaches an empty argument Bundle; nothing in this fragment reads arguments back.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The isRegistered guard keeps a second onCreate from registering twice, which EventBus
     * rejects; the matching unregister is in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * The inflater and container are unused because the whole view tree is built in code. initView
     * must run first, since initSettingRv adds the RecyclerView to mLayout.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        initSettingRv();
        return attachToSwipeBack(mLayout);
    }

    private void initView() {
        mLayout = new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The background colour is read from the global flag only when the view is built, so a
        // night mode change shows only after the activity is recreated.
        if (Constant.NIGHT_MODE)
            mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.item_background_night));
        else
            mLayout.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.windowBackground_night));

        mLayout.setLayoutParams(param);

        mToolbar = new ToolbarView(getContext());
        // 6: settings toolbar layout
        mToolbar.build(6);
        mLayout.addView(mToolbar);
    }

    /**
     * setRvClickEvent needs mAdapter to exist, so the adapter is created first. The RecyclerView
     * starts empty and is filled when updateAdapter delivers its list.
     */
    private void initSettingRv() {
        mAdapter = new SettingsAdapter(getContext());
        setRvClickEvent();
        settingRv = new RecyclerView(getContext());
        settingRv.setAdapter(mAdapter);
        settingRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mLayout.addView(settingRv);
        updateAdapter();
    }

    /**
     * Runs on the computation scheduler and hands the list to the adapter on the main thread.
     * onError is empty, so a failure while building rows leaves the list empty with no message.
     */
    private void updateAdapter() {
        Observable.create(new ObservableOnSubscribe<List<FunctionButton>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FunctionButton>> e) throws Exception {
                List<FunctionButton> fbList = new ArrayList<>();

                // The mobile alert, notification and auto install switches default to on and night
                // mode to off when no value has been stored.
                boolean isMobileAlertChecked = SharedUtil.getBoolean(getContext(), "KEY_MOBILE_ALERT", true);
                boolean isNoticePushChecked = SharedUtil.getBoolean(getContext(), "KEY_NOTIFICATION", true);
                boolean isAutoInstall = SharedUtil.getBoolean(getContext(), "KEY_AUTO_INSTALL", true);
                boolean isNightModeChecked = SharedUtil.getBoolean(getContext(), "KEY_NIGHT_MODE", false);
                // The literal text "null" is the fallback, so the download row shows that word
                // until a folder has been chosen in onActivityResult, which writes this same key.
                String filePath = SharedUtil.getString(getContext(), "net.telretec.global_setting", "null");
                // The string, function id and icon lists are read by the same index and must keep
                // the same length, eleven entries each. Adding a row means inserting into all
                // three at the same position.
                List<Integer> rvListString = new ArrayList<>(Arrays.asList(R.string.settings, R.string.setting_network_alert, R.string.setting_notice, R.string.setting_install,
                        R.string.setting_auto_install, R.string.setting_download_dir, R.string.setting_other, R.string.setting_clear_cache, R.string.setting_ignored_apps,
                        R.string.setting_language, R.string.night_mode));
                // -1 marks a section header
                List<Integer> functionIdList = new ArrayList<>(Arrays.asList(-1, 100, 104, -1,
                        101, 102, -1, 103,
                        105, 106, 107));
                List<Integer> rvListIcon = new ArrayList<>(Arrays.asList(R.drawable.ic_setting_app_settings, R.drawable.ic_network_alert, R.drawable.ic_notification, R.drawable.ic_setting_install,
                        R.drawable.ic_auto_install, R.drawable.ic_folder_open, R.drawable.ic_setting_other, R.drawable.ic_delete_sweep
                        , R.drawable.ic_apps, R.drawable.ic_setting_translate, R.drawable.ic_night_mode));
                // The switch works on the row position, not the function id, so inserting a row
                // shifts these cases. For example, i = 5 is the download folder row with id 102,
                // which gets the path, and i = 10 is night mode with id 107.
                for (int i = 0; i < rvListString.size(); i++) {
                    FunctionButton fb = new FunctionButton(getContext().getString(rvListString.get(i)), rvListIcon.get(i), functionIdList.get(i));
                    switch (i) {
                        case 1:
                            fb.setChecked(isMobileAlertChecked);
                            break;
                        case 2:
                            fb.setChecked(isNoticePushChecked);
                            break;
                        case 4:
                            fb.setChecked(isAutoInstall);
                            break;
                        case 5:
                            fb.setFileDir(filePath);
                            break;
                        case 10:
                            fb.setChecked(isNightModeChecked);
                            break;
                    }
                    fbList.add(fb);
                }
                // Emits the full list once and never calls onComplete.
                e.onNext(fbList);
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FunctionButton>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<FunctionButton> functionButtons) {
                        mAdapter.setData(functionButtons);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Only ids 102, 103, 105 and 106 act on a tap; header rows (-1) and the switch rows fall
     * through with no effect, since their changes arrive through the second listener.
     */
    private void setRvClickEvent() {
        mAdapter.addOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object data) {
                switch (mAdapter.getItem(position).getFunctionId()) {
                    case 102:
                        Intent intent = new Intent(getActivity(), ActivityFilePathChoose.class);
                        startActivityForResult(intent, FILE_RESULT_CODE);
                        break;
                    case 103:
                        // Deletes the app cache directory via FileUtil and shows the success toast
                        // right after, without checking the outcome.
                        FileUtil.deleteFile(new File(getContext().getCacheDir().getPath()));
                        Toast.makeText(getContext(), getString(R.string.cache_clear_success_hint), Toast.LENGTH_SHORT).show();
                        break;
                    case 106:
                        Intent i = new Intent(getActivity(), LanguageActivity.class);
                        startActivityForResult(i, LANGUAGE_RESULT_CODE);
                        break;
                    case 105:
                        // Posts the event instead of starting the fragment directly; whichever
                        // subscriber handles StartBrotherEvent does the navigation.
                        EventBus.getDefault().post(new StartBrotherEvent(IgnoredAppsFragment.newInstance()));
                        break;

                }
            }
        });

        // Each callback persists its value under the same key that updateAdapter reads, so the
        // switches show the stored state when the screen is rebuilt.
        mAdapter.addOnSettingChangeListener(new SettingsAdapter.OnSettingChangeListener() {

            @Override
            public void onWifiChange(boolean ifOpen) {
                saveToSharedPreference("KEY_MOBILE_ALERT", ifOpen);
            }

            @Override
            public void onNoticeChange(boolean ifOpen) {
                // The preference is stored for both states, but only turning notifications off
                // also calls deleteInstanceId.
                saveToSharedPreference("KEY_NOTIFICATION", ifOpen);
                if (!ifOpen) {
                    // a blocking call: made off the main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                            } catch (IOException e) {
                                // A failed deletion is only printed, so the preference can read
                                // off while the instance id remains.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }


            @Override
            public void autoInstall(boolean ifOpen) {
                saveToSharedPreference("KEY_AUTO_INSTALL", ifOpen);
            }

            @Override
            public void onNightModeChange(boolean ifOpen) {
                saveToSharedPreference("KEY_NIGHT_MODE", ifOpen);
            }


        });
    }

    /**
     * Writes the flag on the io scheduler and continues on the main thread, so the global theme
     * fields and the dialog change only after the write has been issued.
     */
    private void saveToSharedPreference(final String key, final boolean ifOpen) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                SharedUtil.putBoolean(AppApplication.getContext(), key, ifOpen);
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean result) {
                        // Only the night mode key has side effects here; the other keys are just
                        // stored.
                        if (key.equals("KEY_NIGHT_MODE")) {
                            // The global flag and theme colour change at once, but screens already
                            // built keep their colours until the restart offered below.
                            Constant.NIGHT_MODE = ifOpen;
                            if (!Constant.NIGHT_MODE)
                                Constant.CURRENT_THEME_COLOR = ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary);
                            else
                                Constant.CURRENT_THEME_COLOR = ContextCompat.getColor(AppApplication.getContext(), R.color.colorPrimary_night);
                            OptionDialog dialog = new OptionDialog(getContext());
                            dialog.addText(getContext().getString(R.string.restart_hint))
                                    .addOption(getString(R.string.OK), new OptionDialog.SelectListener() {
                                        @Override
                                        public void onSelect() {
                                            reStartActivity();
                                        }
                                    }).createDialog();
                            dialog.show();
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

    /**
     * resultCode is ignored, so each branch relies on null and empty checks. A cancelled picker
     * that returns no data, no extras or an empty string changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_RESULT_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String filePath = bundle.getString("file");
                    if (!TextUtils.isEmpty(filePath)) {
                        // The path is saved, pushed to the visible row and copied into
                        // Constant.DOWNLOAD_DIR in the same step, so the new folder applies
                        // without a restart.
                        SharedUtil.putString(getContext(), "net.telretec.global_setting", filePath);
                        mAdapter.setFileDir(filePath);
                        Constant.DOWNLOAD_DIR = filePath;
                    }
                }
            }
        } else if (requestCode == LANGUAGE_RESULT_CODE) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String language = bundle.getString("language");
                    if (!TextUtils.isEmpty(language)) {
                        // The language is only saved here; it takes effect when the user confirms
                        // the dialog and the activity is recreated.
                        SharedUtil.putString(getContext(), "net.telretec.customized.language", language);
                        OptionDialog dialog = new OptionDialog(getContext());
                        dialog.addText(getContext().getString(R.string.restart_hint))
                                .addOption(getString(R.string.OK), new OptionDialog.SelectListener() {
                                    @Override
                                    public void onSelect() {
                                        reStartActivity();
                                    }
                                }).createDialog();
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Copies the current activity's intent before finishing it, so the new instance starts with
     * the same extras and picks up the new language or theme.
     */
    private void reStartActivity() {
        Intent intent = new Intent(getActivity().getIntent());
        getActivity().finish();
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Every registered fragment receives this event, so the top-fragment check limits the back
     * action to the visible one, and only request code 15001 triggers it.
     */
    @Subscribe
    public void backPress(OnToolbarPressed backPress) {
        if (getTopFragment() == this) {
            if (backPress.requestCode == 15001) _mActivity.onBackPressed();
        }
    }


}
