/*
 * Main home screen: it shows a scrolling feed of banners and app sections, a navigation drawer
 * whose entries partly come from the server, a download-count badge in the toolbar, and a version
 * check that can fetch an update package. onCreate builds the views first and then fires the home
 * request. displayModel turns the response into rows in wrapList, and then asks HomeProvider for
 * more rows, which come back through didFinishedLoadingData and are appended to the same list.
 * wrapList and headerView are shared between these callbacks, the banner timer and the adapter.
 * The connectivity receiver registered in onCreate is released in onDestroy, and the banner timer
 * lives only between onResume and onPause.
 */
package net.telretec.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.i.api.model.HomeBaseModel;
import com.i.api.model.MenuSettingList;
import com.i.api.model.Section;
import com.i.api.model.VersionModel;
import com.i.api.request.CheckVersionRequest;
import com.i.api.request.HomeRequest;
import com.i.api.request.MenuSettingRequest;
import com.i.api.request.base.BaseCallback;
import com.i.core.provider.DataConsumer;
import com.i.core.provider.DataProvider;
import com.i.core.utils.AppUtil;
import com.i.core.utils.FileUtil;
import com.i.core.utils.LogUtil;
import com.i.core.utils.StringUtil;
import com.i.core.utils.TransactionUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.telretec.R;
import net.telretec.base.BaseLazyLoadingActivity;
import net.telretec.base.event.AppEvent;
import net.telretec.model.LeftMenuItem;
import net.telretec.provider.HomeProvider;
import net.telretec.receiver.ConnectionChangeReceiver;
import net.telretec.system.AppCache;
import net.telretec.system.AppStatesManager;
import net.telretec.system.DBManager;
import net.telretec.system.UIMananger;
import net.telretec.system.UrlMap;
import net.telretec.system.event.DownloadNumberEvent;
import net.telretec.system.preference.AppPreferences;
import net.telretec.ui.home.item.ItemHomeWrap;
import net.telretec.ui.manager.ManagerActivity;
import net.telretec.ui.search.ActivitySearch;
import net.telretec.ui.setting.ActivitySettingMain;
import net.telretec.ui.view.DownloadBadgeView;
import net.telretec.ui.view.listView.AutoLoadListView;
import net.telretec.ui.view.listView.NoticeFootView;
import net.telretec.ui.view.listView.PinedListView;
import net.telretec.utils.FadingToolBarHelper;

/**
 * Implementing DataConsumer lets HomeProvider hand its loaded rows and failures back to this
 * activity; implementing OnNavigationItemSelectedListener routes navigation-menu taps to
 * onNavigationItemSelected.
 */
public class MainActivity extends BaseLazyLoadingActivity implements NavigationView.OnNavigationItemSelectedListener, DataConsumer<List<ItemHomeWrap>> {

