/*
 * Robolectric tests for getting into the app: how the launch screen routes depending on the saved
 * server, the user, the network and the permissions; setting the server by typing it or scanning a
 * QR code; login checks; the home screen's entries and push tags; and how a rejected token sends
 * the open screens back to login. Tests drive real activities against the shared test server. Two
 * of them start their own HttpServer on a free port to serve a truncated or unexpected body. Views
 * are found by their visible text through click() and find(). Toasts are cleared before an action
 * so that a stale message cannot satisfy an assertion.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.entity.Env;
import com.belrobex.cloud.projectcloud.entity.Token;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.service.UpdateService;
import com.belrobex.cloud.projectcloud.push.PushRestartService;
import com.belrobex.cloud.projectcloud.view.AlarmActivity;
import com.belrobex.cloud.projectcloud.view.BridgeListActivity;
import com.belrobex.cloud.projectcloud.view.CameraListActivity;
import com.belrobex.cloud.projectcloud.view.ExpertListActivity;
import com.belrobex.cloud.projectcloud.view.HomeActivity;
import com.belrobex.cloud.projectcloud.view.LoadingActivity;
import com.belrobex.cloud.projectcloud.view.LoginActivity;
import com.belrobex.cloud.projectcloud.view.MonitorStatusActivity;
import com.belrobex.cloud.projectcloud.view.MoreActivity;
import com.belrobex.cloud.projectcloud.view.ReportProjectActivity;
import com.belrobex.cloud.projectcloud.view.ScanActivity;
import com.belrobex.cloud.projectcloud.view.SetServerActivity;
import com.sun.net.httpserver.HttpServer;

import cn.jpush.android.api.JPushInterface;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, set server, login, home, expired session. */
public class EntryJobsTest extends AppTestBase {

