/*
 * Receives APICall results as text: the body or a response summary with the HTTP and request
 * codes, or an error message.
 */
package com.belrobex.cloud.projectcloud.http;

public interface LWRetrofitCallback {
    void onResponse(String json, int responseCode, int requestCode);

    void onError(String errorMsg, int requestCode);

}
