/*
 * Fills AddQuestionActivity's title, description and navbar fields from the views with matching
 * ids under the decor view or a given root view, and sets them back to null on unbind.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

public class AddQuestionActivity_ViewBinding implements Unbinder {
  private AddQuestionActivity target;

  @UiThread
  public AddQuestionActivity_ViewBinding(AddQuestionActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddQuestionActivity_ViewBinding(AddQuestionActivity target, View source) {
    this.target = target;

    // The quoted field name is what findRequiredViewAsType reports if a view is absent; each id
    // must exist in the layout with the listed type.
    target.etTitle = Utils.findRequiredViewAsType(source, R.id.edt_question_name, "field 'etTitle'", EditText.class);
    target.etDesc = Utils.findRequiredViewAsType(source, R.id.et_question_desc, "field 'etDesc'", EditText.class);
    target.navbar = Utils.findRequiredViewAsType(source, R.id.nav_bar, "field 'navbar'", Navbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddQuestionActivity target = this.target;
    // Clearing target first makes any later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etTitle = null;
    target.etDesc = null;
    target.navbar = null;
  }
}
