/*
 * Wires AlarmActivity's view pager, tab layout and navbar fields to views found by id, and clears
 * them again on unbind. The one-argument constructor searches the activity's whole window. A
 * missing or mistyped view makes binding throw, and unbind throws if the target was already
 * released.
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

public class AlarmActivity_ViewBinding implements Unbinder {
  private AlarmActivity target;

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AlarmActivity_ViewBinding(AlarmActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'tabLayout'", TabLayout.class);
    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlarmActivity target = this.target;
    // The target reference doubles as the bound flag: null means the bindings were cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.navbar = null;
  }
}
