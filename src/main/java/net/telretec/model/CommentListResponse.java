package net.telretec.model;

import java.io.Serializable;
import java.util.List;

/**
 * One app comment (V3) with its replies (sub). atid is the id of the comment it answers.
 * Serializable because it is passed to the reply screens as an argument.
 */
public class CommentListResponse implements Serializable {

    private int id;
    private int atid;
    private String uname;
    private String create_at;
    private String comment;
    private int count;
    private int praise;
    private int is_praised;
    /**
     * Replies use this same type, so the tree can nest, and serializing a comment writes every
     * level below it.
     */
    private List<CommentListResponse> sub;

    public int getId() {
        return id;
    }

    public int getAtid() {
        return atid;
    }

    public String getUname() {
        return uname;
    }

    public String getCreate_at() {
        return create_at;
    }

    public String getComment() {
        return comment;
    }

    public int getCount() {
        return count;
    }

    public int getPraise() {
        return praise;
    }

    public int getIs_praised() {
        return is_praised;
    }

    public List<CommentListResponse> getSub() {
        return sub;
    }

    /**
     * Only count, praise and is_praised are settable; everything else stays as parsed.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setIs_praised(int is_praised) {
        this.is_praised = is_praised;
    }
}
