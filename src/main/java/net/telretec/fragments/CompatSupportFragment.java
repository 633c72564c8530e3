package net.telretec.fragments;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Base of the androidx screens. They are started on the same FragmentManager as the
 * SupportFragment screens, so it adds nothing to SupportFragment (pop, popTo, getTopFragment,
 * _mActivity, hideSoftInput, post, onBackPressedSupport).
 */
public abstract class CompatSupportFragment extends SupportFragment {
}
