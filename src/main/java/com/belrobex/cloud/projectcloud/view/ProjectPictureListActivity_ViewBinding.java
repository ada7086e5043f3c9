/*
 * Connects a ProjectPictureListActivity to its inflated layout. The constructors find the image
 * pager, error view, info panel and index label by resource id and store them in the activity's
 * fields. They also route clicks on the save button to the activity's saveImg method through a
 * debouncing listener. unbind reverses this by clearing the same fields and the button's listener,
 * and it works only once per binding.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;

public class ProjectPictureListActivity_ViewBinding implements Unbinder {
  private ProjectPictureListActivity target;

  private View btnSave;

  @UiThread
  public ProjectPictureListActivity_ViewBinding(ProjectPictureListActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProjectPictureListActivity_ViewBinding(final ProjectPictureListActivity target,
      View source) {
    this.target = target;

    View view;
    target.imagePager = Utils.findRequiredViewAsType(source, R.id.picture_viewer, "field 'imagePager'", ViewPager.class);
    target.errorView = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'errorView'", ErrorView.class);
    target.picInfoView = Utils.findRequiredView(source, R.id.pics_info, "field 'picInfoView'");
    target.indexView = Utils.findRequiredViewAsType(source, R.id.txt_index, "field 'indexView'", TextView.class);
    // The button view is stored in btnSave only so that unbind can detach its click listener
    // later.
    view = Utils.findRequiredView(source, R.id.btn_save, "method 'saveImg'");
    btnSave = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.saveImg(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProjectPictureListActivity target = this.target;
    // The first call clears target, so a second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagePager = null;
    target.errorView = null;
    target.picInfoView = null;
    target.indexView = null;

    btnSave.setOnClickListener(null);
    btnSave = null;
  }
}
