/*
 * Stand-in for the Fragmentation library's SupportActivity (me.yokeyword:fragmentation), which no
 * registry serves here: the host side of SupportFragment, on androidx AppCompatActivity. It loads
 * the root fragment into a container and sends a back press to the active fragment's
 * onBackPressedSupport() before popping the back stack or finishing.
 */
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportActivity extends AppCompatActivity {

    /**
     * Adds the root fragment to containerId, without a back-stack entry. Fragments it starts go
     * into the same container.
     */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, toFragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // The active fragment, then each of its parents, may consume the press.
        Fragment fragment = SupportFragment.getActiveFragment(getSupportFragmentManager(), null);
        while (fragment != null) {
            if (fragment instanceof SupportFragment && ((SupportFragment) fragment).onBackPressedSupport()) {
                return;
            }
            fragment = fragment.getParentFragment();
        }
        onBackPressedSupport();
    }

    /**
     * Back press that no fragment consumed: pops the last started fragment, or finishes when only
     * the root is left.
     */
    public void onBackPressedSupport() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            finish();
        }
    }
}
