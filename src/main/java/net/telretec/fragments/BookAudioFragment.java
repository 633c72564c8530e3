/*
 * Builds a full-screen black player screen for one downloaded book, with a toolbar, a cover view
 * and an audio control bar placed in code inside a RelativeLayout. The book id comes in through
 * newInstance, and onCreate recovers it from the arguments when the field is empty and creates the
 * DBHelper. onCreateView then builds the views and starts a background lookup whose result fills
 * in the cover, title and author. The control bar's callbacks send pause and play intents to
 * MediaService with the loaded item, while MediaEvent posts on EventBus update the play button and
 * progress. The fragment is registered on EventBus from onCreate to onDestroy, and it sets the
 * status bar black, restoring the theme colour when going back.
 */
package net.telretec.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import hooks.Monolith;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.yokeyword.fragmentation.SupportFragment;

import net.telretec.database.DBHelper;
import net.telretec.event.MediaEvent;
import net.telretec.event.OnToolbarPressed;
import net.telretec.model.BaseItem;
import net.telretec.service.MediaService;
import net.telretec.util.Constant;
import net.telretec.util.DpiUtil;
import net.telretec.util.RoundUtil;
import net.telretec.util.TimeUtil;
import net.telretec.views.view_parts.AudioCtrlView;
import net.telretec.views.view_parts.BookCoverView;
import net.telretec.views.view_parts.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookAudioFragment extends SupportFragment {

    /**
     * Bundle key under which newInstance stores the book id, so that onCreate can read it back.
     */
    private static final String ARGS = "ARGS";

    private RelativeLayout mLayout;
    private ToolbarView mToolbar;
    private BookCoverView bookCoverView;
    private AudioCtrlView audioCtrlView;

    private BaseItem mBaseItem;
    private DBHelper mDBHelper;
    /**
     * Set directly by newInstance, and re-read from the arguments in onCreate when empty, as
     * happens when the system recreates the fragment through the no-argument constructor.
     */
    private String bookId;



    /**
     * get data from database.
     */
    private void getData() {

        // The database lookup runs on the io scheduler, and the result is observed on the main
        // thread because onNext writes to views. It emits one item and never calls onComplete. It
        // relies on mDBHelper and bookId from onCreate and on the views built before it in
        // initView.
        Observable.create(new ObservableOnSubscribe<BaseItem>() {
            @Override
            public void subscribe(ObservableEmitter<BaseItem> e) throws Exception {
                BaseItem baseItem = mDBHelper.findDownloadedByBookId(bookId);
                e.onNext(baseItem);
                Log.e("BookaudioFrgmt", "book id: " + bookId);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseItem>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseItem baseItem) {
                        // Kept in a field because the control bar callbacks pass this item to
                        // MediaService on every play or seek.
                        mBaseItem = baseItem;

                        bookCoverView.setIconImage(mBaseItem.getIconUrl());
                        mToolbar.setTitle(mBaseItem.getName());
                        mToolbar.setAuthorTv(mBaseItem.getAuthor());
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }


    private void initView() {
        mLayout = new RelativeLayout(getContext());
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setBackgroundColor(0xFF000000);
        // toolbar
        mToolbar = new ToolbarView(getContext());
        mToolbar.build(5);
        mToolbar.setBackground(RoundUtil.createBg(0xFF000000, getContext()));

        RelativeLayout.LayoutParams toParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);


        //audioCtrlView
        audioCtrlView = new AudioCtrlView(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Leaves a 30dp gap above the bottom edge, converted to pixels for the screen density.
        params.bottomMargin = DpiUtil.dp2px(getContext(), 30);

        // Pause ignores the progress value. Resume and a progress change both call intentPlay with
        // the new position, so a seek restarts playback from that point.
        audioCtrlView.setPlayerListener(new AudioCtrlView.PlayButtonCLick() {
            @Override
            public void stopPlaying(int progress) {
                MediaService.intentPause(getContext());
            }

            @Override
            public void resumePlaying(int progress) {
                MediaService.intentPlay(getContext(), mBaseItem, progress);
            }

            @Override
            public void onProgressChange(int progress) {
                MediaService.intentPlay(getContext(), mBaseItem, progress);
            }
        });
        audioCtrlView.setLayoutParams(params);



        mLayout.addView(mToolbar);
        mLayout.addView(audioCtrlView);

        bookCoverView = new BookCoverView(getContext());
        // Added without layout params, so RelativeLayout gives it default parameters and places it
        // at the top-left, drawn over the earlier children wherever they overlap.
        mLayout.addView(bookCoverView);

        // Called last, so that every view the result writes to already exists.
        getData();
    }


    /**
     * Writes the id both to the field and to the arguments Bundle. Only the Bundle survives the
     * system recreating the fragment.
     */
    public static BookAudioFragment newInstance(String appid) {
        Bundle args = new Bundle();
        BookAudioFragment fragment = new BookAudioFragment();
        args.putString(ARGS, appid);
        fragment.bookId = appid;
        fragment.setArguments(args);

        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        return mLayout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus throws if the same subscriber is registered twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getActivity().getWindow().setStatusBarColor(0xFF000000);

        if (mDBHelper == null)
            mDBHelper = new DBHelper(getContext());
        if (TextUtils.isEmpty(bookId)) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                bookId = bundle.getString(ARGS);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // updates the play button and progress from the service status
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMediaInfo(MediaEvent mediaEvent) {
        // Status 1 calls setToStop(false), and statuses 2, 3 and 4 call setToStop(true). Any other
        // status leaves the button as it is.
        switch (mediaEvent.getStatus()) {
            case 1:
                audioCtrlView.setToStop(false);
                break;
            case 2:
            case 3:
            case 4:
                audioCtrlView.setToStop(true);
                break;
        }
        // Progress is applied only while this fragment is on top, the total is non-zero and the
        // user is not dragging the bar. The labels get ms2Min text, and the bar gets raw values;
        // for example, an event with total 0 changes nothing here.
        if (this == getTopFragment()){
            if (mediaEvent.getTotalProgress() != 0){
                if (audioCtrlView.notChangingProgress()){
                    audioCtrlView.setCurrentTime(TimeUtil.ms2Min(mediaEvent.getProgress()));
                    audioCtrlView.setProgress(mediaEvent.getProgress());
                    audioCtrlView.setTotalTime(TimeUtil.ms2Min(mediaEvent.getTotalProgress()));
                    audioCtrlView.setMaxProgress(mediaEvent.getTotalProgress());
                }
            }
        }

    }

    @Subscribe
    public void goBackPressed(OnToolbarPressed onToolbarPressed) {
        // Several fragments may receive the same toolbar event, so only the top fragment reacts,
        // and only to requestCode 15001. It then goes back and restores the theme status bar
        // colour.
        if (this == getTopFragment() &&
                onToolbarPressed.requestCode == 15001) {
            _mActivity.onBackPressed();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getActivity().getWindow().setStatusBarColor(Constant.CURRENT_THEME_COLOR);

        }
    }


    @Override
    public boolean onBackPressedSupport() {
        // Restores the theme status bar colour before default back handling. Any exception is
        // printed rather than blocking the back press.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                getActivity().getWindow().setStatusBarColor(Constant.CURRENT_THEME_COLOR);
            } catch (Exception e) {
                Monolith.throwablePrintStackTrace(e);
            }
        }
        return super.onBackPressedSupport();
    }
}
