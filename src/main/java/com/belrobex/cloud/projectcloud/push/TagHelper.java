package com.belrobex.cloud.projectcloud.push;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.Set;

/**
 * Hands the user's push tags from the server to JPush.
 */
public class TagHelper {

    private static Context sContext;
    private static int sSequence = 0;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /**
     * Replaces the tags this device is subscribed to; each call gets its own sequence number.
     */
    public static void setTags(Set<String> tags) {
        if (sContext != null) {
            JPushInterface.setTags(sContext, ++sSequence, tags);
        }
    }
}
