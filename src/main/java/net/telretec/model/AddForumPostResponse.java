/*
 * Holds one long post id read back after adding a forum post.
 */
package net.telretec.model;

public class AddForumPostResponse {

    private long post_id;

    public long getPost_id() {
        return post_id;
    }

    public void setPost_id(long post_id) {
        this.post_id = post_id;
    }
}
