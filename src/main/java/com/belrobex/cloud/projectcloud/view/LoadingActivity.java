/*
 * Startup screen that gets the runtime permissions and a network connection, then fetches
 * environment data from the saved server and picks the next screen. Control runs onCreate → initUI
 * → load → checkPermissionToStart, then either start() directly or via accept() once RxPermissions
 * reports back, and start() launches LoadingTask. The task reads the "server" preference, requests
 * the environment data, stores it in the database and MMKV, and returns a code from 0 to 3 that
 * onPostExecute maps to SetServerActivity, LoginActivity or HomeActivity. The "server" and
 * "currentUser" preference files are the same ones LoginActivity reads and writes.
 */
package com.belrobex.cloud.projectcloud.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.application.BelrobexApplication;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.entity.Env;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.utilkit.UIUniform;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mmkv.MMKV;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import retrofit2.Retrofit;

/*
 * App Loading界面,同时完成数据获取及初始化工作
 */
public class LoadingActivity extends AppCompatActivity implements Consumer<Permission> {

    /**
     * Default MMKV store; this class only writes the "version_code" integer to it, from the
     * background task.
     */
    private MMKV mmkv = MMKV.defaultMMKV();

    /**
     * Null until ButterKnife.bind runs in initUI; LoadingTask.onPreExecute and onProgressUpdate
     * write to both views, so binding must happen before load().
     */
    @BindView(R.id.pgb_load)
    ProgressBar mLoadingProgressbar;
    @BindView(R.id.txt_load)
    TextView mLoadingText;

    /**
     * Both set in initUI; doInBackground reads them on a worker thread, so initUI must run before
     * the task starts.
     */
    private BelrobexDB db;
    private SharedPreferences mServerSP;

