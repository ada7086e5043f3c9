/*
 * Robolectric tests of the app's push handling. They cover tag sync after reaching the home
 * screen, the restart service resuming stopped push, and how Xiaomi push receiver broadcasts
 * become timestamped lines in LoadingActivity.loglist and entries under the push log tag. The
 * static loglist is shared across tests, so it is cleared before each test and again after. After
 * each test the application's main activity reference is also reset to null. Receiver tests
 * broadcast an intent carrying the message extra through the app, then call idle before asserting.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import com.belrobex.cloud.projectcloud.application.BelrobexApplication;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.push.PushRestartService;
import com.belrobex.cloud.projectcloud.view.LoadingActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import cn.jpush.android.api.JPushInterface;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class PushTest extends AppTestBase {

    /**
     * Regex for the timestamp prefix each log line starts with: MM-dd, a space, HH:mm:ss, then an
     * optional space; for example "05-31 08:00:00 Register push success" matches DATE followed by
     * the quoted text.
     */
    private static final String DATE = "\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d ?";

    @Before
    public void clearLog() {
        // Clearing here and in forgetLoading keeps lines from one test out of another's exact size
        // checks on the static list.
        LoadingActivity.loglist.clear();
    }

    @After
    public void forgetLoading() {
        BelrobexApplication.setMainActivity(null);
        LoadingActivity.loglist.clear();
    }

    @Test
    public void homeHandsServerTagsToPush() throws Exception {
        // Tags are emptied first, so the later equality can only pass once home() has led to a
        // fresh setTags call.
        JPushInterface.setTags(app, 0, null);
        home();
        // The server's tag list, read with the stored access token, is the expected set; the
        // pushed tags must equal it exactly, in any order, not just include user_demo.
        JSONArray tags = new JSONArray(http("GET", "api/v2/push-admin/tags",
                BelrobexDB.getInstance(app).getToken().getAccessToken(), null));
        Set<String> expected = new HashSet<>();
        for (int i = 0; i < tags.length(); i++) {
            expected.add(tags.getString(i));
        }
        assertTrue(expected.contains("user_demo"));
        waitFor(() -> expected.equals(JPushInterface.getCurrentTags()));
    }

    @Test
    public void restartServiceResumesStoppedPush() {
        // Push is stopped first so the assertion proves the service's start command resumed it;
        // startCommand(0, 1) passes no flags and start id 1.
        JPushInterface.stopPush(app);
        Robolectric.buildService(PushRestartService.class).create().startCommand(0, 1);
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void passThroughMessageLogsLineAndRefreshesLoadingLog() {
        showLoading();
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.TYPE_PASS_THROUGH, message("hello"));
        // Exactly one line proves the passthrough message was logged once, not once per receiver
        // path.
        assertEquals(1, LoadingActivity.loglist.size());
        assertTrue(LoadingActivity.loglist.get(0), LoadingActivity.loglist.get(0)
                .matches(DATE + "Receive a passthrough message\\. Content is hello"));
        // The newest push-log entry must be the loglist line followed by two newlines, which ties
        // the loading screen's log output to the list.
        List<ShadowLog.LogItem> shown = ShadowLog.getLogsForTag("Belrobex push log");
        assertEquals(LoadingActivity.loglist.get(0) + "\n\n", shown.get(shown.size() - 1).msg);
    }

    @Test
    public void eachReceiverCallbackAddsItsLineAtTheHead() {
        showLoading();
        // Listed in delivery order; the last command is unknown, so its reason "odd one" must be
        // logged verbatim.
        String[] expected = {
                "Arrived a notification message, content is a",
                "Click a notification, content is c",
                "Register push success",
                "Register push fail",
                "Set alias boss success",
                "Set alias fail for taken",
                "Set accept time 08:00 - 20:00 success",
                "odd one",
        };
        // Type 0 makes deliver omit EXTRA_TYPE, as the arrived and error actions carry no type.
        deliver(PushMessageReceiver.ACTION_MESSAGE_ARRIVED, 0, message("a"));
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.TYPE_NOTIFICATION_CLICKED, message("c"));
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.TYPE_COMMAND_RESULT, command("register", 0, null, "reg1"));
        deliver(PushMessageReceiver.ACTION_ERROR, 0, command("register", 70000001, "net"));
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.TYPE_COMMAND_RESULT, command("set-alias", 0, null, "boss"));
        deliver(PushMessageReceiver.ACTION_ERROR, 0, command("set-alias", 1, "taken", "boss"));
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.TYPE_COMMAND_RESULT, command("accept-time", 0, null, "08:00", "20:00"));
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.TYPE_COMMAND_RESULT, command("odd", 0, "odd one"));
        // The list holds eight lines, the newest first, so expected[i] is checked against entry
        // length-1-i; the first delivery, i = 0, must sit at index 7.
        assertEquals(expected.length, LoadingActivity.loglist.size());
        for (int i = 0; i < expected.length; i++) {
            String line = LoadingActivity.loglist.get(expected.length - 1 - i);
            // Pattern.quote keeps characters such as the dots and colons in the texts from acting
            // as regex syntax.
            assertTrue(line, line.matches(DATE + java.util.regex.Pattern.quote(expected[i])));
        }
        // Cleared so only the entry written by the next broadcast is counted.
        ShadowLog.clear();
        // A TYPE_REGISTER_RESULT broadcast must add no loglist line but must write exactly one
        // push-log entry.
        deliver(PushMessageReceiver.ACTION_RECEIVE_MESSAGE, PushMessageReceiver.TYPE_REGISTER_RESULT, command("register", 0, null, "reg1"));
        assertEquals(expected.length, LoadingActivity.loglist.size());
        assertEquals(1, ShadowLog.getLogsForTag("Belrobex push log").size());
    }

    private void showLoading() {
        // setup runs the activity through create, start and resume; ShadowLog is cleared
        // afterwards so startup output does not count in later log assertions.
        Robolectric.buildActivity(LoadingActivity.class).setup();
        ShadowLog.clear();
    }

    private void deliver(String action, int type, Serializable message) {
        // Both MiPushMessage and MiPushCommandMessage go in as the same Serializable extra; the
        // receiver tells them apart by action and type.
        Intent intent = new Intent(action).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        if (type != 0) {
            intent.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
        }
        app.sendBroadcast(intent);
        idle();
    }

    private static MiPushMessage message(String content) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        // Notified is set so arrived and clicked notifications carry a message that was shown to
        // the user.
        message.setNotified(true);
        return message;
    }

    private static MiPushCommandMessage command(String name, long code, String reason, String... args) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand(name);
        message.setResultCode(code);
        message.setReason(reason);
        // An empty varargs call yields an empty argument list, not null, as with the register
        // error.
        message.setCommandArguments(Arrays.asList(args));
        return message;
    }
}
