package net.telretec.model;

import java.util.List;

/**
 * A forum post with its comments.
 */
public class ForumDescResponse {

    /**
     * The comments arrive beside the post, not inside desc; nothing here merges them.
     */
    private ForumPost desc;
    private List<ForumComment> comments;

    public ForumPost getDesc() {
        return desc;
    }

    public List<ForumComment> getComments() {
        return comments;
    }
}
