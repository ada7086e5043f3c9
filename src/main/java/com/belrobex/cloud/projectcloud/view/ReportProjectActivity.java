/*
 * Shows a list of engineering projects fetched from the server and opens ReportListActivity for
 * the project the user taps. onCreate binds views with ButterKnife and calls init, which builds a
 * blocking progress dialog and starts the request. getProject shows that dialog, and APICall
 * reports back through onResponse or onError, each of which dismisses it. An OK response is parsed
 * as a JSON array and handed to ProjectAdapter. An empty array, a parse failure or a network error
 * hides the list and shows the ErrorView with a tip. Back always returns to HomeActivity and
 * finishes this screen.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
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
import org.json.JSONObject;

public class ReportProjectActivity extends AppCompatActivity implements LWRetrofitCallback {

    /**
     * Hidden by default in effect; shown with a tip only when the list cannot be filled.
     */
    @BindView(R.id.no_data)
    ErrorView noDataTipControl;
    @BindView(R.id.nav_bar)
    Navbar navbar;

    @BindView(R.id.list_report)
    ListView lv;
    /**
     * Built in init before getProject runs, so it exists whenever a callback dismisses it.
     */
    private MaterialDialog pd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_list);
        // Must run before init, because init and both callbacks use the bound navbar, list and
        // error view.
        ButterKnife.bind(this);
        init();
    }

    public void init() {
        navbar.setTitle("选择工程项目");
        navbar.setSearchEnable(false);
        // progress(true, 0) gives an indeterminate spinner, and cancelable(false) keeps it up
        // until onResponse or onError dismisses it.
        pd = new MaterialDialog.Builder(this).title("提示").content("数据加载中，请稍后...").progress(true, 0).cancelable(false).build();
        getProject();
    }

    /**
     * Renders the JSONArray as rows without copying it, and getCount follows data.length(). Each
     * element must carry string fields mc, shown as the name, and gcxmbh.
     */
    private class ProjectAdapter extends BaseAdapter {

        private JSONArray data;

        public ProjectAdapter(JSONArray data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.length();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // Reuses the recycled row when the ListView supplies one, inflating check_point_item
            // only for a new row.
            if (view == null) {
                view = View.inflate(ReportProjectActivity.this, R.layout.check_point_item, null);
            }
            try {
                TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
                JSONObject jsonObj = data.getJSONObject(position);
                txt_name.setText(jsonObj.getString("mc"));

                // Captured as finals so the click lambda sends the values for this position.
                final String gcxmbh = jsonObj.getString("gcxmbh");
                final String gcxmmc = jsonObj.getString("mc");

                // The listener is replaced each time a row is rebound, so a recycled view opens
                // the project it currently shows.
                view.setOnClickListener(v -> {
                    Intent intent = new Intent(ReportProjectActivity.this, ReportListActivity.class);
                    intent.putExtra("gcxmbh", gcxmbh);
                    intent.putExtra("gcxmmc", gcxmmc);
                    startActivity(intent);
                });
                return view;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private void getProject() {
        APIService mService = APIRetrofit.create(APIService.class);
        APICall apiCall = new APICall();
        pd.show();
        // Both outcomes return to this activity's onResponse or onError. The request code is not
        // checked there.
        apiCall.request(mService.getProjects(), 203, this);
    }

    @Override
    public void onResponse(String response, int code, int requestCode) {
        // Dismissed before any status check, so the dialog closes even on 401 or on statuses that
        // leave the list unchanged.
        pd.dismiss();
        // Unauthorized responses go to the shared 401 handler and leave the list untouched.
        if (ResponseCode.NOT_AUTHORIZED == code) { //未授权或者授权过期
            HttpErrorHandler.error401(this);
        } else if (ResponseCode.OK == code) {
            // An empty body is ignored, and the list stays as it was.
            if (response == null || "".equals(response)) {
                return;
            }
            JSONArray data;
            try {
                data = new JSONArray(response);
                // A zero-length array swaps the list for the error view with a no-projects tip.
                if (data.length() == 0) {
                    //无法获取项目信息
                    lv.setVisibility(View.GONE);
                    noDataTipControl.setVisibility(View.VISIBLE);
                    noDataTipControl.setTips("无工程项目");
                } else {
                    // A new adapter is set on each successful load rather than updating an
                    // existing one.
                    lv.setAdapter(new ProjectAdapter(data));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tiper.tip("解析数据出错，请稍后重试");
                lv.setVisibility(View.GONE);
                noDataTipControl.setVisibility(View.VISIBLE);
                noDataTipControl.setTips("无工程项目");
            }
        }
    }

    @Override
    public void onError(String msg, int requestCode) {
        // Dismissed first so a network failure never leaves the blocking dialog on screen.
        pd.dismiss();
        Tiper.tip("网络出错，请稍后重试");
        lv.setVisibility(View.GONE);

        noDataTipControl.setVisibility(View.VISIBLE);
        noDataTipControl.setTips("网络异常，请重试...");
    }

    @Override
    public void onBackPressed() {
        // Opens HomeActivity explicitly and finishes, rather than popping the back stack.
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
