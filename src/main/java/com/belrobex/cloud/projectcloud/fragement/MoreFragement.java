/*
 * Shows the user name from the "username" argument and the app version read from the package
 * manager. Create it through newInstance, so the arguments are set before onCreateView calls init.
 */
package com.belrobex.cloud.projectcloud.fragement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.R;

public class MoreFragement extends Fragment {


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_set, container, false);
        init(view);
        return view;
    }


    public static MoreFragement newInstance(Bundle args) {
        MoreFragement fragement = new MoreFragement();
        fragement.setArguments(args);
        return fragement;
    }

    private void init(View view) {
        Bundle args = getArguments();
        // Without arguments the name is empty; the name field is set only if the layout contains
        // it.
        String userName = args == null ? "" : args.getString("username");
        TextView txtUserName = (TextView) view.findViewById(R.id.txt_user_name);
        if(txtUserName != null) {
            txtUserName.setText(userName);
        }

        TextView versionInfo = (TextView) view.findViewById(R.id.version_info);

        // 版本号
        String versionName = null;
        // If the lookup fails, versionName stays null and the label keeps its layout text.
        // Otherwise it gets a "V" prefix, so "1.2" shows as "V1.2".
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(versionName != null) {
            versionInfo.setText("V" + versionName);
        }
    }
}
