/*
 * Screen for writing a comment for an app, optionally tied to an existing comment entry.
 * startNewInstanceIfSignedIn puts the app id and the optional entry into the fragment arguments,
 * then posts the fragment in a StartBrotherEvent, but only when Auth reports a signed-in user.
 * onCreateView reads those arguments back and wires the send and close views. send posts the text
 * through HttpMethods; on success it closes the screen and broadcasts two events on the default
 * EventBus.
 */
package net.telretec.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.R;
import net.telretec.auth.Auth;
import net.telretec.event.OnToolbarPressed;
import net.telretec.event.StartBrotherEvent;
import net.telretec.event.StateUpdateEvent;
import net.telretec.model.CommentListResponse;
import net.telretec.util.ToastUtil;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

public class WriteCommentFragment extends CompatSupportFragment {

    private static final String KEY_COMMENT = "COMMENT";
    private static final String KEY_APPID = "APPID";

    private EditText editText;
    private View sendView;
    private CommentListResponse commentListResponse;
    private String appId;

    /**
     * Private, so callers go through startNewInstanceIfSignedIn. The entry is stored only when it
     * is non-null, so getSerializable later returns null when there is no entry.
     */
    private static WriteCommentFragment newInstance(String appId, CommentListResponse commentListResponse) {
        Bundle args = new Bundle();
        WriteCommentFragment fragment = new WriteCommentFragment();
        if (commentListResponse != null) {
            args.putSerializable(KEY_COMMENT, commentListResponse);
        }
        args.putString(KEY_APPID, appId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns true once the fragment has been posted for display. False means nothing was opened
     * and the caller must handle it.
     */
    public static boolean startNewInstanceIfSignedIn(Context context, String appId, CommentListResponse commentListResponse) {
        if (Auth.getInstance().isSignedInElse(context)) {
            EventBus.getDefault().post(new StartBrotherEvent(newInstance(appId, commentListResponse)));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_write_comment, container, false);
        editText = view.findViewById(R.id.edittext_comment);
        sendView = view.findViewById(R.id.send);
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        view.findViewById(R.id.pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop();
            }
        });

        commentListResponse = (CommentListResponse) getArguments().getSerializable(KEY_COMMENT);
        appId = getArguments().getString(KEY_APPID);
        // Without an app id there is nothing to post to, so the screen closes at once, though the
        // view is still returned.
        if (appId == null) {
            pop();
        }

        return view;
    }

    private void send() {
        String content = editText.getText().toString();
        // Whitespace-only text counts as empty, but the untrimmed text is what gets sent.
        if (content.trim().isEmpty()) {
            new ToastUtil(getContext(), getString(R.string.please_enter_a_comment), Toast.LENGTH_SHORT).show();
            return;
        }
        // Stays disabled while the request runs, so a second tap cannot post twice. onError
        // enables it again; on success the screen closes instead.
        sendView.setEnabled(false);

        // With no entry, both ids are 0. Otherwise atid takes the entry's getId() and pid takes
        // its getAtid(). For example, an entry with id 42 and atid 7 sends atid 42 and pid 7.
        int atid = commentListResponse == null ? 0 : commentListResponse.getId();
        int pid = commentListResponse == null ? 0 : commentListResponse.getAtid();
        // kept for the answer, which can come after the editor has closed
        final Context context = getContext();
        Observer<Object> observer = new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                pop();
                new ToastUtil(context, context.getString(R.string.published_successfully), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new OnToolbarPressed(17000));
                EventBus.getDefault().post(new StateUpdateEvent(17001));
            }

            @Override
            public void onError(Throwable e) {
                sendView.setEnabled(true);
                ToastUtil.showResponseDataError(getContext());
            }

            @Override
            public void onComplete() {

            }
        };
        HttpMethods.getInstanceV3().addComment(observer, appId, content, atid, pid);
    }
}
