/*
 * Drives the search screen: an edit box, a cancel button whose icon is a MaterialMenuDrawable
 * animating between burger and arrow, and a content frame that swaps between a history fragment
 * and a result fragment. Typing sends suggestion queries to the history fragment. Submitting
 * records the query in history and shows the result fragment. historyFragment is created only in
 * onViewAppearedFirstTime, so doSearch and changeToHistory depend on that having run first. Back
 * and cancel both fade the screen out and finish once the icon animation ends.
 */
package net.telretec.ui.search;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.i.core.utils.KeyBoardUtil;
import com.i.core.utils.TransactionUtil;
import com.i.core.utils.animation.AnimationUtil;

import net.telretec.R;
import net.telretec.base.BaseActivity;
import net.telretec.base.annotation.ParseData;
import net.telretec.system.UIMananger;
import net.telretec.ui.view.drawable.MaterialMenuDrawable;

public class ActivitySearch extends BaseActivity {
    @Bind(R.id.search_view)
    EditText searchView;
    @Bind(R.id.search_bar)
    public LinearLayout searchBar;
    @Bind(R.id.cancel)
    public ImageView cancelBtn;
    @Bind(R.id.content)
    FrameLayout contentView;
    /**
     * Only whether this value is empty matters, through startWithAnimation, which picks the
     * animated or the immediate entry.
     */
    @ParseData(key = "KEY_SEARCH_ANIMATION")
    String userAnimation;

    /**
     * Created in onCreate on both paths, so cancel and the pre-draw listener can use it without a
     * null check.
     */
    MaterialMenuDrawable materialMenu;

    /**
     * The result fragment is created lazily by the first doSearch and then reused. The history
     * fragment is created once, in onViewAppearedFirstTime.
     */
    FragmentSearchResult resultFragment;
    FragmentSearchHistory historyFragment;

