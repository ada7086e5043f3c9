/*
 * Connects ProjectOverviewActivity's annotated fields and click methods to the views of its
 * content layout. The constructor looks each view up by id through ButterKnife's Utils, stores it
 * in the activity's field, and for clickable views keeps its own reference and sets a
 * DebouncingOnClickListener that calls the matching activity method. ButterKnife.bind in onCreate
 * runs after setContentView, so the ids can be found. unbind reverses this: it clears the activity
 * fields, removes every listener and marks the binding as cleared.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.scoreview.ScoreView;

public class ProjectOverviewActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also makes a second unbind call detectable.
   */
  private ProjectOverviewActivity target;

  /**
   * These fields hold each clickable view so unbind can remove its listener; the back button is
   * kept only here, with no field on the activity.
   */
  private View view2131296444;
  private View view2131296450;
  private View view2131296449;
  private View view2131296448;
  private View view2131296445;
  private View view2131296447;
  private View view2131296443;
  private View view2131296446;
  private View view2131296326;

  @UiThread
  public ProjectOverviewActivity_ViewBinding(ProjectOverviewActivity target) {
    // Uses the window's decor view as the search root, so every id in the activity's layout is
    // reachable.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProjectOverviewActivity_ViewBinding(final ProjectOverviewActivity target, View source) {
    this.target = target;

    // One local is reused for each clickable view before it is stored in its own field.
    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // description goes into that error message.
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.tv_num_checkpoint = Utils.findRequiredViewAsType(source, R.id.txt_num_checkpoint, "field 'tv_num_checkpoint'", TextView.class);
    target.tv_num_section = Utils.findRequiredViewAsType(source, R.id.txt_num_section, "field 'tv_num_section'", TextView.class);
    target.tv_num_type = Utils.findRequiredViewAsType(source, R.id.txt_num_type, "field 'tv_num_type'", TextView.class);
    target.mProjectImage = Utils.findRequiredViewAsType(source, R.id.project_image, "field 'mProjectImage'", SimpleDraweeView.class);
    view = Utils.findRequiredView(source, R.id.fun_in_time_monitor, "field 'funInTimeMonitor' and method 'toInTimeMonitorActivity'");
    target.funInTimeMonitor = view;
    view2131296444 = view;
    // DebouncingOnClickListener ignores a second click that arrives before the first has been
    // handled, so a quick double tap starts one activity rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toInTimeMonitorActivity(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fun_video_monitor, "field 'funVideoMonitor' and method 'toVideoListActivity'");
    target.funVideoMonitor = view;
    view2131296450 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toVideoListActivity(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fun_transport_status, "field 'funTransportStatus' and method 'toTransportStatusActivity'");
    target.funTransportStatus = view;
    view2131296449 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toTransportStatusActivity(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fun_project_images, "field 'funProjectImages' and method 'toProjectPicturesActivity'");
    target.funProjectImages = view;
    view2131296448 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toProjectPicturesActivity(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fun_model, "field 'funModel' and method 'toModel'");
    target.funModel = view;
    view2131296445 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toModel(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fun_panorama, "field 'funPanorama' and method 'toPanorama'");
    target.funPanorama = view;
    view2131296447 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toPanorama(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fun_alarm, "field 'funAlarm' and method 'toAlarmList'");
    target.funAlarm = view;
    view2131296443 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toAlarmList(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fun_monitor_report, "field 'funMonitorReport' and method 'toReportList'");
    target.funMonitorReport = view;
    view2131296446 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toReportList(p0);
      }
    });
    // The score ring is bound as a field only, with no click listener.
    target.projectScore = Utils.findRequiredViewAsType(source, R.id.project_score, "field 'projectScore'", ScoreView.class);
    // The back button is looked up for its listener alone; the description names only the method.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'btnBackClicked'");
    view2131296326 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBackClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local first because the field is cleared before the activity's fields are
    // nulled.
    ProjectOverviewActivity target = this.target;
    // A second unbind call throws instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the activity from holding views after unbind.
    target.tvTitle = null;
    target.tv_num_checkpoint = null;
    target.tv_num_section = null;
    target.tv_num_type = null;
    target.mProjectImage = null;
    target.funInTimeMonitor = null;
    target.funVideoMonitor = null;
    target.funTransportStatus = null;
    target.funProjectImages = null;
    target.funModel = null;
    target.funPanorama = null;
    target.funAlarm = null;
    target.funMonitorReport = null;
    target.projectScore = null;

    // The listeners capture the activity, so removing them drops each view's reference back to it.
    view2131296444.setOnClickListener(null);
    view2131296444 = null;
    view2131296450.setOnClickListener(null);
    view2131296450 = null;
    view2131296449.setOnClickListener(null);
    view2131296449 = null;
    view2131296448.setOnClickListener(null);
    view2131296448 = null;
    view2131296445.setOnClickListener(null);
    view2131296445 = null;
    view2131296447.setOnClickListener(null);
    view2131296447 = null;
    view2131296443.setOnClickListener(null);
    view2131296443 = null;
    view2131296446.setOnClickListener(null);
    view2131296446 = null;
    view2131296326.setOnClickListener(null);
    view2131296326 = null;
  }
}
