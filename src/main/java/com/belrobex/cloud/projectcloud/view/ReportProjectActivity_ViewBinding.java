/*
 * Looks up the list, error view and navigation bar of ReportProjectActivity by id and assigns them
 * to its package-visible fields. unbind clears those fields again, and a second unbind throws.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

public class ReportProjectActivity_ViewBinding implements Unbinder {
  private ReportProjectActivity target;

  @UiThread
  public ReportProjectActivity_ViewBinding(ReportProjectActivity target) {
    // Uses the window's decor view as the root, so the lookup covers the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportProjectActivity_ViewBinding(ReportProjectActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, and the
    // quoted text names the field in that failure.
    target.lv = Utils.findRequiredViewAsType(source, R.id.list_report, "field 'lv'", ListView.class);
    target.noDataTipControl = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'noDataTipControl'", ErrorView.class);
    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportProjectActivity target = this.target;
    // Clearing target first makes a second unbind fail with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lv = null;
    target.noDataTipControl = null;
    target.navbar = null;
  }
}
