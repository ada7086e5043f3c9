/*
 * Tests the project list and its map tab, the project overview, the checkpoint drill-down and the
 * transport-status tabs against the test server. The helpers chain the navigation. bridgeList
 * opens the list from home and waits for rows. overview(row) taps a row and waits for the loading
 * dialog to close. click turns a tap into the intent it started, which assertScreen checks by
 * target class and string extras, or which page follows to the server to read the HTML it returns.
 * Many assertions rest on the server's fixed data: three projects, with project 1 having three
 * checkpoints, two sections and three types.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.fragement.MonitorListFragment;
import com.belrobex.cloud.projectcloud.fragement.ProjectListFragment;
import com.belrobex.cloud.projectcloud.view.AlarmActivity;
import com.belrobex.cloud.projectcloud.view.BridgeListActivity;
import com.belrobex.cloud.projectcloud.view.CameraListActivity;
import com.belrobex.cloud.projectcloud.view.CheckPointActivity;
import com.belrobex.cloud.projectcloud.view.HomeActivity;
import com.belrobex.cloud.projectcloud.view.InTimeActivity;
import com.belrobex.cloud.projectcloud.view.MonitorStatusActivity;
import com.belrobex.cloud.projectcloud.view.ProjectOverviewActivity;
import com.belrobex.cloud.projectcloud.view.ProjectPictureListActivity;
import com.belrobex.cloud.projectcloud.view.ReportListActivity;


import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Project list and map, project detail, checkpoints, transport status.
 */
public class ProjectJobsTest extends AppTestBase {

