/*
 * Holds one shared Retrofit instance whose client adds a bearer Authorization header to every
 * request. init must run before create. Calling init again replaces the instance, so proxies made
 * afterwards use the new base URL and token, while proxies made earlier keep the old ones.
 */
package com.belrobex.cloud.projectcloud.http;

import io.reactivex.annotations.Nullable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;

public class APIRetrofit {

    private static Retrofit mAuthorizedRetrofit;

    public synchronized static void init(String baseUrl, String token) {
        mAuthorizedRetrofit = null;
        // 构建Retrofit
        mAuthorizedRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getClient(token))
                .build();
    }

    private static OkHttpClient getClient(final String accessToken) {
        OkHttpClient okHttpClient;
        Interceptor interceptor = chain -> {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            // addHeader appends rather than replaces, so any Authorization header already on the
            // request stays alongside this one.
            builder.addHeader("Authorization", " Bearer " + accessToken);
            return chain.proceed(builder.build());
        };
        okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        return okHttpClient;
    }

    /**
     * Returns null until init has run, so callers must check the result. It is synchronized with
     * init so the two never interleave.
     */
    @Nullable
    public synchronized static <T> T create(Class<T> api) {
        if (mAuthorizedRetrofit != null) {
            return mAuthorizedRetrofit.create(api);
        }
        return null;
    }
}
