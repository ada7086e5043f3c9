/*
 * Drives the camera screens against the server replacement. The first test walks from the home
 * screen through the camera list into the player, while the others open MediaPlayerActivity
 * directly via open, using camera JSON fetched by cameras. Player pages are reached through the
 * private videoViews list via page, and assertPlaying checks that a given page shows live video
 * with no tip. Control buttons are checked by press, which counts control requests in the server's
 * log, and by lastAction, which reads what the server recorded for a camera.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.utilkit.ImageKIT;
import com.belrobex.cloud.projectcloud.view.CameraListActivity;
import com.belrobex.cloud.projectcloud.view.HomeActivity;
import com.belrobex.cloud.projectcloud.view.MediaPlayerActivity;
import com.belrobex.cloud.projectcloud.view.VideoPreviewer;
import com.facebook.drawee.view.SimpleDraweeView;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * ListView builds child views only for rows on screen, so the tall configuration lets the list
 * hold all three camera rows as children.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class MediaPlayerTest extends JobsTestSupport {

    @Test
    public void playsChosenCameraPagesAndControls() throws Exception {
        HomeActivity home = home();
        assertEquals(1, new VideoPreviewer(app).getChildCount());
        home.findViewById(R.id.to_video_list).performClick();
        CameraListActivity list = Robolectric.buildActivity(CameraListActivity.class, nextStarted(home)).setup().get();
        ListView rows = list.findViewById(R.id.lv_cameras);
        // The test waits until the third row exists and its control icon is shown before clicking
        // it.
        waitFor(() -> rows.getChildCount() == 3 && rows.getChildAt(2).findViewById(R.id.iv_camera_ctrl).getVisibility() == View.VISIBLE);
        rows.getChildAt(2).performClick();
        // The player opens on index 2, the row clicked, and that camera shows the no-control
        // marker.
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, nextStarted(list)).setup().get();
        idle();
        assertPlaying(player, 2, "隧道入口");
        assertEquals(View.VISIBLE, player.findViewById(R.id.no_camera_control).getVisibility());
        page(player, 2).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.tv_camera_name).getVisibility());

        ((ViewPager) player.findViewById(R.id.camera_players)).setCurrentItem(0);
        idle();
        assertPlaying(player, 0, "主桥全景");
        // After paging to 0, the page just left shows its picture again, and the first camera
        // shows the action panel.
        assertEquals(View.VISIBLE, page(player, 2).findViewById(R.id.picture).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.camera_action_panel).getVisibility());

        press(player, R.id.btn_up);
        // The server's record for project 1, camera 101, reads action up at speed 4, the speed
        // used while the seek bar is untouched.
        assertEquals("up 4", lastAction("1", "101"));
    }

    @Test
    public void eachControlButtonSendsItsActionOnRelease() throws Exception {
        MediaPlayerActivity player = open(0, cameras("1").getJSONObject(0));
        int[] buttons = {R.id.btn_left_up, R.id.btn_up, R.id.btn_right_up, R.id.btn_left, R.id.btn_right, R.id.btn_left_down,
                R.id.btn_down, R.id.btn_right_down, R.id.btn_zoom_in, R.id.btn_zoom_out, R.id.btn_focus_in,
                R.id.btn_focus_out, R.id.btn_iris_in, R.id.btn_iris_out};
        String[] actions = {"leftUp", "up", "rightUp", "left", "right", "leftDown", "down", "rightDown", "zoomIn", "zoomOut",
                "focusIn", "focusOut", "irisIn", "irisOut"};
        for (int i = 0; i < buttons.length; i++) {
            // Speed is set to 7 only before the last button. The 13 earlier presses therefore
            // expect 4, and iris out expects 7.
            if (i == buttons.length - 1) {
                ((IndicatorSeekBar) player.findViewById(R.id.seek_speed)).setProgress(7);
            }
            press(player, buttons[i]);
            assertEquals(actions[i] + (i == buttons.length - 1 ? " 7" : " 4"), lastAction("1", "101"));
        }
    }

    @Test
    public void tipsPlayPauseScreenshotAndFullScreen() throws Exception {
        JSONObject live = cameras("1").getJSONObject(0);
        // Each camera is copied through its JSON text, so the edits leave live unchanged. One copy
        // has an empty stream address and the other an address that is not a stream.
        JSONObject noAddress = new JSONObject(live.toString()).put("mc", "无地址").put("zbdz", "");
        JSONObject badAddress = new JSONObject(live.toString()).put("mc", "坏地址").put("zbdz", "not-a-stream");
        MediaPlayerActivity player = open(0, live, noAddress, badAddress);
        TextView tip = player.findViewById(R.id.tv_player_tip);
        ViewPager pager = player.findViewById(R.id.camera_players);
        ImageView control = player.findViewById(R.id.video_play_controller);
        assertPlaying(player, 0, "主桥全景");
        // The controller shows pause while playing, and each click flips it. idle lets the click's
        // posted work run before the icon is checked.
        assertEquals(R.drawable.circle_pause_ctrl, shadowOf(control.getDrawable()).getCreatedFromResId());
        control.performClick();
        idle();
        assertEquals(R.drawable.circle_play_ctrl, shadowOf(control.getDrawable()).getCreatedFromResId());
        control.performClick();
        idle();
        assertEquals(R.drawable.circle_pause_ctrl, shadowOf(control.getDrawable()).getCreatedFromResId());

        player.findViewById(R.id.video_play_cut_picture).performClick();
        idle();
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_screen_shot).getVisibility());
        // The picture folder must start empty for the one-file check. The name is a date, a # and
        // more text, ending in .png.
        String[] shots = new File(ImageKIT.getPicturePath()).list();
        assertEquals(1, shots.length);
        assertTrue(shots[0].matches("\\d{4}-\\d{2}-\\d{2}#.+\\.png"));

        player.findViewById(R.id.video_zoom_controller).performClick();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        // Back while in landscape only returns to portrait and does not finish the activity.
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertFalse(player.isFinishing());

        pager.setCurrentItem(1);
        idle();
        // An empty address and an unplayable one give different tips. On the bad stream, the page
        // keeps showing its picture.
        assertEquals("视频播放地址不合法", tip.getText().toString());
        assertEquals(View.VISIBLE, tip.getVisibility());
        pager.setCurrentItem(2);
        idle();
        assertEquals("网络连接错误", tip.getText().toString());
        assertEquals(View.VISIBLE, page(player, 2).findViewById(R.id.picture).getVisibility());
    }

    @Test
    public void snapshotIsCachedPerCameraAndShownNextTime() throws Exception {
        JSONArray project1 = cameras("1");
        open(0, project1.getJSONObject(0), project1.getJSONObject(1));
        BelrobexDB db = BelrobexDB.getInstance(app);
        // The snapshot of camera 101, the one that played, appears only after a delay, hence the
        // polling. Camera 102 never played and has none.
        waitFor(() -> db.getCameraPhoto("101") != null);
        String photo = db.getCameraPhoto("101");
        assertTrue(new File(photo).isFile());
        assertNull(db.getCameraPhoto("102"));

        MediaPlayerActivity again = open(1, project1.getJSONObject(0), project1.getJSONObject(1));
        SimpleDraweeView picture = page(again, 0).findViewById(R.id.picture);
        assertTrue(picture.getController().toString().contains("file://" + photo));
    }

    private MediaPlayerActivity open(int index, JSONObject... cameras) throws Exception {
        JSONArray all = new JSONArray();
        for (JSONObject c : cameras) {
            all.put(c);
        }
        // The player reads the chosen camera, the whole list and the start index from these three
        // extras. index picks the same camera both in the array and as its own extra.
        Intent intent = new Intent(app, MediaPlayerActivity.class).putExtra("camera", cameras[index].toString())
                .putExtra("cameras", all.toString()).putExtra("index", index);
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        idle();
        return player;
    }

    @SuppressWarnings("unchecked")
    private static View page(MediaPlayerActivity player, int position) throws Exception {
        Field pages = MediaPlayerActivity.class.getDeclaredField("videoViews");
        pages.setAccessible(true);
        // The list is indexed by the same positions the tests pass to setCurrentItem.
        return ((List<View>) pages.get(player)).get(position);
    }

    private static void assertPlaying(MediaPlayerActivity player, int position, String name) throws Exception {
        assertEquals(name, ((TextView) player.findViewById(R.id.tv_camera_name)).getText().toString());
        assertEquals(View.VISIBLE, page(player, position).findViewById(R.id.video).getVisibility());
        assertEquals(View.GONE, page(player, position).findViewById(R.id.picture).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.tv_player_tip).getVisibility());
    }

    /** Presses and releases the button: nothing is sent on press, one control request on release. */
    private static void press(MediaPlayerActivity player, int button) throws Exception {
        // Both events share downTime t. The down alone must send nothing even after 50 ms and
        // idle. The up must send exactly one request, which waitFor awaits before the count is
        // checked.
        long before = handled(), t = SystemClock.uptimeMillis();
        View b = player.findViewById(button);
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(50);
        idle();
        assertEquals(before, handled());
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> handled() > before);
        idle();
        assertEquals(before + 1, handled());
    }

    private static long handled() {
        // Every logged request is counted, including earlier ones in the same test, which is why
        // press compares against a count taken first.
        return server.requests().stream().filter(r -> r.startsWith("POST ") && r.endsWith("/handle")).count();
    }

    private String lastAction(String project, String camera) throws Exception {
        String token = BelrobexDB.getInstance(app).getToken().getAccessToken();
        JSONObject s = new JSONObject(http("GET", "api/v2/project/" + project + "/camera/" + camera + "/status", token, null));
        // The result is action and speed joined by a space, for example up 4.
        return s.getString("lastAction") + " " + s.getInt("lastSpeed");
    }

    private JSONArray cameras(String project) throws Exception {
        // The request needs the stored access token, and getToken returns null when none is
        // stored, so home runs first.
        home();
        return new JSONArray(http("GET", "api/v2/project/" + project + "/camera", BelrobexDB.getInstance(app).getToken().getAccessToken(), null));
    }
}
