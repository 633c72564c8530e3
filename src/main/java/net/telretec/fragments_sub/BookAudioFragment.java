/*
 * Shows a full-screen black player screen for one downloaded book, built in code from a toolbar, a
 * cover view and a playback control bar. The book id travels both in a field and in the arguments
 * bundle, so onCreate can recover it after the fragment is recreated. Once the views exist, the
 * book record is read from the local database on an io thread and applied to the cover and toolbar
 * on the main thread. The mBaseItem stored there is what the control bar's callbacks pass to
 * MediaService. Playback state and progress arrive as MediaEvent posts from EventBus, which is
 * registered in onCreate and unregistered in onDestroy.
 */
package net.telretec.fragments_sub;

import android.graphics.Color;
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
import net.telretec.views.view_widgets.AudioCtrlView;
import net.telretec.views.view_widgets.BookCoverView;
import net.telretec.views.view_widgets.ToolbarView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * 音频播放器主界面
 */

public class BookAudioFragment extends SupportFragment {

    private static final String ARGS = "ARGS";
    private String bookId;
    private AudioCtrlView audioCtrlView;
    private RelativeLayout mLayout;
    /**
     * Created lazily in onCreate, before onCreateView calls getData, which queries it.
     */
    private DBHelper mDBHelper;
    private BookCoverView bookCoverView;
    private ToolbarView mToolbar;
    /**
     * Stays null until the database query in getData delivers its result.
     */
    private BaseItem mBaseItem;

    public static BookAudioFragment newInstance(String bookId) {
        Bundle bundle = new Bundle();
        BookAudioFragment fragment = new BookAudioFragment();
        bundle.putString(ARGS, bookId);
        // Setting the field directly makes the id available at once; the bundle copy is what
        // survives when the system recreates the fragment.
        fragment.bookId = bookId;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus refuses to register the same subscriber twice, so the check keeps a repeated
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // setStatusBarColor exists only from API 21. The bar is turned black to match this screen,
        // and goBackPressed and onBackPressedSupport restore the theme color on the way out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(Color.BLACK);
        }

        if (mDBHelper == null) {
            mDBHelper = new DBHelper(getContext());
        }
        // After recreation only the arguments bundle is kept, so an empty field is refilled from
        // it.
        if (TextUtils.isEmpty(bookId)) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                bookId = bundle.getString(ARGS);
            }
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initView();
        return mLayout;
    }

    private void initView() {
        // Views are built in code rather than inflated. getData must run after them, because its
        // onNext writes into bookCoverView and mToolbar.
        mLayout = new RelativeLayout(getContext());
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setBackgroundColor(Color.BLACK);
        mToolbar = new ToolbarView(getContext());
        mToolbar.build(5);
        mToolbar.setBackground(RoundUtil.createBg(Color.BLACK, getContext()));
        RelativeLayout.LayoutParams toolbarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        audioCtrlView = new AudioCtrlView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // A 30dp gap above the bottom edge, converted to pixels for the current density.
        params.bottomMargin = DpiUtil.dp2px(getContext(), 30);
        // Pause ignores the position. A seek and a resume both send a play request with the new
        // position, so dragging the bar restarts playback from that point.
        audioCtrlView.setPlayerListener(new AudioCtrlView.PlayButtonCLick() {
            @Override
            public void stopPlaying(int progress) {
                MediaService.intentPause(getContext());

            }

            @Override
            public void onProgressChange(int progress) {
                MediaService.intentPlay(getContext(), mBaseItem, progress);
            }

            @Override
            public void resumePlaying(int progress) {
                MediaService.intentPlay(getContext(), mBaseItem, progress);
            }
        });
        audioCtrlView.setLayoutParams(params);

        mLayout.addView(mToolbar);
        mLayout.addView(audioCtrlView);

        // The cover has no layout rules, so the RelativeLayout places it at the top-left, drawn
        // above the children added earlier.
        bookCoverView = new BookCoverView(getContext());
        mLayout.addView(bookCoverView);

        getData();
    }

    private void getData() {
        // Emits the single lookup result. The query runs on the io scheduler and the observer on
        // the main thread, so onNext may touch views.
        Observable.create(new ObservableOnSubscribe<BaseItem>() {
            @Override
            public void subscribe(ObservableEmitter<BaseItem> e) throws Exception {
                e.onNext(mDBHelper.findDownloadedByBookId(bookId));
                Log.e("BookaudioFrgmt", "book id: " + bookId);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseItem>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(BaseItem value) {
                        mBaseItem = value;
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMediaInfo(MediaEvent event) {
        // Status 1 calls setToStop(false); statuses 2, 3 and 4 call setToStop(true); any other
        // status leaves the button unchanged.
        switch (event.getStatus()) {
            case 1:
                audioCtrlView.setToStop(false);
                break;
            case 2:
            case 3:
            case 4:
                audioCtrlView.setToStop(true);
                break;
            default:
                break;
        }

        // Progress is applied only while this fragment is on top and the total is non-zero. It is
        // dropped whenever notChangingProgress returns false. For example, progress 90000 ms of a
        // 300000 ms total sets the bar to 90000 with a maximum of 300000, and both labels are
        // formatted by TimeUtil.ms2Min.
        if (getTopFragment() == this && event.getTotalProgress() != 0) {
            if (audioCtrlView.notChangingProgress()) {
                audioCtrlView.setCurrentTime(TimeUtil.ms2Min(event.getProgress()));
                audioCtrlView.setProgress(event.getProgress());
                audioCtrlView.setTotalTime(TimeUtil.ms2Min(event.getTotalProgress()));
                audioCtrlView.setMaxProgress(event.getTotalProgress());
            }
        }
    }

    @Subscribe
    public void goBackPressed(OnToolbarPressed event) {
        // Other fragments receive the same toolbar event, so only the top fragment with the
        // matching request code goes back.
        if (getTopFragment() == this && event.requestCode == 15001) {
            _mActivity.onBackPressed();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(Constant.CURRENT_THEME_COLOR);
            }
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // The theme status bar color is restored before the normal back handling. Any exception is
        // only printed, so going back still happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                getActivity().getWindow().setStatusBarColor(Constant.CURRENT_THEME_COLOR);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onBackPressedSupport();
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
}
