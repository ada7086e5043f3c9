/*
 * Retrofit endpoints for expert chat: listing chats filtered by title and state, creating a chat
 * question from form fields, and reading the expert service status.
 */
package com.belrobex.cloud.projectcloud.http.service;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ExpertListService {
    /**
     * This path is absolute, like GET_EXPERT_SERVICE, whereas POST_CHAT_QUESTION is relative.
     * Under a base URL with no path, both reach '/api/v2/chat'.
     */
    String GET_EXPERT_LIST = "/api/v2/chat";
    String GET_EXPERT_SERVICE = "/api/v2/expert";
    String POST_CHAT_QUESTION = "api/v2/chat";

    @GET(GET_EXPERT_LIST)
    Call<ResponseBody> getExpertLists(@Query("title") String title, @Query("state") String state);

    @FormUrlEncoded
    @POST(POST_CHAT_QUESTION)
    Call<ResponseBody> createChatQuestion(@Field("title") String title, @Field("description") String description);

    /**
     * 专家连接状态
     */
    @GET(GET_EXPERT_SERVICE)
    Call<ResponseBody> getExpertService();
}
