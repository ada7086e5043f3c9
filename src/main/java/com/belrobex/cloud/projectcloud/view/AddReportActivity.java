/*
 * Builds a monitoring report from a project, a template, a title, an optional note and a start and
 * end date, then posts it through APIService.createReport. The project comes either from the
 * gcxmbh and gcxmmc intent extras or from a list loaded on the first tap. Templates are loaded for
 * the chosen project and cached until another project is picked. All three requests go through one
 * APICall with distinct ids, and onResponse branches on that id, storing JSON arrays and opening
 * the matching choice dialog. The shared progress dialog is shown before each request and
 * dismissed in either callback.
 */
package com.belrobex.cloud.projectcloud.view;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 创建监测报告界面
 */
public class AddReportActivity extends AppCompatActivity implements LWRetrofitCallback {
    @BindView(R.id.nav_bar)
    Navbar navbar;
    @BindView(R.id.txt_project_name)
    TextView tvProjectName;
    @BindView(R.id.txt_report_template)
    TextView tvTemplate;
    @BindView(R.id.et_note)
    EditText etNote;
    @BindView(R.id.edt_report_title)
    EditText etReportTitle;
    @BindView(R.id.btn_start_time)
    Button btnTimeStart;
    @BindView(R.id.btn_end_time)
    Button btnTimeEnd;

    /**
     * Used only to read today's year, month and day as the date pickers' initial values; it is
     * captured once in init.
     */
    private Calendar calendar;
    /**
     * Dates are kept as year-month-day strings with unpadded parts, and an empty string means
     * unset; startTime begins as null while endTime begins empty.
     */
    private String startTime;
    private String endTime = "";

    /**
     * Request ids passed to APICall.request and matched in onResponse to tell the replies apart.
     */
    private final int GET_TEMPLATE = 314;
    private final int CREATE_REPORT = 159;
    private final int GET_PROJECT = 264;

