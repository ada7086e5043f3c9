/*
 * Reads version information from the v1 environment endpoint and downloads an install file from a
 * full URL. @Streaming lets the file body be read as it arrives rather than held whole in memory.
 */
package com.belrobex.cloud.projectcloud.http.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface UpdateService {

    @GET("/api/v1/common/env")
    Call<ResponseBody> versionInfo();

    @Streaming
    @GET
    Call<ResponseBody> getInstallFile(@Url String url);
}
