/*
 * Robolectric tests of the alarm screens, run against the shared in-process server from the base
 * class. They cover opening a project's alarms and handling one, the home's grouped lists with
 * level icons, and the empty and failed-load states. Each test reaches AlarmActivity either by
 * clicking and then building the activity from the started intent, or by building it directly with
 * a gcxmbh extra. It then waits for lists filled by HTTP answers. The helpers find each tab's
 * fragment by the pager's tag and read widgets from the rows.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.view.AlarmActivity;
import com.belrobex.cloud.projectcloud.view.HomeActivity;
import com.belrobex.cloud.projectcloud.view.ProjectOverviewActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class AlarmTest extends JobsTestSupport {

    @Test
    public void unreadAlarmOfProjectIsHandled() throws Exception {
        home();
        String token = BelrobexDB.getInstance(app).getToken().getAccessToken();
        // bh "2" is the project whose alarm request is later checked as gcxmbh=2.
        Intent project = new Intent(app, ProjectOverviewActivity.class).putExtra("bh", "2").putExtra("mc", "青山隧道监测")
                .putExtra("xmtpdz", "/pics/p2.png?v=1").putExtra("score", "68").putExtra("color", "#ff9f1a");
        ProjectOverviewActivity overview = Robolectric.buildActivity(ProjectOverviewActivity.class, project).setup().get();
        overview.findViewById(R.id.fun_alarm).performClick();
        // Under Robolectric the click only records the intent, so the test builds the started
        // screen itself.
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class, nextStarted(overview)).setup().get();
        idle();
        ListView unread = list(alarms, 0);
        waitFor(() -> unread.getChildCount() == 1);
        // bjxxsfycl=0 with gcxmbh=2 is the unread request for this project, and it must yield one
        // row.
        assertTrue(server.requests().contains("GET /api/v2/alarmMsg?gcxmbh=2&bjxxsfycl=0"));
        assertEquals("红色报警", text(unread.getChildAt(0), R.id.tv_alarm_title));
        try {
            unread.getChildAt(0).performClick();
            MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals("拱顶裂缝-1 超过红色阈值", dialog.getContentView().getText().toString());
            dialog.getActionButton(DialogAction.POSITIVE).performClick();
            // Confirming sends the handled PUT asynchronously, so the test waits for the request
            // instead of idling once.
            waitFor(() -> server.requests().contains("PUT /api/v2/alarmMsg/4/handled"));
            // Fetches the bjxxsfycl=1 list directly over HTTP with the stored token, to show that
            // lsh 4 has moved there.
            JSONArray read = new JSONArray(http("GET", "api/v2/alarmMsg?gcxmbh=2&bjxxsfycl=1", token, null));
            assertTrue(read.toString().contains("\"lsh\":\"4\""));
        } finally {
            // Sets lsh 4 back to bjxxsfycl 0 even if an assertion fails, because the static server
            // outlives this test and later tests expect the alarm to be unread.
            stored("alarms", "lsh", "4").put("bjxxsfycl", 0);
        }
    }

    @Test
    public void homeShowsGroupedAlarmsColouredByLevel() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.to_alarm_list).performClick();
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class, nextStarted(home)).setup().get();
        idle();
        TabLayout tabs = alarms.findViewById(R.id.tab_bar);
        assertEquals("未读", tabs.getTabAt(0).getText());
        assertEquals("已读", tabs.getTabAt(1).getText());
        ListView unread = list(alarms, 0), read = list(alarms, 1);
        waitFor(() -> unread.getChildCount() == 2 && read.getChildCount() == 2);
        // Without gcxmbh, each tab asks for all alarms with groupby=1.
        assertTrue(server.requests().contains("GET /api/v2/alarmMsg?bjxxsfycl=0&groupby=1"));
        assertTrue(server.requests().contains("GET /api/v2/alarmMsg?bjxxsfycl=1&groupby=1"));

        assertRow(unread.getChildAt(0), "红色报警", R.drawable.icon_alarm_red, null);
        // Only a grouped row shows the count label; passing null to assertRow demands that the
        // label is not visible.
        assertRow(unread.getChildAt(1), "黄色报警", R.drawable.icon_alarm_yellow, "相同报警 2条");
        assertRow(read.getChildAt(0), "橙色报警", R.drawable.icon_alarm_orange, null);

        // Counting the requests before the click lets the test show that confirming a read alarm's
        // dialog sends nothing.
        int served = server.requests().size();
        read.getChildAt(0).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertEquals(served, server.requests().size());
    }

    @Test
    public void projectWithoutAlarmsShowsNoAlarmTip() throws Exception {
        home();
        AlarmActivity alarms = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(app, AlarmActivity.class).putExtra("gcxmbh", "3")).setup().get();
        idle();
        // Project 3 has no alarms in either tab, so both pages must show the tip and hide the
        // refresher.
        for (int tab = 0; tab < 2; tab++) {
            View page = fragment(alarms, tab).getView();
            waitFor(() -> page.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
            assertEquals("无报警信息", text(page, R.id.error_view_tips));
            assertEquals(View.GONE, page.findViewById(R.id.refresher).getVisibility());
        }

        // a project whose first load fails shows its alarms once the screen is started again
        String token = BelrobexDB.getInstance(app).getToken().getAccessToken();
        // Pointing the client at port 1 on localhost makes the first load fail.
        APIRetrofit.init("http://127.0.0.1:1/", token);
        ActivityController<AlarmActivity> failed = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(app, AlarmActivity.class).putExtra("gcxmbh", "2")).setup();
        View page = fragment(failed.get(), 0).getView();
        waitFor(() -> page.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        APIRetrofit.init(server.baseUrl(), token);
        // Going through pause, stop, start and resume again must reload using the client that has
        // now been restored.
        failed.pause().stop().start().resume();
        waitFor(() -> list(failed.get(), 0).getAdapter() != null);
        assertEquals(View.VISIBLE, page.findViewById(R.id.refresher).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.no_data).getVisibility());
    }

    /**
     * Checks the title, the resource the icon drawable was created from, and the group label: it
     * must be visible with the given text, or not visible when group is null.
     */
    private static void assertRow(View row, String title, int icon, String group) {
        assertEquals(title, text(row, R.id.tv_alarm_title));
        ImageView iv = row.findViewById(R.id.iv_alarm_icon);
        assertEquals(icon, shadowOf(iv.getDrawable()).getCreatedFromResId());
        TextView label = row.findViewById(R.id.tv_alarm_group);
        assertEquals(group != null, label.getVisibility() == View.VISIBLE);
        if (group != null) {
            assertEquals(group, label.getText().toString());
        }
    }

    /**
     * Returns null until the pager has created that page, and list then throws.
     */
    private static Fragment fragment(AlarmActivity activity, int tab) {
        // the pager tags its fragments "android:switcher:<pager id>:<position>"
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab);
    }

    private static ListView list(AlarmActivity activity, int tab) {
        return fragment(activity, tab).getView().findViewById(R.id.list_alarm_list);
    }
}
