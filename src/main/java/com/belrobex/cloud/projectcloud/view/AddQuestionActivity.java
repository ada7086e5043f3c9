/*
 * Lets the user type a question title and description and submit them to the expert service. The
 * navbar's search button becomes a save button that calls btnCommitClicked, which checks both
 * fields, hides the keyboard and hands off to createQuestion. createQuestion shows a blocking
 * progress dialog and sends the request under the CREATE_QUESTION id, and onResponse or onError
 * dismisses that dialog. On success the fields are cleared, and confirming the result dialog ends
 * the activity with result code 5.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.ExpertServiceRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.service.ExpertListService;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

/**
 * 添加问题界面
 */
public class AddQuestionActivity extends AppCompatActivity implements LWRetrofitCallback {
    @BindView(R.id.edt_question_name)
    EditText etTitle;
    @BindView(R.id.et_question_desc)
    EditText etDesc;
    @BindView(R.id.nav_bar)
    Navbar navbar;
    /**
     * Request id passed to APICall.request and compared in onResponse to recognise this request's
     * reply.
     */
    private final int CREATE_QUESTION = 231;
    private MaterialDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addquestion_layout);
        ButterKnife.bind(this);
        init();
    }

    void init() {
        navbar.setTitle("添加问题");
        navbar.setSearchEnable(false);
        // Built once here and reused for every submit; it is not cancelable, so the screen stays
        // blocked until a callback dismisses it.
        progressDialog = new MaterialDialog.Builder(this)
                .title("提示")
                .content("创建问题中，请稍后...")
                .progress(true, 0)
                .cancelable(false)
                .build();
        //设置提交按钮
        navbar.setBtnSearchIcon(R.drawable.icon_save);
        navbar.setBtnSearchClickListener(view -> this.btnCommitClicked(null));
    }

    //提交问题
    public void btnCommitClicked(View view) {
        String questionTitle = etTitle.getText().toString().trim();
        // The input is trimmed, so a title of only spaces counts as empty and stops the submit
        // before any request is made.
        if (questionTitle.length() <= 0) {
            Tiper.tip("问题标题为空");
            return;
        }
        String questionDesc = etDesc.getText().toString().trim();
        if (questionDesc.length() <= 0) {
            Tiper.tip("问题描述为空");
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(etDesc.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        createQuestion(questionTitle, questionDesc);
    }

    //创建问题
    private void createQuestion(String title, String desc) {
        progressDialog.show();
        APICall call = new APICall<>();
        // Server address and token come from the "expert" preferences; if either key is missing,
        // an empty string is passed to ExpertServiceRetrofit.getInstance.
        SharedPreferences sharedPreferences = getSharedPreferences("expert", MODE_PRIVATE);
        ExpertListService service = ExpertServiceRetrofit.getInstance(
                sharedPreferences.getString("server", ""),
                sharedPreferences.getString("token", "")).creat(ExpertListService.class);
        call.request(service.createChatQuestion(title, desc), CREATE_QUESTION, this);
    }

    //创建问题请求的回调
    @Override
    public void onResponse(String response, int code, int id) {
        progressDialog.dismiss();
        // Only an OK code together with this request's id counts as success; any other code falls
        // through to the failure tip.
        if (CREATE_QUESTION == id && ResponseCode.OK == code) {
            etTitle.setText("");
            etDesc.setText("");
            new MaterialDialog.Builder(this)
                    .title("提示")
                    .content("创建问题成功")
                    .positiveText("确认")
                    .onPositive((dialog, which) -> {
                        // Returns result code 5 to whoever started this activity for a result.
                        setResult(5);
                        finish();
                    })
                    .build().show();
        } else {
            Tiper.tip("创建问题失败...");
        }
    }

    @Override
    public void onError(String errorMessage, int id) {
        progressDialog.dismiss();
        Tiper.tip("创建问题出错...");
    }
}
