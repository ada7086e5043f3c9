package com.belrobex.cloud.projectcloud.view.tiper;

import android.app.Activity;
import android.widget.Toast;

import com.belrobex.cloud.projectcloud.application.ActivitiesManager;

/**
 * Shows a short toast over the screen in front, from any thread.
 */
public class Tiper {

    public static void tip(String msg) {
        final Activity top = ActivitiesManager.getActivitiesManager().getTopActivity();
        // Before any screen is created there is nothing to show the tip on.
        if (top != null) {
            top.runOnUiThread(() -> Toast.makeText(top, msg, Toast.LENGTH_SHORT).show());
        }
    }
}
