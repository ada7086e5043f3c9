/*
 * Extends Retrofit's Callback with overloads that carry a requestCode to tell several requests
 * apart. Implementers must still supply the plain inherited onResponse and onFailure.
 */
package com.belrobex.cloud.projectcloud.http;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>业务层回调接口</p>
 * <p>1.增加requestCode 字段，方便在有多个请求时区分处理</p>
 */

public interface LWCallback<T> extends Callback<T> {
    void onResponse(Call<T> call, Response<T> response, int requestCode);

    void onFailure(Call<T> call, Throwable t, int requestCode);

}
