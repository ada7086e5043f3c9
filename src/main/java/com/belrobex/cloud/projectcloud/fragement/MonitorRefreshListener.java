/*
 * Called on pull-to-refresh with the layout whose spinner the implementer should stop.
 */
package com.belrobex.cloud.projectcloud.fragement;

import android.support.v4.widget.SwipeRefreshLayout;

public interface MonitorRefreshListener {
    void refresh(SwipeRefreshLayout refreshLayout);
}
