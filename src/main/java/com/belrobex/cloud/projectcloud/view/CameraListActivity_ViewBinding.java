/*
 * Connects the four @BindView fields of CameraListActivity to their views in the layout and clears
 * them again on unbind. The one-argument constructor uses the window's decor view as the root for
 * the search.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

public class CameraListActivity_ViewBinding implements Unbinder {
  private CameraListActivity target;

  @UiThread
  public CameraListActivity_ViewBinding(CameraListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraListActivity_ViewBinding(CameraListActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has a
    // different type.
    target.lvCamera = Utils.findRequiredViewAsType(source, R.id.lv_cameras, "field 'lvCamera'", ListView.class);
    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
    target.noData = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'noData'", ErrorView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refresher, "field 'refreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second call to unbind throw.
    this.target = null;

    target.lvCamera = null;
    target.navbar = null;
    target.noData = null;
    target.refreshLayout = null;
  }
}
