/*
 * Shows a list of cameras and opens MediaPlayerActivity for a camera that is online; the list
 * holds all cameras, or only one project's cameras when a gcxmbh extra is passed. onCreate binds
 * the views and calls getCamera. The list reply fills cameras, a JSONArray whose objects gain a
 * "status" field, and then one status request goes out per camera. Every request shares one
 * APICall with this activity as callback, and onResponse tells replies apart by request id: one of
 * three constants for list and project requests, or a camera's index for status requests.
 * Pull-to-refresh and the project filter dialog use the same callback path.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.ybq.android.spinkit.SpinKitView;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CameraListActivity extends AppCompatActivity implements LWRetrofitCallback {

    @BindView(R.id.lv_cameras)
    ListView lvCamera;
    @BindView(R.id.nav_bar)
    Navbar navbar;
    @BindView(R.id.no_data)
    ErrorView noData;
    @BindView(R.id.refresher)
    SwipeRefreshLayout refreshLayout;

    /**
     * Camera objects from the last list reply; each gains a "status" string that is empty while
     * pending, then "up" or "down".
     */
    private JSONArray cameras;
    private String gcxmbh;
    private MaterialDialog progressDialog;
    private CameraAdapter adapter;
    private APIService service;
    private APICall<ResponseBody> call;
    /**
     * Project list, fetched only the first time the filter is opened and null until then; each
     * entry is read for "mc" and "gcxmbh".
     */
    private JSONArray projects;
    /**
     * Request ids for list and project calls. Status calls use the camera index instead, so
     * onResponse treats any id below GET_CAMERAS as an index.
     */
    private final int GET_CAMERAS = 10993;
    private final int GET_PROJECT = 10994;
    private final int REFRESH_CAMERAS = 10995;
    /**
     * Indices into projects last chosen in the filter dialog, applied again as the preselection
     * when the dialog reopens.
     */
    private Integer[] currentSelectedProjects;
    private int[] choses;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);
        ButterKnife.bind(this);
        refreshLayout.setOnRefreshListener(() -> {
            refreshCameras();
        });
        navbar.setTitle("视频监控");
        navbar.setSearchEnable(false);
        // Assigns gcxmbh from the intent; the filter button is set up only when no single project
        // was given.
        if ((gcxmbh = getIntent().getStringExtra("gcxmbh")) == null) {
            navbar.setBtnSearchIcon(R.drawable.icon_filter);
            navbar.setBtnSearchClickListener(v -> showProjectFilterDialog());
        }
        // The dialog cannot be cancelled, so it blocks the screen until onResponse or onError
        // dismisses it.
        progressDialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("数据加载中，请稍后...")
                .progress(true, 0)
                .cancelable(false)
                .build();
        service = APIRetrofit.create(APIService.class);
        call = new APICall<>();
        // Starts empty so the adapter has a non-null array before the first reply arrives.
        cameras = new JSONArray();
        adapter = new CameraAdapter(cameras, this);
        lvCamera.setAdapter(adapter);
        getCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows so getView reads db.getCameraPhoto again and shows any changed local
        // photo path.
        if (cameras != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    private List<String> getProjectNames() {
        // Returns null when projects is not loaded or any entry lacks "mc"; the caller passes the
        // result straight to the dialog.
        if (projects == null) {
            return null;
        }
        try {
            List<String> projectNames = new ArrayList<>();
            for (int i = 0; i < projects.length(); i++) {
                projectNames.add(projects.getJSONObject(i).getString("mc"));
            }
            return projectNames;
        } catch (Exception e) {
            return null;
        }
    }

    private void getProjects() {
        progressDialog.show();
        call.request(service.getProjects(), GET_PROJECT, this);
    }

    private void showProjectFilterDialog() {
        // The first call only fetches projects; the GET_PROJECT branch of onResponse calls this
        // method again once projects is set.
        if (projects == null) {
            getProjects();
        } else {
            MaterialDialog dialog = new MaterialDialog.Builder(this)
                    .title("选择工程项目")
                    .items(getProjectNames())
                    .positiveText("确认")
                    .negativeText("取消")
                    .itemsCallbackMultiChoice(null, (dlg, which, text) -> {
                        // An empty selection keeps the current list and only shows a tip.
                        if (which.length == 0) {
                            Tiper.tip("请至少选择一个工程项目");
                        } else {
                            reloadCameraList(which);
                        }
                        return true;
                    })
                    .build();
            if (currentSelectedProjects != null) {
                dialog.setSelectedIndices(currentSelectedProjects);
            }
            dialog.show();
        }
    }

    /**
     * Filters the cameras already held, with no server call, by the gcxmbh of each chosen project.
     * For example, choosing indices 0 and 2 keeps only cameras whose gcxmbh matches that of
     * projects entry 0 or 2. The filtered array holds the same JSONObject instances as cameras, so
     * status values written into cameras later also appear here.
     */
    private void reloadCameraList(Integer[] selected) {
        try {
            currentSelectedProjects = selected;
            JSONArray newDataSource = new JSONArray();
            List<String> selectedProjectIds = new ArrayList<>();
            // An index past the end of projects throws and leaves the old adapter in place,
            // although currentSelectedProjects is already updated.
            for (int i : selected) {
                selectedProjectIds.add(projects.getJSONObject(i).getString("gcxmbh"));
            }
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject o = cameras.getJSONObject(i);
                if (selectedProjectIds.contains(o.getString("gcxmbh"))) {
                    newDataSource.put(o);
                }
            }
            // The field is reassigned too, so later status replies call notifyDataSetChanged on
            // the adapter that is actually shown.
            adapter = new CameraAdapter(newDataSource, this);
            lvCamera.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the blocking dialog; both branches reply under GET_CAMERAS, so onResponse handles them
     * the same way.
     */
    private void getCamera() {
        progressDialog.show();
        if (gcxmbh == null) {
            call.request(service.getCameras(), GET_CAMERAS, this);
        } else {
            call.request(service.getProjectCamera(gcxmbh), GET_CAMERAS, this);
        }
    }

    /**
     * Sends one status request per camera with its index as the request id, so each reply is
     * written back to the matching entry. An entry without gcxmbh or sxtbh ends the loop, and the
     * cameras after it stay pending.
     */
    private void getCameraStatus() {
        try {
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject json =  cameras.getJSONObject(i);
                String projectId = json.getString("gcxmbh");
                String cameraId = json.getString("sxtbh");
                call.request(service.getCameraStatus(projectId, cameraId, "0"), i, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same requests as getCamera, but under REFRESH_CAMERAS and with the swipe spinner
     * instead of the dialog, so the existing adapter is reused.
     */
    private void refreshCameras() {
        refreshLayout.setRefreshing(true);
        if (gcxmbh == null) {
            call.request(service.getCameras(), REFRESH_CAMERAS, this);
        } else {
            call.request(service.getProjectCamera(gcxmbh), REFRESH_CAMERAS, this);
        }
    }

    /**
     * Matches getCameraStatus except that it passes "1" as the third argument.
     */
    private void refreshCamerasStatus() {
        try {
            for (int i = 0; i < cameras.length(); i++) {
                JSONObject json =  cameras.getJSONObject(i);
                String projectId = json.getString("gcxmbh");
                String cameraId = json.getString("sxtbh");
                call.request(service.getCameraStatus(projectId, cameraId, "1"), i, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, int status, int id) {
        // Both indicators are cleared on every reply, including each status reply.
        progressDialog.dismiss();
        refreshLayout.setRefreshing(false);
        // A 401 on any request goes to the shared handler, and no other branch runs.
        if (ResponseCode.NOT_AUTHORIZED == status) {
            HttpErrorHandler.error401(this);
        } else if (ResponseCode.OK == status && GET_CAMERAS == id && response != null && !"".equals(response)) {
            try {
                cameras = new JSONArray(response);
                if (cameras.length() == 0) {
                    lvCamera.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    noData.setTips("无摄像头");
                } else {
                    for (int i = 0; i < cameras.length(); i++) {
                        // An empty status makes getView show the loading spinner until that
                        // camera's status reply arrives.
                        cameras.getJSONObject(i).put("status", "");
                    }
                    adapter = new CameraAdapter(cameras, this);
                    lvCamera.setAdapter(adapter);
                    lvCamera.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    // Status requests go out only after the adapter holds the new array, because
                    // their replies index into cameras.
                    getCameraStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tiper.tip("数据解析错误，请稍后重试");
                lvCamera.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                noData.setTips("无摄像头");
            }
        } else if (ResponseCode.OK == status && GET_PROJECT == id && response != null && !"".equals(response)) {
            try {
                projects = new JSONArray(response);
                // projects is now set, so this call opens the dialog instead of fetching again.
                showProjectFilterDialog();
            } catch (Exception e) {
                Tiper.tip("无摄像头");
            }
        } else if (ResponseCode.OK == status && REFRESH_CAMERAS == id && response != null && !"".equals(response)) {
            try {
                cameras = new JSONArray(response);
                if (cameras.length() == 0) {
                    lvCamera.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    noData.setTips("无摄像头");
                } else {
                    for (int i = 0; i < cameras.length(); i++) {
                        cameras.getJSONObject(i).put("status", "");
                    }
                    // The existing adapter is given the fresh array instead of being replaced.
                    adapter.dataSource = cameras;
                    adapter.notifyDataSetChanged();
                    lvCamera.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                    refreshCamerasStatus();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tiper.tip("数据解析错误，请稍后重试");
                lvCamera.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                noData.setTips("无摄像头");
            }
        } else if (id < GET_CAMERAS) {
            // camera status response; the request id is the camera's index
            try {
                // A state of 1 becomes "up" and any other value becomes "down"; a reply that is
                // not JSON or lacks state leaves the entry pending.
                JSONObject o = new JSONObject(response);
                cameras.getJSONObject(id).put("status", o.getInt("state") == 1 ? "up" : "down");
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Reached for non-OK or empty replies to list and project requests.
            onError(response, id);
        }
    }

    @Override
    public void onError(String message, int id) {
        progressDialog.dismiss();
        refreshLayout.setRefreshing(false);
        Tiper.tip("获取服务器数据出错，请稍后再试");
        // Only list failures hide the list; a failed project load leaves the current list visible.
        if (GET_CAMERAS == id || REFRESH_CAMERAS == id) {
            lvCamera.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setTips("无摄像头");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Inner class, so its click handler can start MediaPlayerActivity from the activity; the
     * activity also sets dataSource directly on refresh.
     */
    private class CameraAdapter extends BaseAdapter {

        private JSONArray dataSource;
        private LayoutInflater inflater;
        private String server;
        private BelrobexDB db;

        public CameraAdapter(JSONArray dataSource, Context context) {
            this.inflater = LayoutInflater.from(context);
            this.dataSource = dataSource;
            // Prefix for server photo paths; when the preference was never saved it is empty and
            // the stored path is used unchanged.
            server = context.getSharedPreferences("server", Context.MODE_PRIVATE).getString("server", "");
            db = BelrobexDB.getInstance(context);
        }

        @Override
        public int getCount() {
            return dataSource.length();
        }

        /**
         * getView reads rows by position from dataSource, so getItem and getItemId return fixed
         * values.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are reused, so each status branch below sets the visibility of all three
                // status views.
                convertView = inflater.inflate(R.layout.camera_list_item, null);
            }
            try {
                JSONObject camera = dataSource.getJSONObject(position);
                TextView cameraName = (TextView) convertView.findViewById(R.id.camera_name);
                SimpleDraweeView cameraPhoto = (SimpleDraweeView) convertView.findViewById(R.id.iv_camera_pic);
                SpinKitView cameraStatusLoading = (SpinKitView) convertView.findViewById(R.id.camera_status_loading);
                ImageView cameraStatusUp = (ImageView) convertView.findViewById(R.id.iv_camera_ctrl);
                View cameraStatusDown = convertView.findViewById(R.id.camera_status);
                TextView cameraWorkTime = (TextView) convertView.findViewById(R.id.camera_work_time);
                cameraName.setText(camera.getString("mc"));
                String sxtbh = camera.getString("sxtbh");
                // A photo path saved in the local database takes precedence over the server photo
                // address.
                String localPhotoPath = db.getCameraPhoto(sxtbh);
                if (localPhotoPath != null) {
                    cameraPhoto.setImageURI(ImageDownloader.Scheme.FILE.wrap(localPhotoPath));
                    convertView.findViewById(R.id.cover).setVisibility(View.GONE);
                } else {
                    String photoUrl = camera.getString("sxttpdz");
                    if (!"".equals(photoUrl.trim())) {
                        cameraPhoto.setImageURI(server + photoUrl);
                        convertView.findViewById(R.id.cover).setVisibility(View.GONE);
                    } else {
                        cameraPhoto.setImageURI("");
                        convertView.findViewById(R.id.cover).setVisibility(View.GONE);
                    }
                }
                String status = camera.getString("status");
                if ("".equals(status)) {
                    cameraStatusLoading.setVisibility(View.VISIBLE);
                    cameraStatusUp.setVisibility(View.GONE);
                    cameraStatusDown.setVisibility(View.GONE);
                } else if ("up".equals(status)) {
                    cameraStatusLoading.setVisibility(View.GONE);
                    cameraStatusUp.setVisibility(View.VISIBLE);
                    cameraStatusDown.setVisibility(View.GONE);
                } else if ("down".equals(status)) {
                    cameraStatusLoading.setVisibility(View.GONE);
                    cameraStatusUp.setVisibility(View.GONE);
                    cameraStatusDown.setVisibility(View.VISIBLE);
                    // The time shown is the device clock when the row is drawn, not a value from
                    // the status reply.
                    cameraWorkTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis())));
                }
                convertView.setOnClickListener((View v) -> {
                    // Only the "up" state makes iv_camera_ctrl visible, so both pending and "down"
                    // cameras are treated as offline here.
                    if (v.findViewById(R.id.iv_camera_ctrl).getVisibility() == View.GONE) {
                        Tiper.tip("当前摄像头不在线，请稍后再试...");
                    } else {
                        Intent intent = new Intent(CameraListActivity.this, MediaPlayerActivity.class);
                        intent.putExtra("camera", camera.toString());
                        // When a filter is active, dataSource is the filtered list, so index
                        // refers to that list and not to cameras.
                        intent.putExtra("cameras", dataSource.toString());
                        intent.putExtra("index", position);
                        CameraListActivity.this.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }
}
