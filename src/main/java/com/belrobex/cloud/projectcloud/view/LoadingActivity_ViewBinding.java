/*
 * ButterKnife view binding for LoadingActivity: the constructor finds the progress bar and text
 * view by id in the given root view and writes them into the activity's fields, and unbind()
 * clears them along with the target reference.
 */
package com.belrobex.cloud.projectcloud.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.belrobex.cloud.projectcloud.R;

public class LoadingActivity_ViewBinding implements Unbinder {
    private LoadingActivity target;

    @UiThread
    public LoadingActivity_ViewBinding(LoadingActivity target) {
        // With no explicit root, the window's decor view is searched, so setContentView must
        // already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LoadingActivity_ViewBinding(LoadingActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type.
        target.mLoadingProgressbar = Utils.findRequiredViewAsType(source, R.id.pgb_load, "field 'mLoadingProgressbar'", ProgressBar.class);
        target.mLoadingText = Utils.findRequiredViewAsType(source, R.id.txt_load, "field 'mLoadingText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LoadingActivity target = this.target;
        // A second unbind call throws, because the first one nulled the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoadingProgressbar = null;
        target.mLoadingText = null;
    }
}
