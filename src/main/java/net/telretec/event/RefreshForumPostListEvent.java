/*
 * Asks for a forum's post list to refresh, optionally naming one post.
 */
package net.telretec.event;

public class RefreshForumPostListEvent {
    private final String fid;
    private final long postId;

    public RefreshForumPostListEvent(String fid) {
        // With only a forum id, postId is set to -1.
        this(fid, -1);
    }

    public RefreshForumPostListEvent(String fid, long postId) {
        this.fid = fid;
        this.postId = postId;
    }

    public String getFid() {
        return fid;
    }

    public long getPostId() {
        return postId;
    }
}
