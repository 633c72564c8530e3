package net.telretec.web_service;

import io.reactivex.Observable;

import java.util.List;

import net.telretec.model.Barrage;
import net.telretec.model.BettingNotificationResponse;
import net.telretec.model.CommentListResponse;
import net.telretec.model.ForumListResponse;
import net.telretec.model.HitchhikingResponse;
import net.telretec.model.HttpResult;
import net.telretec.model.MSNewsModel;
import net.telretec.model.RankResponse;
import net.telretec.model.WebGameResponse;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Endpoints of the v3 host (comments, rankings, web games, topics, tokens, hitchhiking). Every
 * path starts with "v3/". Reads are GET with query parameters, writes are form POSTs.
 */
public interface HttpServiceV3 {

    /*
    评论列表：start 从 1 起
     */
    @GET("v3/comment/list")
    Observable<HttpResult<List<CommentListResponse>>> getCommentList(
            @Query("appid") String appId,
            @Query("parent_id") int parentId,
            @Query("start") int start,
            @Query("limit") int limit
    );

    /*
    发表评论
     */
    @FormUrlEncoded
    @POST("v3/comment/add")
    Observable<HttpResult<Object>> addComment(
            @Field("appid") String appId,
            @Field("content") String content,
            @Field("atid") int atid,
            @Field("pid") int pid
    );

    /*
    评论点赞
     */
    @FormUrlEncoded
    @POST("v3/comment/praise")
    Observable<HttpResult<Object>> praiseComment(
            @Field("appid") String appId,
            @Field("comment_id") int commentId
    );

    /*
    弹幕
     */
    @FormUrlEncoded
    @POST("v3/barrage/add")
    Observable<HttpResult<Object>> addBarrage(
            @Field("appid") String appid,
            @Field("kind") String kind
    );

    @GET("v3/barrage/list")
    Observable<HttpResult<List<Barrage>>> getBarrageList();

    /*
    排行榜
     */
    @GET("v3/rank")
    Observable<HttpResult<RankResponse>> getRank(@Query("type") String type);

    /*
    网页游戏
     */
    @GET("v3/webgame/list")
    Observable<HttpResult<List<WebGameResponse>>> getWebGameList(
            @Query("start") int start,
            @Query("limit") int limit
    );

    @GET("v3/betting/game/list")
    Observable<HttpResult<List<WebGameResponse>>> getBettingGameList(
            @Query("start") int start,
            @Query("limit") int limit
    );

    @GET("v3/betting/notification/list")
    Observable<HttpResult<List<BettingNotificationResponse>>> getBettingNotificationList();

    /*
    话题（论坛）列表
     */
    @GET("v3/forum/list")
    Observable<HttpResult<ForumListResponse>> getForumList(
            @Query("start") int start,
            @Query("limit") int limit,
            @Query("key") String key,
            @Query("all") boolean all
    );

    @GET("v3/goldparty/token")
    Observable<HttpResult<String>> getGoldPartyToken();

    @GET("v3/bigo/token")
    Observable<HttpResult<String>> getBigoToken();

    /*
    顺风车安装计数：每个 appid 一个字段
     */
    @FormUrlEncoded
    @POST("v3/hitchhiking/count")
    Observable<HttpResult<Object>> appHitchhikingInstallActionCount(
            @Field("type") String type,
            @Field("appid") List<String> appids
    );

    /*
    顺风车推荐；category 为 null 时不发送
     */
    @GET("v3/hitchhiking")
    Observable<HttpResult<HitchhikingResponse>> getHitchhiking(@Query("category") String category);

    /**
     * Not wrapped in HttpResult: the body is MSNewsModel at its top level.
     */
    @GET("msnews")
    Observable<MSNewsModel> getMsNews(@Query("limit") int limit);
}
