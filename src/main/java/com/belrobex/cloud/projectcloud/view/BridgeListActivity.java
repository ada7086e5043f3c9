/*
 * Shows the project overview as two tabs in a pager, a list and a map, and sends navbar searches
 * to whichever tab is selected. initUI binds the views, sets up the pager and tabs, and reads the
 * saved server address and the stored access token. The adapter passes these to the map fragment
 * when the pager requests that page. When the map fragment calls navigate, the project's JSON is
 * looked up in the list fragment and its fields are sent as extras to ProjectOverviewActivity.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.fragement.ProjectListFragment;
import com.belrobex.cloud.projectcloud.fragement.ProjectMapFragment;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.head.SearchInterface;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.belrobex.cloud.projectcloud.view.viewpager.NoScrollViewPager;

import org.json.JSONObject;

public class BridgeListActivity extends AppCompatActivity  implements SearchInterface, ProjectMapFragment.NavigateHandler  {

    @BindView(R.id.project_tab_bar)
    TabLayout tabLayout;
    @BindView(R.id.project_view_pager)
    NoScrollViewPager viewPager;
    @BindView(R.id.nav_bar)
    Navbar navbar;

    /**
     * Both fragments are created once with the activity and returned by the adapter, so keyword
     * and navigate reach the same instances the pager shows.
     */
    private ProjectListFragment projectListFragment = new ProjectListFragment();
    private ProjectMapFragment projectMapFragment = new ProjectMapFragment();

    private String server;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: the pager shows the fragments this screen creates.
        super.onCreate(null);
        initUI();
    }

    public void initUI(){
        setContentView(R.layout.activity_project);
        // Binding must follow setContentView and come before the navbar, pager and tab fields are
        // used.
        ButterKnife.bind(this);
        navbar.setTitle("工程总览");
        final ProjectFragmentAdapter projectFragmentAdapter = new ProjectFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(projectFragmentAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int p = tab.getPosition();
                // The map starts loading only when its tab, position 1, is selected.
                if(1 == p){
                    projectMapFragment.startLoadMap();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        navbar.addSearchListener(this);
        SharedPreferences sharedPreferences = getSharedPreferences("server",MODE_PRIVATE);
        // Empty string when no server was saved; the adapter hands this value to the map fragment.
        server = sharedPreferences.getString("server","");
        token = BelrobexDB.getInstance(this).getToken().getAccessToken();
        projectMapFragment.setHandler(this);
    }

    @Override
    public String keyword(String key){
        // Position 0 searches the list; any other position searches the map.
        if (tabLayout.getSelectedTabPosition() == 0)
            projectListFragment.searchWithKeyword(key);
        else
            projectMapFragment.searchWithKeyword(key);
        return null;
    }

    @Override
    public void statusChanged(int status){
        // Status 1 re-runs both fragments' searches with an empty keyword.
        if(1 == status){
            projectListFragment.searchWithKeyword("");
            projectMapFragment.searchWithKeyword("");
        }
    }

    @Override
    public void onBackPressed() {
        // Back always goes to HomeActivity and closes this screen, rather than simply popping it.
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void navigate(String id, String name) {
        JSONObject json = projectListFragment.getProjectData(id);
        // If there is no data for the id, a parse-failure tip is shown and nothing is opened.
        if(null == json){
            Tiper.tip("解析失败");
            return;
        }
        try {
            // getString throws when a key is missing, so a project without, say, a color field
            // ends up in the catch below with the same tip.
            String bh = json.getString("gcxmbh");
            String mc = json.getString("mc");
            String xmtpdz = json.getString("xmtpdz");
            String score = json.getString("score");
            String color = json.getString("color");

            Intent intent = new Intent(this, ProjectOverviewActivity.class);
            intent.putExtra("mc", mc);
            intent.putExtra("bh", bh);
            intent.putExtra("xmtpdz", xmtpdz);
            intent.putExtra("score", score);
            intent.putExtra("color", color);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Tiper.tip("解析失败");
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private class ProjectFragmentAdapter extends FragmentPagerAdapter {

        public ProjectFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return projectListFragment;
                case 1:
                    // Server and token are set each time the pager asks for the map page, so
                    // initUI must already have read them.
                    projectMapFragment.setServer(server);
                    projectMapFragment.setToken(token);
                    return projectMapFragment;
            }
            // Never reached, since the count is 2.
            return null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "状态总览";
                case 1:
                    return "地图分布";
            }
            return "";
        }
    }
}
