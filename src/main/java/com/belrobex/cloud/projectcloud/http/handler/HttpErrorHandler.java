/*
 * Reacts to a lost login with a dialog that back presses and outside touches cannot close. Its
 * single button deletes the stored token, finishes the tracked activities and opens the login
 * screen.
 */
package com.belrobex.cloud.projectcloud.http.handler;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.application.ActivitiesManager;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.view.LoginActivity;

import org.jetbrains.annotations.NotNull;

public class HttpErrorHandler {

    public static void error401(@NotNull Context context) {

        // The Context must be able to show a dialog, such as an Activity. The dialog closes only
        // through its positive button.
        new MaterialDialog.Builder(context)
                .title("提示")
                .content("登录信息失效，请前往登录页面重新登录")
                .cancelable(false)
                .positiveText("前往登录")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The token is deleted before the login screen opens, so that screen
                        // starts without the old credentials. finishAll runs before startActivity,
                        // so the login activity started afterwards is not among those finished.
                        BelrobexDB.getInstance(context).deleteToken();
                        ActivitiesManager.getActivitiesManager().finishAll();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .build()
                .show();
    }

}
