/*
 * Shows a swipeable pager of cameras taken from a JSON list in the launching intent, and plays the
 * selected camera's live stream through one TXLivePlayer that is re-attached to the current page's
 * video view on every page change. Each page first shows a still picture: a locally saved
 * snapshot, the server image, or an error icon. When playback starts, the page swaps to its video
 * view and a background task saves a fresh snapshot to the database for later visits. Pan, tilt,
 * zoom, focus and iris buttons send camera control requests when released. A button switches
 * between landscape and portrait and resizes the video frame.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.utilkit.ImageKIT;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Acts as its own listener for snapshots, pager page changes and the Retrofit callback used by the
 * camera control requests.
 */
public class MediaPlayerActivity extends AppCompatActivity implements TXLivePlayer.ITXSnapshotListener,
        ViewPager.OnPageChangeListener, LWRetrofitCallback {

    private static final String TAG = "MediaPlayerDemo";
    /**
     * Works inverted: true means the next tap on a page will show the overlay controls. Each tap
     * flips it, so the first tap after launch shows them.
     */
    private boolean showControls = true;
    @BindView(R.id.frame_media)
    View mVideoLayout;
    @BindView(R.id.video_load_progress)
    ProgressBar mVideoLoadProgress;
    @BindView(R.id.video_play_back)
    View back;
    @BindView(R.id.video_play_cut_picture)
    View cut;
    @BindView(R.id.iv_screen_shot)
    ImageView ivScreenShot;
    @BindView(R.id.tv_player_tip)
    TextView tvPlayerTip;
    @BindView(R.id.video_play_controller)
    View play;
    @BindView(R.id.video_zoom_controller)
    View zoom;
    @BindView(R.id.camera_players)
    ViewPager vpCameraPlayers;
    @BindView(R.id.tv_camera_name)
    TextView tvCameraName;
    @BindView(R.id.camera_action_panel)
    View cameraActionPanel;
    @BindView(R.id.no_camera_control)
    ViewGroup noCameraActionCtrl;
    @BindView(R.id.seek_speed)
    IndicatorSeekBar actionSpeed;

    /**
     * A single player shared by all pages; playVideo points it at the current page's video view
     * before each start.
     */
    private TXLivePlayer mVideoplayer;
    /**
     * Hides the screenshot preview after a delay. It is replaced on each snapshot and cancelled in
     * onDestroy.
     */
    private Timer ivTimer;
    /**
     * Created during construction on the main thread, so the timer thread in onSnapshot can hand
     * the hide step back to the UI thread through it; the what value checked here must match the
     * one sent there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 819) {
                ivScreenShot.setVisibility(View.GONE);
            }
        }
    };
    /**
     * The page view the player currently renders into. Player events use it, so it must be set by
     * playVideo before any event arrives.
     */
    private View currentVideoView;
    private JSONArray cameras;
    private JSONObject currentCamera;
    private int currentPosition;
    /**
     * One inflated page per camera, in the same order as cameras; the pager adapter hands these
     * same instances out again instead of inflating new ones.
     */
    private List<View> videoViews;
    private VideoPagerAdapter mAdapter;
    private String server;
    private BelrobexDB db;
    private APICall<ResponseBody> apiCall;
    private APIService apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mediaplayer);
        ButterKnife.bind(this);
        // Base URL read from the "server" preferences file; initVideo puts it in front of relative
        // camera image paths.
        SharedPreferences sharedPreferences = getSharedPreferences("server", MODE_PRIVATE);
        server = sharedPreferences.getString("server", "");
        db = BelrobexDB.getInstance(this);
        apiCall = new APICall<>();
        apiService = APIRetrofit.create(APIService.class);
        // Speed range is 0 to 7 with 4 as the start value; getSpeed sends the progress as a
        // string, so the default request carries "4".
        actionSpeed.setMax(7);
        actionSpeed.setProgress(4);
        // The player must exist before initVideo, because initVideo can call onPageSelected, which
        // calls mVideoplayer.isPlaying straight away.
        initTXCloudVideoPlayer();
        initVideo();
    }

    private void initVideo() {
        try {
            // Expects the extras "cameras" (JSON array text), "camera" (JSON object text) and
            // "index". A parse failure is caught at the end of this method and leaves the pager
            // with no adapter.
            cameras = new JSONArray(getIntent().getStringExtra("cameras"));
            currentCamera = new JSONObject(getIntent().getStringExtra("camera"));
            currentPosition = getIntent().getIntExtra("index", 0);
            videoViews = new ArrayList<>();
            // Builds every page up front, so the page count equals cameras.length(), the same
            // value the adapter's getCount returns.
            for (int i = 0; i < cameras.length(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.video_previewer_layout, null);
                SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.picture);
                try {
                    JSONObject cameraObject = cameras.getJSONObject(i);
                    String cameraID = cameraObject.getString("sxtbh");
                    // Picture priority is a locally saved snapshot for this "sxtbh", then the
                    // server image at "sxttpdz", then an error icon.
                    String photo = db.getCameraPhoto(cameraID);
                    if (photo != null) {
                        // Turns the stored file path into a file-scheme URI so the drawee view can
                        // load it like a remote image.
                        String uri = ImageDownloader.Scheme.FILE.wrap(photo);
                        System.out.println(uri);
                        simpleDraweeView.setImageURI(uri);
                    } else {
                        String sxttpdz = cameraObject.getString("sxttpdz");
                        if (!"".equals(sxttpdz.trim())) {
                            simpleDraweeView.setImageURI(server + sxttpdz);
                        } else {
                            simpleDraweeView.setImageResource(R.drawable.icon_error_tip);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Tapping any page toggles the back, screenshot, zoom and play controls and the
                // camera name together.
                view.setOnClickListener(view1 -> {
                    if (showControls) {
                        back.setVisibility(View.VISIBLE);
                        cut.setVisibility(View.VISIBLE);
                        zoom.setVisibility(View.VISIBLE);
                        play.setVisibility(View.VISIBLE);
                        tvCameraName.setVisibility(View.VISIBLE);
                        showControls = false;
                    } else {
                        back.setVisibility(View.GONE);
                        cut.setVisibility(View.GONE);
                        zoom.setVisibility(View.GONE);
                        play.setVisibility(View.GONE);
                        tvCameraName.setVisibility(View.GONE);
                        showControls = true;
                    }
                });
                videoViews.add(view);
            }
            // Registered before setCurrentItem so that moving to a non-zero index fires
            // onPageSelected and starts playback.
            vpCameraPlayers.addOnPageChangeListener(this);
            mAdapter = new VideoPagerAdapter(this, cameras);
            vpCameraPlayers.setAdapter(mAdapter);
            vpCameraPlayers.setCurrentItem(currentPosition);
            // setCurrentItem(0) on a fresh pager is not a page change and fires no callback, so
            // index 0 is started by hand; index 3, for example, starts through the listener.
            if (currentPosition == 0) {
                this.onPageSelected(currentPosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the player on the application context, unmuted, with a listener that maps play
     * events onto the loader, tip text, play icon and the current page's picture/video swap.
     */
    public void initTXCloudVideoPlayer() {
        mVideoplayer = new TXLivePlayer(getApplicationContext());
        mVideoplayer.setMute(false);
        mVideoplayer.setPlayListener(new ITXLivePlayListener() {
            @Override
            public void onPlayEvent(int event, Bundle param) {
                switch (event) {
                    // Besides hiding the loader and tip, this shows the pause icon and swaps the
                    // page from picture to live video. It also starts caching a snapshot, so the
                    // snapshot comes from a running stream.
                    case 2004:
                        // 播放开始
                        mVideoLoadProgress.setVisibility(View.GONE);
                        tvPlayerTip.setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.video_play_controller)).setImageResource(R.drawable.circle_pause_ctrl);
                        currentVideoView.findViewById(R.id.video).setVisibility(View.VISIBLE);
                        currentVideoView.findViewById(R.id.picture).setVisibility(View.GONE);
                        getSnapshotToCache();
                        break;
                    case 2007:
                        // 缓存
                        mVideoLoadProgress.setVisibility(View.VISIBLE);
                        tvPlayerTip.setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.video_play_controller)).setImageResource(R.drawable.circle_play_ctrl);
                        break;
                    // For this code and the three below, the page falls back to its still picture
                    // and a tip text replaces the loader.
                    case -2301:
                        mVideoLoadProgress.setVisibility(View.GONE);
                        tvPlayerTip.setVisibility(View.VISIBLE);
                        tvPlayerTip.setText("网络连接错误");
                        currentVideoView.findViewById(R.id.video).setVisibility(View.GONE);
                        currentVideoView.findViewById(R.id.picture).setVisibility(View.VISIBLE);
                        break;
                    case 3001:
                    case 3002:
                    case 3003:
                        mVideoLoadProgress.setVisibility(View.GONE);
                        tvPlayerTip.setVisibility(View.VISIBLE);
                        tvPlayerTip.setText("服务器异常");
                        currentVideoView.findViewById(R.id.video).setVisibility(View.GONE);
                        currentVideoView.findViewById(R.id.picture).setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNetStatus(Bundle status) {
            }
        });
        mVideoplayer.setRenderMode(1);
    }

    /**
     * Runs GetSnapshotTask, which waits a second off the UI thread before taking the picture.
     */
    private void getSnapshotToCache() {
        new GetSnapshotTask().execute();
    }

    @Override
    public void onPageSelected(int position) {
        try {
            // Stops only when playing, so the first selection with nothing started goes straight
            // to the new camera.
            if (mVideoplayer.isPlaying()) {
                mVideoplayer.stopPlay(true);
            }
            if (currentVideoView != null) {
                currentVideoView.findViewById(R.id.picture).setVisibility(View.VISIBLE);
                currentVideoView.findViewById(R.id.video).setVisibility(View.GONE);
            }
            currentPosition = position;
            currentCamera = cameras.getJSONObject(position);
            tvCameraName.setText(currentCamera.getString("mc"));
            playVideo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @OnClick(R.id.video_go_back)
    public void goBack(View view) {
        onBackPressed();
    }

    /**
     * Converts dp to pixels as size * densityDpi / 160 with integer math. For example, 220 dp at
     * 480 dpi gives 220 * 480 / 160 = 660 px. Multiplying first keeps the result from rounding to
     * a whole scale factor.
     */
    private int getPixelsFromDp(int size) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return size * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    @Override
    public void onBackPressed() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            changeScreen(new View(this));
        } else {
            finish();
        }
    }

    /**
     * Reads the page from currentPosition, so onPageSelected must update that first. A missing
     * "zbdz" or "sfzcyt" lands in the catch and shows a tip instead of playing.
     */
    private void playVideo() {
        currentVideoView = videoViews.get(currentPosition);
        try {
            String videoUri = currentCamera.getString("zbdz");
            // A value of 1 shows the control panel; any other value shows the no-control view
            // instead.
            if (currentCamera.getInt("sfzcyt") == 1) {
                cameraActionPanel.setVisibility(View.VISIBLE);
                noCameraActionCtrl.setVisibility(View.GONE);
            } else {
                cameraActionPanel.setVisibility(View.GONE);
                noCameraActionCtrl.setVisibility(View.VISIBLE);
            }
            // An empty address shows a tip and hides the loader rather than starting the player.
            if (videoUri != null && videoUri.length() > 0) {
                if (currentVideoView != null) {
                    tvPlayerTip.setVisibility(View.GONE);
                    mVideoLoadProgress.setVisibility(View.VISIBLE);
                    // Re-targets the shared player at this page's video view; the previous page's
                    // view was already hidden in onPageSelected.
                    mVideoplayer.setPlayerView((TXCloudVideoView) currentVideoView.findViewById(R.id.video));
                    mVideoplayer.startPlay(videoUri, 5);
                }
            } else {
                tvPlayerTip.setText("视频播放地址不合法");
                tvPlayerTip.setVisibility(View.VISIBLE);
                mVideoLoadProgress.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Tiper.tip("播放视频出错");
        }
    }

    /**
     * Always sets the 220 dp portrait height first, then replaces it with full size when the
     * requested orientation is landscape. It depends on changeScreen having set that orientation
     * just before.
     */
    public void changeVideo() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getPixelsFromDp(220));
        mVideoLayout.setLayoutParams(lp);
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mVideoLayout.setLayoutParams(lp1);
        }
    }

    @OnClick(R.id.video_play_screen_change)
    public void changeScreen(View view) {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        changeVideo();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoplayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player and the screenshot timer when the activity goes away.
        mVideoplayer.stopPlay(true);
        if (ivTimer != null) ivTimer.cancel();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mVideoplayer.resume();
    }

    @OnClick(R.id.video_play_controller)
    public void playVideoController(View view) {
        if (mVideoplayer.isPlaying()) {
            ((ImageView) view).setImageResource(R.drawable.circle_play_ctrl);
            mVideoplayer.pause();
        } else {
            ((ImageView) view).setImageResource(R.drawable.circle_pause_ctrl);
            mVideoplayer.resume();
        }
    }

    @OnClick(R.id.video_play_cut_picture)
    public void cutPicture(View view) {
        mVideoplayer.snapshot(this);
    }

    @Override
    public void onSnapshot(Bitmap bitmap) {
        if (bitmap == null) {
            Toast.makeText(this, "截图失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ivScreenShot.setVisibility(View.VISIBLE);
        ivScreenShot.setImageBitmap(bitmap);
        // Cancels a pending hide so each new screenshot gets its full five seconds; two
        // screenshots three seconds apart hide five seconds after the second.
        if (ivTimer != null) {
            ivTimer.cancel();
        }
        ImageKIT.savePicture(bitmap, ImageKIT.getPicturePath());
        ivTimer = new Timer();
        // TimerTask runs on the timer's own thread, so it posts to the main-thread handler rather
        // than touching the view itself.
        ivTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 819;
                message.obj = "";
                handler.sendMessage(message);
            }
        }, 5000);
    }

    /**
     * Does nothing when the system returns no vibrator service.
     */
    public void doVibrate(long millisecond) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millisecond);
        }
    }

    /**
     * Each bound button id has its own case with its own action name, so the default branch only
     * covers other views.
     */
    @OnTouch({R.id.btn_down, R.id.btn_iris_out, R.id.btn_left_down, R.id.btn_up, R.id.btn_left_up,
            R.id.btn_iris_in, R.id.btn_zoom_in, R.id.btn_left, R.id.btn_zoom_out, R.id.btn_right_down,
            R.id.btn_focus_in, R.id.btn_focus_out, R.id.btn_right, R.id.btn_right_up})
    public boolean doCameraAction(View view, MotionEvent motionEvent) {
        int id = view.getId();
        String speed = getSpeed();
        // Runs for every touch event on these buttons, not only the release, so a press and
        // release buzz twice.
        doVibrate(15);
        try {
            // Both ids come from the current camera. A missing key, or a failure while building
            // the call, shows a tip and sends nothing.
            String pid = currentCamera.getString("gcxmbh");
            String cameraID = currentCamera.getString("sxtbh");
            Call<ResponseBody> op = null;
            switch (id) {
                case R.id.btn_iris_in:
                    // Requests are sent only on ACTION_UP, once per press, with request code 314
                    // and this activity as callback.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "irisIn", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_zoom_in:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "zoomIn", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_left:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "left", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_zoom_out:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "zoomOut", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_right_down:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "rightDown", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_focus_in:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "focusIn", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_focus_out:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "focusOut", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_right:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "right", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_right_up:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "rightUp", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_iris_out:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "irisOut", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_left_down:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "leftDown", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_left_up:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "leftUp", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_up:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "up", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                case R.id.btn_down:
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        op = apiService.cameraControl(pid, cameraID, "down", speed);
                        apiCall.request(op, 314, this);
                    }
                    break;
                default:
                    Tiper.tip("未识别的云台操作");
                    break;
            }
        } catch (Exception e) {
            Tiper.tip("云台操作出错");
        }
        // Returns false so the touch is not consumed and the button keeps its normal pressed
        // handling.
        return false;
    }

    @Override
    public void onResponse(String response, int responseCode, int requestCode) {

    }

    @Override
    public void onError(String error, int requestCode) {

    }

    /**
     * Yields the seek bar progress as a decimal string between "0" and "7".
     */
    public String getSpeed() {
        return String.valueOf(actionSpeed.getProgress());
    }

    /**
     * Started once playback begins. It sleeps one second on a background thread, then asks the
     * player for a snapshot and saves it to a file.
     */
    private class GetSnapshotTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
                mVideoplayer.snapshot(bitmap -> {
                    try {
                        String path = ImageKIT.saveFile(bitmap);
                        // The camera id is read when the snapshot arrives. The path is stored
                        // under that id, and initVideo loads it first on the next visit.
                        String cameraID = currentCamera.getString("sxtbh");
                        db.insertOrUpdateCameraPhoto(cameraID, path);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Hands out the pre-built pages from videoViews instead of inflating. The count comes from the
     * same array as cameras, so positions always match.
     */
    private class VideoPagerAdapter extends PagerAdapter {
        private Context context;
        private JSONArray data;

        public VideoPagerAdapter(Context context, JSONArray data) {
            this.context = context;
            this.data = data;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(videoViews.get(position));
            return videoViews.get(position);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view from the pager only. It stays in videoViews, so a later
            // instantiateItem re-adds the same view.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity works because instantiateItem returns the page view itself as the key.
            return view == (View) object;
        }
    }
}
