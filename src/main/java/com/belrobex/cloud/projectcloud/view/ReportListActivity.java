/*
 * Lists a project's monitoring reports in a ListView. init reads the project number and name from
 * the intent, wires the navbar's create button, and installs an empty adapter and the progress
 * dialog. onStart then fetches the reports. onResponse replaces the array and either rebuilds the
 * adapter or shows the no-data view when the array is empty. Tapping a row opens
 * ReportDetailActivity with the project values and that row's JSON. The create button opens
 * AddReportActivity for a result, and its return triggers another fetch.
 */
package com.belrobex.cloud.projectcloud.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监测报告记录列表页面
 */
public class ReportListActivity extends Activity implements LWRetrofitCallback {
    @BindView(R.id.nav_bar)
    Navbar navbar;
    @BindView(R.id.list_report)
    ListView reportView;

    @BindView(R.id.no_data)
    ErrorView noDataTipControl;

    /**
     * Each successful parse replaces this array outright. The adapter keeps its own reference, so
     * displayData has to build a new adapter to show the new data.
     */
    private JSONArray reportsData;
    private ReportAdapter adapter;
    private MaterialDialog processDialog;


    private String gcxmbh = "", gcxmmc = "";
    /**
     * GET_REPORTS tags the list request. CREATE_REPORT tags the create-page launch so that
     * onActivityResult can recognise the return.
     */
    private final int GET_REPORTS = 514;
    private final int CREATE_REPORT = 515;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        ButterKnife.bind(this);

        init();
    }

    /**
     * 初始化
     */
    private void init() {
        gcxmbh = getIntent().getStringExtra("gcxmbh");
        gcxmmc = getIntent().getStringExtra("gcxmmc");

        navbar.setTitle("监测报告");
        navbar.setBtnSearchIcon(R.drawable.icon_create);
        navbar.setBtnSearchClickListener(view -> {
            Intent intent = new Intent(ReportListActivity.this, AddReportActivity.class);
            intent.putExtra("gcxmmc", gcxmmc);
            intent.putExtra("gcxmbh", gcxmbh);
            startActivityForResult(intent, CREATE_REPORT);
        });

        // Starts with an empty array so the list has an adapter before the first response arrives.
        reportsData = new JSONArray();
        adapter = new ReportAdapter(reportsData, getApplicationContext());
        reportView.setAdapter(adapter);

        processDialog = new MaterialDialog.Builder(this)
                .progress(true, 0).content("数据加载中，请稍后").cancelable(false).build();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart reloads the list every time the activity becomes visible again, not
        // only on first creation.
        getReportsData();
    }

    /**
     * 获取监测报告列表
     */
    private void getReportsData() {
        processDialog.show();
        APIService service = APIRetrofit.create(APIService.class);
        APICall apiCall = new APICall();
        apiCall.request(service.getProjectReports(gcxmbh), GET_REPORTS, this);
    }

    /**
     * 展现数据信息
     */
    private void displayData() {
        if (reportsData.length() > 0) {
            // A fresh adapter is needed because the previous one still points at the old array.
            adapter = new ReportAdapter(reportsData, this);
            reportView.setAdapter(adapter);
            reportView.setVisibility(View.VISIBLE);
            noDataTipControl.setVisibility(View.GONE);
        } else {
            reportView.setVisibility(View.GONE);
            noDataTipControl.setVisibility(View.VISIBLE);
            noDataTipControl.setTips("无监测报告");
        }
    }

    /**
     * 监听创建监测报告页面返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from the create page reloads the list,
        // including a cancelled one.
        if (CREATE_REPORT == requestCode) {
            getReportsData();
        }
    }

    @Override
    public void onResponse(String result, int httpCode, int requestId) {
        processDialog.dismiss();
        if (ResponseCode.NOT_AUTHORIZED == httpCode) {
            HttpErrorHandler.error401(ReportListActivity.this);
        }

        // A blank or whitespace-only body, a 401, and every other status fall to the else branch
        // and only show the generic error tip.
        if (ResponseCode.OK == httpCode && result != null && !"".equals(result.trim())) {
            try {
                reportsData = new JSONArray(result);
                displayData();
            } catch (JSONException e) {
                Tiper.tip("数据解析出错");
                reportView.setVisibility(View.GONE);
                noDataTipControl.setVisibility(View.VISIBLE);
                noDataTipControl.setTips("无监测报告");
            }
        } else {
            Tiper.tip("获取监测报告发生错误，请稍后再试");
        }
    }

    @Override
    public void onError(String msg, int requestId) {
        processDialog.dismiss();
        Tiper.tip("网络连接异常");
    }


    /**
     * Reads rows directly from the JSONArray passed at construction; it does not see later
     * replacements of reportsData.
     */
    private class ReportAdapter extends BaseAdapter {
        private JSONArray dataSource;
        private Context context;
        private LayoutInflater inflater;

        public ReportAdapter(JSONArray ds, Context c) {
            dataSource = ds;
            context = c;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return dataSource.length();
        }

        @Override
        public Object getItem(int position) {
            // A failed lookup, such as an out-of-range position, is swallowed and returns null.
            try {
                return dataSource.get(position);
            } catch (JSONException e) {
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position is the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            // Rows are recycled. The title and click listener are reassigned on every call, so a
            // reused row always opens the report currently at its position.
            if (itemView == null) {
                itemView = inflater.inflate(R.layout.report_project_list_item, null);
            }
            TextView txtTitle = (TextView) itemView.findViewById(R.id.txt_report_title);
            try {
                JSONObject report = dataSource.getJSONObject(position);
                txtTitle.setText(report.getString("bgmc"));

                // The lambda captures this row's report object, whose JSON text travels to the
                // detail page as the "report" extra.
                itemView.setOnClickListener(view -> {
                    Intent intent = new Intent(getOuterActivity(), ReportDetailActivity.class);
                    intent.putExtra("gcxmbh", getOuterActivity().gcxmbh);
                    intent.putExtra("gcxmmc", getOuterActivity().gcxmmc);
                    intent.putExtra("report",report.toString());
                    getOuterActivity().startActivity(intent);
                });
            } catch (JSONException e) {
                return null;
            }

            return itemView;
        }

        /**
         * Lets the lambda reach the outer activity's project fields and its startActivity.
         */
        private ReportListActivity getOuterActivity() {
            return ReportListActivity.this;
        }
    }
}
