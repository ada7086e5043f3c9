/*
 * Generated ButterKnife binding that assigns PictureMangeActivity's list, empty-state view and
 * navigation bar from the view tree, and nulls them again on unbind.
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

public class PictureMangeActivity_ViewBinding implements Unbinder {
  private PictureMangeActivity target;

  @UiThread
  public PictureMangeActivity_ViewBinding(PictureMangeActivity target) {
    // Searches from the window's decor view, so setContentView must have run before this
    // constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PictureMangeActivity_ViewBinding(PictureMangeActivity target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view has another type, and the string names
    // the field in that error.
    target.listPictures = Utils.findRequiredViewAsType(source, R.id.list_picture, "field 'listPictures'", ListView.class);
    target.noData = Utils.findRequiredViewAsType(source, R.id.no_data, "field 'noData'", ErrorView.class);
    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PictureMangeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind throw instead of silently nulling
    // the fields again.
    this.target = null;

    target.listPictures = null;
    target.noData = null;
    target.navbar = null;
  }
}
