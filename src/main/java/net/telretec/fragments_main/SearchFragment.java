/*
 * Search screen built in code: a toolbar edit box, a two-option type selector and one RecyclerView
 * whose adapter is swapped between saved history, local hints and server results. Each edit is
 * debounced and checked on an IO thread: an empty box reloads history from DBHelper, and any other
 * text queries LocalAppDBHelper and shows the matches as hints. The search icon, a key event or a
 * type switch sends the text to the search web service, and searchSubscriber fills the result
 * list; non-empty queries are saved to history. At creation it also asks the server about the
 * local search database, downloads a newer copy and unzips it into the app's databases directory.
 * searchType is read by every path, mCompositeDisposable is cleared in onDestroyView, and both
 * database helpers are closed in onDestroy.
 */
package net.telretec.fragments_main;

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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.AppApplication;
import net.telretec.R;
import net.telretec.database.DBHelper;
import net.telretec.database.LocalAppDBHelper;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.OnViewPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.fragments_sub.AppDetailFragment;
import net.telretec.fragments_sub.BookDetailFragment;
import net.telretec.listener.OnItemClickListener;
import net.telretec.listener.OnItemSelectedListener;
import net.telretec.model.BaseItem;
import net.telretec.model.HttpResult;
import net.telretec.model.LocalDBUpdateModel;
import net.telretec.model.SearchResult;
import net.telretec.service.UpdateConnection;
import net.telretec.util.Constant;
import net.telretec.util.TimeStampUtil;
import net.telretec.util.UnZipUtil;
import net.telretec.util.preference.SharedUtil;
import net.telretec.views.adapter.SearchHistoryAdapter;
import net.telretec.views.adapter.SearchResultRvAdapter;
import net.telretec.views.view_widgets.ToolbarView;
import net.telretec.views.view_widgets.TypeSelectView;
import net.telretec.web_service.HttpMethods;
import net.telretec.web_service.subscribers.ProgressSubscriber;
import net.telretec.web_service.subscribers.SubscriberOnNextListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lifecycle order matters: onCreate registers on the event bus, opens both helpers and starts the
 * database check; onCreateView rebuilds all views; onDestroyView clears the subscriptions;
 * onDestroy closes the helpers and unregisters.
 */
public class SearchFragment extends SupportFragment {

    private LinearLayout mLayout;
    private ToolbarView mToolbarView;
    /**
     * mHintAdapter holds local database matches shown while typing, and mResultAdapter holds
     * server results; both are the same adapter type, fed different type codes.
     */
    private SearchResultRvAdapter mHintAdapter;
    private SearchResultRvAdapter mResultAdapter;
    private SearchHistoryAdapter mHistoryAdapter;
    /**
     * The only list on screen; whichever adapter is attached to it decides whether history, hints
     * or results are visible.
     */
    private RecyclerView mResultRv;
    private LocalAppDBHelper mLocalAppDBHelper;
    private DBHelper mDBHelper;
    /**
     * Holds the text-change subscription and every per-keystroke query, so onDestroyView can stop
     * them together; clear() keeps it usable when a new view is built.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    private boolean firstTime = true;
    /**
     * Starts at 0 until initResultViewAndClickEvent sets it to 2; after that only the type
     * selector changes it.
     */
    private int searchType;//1: book 2:app
    /**
     * Set only by newInstance(String) and consumed once by initToolbar, which blanks it after
     * copying it into the edit box.
     */
    private String searchKey;
    /**
     * Overwritten in onCreate from preferences; it only gates the toasts about the database
     * update.
     */
    private boolean DEBUG_MODEL = true;
    /**
     * Built in setSearchCallback and shared by both request methods, so it must exist before the
     * first request.
     */
    private SubscriberOnNextListener searchSubscriber;
    /**
     * Created once in setDBCheckCallback and handed to the update request in sendDBCheckRequest.
     */
    private Observer<HttpResult<LocalDBUpdateModel>> localDBObserver;

