/*
 * Wires AboutUSActivity's navbar field to the nav_bar view found under the activity's decor view
 * or a given root view, and clears that field again on unbind.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

public class AboutUSActivity_ViewBinding implements Unbinder {
  private AboutUSActivity target;

  @UiThread
  public AboutUSActivity_ViewBinding(AboutUSActivity target) {
    // The decor view is used as the search root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AboutUSActivity_ViewBinding(AboutUSActivity target, View source) {
    this.target = target;

    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutUSActivity target = this.target;
    // A second unbind finds target null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navbar = null;
  }
}
