package net.telretec.model;

import java.io.Serializable;
import java.util.List;

/**
 * A forum post: its author, HTML content (create_time in seconds), images, comment count,
 * likes and first comments. appDetail is the post's app, set by the app on an app's topic page.
 * A topic page's list also holds two items that are not posts, made by createBannerItem and
 * createRecommendItem: cate tells them apart ("banner", "recommend"; null for a post).
 * Serializable because it is passed to the post screen as an argument.
 */
public class ForumPost implements Serializable {

    private String id;
    private String appid;
    private String username;
    private String avatar;
    private String content;
    private String create_time;
    private List<String> images;
    private int count;
    private int praise;
    private int is_praised;
    private List<ForumComment> comments;
    /**
     * Must stay Serializable because the post is passed as a Serializable argument;
     * AppDetails.DataBean is.
     */
    private AppDetails.DataBean appDetail;
    private String subCate;
    /**
     * null for a real post. List code must check cate before reading post fields, since banner and
     * recommend items leave every post field null or 0.
     */
    public String cate;

    /**
     * Only cate is set; id, content and the rest stay null or 0.
     */
    public static ForumPost createBannerItem() {
        ForumPost item = new ForumPost();
        item.cate = "banner";
        return item;
    }

    /**
     * An item showing apps recommended for the sub-category subCate.
     */
    public static ForumPost createRecommendItem(String subCate) {
        // Only cate and subCate are set; id stays null, so the item must not be handled as a post.
        ForumPost item = new ForumPost();
        item.cate = "recommend";
        item.subCate = subCate;
        return item;
    }

    public String getId() {
        return id;
    }

    public String getAppid() {
        return appid;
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

    public String getCreate_time() {
        return create_time;
    }

    public List<String> getImages() {
        return images;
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

    public List<ForumComment> getComments() {
        return comments;
    }

    public AppDetails.DataBean getAppDetail() {
        return appDetail;
    }

    public String getSubCate() {
        return subCate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setPraise(int praise) {
        this.praise = praise;
    }

    public void setIs_praised(int is_praised) {
        this.is_praised = is_praised;
    }

    public void setAppDetail(AppDetails.DataBean appDetail) {
        this.appDetail = appDetail;
    }
}
