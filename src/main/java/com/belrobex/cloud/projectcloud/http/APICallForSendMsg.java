/*
 * Sends a chat message asynchronously and reports the outcome through SendChatCallback, tagged
 * with the caller's position. Success carries the body text and a null error; failure carries a
 * null message and the error text.
 */
package com.belrobex.cloud.projectcloud.http;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class APICallForSendMsg {

    public static void SendMsg(Call<ResponseBody> call, final int position, final SendChatCallback chatCallback){
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Catching Exception also covers a null body on an error status: the
                    // NullPointerException thrown here is reported as a failure.
                    chatCallback.chatResponse(true, response.body().string(),null,position);
                } catch (Exception e) {
                    chatCallback.chatResponse(false,null,e.getMessage(),position);

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                chatCallback.chatResponse(false,null,t.getMessage(),position);
            }
        });
    }
}
