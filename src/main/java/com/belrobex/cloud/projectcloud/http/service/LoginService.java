/*
 * Posts form-encoded credentials to the OAuth2 token endpoint at an absolute path. The fields
 * follow the OAuth 2.0 password grant request, and the response comes back as a raw body.
 */
package com.belrobex.cloud.projectcloud.http.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginService {
    String LOGIN = "/api/oauth2/token";

    @FormUrlEncoded
    @POST(LOGIN)
    Call<ResponseBody> login(@Field("username") String userCode,
                             @Field("password") String password,
                             @Field("grant_type") String grantType,
                             @Field("client_id") String clientId,
                             @Field("client_secret") String clientSecret);

}
