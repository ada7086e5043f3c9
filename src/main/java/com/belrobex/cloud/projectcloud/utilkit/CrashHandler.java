/*
 * Handles uncaught exceptions by logging the thread name and message under CRASH_HANDLER, then
 * printing the stack trace; it does nothing more.
 */
package com.belrobex.cloud.projectcloud.utilkit;

import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static String TAG = "CRASH_HANDLER";

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        Log.i(TAG, "uncaughtException: in "+ t.getName()+ " with "+e.getMessage());

        e.printStackTrace();

    }

}
