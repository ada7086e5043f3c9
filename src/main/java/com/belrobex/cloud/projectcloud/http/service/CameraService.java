/*
 * One Retrofit endpoint that lists cameras as a raw body, filtered by the project code sent as
 * gcxmbh.
 */
package com.belrobex.cloud.projectcloud.http.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CameraService {
    String cameraApi = "api/v2/camera";

    @GET(cameraApi)
    Call<ResponseBody> getCameraList(@Query("gcxmbh") String projectCode);
}
