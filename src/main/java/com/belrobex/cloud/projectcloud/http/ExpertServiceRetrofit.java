/*
 * Lazily builds one Retrofit instance for the expert server, with an OkHttp client that adds a
 * bearer Authorization header to each request. getInstance creates it on the first call and
 * returns it afterwards. creat turns a service interface into a proxy bound to that instance.
 */
package com.belrobex.cloud.projectcloud.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;

public class ExpertServiceRetrofit {
    private String expertToken;

    private String expertServer;

    private Retrofit retrofit;

    private static ExpertServiceRetrofit expertServiceRetrofit;

    private ExpertServiceRetrofit(String expertServer, String expertToken) {
        this.init(expertServer, expertToken);
    }

    private static OkHttpClient getClient(final String accessToken){
        OkHttpClient okHttpClient;
        Interceptor interceptor = new Interceptor(){
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request=chain.request();
                Request.Builder builder=request.newBuilder();
                builder.addHeader("Authorization"," Bearer "+accessToken);
                return chain.proceed(builder.build());
            }
        };
        okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        return okHttpClient;
    }
    /**
     * Arguments only matter on the first call. For example, getInstance(a, t1) followed by
     * getInstance(b, t2) returns the instance built for a and t1 both times.
     */
    public static ExpertServiceRetrofit getInstance(String expertServer, String expertToken){
        if(expertServiceRetrofit == null) {
            expertServiceRetrofit = new ExpertServiceRetrofit(expertServer, expertToken);
        }
        return expertServiceRetrofit;
    }

    /**
     * The fields are stored before building so the interceptor captures this token. Retrofit's
     * builder throws if the base URL does not end in '/'.
     */
    private void init(String expertServer, String expertToken){
        this.expertServer = expertServer;
        this.expertToken = expertToken;
        retrofit = new Retrofit.Builder()
                .baseUrl(this.expertServer)
                .client(getClient(this.expertToken))
                .build();
    }

    /**
     * Each call returns a new proxy over the shared Retrofit. Relative paths in the interface
     * resolve under expertServer, while paths starting with '/' replace its path part.
     */
    public <T> T creat(Class<T> service){
        return retrofit.create(service);
    }
}
