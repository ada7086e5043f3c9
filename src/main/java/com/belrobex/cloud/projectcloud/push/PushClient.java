package com.belrobex.cloud.projectcloud.push;

/**
 * Handle on the push service kept by screens that use it.
 */
public class PushClient {

    public static PushClient build() {
        return new PushClient();
    }
}
