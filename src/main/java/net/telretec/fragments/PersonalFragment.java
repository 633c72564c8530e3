/*
 * Inflates the personal layout and hands its navigation container to a NavigationHeaderViewHolder.
 * That holder lives as long as this fragment and is destroyed in onDestroy.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.telretec.R;
import net.telretec.views.holder.NavigationHeaderViewHolder;

public class PersonalFragment extends CompatSupportFragment {
    public static PersonalFragment newInstance() {
        return new PersonalFragment();
    }
    private NavigationHeaderViewHolder navigationHeaderViewHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal, container, false);
        ViewGroup navigationContainer = view.findViewById(R.id.navigation_fragment_personal);
        navigationHeaderViewHolder = new NavigationHeaderViewHolder(navigationContainer, null, getActivity());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This assumes onCreateView has run; otherwise the holder field is still null at this
        // point.
        navigationHeaderViewHolder.destroy();
    }
}
