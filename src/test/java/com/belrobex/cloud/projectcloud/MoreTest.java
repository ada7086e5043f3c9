/*
 * Drives the app from login through the home screen into the settings screen, and checks that
 * settings shows the user name typed at login and the version label.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.view.HomeActivity;
import com.belrobex.cloud.projectcloud.view.LoginActivity;
import com.belrobex.cloud.projectcloud.view.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreTest extends AppTestBase {

    @Test
    public void settingsShowLoggedInUserAndVersion() throws Exception {
        saveServer();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_user_mail)).setText("demo");
        ((EditText) login.findViewById(R.id.edt_password)).setText("demo123");
        // The login handler is called directly with a null view. The user name "demo" entered
        // above is the value the settings screen must show at the end.
        login.loginClicked(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, nextStarted(login)).setup().get();
        home.findViewById(R.id.to_setting).performClick();
        // Each screen is built from the intent the previous screen started, so settings receives
        // the same extras a real tap would give it.
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, nextStarted(home)).setup().get();
        assertEquals("demo", ((TextView) more.findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("V1.0.0", ((TextView) more.findViewById(R.id.version_info)).getText().toString());
    }
}
