/*
 * Shows expert questions in three tabs, each an ExpertListFragment: all, normal and canceled.
 * onCreate binds views with ButterKnife, and init sets up the navbar, creates the fragments and
 * asks the server for expert service data. On success, expertDomain and token are saved to the
 * "expert" preferences before the pager adapter is attached, so the tabs appear only after those
 * values are stored. The navbar button opens AddQuestionActivity for a result, and back always
 * goes to HomeActivity.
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.fragement.ExpertListFragment;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.http.service.ExpertListService;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import org.json.JSONObject;

public class ExpertListActivity extends AppCompatActivity implements LWRetrofitCallback{

    @BindView(R.id.nav_bar)
    Navbar navbar;

    @BindView(R.id.view_pager)
    ViewPager viewPager;

    @BindView(R.id.tab_bar)
    TabLayout tabLayout;

    private MaterialDialog pd;

    private FragmentAdapter adapter;
    private ExpertListFragment allTab;
    private ExpertListFragment normalTab;
    private ExpertListFragment canceledTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: the pager shows the fragments this screen creates.
        super.onCreate(null);
        setContentView(R.layout.activity_expert_list);
        // Binding has to come before init, which uses navbar.
        ButterKnife.bind(this);
        init();
    }


    public void init(){
        this.navbar.setTitle("在线专家");
        this.navbar.setSearchEnable(false);
        this.navbar.setBtnSearchIcon(R.drawable.icon_create);
        // The search button shows a create icon and opens AddQuestionActivity with request code 5.
        this.navbar.setBtnSearchClickListener((view -> {
            Intent intent = new Intent(this, AddQuestionActivity.class);
            this.startActivityForResult(intent, 5);
        }));
        // allTab gets no question state, unlike the other two tabs.
        this.allTab = new ExpertListFragment();
        this.normalTab = new ExpertListFragment();
        this.normalTab.setStateOfQuestion(ExpertListFragment.STATE_NORMAL);
        this.canceledTab = new ExpertListFragment();
        this.canceledTab.setStateOfQuestion(ExpertListFragment.STATE_CANCELED);
        // The dialog cannot be cancelled, so it stays until onResponse or onError dismisses it.
        this.pd = new MaterialDialog.Builder(this).title("提示").content("数据加载中，请稍后...").cancelable(false).progress(true, 0).build();
        getExpertService();
    }


    private void getExpertService(){
        ExpertListService request = APIRetrofit.create(ExpertListService.class);
        // If the service cannot be created, no dialog appears and no tabs are built.
        if(request != null){
            this.pd.show();
            APICall call = new APICall();
            call.request(request.getExpertService(), 203, this);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Tests the result code, not the request code, against 5; only the all and normal tabs are
        // refreshed.
        if(resultCode == 5){
            this.allTab.refresh();
            this.normalTab.refresh();
        }
    }


    @Override
    public void onResponse(String body, int code, int requestCode) {
        this.pd.dismiss();
        if(ResponseCode.NOT_AUTHORIZED == code){
            HttpErrorHandler.error401(this);
        } else if(ResponseCode.OK == code && body != null && !"".equals(body)){
            try{
                JSONObject jo = new JSONObject(body);
                // Any missing key or bad JSON goes to the catch, which leaves the pager without an
                // adapter.
                SharedPreferences.Editor editor = getSharedPreferences("expert", MODE_PRIVATE).edit();
                editor.putString("server", jo.getString("expertDomain"));
                editor.putString("token", jo.getString("token"));
                editor.apply();
                // The adapter is created only after a successful response, so failures leave the
                // tab bar empty.
                this.adapter = new FragmentAdapter(getSupportFragmentManager());
                this.viewPager.setAdapter(adapter);
                this.tabLayout.setupWithViewPager(this.viewPager);
            }catch (Exception e){
                Tiper.tip("解析专家服务数据失败，请稍后重试");
            }
        } else {
            Tiper.tip("获取专家服务错误，请稍后重试");
        }
    }

    @Override
    public void onError(String message, int requestCode) {
        this.pd.dismiss();
        Tiper.tip("获取专家服务失败,请稍后重试");
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent(this, HomeActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Returns the three fragments created in init, by position 0 to 2, with fixed titles; any
     * other position gets null and an empty title.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {
        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public Fragment getItem(int position){
            switch (position){
                case 0:
                    return allTab;
                case 1:
                    return  normalTab;
                case 2:
                    return canceledTab;
                default:
                    return null;
            }
        }
        @Override
        public int getCount() {
            return 3;
        }
        @Override
        public @Nullable
        CharSequence getPageTitle(int position) {
            switch (position){
                case 0:
                    return "全部";
                case 1:
                    return " 正常";
                case 2:
                    return "已关闭";
                default:
                    return "";
            }
        }
    }
}
