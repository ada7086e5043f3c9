/*
 * Shows a static screen: it inflates the activity_alarm_info_list layout and returns it, binding
 * no views and loading no data.
 */
package com.belrobex.cloud.projectcloud.fragement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrobex.cloud.projectcloud.R;

public class AlarmFragement extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the container to the fragment manager.
        View view = inflater.inflate(R.layout.activity_alarm_info_list, container, false);
        return view;
    }
}
