/*
 * Shows alarm messages in two swipeable tabs, unread first and read second, each backed by an
 * AlarmListFragment set to the matching mode. onCreate binds the views and then runs init, which
 * reads the gcxmbh extra, configures the navbar and attaches the pager adapter to the tab layout.
 */
package com.belrobex.cloud.projectcloud.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.fragement.AlarmListFragment;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

public class AlarmActivity extends AppCompatActivity{

    private String gcxmbh;

    @BindView(R.id.tab_bar)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;
    @BindView(R.id.nav_bar)
    Navbar navbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_info_list);
        // Binding must come before init, which uses navbar, viewPager and tabLayout.
        ButterKnife.bind(this);

        init();
    }

    public void init(){
        // Null when the launching intent carries no such extra.
        gcxmbh = getIntent().getStringExtra("gcxmbh");
        final AlarmFragmentAdapter alarmFragmentAdapter = new AlarmFragmentAdapter(getSupportFragmentManager());
        navbar.setSearchEnable(false);
        navbar.setTitle("报警信息");
        viewPager.setAdapter(alarmFragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private class AlarmFragmentAdapter extends FragmentPagerAdapter {

        public AlarmFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The pager calls this only for pages it has no fragment for yet, so each call builds
            // a new fragment and sets its mode before returning it.
            switch (position) {
                case 0:
                    AlarmListFragment fragment = new AlarmListFragment();
                    fragment.setMode(AlarmListFragment.MODE_UNREAD);
                    return fragment;
                case 1:
                    AlarmListFragment fragment1 = new AlarmListFragment();
                    fragment1.setMode(AlarmListFragment.MODE_READED);
                    return fragment1;
            }
            return null;
        }

        @Override
        public int getCount() {
            // Positions 0 and 1 are the only ones getItem and getPageTitle handle.
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    // Titles follow the same order as the modes in getItem: unread, then read.
                    return "未读";
                case 1:
                    return "已读";
            }
            return "";
        }
    }


    @Override
    public void onBackPressed() {
        finish();
    }
}
