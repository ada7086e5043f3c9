/*
 * Robolectric tests of the report screens against the test server. They cover browsing projects
 * and reports, creating a report through AddReportActivity, the order in which that screen
 * validates its fields, the empty-list tip and reload, and how the detail screen names a template.
 * The helpers act like a user: open checks that a started intent targets the expected screen
 * before building it, pick taps an item in the latest MaterialDialog, date confirms a
 * DatePickerDialog, and saveTip presses save and reads the toast. Steps that start background work
 * are followed by idle or waitFor before results are checked.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.view.AddReportActivity;
import com.belrobex.cloud.projectcloud.view.HomeActivity;
import com.belrobex.cloud.projectcloud.view.ReportDetailActivity;
import com.belrobex.cloud.projectcloud.view.ReportListActivity;
import com.belrobex.cloud.projectcloud.view.ReportPreviewActivity;
import com.belrobex.cloud.projectcloud.view.ReportProjectActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ReportTest extends AppTestBase {

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Failing here names a screen started with the wrong target instead of failing later on a
        // missing view.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static View row(ListView list, int i) throws Exception {
        // Row i is built straight from the adapter with no recycled view, so the ListView never
        // needs a layout pass.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > i);
        return list.getAdapter().getView(i, null, list);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        // Null for any other latest dialog, such as a DatePickerDialog, so callers can poll
        // without a ClassCastException.
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** Taps item index of the choice dialog once it shows. */
    private static void pick(int index) throws Exception {
        // The RecyclerView is measured and laid out at 1000 by 2000 so view holders exist;
        // findViewHolderForAdapterPosition returns null for a position with no laid-out holder.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().getItems() != null);
        RecyclerView items = dialog().getRecyclerView();
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        items.findViewHolderForAdapterPosition(index).itemView.performClick();
        idle();
    }

    /**
     * m is zero-based like Calendar.MONTH, so date(a, id, 2024, 4, 31) picks 31 May and the button
     * later reads "2024-5-31".
     */
    private static void date(Activity a, int button, int y, int m, int d) {
        a.findViewById(button).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(y, m, d);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void saveTip(Activity a, String tip) {
        // On the add screen navbar_search is the save button, and a failed check shows its reason
        // as a toast.
        a.findViewById(R.id.navbar_search).performClick();
        idle();
        assertEquals(tip, ShadowToast.getTextOfLatestToast());
    }

    private static String lastRequest() {
        // Requests are recorded as "METHOD path" strings, so the newest one shows which endpoint a
        // step hit.
        return server.requests().get(server.requests().size() - 1);
    }

    private static void createdDialog() throws Exception {
        // The save only counts as successful once the dialog's content is exactly the
        // report-created message.
        waitFor(() -> dialog() != null && dialog().getContentView() != null
                && "创建报告成功!".equals(dialog().getContentView().getText().toString()));
    }

    @Test
    public void createReportThenOpenItsDetailAndPreview() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.to_report_list).performClick();
        // Tapping the report entry on home opens the project list for reports; its first project
        // is checked before it is tapped.
        ReportProjectActivity projects = open(ReportProjectActivity.class, nextStarted(home));
        View first = row(projects.findViewById(R.id.list_report), 0);
        assertEquals("长江大桥健康监测", ((TextView) first.findViewById(R.id.txt_name)).getText().toString());
        first.performClick();
        ReportListActivity list = open(ReportListActivity.class, nextStarted(projects));
        ListView reports = list.findViewById(R.id.list_report);
        assertEquals("2024年4月监测报告", ((TextView) row(reports, 0).findViewById(R.id.txt_report_title)).getText().toString());

        list.findViewById(R.id.navbar_search).performClick();
        // The intent is kept so the add screen's result can later be fed back to this list.
        Intent addIntent = nextStarted(list);
        AddReportActivity add = open(AddReportActivity.class, addIntent);
        assertEquals("长江大桥健康监测", text(add, R.id.txt_project_name));
        add.findViewById(R.id.txt_report_template).performClick();
        pick(1);
        ((EditText) add.findViewById(R.id.edt_report_title)).setText("2024年5月监测报告");
        ((EditText) add.findViewById(R.id.et_note)).setText("五月例行");
        // Dates are set in order start then end, since an end date is checked against the start.
        date(add, R.id.btn_start_time, 2024, 4, 1);
        date(add, R.id.btn_end_time, 2024, 4, 31);
        add.findViewById(R.id.navbar_search).performClick();
        createdDialog();
        assertTrue(server.requests().contains("POST /api/v2/project/1/report"));
        // The negative action both dismisses the dialog and finishes the add screen with its
        // result.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(add.isFinishing());
        // Robolectric does not pass results between activities, so the add screen's code and
        // intent are handed to the list by hand; the list must then reload and show two reports,
        // newest first.
        shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> reports.getAdapter().getCount() == 2);
        View created = row(reports, 0);
        assertEquals("2024年5月监测报告", ((TextView) created.findViewById(R.id.txt_report_title)).getText().toString());

        created.performClick();
        ReportDetailActivity detail = open(ReportDetailActivity.class, nextStarted(list));
        // The template name arrives after a separate fetch, so the test waits for it before
        // reading the other fields.
        waitFor(() -> "季度监测报告".equals(text(detail, R.id.txt_report_template)));
        // Dates show without zero padding, matching the values the date helper set.
        assertEquals("长江大桥健康监测|2024年5月监测报告|2024-5-1|2024-5-31|五月例行", text(detail, R.id.txt_project_name) + "|"
                + text(detail, R.id.tv_report_name) + "|" + text(detail, R.id.tv_start_time) + "|"
                + text(detail, R.id.tv_end_time) + "|" + text(detail, R.id.et_note));
        detail.findViewById(R.id.navbar_search).performClick();
        ReportPreviewActivity preview = open(ReportPreviewActivity.class, nextStarted(detail));
        String url = shadowOf((WebView) preview.findViewById(R.id.web_report_preview)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(saveServer() + "/link?accessToken="));
        // Removing the server base leaves a relative path for http, and the fetched preview page
        // must contain the new title.
        assertTrue(http("GET", url.substring(server.baseUrl().length()), null, null).contains("2024年5月监测报告"));
    }

    @Test
    public void addReportChecksProjectTemplateTitleAndDatesInOrder() throws Exception {
        // The API client is set up with a login token directly, so the add screen runs without
        // going through home.
        APIRetrofit.init(server.baseUrl(), login("demo", "demo123"));
        AddReportActivity add = Robolectric.buildActivity(AddReportActivity.class).setup().get();
        // With no extras no project is preset, so the first missing field is the project.
        saveTip(add, "请选择工程项目");
        add.findViewById(R.id.txt_report_template).performClick();
        idle();
        // The template chooser refuses to open before a project is chosen, as templates are
        // fetched per project.
        assertEquals("请先选择工程项目", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.txt_project_name).performClick();
        pick(0);
        add.findViewById(R.id.txt_report_template).performClick();
        pick(1);
        saveTip(add, "报告标题为空");
        // Choosing another project must reset the template to its placeholder, so a template from
        // the old project cannot be saved with the new one.
        add.findViewById(R.id.txt_project_name).performClick();
        pick(1);
        assertEquals("青山隧道监测|选择报告模板", text(add, R.id.txt_project_name) + "|" + text(add, R.id.txt_report_template));
        add.findViewById(R.id.txt_report_template).performClick();
        pick(2);
        // The template list is fetched for project 2, the one just picked.
        assertEquals("GET /api/v2/project/2/reportTemplate", lastRequest());
        assertEquals("隧道专项报告", text(add, R.id.txt_report_template));
        ((EditText) add.findViewById(R.id.edt_report_title)).setText("隧道报告");
        saveTip(add, "请设置监测数据起止区间");

        // Uses the real clock; Calendar.add rolls over month and year ends, and today is formatted
        // as yyyy-MM-dd to match the toast.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().getTime());
        date(add, R.id.btn_end_time, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals("数据截止日期应小于" + today, ShadowToast.getTextOfLatestToast());
        // A rejected date leaves the button showing its placeholder, so save still reports the
        // range as unset.
        assertEquals("选择数据截止日期", text(add, R.id.btn_end_time));
        date(add, R.id.btn_start_time, tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
        assertEquals("数据开始日期应小于" + today, ShadowToast.getTextOfLatestToast());
        saveTip(add, "请设置监测数据起止区间");
        // Start 10 January then end 1 January: the end is refused because it is before the start.
        date(add, R.id.btn_start_time, 2024, 0, 10);
        date(add, R.id.btn_end_time, 2024, 0, 1);
        assertEquals("数据截止日期应大于数据开始日期", ShadowToast.getTextOfLatestToast());
        saveTip(add, "请设置监测数据起止区间");
        date(add, R.id.btn_start_time, 2024, 0, 1);
        date(add, R.id.btn_end_time, 2024, 0, 31);
        assertEquals("2024-1-1|2024-1-31", text(add, R.id.btn_start_time) + "|" + text(add, R.id.btn_end_time));
        add.findViewById(R.id.navbar_search).performClick();
        createdDialog();
        assertEquals("POST /api/v2/project/2/report", lastRequest());

        // gcxmbh and gcxmmc preset the project, so the first missing field becomes the template.
        AddReportActivity fixed = Robolectric.buildActivity(AddReportActivity.class,
                new Intent().putExtra("gcxmbh", "1").putExtra("gcxmmc", "长江大桥健康监测")).setup().get();
        saveTip(fixed, "请选择报告模板");
    }

    @Test
    public void emptyReportListShowsTipAndReloadsAfterCreate() throws Exception {
        String token = login("demo", "demo123");
        APIRetrofit.init(server.baseUrl(), token);
        ReportListActivity list = Robolectric.buildActivity(ReportListActivity.class,
                new Intent().putExtra("gcxmbh", "3").putExtra("gcxmmc", "东湖边坡监测")).setup().get();
        ListView reports = list.findViewById(R.id.list_report);
        // Project 3 has no reports, so the no-data view must appear with its tip while the list is
        // hidden.
        waitFor(() -> list.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("无监测报告", text(list, R.id.error_view_tips));
        assertEquals(View.GONE, reports.getVisibility());

        // Creates the report over HTTP with a form body and an empty bz, bypassing the add screen,
        // so only the list's reload is under test.
        http("POST", "api/v2/project/3/report", token, "bgmc=边坡月报&mbbh=1&kssj=2024-5-1&jssj=2024-5-31&bz=");
        list.findViewById(R.id.navbar_search).performClick();
        // RESULT_OK with flag "yes" stands for a successful add; the list must then refetch and
        // swap the tip back for the list.
        shadowOf(list).receiveResult(nextStarted(list), Activity.RESULT_OK, new Intent().putExtra("flag", "yes"));
        assertEquals("边坡月报", ((TextView) row(reports, 0).findViewById(R.id.txt_report_title)).getText().toString());
        assertEquals(View.VISIBLE, reports.getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void detailLooksUpTheTemplateNameAmongTheProjectTemplates() throws Exception {
        APIRetrofit.init(server.baseUrl(), login("demo", "demo123"));
        // mbbh is filled by format, so one report body serves both lookups.
        String report = "{\"bgbh\":\"2\",\"gcxmbh\":\"2\",\"bgmc\":\"2024年一季度报告\",\"mbbh\":\"%s\",\"kssj\":\"2024-1-1\","
                + "\"jssj\":\"2024-3-31\",\"bz\":\"\"}";
        ReportDetailActivity tunnel = Robolectric.buildActivity(ReportDetailActivity.class, new Intent().putExtra("gcxmbh", "2")
                .putExtra("gcxmmc", "青山隧道监测").putExtra("report", String.format(report, "3"))).setup().get();
        // Template 3 is among project 2's templates, so its name is shown.
        waitFor(() -> "隧道专项报告".equals(text(tunnel, R.id.txt_report_template)));
        ReportDetailActivity unknown = Robolectric.buildActivity(ReportDetailActivity.class, new Intent().putExtra("gcxmbh", "2")
                .putExtra("gcxmmc", "青山隧道监测").putExtra("report", String.format(report, "9"))).setup().get();
        // Template 9 is not found among the project's templates, so the raw id 9 is shown instead
        // of a name.
        waitFor(() -> "9".equals(text(unknown, R.id.txt_report_template)));
    }
}
