/*
 * Binds AddReportActivity's views by id from a root view and routes clicks on the project name,
 * start time, end time and template views to the activity's handler methods through debounced
 * listeners. The constructor fills the activity's fields and keeps the four clickable views, so
 * that unbind can later clear the fields, detach those listeners and drop its own references.
 * Unbind may run only once.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

public class AddReportActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected.
   */
  private AddReportActivity target;

  /**
   * Held only so unbind can remove the click listener, as are the three view fields below.
   */
  private View viewProjectName;

  private View viewStartTime;

  private View viewEndTime;

  private View viewTemplate;

  @UiThread
  public AddReportActivity_ViewBinding(AddReportActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddReportActivity_ViewBinding(final AddReportActivity target, View source) {
    this.target = target;

    View view;
    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
    // Throws an exception naming this field and method if the id is missing, so a layout change
    // that drops the view fails at bind time rather than on first use.
    view = Utils.findRequiredView(source, R.id.txt_project_name, "field 'tvProjectName' and method 'choseProject'");
    target.tvProjectName = Utils.castView(view, R.id.txt_project_name, "field 'tvProjectName'", TextView.class);
    viewProjectName = view;
    // The debouncing listener drops a click that follows too quickly after an earlier one, so a
    // double tap calls choseProject only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.choseProject(v);
      }
    });
    target.etReportTitle = Utils.findRequiredViewAsType(source, R.id.edt_report_title, "field 'etReportTitle'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_start_time, "field 'btnTimeStart' and method 'btnStartTimeClicked'");
    target.btnTimeStart = Utils.castView(view, R.id.btn_start_time, "field 'btnTimeStart'", Button.class);
    viewStartTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnStartTimeClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_end_time, "field 'btnTimeEnd' and method 'btnEndTimeClicked'");
    target.btnTimeEnd = Utils.castView(view, R.id.btn_end_time, "field 'btnTimeEnd'", Button.class);
    viewEndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnEndTimeClicked(v);
      }
    });
    target.etNote = Utils.findRequiredViewAsType(source, R.id.et_note, "field 'etNote'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txt_report_template, "field 'tvTemplate' and method 'choseTemplate'");
    target.tvTemplate = Utils.castView(view, R.id.txt_report_template, "field 'tvTemplate'", TextView.class);
    viewTemplate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.choseTemplate(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddReportActivity target = this.target;
    // Calling unbind a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navbar = null;
    target.tvProjectName = null;
    target.etReportTitle = null;
    target.btnTimeStart = null;
    target.btnTimeEnd = null;
    target.etNote = null;
    target.tvTemplate = null;

    // Removing the listeners drops their captured reference to the activity.
    viewProjectName.setOnClickListener(null);
    viewProjectName = null;
    viewStartTime.setOnClickListener(null);
    viewStartTime = null;
    viewEndTime.setOnClickListener(null);
    viewEndTime = null;
    viewTemplate.setOnClickListener(null);
    viewTemplate = null;
  }
}
