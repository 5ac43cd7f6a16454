/*
 * Declares the backend's REST endpoints for Retrofit. Each method substitutes id into the path and
 * delivers its result asynchronously through the Callback instead of returning it. The counter
 * endpoints send no body and hand back the raw Response.
 */
package eldefen.electronicmusic.populardjs.client;

import eldefen.electronicmusic.populardjs.model.Configuration;
import eldefen.electronicmusic.populardjs.model.Video;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface RequestInterface {

    @GET("/apps/{id}")
    void getConfiguration(@Path("id") String id, Callback<Configuration> response);

    /**
     * The sort order is fixed in the path and cannot be chosen by callers.
     */
    @GET("/categories/{id}?sortby=views")
    void getVideos(@Path("id") String id, Callback<List<Video>> response);

    @POST("/items/{id}/view")
    void addVideoView(@Path("id") String id, Callback<Response> response);

    @POST("/items/{id}/like")
    void addVideoLike(@Path("id") String id, Callback<Response> response);

    @POST("/items/{id}/share")
    void addVideoShare(@Path("id") String id, Callback<Response> response);
}
