/*
 * Stand-in for the Fragmentation library's SupportFragment (me.yokeyword:fragmentation), which no
 * registry serves here. It is built on androidx.fragment.app.Fragment and keeps only the members
 * the app calls. Started fragments are added, with a back-stack entry named after their class, to
 * the container of the fragment on top of the starting fragment's FragmentManager, and that top
 * fragment is hidden; pop() and popTo() pop that back stack.
 */
package me.yokeyword.fragmentation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class SupportFragment extends Fragment {

    // Launch modes of start(SupportFragment, int), with the library's values.
    public static final int SINGLETOP = 1;
    public static final int SINGLETASK = 2;

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected FragmentActivity _mActivity;

    private boolean mSupportVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchSupportVisible(isVisibleToUserNow());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchSupportVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchSupportVisible(!hidden && isVisibleToUserNow());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            dispatchSupportVisible(isVisibleToUser && isVisibleToUserNow());
        }
    }

    /**
     * Called each time this fragment becomes visible to the user: on resume, when it is shown again
     * after a fragment started over it is popped, and when its pager page is selected.
     */
    public void onSupportVisible() {
    }

    /**
     * Back press sent by the host activity to the active fragment first. Returning true consumes it;
     * false lets the parent fragment, then the activity, handle it.
     */
    public boolean onBackPressedSupport() {
        return false;
    }

    public void start(SupportFragment toFragment) {
        start(toFragment, 0);
    }

    /**
     * SINGLETOP starts nothing when the top fragment is already of the target's class. SINGLETASK
     * pops back to a fragment of the target's class when one is on the back stack.
     */
    public void start(SupportFragment toFragment, int launchMode) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        startIn(fm, getId(), toFragment, launchMode);
    }

    /**
     * Starts toFragment in this fragment's place: this fragment leaves the stack, and back returns
     * to the fragment that was below it.
     */
    public void startWithPop(SupportFragment toFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm == null) {
            return;
        }
        int containerId = getId();
        int count = fm.getBackStackEntryCount();
        if (count > 0 && getClass().getName().equals(fm.getBackStackEntryAt(count - 1).getName())) {
            fm.popBackStackImmediate();
            startIn(fm, containerId, toFragment, 0);
        } else {
            // This fragment was loaded as a root, without a back-stack entry: the new one takes its
            // place as the root.
            fm.beginTransaction()
                    .remove(this)
                    .add(containerId, toFragment, toFragment.getClass().getName())
                    .commitAllowingStateLoss();
        }
    }

    public void pop() {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack();
        }
    }

    /**
     * Pops the back stack down to the last started fragment of targetFragmentClass, which stays
     * unless includeTargetFragment is true. Nothing happens when no such fragment was started.
     */
    public void popTo(Class<?> targetFragmentClass, boolean includeTargetFragment) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            fm.popBackStack(targetFragmentClass.getName(),
                    includeTargetFragment ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        }
    }

    /**
     * The last added SupportFragment of this fragment's FragmentManager, or null.
     */
    public SupportFragment getTopFragment() {
        return getTopFragment(getFragmentManager(), 0);
    }

    protected void hideSoftInput() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        View view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showSoftInput(final View view) {
        if (view == null || view.getContext() == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        // The keyboard is asked for a moment later, once the view has focus in a laid-out window.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }

    /**
     * Runs the runnable on the main thread; callable from any thread.
     */
    public void post(Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }

    static void startIn(FragmentManager fm, int containerId, SupportFragment toFragment, int launchMode) {
        if (containerId == 0) {
            // The starting fragment has no container: the new one goes where the top fragment is,
            // or into the activity's content view.
            SupportFragment anyTop = getTopFragment(fm, 0);
            containerId = anyTop != null && anyTop.getId() != 0 ? anyTop.getId() : android.R.id.content;
        }
        SupportFragment top = getTopFragment(fm, containerId);
        String tag = toFragment.getClass().getName();
        if (top != null && launchMode == SINGLETOP && top.getClass() == toFragment.getClass()) {
            return;
        }
        if (top != null && launchMode == SINGLETASK) {
            if (top.getClass() == toFragment.getClass()) {
                return;
            }
            for (int i = fm.getBackStackEntryCount() - 1; i >= 0; i--) {
                if (tag.equals(fm.getBackStackEntryAt(i).getName())) {
                    fm.popBackStack(tag, 0);
                    return;
                }
            }
        }
        // No transition animation is set, unlike Fragmentation, which by default animates a
        // started fragment in and a popped one out.
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(containerId, toFragment, tag);
        if (top != null) {
            ft.hide(top);
        }
        ft.addToBackStack(tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * The last added SupportFragment of fm, in the given container (any container when 0).
     */
    static SupportFragment getTopFragment(FragmentManager fm, int containerId) {
        if (fm == null) {
            return null;
        }
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && (containerId == 0 || fragment.getId() == containerId)) {
                return (SupportFragment) fragment;
            }
        }
        return null;
    }

    /**
     * The fragment that gets a back press first: the top shown, resumed, user-visible SupportFragment
     * of fm, or of its children when one of them is the same; parent when fm has none.
     */
    static SupportFragment getActiveFragment(FragmentManager fm, SupportFragment parent) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof SupportFragment && fragment.isResumed() && !fragment.isHidden()
                    && fragment.getUserVisibleHint()) {
                return getActiveFragment(fragment.getChildFragmentManager(), (SupportFragment) fragment);
            }
        }
        return parent;
    }

    private boolean isVisibleToUserNow() {
        if (isHidden() || !getUserVisibleHint()) {
            return false;
        }
        Fragment parent = getParentFragment();
        return !(parent instanceof SupportFragment) || ((SupportFragment) parent).mSupportVisible;
    }

    private void dispatchSupportVisible(boolean visible) {
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            onSupportVisible();
        }
        // Pages inside this fragment become visible or invisible with it.
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment && child.isResumed()) {
                    SupportFragment supportChild = (SupportFragment) child;
                    supportChild.dispatchSupportVisible(visible && supportChild.isVisibleToUserNow());
                }
            }
        }
    }
}
