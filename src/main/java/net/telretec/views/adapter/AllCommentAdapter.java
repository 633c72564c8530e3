package net.telretec.views.adapter;

import android.content.Context;

/**
 * All comments of one app, paged by the caller: the rows and paging of CommentAdapter.
 * The caller sets appId, the app the comments belong to, before the rows are shown.
 */
public class AllCommentAdapter extends CommentAdapter {

    /**
     * Adds no behaviour; rows, paging and appId all come from CommentAdapter.
     */
    public AllCommentAdapter(Context context) {
        super(context);
    }
}