    /**
     * Static, so entries outlive this activity; copy-on-write iteration in refreshLogInfo works on
     * a snapshot and cannot throw ConcurrentModificationException if entries are added meanwhile.
     */
    public static List<String> loglist = new CopyOnWriteArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // initUI runs first because load can reach LoadingTask, which needs the bound views and
        // the preferences.
        initUI();
        load();
    }

    /**
     * Entry point for every retry: onCreate, the no-network dialog and accept() (when a rationale
     * should be shown) all restart the whole permission check from here.
     */
    public void load() {
        checkPermissionToStart();
    }

    private void start() {
        // With no active network, the dialog's confirm button calls load(), so the permission
        // check and network test repeat until a connection exists.
        if (isNetworkConnected(this)) {
            // Registers this activity application-wide before the task runs; onDestroy clears it
            // again.
            BelrobexApplication.setMainActivity(this);
            new LoadingTask().execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("当前无网络,确保网络畅通后重试!");
            builder.setPositiveButton("确定", (dialog, which) -> load());
            builder.show();
        }
    }

    private void checkPermissionToStart() {
        System.out.println("LoadingActivity.checkPermissionToStart");
        // Below API 23, permissions are granted at install time, so start() runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.i("check permission", "on android os version " + Build.VERSION.SDK_INT);
            // All four permissions must already be granted to skip the request; if even one is
            // missing, all four are requested again.
            if ((checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) && (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    && (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                start();
            } else {
                RxPermissions rxPermissions = new RxPermissions(this);
                // requestEachCombined emits a single Permission that merges all four results,
                // delivered to accept() below.
                rxPermissions.requestEachCombined(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                        .subscribe(this);
            }
        } else {
            start();
        }
    }

    @Override
    public void accept(Permission permission) throws Exception {
        System.out.println("LoadingActivity.accept");
        if (permission.granted) {
            start();
        } else if (permission.shouldShowRequestPermissionRationale) {
            load();
        } else {
            new MaterialDialog.Builder(this)
                    .title("权限设置提醒")
                    .content("应用在运行过程中，为了保证各功能正常使用，需要请求您的相机、读外部存储、写外部存储权限。请点击确定前往设置界面开启所需权限。")
                    .positiveText("前往设置")
                    .negativeText("退出应用")
                    .onPositive((dialog, which) -> {
                        startActivity(getAppDetailSettingIntent(this));
                    })
                    .onNegative((dialog, which) -> finish())
                    .show();
        }
    }

    /**
     * Builds an intent for the system app-details settings page of the given context's package;
     * FLAG_ACTIVITY_NEW_TASK lets it be started from any context.
     */
    public Intent getAppDetailSettingIntent(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    public void initUI() {
        ButterKnife.bind(this);
        db = BelrobexDB.getInstance(getApplicationContext());
        mServerSP = getSharedPreferences("server", MODE_PRIVATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dumps the shared log list to logcat on every return to the foreground.
        refreshLogInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the reference registered in start() so the application no longer holds this
        // activity.
        BelrobexApplication.setMainActivity(null);
    }

    /**
     * Non-static inner class, so it uses the activity's fields and views directly; it is also its
     * own APICall callback. Result codes: 0 no saved server, 1 environment loaded without saved
     * credentials, 2 request failed, timed out or could not be parsed, 3 environment loaded with
     * saved credentials.
     */
    private class LoadingTask extends AsyncTask<Void, Integer, Integer> implements LWRetrofitCallback {

        /**
         * Written by the callback thread and read by doInBackground; the volatile flag is written
         * after the response in onResponse, so once the wait loop sees true it also sees that
         * response.
         */
        private String envResponse;
        private volatile boolean refreshEnvDone = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingText.setText("加载数据中...");
            mLoadingProgressbar.setProgress(0);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Steps the bar through 0–39 with 1 ms pauses; only the bar moves, no work is done
                // here.
                for (int i = 0; i < 40; i++) {
                    publishProgress(i);
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String envSrv = mServerSP.getString("server", "");
            Log.e("server", envSrv);
            // No saved server address means no request is made and the result is 0, leading to
            // SetServerActivity.
            if ("".equals(envSrv)) {
                return 0;
            }
            APIService loadingSer = new Retrofit.Builder().baseUrl(envSrv).build().create(APIService.class);
            // The request is asynchronous and answers through onResponse or onError below; 203 is
            // passed as the request code, which neither callback reads.
            new APICall().request(loadingSer.getEnv(), 203, this);
            long startTime = System.currentTimeMillis();
            // 等待环境信息返回，超过3秒视为失败
            while (!refreshEnvDone) {
                if (System.currentTimeMillis() - startTime > 3000) {
                    envResponse = null;
                    break;
                }
            }

            try {
                for (int i = 40; i < 60; i++) {
                    publishProgress(i);
                    Thread.sleep(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // getString, getJSONObject and getInt throw JSONException when a key is missing, which
            // lands in the catch below and yields 2.
            if (envResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(envResponse);
                    Env env = new Env();
                    env.setState(jsonObject.getString("state"));
                    env.setSystemName(jsonObject.getString("systemName"));
                    env.setCompanyWebsite(jsonObject.getString("companyWebsite"));
                    env.setSystemTime(jsonObject.getString("systemTime"));
                    env.setCompany(jsonObject.getString("company"));
                    JSONObject androidJSON = jsonObject.getJSONObject("android");
                    // versionCode comes from the nested "android" object, e.g.
                    // {"android":{"versionCode":12}} stores 12 under "version_code".
                    mmkv.encode("version_code", androidJSON.getInt("versionCode"));
                    db.delete("env", null, null);
                    db.insertEnv(env);
                    for (int i = 60; i < 80; i++) {
                        publishProgress(i);
                        Thread.sleep(1);
                    }
                    // Credentials here are written by LoginActivity after a successful login; both
                    // must be non-empty to return 3 and skip the login screen.
                    SharedPreferences userSharedPreferences = getSharedPreferences("currentUser", MODE_PRIVATE);
                    String username = userSharedPreferences.getString("username", "");
                    String password = userSharedPreferences.getString("password", "");
                    // The upper bound 101 makes the last published value 100.
                    for (int i = 80; i < 101; i++) {
                        publishProgress(i);
                        Thread.sleep(1);
                    }
                    if (!username.equals("") && !password.equals("")) {
                        return 3;
                    } else {
                        return 1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when the try block threw, from JSON parsing, the database calls or
                // an interrupted sleep.
                return 2;
            } else {
                try {
                    // On failure the bar is still filled from 60 to 100 before returning 2.
                    for (int i = 60; i < 101; i++) {
                        publishProgress(i);
                        Thread.sleep(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 2;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Runs on the UI thread with the single value published, e.g. 57 sets the bar to 57
            // and the text to "57%...".
            mLoadingProgressbar.setProgress(values[0]);
            mLoadingText.setText("加载进度:  " + values[0] + "%...");
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            Log.i("init result", " " + integer);
            // Codes 0 and 2 both open SetServerActivity; each branch finishes this activity so
            // back navigation does not return to it.
            switch (integer) {
                case 0:
                    Intent intentSetServerIP = new Intent(LoadingActivity.this, SetServerActivity.class);
                    startActivity(intentSetServerIP);
                    finish();
                    break;
                case 1:
                    Toast.makeText(LoadingActivity.this, "正在为您跳转至登陆界面", Toast.LENGTH_SHORT).show();
                    Intent intentToLogin = new Intent(LoadingActivity.this, LoginActivity.class);
                    startActivity(intentToLogin);
                    finish();
                    break;
                case 2:
                    Intent intentError = new Intent(LoadingActivity.this, SetServerActivity.class);
                    startActivity(intentError);
                    finish();
                    break;
                case 3:
                    UIUniform.NavigateTo(LoadingActivity.this, HomeActivity.class);
                    finish();
                    break;
            }
        }

        @Override
        public void onResponse(String response, int code, int requestCode) {
            // The response is stored before the flag so the waiting loop reads it once the flag
            // turns true.
            envResponse = response;
            refreshEnvDone = true;
        }

        @Override
        public void onError(String error, int requestCode) {
            // Ends the wait with no response, so doInBackground returns 2; the error text is also
            // shown to the user.
            refreshEnvDone = true;
            envResponse = null;
            Tiper.tip(error);
        }
    }

    public void refreshLogInfo() {
        String log = "";
        for (String entry : loglist) {
            // Each entry is followed by a blank line; an empty list logs an empty string.
            log += entry + "\n\n";
        }
        Log.i("Belrobex push log", log);
    }

    // 检测网络是否可用
    public boolean isNetworkConnected(Context context) {
        // A null context counts as no network.
        if (context == null) return false;
        //获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when there is no default network, and isAvailable must
        // also hold to count as connected.
        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        if (networkinfo != null && networkinfo.isAvailable()) {
            return true;
        }
        return false;
    }
}