    /**
     * The four runtime permissions the tests deny or grant together; the expected request size and
     * the result arrays are both sized from this list.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    /**
     * Application startup must already have created notification channel "1", started
     * PushRestartService and initialised JPush. Then, after login(), the launch screen fetches
     * env, stores it in the database and opens home with its progress bar at 100.
     */
    @Test
    public void startWithSavedServerAndUserOpensHome() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("1"));
        assertEquals(PushRestartService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(JPushInterface.isInitialized());
        login("demo", "demo123");
        LoadingActivity loading = start();
        assertEquals(HomeActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
        assertEquals(100, ((ProgressBar) loading.findViewById(R.id.pgb_load)).getProgress());
        assertTrue(server.requests().contains("GET /api/v2/common/env"));
        Env env = BelrobexDB.getInstance(app).querryEnv(null, null).get(0);
        assertEquals("Belrobex", env.getCompany());
        assertEquals("http://127.0.0.1/", env.getCompanyWebsite());
    }

    @Test
    public void startRoutesWithoutUserUnreachableServerOrNetwork() throws Exception {
        // Three routes in turn: a saved server with no user leads to login with a toast; an
        // unreachable server leads to set-server; no network shows a retry dialog and starts
        // nothing.
        saveServer();
        LoadingActivity loading = start();
        assertEquals(LoginActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
        assertEquals("正在为您跳转至登陆界面", ShadowToast.getTextOfLatestToast());

        // Nothing is expected to listen on port 1 of localhost, so the env check fails and startup
        // goes to set-server.
        app.getSharedPreferences("server", 0).edit().putString("server", "http://127.0.0.1:1").commit();
        loading = start();
        assertEquals(SetServerActivity.class.getName(), nextStarted(loading).getComponent().getClassName());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the shadow ConnectivityManager report that there is no
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);
        loading = start();
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前无网络,确保网络畅通后重试!", shadowOf(retry).getMessage().toString());
        assertNull(shadowOf(loading).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(network);
        // The server is saved again because the previous step overwrote it with the unreachable
        // one; retrying then reaches login.
        saveServer();
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
    }

    @Test
    public void requestWhoseBodyBreaksOffEndsInOnError() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            // Announces a 100-byte body but writes only 8 bytes and closes, so reading the body
            // fails partway through.
            ex.sendResponseHeaders(200, 100);
            ex.getResponseBody().write("{\"state\"".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        other.start();
        // A one-element array lets the anonymous callback record its outcome for the waiting test
        // thread.
        String[] outcome = new String[1];
        try {
            UpdateService update = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + other.getAddress().getPort() + "/")
                    .build().create(UpdateService.class);
            // APICall must report the broken read through onError with the same request code 7,
            // never through onResponse.
            new APICall<ResponseBody>().request(update.getInstallFile("app.apk"), 7, new LWRetrofitCallback() {
                public void onResponse(String json, int responseCode, int requestCode) {
                    outcome[0] = "response " + json;
                }

                public void onError(String errorMsg, int requestCode) {
                    outcome[0] = "error " + requestCode;
                }
            });
            waitFor(() -> outcome[0] != null);
        } finally {
            other.stop(0);
        }
        assertEquals("error 7", outcome[0]);
    }

    @Test
    public void startAsksForMissingPermissions() throws Exception {
        // With all four permissions denied, start() must request exactly those four.
        shadowOf(app).denyPermissions(PERMISSIONS);
        LoadingActivity loading = start();
        ShadowActivity.PermissionsRequest asked = shadowOf(loading).getLastRequestedPermission();
        assertEquals(PERMISSIONS.length, asked.requestedPermissions.length);
        // Discards any activity started before the answer, so the next check sees only what
        // follows the grant.
        shadowOf(loading).getNextStartedActivity();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Reporting every permission as granted lets startup continue; no server is saved, so it
        // goes to set-server.
        loading.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results(asked, PackageManager.PERMISSION_GRANTED));
        assertEquals(SetServerActivity.class.getName(), nextStarted(loading).getComponent().getClassName());

        shadowOf(app).denyPermissions(PERMISSIONS);
        loading = start();
        asked = shadowOf(loading).getLastRequestedPermission();
        // Reporting every permission as denied shows a dialog whose positive button opens this
        // app's details page in system settings.
        loading.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results(asked, PackageManager.PERMISSION_DENIED));
        idle();
        MaterialDialog settings = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("前往设置", settings.getActionButton(DialogAction.POSITIVE).getText().toString());
        settings.getActionButton(DialogAction.POSITIVE).performClick();
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }

    @Test
    public void setServerThenLoginOpensHome() throws Exception {
        // A valid server typed and confirmed is saved under "server", its env is stored with state
        // "1", login starts and set-server finishes.
        SetServerActivity set = Robolectric.buildActivity(SetServerActivity.class).setup().get();
        ((EditText) set.findViewById(R.id.edt_server)).setText(server.baseUrl());
        click(set, "确定");
        Intent toLogin = nextStarted(set);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(set.isFinishing());
        assertEquals(server.baseUrl(), app.getSharedPreferences("server", 0).getString("server", ""));
        assertEquals("1", BelrobexDB.getInstance(app).querryEnv(null, null).get(0).getState());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.edt_user_mail)).setText("demo");
        ((EditText) login.findViewById(R.id.edt_password)).setText("demo123");
        // Login posts to the OAuth2 token endpoint and stores the token and user name. The stored
        // user info keeps an empty password, while the "currentUser" preferences keep the typed
        // one. The server's tags for this user then include user_demo.
        click(login, "登录");
        assertEquals(HomeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(server.requests().contains("POST /api/oauth2/token"));
        Token token = BelrobexDB.getInstance(app).getToken();
        assertEquals("demo", token.getUsername());
        assertEquals("demo", BelrobexDB.getInstance(app).getUserName());
        assertEquals("", BelrobexDB.getInstance(app).getUserInfo().getPassword());
        assertEquals("demo123", app.getSharedPreferences("currentUser", 0).getString("password", ""));
        assertTrue(http("GET", "api/v2/push-admin/tags", token.getAccessToken(), null).contains("user_demo"));

        // With a server already saved, confirming goes straight to login without any request; the
        // sleep and idle give a late response the chance to start a second screen, which must not
        // happen.
        SetServerActivity again = Robolectric.buildActivity(SetServerActivity.class).setup().get();
        int served = server.requests().size();
        click(again, "确定");
        assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(300);
        idle();
        assertNull(shadowOf(again).getNextStartedActivity());
        assertEquals(served, server.requests().size());
    }

    @Test
    public void setServerRejectsEmptyBadUnreachableWrongStateAndRefusedUrl() throws Exception {
        SetServerActivity set = Robolectric.buildActivity(SetServerActivity.class).setup().get();
        EditText field = set.findViewById(R.id.edt_server);
        click(set, "确定");
        assertEquals("服务器地址不能为空!", ShadowToast.getTextOfLatestToast());
        field.setText("本地服务器");
        click(set, "确定");
        idle();
        assertEquals("服务器地址解析失败", ShadowToast.getTextOfLatestToast());

        field.setText("127.0.0.1:1/");
        // Toasts are cleared before each attempt so that waitFor matches only a toast from this
        // attempt.
        ShadowToast.reset();
        click(set, "确定");
        assertEquals("http://127.0.0.1:1/", field.getText().toString());
        waitFor(() -> "服务器地址不正确".equals(ShadowToast.getTextOfLatestToast()));

        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", ex -> {
            // The body is well-formed env JSON, but its state "0" makes a reachable server still
            // count as wrong.
            byte[] body = "{\"state\":\"0\",\"company\":\"x\",\"systemName\":\"x\",\"systemTime\":\"x\",\"companyWebsite\":\"x\"}"
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            field.setText("http://127.0.0.1:" + other.getAddress().getPort() + "/");
            ShadowToast.reset();
            click(set, "确定");
            waitFor(() -> "服务器地址不正确".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            other.stop(0);
        }
        // None of the rejected attempts started a screen, saved the server or stored env rows.
        assertNull(shadowOf(set).getNextStartedActivity());
        assertEquals("", app.getSharedPreferences("server", 0).getString("server", ""));
        assertTrue(BelrobexDB.getInstance(app).querryEnv(null, null).isEmpty());

        // A URL the pattern takes but Retrofit refuses (no trailing "/") leaves the button working.
        field.setText(server.baseUrl() + "api");
        ShadowToast.reset();
        click(set, "确定");
        waitFor(() -> "服务器地址解析失败".equals(ShadowToast.getTextOfLatestToast()));
        field.setText(server.baseUrl());
        click(set, "确定");
        // Once the address is valid, the same button reaches login.
        assertEquals(LoginActivity.class.getName(), nextStarted(set).getComponent().getClassName());
    }

    @Test
    public void setServerScansQrCode() throws Exception {
        SetServerActivity set = Robolectric.buildActivity(SetServerActivity.class).setup().get();
        // The scan button starts ScanActivity. An OK result holding a URL fills the field, while
        // one holding other text only toasts and keeps the previous address.
        click(set, "扫码");
        Intent scan = shadowOf(set).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        shadowOf(set).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "http://192.168.1.5:8080/"));
        assertEquals("http://192.168.1.5:8080/", ((EditText) set.findViewById(R.id.edt_server)).getText().toString());
        shadowOf(set).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "不是地址"));
        assertEquals("无效的服务器地址", ShadowToast.getTextOfLatestToast());
        assertEquals("http://192.168.1.5:8080/", ((EditText) set.findViewById(R.id.edt_server)).getText().toString());
    }

    @Test
    public void loginChecksTermsInputAndPassword() throws Exception {
        saveServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox terms = login.findViewById(R.id.ckb_grant_law);
        click(login, "《服务条款》");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.fuwutiaokuan), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(terms.isChecked());
        ((EditText) login.findViewById(R.id.edt_user_mail)).setText("demo");
        ((EditText) login.findViewById(R.id.edt_password)).setText("demo123");
        assertEquals("请仔细阅读服务条款并同意", tipAfterLogin(login));
        click(login, "《服务条款》");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(terms.isChecked());

        ((EditText) login.findViewById(R.id.edt_user_mail)).setText("");
        assertEquals("请填写登录用户名", tipAfterLogin(login));
        ((EditText) login.findViewById(R.id.edt_user_mail)).setText("demo");
        ((EditText) login.findViewById(R.id.edt_password)).setText("");
        assertEquals("请填写登录密码", tipAfterLogin(login));
        ((EditText) login.findViewById(R.id.edt_password)).setText("wrong");
        // A wrong password is sent to the server, so the failure toast arrives asynchronously; no
        // token is stored and no screen starts.
        ShadowToast.reset();
        click(login, "登录");
        waitFor(() -> "登录失败,请检查账户或密码是否正确".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(BelrobexDB.getInstance(app).getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginOpensSetServerAndDoubleBackFinishesAll() throws Exception {
        // Without a saved server, login opens set-server at once, and a login attempt toasts about
        // the server address.
        LoginActivity noServer = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(SetServerActivity.class.getName(), shadowOf(noServer).getNextStartedActivity().getComponent().getClassName());
        ((EditText) noServer.findViewById(R.id.edt_user_mail)).setText("demo");
        ((EditText) noServer.findViewById(R.id.edt_password)).setText("demo123");
        assertEquals("服务器地址出错,请重新设置", tipAfterLogin(noServer));
        saveServer();
        // This set-server screen stays open to show that the double back press finishes other
        // screens too.
        SetServerActivity set = Robolectric.buildActivity(SetServerActivity.class).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The set-server link starts set-server and finishes login.
        click(login, "设置服务器");
        assertEquals(SetServerActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first back press only toasts; the second finishes this login and the separate
        // set-server screen.
        login.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(set.isFinishing());
        login.onBackPressed();
        assertTrue(set.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void homeEntriesOpenScreensAndTagsReachPush() throws Exception {
        // Clearing the JPush tags first means the wait proves that home set them again from the
        // push-admin tags request.
        JPushInterface.setTags(app, 0, null);
        HomeActivity home = home();
        waitFor(() -> JPushInterface.getCurrentTags().contains("user_demo"));
        assertTrue(server.requests().contains("GET /api/v2/push-admin/tags"));
        // The two arrays run in parallel: entry i must start screen i; idle() after each click
        // lets the started screen settle before the next click.
        int[] ids = {R.id.to_project_overview, R.id.to_expert, R.id.to_setting, R.id.to_alarm_list, R.id.to_video_list, R.id.to_report_list};
        Class<?>[] screens = {BridgeListActivity.class, ExpertListActivity.class, MoreActivity.class, AlarmActivity.class,
                CameraListActivity.class, ReportProjectActivity.class};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
            idle();
        }
    }

    @Test
    public void homeWithoutTokenOpensLogin() throws Exception {
        saveServer();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void rejectedTokenShowsDialogAndReturnsToLogin() throws Exception {
        // The reports screen makes requests with a token the server rejects. The expiry dialog's
        // positive button then deletes the token, finishes both home and reports, and starts login
        // from reports.
        HomeActivity home = homeWithRejectedToken();
        home.findViewById(R.id.to_report_list).performClick();
        ReportProjectActivity reports = Robolectric.buildActivity(ReportProjectActivity.class, nextStarted(home)).setup().get();
        idle();
        waitFor(EntryJobsTest::expiredDialogShown);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(BelrobexDB.getInstance(app).getToken());
        assertTrue(home.isFinishing());
        assertTrue(reports.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(reports).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectedTokenOnTransportStatusShowsDialog() throws Exception {
        // The monitoring status screen for project 1 must show the same expiry dialog.
        homeWithRejectedToken();
        Robolectric.buildActivity(MonitorStatusActivity.class,
                new Intent(app, MonitorStatusActivity.class).putExtra("gcxmbh", "1")).setup();
        waitFor(EntryJobsTest::expiredDialogShown);
    }

    /**
     * Logs in, then stores a token whose access token the server did not issue, so the screens
     * opened next send a token that is rejected.
     */
    private HomeActivity homeWithRejectedToken() throws Exception {
        login("demo", "demo123");
        Token bad = new Token();
        bad.setUsername("demo");
        bad.setAccessToken("no-longer-valid");
        BelrobexDB.getInstance(app).insertToken(bad);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * String.valueOf turns a null content text into "null", so the check simply fails instead of
     * throwing.
     */
    private static boolean expiredDialogShown() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "登录信息失效，请前往登录页面重新登录".equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
    }

    /**
     * Builds LoadingActivity with the package's launch intent, as the launcher would start it.
     */
    private LoadingActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
    }

    /**
     * Gives the same result for every permission asked, in an array as long as the request.
     */
    private static int[] results(ShadowActivity.PermissionsRequest asked, int result) {
        int[] out = new int[asked.requestedPermissions.length];
        Arrays.fill(out, result);
        return out;
    }

    /**
     * Returns the toast from this login attempt only, or null if the attempt showed none.
     */
    private static String tipAfterLogin(LoginActivity login) {
        ShadowToast.reset();
        click(login, "登录");
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the visible view showing this text, as the user taps it. */
    private static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no view " + text, view);
        view.performClick();
    }

    /**
     * Depth-first search returning the first TextView, including Buttons and CheckBoxes, whose
     * text matches exactly and which is itself visible; the visibility of its parents is not
     * checked.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
