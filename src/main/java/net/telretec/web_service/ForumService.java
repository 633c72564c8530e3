package net.telretec.web_service;

import io.reactivex.Observable;

import java.util.List;

import net.telretec.model.AddForumPostResponse;
import net.telretec.model.ForumComment;
import net.telretec.model.ForumDescResponse;
import net.telretec.model.ForumPost;
import net.telretec.model.ForumToggleLikeResponse;
import net.telretec.model.HttpResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Endpoints of the forum host. Every path starts with "forum/". Pages are 1-based. Requests carry
 * "Authorization: Bearer <access token>".
 */
public interface ForumService {

    @GET("forum/post/list")
    Observable<HttpResult<List<ForumPost>>> getForumPostList(@Query("fid") String fid,
                                                              @Query("page") int page,
                                                              @Query("size") int size);

    @GET("forum/post/hot")
    Observable<HttpResult<List<ForumPost>>> getHotPostList(@Query("page") int page,
                                                            @Query("size") int size);

    @GET("forum/comment/list")
    Observable<HttpResult<List<ForumComment>>> getForumCommentList(@Query("post_id") String postId,
                                                                    @Query("page") int page,
                                                                    @Query("size") int size);

    @GET("forum/post/desc")
    Observable<HttpResult<ForumDescResponse>> getForumPostsDesc(@Query("post_id") String postId,
                                                                @Query("page") int page,
                                                                @Query("size") int size);

    /**
     * A new post has no post_id; a reply has a post_id and no title. Null fields are not sent.
     */
    @FormUrlEncoded
    @POST("forum/post/add")
    Observable<HttpResult<AddForumPostResponse>> addForumPost(@Field("post_id") String postId,
                                                              @Field("fid") String fid,
                                                              @Field("title") String title,
                                                              @Field("content") String content);

    @FormUrlEncoded
    @POST("forum/like")
    Observable<HttpResult<ForumToggleLikeResponse>> forumToggleLike(@Field("id") String id);

    @FormUrlEncoded
    @POST("forum/login")
    Observable<HttpResult<Object>> forumLogin(@Field("name") String name,
                                              @Field("avatar") String avatar);

    @FormUrlEncoded
    @POST("forum/updateProfile")
    Observable<HttpResult<Object>> forumUpdateProfile(@Field("name") String name,
                                                      @Field("avatar") String avatar);
}
