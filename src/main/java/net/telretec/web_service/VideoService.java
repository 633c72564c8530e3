package net.telretec.web_service;

import io.reactivex.Observable;

import java.util.List;

import net.telretec.model.HttpResult;
import net.telretec.model.VideoResponse;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Endpoints of the video host. Every path starts with "video/".
 */
public interface VideoService {

    @GET("video/list")
    Observable<HttpResult<List<VideoResponse>>> getVideoList();

    @GET("video/desc")
    Observable<HttpResult<VideoResponse>> getVideoDesc(@Query("id") int id);
}
