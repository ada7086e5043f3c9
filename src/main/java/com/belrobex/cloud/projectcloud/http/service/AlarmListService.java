/*
 * Retrofit endpoints for listing alarm messages, filtered by query parameters and optionally
 * grouped, and for marking one message as handled.
 */
package com.belrobex.cloud.projectcloud.http.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AlarmListService {
    /**
     * The leading '/' makes this path absolute, so it ignores any path in the base URL.
     * HANDLE_ALARM_MSG is relative and resolves under that path, so the two agree only when the
     * base URL has no path.
     */
    String GET_ALARM_MSG = "/api/v2/alarmMsg";
    String HANDLE_ALARM_MSG = "api/v2/alarmMsg/{id}/handled";

    @GET(GET_ALARM_MSG)
    Call<ResponseBody> getAlarms(@Query("gcxmbh") String gcxmbh,
                                 @Query("fzlxbh") String fzlxbh,
                                 @Query("bjxxsfycl") String bjxxsfycl,
                                 @Query("groupby") String groupBy);

    @PUT(HANDLE_ALARM_MSG)
    Call<ResponseBody> handleAlarmMsg(@Path("id") String id);
}