    /**
     * Finishing waits for the icon's animation to BURGER to end, so the screen closes after the
     * icon change rather than at once. Each call replaces the drawable's animation listener.
     */
    @OnClick(R.id.cancel)
    public void cancel() {
        KeyBoardUtil.hideSoftKeyboardNotAlways(this);

        AnimationUtil.hiddenAlphaAnimation(contentView);
        AnimationUtil.hiddenAlphaAnimation(searchBar);
        materialMenu.setAnimationListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finishWithAnim(TransactionUtil.Transaction.GROW_FADE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        materialMenu.animateIconState(MaterialMenuDrawable.IconState.BURGER);
    }

    @OnClick(R.id.btn_search)
    public void search() {
        doSearch();
    }

    /**
     * True only when userAnimation is neither null nor empty, since TextUtils.isEmpty treats null
     * as empty.
     */
    public boolean startWithAnimation() {
        return !TextUtils.isEmpty(userAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        ButterKnife.bind(this);

        // The frame stays hidden until onViewAppearedFirstTime attaches the history fragment,
        // makes the frame visible and fades it in.
        contentView.setVisibility(View.GONE);

        // On the animated path the icon starts towards BURGER so the first pre-draw can later
        // animate it to ARROW. The immediate path sets ARROW with no animation.
        if (startWithAnimation()) {
            materialMenu = new MaterialMenuDrawable(this, Color.BLACK, MaterialMenuDrawable.Stroke.THIN);
            materialMenu.animateIconState(MaterialMenuDrawable.IconState.BURGER);
        } else {
            materialMenu = new MaterialMenuDrawable(this, Color.BLACK, MaterialMenuDrawable.Stroke.THIN);
            materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
        }
        cancelBtn.setImageDrawable(materialMenu);

        searchView.setText("");
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Both the keyboard's search action and IME_NULL, which a hardware Enter key
                // sends, run the search. Returning false leaves the event to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                } else if (actionId == EditorInfo.IME_NULL) {
                    doSearch();
                }
                return false;
            }
        });

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box switches back to the full history. Any other text asks the
                // history fragment for matching suggestions; the null check covers edits made
                // before onViewAppearedFirstTime has created it.
                if (searchView.getText().length() == 0) {
                    changeToHistory();
                } else {
                    if (historyFragment != null) {
                        historyFragment.doSuggestionSearch(searchView.getText() + "");
                    }
                }
            }
        });
    }

    /**
     * commit only schedules the fragment swap. Posting the load queues it behind the transaction,
     * and the empty key loads the whole history rather than suggestions.
     */
    public void changeToHistory() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content, historyFragment).commit();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                historyFragment.doSuggestionSearch("");
            }
        });
    }

    /**
     * An empty query returns before the progress dialog is shown.
     */
    public void doSearch() {
        if (searchView.getText().length() == 0) {
            return;
        }
        // The progress dialog and the keyboard hiding happen only after the empty-query check, so
        // an empty submit changes nothing on screen.
        UIMananger.getInstance().showProgressDialog(this);
        KeyBoardUtil.hideSoftKeyboardNotAlways(this);

        // The query is recorded in history before results are shown. This needs historyFragment to
        // exist, which onViewAppearedFirstTime ensures.
        historyFragment.doSearch(searchView.getText() + "");

        // The posted runnable reads the query when it runs, after the replace has been applied.
        // The query is not captured at call time.
        if (resultFragment == null) resultFragment = new FragmentSearchResult();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content, resultFragment).commit();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                resultFragment.doSearch(searchView.getText() + "");
            }
        });
    }


    @Override
    public void onViewAppearedFirstTime() {
        super.onViewAppearedFirstTime();
        // The animated path waits for the search bar's first pre-draw, when layout is done. The
        // listener removes itself so it runs once, and returning false skips that one draw pass.
        // The keyboard is shown after 300 ms here and after 500 ms on the immediate path.
        if (startWithAnimation()) {
            searchBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    searchBar.getViewTreeObserver().removeOnPreDrawListener(this);
                    materialMenu.animateIconState(MaterialMenuDrawable.IconState.ARROW);

                    // The null check makes fragment creation, listener wiring and the fade-in
                    // happen only once even if this runs again.
                    if (historyFragment == null) {
                        historyFragment = new FragmentSearchHistory();
                        // Picking a history entry fills the box with its name, moves the cursor to
                        // the end and runs the search at once.
                        historyFragment.selectHistoryListener = new FragmentSearchHistory.SearchHistorySelectedListener() {
                            @Override
                            public void selectHistory(SearchHistory history) {
                                searchView.setText(history.getSearchName());
                                searchView.setSelection(history.getSearchName().length());
                                doSearch();
                            }
                        };
                        changeToHistory();
                        contentView.setVisibility(View.VISIBLE);
                        AnimationUtil.showAlphaAnimation(contentView);
                    }
                    return false;
                }
            });


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtil.showSoftKeyboard(ActivitySearch.this, searchView);
                }
            }, 300);

        } else {
            // Without the entry animation, the history fragment is set up right away, with the
            // same steps as the pre-draw path.
            if (historyFragment == null) {
                historyFragment = new FragmentSearchHistory();
                historyFragment.selectHistoryListener = new FragmentSearchHistory.SearchHistorySelectedListener() {
                    @Override
                    public void selectHistory(SearchHistory history) {
                        searchView.setText(history.getSearchName());
                        searchView.setSelection(history.getSearchName().length());
                        doSearch();
                    }
                };
                changeToHistory();
                contentView.setVisibility(View.VISIBLE);
                AnimationUtil.showAlphaAnimation(contentView);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtil.showSoftKeyboard(ActivitySearch.this, searchView);
                }
            }, 500);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes through cancel so it gets the same fade and icon animation instead of closing
        // at once.
        cancel();
    }

    @Override
    public void finish() {
        // Any call to finish uses the GROW_FADE transition, the same one cancel uses when its
        // animation ends.
        finishWithAnim(TransactionUtil.Transaction.GROW_FADE);
    }
}
