/*
 * Shows one monitoring report's details. onCreate builds a progress dialog that cannot be
 * cancelled and then calls init. init reads the report JSON and the project number and name from
 * the launching intent, fills the text views, and then requests the project's report templates.
 * The response callback swaps the report's template number for that template's name. The error
 * callback shows the raw number instead. The navbar button opens ReportPreviewActivity with the
 * project and report numbers.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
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
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监测报告详情页
 */
public class ReportDetailActivity extends AppCompatActivity implements LWRetrofitCallback {


    @BindView(R.id.txt_project_name)
    TextView tvPojectName;
    @BindView(R.id.tv_report_name)
    TextView tvReportName;
    @BindView(R.id.txt_report_template)
    TextView tvReportTemplate;
    @BindView(R.id.tv_start_time)
    TextView tvDataStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvDataEndTime;
    @BindView(R.id.et_note)
    TextView etNote;

    @BindView(R.id.nav_bar)
    Navbar navbar;

    /**
     * Shown just before the template request and dismissed in both onResponse and onError.
     */
    private MaterialDialog pdProcess;
    private JSONObject report;

    private JSONArray template;

    private String gcxmbh = "", gcxmmc = "";
    /**
     * bgmb first holds the report's template number (key "mbbh"). It is overwritten with the
     * template name when onResponse finds a matching entry.
     */
    private String bgbh = "", bgmc="", bgmb="";
    private String startTime = "";
    private String endTime = "";
    private String note = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_detail_layout);
        ButterKnife.bind(this);

        pdProcess = new MaterialDialog.Builder(this)
                .title("提示").content("数据加载中，请稍后...").progress(true, 0).cancelable(false).build();

        // The dialog must be built before init runs, because init ends by calling getTemplate,
        // which shows it.
        init();
    }

    void init(){
        // A malformed "report" extra or any missing key jumps to the catch below. The remaining
        // views are then left unfilled and the template request is never sent.
        try {
            report = new JSONObject(getIntent().getStringExtra("report"));
            gcxmbh = getIntent().getStringExtra("gcxmbh");
            gcxmmc = getIntent().getStringExtra("gcxmmc");
            bgbh = report.getString("bgbh");
            bgmc = report.getString("bgmc");
            bgmb = report.getString("mbbh");
            startTime = report.getString("kssj");
            endTime = report.getString("jssj");
            note = report.getString("bz");

            tvPojectName.setText(gcxmmc);
            tvDataEndTime.setText(endTime);
            tvDataStartTime.setText(startTime);
            tvReportName.setText(bgmc);
            etNote.setText(note);

            navbar.setTitle("监测报告");
            navbar.setSearchEnable(false);
            navbar.setBtnSearchIcon(R.drawable.icon_preview);
            navbar.setBtnSearchClickListener(view -> {
                Intent intent = new Intent(ReportDetailActivity.this,ReportPreviewActivity.class);
                intent.putExtra("gcxmbh",gcxmbh);
                intent.putExtra("bgbh",bgbh);
                startActivity(intent);
            });

            // Sent last so that bgmb already holds the report's template number when the callbacks
            // compare against it.
            getTemplate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getTemplate(){
        APIService service = APIRetrofit.create(APIService.class);
        APICall apiCall = new APICall();
        pdProcess.show();
        apiCall.request(service.getProjectReportTemplate(gcxmbh),314,this);
    }

    @Override
    public void onResponse(String result, int httpCode, int requestId) {
        pdProcess.dismiss();

        // Control continues after the handler, and the OK check below is then false for a 401
        // response.
        if (ResponseCode.NOT_AUTHORIZED == httpCode) {
            HttpErrorHandler.error401(ReportDetailActivity.this);
        }

        if (ResponseCode.OK == httpCode && result != null && !"".equals(result)) {
            try {
                template = new JSONArray(result);
                JSONObject tmpTemplate;
                // A linear scan that stops at the first match. For example, if bgmb is "T2" and
                // the entries are T1 then T2, the second entry's name is shown. If nothing
                // matches, bgmb keeps the number and that number is displayed.
                for (int i = 0; i < template.length(); i++) {
                    tmpTemplate = template.getJSONObject(i);
                    String mbbh = tmpTemplate.getString("mbbh");
                    if (TextUtils.equals(mbbh, bgmb)) {
                        bgmb = tmpTemplate.getString("mbmc");
                        break;
                    }
                }

                tvReportTemplate.setText(bgmb);
            } catch (Exception e) {
                // A parse failure leaves the template label unchanged and only shows a tip.
                Tiper.tip("解析报告模板信息错误.");
            }
        }
    }

    @Override
    public void onError(String msg, int requestId) {
        pdProcess.dismiss();
        Tiper.tip("请求服务器发生位置错误...");
        // With no template list available, the label falls back to the template number read from
        // the report.
        tvReportTemplate.setText(bgmb);
    }
}