    private static final String TAG = MainActivity.class.getName();
    @Bind(R.id.left_menu)
    ListView mLeftMenu;
    @Bind(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @Bind(R.id.list_view)
    PinedListView listView;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.content_view)
    RelativeLayout contentView;
    @Bind(R.id.fakeHeader)
    Toolbar fakeToolbar;
    @Bind(R.id.fakeView)
    FakeHeaderView mFakeHeader;
    /**
     * Created lazily with this activity as both context and consumer; displayModel calls loadNew
     * on it, and the list footer calls loadMore.
     */
    HomeProvider provider;
    /**
     * Last version-check response; stays null until getVersion succeeds, which is why the drawer's
     * info entry checks it for null.
     */
    VersionModel curVersionModel;
    FadingToolBarHelper toolBarHelper;
    ConnectionChangeReceiver myReceiver;
    /**
     * The first options-menu creation fills this badge; any later creation, such as after
     * setSupportActionBar swaps toolbars, fills downloadBadgeView2, and setDownloadNumber updates
     * both.
     */
    DownloadBadgeView downloadBadgeView;
    DownloadBadgeView downloadBadgeView2;
    private HomeHeaderView headerView;
    private HomeListAdapter homeAdapter;
    /**
     * Rows of the home list, kept as one ArrayList instance: displayModel clears and refills it,
     * didFinishedLoadingData appends to it, and the adapter is given this same list.
     */
    private List<ItemHomeWrap> wrapList= new ArrayList<>();
    private NavigationAdapter navigationAdapter;
    /**
     * Exists only while the activity is resumed; onPause cancels it and clears the field so
     * onResume can start a fresh one.
     */
    private Timer pageTimer;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * always shows the toast.
     */
    private long time;
    private int lastIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before anything below touches the toolbar, drawer or list fields.
        ButterKnife.bind(this);
        //drawer 内部控件
        mToolbar.setTitleTextColor(getResources().getColor(R.color.pers30_black));
        setSupportActionBar(mToolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.setDrawerListener(toggle);
        // syncState makes the toolbar's drawer icon match the drawer's current open or closed
        // state.
        toggle.syncState();

        // initView has to run before loadContent, because displayModel binds banners into the
        // header view created there.
        initView();
        initUpDrawer();
        getVersion();

// 1、toolBar
        listView.attachToolBar(mToolbar, getStatusBarHeight());

        // 2、伪header
        listView.setFakeHeaderView(mFakeHeader);

        // 3、加载内容
        loadContent();

        registerReceiver();
        //监听toolBar变化
        listView.mChangeToolBarListener = new PinedListView.changeToolBarListener() {
            @Override
            public void changeToolBar(boolean isFake) {
                if (isFake) {
                    setSupportActionBar(fakeToolbar);
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                            MainActivity.this, mDrawerLayout, fakeToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    mDrawerLayout.setDrawerListener(toggle);
                    toggle.syncState();
                } else {
                    setSupportActionBar(mToolbar);
                    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                            MainActivity.this, mDrawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                    mDrawerLayout.setDrawerListener(toggle);
                    toggle.syncState();
                }
            }
        };

        createShortCut();
        // Sends a second home request next to loadContent; its silent displayModel rebuilds the
        // rows but does not reset the adapter, the action bar or the footer.
        updateContent();

        // Compared with exactly 3, so the dialog appears on that one launch only.
        if (AppStatesManager.getInstance().getLaunchTime() == 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.notice);
            builder.setMessage(R.string.follow_our_Twitter);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent;
                    // The app-specific URI is tried first; if no app handles it, startActivity
                    // throws and the catch opens the web address in a browser instead.
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=SampleShopFeed"));
                        MainActivity.this.startActivity(intent);
                    } catch (Exception e) {
                        MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/SampleShopFeed")));
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    }

    private void registerReceiver() {
        //监听网络改变
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        myReceiver = new ConnectionChangeReceiver();
        registerReceiver(myReceiver, filter);
    }

