/*
 * Robolectric tests of the camera list screen: reaching it from home, showing each row's online or
 * offline status, opening the player only for online cameras, narrowing the list by project
 * through a multi-choice dialog, and pull-to-refresh. Each test builds a CameraListActivity and
 * waits until its ListView holds the expected rows. It then reads the rows back as "name status"
 * strings through rows() and status(), which infer a row's status from which of its views are
 * visible. One case changes a stored camera record and restores it in a finally block, so other
 * tests see the original data.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.view.CameraListActivity;
import com.belrobex.cloud.projectcloud.view.HomeActivity;
import com.belrobex.cloud.projectcloud.view.MediaPlayerActivity;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The tall screen lets the ListView lay out every row as a child view, which rows() and status()
 * need because they read getChildAt rather than the adapter.
 */
@Config(qualifiers = "w360dp-h1400dp")
public class CameraListTest extends JobsTestSupport {

    @Test
    public void homeListsCamerasWithStatusAndOpensOnlineOne() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.to_video_list).performClick();
        CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class, nextStarted(home)).setup().get();
        ListView list = cameras.findViewById(R.id.lv_cameras);
        // Statuses fill in per row after the list appears, so the wait also requires all three
        // rows to have left the "loading" state before the text is compared.
        waitFor(() -> list.getChildCount() == 3 && !status(list.getChildAt(0)).equals("loading")
                && !status(list.getChildAt(1)).equals("loading") && !status(list.getChildAt(2)).equals("loading"));
        assertEquals("主桥全景 online, 2#桥墩 offline, 隧道入口 online", rows(list));
        assertTrue(server.requests().contains("GET /api/v2/cameras"));
        // The first load asks for status with forceUpdate=0, while the refresh test below expects
        // forceUpdate=1.
        assertTrue(server.requests().contains("GET /api/v2/project/2/camera/201/status?forceUpdate=0"));

        // Row 1 is the offline camera: clicking it must only toast and start no activity.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("当前摄像头不在线，请稍后再试...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cameras).getNextStartedActivity());

        // Row 2 is the online camera 201; the intent carries that camera as JSON, its position 2
        // in the list and all three cameras.
        list.getChildAt(2).performClick();
        Intent player = nextStarted(cameras);
        assertEquals(MediaPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("201", new JSONObject(player.getStringExtra("camera")).getString("sxtbh"));
        assertEquals(2, player.getIntExtra("index", -1));
        assertEquals(3, new JSONArray(player.getStringExtra("cameras")).length());
    }

    @Test
    public void projectFilterPicksCamerasOfChosenProjects() throws Exception {
        home();
        // The gcxmbh extra limits the list to project 1, loaded from the per-project camera
        // endpoint, and hides the search button that opens the filter.
        CameraListActivity project = Robolectric.buildActivity(CameraListActivity.class,
                new Intent(app, CameraListActivity.class).putExtra("gcxmbh", "1")).setup().get();
        ListView projectList = project.findViewById(R.id.lv_cameras);
        waitFor(() -> projectList.getChildCount() == 2);
        assertTrue(server.requests().contains("GET /api/v2/project/1/camera"));
        assertEquals(View.GONE, project.findViewById(R.id.navbar_search).getVisibility());

        // Without the extra, all three cameras load and the search button fetches the projects for
        // the filter dialog.
        CameraListActivity all = Robolectric.buildActivity(CameraListActivity.class).setup().get();
        ListView list = all.findViewById(R.id.lv_cameras);
        waitFor(() -> list.getChildCount() == 3);
        all.findViewById(R.id.navbar_search).performClick();
        waitFor(() -> filterDialog() != null);
        assertTrue(server.requests().contains("GET /api/v2/project"));
        MaterialDialog dialog = filterDialog();
        assertEquals(3, dialog.getItems().size());
        // Confirming with nothing selected only toasts; the adapter still holds all three cameras.
        dialog.setSelectedIndices(new Integer[0]);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals("请至少选择一个工程项目", ShadowToast.getTextOfLatestToast());
        assertEquals(3, list.getAdapter().getCount());

        all.findViewById(R.id.navbar_search).performClick();
        dialog = filterDialog();
        // Selecting only item 1 leaves a single online row.
        dialog.setSelectedIndices(new Integer[]{1});
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("隧道入口 online", rows(list));
    }

    @Test
    public void pullToRefreshReloadsListAndStatuses() throws Exception {
        home();
        CameraListActivity cameras = Robolectric.buildActivity(CameraListActivity.class,
                new Intent(app, CameraListActivity.class).putExtra("gcxmbh", "1")).setup().get();
        ListView list = cameras.findViewById(R.id.lv_cameras);
        waitFor(() -> "主桥全景 online, 2#桥墩 offline".equals(rows(list)));
        SwipeRefreshLayout refresher = cameras.findViewById(R.id.refresher);
        // An error on an already loaded list keeps it visible, while an empty result for request
        // code 10995 hides it.
        cameras.onError("timeout", 0);
        assertEquals(View.VISIBLE, list.getVisibility());
        cameras.onResponse("[]", 200, 10995); // a refresh (REFRESH_CAMERAS) that finds no camera
        assertEquals(View.GONE, list.getVisibility());
        try {
            // Marking camera 102 online in the stored data gives the refresh a changed status to
            // show.
            stored("cameras", "sxtbh", "102").put("online", true);
            // The refresh callback is read from SwipeRefreshLayout's private mListener field so
            // the test can invoke it directly instead of making a swipe gesture.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher)).onRefresh();
            // After the refresh re-queries with forceUpdate=1, the spinner must have stopped and
            // no_data must stay hidden.
            waitFor(() -> server.requests().contains("GET /api/v2/project/1/camera/102/status?forceUpdate=1"));
            waitFor(() -> "主桥全景 online, 2#桥墩 online".equals(rows(list)));
            assertFalse(refresher.isRefreshing());
            assertEquals(View.GONE, cameras.findViewById(R.id.no_data).getVisibility());
        } finally {
            stored("cameras", "sxtbh", "102").put("online", false);
        }
    }

    /**
     * Returns the latest dialog only while it is a showing MaterialDialog with the project-picker
     * title, otherwise null, so waitFor can poll until it opens.
     */
    private static MaterialDialog filterDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing()
                && "选择工程项目".equals(((MaterialDialog) d).getTitleView().getText().toString()) ? (MaterialDialog) d : null;
    }

    /**
     * Online when the control icon is visible, offline when the status label is, and "loading"
     * when neither is shown yet.
     */
    private static String status(View row) {
        return row.findViewById(R.id.iv_camera_ctrl).getVisibility() == View.VISIBLE ? "online"
                : row.findViewById(R.id.camera_status).getVisibility() == View.VISIBLE ? "offline" : "loading";
    }

    /**
     * Joins the child rows as "name status" separated by ", ", for example "A online, B offline";
     * a list with no children gives "".
     */
    private static String rows(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            s.append(i > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.camera_name)).getText()).append(' ').append(status(row));
        }
        return s.toString();
    }
}
