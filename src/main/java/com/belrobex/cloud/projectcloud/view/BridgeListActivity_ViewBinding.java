/*
 * Binds BridgeListActivity's pager, tab layout and navbar fields by id from a root view and
 * releases them on unbind. The pager is looked up as NoScrollViewPager, so the layout must supply
 * that type. A missing or mismatched view makes the constructor throw.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.viewpager.NoScrollViewPager;

public class BridgeListActivity_ViewBinding implements Unbinder {
  private BridgeListActivity target;

  @UiThread
  public BridgeListActivity_ViewBinding(BridgeListActivity target) {
    // Searching from the decor view covers every view in the activity's window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BridgeListActivity_ViewBinding(BridgeListActivity target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.project_view_pager, "field 'viewPager'", NoScrollViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.project_tab_bar, "field 'tabLayout'", TabLayout.class);
    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BridgeListActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.navbar = null;
  }
}