    private void unregisterReceiver() {
        // Passing the receiver selects the Activity.unregisterReceiver(BroadcastReceiver)
        // overload, not this no-argument method.
        unregisterReceiver(myReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private void initView() {
        // The header is inflated without a parent and added before setAdapter, the order older
        // ListView versions require for header views.
        headerView = (HomeHeaderView) getLayoutInflater().inflate(R.layout.header_view_home, null);
        homeAdapter = new HomeListAdapter(this);
        listView.addHeaderView(headerView);
        listView.setAdapter(homeAdapter);
    }

    private void initUpDrawer() {
        navigationAdapter = new NavigationAdapter(MainActivity.this);
        //headerview
        final View headerView = LayoutInflater.from(this).inflate(R.layout.nav_header_main, mLeftMenu, false);
        mLeftMenu.addHeaderView(headerView);
        mLeftMenu.setAdapter(navigationAdapter);
        mLeftMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                // The drawer closes at once and the action is posted 300 ms later, so the close
                // animation can play before a new screen or chooser opens.
                mDrawerLayout.closeDrawer(Gravity.START);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //headerView
                        if (position > 0) {
                            LeftMenuItem item = navigationAdapter.getItem(position - 1);
                            // A non-empty web address takes priority; otherwise the item's icon
                            // resource id decides which action runs.
                            if (!TextUtils.isEmpty(item.webUrl)) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri url = Uri.parse(item.webUrl);
                                intent.setData(url);
                                MainActivity.this.startActivity(intent);
                            } else if (item.icon == R.drawable.ic_menu_home) {
                                UrlMap.startActivityWithUrl(MainActivity.class, TransactionUtil.Transaction.GROW_FADE);
                            } else if (item.icon == R.drawable.ic_menu_download) {
                                UrlMap.startActivityWithUrl(ManagerActivity.class, TransactionUtil.Transaction.GROW_FADE);
                            } else if (item.icon == R.drawable.ic_menu_setting) {
                                UrlMap.startActivityWithUrl(ActivitySettingMain.class, TransactionUtil.Transaction.GROW_FADE);
                            } else if (item.icon == R.drawable.ic_menu_share) {
                                String shareName = MainActivity.this.getString(R.string.share_content);
                                Intent intentItem = new Intent(Intent.ACTION_SEND);
                                intentItem.setType("text/plain");
                                intentItem.putExtra(Intent.EXTRA_SUBJECT, "ACMarket");
                                intentItem.putExtra(Intent.EXTRA_TEXT, shareName);
                                intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                MainActivity.this.startActivity(Intent.createChooser(intentItem, MainActivity.this.getString(R.string.share_content)));
                            } else if (item.icon == R.drawable.ic_menu_info) {
                                // An update is offered only when a version response exists and
                                // flags should_update as 1; install_time is reset to 0 first.
                                if (curVersionModel != null && curVersionModel.should_update == 1) {
                                    AppPreferences.getInstance().mGlobal.setLongValue("install_time", 0L);
                                    installUpdateApp(curVersionModel);
                                } else {
                                    UIMananger.getInstance().showToast(R.string.is_new);
                                }
                            }
                        }
                    }
                }, 300);

            }
        });
        updateLeftDrawer();
    }

    public void createShortCut() {
        // The flag is stored before the broadcast, so the shortcut request goes out at most once
        // for as long as the preference stays set.
        if (!AppPreferences.getInstance().mGlobal.getBoolValue("createScreenShot", false)) {
            AppPreferences.getInstance().mGlobal.setBoolValue("createScreenShot", true);
            Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutintent.putExtra("duplicate", false); // 不允许重复创建
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, this.getString(R.string.app_name_release));// 需要现实的名称
            Parcelable icon = Intent.ShortcutIconResource.fromContext(
                    getApplicationContext(), R.mipmap.ic_launcher);// 快捷图片
            shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            // 点击快捷图片，运行的程序主入口intent为带程序主入口Intent对象
            shortcutintent.putExtra("android.intent.extra.shortcut.INTENT", new Intent(getApplicationContext(), MainActivity.class));
            // 发送广播。OK
            sendBroadcast(shortcutintent);
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        LogUtil.d(" leave");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the visible rows on return, so changes made on other screens show up.
        if (wrapList != null && wrapList.size() > 0 && homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }

        // Badge views may not exist yet if the options menu has not been created;
        // setDownloadNumber checks them for null.
        setDownloadNumber(DBManager.getInstance().getDownloadingCount());

        //启动banner 定时器
        pageTimer = new Timer();
        pageTimer.schedule(new TimerTask() {
                               @Override
                               public void run() {
                                   if (headerView != null) {
                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               headerView.updatePageIndex();
                                           }
                                       });
                                   }
                               }
                           }
                , 5000, 5000);
        // The header gets the same timer instance that onPause later cancels.
        headerView.timer = pageTimer;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops banner paging while the screen is hidden and keeps onResume from
        // stacking a second timer on top of a live one.
        if (pageTimer != null) {
            pageTimer.cancel();
            pageTimer = null;
        }
    }

    private void loadContent() {
        // Both loadContent and updateContent create the provider if needed, since either one may
        // run first.
        if (provider == null) {
            provider = new HomeProvider(this, this);
        }

        HomeRequest request = new HomeRequest();
        // Success renders rows and ends the loading state; failure passes the exception's message
        // to loadingFail, and reloading() retries through this same method.
        request.run(this, new BaseCallback<HomeBaseModel>() {
            @Override
            public void onCompleted(HomeBaseModel homeModel) {
                displayModel(homeModel, false);
            }

            @Override
            public void onFail(Exception e) {
                loadingFail(UIMananger.getInstance().getMsgFromEx(e));
            }
        });
    }

    /**
     * Server menu entries are appended to the drawer adapter; a failure is only logged, so the
     * drawer keeps the entries it already has.
     */
    private void updateLeftDrawer() {
        MenuSettingRequest menuSettingRequest = new MenuSettingRequest();
        menuSettingRequest.run(this, new BaseCallback<MenuSettingList>() {
            @Override
            public void onCompleted(MenuSettingList menuSettingList) {
                if (menuSettingList != null && mLeftMenu != null) {
                    navigationAdapter.addMenus(menuSettingList.getMenuList());
                    navigationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Exception e) {
                LogUtil.e(e);
            }
        });
    }

    /**
     * Silent refresh, used at startup and when an AppEvent reports a return to the foreground;
     * failures are ignored so no error is shown.
     */
    private void updateContent() {
        if (provider == null) {
            provider = new HomeProvider(this, this);
        }
        HomeRequest request = new HomeRequest();
        request.run(this, new BaseCallback<HomeBaseModel>() {
            @Override
            public void onCompleted(HomeBaseModel homeModel) {
                displayModel(homeModel, true);
            }

            @Override
            public void onFail(Exception e) {

            }
        });
    }

    /**
     * Rows are built in a fixed order: one type 0 header row, then a type 2 row per section of
     * sectionList, a type 1 row for bannerList1, sections of sectionList1, a type 1 row for
     * bannerList2, and sections of sectionList2. For example, two sections in sectionList, a
     * bannerList1, a null sectionList1 and bannerList2, and one section in sectionList2 give types
     * 0,2,2,1,2. Only null is checked, so an empty banner list still adds a banner row.
     */
    private void displayModel(HomeBaseModel homeModel, boolean isSilent) {
        headerView.bindHeaderList(homeModel.bannerList);
        listView.setHeaderView(headerView);

        // Clearing keeps the list instance the adapter already holds, so no second list is handed
        // out.
        wrapList.clear();
        ItemHomeWrap header= new ItemHomeWrap();
        header.type= 0;
        wrapList.add(header);

        if (homeModel.sectionList != null) {
            for (Section sec : homeModel.sectionList) {
                ItemHomeWrap itemSec = new ItemHomeWrap();
                itemSec.type = 2;
                itemSec.section = sec;
                wrapList.add(itemSec);
            }
        }
        if (homeModel.bannerList1 != null) {
            ItemHomeWrap itemBanner = new ItemHomeWrap();
            itemBanner.type = 1;
            itemBanner.banners = homeModel.bannerList1;
            wrapList.add(itemBanner);
        }
        if (homeModel.sectionList1 != null) {
            for (Section sec : homeModel.sectionList1) {
                ItemHomeWrap itemSec = new ItemHomeWrap();
                itemSec.type = 2;
                itemSec.section = sec;
                wrapList.add(itemSec);
            }
        }
        if (homeModel.bannerList2 != null) {
            ItemHomeWrap itemBanner = new ItemHomeWrap();
            itemBanner.type = 1;
            itemBanner.banners = homeModel.bannerList2;
            wrapList.add(itemBanner);
        }
        if (homeModel.sectionList2 != null) {
            for (Section sec : homeModel.sectionList2) {
                ItemHomeWrap itemSec = new ItemHomeWrap();
                itemSec.type = 2;
                itemSec.section = sec;
                wrapList.add(itemSec);
            }
        }
        // Only the first, non-silent display sets the adapter items, ends the loading view, moves
        // the action bar to the fake header's toolbar and turns on footer loading; the silent path
        // only rebuilds rows and reloads the provider.
        if (!isSilent) {
            // The cast holds because wrapList is created as an ArrayList.
            homeAdapter.setItems((ArrayList<ItemHomeWrap>) wrapList);
            homeAdapter.notifyDataSetChanged();

            loadingSuccess();

            setSupportActionBar(mFakeHeader.fakeHeaderView);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, mFakeHeader.fakeHeaderView, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            mDrawerLayout.setDrawerListener(toggle);

            // Raises the fake header above the list in the content view's drawing order.
            contentView.bringChildToFront(mFakeHeader);
            //事件监听
            listView.setFooterListener(new AutoLoadListView.FooterStateListener() {
                @Override
                public NoticeFootView getEmptyContentFooter() {
                    // Returning null supplies no special footer for empty content.
                    return null;
                }

                @Override
                public void footViewVisible() {
                    // When the footer scrolls into view, the next page is requested; its rows
                    // arrive in didFinishedLoadingData.
                    provider.loadMore();
                }
            });
            listView.enableFooterLoading();
        }
        // Both paths call loadNew; its rows are appended after the ones built above, and the
        // LOAD_NEW result is cached.
        provider.loadNew();
    }

    @Override
    public boolean isDefaultLoading() {
        return true;
    }

    @Override
    public ViewGroup loadingParentView() {
        return contentView;
    }

    @Override
    public void reloading() {
        // Retrying repeats the full, non-silent home request.
        loadContent();
    }

    @Override
    public ViewGroup getToolBarParentView() {
        return contentView;
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press first.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // Exit needs two presses within 2000 ms: a press at t shows the toast and records t;
            // another at t+1500 exits, while one at t+2500 shows the toast again and records the
            // new time.
            if (System.currentTimeMillis() - time > 2000) {
                Toast.makeText(this, R.string.back_repeat, Toast.LENGTH_SHORT).show();
                time = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Takes the download item's action view as a badge, so the count can be drawn over the
        // icon.
        setUpDownloadMenuItem(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled defaults to true for the ids matched below; any other id goes to the superclass.
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.action_manager) {
            UrlMap.startActivityWithUrl(ManagerActivity.class);
        } else if (id == R.id.action_search) {
            UrlMap.startActivityWithUrl(UrlMap.getUrlSearchUrlWithAnimation(), ActivitySearch.class, TransactionUtil.Transaction.NONE);
        } else if (id == android.R.id.home) {
            // The toolbar's home button opens the drawer.
            mDrawerLayout.openDrawer(GravityCompat.START);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            UrlMap.startActivityWithUrl(MainActivity.class, TransactionUtil.Transaction.GROW_FADE);
        } else if (id == R.id.nav_management) {
            UrlMap.startActivityWithUrl(ManagerActivity.class, TransactionUtil.Transaction.GROW_FADE);
        }

        return true;
    }

    /**
     * Updates both toolbar badges whenever a download-count event arrives.
     */
    public void onEventMainThread(DownloadNumberEvent event) {
        setDownloadNumber(event.number);
    }

    @OnClick({R.id.toolbar, R.id.fakeHeader})
    public void onClick(View v) {
        // Tapping either toolbar opens search with no transition.
        switch (v.getId()) {
            case R.id.toolbar:
                UrlMap.startActivityWithUrl(UrlMap.getUrlSearchUrlWithAnimation(), ActivitySearch.class, TransactionUtil.Transaction.NONE);
                break;
            case R.id.fakeHeader:
                UrlMap.startActivityWithUrl(UrlMap.getUrlSearchUrlWithAnimation(), ActivitySearch.class, TransactionUtil.Transaction.NONE);
                break;
        }
    }

    private void getVersion() {
        LogUtil.d("getVersion");
        // Sends the installed version code of the package as a string.
        CheckVersionRequest request = new CheckVersionRequest("" + AppUtil.getVersionCode(this, "net.telretec"));
        request.run(this, new BaseCallback<VersionModel>() {
            @Override
            public void onCompleted(VersionModel versionModel) {
                curVersionModel = versionModel;
                // A required update starts downloading at once; the three ad flags become true
                // only when their value is exactly 1. On failure nothing is stored and
                // curVersionModel stays null.
                if (versionModel.should_update == 1) {
                    downloadNewApp(versionModel);
                }
                AppPreferences.getInstance().mGlobal.setBoolValue("KEY_USE_AD", curVersionModel.show_ad == 1);
                AppPreferences.getInstance().mGlobal.setBoolValue("KEY_USE_AD_FULL", curVersionModel.show_ad_full == 1);
                AppPreferences.getInstance().mGlobal.setBoolValue("KEY_SHOW_AD_ALERT", curVersionModel.showAdAlert == 1);

            }

            @Override
            public void onFail(Exception e) {
            }

        });
    }

    private void setUpDownloadMenuItem(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_manager);
        // The first call fills downloadBadgeView; every later call overwrites downloadBadgeView2,
        // so at most two badges are tracked.
        if (downloadBadgeView == null) {
            downloadBadgeView = (DownloadBadgeView) MenuItemCompat.getActionView(item);
            downloadBadgeView.setIcon(R.drawable.ic_download);
        } else {
            downloadBadgeView2 = (DownloadBadgeView) MenuItemCompat.getActionView(item);
            downloadBadgeView2.setIcon(R.drawable.ic_download);
        }
    }

    private void setDownloadNumber(int number) {
        // Each badge is checked for null because counts can arrive before the options menu exists.
        if (downloadBadgeView != null) {
            downloadBadgeView.setBadgeNumber(number);
        }
        if (downloadBadgeView2 != null) {
            downloadBadgeView2.setBadgeNumber(number);
        }
    }

    final String getDownloadApkPath(VersionModel model) {
        // The file name is the MD5 of the package URL, so the same URL always maps to the same
        // file under the external Downloads folder, and a finished earlier download is found
        // again.
        return Environment.getExternalStorageDirectory().getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + StringUtil.md5(model.apk) + ".apk";
    }

    private void downloadNewApp(final VersionModel versionModel) {

        // An existing file skips the download and goes straight to refreshing the drawer row and
        // installing.
        if (FileUtil.exist(getDownloadApkPath(versionModel)))

        {
            updateView(9);
            installUpdateApp(versionModel);
        } else

        {
            FileDownloader.getImpl().create(versionModel.apk)
                    .addHeader("User-Agent", "Android,ACMarket")
                    .setPath(getDownloadApkPath(versionModel))
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void blockComplete(BaseDownloadTask task) {
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // Skips the UI work once the activity is finishing, and otherwise
                            // posts it to the UI thread.
                            if (MainActivity.this != null && !MainActivity.this.isFinishing())
                            {
                                MainActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateView(9);
                                        installUpdateApp(versionModel);
                                    }
                                });
                            }
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // Deletes the partial file on error, so the exist check in
                            // downloadNewApp won't mistake it for a finished download next time.
                            FileUtil.deleteFile(new File(getDownloadApkPath(versionModel)));
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }
                    }).start();
        }

    }

    public void updateView(int itemIndex)

    {
        // getChildAt counts only visible children, so the list position is shifted by the first
        // visible position: index 9 with position 2 first visible gives child 7. A row above the
        // visible range is skipped.
        int visiblePosition = mLeftMenu.getFirstVisiblePosition();
        if (itemIndex - visiblePosition >= 0) {
            View view = mLeftMenu.getChildAt(itemIndex - visiblePosition);
            navigationAdapter.updateView(view);
        }
    }

    private void installUpdateApp(VersionModel model) {
    }

    @Override
    public void didFinishedLoadingData(DataProvider provider, List<ItemHomeWrap> objects, DataConsumer.LoadingType type) {
        if (wrapList != null) {
            wrapList.addAll(objects);
            homeAdapter.setItems(wrapList);
            homeAdapter.notifyDataSetChanged();
        }
        if (objects.size() == 0)

        {
            listView.setDisableFooterLoading();
        }

        if (type == DataConsumer.LoadingType.LOAD_NEW)

        {
            AppCache.getInstance().saveObjectToCacheByKey(wrapList, "homecache");
        }

    }

    @Override
    public void didLoadDataFail(DataProvider provider, Exception ex, DataConsumer.LoadingType type) {
        // A failure only shows a toast; the rows and the footer state stay as they were.
        UIMananger.getInstance().showToast(ex);
    }

    public void onEventMainThread(AppEvent event) {
        // A return to the foreground triggers the silent home refresh.
        if (event.isEnterForeGround) {
            updateContent();
        }
    }
}
