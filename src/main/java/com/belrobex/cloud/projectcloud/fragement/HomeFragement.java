/*
 * Shows a static screen by inflating the activity_home layout, with no view binding, data loading
 * or state of its own.
 */
package com.belrobex.cloud.projectcloud.fragement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrobex.cloud.projectcloud.R;

public class HomeFragement extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is inflated on every call; none is cached between calls.
        return inflater.inflate(R.layout.activity_home, container, false);
    }
}
