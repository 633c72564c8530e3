/*
 * Shows the settings screen as a swipe-back fragment whose view is built in code: a vertical
 * layout holding a toolbar and a RecyclerView filled from stored preferences. updateAdapter reads
 * the saved flags and download folder on a computation thread and hands a fixed list of rows to
 * the adapter on the main thread. Switch changes from the adapter go through
 * saveToSharedPreference, which writes on an io thread and, for night mode only, updates the
 * global theme constants and offers a restart. Row clicks open the folder or language picker for a
 * result, clear the cache, or post an event to open the ignored-apps screen, and onActivityResult
 * stores what the pickers return.
 */
package net.telretec.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.tencent.stat.StatService;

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
import java.util.Properties;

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
import net.telretec.views.dialogs.OptionDialog;
import net.telretec.views.view_parts.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingFragment extends SwipeBackFragment {
    /**
     * Request code for the folder picker; onActivityResult branches on it, so it must stay
     * different from LANGUAGE_RESULT_CODE.
     */
    public final static int FILE_RESULT_CODE = 10001;
    public final static int LANGUAGE_RESULT_CODE = 10002;
    private RecyclerView settingRv;
    private SettingsAdapter mAdapter;
    private Dialog transferDialog,saveDialog;
    private ToolbarView mToolbar;
    private LinearLayout mLayout;



    /**
     * Must run after initView, because the list is added to mLayout below the toolbar. Listeners
     * are attached before any data exists, and updateAdapter fills the rows asynchronously, so the
     * list is empty at first.
     */
    private void initSettingRv() {
        mAdapter = new SettingsAdapter(getContext());
        setRvClickEvent();
        settingRv=new RecyclerView(getContext());
        settingRv.setAdapter(mAdapter);
        settingRv.setLayoutManager(new LinearLayoutManager(getContext()));
        mLayout.addView(settingRv);
        updateAdapter();
    }

    /**
     * Builds the root layout and toolbar in code instead of inflating XML. The background colour
     * is picked from the global Constant.NIGHT_MODE flag as it stands when the view is created.
     */
    private void initView() {
        mLayout=new LinearLayout(getContext());
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if(Constant.NIGHT_MODE)
            mLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.item_background_night));
        else mLayout.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.windowBackground_night));
        mToolbar=new ToolbarView(getContext());
        mToolbar.build(6);
        mLayout.addView(mToolbar);
    }

    /**
     * Creates the fragment with an empty arguments bundle; nothing is read back from it.
     */
    public static SettingFragment newInstance() {

        Bundle args = new Bundle();

        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Relaunches the host activity with a copy of its own starting intent and finishes the current
     * instance. Both the night-mode switch and the language result call it only after their new
     * values have been saved.
     */
    private void reStartActivity() {
        Intent intent = new Intent(getActivity().getIntent());//自身重启
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * Writes one boolean preference on an io thread, then emits once on the main thread. Only
     * KEY_NIGHT_MODE gets extra handling there; the other keys are saved with no visible feedback.
     * An error from the write reaches the empty onError and is dropped.
     */
    private void saveToSharedPreference(final String key, final boolean ifOpen) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                SharedUtil.putBoolean(AppApplication.getContext(),key,ifOpen);
                e.onNext(true);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean value) {
                        // For night mode the global flag and theme colour change at once. For
                        // example, turning it on sets CURRENT_THEME_COLOR to colorPrimary_night,
                        // and then a dialog offers a restart.
                        if(key.equals("KEY_NIGHT_MODE")){
                            Constant.NIGHT_MODE=ifOpen;
                            if(!Constant.NIGHT_MODE){
                                Constant.CURRENT_THEME_COLOR= ContextCompat.getColor(AppApplication.getContext(),R.color.colorPrimary);
                            }else{
                                Constant.CURRENT_THEME_COLOR= ContextCompat.getColor(AppApplication.getContext(),R.color.colorPrimary_night);
                            }
                            // The dialog's OK option calls reStartActivity. That restart is the
                            // only thing this fragment does to rebuild screens with the new mode.
                            OptionDialog restartDialog=new OptionDialog(getContext());
                            restartDialog.addText(getContext().getString(R.string.restart_hint)).addOption(getString(R.string.OK), new OptionDialog.SelectListener() {
                                @Override
                                public void onSelect() {
                                    reStartActivity();
                                }
                            }).createDialog();
                            restartDialog.show();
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

    //夜间模式埋点
    private void sendTencentDarkModeEvent(boolean isOn) {
        // The boolean is stored as the text "true" or "false" under DARK_MODE and sent through
        // StatService as a custom key-value event.
        Properties properties = new Properties();
        properties.setProperty("DARK_MODE", String.valueOf(isOn));
        StatService.trackCustomKVEvent(AppApplication.getContext(), "ACM_DARK_MODE", properties);
    }

    /**
     * Wires both adapter callbacks. Row clicks dispatch on the row's function ID, and each switch
     * toggle maps to one preference key.
     */
    private void setRvClickEvent() {
        mAdapter.addOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object object) {
                // IDs come from idList in updateAdapter, so row 6 carries 102 and opens the folder
                // picker. Header rows with -1 and the toggle rows (100, 101, 104, 107, 108) match
                // no case, so clicking them does nothing here.
                switch (mAdapter.getItem(position).getFunctionId()) {
                    case 102: {//切换存放文件夹
                        Intent intent = new Intent(getActivity(), ActivityFilePathChoose.class);
                        startActivityForResult(intent, FILE_RESULT_CODE);
                        break;
                    }
                    case 103: {//清除缓存
                        // Deletes the cache directory through FileUtil on the main thread. The
                        // success toast is shown without checking any result.
                        FileUtil.deleteFile(new File(getContext().getCacheDir().getPath()));
                        Toast.makeText(getContext(),getString(R.string.cache_clear_success_hint), Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }
                    case 105: {//忽略升级列表
                        // Opening the ignored-apps screen is left to whichever subscriber handles
                        // StartBrotherEvent.
                        EventBus.getDefault().post(new StartBrotherEvent(IgnoredAppsFragment.newInstance()));
                        break;
                    }
                    case 106: {//设置语言
                        Intent languageIntent = new Intent(getActivity(), LanguageActivity.class);
                        startActivityForResult(languageIntent, LANGUAGE_RESULT_CODE);
                        break;
                    }
                }
            }
        });
        // Each toggle is persisted through saveToSharedPreference under the same key that
        // updateAdapter reads to restore the switch.
        mAdapter.addOnSettingChangeListener(new SettingsAdapter.OnSettingChangeListener() {

            @Override
            public void autoInstall(boolean isOpen) {
                saveToSharedPreference("KEY_AUTO_INSTALL", isOpen);
            }

            @Override
            public void autoInstallSilent(boolean isOpen) {
                saveToSharedPreference("KEY_AUTO_INSTALL_SILENT", isOpen);
            }

            @Override
            public void onNightModeChange(boolean isOpen) {
                saveToSharedPreference("KEY_NIGHT_MODE", isOpen);
                // The analytics event is sent right away. It does not wait for the preference
                // write, which runs on another thread.
                sendTencentDarkModeEvent(isOpen);
            }

            @Override
            public void onNoticeChange(boolean isOpen) {
                saveToSharedPreference("KEY_NOTIFICATION", isOpen);
                // Turning notifications off also deletes the Firebase instance ID (a blocking call,
                // made off the main thread), while turning them on only stores the flag. An
                // IOException from the deletion is only printed, and the preference stays saved.
                if (!isOpen) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FirebaseInstanceId.getInstance().deleteInstanceId();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }

            @Override
            public void onWifiChange(boolean isOpen) {
                // The Wi-Fi switch is stored under KEY_MOBILE_ALERT, the key updateAdapter reads
                // for row 1.
                saveToSharedPreference("KEY_MOBILE_ALERT", isOpen);

            }
        });
    }

    /**
     * Rebuilds all twelve rows from three parallel lists that must keep the same length and order,
     * because row i takes its title, icon and function ID from position i of each. Preferences are
     * read inside subscribe on a computation thread, and the finished list replaces the adapter
     * data on the main thread.
     */
    private void updateAdapter() {
        Observable.create(new ObservableOnSubscribe<List<FunctionButton>>() {
            @Override
            public void subscribe(ObservableEmitter<List<FunctionButton>> e) throws Exception {
                List<FunctionButton> newData = new ArrayList<>();
                // Defaults apply when a key was never saved: network alert, notifications and
                // auto-install start on, while night mode and silent install start off.
                boolean mobileAlert = SharedUtil.getBoolean(getContext(),"KEY_MOBILE_ALERT", true);
                boolean notice = SharedUtil.getBoolean(getContext(),"KEY_NOTIFICATION", true);
                boolean autoInstall = SharedUtil.getBoolean(getContext(),"KEY_AUTO_INSTALL", true);
                boolean isNightMode = SharedUtil.getBoolean(getContext(),"KEY_NIGHT_MODE", false);
                boolean autoInstallSilent = SharedUtil.getBoolean(getContext(),"KEY_AUTO_INSTALL_SILENT", false);
                // onActivityResult saves the chosen folder under this key. When the key is absent,
                // the literal text "null" is handed to row 6.
                String fileDir = SharedUtil.getString(getContext(),"net.telretec.global_setting", "null");
                List<Integer> titleList = new ArrayList<>(Arrays.asList(
                        R.string.settings,
                        R.string.setting_network_alert,
                        R.string.setting_notice,
                        R.string.setting_install,
                        R.string.setting_auto_install,
                        R.string.setting_auto_install_silent,//静默安装
                        R.string.setting_download_dir,
                        R.string.setting_other,
                        R.string.setting_clear_cache,
                        R.string.setting_ignored_apps,
                        R.string.setting_language,
                        R.string.night_mode)
                );
                List<Integer> idList = new ArrayList<>(Arrays.asList(
                        -1,
                        100,
                        104,
                        -1,
                        101,
                        108,
                        102,
                        -1,
                        103,
                        105,
                        106,
                        107)
                );
                List<Integer> iconList = new ArrayList<>(Arrays.asList(
                        R.drawable.ic_setting_app_settings,
                        R.drawable.ic_network_alert,
                        R.drawable.ic_notification,
                        R.drawable.ic_setting_install,
                        R.drawable.ic_auto_install,
                        R.drawable.ic_auto_install,
                        R.drawable.ic_folder_open,
                        R.drawable.ic_setting_other,
                        R.drawable.ic_delete_sweep,
                        R.drawable.ic_apps,
                        R.drawable.ic_setting_translate,
                        R.drawable.ic_night_mode
                ));
                for (int i = 0; i < titleList.size(); i++) {
                    String title = getContext().getString(titleList.get(i));
                    FunctionButton btn = new FunctionButton(title, iconList.get(i), idList.get(i));
                    // Switches on list position, not on function ID, so inserting a row shifts
                    // these cases. For example, index 5 is silent install (ID 108) and index 11 is
                    // night mode (ID 107). Row 6 gets the folder path as extra text instead of a
                    // checked state.
                    switch (i) {
                        case 1:
                            btn.setChecked(mobileAlert);
                            break;
                        case 2:
                            btn.setChecked(notice);
                            break;
                        case 4:
                            btn.setChecked(autoInstall);
                            break;
                        case 5:
                            btn.setChecked(autoInstallSilent);
                            break;
                        case 6:
                            btn.setStringExtra(fileDir);
                            break;
                        case 11:
                            btn.setChecked(isNightMode);
                            break;
                    }
                    newData.add(btn);
                }
                e.onNext(newData);
            }

        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<FunctionButton>>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(List<FunctionButton> functionButtons) {
                        // Replaces the whole row list each time. Errors from the preference reads
                        // reach the empty onError, and the rows keep their previous data.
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
     * Every registered fragment receives this event, but only the fragment on top acts on it, and
     * only for request code 15001. It presses back once.
     */
    @Subscribe
    public void backPress(OnToolbarPressed eventTag){
        if(this==getTopFragment()&&eventTag.requestCode == 15001){
            _mActivity.onBackPressed();
        }
    }

    /**
     * Both branches ignore a missing intent, missing extras or an empty value. A folder choice is
     * saved under the key that updateAdapter reads, shown in the adapter and copied to
     * Constant.DOWNLOAD_DIR. A language choice is saved and a restart is offered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_RESULT_CODE) {
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                String path = bundle.getString("file");
                if (!TextUtils.isEmpty(path)) {
                    SharedUtil.putString(getContext(), "net.telretec.global_setting", path);
                    mAdapter.setFileDir(path);
                    Log.e("Filepath", "path callback " + path);
                    Constant.DOWNLOAD_DIR = path;
                }
            }
        } else if (requestCode == LANGUAGE_RESULT_CODE && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            String language = bundle.getString("language");
            if (!TextUtils.isEmpty(language)) {
                SharedUtil.putString(getContext() ,"net.telretec.customized.language", language);
                // The saved language takes effect only when the user confirms and reStartActivity
                // relaunches the activity.
                OptionDialog restartDialog=new OptionDialog(getContext());
                restartDialog.addText(getContext().getString(R.string.restart_hint)).addOption(getString(R.string.OK), new OptionDialog.SelectListener() {
                    @Override
                    public void onSelect() {
                        reStartActivity();

                    }
                }).createDialog();
                restartDialog.show();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The isRegistered check avoids the exception EventBus throws when the same object
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        super.onCreate(savedInstanceState);

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must come before initSettingRv, which adds the list to mLayout. The inflater
        // and container are not used; the built layout is wrapped by attachToSwipeBack instead.
        initView();
        initSettingRv();
        return attachToSwipeBack(mLayout);
    }

    @Override
    public void onDestroy() {
        // Balances the registration in onCreate, so the bus stops delivering toolbar events to
        // this fragment once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
