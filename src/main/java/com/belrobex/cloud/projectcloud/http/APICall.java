/*
 * Sends a Retrofit call asynchronously and hands the result to an LWRetrofitCallback as text,
 * tagged with the caller's requestCode. request logs the outgoing request, enqueues it, and on
 * completion passes either the body string or a response summary, along with the HTTP code.
 * Transport failures and body-read errors both go to onError.
 */
package com.belrobex.cloud.projectcloud.http;

import android.util.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>对Retrofit的请求处理封装</p>
 */

public class APICall<T> {

    public void request(Call<T> call, final int requestCode, final LWRetrofitCallback callback) {
        Log.i(APICall.class.getName(), call.request().toString());
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                try {
                    // Only a ResponseBody is read as text, and string() consumes it, so it can be
                    // read once. A null body, as on an error status, fails this test and takes the
                    // branch below.
                    if (response.body() instanceof ResponseBody) {
                        callback.onResponse(((ResponseBody) response.body()).string(), response.code(), requestCode);
                    } else {
                        // Passes a summary of the response rather than its body.
                        callback.onResponse(response.toString(), response.code(), requestCode);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onError(e.getMessage(), requestCode);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable e) {
                callback.onError(e.getMessage(), requestCode);
            }
        });
    }
}
