/*
 * Lets the user enter or scan a server address, checks it against the server and stores it before
 * moving to login. SetServer normalizes the typed text to an http or https URL and skips straight
 * to LoginActivity if it equals the saved address. Otherwise it validates the text and calls
 * getEnvTask, which points APIRetrofit at the new base and requests the environment. onResponse
 * accepts only an OK status whose JSON state is "1"; it then replaces the stored env row, saves
 * the address, empties the cached tables and opens LoginActivity. The requesting flag blocks a
 * second request while one is in flight, and the back key needs two presses within two seconds to
 * exit.
 */
package com.belrobex.cloud.projectcloud.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.entity.Env;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.utilkit.UIUniform;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 服务器设置页
 */

public class SetServerActivity extends AppCompatActivity implements LWRetrofitCallback {
    private EditText mServerEdtText;  //服务器地址输入框
    /**
     * Preferences file named server; its key server holds the last accepted address and is
     * compared against in SetServer.
     */
    private SharedPreferences mServerSP;
    /**
     * Set in SetServer just before validation and read by writeServer, so it holds the address
     * whose request is pending.
     */
    private String mServerTxt;  //服务器地址
    /**
     * Set before getEnvTask and cleared in every callback or on a failed setup, so extra taps
     * during a request are ignored.
     */
    private boolean requesting = false;  //服务器地址解析请求状态
    private ProgressDialog progressDialog;
    private BelrobexDB db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_server);
        initUI();
    }

    /**
     * 初始化UI
     */
    public void initUI() {
        mServerEdtText = (EditText) findViewById(R.id.edt_server);
        mServerSP = getSharedPreferences("server", Context.MODE_PRIVATE);

        //读取SharedPreferences中的服务器地址，并显示
        String str = mServerSP.getString("server", "");
        if (!str.equals(""))
            mServerEdtText.setText(str);

        // The cancel button appears only when the caller passes sffh as true; otherwise it stays
        // as the layout declares it.
        boolean sffh = getIntent().getBooleanExtra("sffh", false);
        if (sffh) {
            findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
        }

        //获得当前窗体对象
        Window window = getWindow();
        //设置状态栏和导航栏为半透明
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // writeServer and onResponse delete cached tables through this instance.
        db = BelrobexDB.getInstance(this);

        // Not cancelable, so the user waits until onResponse or onError dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("处理中...");
    }

    /**
     * 对服务器地址进行设置
     */
    public void SetServer(View view) {
        //设置服务器地址
        String strTemp = mServerEdtText.getText().toString();

        // Whitespace-only input is rejected, but non-empty input is used untrimmed.
        if (strTemp.trim().equals("")) {
            Toast.makeText(SetServerActivity.this, "服务器地址不能为空!", Toast.LENGTH_SHORT).show();
        } else {
            //如果不是以"http://"或"https://"，开头的进行处理
            if (!strTemp.startsWith("http://") && !strTemp.startsWith("https://")) {
                if (!strTemp.startsWith("https://"))
                    strTemp = "http://" + strTemp;
                mServerEdtText.setText(strTemp);
            }

            // The stored address, submitted again, goes straight to login without a new request.
            if (mServerSP.getString("server", "").equals(strTemp)) {
                UIUniform.NavigateTo(this, LoginActivity.class);
                return;
            }
            mServerTxt = strTemp;

            //正则表达式验证
            Pattern patter = Pattern.compile("(https?|ftp|file)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]");
            Matcher match = patter.matcher(mServerTxt);

            if (match.find()) {
                // Hides the keyboard before the progress dialog appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mServerEdtText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                if (!requesting) {
                    //启动请求，进行服务器地址解析
                    requesting = true;
                    getEnvTask(mServerTxt);
                }
            } else {
                Tiper.tip("服务器地址解析失败");
            }
        }
    }

    /**
     * 把服务器地址记录到SharedPreferences(Key-Value键值对)
     */
    public void writeServer() {
        // clear() drops every other key in the server preferences before the new address is
        // written; apply() saves asynchronously.
        SharedPreferences.Editor editor = mServerSP.edit();
        editor.clear();
        editor.putString("server", mServerTxt);
        editor.apply();
        //清除本地缓存的数据表
        db.delete("token", null, null);
        db.delete("user_info", null, null);
        db.delete("alarm", null, null);
        db.delete("chat_record", null, null);
        db.delete("expert_question_list", null, null);
        db.delete("report", null, null);
        db.delete("report_list", null, null);
    }

    /**
     * 返回键触发事件
     */
    public void btnBack(View v) {
        // Finishes this screen at once, unlike the back key, which needs a double press.
        finish();
    }

    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * True during the two-second window after the first back press.
     */
    private boolean isExit = false;
    /**
     * Any message it receives resets isExit, and exit posts one after 2000 ms, closing the window
     * for a second press.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * 退出程序
     */
    public void exit() {
        // The first press arms the flag and shows a hint; a second press before the delayed
        // message arrives finishes the activity.
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(0, 2000);
        } else {
            finish();
        }
    }

    /**
     * 扫描二维码
     */
    public void scanQRCode(View v) {
        // Uses ScanActivity as the capture screen and limits decoding to QR formats; the result
        // returns through onActivityResult.
        IntentIntegrator inteIntegrator = new IntentIntegrator(SetServerActivity.this);
        inteIntegrator.setPrompt("请将二维码置于扫描框中");
        inteIntegrator.setCaptureActivity(ScanActivity.class);
        //启动二维码扫描界面
        inteIntegrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for results that did not come from the scanner, and
        // those go straight to super.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // Null contents means the scan was cancelled or produced nothing.
            if (result.getContents() == null) {
                Toast.makeText(SetServerActivity.this, "二维码识别失败", Toast.LENGTH_SHORT).show();
            } else {
                //正则表达式验证
                Pattern patter = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)(([A-Za-z0-9-~]+).)+([A-Za-z0-9-~\\/])+$");
                Matcher match = patter.matcher(result.getContents());
                if (match.matches()) {
                    mServerEdtText.setText(result.getContents());
                } else {
                    Toast.makeText(SetServerActivity.this, "无效的服务器地址", Toast.LENGTH_SHORT).show();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 服务器地址解析请求
     */
    private void getEnvTask(String serverTxt) {
        try {
            //每次重新解析服务器地址需要重新实例化服务器地址
            APIRetrofit.init(serverTxt, null);
            APIService mService = APIRetrofit.create(APIService.class);
            APICall apiCall = new APICall();
            apiCall.request(mService.getEnv(), 201, this);
            // If any step here throws, the catch resets requesting so the user can submit again.
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            requesting = false;
            Tiper.tip("服务器地址解析失败");
        }
    }

    @Override
    public void onResponse(String json, int code, int requestCode) {
        // Every response ends the in-flight request, so requesting is cleared whatever the status.
        progressDialog.dismiss();
        requesting = false;
        if (ResponseCode.OK == code) {
            if (json == null || "".equals(json)) {
                Tiper.tip("服务器地址不正确");
                return;
            }
            try {
                JSONObject env = new JSONObject(json);
                // Only state "1" counts as a valid server. A missing field throws and is reported
                // the same way as a wrong state.
                if (env.getString("state").equals("1")) {
                    Env data = new Env();
                    data.setCompany(env.getString("company"));
                    data.setSystemTime(env.getString("systemTime"));
                    data.setSystemName(env.getString("systemName"));
                    data.setState(env.getString("state"));
                    data.setCompanyWebsite(env.getString("companyWebsite"));
                    // The previous env rows are deleted first, so the table holds just the newly
                    // inserted environment.
                    db.delete("env", null, null);
                    db.insertEnv(data);
                    // Runs only after the env is saved, so a rejected server leaves the stored
                    // address and cached tables as they were.
                    writeServer();
                    Tiper.tip("设置服务器成功");
                    startActivity(new Intent(this, LoginActivity.class));
                    finish();
                } else {
                    Tiper.tip("服务器地址不正确");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tiper.tip("服务器地址不正确");
            }
        } else {
            Tiper.tip("服务器地址不正确");
        }
    }

    @Override
    public void onError(String msg, int requestCode) {
        progressDialog.dismiss();
        Tiper.tip("服务器地址不正确");
        requesting = false;
    }
}
