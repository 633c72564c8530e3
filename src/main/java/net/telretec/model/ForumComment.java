package net.telretec.model;

import java.io.Serializable;
import java.util.List;

/**
 * A comment on a forum post. create_time is in seconds; comment is HTML.
 */
public class ForumComment implements Serializable {

    private String id;
    private String username;
    private String avatar;
    private String content;
    private String comment;
    /**
     * Seconds held as a string; parse it to a long and multiply by 1000 for milliseconds. For
     * example, "60" gives 60000.
     */
    private String create_time;
    private List<String> imgs;
    private int praise;
    private int is_praised;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getComment() {
        return comment;
    }

    public String getCreate_time() {
        return create_time;
    }

    public List<String> getImgs() {
        return imgs;
    }

    public int getPraise() {
        return praise;
    }

    public int getIs_praised() {
        return is_praised;
    }

    /**
     * Only the like state is settable, so a like toggle can update the parsed comment in place.
     */
    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setIs_praised(int is_praised) {
        this.is_praised = is_praised;
    }
}
