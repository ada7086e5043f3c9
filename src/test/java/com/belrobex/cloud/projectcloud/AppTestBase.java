package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrobex.cloud.projectcloud.application.ActivitiesManager;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.entity.Token;
import com.belrobex.cloud.projectcloud.view.HomeActivity;

import apphost.AppHost;
import butterknife.internal.DebouncingOnClickListener;
import cloudserver.CloudServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test on a fresh device (AppHost) against one in-process server replacement, with the
 * app's singletons reset so that no test sees another's database or screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static CloudServer server;
    protected Application app;

    @Before
    public void setUpDevice() throws Exception {
        app = AppHost.device();
        resetStatic(BelrobexDB.class, "belrobexDB");
        resetStatic(ActivitiesManager.class, "activitiesManager");
        // ButterKnife's static click guard stays off if a test ends before its re-enabling post
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        clicks.setBoolean(null, true);
        if (server == null) {
            server = CloudServer.start(0);
        }
    }

    protected static void resetStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The saved server as SetServerActivity stores it, in the bare host form that web links need.
     */
    protected String saveServer() {
        String url = server.baseUrl().substring(0, server.baseUrl().length() - 1);
        app.getSharedPreferences("server", 0).edit().putString("server", url).commit();
        return url;
    }

    /**
     * What a successful login leaves behind (LoginActivity's own job is tested on its own): the
     * saved server, the user and the token from the server replacement.
     */
    protected String login(String user, String password) throws Exception {
        saveServer();
        JSONObject answer = new JSONObject(http("POST", "api/oauth2/token", null,
                "username=" + user + "&password=" + password + "&grant_type=password"));
        Token token = new Token();
        token.setUsername(user);
        token.setAccessToken(answer.getString("access_token"));
        BelrobexDB.getInstance(app).insertToken(token);
        app.getSharedPreferences("currentUser", 0).edit().putString("username", user)
                .putString("password", password).commit();
        return token.getAccessToken();
    }

    /**
     * Logs in as demo and opens HomeActivity, whose resume sets up the API client and Fresco.
     */
    protected HomeActivity home() throws Exception {
        login("demo", "demo123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        return home;
    }

    protected static String http(String method, String path, String token, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper deliver HTTP answers and tasks until the condition holds (10 s at most).
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean reached;
        while (!(reached = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("condition not reached in time", reached);
    }

    /**
     * The next screen the activity starts, waiting for it.
     */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
