/*
 * Provides a search screen that offers app and book search over a local database, with a server
 * search behind it. Typing into the toolbar's edit text is debounced and queried against the local
 * database to fill a hint list. An empty box shows the stored search history instead. Pressing the
 * search icon, or an event with request code 12000, sends the text to the server, and the reply
 * replaces the list. On creation it also asks the server whether a newer local database exists,
 * then downloads and unzips it into the app's databases folder. Two integer modes, 1 and 2, decide
 * which query, detail screen and result field every step uses.
 */
package net.telretec.fragments;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.stat.StatService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.database.DBHelper;
import net.telretec.database.LocalAppDBHelper;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.listener.OnItemClickListener;
import net.telretec.listener.OnItemSelectedListener;
import net.telretec.model.BaseItem;
import net.telretec.model.HttpResult;
import net.telretec.model.LocalDBUpdateModel;
import net.telretec.model.SearchResult;
import net.telretec.service.UpdateConnection;
import net.telretec.util.Constant;
import net.telretec.util.TimeUtil;
import net.telretec.util.UnZipUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.SearchHistoryAdapter;
import net.telretec.views.adapter.SearchResultRvAdapter;
import net.telretec.views.view_parts.ToolbarView;
import net.telretec.views.view_parts.TypeSelectView;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.subscribers.ProgressSubscriber;
import net.telretec.web_service.subscribers.SubscriberOnNextListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Builds its whole view tree in code, and keeps one RecyclerView whose adapter is swapped between
 * history, hints and server results.
 */
public class SearchFragment extends SupportFragment {


    private LinearLayout mLayout;
    private ToolbarView mToolbarView;
    /**
     * Holds the text-watch chain and each local lookup started from it, so that onDestroyView can
     * stop them together.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private RecyclerView mResultRv;

    /**
     * Hint and result lists use the same adapter type, but they are separate instances, so
     * switching adapters keeps each list's data.
     */
    private SearchResultRvAdapter mHintAdapter;
    private SearchResultRvAdapter mResultAdapter;
    private SearchHistoryAdapter mHistoryAdapter;

    private LocalAppDBHelper mLocalAppDBHelper;
    private DBHelper mDBHelper;

    private SubscriberOnNextListener<SearchResult> searchSubscriber;

    /**
     * The true default lasts only until onCreate, which replaces it with the stored debug setting
     * (default false); the flag only gates the diagnostic toasts.
     */
    private boolean DEBUG_MODEL = true;

    /**
     * APP搜索还是小说搜索
     */
    private boolean isBookSearch = false;

    /**
     * Created once by setDBCheckCallback and handed to the server request in sendDBCheckRequest.
     */
    private Observer<HttpResult<LocalDBUpdateModel>> localDBObserver;

    /**
     * 1: book
     * 2: app
     */
    private int searchType;

    /**
     * Consumed once by initToolbar, which copies it into the edit text and then empties it.
     */
    private String searchKey;

    /**
     * @param bookSearch 是否为小说搜索
     */
    public static SearchFragment newInstance(boolean bookSearch) {
        // The flag is written both to the arguments and straight to the field, so it is readable
        // before onCreate runs and again after the fragment is recreated from its arguments.
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("isBookSearch", bookSearch);
        fragment.setArguments(args);
        fragment.isBookSearch = bookSearch;
        return fragment;
    }