    public SearchFragment() {
    }

    public static SearchFragment newInstance() {
        SearchFragment fm = new SearchFragment();
        fm.setArguments(new Bundle());
        return fm;
    }

    /**
     * The key is kept in a field, not in the arguments Bundle, and is applied when the view is
     * first built.
     */
    public static SearchFragment newInstance(String searchKey) {
        SearchFragment fm = new SearchFragment();
        fm.setArguments(new Bundle());
        fm.searchKey = searchKey;
        return fm;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration is guarded so a second onCreate on the same instance does not register
        // twice; saved state replaces the arguments.
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        if (savedInstanceState != null)
            setArguments(savedInstanceState);
        if (mLocalAppDBHelper == null)
            mLocalAppDBHelper = new LocalAppDBHelper(getContext());
        if (mDBHelper == null)
            mDBHelper = new DBHelper(getContext());
        DEBUG_MODEL = SharedUtil.getBoolean(getContext() , "SETTING_KEY_DEBUG_MODEL" , false);
        // The observer must be built before the request, because sendDBCheckRequest passes
        // localDBObserver as it stands and would pass null on the first call otherwise.
        setDBCheckCallback();
        sendDBCheckRequest();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and container are not used; a new layout tree is built in code each time
        // the view is created.
        initView();
        return mLayout;
    }

    /**
     * Views are added to a vertical LinearLayout in call order, so toolbar, selector and list
     * appear top to bottom; initSearchEngine runs last because it needs both the edit box and
     * mResultRv to exist.
     */
    private void initView() {
        mLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mLayout.setLayoutParams(layoutParams);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutTransition transition = new LayoutTransition();
        // With CHANGE_APPEARING off, existing children are not animated when a view is added,
        // while add and remove animations still run.
        transition.disableTransitionType(LayoutTransition.CHANGE_APPEARING);
        mLayout.setLayoutTransition(transition);
        initToolbar();
        initTypeView();
        initResultViewAndClickEvent();
        initSearchEngine();
    }

