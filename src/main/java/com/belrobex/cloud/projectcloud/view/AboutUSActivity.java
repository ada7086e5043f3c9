/*
 * Shows the about-us screen: it inflates its layout, binds the navigation bar view, then sets the
 * bar's title and turns its search off.
 */
package com.belrobex.cloud.projectcloud.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

/**
 * 关于我们
 */
public class AboutUSActivity extends AppCompatActivity{
    @BindView(R.id.nav_bar)
    Navbar navbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Binding has to come after setContentView, because the nav_bar view is looked up in the
        // inflated layout.
        ButterKnife.bind(this);
        navbar.setTitle("关于我们");
        navbar.setSearchEnable(false);
    }
}