    /**
     * @param key 搜索的关键字
     */
    public static SearchFragment newInstance(String key) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putString("searchKey", key);
        fragment.setArguments(args);
        // The key is not saved in onSaveInstanceState, so only the arguments carry it across
        // recreation.
        fragment.searchKey = key;
        return fragment;
    }

    /**
     * With empty arguments, isBookSearch stays false and the screen starts in app mode (searchType
     * 2).
     */
    public static SearchFragment newInstance() {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Restores the mode and key from the arguments, then prepares the database helpers and starts
     * the database version check. The null checks let onCreate rebuild helpers that onDestroy has
     * closed and set to null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle fragmentArgs = getArguments();
        if (fragmentArgs != null) {
            isBookSearch = fragmentArgs.getBoolean("isBookSearch", isBookSearch);
            searchKey = fragmentArgs.getString("searchKey", searchKey);
        }
        // Registration is guarded because EventBus rejects a second registration of the same
        // subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Only isBookSearch is saved in onSaveInstanceState, so after this call the arguments hold
        // that flag and no search key.
        if (savedInstanceState != null) {
            setArguments(savedInstanceState);
        }
        if (mLocalAppDBHelper == null) {
            mLocalAppDBHelper = new LocalAppDBHelper(getContext());
        }
        if (mDBHelper == null) {
            mDBHelper = new DBHelper(getContext());
        }
        DEBUG_MODEL = SharedUtil.getBoolean(getContext(), "SETTING_KEY_DEBUG_MODEL", false);

        // The observer must exist before the request below is sent, because sendDBCheckRequest
        // passes the field as it is at that moment.
        setDBCheckCallback();

        sendDBCheckRequest();

    }

    private boolean firstTime = true;

    /**
     * 检查是否需要更新本地app_db数据
     */
    private void setDBCheckCallback() {
        // Builds the observer only once; its errors, subscription and completion are ignored, and
        // only a non-null data payload has any effect.
        if (localDBObserver == null) {
            localDBObserver = new Observer<HttpResult<LocalDBUpdateModel>>() {

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onSubscribe(@NonNull Disposable d) {

                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onNext(@NonNull HttpResult<LocalDBUpdateModel> hr) {
                    if (hr.getData() != null) {
                        checkAndUpdateLocalAppDB(hr.getData());
                    }
                }
            };
        }
    }

    /**
     * Compares the server timestamp with the local database version code and downloads the new
     * database only when the server value is larger. For example, local 100 and server 120 start a
     * download; local 120 and server 120 only show the debug toast.
     */
    private void checkAndUpdateLocalAppDB(LocalDBUpdateModel localDBUpdateModel) {
        if (mLocalAppDBHelper != null) {
            int dbVersionCode = mLocalAppDBHelper.getDbVersionCode();
            if (localDBUpdateModel.getTimestamp() > dbVersionCode) {
                // An empty download address skips the update silently, with no toast even in debug
                // mode.
                if (!TextUtils.isEmpty(localDBUpdateModel.getDb())) {
                    new UpdateConnection().updateDatabase(localDBUpdateModel.getDb())
                            .addProgressListener(new UpdateConnection.ProgressListener() {
                                @Override
                                public void onComplete() {
                                    // Unzipping starts only after the download reports completion;
                                    // progress and status messages are not shown.
                                    unzipAndMoveDBtoApp();
                                }

                                @Override
                                public void onProgressChange(int percent) {

                                }

                                @Override
                                public void onStatusMessageUpdate(String message) {

                                }
                            })
                            .startUpdate();
                }
            } else {
                // The toast runs only in debug mode and only on the not-newer branch.
                if (DEBUG_MODEL) {
                    Toast.makeText(getContext(), getString(R.string.No_update_needed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void unzipAndMoveDBtoApp() {
        // Unzips the downloaded archive on an io thread. The emitted result waits three seconds
        // before it reaches the main thread, where the subscriber does nothing with it.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Boolean> e) throws Exception {
                // The download folder comes from the saved global setting and falls back to
                // Constant.DOWNLOAD_DIR.
                String automaticDownSaveUrl = SharedUtil.getString(getContext(), "net.telretec.global_setting", Constant.DOWNLOAD_DIR);

                // Adds a separator only when the folder lacks a trailing slash. For example,
                // "/x/dl/" and "/x/dl" both give the zip path "/x/dl/" plus the file name.
                String sign = automaticDownSaveUrl.substring(automaticDownSaveUrl.length() - 1);
                String pat = "/";
                String db_path = "";
                if (pat.equals(sign)) {
                    db_path = automaticDownSaveUrl + "ACMarket_DB_Update.zip";
                } else {
                    db_path = automaticDownSaveUrl + "/ACMarket_DB_Update.zip";
                }

                // The parent of the files directory is the app's data folder, so the archive is
                // unpacked into its "databases" subfolder, where the database helpers keep their
                // files.
                String filesDir = getContext().getFilesDir().getParent();
                String outPathString = filesDir + "/databases/";
                new UnZipUtil(db_path, outPathString, new UnZipUtil.ZipListener() {
                    @Override
                    public void zipStart() {
                        Log.e("SearchFragment", "unzip start");
                    }

                    @Override
                    public void zipProgress(int progress) {

                    }

                    @Override
                    public void zipSuccess() {
                        // The archive that gets deleted is looked up under Constant.DOWNLOAD_DIR,
                        // not under the configured folder used to build the unzip path.
                        File file = new File(Constant.DOWNLOAD_DIR + "/ACMarket_DB_Update.zip");
                        if (file.exists()) {
                            file.delete();
                        }
                        // Neither branch calls onComplete, so the chain ends with a single true or
                        // false value.
                        e.onNext(true);
                    }

                    @Override
                    public void zipFail() {
                        Log.e("SearchFragment", "unzip failed");
                        if (DEBUG_MODEL) {
                            Toast.makeText(getContext(), getString(R.string.Installed_DB_Failed), Toast.LENGTH_SHORT).show();
                        }
                        e.onNext(false);
                    }
                }).start();
            }
        }).subscribeOn(Schedulers.io())
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Boolean aBoolean) {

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
     * Builds a new view tree on every call and ignores the inflater and container.
     */
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        return mLayout;
    }

    /**
     * The order matters: the type selector reads the toolbar's edit text, and the search engine
     * needs the RecyclerView and its adapters, so the toolbar comes first and the engine comes
     * last.
     */
    private void initView() {
        mLayout = new LinearLayout(getContext());
        mLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // Turning off CHANGE_APPEARING stops the other children from animating when the layout
        // changes.
        LayoutTransition lt = new LayoutTransition();
        lt.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        mLayout.setLayoutTransition(lt);

        initToolbar();
        initTypeView();
        initResultViewAndClickEvent();
        initSearchEngine();
    }

    private void initToolbar() {
        mToolbarView = new ToolbarView(getContext());
        // The build mode 3 is passed to ToolbarView as given; its meaning is decided there.
        mToolbarView.build(3);
        mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        // Focus is requested and the soft keyboard shown at once, so the user can type
        // immediately.
        mToolbarView.getEditView().requestFocus();
        showSoftInput(mToolbarView.getEditView());
        mToolbarView.getEditView().setFocusable(true);
        // Mode 2 sends an app search, and any other value sends a book search.
        mToolbarView.setSearchIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchType == 2) {
                    requestForAppResult();
                } else {
                    requestForBookResult();
                }
            }
        });
        // Clearing the text fires the text watcher with an empty string, which makes the engine
        // show the history again.
        mToolbarView.setTextDeleteClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolbarView.getEditView().setText("");
                showSoftInput(mToolbarView.getEditView());
            }
        });
        mLayout.addView(mToolbarView);
        // Tapping the edit text shows the hint list again, for example after server results have
        // replaced it.
        mToolbarView.getEditView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mResultRv.setAdapter(mHintAdapter);
            }
        });
        // The key is filled in before initSearchEngine attaches its text watcher, so this prefill
        // starts no hint lookup.
        if (!TextUtils.isEmpty(searchKey)) {
            mToolbarView.getEditView().setText(searchKey);
            searchKey = "";
        }
    }

    /**
     * Builds the app/book selector. Its first option sets mode 2 (app) and its second sets mode 1
     * (book), and each runs a server search at once if the box already holds text.
     */
    private void initTypeView() {
        TypeSelectView mTypeSelectView = new TypeSelectView(getContext(), isBookSearch);

        // In book mode with text already present, a book search is sent to the server straight
        // away.
        if (isBookSearch) {
            searchType = 1;
            if (!TextUtils.isEmpty(mToolbarView.getEditView().getText().toString())) {
                requestForBookResult();
            }
        }
        mTypeSelectView.setTypeOne(getContext().getString(R.string.apps_noun));
        mTypeSelectView.setTypeTwo(getContext().getString(R.string.book_noun));
        mTypeSelectView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onFirstSelected() {
                searchType = 2;
                if (!TextUtils.isEmpty(mToolbarView.getEditView().getText().toString())) {
                    requestForAppResult();
                }
            }

            @Override
            public void onSecondSelected() {
                searchType = 1;
                if (!TextUtils.isEmpty(mToolbarView.getEditView().getText().toString())) {
                    requestForBookResult();
                }
            }
        });
        mLayout.addView(mTypeSelectView);
    }

    /**
     * Creates the list, the hint adapter with its click handler, the result adapter and the
     * history adapter. History starts loading on an io thread and is shown first.
     */
    private void initResultViewAndClickEvent() {
        mResultRv = new RecyclerView(getContext());
        mResultRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mResultRv.setFocusableInTouchMode(true);
        mResultRv.setFocusable(true);
        ((SimpleItemAnimator) mResultRv.getItemAnimator()).setSupportsChangeAnimations(false);
        // A tapped hint is saved to history, reported to analytics, and opens an app or book
        // detail screen, chosen by the current mode.
        mHintAdapter = new SearchResultRvAdapter(getContext());
        mHintAdapter.setOnHintClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object o) {
                //传递id
                String click_ids = mHintAdapter.getItem(position).getFileId();
                hideSoftInput();
                // History and analytics are written only when the item has a name, but the detail
                // screen opens either way.
                if (mHintAdapter.getItem(position) != null && mHintAdapter.getItem(position).getName() != null) {
                    mDBHelper.insertSearchHistory(mHintAdapter.getItem(position).getName(), TimeUtil.getTimeStamp());
                    sendTencentEvent(mHintAdapter.getItem(position).getName());
                }
                if (searchType == 2) {
                    //app
                    EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(click_ids)));
                } else if (searchType == 1) {
                    EventBus.getDefault().post(new StartBrotherEvent(BookDetailFragment.newInstance(click_ids)));
                }
            }
        });
        mResultAdapter = new SearchResultRvAdapter(getContext());
        // This sets searchType again from isBookSearch, replacing the value initTypeView wrote
        // just before.
        if (isBookSearch) {
            searchType = 1;
        } else {
            searchType = 2;
        }
        mHistoryAdapter = new SearchHistoryAdapter(getContext());
        // The first history load runs on an io thread and hands the list to the adapter on the
        // main thread.
        Observable.create(new ObservableOnSubscribe<List<String>>() {

            @Override
            public void subscribe(@NonNull ObservableEmitter<List<String>> e) throws Exception {
                e.onNext(mDBHelper.getSearchHistory());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(@NonNull List<String> strings) {
                        mHistoryAdapter.setData(strings);
                    }
                });
        // Filling the edit text from a history entry fires the text watcher, so the hint lookup
        // for that entry follows.
        mHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object o) {
                mToolbarView.getEditView().setText(mHistoryAdapter.getItem(position));
                // Moves the cursor to the end of the inserted entry.
                mToolbarView.getEditView().setSelection(mHistoryAdapter.getItem(position).length());
            }
        });
        // The database and the adapter are both cleared, so the list changes without a reload.
        mHistoryAdapter.setDeleteAllListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object o) {
                deleteAllHistory();
                mHistoryAdapter.clearData();
            }
        });
        // Removes the tapped entry from the database by its text, then from the adapter by its
        // position.
        mHistoryAdapter.setOnItemDeleteListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view, Object o) {
                deleteHistoryFromDb(mHistoryAdapter.getItem(position));
                mHistoryAdapter.removeData(position);
            }
        });
        // History is the first adapter shown; the hint and result adapters replace it later.
        mResultRv.setAdapter(mHistoryAdapter);
        setSearchCallback();
        mLayout.addView(mResultRv);
    }

    /**
     * Turns a server reply into list items. For example, three entries in mode 1 give three book
     * items shown in the result adapter.
     */
    private void setSearchCallback() {
        searchSubscriber = new SubscriberOnNextListener<SearchResult>() {
            @Override
            public void onNext(SearchResult searchResult) {
                if (searchResult.getList().size() > 0) {
                    List<BaseItem> tempList = new ArrayList<BaseItem>();
                    // The mode is read when the reply arrives, not when the request was sent. Any
                    // value other than 1 or 2 fills no items, yet the empty result list is still
                    // shown.
                    switch (searchType) {
                        case 1:
                            //小说
                            for (int i = 0; i < searchResult.getList().size(); i++) {
                                tempList.add(searchResult.getList().get(i).getBookDbApp());
                            }
                            break;
                        case 2:
                            //app
                            for (int i = 0; i < searchResult.getList().size(); i++) {
                                tempList.add(searchResult.getList().get(i).getDbApp());
                            }
                            break;
                    }
                    mResultRv.setAdapter(mResultAdapter);
                    mResultAdapter.setData(tempList, searchType);
                } else {
                    // The toast is skipped when the fragment is no longer attached, because
                    // getString needs an attached fragment.
                    if (getActivity() != null) {
                        Toast.makeText(AppApplication.getContext(), getString(R.string.no_result), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
    }

    /**
     * 监听文本框变化的observer
     *
     * @return observer
     */
    private Observable<String> textChangeObservable() {
        // Emits the edit text's full content on every change and removes the watcher when the
        // subscription is disposed. The 150 ms debounce passes on only the last value of a burst,
        // so typing "a", "ab", "abc" quickly emits "abc" alone.
        Observable<String> observable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> e) throws Exception {

                final TextWatcher mTextWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        e.onNext(s.toString());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };

                mToolbarView.getEditView().addTextChangedListener(mTextWatcher);

                // Without this, the watcher would stay attached to the edit text after the chain
                // is cleared.
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        mToolbarView.getEditView().removeTextChangedListener(mTextWatcher);
                    }
                });
            }
        }).debounce(150, TimeUnit.MILLISECONDS);

        return observable;
    }

    /**
     * Routes each debounced text. An empty string is mapped to true, which reloads and shows
     * history. Any other text starts a local lookup, adds that lookup to the composite, and is
     * mapped to false.
     */
    private void initSearchEngine() {
        final Disposable d = textChangeObservable().subscribeOn(Schedulers.io())
                .map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull final String query) throws Exception {
                        if (query.length() < 1) {
                            return true;
                        }

                        // The local lookup runs on an io thread against app names in mode 2 or
                        // against books in mode 1; in any other mode it emits nothing.
                        Disposable disposable = Observable.create(new ObservableOnSubscribe<List<BaseItem>>() {
                            @Override
                            public void subscribe(@NonNull ObservableEmitter<List<BaseItem>> e) throws Exception {
                                if (searchType == 2) {
                                    //app模式本地搜索
                                    e.onNext(searchAppInDb(query));
                                } else if (searchType == 1) {
                                    e.onNext(searchBookInDb(query));
                                }
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<BaseItem>>() {
                                    @Override
                                    public void accept(@NonNull List<BaseItem> list) throws Exception {
                                        // Waits 150 ms on the main thread before the hint list is
                                        // updated.
                                        try {
                                            Thread.sleep(150);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // The adapter is swapped only when another one is showing,
                                        // which keeps the hint list in place during continued
                                        // typing.
                                        if (mResultRv.getAdapter() != mHintAdapter) {
                                            mResultRv.setAdapter(mHintAdapter);
                                        }
                                        // The display modes 3 and 4 are passed to the adapter as
                                        // given. An empty or null result clears the hints and does
                                        // not fall back to history.
                                        if (list != null && list.size() > 0) {
                                            if (searchType == 2) {
                                                mHintAdapter.setData(list, 3);
                                            } else if (searchType == 1) {
                                                mHintAdapter.setData(list, 4);
                                            }
                                        } else {
                                            mHintAdapter.clearData();
                                        }
                                    }
                                });
                        mCompositeDisposable.add(disposable);
                        // False tells the downstream consumer that this was not an empty query, so
                        // history is not reloaded.
                        return false;
                    }
                }).observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(@NonNull Boolean isHistory) throws Exception {
                        // Reloads history from the database each time the box is emptied, so
                        // entries added since the first load appear.
                        if (isHistory) {
                            Disposable disposable = Observable.create(new ObservableOnSubscribe<List<String>>() {
                                @Override
                                public void subscribe(@NonNull ObservableEmitter<List<String>> e) throws Exception {
                                    e.onNext(mDBHelper.getSearchHistory());
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<List<String>>() {
                                        @Override
                                        public void accept(@NonNull List<String> history) throws Exception {
                                            mHistoryAdapter.setData(history);
                                            mResultRv.setAdapter(mHistoryAdapter);
                                        }
                                    });
                            mCompositeDisposable.add(disposable);
                        }
                    }
                });
        // Adding the outer chain here lets onDestroyView also remove the text watcher.
        mCompositeDisposable.add(d);
    }

    /**
     * Book lookup in the local database, called on an io thread from the search engine.
     */
    private List<BaseItem> searchBookInDb(String query) {
        return mLocalAppDBHelper.searchBookByKey(query);
    }

    /**
     * App lookup by name in the local database, called on an io thread from the search engine.
     */
    private List<BaseItem> searchAppInDb(String query) {
        return mLocalAppDBHelper.searchByKeyForName(query);
    }

    /**
     * Sends the current text to the server with a ProgressSubscriber that passes the reply to
     * searchSubscriber. The request goes out even when the text is empty; only the history and
     * analytics writes check for that.
     */
    private void requestForAppResult() {
        hideSoftInput();
        HttpMethods.getSearchInstance().requestAppSearch(new ProgressSubscriber<SearchResult>(searchSubscriber, getActivity()), mToolbarView.getEditView().getText().toString());
        String s = mToolbarView.getEditView().getText().toString();
        if (!TextUtils.isEmpty(s)) {
            mDBHelper.insertSearchHistory(s, TimeUtil.getTimeStamp());
            sendTencentEvent(s);
        }
    }

    /**
     * Works like requestForAppResult, but sends a book search and records history without an
     * analytics event.
     */
    private void requestForBookResult() {
        hideSoftInput();
        HttpMethods.getSearchInstance().requestBookSearch(new ProgressSubscriber<SearchResult>(searchSubscriber, getActivity()), mToolbarView.getEditView().getText().toString());
        String s = mToolbarView.getEditView().getText().toString();
        if (!TextUtils.isEmpty(s)) {
            mDBHelper.insertSearchHistory(s, TimeUtil.getTimeStamp());
        }
    }

    /**
     * Removes all stored history; the caller clears the adapter itself.
     */
    private void deleteAllHistory() {
        mDBHelper.deleteAllHistory();
    }

    /**
     * Deletes history by its text, so every stored row with that text goes.
     */
    private void deleteHistoryFromDb(String mDeleteKey) {
        mDBHelper.deleteOneHistory(mDeleteKey);
    }

    /**
     * Runs on the main thread, and only while this fragment is on top, so a hidden search screen
     * does not react. Only request code 12000 triggers a server search in the current mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchEvent(OnViewPressed viewPressed) {
        if (this == getTopFragment()) {
            if (viewPressed.requestCode == 12000) {
                hideSoftInput();
                if (searchType == 2) {
                    requestForAppResult();
                } else {
                    requestForBookResult();
                }
            }
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the posting thread. Code 15001 hides the
     * keyboard and goes back; code 15003 only hides the keyboard.
     */
    @Subscribe
    public void iconEventListener(OnToolbarPressed mToolbarPressed) {
        if (this == getTopFragment()) {
            switch (mToolbarPressed.requestCode) {
                case 15001:
                    hideSoftInput();
                    _mActivity.onBackPressed();
                    break;
                case 15003:
                    hideSoftInput();
                    break;
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Hiding the keyboard on pause and on stop keeps it from staying open over the next screen.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideSoftInput();

    }

    @Override
    public void onStop() {
        super.onStop();
        hideSoftInput();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes every chain but keeps the container usable, so a later onCreateView can
        // add new chains to it.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.clear();
        }
    }

    /**
     * Unregisters from EventBus, then closes and nulls both database helpers; onCreate's null
     * checks rebuild them if it runs again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mLocalAppDBHelper != null) {
            mLocalAppDBHelper.close();
            mLocalAppDBHelper = null;
        }
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the mode under the same key as the arguments, so onCreate reads it back the same
        // way.
        outState.putBoolean("isBookSearch", isBookSearch);
    }

    /**
     * Uses the observer built in setDBCheckCallback; if that has not run, the field is still null.
     */
    private void sendDBCheckRequest() {
        HttpMethods.getSearchInstance().updateLocalSearchDB(localDBObserver);
    }

    /**
     * Reports the search text under the "keyword" property of the "ACM_Search" custom event,
     * through the StatService analytics library.
     */
    private void sendTencentEvent(String s) {
        Properties prop = new Properties();
        prop.setProperty("keyword", s);
        StatService.trackCustomKVEvent(AppApplication.getContext(), "ACM_Search", prop);
    }
}
