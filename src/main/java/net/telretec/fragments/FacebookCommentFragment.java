/*
 * Opens a page that shows a comment view for one app, with the app's name as its title. Callers go
 * through startNewInstanceIfSignedIn, which builds the fragment only when the sign-in check
 * passes. The fragment is then posted inside a StartBrotherEvent instead of being shown here.
 */
package net.telretec.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.StartBrotherEvent;
import net.telretec.views.view_parts.FacebookCommentView;

import org.greenrobot.eventbus.EventBus;

public class FacebookCommentFragment extends CompatSupportFragment {
    private static final String KEY_APPID = "APPID";
    private static final String KEY_APPNAME = "APPNAME";
    private String appId, appName;

    /**
     * Private, so every instance is made through the sign-in check below.
     */
    private static FacebookCommentFragment newInstance(String appId, String appName) {
        Bundle bundle = new Bundle();
        FacebookCommentFragment fragment = new FacebookCommentFragment();

        bundle.putString(KEY_APPID, appId);
        bundle.putString(KEY_APPNAME, appName);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns true only when the event was posted, and false when the sign-in check fails.
     */
    public static boolean startNewInstanceIfSignedIn (Context context, String appId, String appName) {
        if (Auth.getInstance().isSignedInElse(context)) {
            EventBus.getDefault().post(new StartBrotherEvent(newInstance(appId, appName)));
            return true;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_facebook_comment, container, false);

        view.findViewById(R.id.pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pop();
            }
        });
        appId = getArguments().getString(KEY_APPID);
        appName = getArguments().getString(KEY_APPNAME);
        // A null or empty id leaves the comment view without an app id, and an empty name keeps
        // the layout's own title.
        if (!TextUtils.isEmpty(appId)) {
            FacebookCommentView commentView = view.findViewById(R.id.facebook_comment);
            commentView.setAppId(appId);
        }
        if (!TextUtils.isEmpty(appName)) {
            TextView titleView = view.findViewById(R.id.title);
            titleView.setText(appName);
        }
        return view;
    }
}
