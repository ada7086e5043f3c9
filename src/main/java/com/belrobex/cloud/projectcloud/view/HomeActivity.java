/*
 * Home screen that sends the user to the app's other sections and sets up authenticated networking
 * each time it comes to the foreground. onCreate binds the click handlers and runs initUI, which
 * sends a user with no stored token to LoginActivity. onResume reads the saved server address and
 * the stored token, initialises APIRetrofit with them, rebuilds Fresco so image requests carry the
 * token, and fetches push tags. The back key goes through exit(), which needs two presses within
 * two seconds; the handler created in initUI clears the flag between presses.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.application.ActivitiesManager;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.entity.Token;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.push.TagHelper;
import com.belrobex.cloud.projectcloud.utilkit.UIUniform;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.tencent.rtmp.TXLiveBase;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

public class HomeActivity extends AppCompatActivity {
    /**
     * Set by the first back press and cleared by the handler two seconds later; while it is true,
     * the next back press closes every activity.
     */
    private boolean isExit = false;
    private Handler handler;

    /**
     * Access token read in initUI; it stays null when no token is stored.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Binding has to come after setContentView so that the views carrying the @OnClick ids
        // exist.
        ButterKnife.bind(this);
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The server address defaults to an empty string when none has been saved under the
        // "server" key.
        SharedPreferences preferences = getSharedPreferences("server", MODE_PRIVATE);
        String server = preferences.getString("server", "");

        // Returns early when there is no token, so no client, image pipeline or tag request is set
        // up for a logged-out user.
        Token savedToken = BelrobexDB.getInstance(this).getToken();
        // not logged in yet; initUI has already sent the user to the login screen
        if (savedToken == null) {
            return;
        }
        String token = savedToken.getAccessToken();

        // This runs on every resume, so a login or server change made on another screen reaches
        // later API calls.
        APIRetrofit.init(server, token);

        // Fresco is shut down before it is initialised again, because its configuration is fixed
        // at initialisation and the new configuration must carry the current token.
        if (Fresco.hasBeenInitialized()) {
            Fresco.shutDown();
        }

        // Adds an Authorization header built from the local token to every request the image
        // pipeline makes through this client.
        Interceptor interceptor = (Interceptor.Chain chain) -> {
            Request original = chain.request();

            Request request = original.newBuilder()
                    .addHeader("Authorization", " Bearer " + token)
                    .build();

            return chain.proceed(request);
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        OkHttpClient okHttpClient = builder.addInterceptor(interceptor).build();

        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory.newBuilder(getApplicationContext(), okHttpClient)
                .build();

        Fresco.initialize(getApplicationContext(), config);

        APIService service = APIRetrofit.create(APIService.class);

        APICall apiCall = new APICall();

        // Requests the push tags; 203 is the request code passed back to the callback. Only a
        // response with an OK code and a non-empty body is parsed as a JSON array. A parse failure
        // shows a toast, and errors are ignored.
        apiCall.request(service.getTags(), 203, new LWRetrofitCallback() {
            @Override
            public void onResponse(String json, int code, int requestCode) {
                if (ResponseCode.OK == code && json != null && !"".equals(json)){
                    try {
                        JSONArray tags = new JSONArray(json);
                        setTags(tags);
                    } catch (Exception e) {
                        Tiper.tip("数据解析失败");
                    }
                }
            }

            @Override
            public void onError(String message, int requestCode) {

            }
        });
    }

    public void initUI() {
        SharedPreferences preferences = getSharedPreferences("server", MODE_PRIVATE);
        String server = preferences.getString("server", "");

        Token t = BelrobexDB.getInstance(this).getToken();

        if (t == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            token = t.getAccessToken();
        }

        Log.d("liteavsdk", "liteav sdk version is : " + TXLiveBase.getSDKVersionStr());

        // resets the double-back-to-exit flag
        handler = new Handler((msg) -> {
            isExit = false;
            return false;
        });
    }

    @OnClick(R.id.to_project_overview)
    public void toProjectOverview(View v) {
        Intent intent = new Intent(this, BridgeListActivity.class);
        // NO_ANIMATION opens the list without a transition animation.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }

    @OnClick(R.id.to_expert)
    public void toExpert(View v) {
        Intent intent = new Intent(this, ExpertListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivity(intent);
    }

    @OnClick(R.id.to_setting)
    public void toSetting(View v) {
        UIUniform.NavigateTo(this, MoreActivity.class);
    }

    @OnClick(R.id.to_alarm_list)
    public void toAlarmList(View v) {
        UIUniform.NavigateTo(this, AlarmActivity.class);
    }

    @OnClick(R.id.to_video_list)
    public void toVideoList(View v) {
        UIUniform.NavigateTo(this, CameraListActivity.class);
    }

    @OnClick(R.id.to_report_list)
    public void toReportList(View v) {
        UIUniform.NavigateTo(this, ReportProjectActivity.class);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches the default handling, so it does not close this screen by
        // itself; exit() decides instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();

            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            // After 2000 ms the handler receives this message and resets isExit. For example, a
            // second press 1.5 s after the first closes the app, while a second press after 3 s
            // only shows the toast again.
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            // A second press inside the window finishes every activity tracked by
            // ActivitiesManager, not just this one.
            ActivitiesManager.getActivitiesManager().finishAll();
        }
    }

    /**
     * Collects the array's entries as strings into a set, which drops duplicates, and passes the
     * set to TagHelper. If a JSONException occurs, TagHelper is not called.
     */
    private void setTags(JSONArray tags){
        try{
            Set<String> set = new HashSet<String>();
            for (int i = 0; i < tags.length(); i++) {
                set.add(tags.getString(i));
            }

            System.out.println(set);

            TagHelper.setTags(set);
        } catch (JSONException e) { e.printStackTrace(); }
    }
}
