/*
 * Declares the asynchronous REST calls for remote watch settings: clocks, drop alarm, rings,
 * sports, online state, profiles, messages, quiet times, version and coins. Each method returns
 * void and takes a Retrofit Callback, so Retrofit runs the request off the calling thread. The
 * callback gets a CommonResponse that wraps the typed payload. Placeholders such as {eid} in each
 * path are filled from the matching @Path arguments.
 */
package com.evvebex.sunflower.retrofit.http_api;

import com.evvebex.sunflower.model.request.WatchCoinsRequest;
import com.evvebex.sunflower.model.request.WatchDropSwitchRequest;
import com.evvebex.sunflower.model.request.WatchInfoRequest;
import com.evvebex.sunflower.model.request.WatchOnlineStateRequest;
import com.evvebex.sunflower.model.request.WatchProfilesRequest;
import com.evvebex.sunflower.model.request.WatchSetMessageDelRequest;
import com.evvebex.sunflower.model.request.WatchSetMessageReadRequest;
import com.evvebex.sunflower.model.request.WatchSetMessageStatusRequest;
import com.evvebex.sunflower.model.request.WatchSportRequest;
import com.evvebex.sunflower.model.response.CoinResponse;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.MessageListResponse;
import com.evvebex.sunflower.model.response.RingsResponse;
import com.evvebex.sunflower.model.response.WatchClocksResponse;
import com.evvebex.sunflower.model.response.WatchProfilesResponse;
import com.evvebex.sunflower.model.response.WatchSilentTimesResponse;
import com.evvebex.sunflower.model.response.WatchVersionResponse;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Watch Remote Manager Api.
 */
public interface WatchRemoteManagerApi {
    /**
     * Edit and add send the same Clock type as the body, and both reply with the clock-list
     * wrapper.
     */
    @PUT("/mbcfg/clock/set")
    public void editClock(@Body WatchClocksResponse.Clock request,
                          Callback<CommonResponse<WatchClocksResponse>> callback);

    @POST("/mbcfg/clock/add")
    public void addWatchClock(@Body WatchClocksResponse.Clock request,
                              Callback<CommonResponse<WatchClocksResponse>> callback);

    /**
     * Retrofit puts the eid argument into the path segment and URL-encodes it.
     */
    @GET("/mbcfg/clock/get/{eid}")
    public void getWatchClocks(@Path("eid") String eid,
                               Callback<CommonResponse<WatchClocksResponse>> callback);

    /**
     * Deletes one clock; both eid and the clock id go into the path, in that order.
     */
    @DELETE("/mbcfg/clock/{eid}/del/{id}")
    public void delClock(@Path("eid") String eid, @Path("id") String clockId,
                         Callback<CommonResponse<WatchClocksResponse>> callback);

    /**
     * Set posts the drop-switch request, and the get call below reuses that same request type to
     * parse its payload.
     */
    @POST("/mbcfg/shedding/set")
    public void setWatchDropAlarm(@Body WatchDropSwitchRequest request,
                                  Callback<CommonResponse<Object>> callback);

    @GET("/mbcfg/shedding/get/{eid}")
    public void getWatchDropAlarm(@Path("eid") String eid,
                                  Callback<CommonResponse<WatchDropSwitchRequest>> callback);

    /**
     * Only the type path value varies here; no device id is sent.
     */
    @GET("/mbcfg/gcfgs/{type}")
    public void getRings(@Path("type") String type,
                         Callback<CommonResponse<RingsResponse>> callback);

    /**
     * The day string goes into the path as given; its format is not checked here.
     */
    @GET("/mbcfg/sports/{eid}/d/{day}")
    public void getWatchSportInfo(@Path("eid") String eid, @Path("day") String day,
                                  Callback<CommonResponse<WatchSportRequest>> callback);

    @POST("/mbcfg/linestate")
    public void uploadWatchOnlineState(@Body WatchOnlineStateRequest request,
                                       Callback<CommonResponse<Object>> callback);

    @POST("/bind/upinfo")
    public void setWatchInfo(@Body WatchInfoRequest request,
                             Callback<CommonResponse<Object>> callback);

    /**
     * Profiles are read per device and type, and written back with a separate request body whose
     * result payload is a plain String.
     */
    @GET("/mbcfg/others/get/{eid}/t/{type}")
    public void getWatchProfiles(@Path("eid") String eid, @Path("type") String type,
                                 Callback<CommonResponse<WatchProfilesResponse>> callback);

    @POST("/mbcfg/others/set")
    public void setWatchProfiles(@Body WatchProfilesRequest request,
                                 Callback<CommonResponse<String>> callback);

    /**
     * This method and the next two all call PUT /msg/set; only the body class tells status, read
     * and delete requests apart.
     */
    @PUT("/msg/set")
    public void setMessageStatus(@Body WatchSetMessageStatusRequest request,
                                 Callback<CommonResponse<String>> callback);
    
    /**
     * The id path segment is filled from userId, not from a device eid.
     */
    @GET("/msg/get/{id}")
    public void getMessages(@Path("id") String userId,
    						Callback<CommonResponse<MessageListResponse>> callback);
    
    @PUT("/msg/set")
    public void setMessageRead(@Body WatchSetMessageReadRequest request,
    						   Callback<CommonResponse<String>> callback);

    @PUT("/msg/set")
    public void setMessageDel(@Body WatchSetMessageDelRequest request,
                              Callback<CommonResponse<String>> callback);

    @GET("/mbcfg/wtype/get/{eid}")
    public void getWatchVersion(@Path("eid") String eid,
                                Callback<CommonResponse<WatchVersionResponse>> callback);

    /**
     * Quiet-time buckets follow the same get, add, set and delete pattern as clocks, with Bucket
     * as the body.
     */
    @GET("/mbcfg/quietime/get/{eid}")
    public void getSilentBuckets(@Path("eid") String eid,
                                 Callback<CommonResponse<WatchSilentTimesResponse>> callback);

    @POST("/mbcfg/quietime/add")
    public void addSilentBucket(@Body WatchSilentTimesResponse.Bucket request,
                                Callback<CommonResponse<WatchSilentTimesResponse>> callback);

    @PUT("/mbcfg/quietime/set")
    public void editSilentBucket(@Body WatchSilentTimesResponse.Bucket request,
                                 Callback<CommonResponse<WatchSilentTimesResponse>> callback);

    /**
     * The {id} value for this quiet-time delete is passed as bucketId.
     */
    @DELETE("/mbcfg/quietime/{eid}/del/{id}")
    public void delSilentBucket(@Path("eid") String eid, @Path("id") String bucketId,
                         Callback<CommonResponse<WatchSilentTimesResponse>> callback);

    /**
     * Coins are read per device and updated through a WatchCoinsRequest body; the update result is
     * a plain String payload.
     */
    @GET("/mbcfg/coin/{eid}")
    public void getCoinNumbers(@Path("eid") String eid, Callback<CommonResponse<CoinResponse>> callback);

    @POST("/mbcfg/coin/uopt")
    public void updateCoin(@Body WatchCoinsRequest request, Callback<CommonResponse<String>> callback);
}
