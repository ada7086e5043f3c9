/*
 * Connects the six HomeActivity buttons to their @OnClick methods and later disconnects them. The
 * constructor looks up each view by id under a source view, which defaults to the window's decor
 * view, keeps a reference to it and installs a listener that calls the matching method on the
 * target. unbind removes every listener and clears every reference, and it may run only once.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;

public class HomeActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null to mark the binding as cleared.
   */
  private HomeActivity target;

  private View viewToProjectOverview;

  private View viewToExpert;

  private View viewToSetting;

  private View viewToAlarmList;

  private View viewToVideoList;

  private View viewToReportList;

  @UiThread
  public HomeActivity_ViewBinding(HomeActivity target) {
    // Searches the whole window, so the activity's layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HomeActivity_ViewBinding(final HomeActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the layout; the description string names
    // the method in that error.
    view = Utils.findRequiredView(source, R.id.to_project_overview, "method 'toProjectOverview'");
    viewToProjectOverview = view;
    // DebouncingOnClickListener filters rapid repeated clicks before it calls doClick, so a double
    // tap opens one screen rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toProjectOverview(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_expert, "method 'toExpert'");
    viewToExpert = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toExpert(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_setting, "method 'toSetting'");
    viewToSetting = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toSetting(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_alarm_list, "method 'toAlarmList'");
    viewToAlarmList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toAlarmList(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_video_list, "method 'toVideoList'");
    viewToVideoList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toVideoList(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.to_report_list, "method 'toReportList'");
    viewToReportList = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.toReportList(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target means the bindings were already cleared, so a second call throws instead of
    // running into null views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Removing each listener stops clicks from reaching the activity after unbinding, and clearing
    // the fields drops the view references.
    viewToProjectOverview.setOnClickListener(null);
    viewToProjectOverview = null;
    viewToExpert.setOnClickListener(null);
    viewToExpert = null;
    viewToSetting.setOnClickListener(null);
    viewToSetting = null;
    viewToAlarmList.setOnClickListener(null);
    viewToAlarmList = null;
    viewToVideoList.setOnClickListener(null);
    viewToVideoList = null;
    viewToReportList.setOnClickListener(null);
    viewToReportList = null;
  }
}
