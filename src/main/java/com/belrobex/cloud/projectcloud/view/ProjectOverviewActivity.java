/*
 * Shows one project's summary screen. The project number, name, image path, score and optional
 * score colour come in through the launching intent, and the server base URL comes from shared
 * preferences. onCreate fills the header and score ring, then getProjectBaseData shows a blocking
 * progress dialog and sends one request with this activity as the callback. onResponse parses the
 * JSON body into checkpoint, section and type arrays and into camera, model, panorama and picture
 * counts. Those counts update the number labels and icons, and the click handlers read them later
 * to decide whether to open a detail screen or only show a tip.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.view.scoreview.ScoreView;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectOverviewActivity extends AppCompatActivity implements LWRetrofitCallback {

    /**
     * Intent-derived project fields; getStringExtra returns null for a missing extra, so the
     * empty-string starting values do not survive onCreate.
     */
    private String gcxmbh = "", gcxmmc = "", xmtpdz = "", score = "";
    /**
     * Base URL prefix read from shared preferences in onCreate and prepended to the project image
     * path.
     */
    private String server;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.txt_num_checkpoint)
    TextView tv_num_checkpoint;
    @BindView(R.id.txt_num_section)
    TextView tv_num_section;
    @BindView(R.id.txt_num_type)
    TextView tv_num_type;
    @BindView(R.id.project_image)
    SimpleDraweeView mProjectImage;

    @BindView(R.id.fun_in_time_monitor)
    View funInTimeMonitor;
    @BindView(R.id.fun_video_monitor)
    View funVideoMonitor;
    @BindView(R.id.fun_transport_status)
    View funTransportStatus;
    @BindView(R.id.fun_project_images)
    View funProjectImages;
    @BindView(R.id.fun_model)
    View funModel;
    @BindView(R.id.fun_panorama)
    View funPanorama;
    @BindView(R.id.fun_alarm)
    View funAlarm;
    @BindView(R.id.fun_monitor_report)
    View funMonitorReport;

    @BindView(R.id.project_score)
    ScoreView projectScore;

    /**
     * Filled only by a successful onResponse; each stays null until then.
     */
    private JSONArray checkpointTypes, checkpoints, checkpointSections,projectPictures;
    /**
     * Default ring colour, replaced in onCreate when the intent carries a "color" extra.
     */
    private int color = Color.parseColor("#00ff00");

    /**
     * All start at 0, so the model, camera, panorama and picture buttons only show a tip until
     * onResponse stores positive counts.
     */
    private int
            panoramaCount = 0,
            modelCount = 0,
            cameraCount = 0,
            pictureCount = 0;

    /**
     * Created in getProjectBaseData and dismissed first thing in both onResponse and onError.
     */
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_overview_layout);
        ButterKnife.bind(this);

        gcxmbh = getIntent().getStringExtra("bh");
        gcxmmc = getIntent().getStringExtra("mc");
        xmtpdz = getIntent().getStringExtra("xmtpdz");
        score = getIntent().getStringExtra("score");
        String colorStr = getIntent().getStringExtra("color");
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so a
        // non-null colour extra must be a valid colour string.
        if (colorStr != null)
            color = Color.parseColor(colorStr);

        SharedPreferences sharedPreferences = getSharedPreferences("server", Context.MODE_PRIVATE);
        // The empty default means a missing preference leaves image paths unprefixed.
        server = sharedPreferences.getString("server", "");

        tvTitle.setText(gcxmmc);
        // The image is requested only when a path extra was supplied; server and path are joined
        // with no separator added.
        if(xmtpdz != null) {
            mProjectImage.setImageURI(server + xmtpdz);
        }

        // The score extra must be a decimal string, because Float.parseFloat throws on anything
        // else.
        projectScore.setScore(Float.parseFloat(score));
        projectScore.setCentralTextSize(110);
        projectScore.setStrokeWidth(20);
        projectScore.setScoreColor(color);
        projectScore.setCentralTextOffset(0.9f);

        // Runs last, after the views are bound and gcxmbh is read, because the request is keyed by
        // gcxmbh.
        getProjectBaseData();
    }

    /**
     * Shows the modal progress dialog and sends the base-data request for gcxmbh, with this
     * activity receiving the result through the LWRetrofitCallback methods.
     */
    private void getProjectBaseData(){
        APIService apiService = APIRetrofit.create(APIService.class);
        APICall apiCall = new APICall<>();
        // The dialog is not cancelable, so it stays up until one of the two callbacks dismisses
        // it.
        progressDialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("数据加载中，请稍后...")
                .progress(true, 0)
                .cancelable(false)
                .build();
        progressDialog.show();
        // 203 comes back as requestCode in the callbacks; onResponse does not inspect it.
        apiCall.request(apiService.getProjectBasedata(gcxmbh), 203, this);
    }

    // 实时监控
    @OnClick(R.id.fun_in_time_monitor)
    public void toInTimeMonitorActivity(View v) {
        // Builds a link URL that carries the access token plus the chart page as a URL-encoded
        // "url" parameter, so the inner page's own ? and & stay inside that one parameter. If
        // encoding throws, the activity still starts but without the "url" extra.
        Intent intent = new Intent(this, InTimeActivity.class);
        try {
            // The token and server are read again on every click rather than taken from the
            // fields, so the current stored token is used.
            String accessToken = BelrobexDB.getInstance(this).getToken().getAccessToken();
            SharedPreferences sharedPreferences = getSharedPreferences("server", Context.MODE_PRIVATE);
            String server = sharedPreferences.getString("server", "");
            String target = server + "/project-checkpoint-data-chart?projectId=" + gcxmbh +
                    "&CdjsbQuery[dataRate]=0.042&deviceType=android&webappVersion=2";
            String url = server + "/link?accessToken=" + accessToken + "&url=" + URLEncoder.encode(target, "utf-8");
            intent.putExtra("url", url);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        startActivity(intent);
    }

    // 视频监控
    @OnClick(R.id.fun_video_monitor)
    public void toVideoListActivity(View v) {
        // cameraCount becomes positive only after a successful response, so taps made before the
        // data arrives just show the tip.
        if (cameraCount <= 0) {
            Tiper.tip("无视频监控");
        } else {
            Intent intent = new Intent(this, CameraListActivity.class);
            intent.putExtra("title", gcxmmc);
            intent.putExtra("gcxmbh", gcxmbh);
            startActivity(intent);
        }
    }

    @OnClick(R.id.btn_back)
    public void btnBackClicked(View v) {
        onBackPressed();
    }

    @OnClick(R.id.fun_model)
    public void toModel(View v) {
        // Same link-URL scheme as the real-time monitor, pointing at the project's model page; it
        // only opens once onResponse has stored a positive modelCount.
        if (modelCount <= 0) {
            Tiper.tip("无3D模型");
        } else {
            Intent intent = new Intent(this, InTimeActivity.class);
            try {
                String accessToken = BelrobexDB.getInstance(this).getToken().getAccessToken();
                SharedPreferences sharedPreferences = getSharedPreferences("server", Context.MODE_PRIVATE);
                String server = sharedPreferences.getString("server", "");
                String target = server + "/m2/project-items/model?projectId=" + gcxmbh + "&deviceType=android";
                String url = server + "/link?accessToken=" + accessToken + "&url=" + URLEncoder.encode(target, "utf-8");
                intent.putExtra("url", url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

    @OnClick(R.id.fun_panorama)
    public void toPanorama(View v) {
        // Same pattern as toModel, pointing at the panorama page and gated on panoramaCount.
        if (panoramaCount <= 0) {
            Tiper.tip("无全景照片");
        } else {
            Intent intent = new Intent(this, InTimeActivity.class);
            try {
                String accessToken = BelrobexDB.getInstance(this).getToken().getAccessToken();
                SharedPreferences sharedPreferences = getSharedPreferences("server", Context.MODE_PRIVATE);
                String server = sharedPreferences.getString("server", "");
                String target = server + "/m2/project-items/panorama?projectId=" + gcxmbh + "&deviceType=android";
                String url = server + "/link?accessToken=" + accessToken + "&url=" + URLEncoder.encode(target, "utf-8");
                intent.putExtra("url", url);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            startActivity(intent);
        }
    }

    @OnClick(R.id.fun_transport_status)
    public void toTransportStatusActivity(View v) {
        // Opens without any count check, passing only the project number.
        Intent intent = new Intent(this, MonitorStatusActivity.class);
        intent.putExtra("gcxmbh", gcxmbh);
        startActivity(intent);
    }

    @OnClick(R.id.fun_project_images)
    public void toProjectPicturesActivity(View view){
        // pictureCount is set from projectPictures.length() in the same step that assigns
        // projectPictures, so a positive count means the array is present.
        if(pictureCount <= 0){
            Tiper.tip("无工程图片");
        } else {
            Intent intent = new Intent(this, ProjectPictureListActivity.class);
            // The array travels as JSON text; ProjectPictureListActivity parses it back with new
            // JSONArray.
            intent.putExtra("pics",projectPictures.toString());
            startActivity(intent);
        }
    }

    @OnClick(R.id.fun_alarm)
    public void toAlarmList(View v) {
        Intent intent = new Intent(this, AlarmActivity.class);
        intent.putExtra("gcxmbh", gcxmbh);
        startActivity(intent);
    }

    @OnClick(R.id.fun_monitor_report)
    public void toReportList(View v) {
        Intent intent = new Intent(this, ReportListActivity.class);
        intent.putExtra("gcxmbh", gcxmbh);
        intent.putExtra("gcxmmc", gcxmmc);
        startActivity(intent);
    }

    /**
     * Opens CheckPointActivity in kind "1" for checkpoints, reading the checkpoints array that
     * onResponse assigns.
     */
    public void btnCheckPoint(View v) {
        if (checkpoints.length() <= 0) {
            Tiper.tip("无测点");
        } else {
            Intent intent = new Intent(this, CheckPointActivity.class);
            intent.putExtra("gcxmbh", gcxmbh);
            intent.putExtra("kind", "1");
            intent.putExtra("gcxmmc", gcxmmc);
            startActivity(intent);
        }
    }

    /**
     * Same as btnCheckPoint with kind "2", gated on the sections array.
     */
    public void btnSection(View v) {
        if (checkpointSections.length() <= 0) {
            Tiper.tip("无截面");
        } else {
            Intent intent = new Intent(this, CheckPointActivity.class);
            intent.putExtra("gcxmbh", gcxmbh);
            intent.putExtra("kind", "2");
            intent.putExtra("gcxmmc", gcxmmc);
            startActivity(intent);
        }
    }

    /**
     * Same as btnCheckPoint with kind "3", gated on the checkpoint-type array.
     */
    public void btnPointType(View v) {
        if (checkpointTypes.length() <= 0) {
            Tiper.tip("无类型");
        } else {
            Intent intent = new Intent(this, CheckPointActivity.class);
            intent.putExtra("gcxmbh", gcxmbh);
            intent.putExtra("gcxmmc", gcxmmc);
            intent.putExtra("kind", "3");
            startActivity(intent);
        }
    }

    @Override
    public void onResponse(String response, int statusCode, int requestCode) {
        // Dismissed before any branch, so the dialog closes whatever the outcome.
        progressDialog.dismiss();
        // An unauthorized status goes to HttpErrorHandler.error401 and skips parsing.
        if (ResponseCode.NOT_AUTHORIZED == statusCode) {
            HttpErrorHandler.error401(this);
        } else if (ResponseCode.OK == statusCode && response != null && !"".equals(response)) {
            try {
                System.out.println(response);
                // Any missing key throws inside this try and ends in the parse-failure tip. Fields
                // assigned before the throw keep their new values. For example, if "3dModelCount"
                // is absent, the three labels, panoramaCount and cameraCount are already updated,
                // while modelCount, projectPictures and pictureCount keep their old values.
                JSONObject json = new JSONObject(response);
                //测点
                checkpoints = json.getJSONArray("checkpoints");
                //测点类型
                checkpointTypes = json.getJSONArray("checkpointType");
                //截面
                checkpointSections = json.getJSONArray("sections");

                // The labels show array sizes, not any count field from the body.
                tv_num_checkpoint.setText(String.valueOf(checkpoints.length()));
                tv_num_type.setText(String.valueOf(checkpointTypes.length()));
                tv_num_section.setText(String.valueOf(checkpointSections.length()));


                panoramaCount = json.getInt("panoramaCount");
                cameraCount = json.getInt("cameraCount");
                modelCount = json.getInt("3dModelCount");
                projectPictures = json.getJSONArray("projectPic");
                pictureCount = projectPictures.length();


                // Icons are swapped only for positive counts; otherwise the layout's default
                // drawable stays.
                if (modelCount > 0) {
                    ImageView img = (ImageView) findViewById(R.id.img_model_monitor);
                    img.setImageResource(R.drawable.project_modal);
                }
                if (cameraCount > 0) {
                    ImageView img = (ImageView) findViewById(R.id.img_video_monitor);
                    img.setImageResource(R.drawable.shipinjiankong);
                }
                if (panoramaCount > 0) {
                    ImageView img = (ImageView) findViewById(R.id.img_panorama_monitor);
                    img.setImageResource(R.drawable.project_panorama);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Tiper.tip("数据解析失败，请稍后重试");
            }
        } else {
            // Reached for any other status, or for an OK status with a null or empty body.
            Tiper.tip("获取项目基础数据发生未知错误，请稍后再试");
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // A transport-level failure gets the same tip as an unknown status.
        progressDialog.dismiss();
        Tiper.tip("获取项目基础数据发生未知错误，请稍后再试");
    }
}
