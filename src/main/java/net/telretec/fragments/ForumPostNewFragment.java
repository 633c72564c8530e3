/*
 * Form for starting a new thread in one forum. submit checks that the title and content are
 * non-blank and sends them with no post id. On success it posts a sticky RefreshForumPostListEvent
 * and leaves the screen. The request's Disposable is kept so that onDestroyView can cancel it
 * along with closing the loading dialog.
 */
package net.telretec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import net.telretec.R;
import net.telretec.event.RefreshForumPostListEvent;
import net.telretec.model.AddForumPostResponse;
import net.telretec.util.ToastUtil;
import net.telretec.views.dialogs.LoadingDialog;
import net.telretec.web_service.HttpMethods;

import org.greenrobot.eventbus.EventBus;

public class ForumPostNewFragment extends CompatSupportFragment
{
    private static final String TAG = "ForumPostNewFragment";

    private static final String KEY_FID = TAG + ":fid";

    private String fid;
    private EditText titleEditText;
    private EditText contentEditText;

    private LoadingDialog loadingDialog;

    /**
     * Set in onSubscribe so that onDestroyView can cancel a submit that hasn't finished.
     */
    private Disposable submitDisposable;

    public static ForumPostNewFragment newInstance(String fid)
    {
        Bundle bundle = new Bundle();
        ForumPostNewFragment fragment = new ForumPostNewFragment();
        bundle.putString(KEY_FID, fid);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void submit()
    {
        String title = titleEditText.getText().toString().trim();
        String content = contentEditText.getText().toString().trim();

        // The title is checked first, so when both fields are empty only the title hint is shown.
        if (title.isEmpty())
        {
            ToastUtil.showStringRes(R.string.hint_forum_post_title);
            return ;
        }
        else if (content.isEmpty())
        {
            ToastUtil.showStringRes(R.string.hint_forum_post_content);
            return ;
        }

        loadingDialog.show();
        // A null post id with a title makes this a new thread, whereas a reply sends a post id and
        // no title.
        HttpMethods.getForumInstance().addForumPost(null, fid, title, content, new Observer<AddForumPostResponse>() {
            @Override
            public void onSubscribe(Disposable d)
            {
                submitDisposable = d;
            }

            @Override
            public void onNext(AddForumPostResponse response)
            {
                loadingDialog.dismiss();
                // The event is sticky, so a list screen that subscribes later still receives the
                // forum id and the new post id.
                EventBus.getDefault().postSticky(new RefreshForumPostListEvent(fid, response.getPost_id()));
                pop();
            }

            @Override
            public void onError(Throwable e)
            {
                loadingDialog.dismiss();
                ToastUtil.showResponseDataError();
            }

            @Override
            public void onComplete() {}
        });
    }



    public void onBackClick(View view)
    {
        pop();
    }

    public void onSubmitClick(View view)
    {
        submit();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Arguments are read without a null check, so the fragment must be created through
        // newInstance.
        fid = getArguments().getString(KEY_FID);
        View view = inflater.inflate(R.layout.fragment_forum_post_new, container, false);
        loadingDialog = new LoadingDialog(view.getContext());
        // The dialog can't be cancelled by the user; only the submit callbacks and onDestroyView
        // close it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);

        view.findViewById(R.id.image_fragment_forum_post_new_back).setOnClickListener(this::onBackClick);

        titleEditText = view.findViewById(R.id.edit_fragment_forum_post_new_title);
        contentEditText = view.findViewById(R.id.edit_fragment_forum_post_new_content);

        view.findViewById(R.id.text_fragment_forum_post_new_submit).setOnClickListener(this::onSubmitClick);

        return view;
    }


    @Override
    public void onDestroyView()
    {
        // Disposing stops callbacks that would touch the dialog and views after they are
        // destroyed.
        if (submitDisposable != null)
        {
            submitDisposable.dispose();
            submitDisposable = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_FID, fid);
    }
}
