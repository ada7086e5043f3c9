/*
 * Launches LoadingActivity through the app's launcher intent with no server address saved, and
 * checks that SetServerActivity is started next.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belrobex.cloud.projectcloud.view.LoadingActivity;
import com.belrobex.cloud.projectcloud.view.SetServerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void launcherWithoutSavedServerOpensSetServer() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        assertEquals(SetServerActivity.class.getName(), nextStarted(loading).getComponent().getClassName());
    }
}
