/*
 * msg is set on success and errorMsg on failure; the other is null. position identifies the item
 * that was sent.
 */
package com.belrobex.cloud.projectcloud.http;

public interface SendChatCallback {
    void chatResponse(boolean isSuccess,String msg,String errorMsg,int position);
}