    /**
     * Opens the project list from the home screen as a user would. It returns only once the
     * adapter has at least one row, because rows arrive after setup.
     */
    private BridgeListActivity bridgeList() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.to_project_overview).performClick();
        BridgeListActivity list = Robolectric.buildActivity(BridgeListActivity.class, nextStarted(home)).setup().get();
        ListView lv = list.findViewById(R.id.list_project_list);
        waitFor(() -> lv.getAdapter().getCount() > 0);
        return list;
    }

    /** The project at the given row of the list, opened as the list opens it, with its base data loaded. */
    private ProjectOverviewActivity overview(int row) throws Exception {
        BridgeListActivity list = bridgeList();
        ListView lv = list.findViewById(R.id.list_project_list);
        // The row view from getView carries its own click handling, so clicking it starts the
        // overview the same way tapping the list does.
        lv.getAdapter().getView(row, null, lv).performClick();
        ProjectOverviewActivity o = Robolectric.buildActivity(ProjectOverviewActivity.class, nextStarted(list)).setup().get();
        // The overview shows a progress dialog while its base data loads. Waiting for it to close
        // means counts and icons are filled in before the caller reads them.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        return o;
    }

    /**
     * Lets queued work finish so the view is settled, then taps it. Returns the started intent for
     * assertScreen or page to inspect.
     */
    private static Intent click(Activity a, View v) throws Exception {
        idle();
        v.performClick();
        return nextStarted(a);
    }

    /**
     * Taps the parent of the given view rather than the view itself, for entries whose clickable
     * area is the box that holds a count.
     */
    private static Intent clickParent(Activity a, int id) throws Exception {
        return click(a, (View) a.findViewById(id).getParent());
    }

    /**
     * Extras are read as name/value pairs, so an even count is expected; an odd count reads past
     * the array's end. For example ("bh","2","mc","x") checks that bh is "2" and mc is "x". Extras
     * that are not listed are not checked.
     */
    private static void assertScreen(Class<?> screen, Intent i, String... extras) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
        for (int k = 0; k < extras.length; k += 2) {
            // The extra's name is the assertion message, so a failure says which extra differed.
            assertEquals(extras[k], extras[k + 1], i.getStringExtra(extras[k]));
        }
    }

    /** The page the server answers for a web-page URL the app built. */
    private static String page(Intent i) throws Exception {
        // The web-page URL must target InTimeActivity and sit under the server's link endpoint.
        // The base URL is stripped off and the remaining path is fetched without an access token.
        assertScreen(InTimeActivity.class, i);
        String url = i.getStringExtra("url");
        assertTrue(url, url.startsWith(server.baseUrl() + "link?"));
        return http("GET", url.substring(server.baseUrl().length()), null, null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Joins one text view from every adapter row, each followed by ";". Three rows give "a;b;c;"
     * and an empty list gives "". Rows are built fresh with a null convertView.
     */
    private static String rows(ListView lv, int textId) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            b.append(text(lv.getAdapter().getView(i, null, lv), textId)).append(";");
        }
        return b.toString();
    }

    /**
     * Reads, through the Robolectric shadow, the resource id the ImageView's drawable was created
     * from, so tests can compare it with R.drawable constants.
     */
    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void projectListOpensProjectAndBackGoesHome() throws Exception {
        BridgeListActivity list = bridgeList();
        // The first page of projects is requested with 20 per page.
        assertTrue(server.requests().contains("GET /api/v2/engineering-project/status-overview?page=1&per-page=20"));
        ListView lv = list.findViewById(R.id.list_project_list);
        assertEquals("长江大桥健康监测;青山隧道监测;东湖边坡监测;", rows(lv, R.id.txt_project_name));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("测点 3", text(row, R.id.label_checkpoint));
        assertEquals("截面2", text(row, R.id.label_section));
        assertEquals("类型 3", text(row, R.id.label_type));
        lv.getAdapter().getView(1, null, lv).performClick();
        // Row 1 is project 2. Its id, name and score travel to the overview as the bh, mc and
        // score extras.
        assertScreen(ProjectOverviewActivity.class, nextStarted(list), "bh", "2", "mc", "青山隧道监测", "score", "68");
        // Back on the list starts the home screen and finishes the list.
        list.onBackPressed();
        assertScreen(HomeActivity.class, nextStarted(list));
        assertTrue(list.isFinishing());

        // A fresh list is put through recreate, the path a configuration change takes. It must
        // load all three projects again and still filter by search afterwards.
        ActivityController<BridgeListActivity> rotated = Robolectric.buildActivity(BridgeListActivity.class).setup();
        rotated.recreate();
        ListView again = rotated.get().findViewById(R.id.list_project_list);
        // The adapter can be null just after recreate, so the wait checks it before counting.
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 3);
        rotated.get().findViewById(R.id.navbar_search).performClick();
        ((EditText) rotated.get().findViewById(R.id.navbar_search_input)).setText("隧道");
        assertEquals("青山隧道监测;", rows(again, R.id.txt_project_name));
    }

    @Test
    public void searchFiltersListAndMapAndClosingRestores() throws Exception {
        BridgeListActivity list = bridgeList();
        ListView lv = list.findViewById(R.id.list_project_list);
        EditText input = list.findViewById(R.id.navbar_search_input);
        // The search button toggles the input. The first tap shows it; the second hides it and
        // restores the full list.
        list.findViewById(R.id.navbar_search).performClick();
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("隧道");
        assertEquals("青山隧道监测;", rows(lv, R.id.txt_project_name));
        // A term that matches nothing hides the list and shows a no-match tip in its place.
        input.setText("无此项目");
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals("无匹配的搜索结果...", text(list, R.id.error_view_tips));
        list.findViewById(R.id.navbar_search).performClick();
        assertEquals(View.GONE, input.getVisibility());
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(3, lv.getAdapter().getCount());

        ((TabLayout) list.findViewById(R.id.project_tab_bar)).getTabAt(1).select();
        WebView web = list.findViewById(R.id.web_view);
        list.findViewById(R.id.navbar_search).performClick();
        input.setText("大桥");
        assertEquals("javascript:mapLayout.filter('大桥')", shadowOf(web).getLastLoadedUrl());
        assertEquals(3, lv.getAdapter().getCount());
        list.findViewById(R.id.navbar_search).performClick();
        assertEquals("javascript:mapLayout.reset()", shadowOf(web).getLastLoadedUrl());

        // Calls the list fragment's response handler directly with crafted JSON. An empty array
        // shows the no-project tip, then a two-project array replaces the list.
        for (android.support.v4.app.Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectListFragment) {
                ProjectListFragment projects = (ProjectListFragment) f;
                projects.onResponse("[]", 200, 203);
                assertEquals(View.GONE, lv.getVisibility());
                assertEquals("无工程项目", text(list, R.id.error_view_tips));
                // Project 2 is resent with an empty score, ahead of project 1. The rows below then
                // follow that order.
                projects.onResponse("[" + projects.getProjectData("2").put("score", "") + "," + projects.getProjectData("1") + "]", 200, 203);
            }
        }
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.no_data).getVisibility());
        assertEquals("青山隧道监测;长江大桥健康监测;", rows(lv, R.id.txt_project_name));
        // getView is given row 0 as a recycled view, to check that a reused view is rebound with
        // row 1's name.
        assertEquals("长江大桥健康监测", text(lv.getAdapter().getView(1, lv.getAdapter().getView(0, null, lv), lv), R.id.txt_project_name));
        // Row 0 is now project 2 with its score emptied. Tapping it through a recycled view starts
        // no activity.
        lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void mapTabLoadsMapAndItsLinksOpenProjects() throws Exception {
        BridgeListActivity list = bridgeList();
        ((TabLayout) list.findViewById(R.id.project_tab_bar)).getTabAt(1).select();
        WebView web = list.findViewById(R.id.web_view);
        String loaded = shadowOf(web).getLastLoadedUrl();
        // The map tab first loads a local loading page written under the app's files directory.
        assertEquals("file://" + new File(list.getFilesDir(), "lewwayload/maploading.html").getPath(), loaded);
        String loading = new String(Files.readAllBytes(new File(loaded.substring(7)).toPath()), "UTF-8");
        // The loading page holds the map's address in a url= attribute. The captured URL is
        // fetched from the test server to get the map HTML.
        Matcher refresh = Pattern.compile("url=(http[^\"]+)\"").matcher(loading);
        assertTrue(refresh.find());
        String map = http("GET", refresh.group(1).substring(server.baseUrl().length()), null, null);
        // Map links use the cloudmonitor scheme and carry projectId. In the HTML attribute, &
        // appears as &amp;, which is turned back before the link goes to the client.
        Matcher link = Pattern.compile("href=\"(cloudmonitor://[^\"]*projectId=2[^\"]*)\"").matcher(map);
        assertTrue(map, link.find());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client consumes cloudmonitor links and starts the overview for the linked project
        // itself.
        assertTrue(client.shouldOverrideUrlLoading(web, link.group(1).replace("&amp;", "&")));
        assertScreen(ProjectOverviewActivity.class, nextStarted(list), "bh", "2", "mc", "青山隧道监测");
        // The URL's name is only part of the project name, yet mc carries the full name. So the
        // name comes from the loaded data matched by projectId.
        client.shouldOverrideUrlLoading(web, "cloudmonitor://project?projectId=1&name=" + URLEncoder.encode("长江大桥", "utf-8"));
        assertScreen(ProjectOverviewActivity.class, nextStarted(list), "bh", "1", "mc", "长江大桥健康监测");
        // An empty name plus a bare trailing parameter still opens project 2.
        client.shouldOverrideUrlLoading(web, "cloudmonitor://project?projectId=2&name=&from");
        assertScreen(ProjectOverviewActivity.class, nextStarted(list), "bh", "2");

        // Links without a name, or with no query at all, are still consumed but start nothing. An
        // http link to the server is left to the web view.
        assertTrue(client.shouldOverrideUrlLoading(web, "cloudmonitor://project?projectId=1"));
        assertTrue(client.shouldOverrideUrlLoading(web, "cloudmonitor://project"));
        assertFalse(client.shouldOverrideUrlLoading(web, server.baseUrl() + "link"));
        idle();
        assertNull(shadowOf(list).getNextStartedActivity());
        // An unknown projectId shows a parse-failure toast and starts nothing.
        client.shouldOverrideUrlLoading(web, "cloudmonitor://project?projectId=99&name=x");
        idle();
        assertEquals("解析失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void overviewShowsCountsAndOpensEachEntry() throws Exception {
        ProjectOverviewActivity o = overview(0);
        // Row 0 is project 1, so its base data comes from the project 1 endpoint.
        assertTrue(server.requests().contains("GET /api/v2/project/1/baseData"));
        assertEquals("3", text(o, R.id.txt_num_checkpoint));
        assertEquals("2", text(o, R.id.txt_num_section));
        assertEquals("3", text(o, R.id.txt_num_type));
        // Project 1 has video, model and panorama content, so each entry shows its own image. For
        // row 2 in the next test, these fall back to the loading image.
        assertEquals(R.drawable.shipinjiankong, icon(o, R.id.img_video_monitor));
        assertEquals(R.drawable.project_modal, icon(o, R.id.img_model_monitor));
        assertEquals(R.drawable.project_panorama, icon(o, R.id.img_panorama_monitor));

        // The real-time, model and panorama entries open web pages. Each page is fetched from the
        // server and checked for the project's content.
        assertTrue(page(click(o, o.findViewById(R.id.fun_in_time_monitor))).contains("CD-1003 桥墩温度-1"));
        assertTrue(page(click(o, o.findViewById(R.id.fun_model))).contains("长江大桥健康监测 3D模型"));
        assertTrue(page(click(o, o.findViewById(R.id.fun_panorama))).contains("长江大桥健康监测 全景"));
        assertScreen(CameraListActivity.class, click(o, o.findViewById(R.id.fun_video_monitor)), "gcxmbh", "1", "title", "长江大桥健康监测");
        assertScreen(MonitorStatusActivity.class, click(o, o.findViewById(R.id.fun_transport_status)), "gcxmbh", "1");
        // The picture list receives the image paths as one JSON string in the pics extra, with
        // slashes escaped as \/.
        assertScreen(ProjectPictureListActivity.class, click(o, o.findViewById(R.id.fun_project_images)),
                "pics", "[\"\\/pics\\/p1.png?v=1\",\"\\/pics\\/p2.png?v=1\"]");
        assertScreen(AlarmActivity.class, click(o, o.findViewById(R.id.fun_alarm)), "gcxmbh", "1");
        assertScreen(ReportListActivity.class, click(o, o.findViewById(R.id.fun_monitor_report)), "gcxmbh", "1", "gcxmmc", "长江大桥健康监测");
        // The three count boxes open the same checkpoint screen, told apart by the kind extra: 1
        // for checkpoints, 2 for sections, 3 for types.
        assertScreen(CheckPointActivity.class, clickParent(o, R.id.txt_num_checkpoint), "gcxmbh", "1", "gcxmmc", "长江大桥健康监测", "kind", "1");
        assertScreen(CheckPointActivity.class, clickParent(o, R.id.txt_num_section), "gcxmbh", "1", "kind", "2");
        assertScreen(CheckPointActivity.class, clickParent(o, R.id.txt_num_type), "gcxmbh", "1", "kind", "3");
    }

    @Test
    public void overviewEntriesWithNoItemsTipInstead() throws Exception {
        // Row 2 is the third project, which has no checkpoints and no media.
        ProjectOverviewActivity o = overview(2);
        assertEquals("0", text(o, R.id.txt_num_checkpoint));
        assertEquals(R.drawable.bg_img_loading, icon(o, R.id.img_video_monitor));
        assertEquals(R.drawable.bg_img_loading, icon(o, R.id.img_model_monitor));
        assertEquals(R.drawable.bg_img_loading, icon(o, R.id.img_panorama_monitor));
        // The first four tips belong to the entry views in ids. For k from 4 to 6 the entry is the
        // parent of a count, so k=5 picks txt_num_section's parent and expects "无截面".
        int[] ids = {R.id.fun_video_monitor, R.id.fun_model, R.id.fun_panorama, R.id.fun_project_images};
        String[] tips = {"无视频监控", "无3D模型", "无全景照片", "无工程图片", "无测点", "无截面", "无类型"};
        for (int k = 0; k < tips.length; k++) {
            idle();
            View entry = k < ids.length ? o.findViewById(ids[k])
                    : (View) o.findViewById(new int[]{R.id.txt_num_checkpoint, R.id.txt_num_section, R.id.txt_num_type}[k - ids.length]).getParent();
            entry.performClick();
            // Idling after the click lets the toast be shown before it is read.
            idle();
            assertEquals(tips[k], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(o).getNextStartedActivity());
        }
    }

    /**
     * Opens the checkpoint screen from one of the three count boxes and waits until its list has
     * rows, since they load after setup.
     */
    private static CheckPointActivity checkpoints(ProjectOverviewActivity o, int countId) throws Exception {
        CheckPointActivity c = Robolectric.buildActivity(CheckPointActivity.class, clickParent(o, countId)).setup().get();
        ListView lv = c.findViewById(R.id.list_check_point);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        return c;
    }

    @Test
    public void checkpointOpensItsChart() throws Exception {
        CheckPointActivity c = checkpoints(overview(0), R.id.txt_num_checkpoint);
        ListView lv = c.findViewById(R.id.list_check_point);
        assertEquals("跨中挠度-1;跨中应变-1;桥墩温度-1;", rows(lv, R.id.txt_name));
        // Row 1 opens the chart for that checkpoint only. The page names CD-1002 but not CD-1001.
        lv.getAdapter().getView(1, null, lv).performClick();
        String chart = page(nextStarted(c));
        assertTrue(chart.contains("CD-1002 跨中应变-1"));
        assertFalse(chart.contains("CD-1001"));
    }

    @Test
    public void checkpointSearchAndDrillDownLevels() throws Exception {
        ProjectOverviewActivity o = overview(0);
        CheckPointActivity c = checkpoints(o, R.id.txt_num_checkpoint);
        ListView lv = c.findViewById(R.id.list_check_point);
        EditText input = c.findViewById(R.id.navbar_search_input);
        c.findViewById(R.id.navbar_search).performClick();
        input.setText("温度");
        assertEquals("桥墩温度-1;", rows(lv, R.id.txt_name));
        input.setText("无此测点");
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals("无搜索结果", text(c, R.id.error_view_tips));
        c.findViewById(R.id.navbar_search).performClick();
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals("跨中挠度-1;跨中应变-1;桥墩温度-1;", rows(lv, R.id.txt_name));

        c = checkpoints(o, R.id.txt_num_section);
        lv = c.findViewById(R.id.list_check_point);
        assertEquals("1#跨中截面;2#桥墩截面;", rows(lv, R.id.txt_name));
        // Search is hidden at section level. It appears once a section is opened and its
        // checkpoints are listed.
        assertEquals(View.GONE, c.findViewById(R.id.navbar_search).getVisibility());
        lv.getAdapter().getView(0, null, lv).performClick();
        assertEquals("跨中挠度-1;跨中应变-1;", rows(lv, R.id.txt_name));
        assertEquals(View.VISIBLE, c.findViewById(R.id.navbar_search).getVisibility());
        c.findViewById(R.id.navbar_search).performClick();
        ((EditText) c.findViewById(R.id.navbar_search_input)).setText("应变");
        assertEquals("跨中应变-1;", rows(lv, R.id.txt_name));
        // navbar_back first steps up one level inside the same screen. The screen finishes only
        // when back is pressed at the top level.
        c.findViewById(R.id.navbar_back).performClick();
        assertEquals("1#跨中截面;2#桥墩截面;", rows(lv, R.id.txt_name));
        assertFalse(c.isFinishing());
        // Fetches project 1's base data with the saved access token and adds a third section that
        // has no checkpoints. Feeding it to the response handler grows the list to three sections.
        JSONObject data = new JSONObject(http("GET", "api/v2/project/1/baseData",
                BelrobexDB.getInstance(app).getToken().getAccessToken(), null));
        data.getJSONArray("sections").put(new JSONObject().put("gcxmbh", "1").put("jmbh", "103").put("jmmc", "3#截面"));
        c.onResponse(data.toString(), 200, 203);
        // Opening the empty third section hides the list instead of showing rows.
        lv.getAdapter().getView(2, null, lv).performClick();
        assertEquals(View.GONE, lv.getVisibility());
        c.findViewById(R.id.navbar_back).performClick();
        assertEquals(View.VISIBLE, lv.getVisibility());
        assertEquals("1#跨中截面;2#桥墩截面;3#截面;", rows(lv, R.id.txt_name));
        lv.getAdapter().getView(1, null, lv).performClick();
        assertEquals("桥墩温度-1;", rows(lv, R.id.txt_name));
        lv.getAdapter().getView(0, null, lv).performClick();
        assertTrue(page(nextStarted(c)).contains("CD-1003 桥墩温度-1"));
        // Two backs are needed: from checkpoints up to sections, then out of the screen.
        c.findViewById(R.id.navbar_back).performClick();
        c.findViewById(R.id.navbar_back).performClick();
        assertTrue(c.isFinishing());

        // The type level works like the section level: one back returns to the type list, and the
        // next finishes the screen.
        c = checkpoints(o, R.id.txt_num_type);
        lv = c.findViewById(R.id.list_check_point);
        assertEquals("挠度;应变;温度;", rows(lv, R.id.txt_name));
        lv.getAdapter().getView(1, null, lv).performClick();
        assertEquals("跨中应变-1;", rows(lv, R.id.txt_name));
        c.findViewById(R.id.navbar_back).performClick();
        assertEquals("挠度;应变;温度;", rows(lv, R.id.txt_name));
        assertFalse(c.isFinishing());
        c.findViewById(R.id.navbar_back).performClick();
        assertTrue(c.isFinishing());
    }

    /**
     * Opens transport status from the overview and waits until the pager's adapter is set.
     */
    private static MonitorStatusActivity transport(ProjectOverviewActivity o) throws Exception {
        MonitorStatusActivity m = Robolectric.buildActivity(MonitorStatusActivity.class,
                click(o, o.findViewById(R.id.fun_transport_status))).setup().get();
        ViewPager pager = m.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        return m;
    }

    /**
     * Joins the three tab titles with spaces, for example "全部(3) 正常(2) 异常(1)": all, normal and
     * abnormal with their counts.
     */
    private static String tabs(MonitorStatusActivity m) {
        TabLayout t = m.findViewById(R.id.tab_bar);
        return t.getTabAt(0).getText() + " " + t.getTabAt(1).getText() + " " + t.getTabAt(2).getText();
    }

    /**
     * The idle lets the selected page be created. Its fragment is then found by the tag
     * FragmentPagerAdapter gives it, "android:switcher:<pager id>:<position>".
     */
    private static MonitorListFragment tab(MonitorStatusActivity m, int position) {
        ((ViewPager) m.findViewById(R.id.view_pager)).setCurrentItem(position);
        idle();
        return (MonitorListFragment) m.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position);
    }

    /**
     * Returns "" when the list is hidden, so an empty tab reads as an empty string.
     */
    private static String names(MonitorStatusActivity m, int position) {
        ListView lv = tab(m, position).getView().findViewById(R.id.lv_monitor_status);
        return lv.getVisibility() == View.VISIBLE ? rows(lv, R.id.tv_checkpoint_name) : "";
    }

    /** Opens the filter dialog, picks the sort and the checked types, and confirms. */
    private static void filter(MonitorStatusActivity m, int sort, boolean... types) {
        m.findViewById(R.id.navbar_search).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((RadioButton) ((RadioGroup) d.findViewById(R.id.radio_buttons)).getChildAt(sort)).setChecked(true);
        LinearLayout boxes = d.findViewById(R.id.check_boxes);
        assertEquals(types.length, boxes.getChildCount());
        for (int k = 0; k < types.length; k++) {
            ((CheckBox) boxes.getChildAt(k)).setChecked(types[k]);
        }
        d.findViewById(R.id.btn_positive).performClick();
        // Confirming must close the dialog.
        assertFalse(d.isShowing());
    }

    private static boolean filtered(MonitorStatusActivity m) {
        // Reads the search button's background resource to tell whether a type filter is active.
        // Any other icon fails the test.
        int icon = shadowOf(m.findViewById(R.id.navbar_search).getBackground()).getCreatedFromResId();
        assertTrue(icon == R.drawable.icon_filter || icon == R.drawable.icon_filter_filtered);
        return icon == R.drawable.icon_filter_filtered;
    }

    @Test
    public void transportStatusSplitsAndOpensChart() throws Exception {
        MonitorStatusActivity m = transport(overview(0));
        assertTrue(server.requests().contains("GET /api/v2/project/1/checkpoint"));
        // Project 1 has three checkpoints, two normal and one abnormal, and tab 2 lists only the
        // abnormal one.
        assertEquals("全部(3) 正常(2) 异常(1)", tabs(m));
        assertEquals("桥墩温度-1;", names(m, 2));
        ListView lv = tab(m, 0).getView().findViewById(R.id.lv_monitor_status);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("跨中挠度-1", text(row, R.id.tv_checkpoint_name));
        assertEquals("正常", text(row, R.id.tv_checkpoint_transport_status));
        // The row's check_info view, not the row itself, opens the chart for that checkpoint.
        row.findViewById(R.id.check_info).performClick();
        String chart = page(nextStarted(m));
        assertTrue(chart.contains("CD-1001 跨中挠度-1"));
        assertFalse(chart.contains("CD-1002"));

        // A second screen is built from the same intent and recreated. After recreate, the pager
        // needs its adapter again before the abnormal tab can be read.
        ActivityController<MonitorStatusActivity> rotated = Robolectric.buildActivity(MonitorStatusActivity.class,
                m.getIntent()).setup();
        waitFor(() -> "桥墩温度-1;".equals(names(rotated.get(), 2)));
        rotated.recreate();
        waitFor(() -> ((ViewPager) rotated.get().findViewById(R.id.view_pager)).getAdapter() != null);
        waitFor(() -> "桥墩温度-1;".equals(names(rotated.get(), 2)));
    }

    @Test
    public void transportSortFilterAndRefreshKeepsFilter() throws Exception {
        MonitorStatusActivity m = transport(overview(1));
        assertEquals("全部(2) 正常(1) 异常(1)", tabs(m));
        assertEquals("拱腰温度-1;拱顶裂缝-1;", names(m, 0));
        assertFalse(filtered(m));

        // Sort option 1 with both types checked reverses the order, but the icon stays unfiltered.
        // It changes only once a type is unchecked, as the next call shows.
        filter(m, 1, true, true);
        assertEquals("拱顶裂缝-1;拱腰温度-1;", names(m, 0));
        assertFalse(filtered(m));
        // Unchecking the first type leaves one checkpoint, and the tab counts follow the filter.
        filter(m, 0, false, true);
        assertTrue(filtered(m));
        assertEquals("全部(1) 正常(1) 异常(0)", tabs(m));
        assertEquals("拱腰温度-1;", names(m, 0));
        assertEquals("", names(m, 2));

        // The request count taken before the refresh shows the refresh's request is the very next
        // one. The filter still applies to the reloaded data.
        int before = server.requests().size();
        tab(m, 0).onRefresh();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("GET /api/v2/project/2/checkpoint", server.requests().get(before));
        assertEquals("全部(1) 正常(1) 异常(0)", tabs(m));
        assertEquals("拱腰温度-1;", names(m, 0));

        // With no type checked the icon resets to unfiltered, yet every tab is empty and shows the
        // no-transport tip.
        filter(m, 0, false, false);
        assertFalse(filtered(m));
        assertEquals("全部(0) 正常(0) 异常(0)", tabs(m));
        assertEquals("", names(m, 0));
        assertEquals("无传输状态", text(tab(m, 0).getView(), R.id.error_view_tips));
    }
}
