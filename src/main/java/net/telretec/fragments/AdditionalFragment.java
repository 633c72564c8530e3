package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.telretec.R;

/**
 * The page of the drawer's "additional" row, for signed-in users. Nothing in the app says what it holds beyond its
 * back button.
 */
public class AdditionalFragment extends CompatSupportFragment {

    public static AdditionalFragment newInstance() {
        return new AdditionalFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; attaching it here would add it twice.
        View view = inflater.inflate(R.layout.fragment_additional, container, false);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back button pops this page off the fragment stack that SupportFragment
                // keeps.
                pop();
            }
        });
        return view;
    }
}