    private String gcxmbh, gcxmmc, mbbh;//工程项目编号,工程项目名称, 模板编号
    private MaterialDialog dialog;
    private APICall<ResponseBody> caller;
    private APIService service;
    /**
     * JSON arrays from the server, null until loaded; templates is reset to null whenever a
     * different project is chosen.
     */
    private JSONArray projects, templates;
    /**
     * Positions picked in the choice dialogs, with -1 meaning nothing picked yet; they index into
     * projects and templates.
     */
    private int indexOfProject = -1, indexOfTemplate = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_report);
        ButterKnife.bind(this);
        init();
    }

    //初始化
    public void init() {
        navbar.setTitle("创建报告");
        navbar.setSearchEnable(false);
        navbar.setBtnSearchIcon(R.drawable.icon_save);
        navbar.setBtnSearchClickListener(view -> createReport());
        //获取intent中的工程项目编号和工程项目名称
        gcxmbh = getIntent().getStringExtra("gcxmbh");
        gcxmmc = getIntent().getStringExtra("gcxmmc");
        // With both extras present the project is preset: its name is shown and gcxmbh is used
        // directly by later requests.
        if (gcxmbh != null && gcxmmc != null) {
            tvProjectName.setClickable(false);
            tvProjectName.setText(gcxmmc);
        } else {
            tvProjectName.setText("选择工程项目");
        }
        dialog = new MaterialDialog.Builder(this)
                .content("数据加载中，请稍后...")
                .progress(true, 0).cancelable(false).build();
        // One service and one caller serve all three requests of this screen.
        service = APIRetrofit.create(APIService.class);

        caller = new APICall<>();
        calendar = Calendar.getInstance();
    }

    //选择工程项目
    @OnClick(R.id.creat_report_choose_project)
    public void choseProject(View view) {
        // Projects are fetched only on the first tap; the reply handler opens the dialog, and
        // later taps reuse the cached array.
        if (projects == null) {
            getProjects();
        } else {
            showChoseProject();
        }
    }

    //选择报告模板
    @OnClick(R.id.creat_report_choose_template)
    public void choseTemplate(View view) {
        //如果没有选择工程项目则不能选择模板
        if (gcxmbh == null && -1 == indexOfProject) {
            Tiper.tip("请先选择工程项目");
            return;
        }
        // Templates are cached after the first load and cleared when another project is picked.
        if (templates == null) {
            getTemplate();
        } else {
            showChoseTemplate();
        }
    }

    //选择工程项目视图
    private void showChoseProject() {
        try {
            List<CharSequence> mItems = new ArrayList<>();
            // Each entry's "mc" field is the label shown; a JSONException here is caught below,
            // and no dialog is shown.
            for (int i = 0; i < projects.length(); i++) {
                mItems.add(projects.getJSONObject(i).getString("mc"));
            }
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .title("选择工程项目")
                    .items(mItems)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            tvProjectName.setText(text);
                            // Picking a different project drops the cached templates and the
                            // chosen template, since templates belong to a project; picking the
                            // same index again keeps them.
                            if (which != indexOfProject) {
                                templates = null;
                                indexOfTemplate = -1;
                                tvTemplate.setText("选择报告模板");
                            }
                            indexOfProject = which;
                            // Clearing gcxmbh makes getTemplate and createReport read the project
                            // from the list at indexOfProject instead of a preset or earlier
                            // value.
                            gcxmbh = null;
                            // Returning true lets MaterialDialog accept the selection.
                            return true;
                        }
                    }).build();
            // Reopening the dialog preselects the previous choice.
            if (-1 != indexOfProject) {
                materialDialog.setSelectedIndex(indexOfProject);
            }
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //选择报告模板视图
    private void showChoseTemplate() {
        try {
            List<CharSequence> mItems = new ArrayList<>();
            for (int i = 0; i < templates.length(); i++) {
                // Labels come from each template's "mbmc" field.
                mItems.add(templates.getJSONObject(i).getString("mbmc"));
            }
            MaterialDialog materialDialog = new MaterialDialog.Builder(this)
                    .title("请选择报告模板")
                    .items(mItems)
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            tvTemplate.setText(text);
                            // Only the index is kept; mbbh is read from templates at this index
                            // when the report is created.
                            indexOfTemplate = which;
                            return true;
                        }
                    }).build();
            if (-1 != indexOfTemplate) {
                materialDialog.setSelectedIndex(indexOfTemplate);
            }
            materialDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取报告模板信息
    private void getTemplate() {
        dialog.show();
        // When opened with a gcxmbh extra, that value is sent; otherwise the gcxmbh of projects at
        // indexOfProject is used, and optString gives an empty string if the key is missing.
        caller.request(service.getProjectReportTemplate(gcxmbh != null ? gcxmbh
                : projects.optJSONObject(indexOfProject).optString("gcxmbh")), GET_TEMPLATE, this);
    }
    //获取工程项目信息
    private void getProjects() {
        dialog.show();
        caller.request(service.getProjects(), GET_PROJECT, this);
    }

    //创建报告
    private void createReport() {
        try {
            // Replaces the shared dialog field, so onResponse and onError dismiss this one; each
            // validation exit below also dismisses it.
            dialog = new MaterialDialog.Builder(this)
                    .content("报告生成中,请稍后...")
                    .progress(true, 0)
                    .build();
            dialog.show();
            //接口所需参数
            String bgmc = etReportTitle.getText().toString();
            String bz = etNote.getText().toString();
            if (gcxmbh == null && -1 == indexOfProject) {
                Tiper.tip("请选择工程项目");
                dialog.dismiss();
                return;
            } else if (gcxmbh == null) {
                // A project picked from the list supplies gcxmbh here, until another is picked.
                gcxmbh = projects.getJSONObject(indexOfProject).getString("gcxmbh");
            }
            if (-1 == indexOfTemplate) {
                Tiper.tip("请选择报告模板");
                dialog.dismiss();
                return;
            } else {
                // getJSONObject and getString throw JSONException on a bad index or a missing key,
                // which lands in the catch below with a generic error tip.
                mbbh = templates.getJSONObject(indexOfTemplate).getString("mbbh");
            }
            // Only the title and both dates are required here; the note may be empty.
            if ("".equals(bgmc)) {
                Tiper.tip("报告标题为空");
                dialog.dismiss();
                return;
            } else if (startTime == null || "".equals(startTime) || "".equals(endTime)) {
                Tiper.tip("请设置监测数据起止区间");
                dialog.dismiss();
                return;
            }
            // Reached only when project, template, title and both dates are set; the reply arrives
            // in onResponse under CREATE_REPORT.
            caller.request(service.createReport(gcxmbh, bgmc, mbbh, startTime, endTime, bz), CREATE_REPORT, this);

        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            Tiper.tip("发生未知错误...");
        }
    }

    //选择数据起始日期
    @OnClick(R.id.btn_start_time)
    public void btnStartTimeClicked(View view) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                // DatePicker months start at 0, so 1 is added; for example month 2, day 7 gives
                // "year-3-7" with no zero padding, which the lenient yyyy-MM-dd parse in checkData
                // still reads.
                startTime = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                checkData();
            }
        }, year, month, day).show();
    }

    //选择数据结束日期
    @OnClick(R.id.btn_end_time)
    public void btnEndTimeClicked(View view) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                endTime = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
                checkData();
            }
        }, year, month, day).show();
    }

    //校验时间
    public void checkData() {
        // SimpleDateFormat is lenient by default, so unpadded parts like "3-7" parse, and each
        // parsed date is midnight of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            long currTime = System.currentTimeMillis();
            if (endTime.length() > 0) {
                // A date is rejected only if its midnight is after now, so today is accepted and
                // tomorrow is not; a rejected date is cleared and its button keeps its old text.
                if (sdf.parse(endTime).getTime() > currTime) {
                    endTime = "";
                    Tiper.tip("数据截止日期应小于" + sdf.format(new Date(currTime)));
                } else {
                    btnTimeEnd.setText(endTime);
                    btnTimeEnd.setTextColor(Color.parseColor("#f2f2f2"));
                }
            }
            if (startTime.length() > 0) {
                if (sdf.parse(startTime).getTime() > currTime) {
                    startTime = "";
                    Tiper.tip("数据开始日期应小于" + sdf.format(new Date(currTime)));
                } else {
                    btnTimeStart.setText(startTime);
                    btnTimeStart.setTextColor(Color.parseColor("#f2f2f2"));
                }
            }
            if (startTime.length() > 0 && endTime.length() > 0) {
                long endTimestamp = sdf.parse(endTime).getTime();
                long startTimestamp = sdf.parse(startTime).getTime();
                // An equal start and end also fails, so the range must span at least one day; both
                // dates are then cleared and both buttons go back to their prompts.
                if (startTimestamp >= endTimestamp) {
                    Tiper.tip("数据截止日期应大于数据开始日期");
                    endTime = "";
                    startTime = "";
                    btnTimeStart.setText("选择数据开始日期");
                    btnTimeEnd.setText("选择数据截止日期");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //返回数据
    @Override
    public void onResponse(String response, int code, int id) {
        dialog.dismiss();
        // A 401 triggers HttpErrorHandler.error401 but does not return, so the id branches below
        // still run on the same response.
        if (ResponseCode.NOT_AUTHORIZED == code) {
            HttpErrorHandler.error401(this);
        }
        if(GET_TEMPLATE == id){
            // An empty or blank body means the template request failed; a body that is not a JSON
            // array gives the format tip instead.
            if (response != null && !"".equals(response.trim())) {
                try {
                    templates = new JSONArray(response);
                    showChoseTemplate();
                }catch (JSONException e){
                    Tiper.tip("数据格式错误");
                }

            }else{
                Tiper.tip("请求监测报告模板数据发生错误");
            }
        }
        if(CREATE_REPORT == id){
            if(response != null && !"".equals(response)){
                // Success requires CREATED rather than OK; any other code with a body shows the
                // failure tip.
                if(ResponseCode.CREATED == code) {
                    new MaterialDialog.Builder(this)
                        .title("提示")
                        .content("创建报告成功!")
                        .cancelable(false)
                        .positiveText("继续创建")
                        .negativeText("返回")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Continuing keeps all fields and selections, so another report
                                // can be made from the same inputs.
                                dialog.dismiss();
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent i = new Intent();
                                // The caller gets RESULT_OK with the extra flag set to "yes".
                                i.putExtra("flag", "yes");
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        })
                        .build().show();
                }else{
                    Tiper.tip("创建报告失败，请重试");
                }
            }else{
                Tiper.tip("创建监测报告发生网络异常，请重试");
            }

        }
        if(GET_PROJECT == id){
            if(response != null && !"".equals(response)){
                try {
                    // A body that is not a JSON array gives the format tip; otherwise the project
                    // dialog opens at once.
                    projects = new JSONArray(response);
                    showChoseProject();
                }catch (Exception e){
                    Tiper.tip("数据格式错误");
                }
            }else{
                Tiper.tip("获取工程项目发生异常，请重试");
            }
        }
    }

    @Override
    public void onError(String errorMessage, int id) {
        // Only the dialog is dismissed; no tip is shown, and cached data and selections stay as
        // they were.
        dialog.dismiss();

    }
}
