/*
 * ButterKnife view binding for LoginActivity: the constructor finds the username field, password
 * field and terms checkbox by id in the given root view and assigns them to the activity's fields,
 * and unbind() sets all three fields and the stored target to null.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target) {
        // Without an explicit root the window's decor view is searched, so setContentView must
        // have run first, as LoginActivity.onCreate does before ButterKnife.bind.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws when an id is missing from the layout or its view has a
        // different type.
        target.mUsernameTxt = Utils.findRequiredViewAsType(source, R.id.edt_user_mail, "field 'mUsernameTxt'", EditText.class);
        target.mPasswordTxt = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'mPasswordTxt'", EditText.class);
        target.mGrantLaw = Utils.findRequiredViewAsType(source, R.id.ckb_grant_law, "field 'mGrantLaw'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoginActivity target = this.target;
        // Unbinding twice throws, because the first call already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mUsernameTxt = null;
        target.mPasswordTxt = null;
        target.mGrantLaw = null;
    }
}