    private void initToolbar() {
        mToolbarView = new ToolbarView(getContext());
        mToolbarView.build(3);
        mToolbarView.setDetailButtonColor(ContextCompat.getColor(getContext(), R.color.text_color_night));
        // Focus and the soft keyboard are requested at once so the user can type as soon as the
        // screen opens.
        mToolbarView.getEditView().requestFocus();
        showSoftInput(mToolbarView.getEditView());
        mToolbarView.getEditView().setFocusable(true);
        mToolbarView.setSearchIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A searchType of 2 runs an app search; any other value, including the initial 0,
                // runs a book search.
                if (searchType == 2)
                    requestForAppResult();
                else
                    requestForBookResult();
            }
        });
        mToolbarView.setTextDeleteClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher with an empty string, which reloads
                // history through initSearchEngine.
                mToolbarView.getEditView().setText("");
                showSoftInput(mToolbarView.getEditView());
            }
        });
        mLayout.addView(mToolbarView);


        //show hint adapter when edittext onclick
        mToolbarView.getEditView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the hint list as last loaded, even if the text has changed since.
                mResultRv.setAdapter(mHintAdapter);
            }
        });

        // initToolbar writes this text before initSearchEngine attaches the watcher, so the
        // initial key does not start a hint lookup by itself.
        if (!TextUtils.isEmpty(searchKey)) {
            mToolbarView.getEditView().setText(searchKey);
            searchKey = "";
        }
    }

    private void initTypeView() {
        TypeSelectView typeSelectView = new TypeSelectView(getContext());
        typeSelectView.setTypeOne(getContext().getString(R.string.apps_noun));
        typeSelectView.setTypeTwo(getContext().getString(R.string.book_noun));
        // The first option, labelled as apps, sets type 2, and the second, labelled as books, sets
        // type 1; a server search reruns only if the box holds text, so with an empty box only the
        // mode changes.
        typeSelectView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onFirstSelected() {
                searchType = 2;
                if (!TextUtils.isEmpty(mToolbarView.getEditView().getText().toString()))
                    requestForAppResult();
            }

            @Override
            public void onSecondSelected() {
                searchType = 1;
                if (!TextUtils.isEmpty(mToolbarView.getEditView().getText().toString()))
                    requestForBookResult();
            }
        });
        mLayout.addView(typeSelectView);
    }

    private void initResultViewAndClickEvent() {
        mResultRv = new RecyclerView(getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        mResultRv.setLayoutManager(layoutManager);
        mResultRv.setFocusableInTouchMode(true);
        mResultRv.setFocusable(true);
        ((SimpleItemAnimator) mResultRv.getItemAnimator()).setSupportsChangeAnimations(false);

        mHintAdapter = new SearchResultRvAdapter(getContext());
        mHintAdapter.setOnHintClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view, Object args) {
                // The item's file id is the id given to the detail screen. Its name goes into
                // history with a timestamp, and the detail fragment is chosen by searchType and
                // opened through a StartBrotherEvent; with any type other than 1 or 2, nothing
                // opens.
                String appId = mHintAdapter.getItem(pos).getFileId();
                hideSoftInput();
                if (mHintAdapter.getItem(pos) != null && mHintAdapter.getItem(pos).getName() != null)
                    mDBHelper.insertSearchHistory(mHintAdapter.getItem(pos).getName(), TimeStampUtil.getTimeStamp());
                if (searchType == 2)
                    EventBus.getDefault().post(new StartBrotherEvent(AppDetailFragment.newInstance(appId)));
                else if (searchType == 1)
                    EventBus.getDefault().post(new StartBrotherEvent(BookDetailFragment.newInstance(appId)));
            }
        });

        mResultAdapter = new SearchResultRvAdapter(getContext());
        // App search is the mode in force when the screen opens.
        searchType = 2;


        mHistoryAdapter = new SearchHistoryAdapter(getContext());
        // History is read once on an IO thread and delivered on the main thread; errors are
        // dropped, which leaves the history list empty.
        Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                e.onNext(mDBHelper.getSearchHistory());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<String> value) {
                        mHistoryAdapter.setData(value);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        mHistoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view, Object args) {
                // Putting the entry in the box fires the text watcher, so a hint lookup for it
                // follows; the cursor is moved to the end of the text.
                mToolbarView.getEditView().setText(mHistoryAdapter.getItem(pos));
                mToolbarView.getEditView().setSelection(mHistoryAdapter.getItem(pos).length());
            }
        });
        mHistoryAdapter.setDeleteAllListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view, Object args) {
                // The database is cleared before the adapter so both end up empty together.
                deleteAllHistory();
                mHistoryAdapter.clearData();
            }
        });
        mHistoryAdapter.setOnItemDeleteListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos, View view, Object arg) {
                // The row is deleted from the database by its text, then from the adapter by
                // position.
                deleteHistoryFromDb(mHistoryAdapter.getItem(pos));
                mHistoryAdapter.removeData(pos);
            }
        });
        // History is the first thing shown, before anything has been typed.
        mResultRv.setAdapter(mHistoryAdapter);
        // Called here so searchSubscriber exists before any search button or key event can start a
        // request.
        setSearchCallback();
        mLayout.addView(mResultRv);
    }


    private void initSearchEngine() {

        // Example: typing "a", "ab", "abc" with short gaps gives one "abc" after 150 ms of quiet;
        // map then starts a separate local lookup and emits false. Clearing the box gives "", map
        // emits true, and the consumer below reloads history. Each inner subscription is added to
        // mCompositeDisposable so onDestroyView stops lookups still running.
        Disposable searchDisposable = textChangeObservable()
                .subscribeOn(Schedulers.io())
                .map(new Function<String, Boolean>() {
                    //此处进行持续的过滤操作
                    @Override
                    public Boolean apply(final String s) throws Exception {
                        // 无论是否搜索成功，输入为空时都显示历史数据
                        if (s.length() < 1)
                            return true;

                        Disposable d = Observable.create(new ObservableOnSubscribe<List<BaseItem>>() {

                            @Override
                            public void subscribe(ObservableEmitter<List<BaseItem>> e) throws Exception {
                                // searchType is read when the query runs, not when the text was
                                // typed, so a type switch in between uses the new type.
                                if (searchType == 2)
                                    e.onNext(searchAppInDb(s));
                                else if (searchType == 1)
                                    e.onNext(searchBookInDb(s));
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<List<BaseItem>>() {
                                    @Override
                                    public void accept(List<BaseItem> list) throws Exception {
                                        try {
                                            Thread.sleep(150);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        // The adapter is swapped only when needed, so the list is
                                        // not reset by every keystroke.
                                        if (mResultRv.getAdapter() != mHintAdapter)
                                            mResultRv.setAdapter(mHintAdapter);
                                        // The type code passed on follows searchType, 3 for app
                                        // hints and 4 for book hints; a null or empty result
                                        // clears the hints instead of leaving stale matches.
                                        if (list != null && list.size() > 0) {
                                            if (searchType == 2)
                                                mHintAdapter.setData(list, 3);
                                            else if (searchType == 1)
                                                mHintAdapter.setData(list, 4);
                                        } else {
                                            mHintAdapter.clearData();
                                        }
                                    }
                                });
                        mCompositeDisposable.add(d);
                        // false tells the consumer below there is nothing more to do for non-empty
                        // text.
                        return false;
                    }
                }).observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(final Boolean s) throws Exception {
                        // true comes only from empty input.
                        if (s) {
                            Disposable d = Observable.create(new ObservableOnSubscribe<List<String>>() {

                                @Override
                                public void subscribe(ObservableEmitter<List<String>> e) throws Exception {
                                    e.onNext(mDBHelper.getSearchHistory());
                                }
                            }).subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<List<String>>() {
                                        @Override
                                        public void accept(List<String> list) throws Exception {
                                            // The data is loaded first, then the history adapter
                                            // replaces whatever hints or results were on screen.
                                            mHistoryAdapter.setData(list);
                                            mResultRv.setAdapter(mHistoryAdapter);
                                        }
                                    });
                            mCompositeDisposable.add(d);
                        }
                    }
                });
        mCompositeDisposable.add(searchDisposable);
    }

    private List<BaseItem> searchAppInDb(String s) {
        // Returns the list of local matches whose names match the key; the hint lookup above shows
        // it.
        return mLocalAppDBHelper.searchByKeyForName(s);
    }

    private List<BaseItem> searchBookInDb(String s) {
        return mLocalAppDBHelper.searchBookByKey(s);
    }

    private void deleteHistoryFromDb(String history) {
        mDBHelper.deleteOneHistory(history);
    }

    private void deleteAllHistory() {
        mDBHelper.deleteAllHistory();
    }

    /**
     * Each onTextChanged sends the whole current text, not the changed range. The cancellable
     * removes the watcher from the edit box when the subscription is disposed, so clearing
     * mCompositeDisposable detaches it. debounce then passes only the last value after 150 ms with
     * no new text.
     */
    private Observable<String> textChangeObservable() {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> e) throws Exception {
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        e.onNext(s.toString());
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                };
                mToolbarView.getEditView().addTextChangedListener(watcher);
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        mToolbarView.getEditView().removeTextChangedListener(watcher);
                    }
                });
            }
        }).debounce(150, TimeUnit.MILLISECONDS);
    }


    private void setSearchCallback() {
        // Each server entry is converted by searchType: getDbApp for 2 and getBookDbApp for 1; for
        // any other value the list stays empty but is still shown. An empty response only shows a
        // toast, and only while the fragment is attached to an activity.
        searchSubscriber = new SubscriberOnNextListener<SearchResult>() {
            @Override
            public void onNext(SearchResult value) {
                if (value.getList().size() > 0) {
                    List<BaseItem> mDatas = new ArrayList<>();
                    List<SearchResult.appList> mList = value.getList();
                    switch (searchType) {
                        case 2:
                            for (int i = 0; i < mList.size(); i++)
                                mDatas.add(value.getList().get(i).getDbApp());
                            break;
                        case 1:
                            for (int j = 0; j < mList.size(); j++) {
                                mDatas.add(value.getList().get(j).getBookDbApp());
                            }
                            break;
                    }
                    // The result adapter is attached first and then given the items with
                    // searchType as its type code.
                    mResultRv.setAdapter(mResultAdapter);
                    mResultAdapter.setData(mDatas, searchType);
                } else if (getActivity() != null)
                    Toast.makeText(AppApplication.getContext(), getString(R.string.no_result), Toast.LENGTH_SHORT).show();
            }
        };
    }

    private void requestForAppResult() {
        hideSoftInput();
        // ProgressSubscriber wraps searchSubscriber so the server response reaches it. The request
        // is sent even for empty text, but only non-empty text is saved to history.
        HttpMethods.getSearchInstance().requestAppSearch(new
                        ProgressSubscriber<SearchResult>(searchSubscriber, getActivity()),
                mToolbarView.getEditView().getText().toString());
        if (!TextUtils.isEmpty(mToolbarView.getEditView().getText().toString()))
            mDBHelper.insertSearchHistory(mToolbarView.getEditView().getText().toString(), TimeStampUtil.getTimeStamp());
    }

    private void requestForBookResult() {
        hideSoftInput();
        // Same flow as requestForAppResult, but through the book search request.
        HttpMethods.getSearchInstance().requestBookSearch(new
                        ProgressSubscriber<SearchResult>(searchSubscriber, getActivity()),
                mToolbarView.getEditView().getText().toString());
        if (!TextUtils.isEmpty(mToolbarView.getEditView().getText().toString()))
            mDBHelper.insertSearchHistory(mToolbarView.getEditView().getText().toString(), TimeStampUtil.getTimeStamp());
    }

    private void sendDBCheckRequest() {
        // The response is delivered to localDBObserver, which was prepared in setDBCheckCallback.
        HttpMethods.getSearchInstance().updateLocalSearchDB(localDBObserver);
    }

    private void setDBCheckCallback() {
        // Completion and errors are ignored; only a response with non-null data goes on to the
        // version check.
        if (localDBObserver == null)
            localDBObserver = new Observer<HttpResult<LocalDBUpdateModel>>() {

                @Override
                public void onNext(HttpResult<LocalDBUpdateModel> value) {
                    if (value.getData() != null)
                        checkAndUpdateLocalAppDB(value.getData());
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            };
    }

    private void checkAndUpdateLocalAppDB(LocalDBUpdateModel model) {
        // After onDestroy the helper is null, so a late response is skipped. Example: with a local
        // version code of 100, a server timestamp of 120 and a non-empty database field, the file
        // is downloaded and unzipped when the download completes; a timestamp of 100 or less needs
        // no update and only shows a toast in debug mode.
        if (mLocalAppDBHelper != null) {
            int curVersionCode = mLocalAppDBHelper.getDbVersionCode();
            if (model.getTimestamp() > curVersionCode) {
                if (!TextUtils.isEmpty(model.getDb())) {
                    new UpdateConnection(getContext())
                            .updateDatabase(model.getDb())
                            .addProgressListener(new UpdateConnection.ProgressListener() {
                                @Override
                                public void onProgressChange(int progress) {

                                }

                                @Override
                                public void onStatusMessageUpdate(String s) {

                                }

                                @Override
                                public void onComplete() {
                                    // Unzipping waits for the download's completion callback,
                                    // because the archive must be fully written first.
                                    unzipAndMoveDBtoApp();
                                }
                            }).startUpdate();
                }
            } else {
                if (DEBUG_MODEL)
                    Toast.makeText(getContext(), getString(R.string.No_update_needed), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The unzip runs on an IO thread, and its true or false result is delayed 3 seconds, then
     * delivered on the main thread, where the observer ignores it.
     */
    private void unzipAndMoveDBtoApp() {

        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final ObservableEmitter<Boolean> e) throws Exception {

                // The download folder comes from settings, falling back to Constant.DOWNLOAD_DIR,
                // and the fixed archive name is appended with a slash only when the folder does
                // not already end with one.
                String filePath = SharedUtil.getString(getContext(), "net.telretec.global_setting", Constant.DOWNLOAD_DIR);
                if (!filePath.substring(filePath.length() - 1).equals("/"))
                    filePath += "/ACMarket_DB_Update.zip";
                else
                    filePath += "ACMarket_DB_Update.zip";
                // The target is the app's private databases folder, which sits beside its files
                // folder, so the unpacked database replaces the one LocalAppDBHelper reads.
                String privatePath = getContext().getFilesDir().getParent() + "/databases/";
                UnZipUtil unZipUtil = new UnZipUtil(filePath, privatePath, new UnZipUtil.ZipListener() {
                    @Override
                    public void zipStart() {
                        Log.e("SearchFragment", "unzip start");
                    }

                    @Override
                    public void zipProgress(int percent) {

                    }

                    @Override
                    public void zipSuccess() {
                        if (DEBUG_MODEL)
                            Toast.makeText(getContext(), getString(R.string.Installed_DB_Successfully), Toast.LENGTH_SHORT).show();
                        e.onNext(true);
                    }

                    @Override
                    public void zipFail() {
                        Log.e("SearchFragment", "unzip failed");
                        if (DEBUG_MODEL)
                            Toast.makeText(getContext(), getString(R.string.Installed_DB_Failed), Toast.LENGTH_SHORT).show();
                        e.onNext(false);
                    }
                });
                // Success or failure reaches the emitter only through the ZipListener callbacks
                // above.
                unZipUtil.start();
            }
        }).subscribeOn(Schedulers.io())
                .delay(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean hasSuccess) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Subscribe
    public void iconEventListener(OnToolbarPressed pressed) {
        // Only the fragment on top of the stack reacts. Code 15001 hides the keyboard and goes
        // back; code 15003 only hides the keyboard; other codes are ignored.
        if (this == getTopFragment()) {
            switch (pressed.requestCode) {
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

    //KeyCodeListener
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchEvent(OnViewPressed pressed) {
        // Runs on the main thread because it touches views; code 12000 starts a search in the
        // current mode, just like the toolbar search icon.
        if (this == getTopFragment()) {
            if (pressed.requestCode == 12000) {
                hideSoftInput();
                if (searchType == 2)
                    requestForAppResult();
                else
                    requestForBookResult();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden on pause and again on stop, so it does not stay open over the
        // next screen.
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
        // Stopping the subscriptions also removes the text watcher, so no query result can reach
        // the destroyed views; clear() leaves the container ready for the next onCreateView.
        if (!mCompositeDisposable.isDisposed())
            mCompositeDisposable.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helpers are closed and set to null here, which makes checkAndUpdateLocalAppDB do
        // nothing if an update response arrives later; unregistering pairs with the registration
        // in onCreate.
        if (mLocalAppDBHelper != null) {
            mLocalAppDBHelper.close();
            mLocalAppDBHelper = null;
        }
        if (mDBHelper != null) {
            mDBHelper.close();
            mDBHelper = null;
        }
        EventBus.getDefault().unregister(this);
    }


}
