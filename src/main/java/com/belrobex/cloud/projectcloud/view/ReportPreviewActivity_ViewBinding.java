/*
 * Binds ReportPreviewActivity's navbar and WebView by id from the given root view, failing if
 * either is missing. unbind nulls both fields once and throws if it is called again.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

public class ReportPreviewActivity_ViewBinding implements Unbinder {
  private ReportPreviewActivity target;

  @UiThread
  public ReportPreviewActivity_ViewBinding(ReportPreviewActivity target) {
    // Uses the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportPreviewActivity_ViewBinding(ReportPreviewActivity target, View source) {
    this.target = target;

    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
    // Throws when the id is missing or the view is not a WebView.
    target.wb = Utils.findRequiredViewAsType(source, R.id.web_report_preview, "field 'wb'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportPreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first lets a repeated unbind be detected by the check above.
    this.target = null;

    target.navbar = null;
    target.wb = null;
  }
}
