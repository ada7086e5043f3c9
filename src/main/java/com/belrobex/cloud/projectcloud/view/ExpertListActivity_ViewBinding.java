/*
 * ButterKnife binding for ExpertListActivity: it finds navbar, viewPager and tabLayout by id and
 * assigns them, using the window's decor view when no source view is given. Each lookup must find
 * a view of the stated type. unbind clears the three fields and the stored target.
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

public class ExpertListActivity_ViewBinding implements Unbinder {
  private ExpertListActivity target;

  @UiThread
  public ExpertListActivity_ViewBinding(ExpertListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExpertListActivity_ViewBinding(ExpertListActivity target, View source) {
    this.target = target;

    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_bar, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpertListActivity target = this.target;
    // A second unbind call throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navbar = null;
    target.viewPager = null;
    target.tabLayout = null;
  }
}
