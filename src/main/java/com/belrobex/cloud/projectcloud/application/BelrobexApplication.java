/*
 * Sets up process-wide services when the app starts: the X5 browser core, the image loader, the
 * file downloader, MMKV storage, JPush with its tags, a notification channel and a push restart
 * service. Activity lifecycle callbacks are registered here, so ActivitiesManager learns of every
 * activity created, started, resumed or destroyed. attachBaseContext runs before onCreate and
 * installs MultiDex first. The static main-looper handler lets push code ask whichever
 * LoadingActivity was registered through setMainActivity to refresh its log.
 */
package com.belrobex.cloud.projectcloud.application;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.belrobex.cloud.projectcloud.push.PushRestartService;
import com.belrobex.cloud.projectcloud.push.TagHelper;
import com.belrobex.cloud.projectcloud.view.LoadingActivity;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.QbSdk;

public class BelrobexApplication extends Application {

    public static final String TAG = "Sample tech";
    public static String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
    public static String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
    private static LoadingActivity sMainActivity;
    /**
     * Push callbacks post here; each message refreshes the log of the LoadingActivity showing.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper(), msg -> {
        // The activity may not be registered yet, or may have been cleared by passing null to
        // setMainActivity, so the refresh is skipped then.
        if (sMainActivity != null) {
            sMainActivity.refreshLogInfo();
        }
        return true;
    });

    @Override
    public void onCreate() {
        super.onCreate();

        // Both callbacks only log, so nothing waits for the X5 core to finish loading.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {//x5内核初始化接口
            @Override
            public void onCoreInitFinished() {
                Log.i("TBSX5", "内核初始化完毕");
            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                Log.i("TBSX5", "视图初始化完毕");
            }
        });
        Log.i(TAG, "onCreate: success to load tbs browser framework with version name " + QbSdk.getTbsVersion(this));
        // Four loader threads; the weak-reference memory cache lets the garbage collector reclaim
        // cached bitmaps under memory pressure.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPoolSize(4)
                .memoryCache(new WeakMemoryCache()).build();
        ImageLoader.getInstance().init(config);
        FileDownloader.setupOnApplicationOnCreate(this);
        // Created, started and resumed all call update, so the top activity is the last one to
        // reach any of these states. Only creation adds to the list and only destruction removes
        // from it. Pause and stop leave both unchanged.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivitiesManager.getActivitiesManager().update(activity);
                ActivitiesManager.getActivitiesManager().addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivitiesManager.getActivitiesManager().update(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                ActivitiesManager.getActivitiesManager().update(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivitiesManager.getActivitiesManager().removeActivity(activity);
            }
        });
        // initialize returns the root directory MMKV stores its files in, and it is logged for
        // checking.
        String rootDir = MMKV.initialize(this);
        Log.i("BelrobexApplication", "initialize tencent mmkv success with root dir: " + rootDir);
        // Debug mode is set before init so that JPush's own startup is logged too.
        JPushInterface.setDebugMode(true);
        JPushInterface.init(getApplicationContext());
        // Called after JPush is initialised, since tag work goes through the push SDK.
        TagHelper.init(this);
        initNotificationChannel();
        // Started last, once the notification channel exists.
        startService(new Intent(getApplicationContext(), PushRestartService.class));
    }

    private void initNotificationChannel() {
        // Notification channels exist only from API 26; on older versions no channel is created
        // and none is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Notifications must be posted to channel id "1" to get this high importance, the
            // lights and the vibration.
            NotificationChannel mChannel = new NotificationChannel("1", "工程监测云", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription("工程监测云信息推送");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Values alternate off and on durations in milliseconds, starting with a 100 ms wait
            // before the first vibration.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public static Handler getHandler() {
        return sHandler;
    }

    /**
     * Holds the activity statically, so it should be replaced or set to null when that activity
     * goes away.
     */
    public static void setMainActivity(LoadingActivity mainActivity) {
        sMainActivity = mainActivity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex here makes classes in secondary dex files loadable before onCreate
        // touches them.
        MultiDex.install(this);
    }

}
