/*
 * Sets up the title bar with search turned off. On first creation only, it adds MoreFragement,
 * passing the stored user name in the fragment's argument Bundle.
 */
package com.belrobex.cloud.projectcloud.view;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.fragement.MoreFragement;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

/**
 * Home's settings entry: hosts MoreFragement with the logged-in user's name and the version.
 */
public class MoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        Navbar navbar = (Navbar) findViewById(R.id.nav_bar);
        navbar.setTitle("更多");
        // Turning search off also hides the right-hand button, because setSearchEnable sets the
        // button's visibility.
        navbar.setSearchEnable(false);

        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second copy in more_content.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("username", BelrobexDB.getInstance(this).getUserName());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.more_content, MoreFragement.newInstance(args))
                    .commit();
        }
    }
}
