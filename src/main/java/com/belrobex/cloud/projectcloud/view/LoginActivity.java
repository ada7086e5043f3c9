/*
 * Login screen that reads the saved server address and credentials from the "server" and
 * "currentUser" preference files shared with LoadingActivity, and pre-fills the form. loginClicked
 * validates the form, sends one password-grant request at a time through APICall, and this
 * activity receives the result in onResponse or onError. On success the user row, the credentials
 * and the token parsed from the response are stored before HomeActivity opens. Back presses use a
 * two-press exit with a 2-second window kept by a Handler.
 */
package com.belrobex.cloud.projectcloud.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.application.ActivitiesManager;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.entity.Token;
import com.belrobex.cloud.projectcloud.entity.User;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.service.LoginService;
import com.belrobex.cloud.projectcloud.utilkit.StringHelper;
import com.belrobex.cloud.projectcloud.utilkit.UIUniform;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import org.json.JSONObject;

import retrofit2.Retrofit;

/*
 * 登录界面
 */
public class LoginActivity extends AppCompatActivity implements LWRetrofitCallback {

    @BindView(R.id.edt_user_mail)
    EditText mUsernameTxt;
    @BindView(R.id.edt_password)
    EditText mPasswordTxt;
    @BindView(R.id.ckb_grant_law)
    CheckBox mGrantLaw;

    /**
     * username and password hold the values captured by the last loginClicked; onResponse stores
     * these, not whatever the fields show later.
     */
    private String username, password, server;
    private SharedPreferences mUserSP, mServerSP;
    private BelrobexDB db;
    /**
     * Blocks a second request while one is pending; both callbacks reset it.
     */
    private boolean requesting = false;
    private ProgressDialog progressDialog;
    private Handler handler;
    /**
     * True during the 2-second window after the first back press; the handler callback resets it.
     */
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        initUI();
    }

    public void initUI() {
        // The terms checkbox starts checked; checkLawClicked can uncheck it.
        mGrantLaw.setChecked(true);
        mServerSP = getSharedPreferences("server", MODE_PRIVATE);
        server = mServerSP.getString("server", "");
        // An empty server opens SetServerActivity without finishing this screen; loginClicked
        // checks the server again before sending.
        if (server.equals("")) {
            Toast.makeText(this, "服务器地址出错,请重新设置", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SetServerActivity.class));
        }
        mUserSP = getSharedPreferences("currentUser", MODE_PRIVATE);
        username = mUserSP.getString("username", "");
        password = mUserSP.getString("password", "");
        db = BelrobexDB.getInstance(this);
        // The fields are filled only when both stored values are non-empty.
        if (!username.equals("") && !password.equals("")) {
            mUsernameTxt.setText(username);
            mPasswordTxt.setText(password);
        }

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("登录中...请稍后");

        // Receives the delayed message from exit() and reopens the two-press window; returning
        // false lets the Handler's own handleMessage run too.
        handler = new Handler(message -> {
            isExit = false;
            return false;
        });
    }

    public void loginClicked(View view) {
        username = mUsernameTxt.getText().toString();
        password = mPasswordTxt.getText().toString();
        // Checks run in order, so only the first failing condition is shown.
        if (!mGrantLaw.isChecked()) {
            Tiper.tip("请仔细阅读服务条款并同意");
        } else if (username.equals("")) {
            Tiper.tip("请填写登录用户名");
        } else if (password.equals("")) {
            Tiper.tip("请填写登录密码");
        } else if (server.equals("")) {
            Tiper.tip("服务器地址出错,请重新设置");
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(mPasswordTxt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
            // A click while a request is pending still hides the keyboard but sends nothing.
            if (!requesting) {
                requesting = true;
                Retrofit retrofit = new Retrofit.Builder().baseUrl(server).build();
                LoginService loginservice = retrofit.create(LoginService.class);
                // 203 is passed as the request code; the callbacks here do not read it.
                new APICall().request(loginservice.login(username, password, "password", StringHelper.CLIENT_ID, StringHelper.CLIENT_SECRET), 203, this);
                progressDialog.show();
            }
        }
    }

    public void checkLawClicked(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.fuwutiaokuan);
        builder.setTitle("服务条款");
        builder.setPositiveButton("同意", (dialog, which) -> mGrantLaw.setChecked(true));
        builder.setNegativeButton("取消", (dialog, which) -> mGrantLaw.setChecked(false));
        builder.show();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Example: a press at 0 ms sets the flag and schedules a reset at 2000 ms; a second press at
     * 1500 ms finishes all activities, while one at 2500 ms only shows the toast again.
     */
    public void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            ActivitiesManager.getActivitiesManager().finishAll();
        }
    }

    public void setServerClicked(View view) {
        // Finishing here means this screen is not left under SetServerActivity.
        UIUniform.NavigateTo(this, SetServerActivity.class);
        finish();
    }

    @Override
    public void onResponse(String response, int code, int requestCode) {
        // Reset before parsing, so the user can retry even when parsing fails.
        requesting = false;
        progressDialog.dismiss();
        // Needs the OK code and a non-empty body; anything else is treated as bad credentials.
        if (ResponseCode.OK == code && response != null && !"".equals(response)) {
            try {
                User user = new User();
                // Only the name goes to the database; nothing reads a password from there.
                user.setUsername(username);
                db.insertUser(user);
                SharedPreferences.Editor editor = mUserSP.edit();
                // clear() removes any other keys in "currentUser" before the new pair is written.
                editor.clear();
                editor.putString("username", username);
                editor.putString("password", password);
                editor.apply();
                // The user row and credentials are already saved at this point, so a missing token
                // field (getString throws) still leaves them stored, and LoadingActivity will
                // return 3 on its next run.
                JSONObject jsonObject = new JSONObject(response);
                Token token = new Token();
                token.setUsername(username);
                token.setAccessToken(jsonObject.getString("access_token"));
                token.setExpiresIn(jsonObject.getString("expires_in"));
                token.setTokenType(jsonObject.getString("token_type"));
                token.setScope(jsonObject.getString("scope"));
                token.setRefreshToken(jsonObject.getString("refresh_token"));
                // Old token rows are deleted first; HomeActivity opens only when insertToken
                // reports success, and this activity is not finished.
                db.delete("token", null, null);
                if (db.insertToken(token))
                    startActivity(new Intent(this, HomeActivity.class));
            } catch (Exception e) {
                e.printStackTrace();
                Tiper.tip("登录失败，请重试");
            }
        } else {
            Tiper.tip("登录失败,请检查账户或密码是否正确");
        }
    }

    @Override
    public void onError(String error, int requestCode) {
        // Transport failure: the request flag and dialog are reset the same way as in onResponse.
        requesting = false;
        progressDialog.dismiss();
        Tiper.tip("登录失败,请稍后重试");
    }
}
