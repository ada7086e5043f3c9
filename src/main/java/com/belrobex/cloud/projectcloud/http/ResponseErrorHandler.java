/*
 * Keeps one process-wide handler bound to the Context from the first getHandler call.
 */
package com.belrobex.cloud.projectcloud.http;

import android.content.Context;

public class ResponseErrorHandler {

    private Context context;
    private static ResponseErrorHandler handler;

    private ResponseErrorHandler(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create only one handler. Later calls return it
     * whatever Context they pass.
     */
    public synchronized static ResponseErrorHandler getHandler(Context context) {
        if (handler == null) {
            handler = new ResponseErrorHandler(context);
        }
        return handler;
    }

    public void handle(int code) {

    }
}
