/*
 * An Android service that checks JPush's stopped state on every start and resumes push if it is
 * stopped; it does not allow binding.
 */
package com.belrobex.cloud.projectcloud.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.jpush.android.api.JPushInterface;

/**
 * Started with the application: resumes JPush when push has been stopped.
 */
public class PushRestartService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs the
        // check again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service can only be started.
        return null;
    }
}
