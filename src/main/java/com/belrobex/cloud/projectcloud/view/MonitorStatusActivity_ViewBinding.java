/*
 * Binds a MonitorStatusActivity's navbar, view pager and tab layout fields to views found by id
 * under a source view, and clears those fields again on unbind. The one-argument constructor uses
 * the window's decor view as that source.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

public class MonitorStatusActivity_ViewBinding implements Unbinder {
    private MonitorStatusActivity target;

    @UiThread
    public MonitorStatusActivity_ViewBinding(MonitorStatusActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MonitorStatusActivity_ViewBinding(MonitorStatusActivity target, View source) {
        this.target = target;

        // Each lookup fails if the id is absent or the view has another type; the quoted field
        // name appears in that error.
        target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'tabLayout'", TabLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MonitorStatusActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the target before clearing fields makes a second unbind call throw instead of
        // silently repeating.
        this.target = null;

        target.navbar = null;
        target.viewPager = null;
        target.tabLayout = null;
    }
}
