/*
 * One Retrofit endpoint that fetches checkpoint status for the project passed as the projectId
 * query parameter.
 */
package com.belrobex.cloud.projectcloud.http.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MonitorStatusService {
    String CHECK_POINTS_STATUS = "/api/v2/checkpoint";

    @GET(CHECK_POINTS_STATUS)
    Call<ResponseBody> getCheckPonits(@Query("projectId") String projectId);
}
