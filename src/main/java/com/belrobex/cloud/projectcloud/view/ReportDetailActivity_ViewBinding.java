/*
 * Binds ReportDetailActivity's seven annotated view fields to views found by id under the given
 * root view. unbind sets all seven back to null and can succeed only once; a second call throws.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

public class ReportDetailActivity_ViewBinding implements Unbinder {
  private ReportDetailActivity target;

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
    // Uses the window's decor view as the root, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception when the id is missing or the view has the
    // wrong type. The description string names the field in that message.
    target.tvPojectName = Utils.findRequiredViewAsType(source, R.id.txt_project_name, "field 'tvPojectName'", TextView.class);
    target.tvReportName = Utils.findRequiredViewAsType(source, R.id.tv_report_name, "field 'tvReportName'", TextView.class);
    target.tvReportTemplate = Utils.findRequiredViewAsType(source, R.id.txt_report_template, "field 'tvReportTemplate'", TextView.class);
    target.tvDataStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'tvDataStartTime'", TextView.class);
    target.tvDataEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'tvDataEndTime'", TextView.class);
    target.etNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'etNote'", TextView.class);
    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportDetailActivity target = this.target;
    // target is cleared first, so repeated unbind calls are detected here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPojectName = null;
    target.tvReportName = null;
    target.tvReportTemplate = null;
    target.tvDataStartTime = null;
    target.tvDataEndTime = null;
    target.etNote = null;
    target.navbar = null;
  }
}
