/*
 * Shows a project's checkpoints in three tabs, all, sjcszt "1" and sjcszt "0", each with its count
 * in the title. onCreate creates three MonitorListFragment instances and starts a download with
 * request code 23. A pull-to-refresh in any fragment calls refresh, which downloads again with
 * code 25. onResponse stores the JSON array in allData, then either builds the pager adapter (23)
 * or pushes new rows into the existing adapter (25), reapplying the last filter if one was chosen.
 * The filter button opens a dialog whose callback, filter, keeps rows of the checked cdlx types,
 * sorts them by zjdrsj, and hands them to the adapter, which splits them by sjcszt for each tab.
 */
package com.belrobex.cloud.projectcloud.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.dialog.ChoseDialog;
import com.belrobex.cloud.projectcloud.fragement.MonitorListFragment;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MonitorStatusActivity  extends AppCompatActivity implements LWRetrofitCallback {

    @BindView(R.id.nav_bar)
    Navbar navbar;
    @BindView(R.id.tab_bar)
    TabLayout tabLayout;
    @BindView(R.id.view_pager)
    ViewPager viewPager;

    private APIService apiService;
    private APICall<ResponseBody> caller;
    /**
     * Project id from the launching intent; sent with every request and put into each fragment's
     * arguments.
     */
    private String gcxmbh;
    /**
     * Last downloaded rows. This is null until the first response or error, and getCheckpoints
     * relies on that to download only once.
     */
    private JSONArray allData;
    /**
     * Rows currently shown, after any type filter and sort; right after a download it is the same
     * array as allData.
     */
    private JSONArray displayData;
    private MonitorListFragment currentFragment;
    private MonitorListFragment fragments[];
    private MaterialDialog pd;
    /**
     * Indices from the last dialog confirmation; null until the user confirms once, which
     * onResponse checks before reapplying the filter.
     */
    private List<Integer> selectedTypes = null;
    /**
     * 0 means newest first and 1 oldest first, matching the order of the two entries in sortTypes.
     */
    private int currentSortType = 0;
    private List<String> currentSelectedTexts = null;
    private List<String> checkpointTypes;
    private List<String> sortTypes;
    private MonitorStatusFragmentAdapter adapter;
    /**
     * Set by the first pull-to-refresh and never cleared. From then on, getCheckpointsTypes
     * rebuilds the type list every time the dialog opens.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Last tab the user selected; filter moves the pager back to it after updating the adapter.
     */
    private int currentItem = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No saved fragments are restored: the pager shows the fragments this screen creates.
        super.onCreate(null);
        setContentView(R.layout.activity_monitor_status);
        ButterKnife.bind(this);

        gcxmbh = getIntent().getStringExtra("gcxmbh");
        // The adapter returns these same three instances, so the array length must match the cases
        // in getItem, getPageTitle and updateData.
        fragments = new MonitorListFragment[3];
        fragments[0] = new MonitorListFragment();
        fragments[0].setRefresher(this::refresh);
        fragments[1] = new MonitorListFragment();
        fragments[1].setRefresher(this::refresh);
        fragments[2] = new MonitorListFragment();
        fragments[2].setRefresher(this::refresh);

        // setupWithViewPager builds the tabs from the adapter's page titles and rebuilds them when
        // the adapter changes, which is how the counts in the titles stay current.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentItem = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        navbar.setSearchEnable(false);
        navbar.setTitle("传输状态");
        navbar.setBtnSearchIcon(R.drawable.icon_filter);
        // The type list is built from allData before the dialog opens, so the checkboxes reflect
        // the last download.
        navbar.setBtnSearchClickListener(v -> {
            getCheckpointsTypes();
            new ChoseDialog(MonitorStatusActivity.this)
                    .title("")
                    .btnText("确认", "取消")
                    .radiosName("排序方式")
                    .checkboxesName("类型过滤")
                    .radios(sortTypes, currentSortType)
                    .checkboxes(checkpointTypes, selectedTypes, true)
                    .callback(this::filter)
                    .show();

        });
        // Non-cancelable progress dialog, shown before each request and dismissed in onResponse
        // and onError.
        pd = new MaterialDialog.Builder(this)
                .title("提示")
                .progress(true, 0)
                .content("数据加载中，请稍后...")
                .cancelable(false)
                .build();
        getCheckpoints();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * A fragment calls this on pull-to-refresh with its SwipeRefreshLayout. The spinner is stopped
     * at once and the modal dialog shows progress instead. Request code 25 marks the call as a
     * refresh in onResponse and onError.
     */
    private void refresh(SwipeRefreshLayout srl){
        refreshLayout = srl;
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            pd.show();
            apiService = APIRetrofit.create(APIService.class);
            caller = new APICall<>();
            caller.request(apiService.getProjectCheckpoint(gcxmbh), 25, this);
        }
    }

    /**
     * 下载站点信息
     */
    private void getCheckpoints() {
        // Only the first load uses code 23; once allData is set, even to an empty array after an
        // error, this does nothing.
        if(allData == null){
            pd.show();
            apiService = APIRetrofit.create(APIService.class);
            caller = new APICall<>();
            caller.request(apiService.getProjectCheckpoint(gcxmbh), 23, this);
        }
    }

    private void getCheckpointsTypes(){
        if(sortTypes == null) {
            sortTypes = new ArrayList<>();
            sortTypes.add("按时间倒序");
            sortTypes.add("按时间正序");
        }
        // Types are collected from allData in first-seen order without duplicates; for example,
        // rows of types A, B, A give [A, B].
        if (checkpointTypes == null || refreshLayout != null) {
            checkpointTypes = new ArrayList<>();
            try {
                for (int i = 0; i < allData.length(); i++) {
                    JSONObject jsonObject = allData.getJSONObject(i);
                    String type = jsonObject.getString("cdlx");
                    if (!checkpointTypes.contains(type)) {
                        checkpointTypes.add(type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * The dialog calls this with the chosen sort index, the checked checkbox indices and their
     * texts.
     */
    public void filter(int sortOrderIndex, List<Integer> checkedIds, List<String> checkedContents) {

        selectedTypes = checkedIds;
        currentSortType = sortOrderIndex;
        currentSelectedTexts = checkedContents;
        // The filtered icon shows when some but not all types are checked. For example, 2 of 3
        // checked shows it, while 3 of 3 or none shows the plain icon.
        if(selectedTypes.size() > 0 && selectedTypes.size() != checkpointTypes.size()){
            navbar.setBtnSearchIcon(R.drawable.icon_filter_filtered);
        }else{
            navbar.setBtnSearchIcon(R.drawable.icon_filter);
        }
        // Rows are matched by comparing the checked texts with cdlx, not by index, so with nothing
        // checked no row is kept.
        displayData = new JSONArray();
        for (int i = 0; i < allData.length(); i++) {
            try {
                JSONObject jsonObject = allData.getJSONObject(i);
                String type = jsonObject.getString("cdlx");
                if (isTypeChecked(checkedContents, type))
                    displayData.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (currentSortType == 0)
            displayData = sort(displayData, true);
        if (currentSortType == 1)
            displayData = sort(displayData, false);
        adapter.updateData(displayData);
        // Moves the pager back to the tab recorded by the tab listener after the adapter change.
        viewPager.setCurrentItem(currentItem);
    }

    /**
     * Returns true when any checked text equals the type exactly; the loop does not stop at the
     * first match.
     */
    private boolean isTypeChecked(List<String> checkedContents, String type) {
        boolean found = false;
        for (String content : checkedContents) {
            if (content.equals(type))
                found = true;
        }
        return found;
    }

    /**
     * Copies the rows to a list, skipping any that are not objects, sorts them newest first by
     * zjdrsj, and reverses the list when oldest first is wanted. The result is a new array; data
     * is left unchanged.
     */
    private JSONArray sort(JSONArray data, final boolean newestFirst) {
        List<JSONObject> tmpDatas = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            try {
                tmpDatas.add(data.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Returns 1 when o2 is later, so later rows come first: o1 at 10:00 and o2 at 11:00 give
        // 1, which puts o2 ahead. A missing field or a time not in yyyy-MM-dd HH:mm:ss form makes
        // the result -1.
        Collections.sort(tmpDatas, (o1, o2) -> {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            try {
                java.util.Date dt1 = df.parse(o1.getString("zjdrsj"));
                java.util.Date dt2 = df.parse(o2.getString("zjdrsj"));
                if ((dt2.getTime() - dt1.getTime()) > 0) {
                    return 1;
                } else {
                    return (dt2.getTime() == dt1.getTime() ? 0 : -1);
                }
            } catch (JSONException | ParseException e) {
                e.printStackTrace();
                return -1;
            }

        });
        JSONArray result = new JSONArray();
        // Reversing the descending list gives ascending order; rows with equal times end up in the
        // reverse of their input order.
        if (!newestFirst)
            Collections.reverse(tmpDatas);
        for (int i = 0; i < tmpDatas.size(); i++) {
            result.put(tmpDatas.get(i));
        }
        return result;
    }

    @Override
    public void onResponse(String responseString, int code, int requestCode) {
        // The dialog is dismissed before any branch, including the 401 return.
        pd.dismiss();
        // On 401 the handler runs and nothing else changes: allData keeps its old value and no
        // adapter is built or updated.
        if (ResponseCode.NOT_AUTHORIZED == code) {
            HttpErrorHandler.error401(this);
            return;
        } else if (ResponseCode.OK == code && null != responseString && !"".equals(responseString)) { //成功返回
            try {
                allData = new JSONArray(responseString);
                displayData = allData;
            }catch(Exception e){
                e.printStackTrace();
                allData = new JSONArray();
                displayData = allData;
            }
        } else {
            Tiper.tip("获取报警信息失败，请稍后重试");
            allData = new JSONArray();
            displayData = allData;
        }
        // Code 25 updates the existing adapter and keeps the user's filter and sort. Any other
        // code builds a new adapter, sorted newest first, in place of the old one.
        if (requestCode == 25) {
            if (selectedTypes != null && currentSelectedTexts != null) {
                filter(currentSortType, selectedTypes, currentSelectedTexts);
            }else{
                // Guards against no adapter having been built yet.
                if(adapter != null){
                    adapter.updateData(sort(displayData, true));
                }
            }
        }else {
            adapter = new MonitorStatusFragmentAdapter(getSupportFragmentManager(), fragments, sort(displayData, true));
            viewPager.setAdapter(adapter);
        }
    }

    @Override
    public void onError(String err, int requestCode) {
        pd.dismiss();
        Tiper.tip("获取报警信息失败，请稍后重试");
        // Unless requestCode is 25, the pager is reset to an adapter with no data, so every tab
        // shows a zero count.
        if(requestCode != 25) {
            allData = new JSONArray();
            displayData = allData;
            adapter = new MonitorStatusFragmentAdapter(getSupportFragmentManager(), fragments, displayData);
            viewPager.setAdapter(adapter);
        }
    }


    /**
     * Pager adapter over the three fixed fragments. It holds the current rows and works out each
     * tab's rows and count from them by sjcszt.
     */
    private class MonitorStatusFragmentAdapter extends FragmentPagerAdapter {

        private MonitorListFragment fragments[];
        private MonitorStatusFragmentAdapter(FragmentManager manager, MonitorListFragment fragments[], JSONArray checkpoints) {
            super(manager);
            this.fragments = fragments;
            this.checkpoints = checkpoints;
        }

        private JSONArray checkpoints;

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position is attached yet,
         * so later rows reach the fragments through updateData instead.
         */
        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putString("gcxmbh",gcxmbh);
            MonitorListFragment fragment = fragments[position];
            fragment.setArguments(bundle);
            // Position 0 takes all rows, 1 the rows whose sjcszt is "1", and 2 the rows whose
            // sjcszt is "0".
            switch (position) {
                case 0:
                    fragment.addCheckpoints(filterState(null));
                    break;
                case 1:
                    fragment.addCheckpoints(filterState("1"));
                    break;
                case 2:
                    fragment.addCheckpoints(filterState("0"));
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @NotNull
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles use the same position-to-state mapping as getItem; for example, 5 rows of
            // which 2 have sjcszt "0" give a third title ending in "(2)".
            String result = "";
            switch (position) {
                case 0:
                    result = "全部(" + countCheckpoints(null) + ")";
                    break;
                case 1:
                    result = "正常(" + countCheckpoints("1") + ")";
                    break;
                case 2:
                    result = "异常(" + countCheckpoints("0") + ")";
                    break;
            }
            return result;

        }

        /**
         * Replaces the rows, pushes each tab's subset into its fragment, then notifies the pager
         * so the tab titles are recounted.
         */
        public void updateData(JSONArray data){
            checkpoints = data;
            for(int i = 0; i < fragments.length; i++){
                MonitorListFragment fragment = fragments[i];
                switch (i) {
                    case 0:
                        fragment.updateData(filterState(null));
                        break;
                    case 1:
                        fragment.updateData(filterState("1"));
                        break;
                    case 2:
                        fragment.updateData(filterState("0"));
                        break;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Null counts all rows. A row without sjcszt makes the whole count 0, not a partial count.
         */
        private int countCheckpoints(String sjczt){
            try {
                if (null == sjczt)
                    return checkpoints.length();
                int count = 0;
                for(int i = 0; i < checkpoints.length(); i++) {
                    JSONObject jsonObject = checkpoints.getJSONObject(i);
                    if(sjczt.equals(jsonObject.getString("sjcszt")))
                        count++;
                }
                return count;
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        }

        @NonNull
        private JSONArray filterState(String state){
            JSONArray filtered = new JSONArray();
            if(null == state){
                filtered = checkpoints;
            }else{
                try {
                    for(int i = 0; i < checkpoints.length(); i++){
                        JSONObject jsonObject = checkpoints.getJSONObject(i);
                        if(state.equals(jsonObject.getString("sjcszt"))){
                            filtered.put(jsonObject);
                        }
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
            return filtered;
        }
    }
}
