/*
 * Shows a server-rendered preview of one report in a WebView. init reads the project and report
 * numbers from the intent and enables JavaScript and zoom. It then builds a link URL from the
 * server address saved in the "server" preferences plus the stored access token. The URL-encoded
 * preview address goes after it as the url parameter, and the result is loaded. The nested client
 * keeps followed links inside the same WebView.
 */
package com.belrobex.cloud.projectcloud.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

import java.net.URLEncoder;

/**
 * 报告在线预览页面
 */
public class ReportPreviewActivity extends Activity {
    @BindView(R.id.nav_bar)
    Navbar navbar;
    @BindView(R.id.web_report_preview)
    WebView wb;

    private String gcxmbh = "", bgbh = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_preview);
        ButterKnife.bind(this);

        init();
    }

    /**
     * 初始化
     */
    void init(){
        navbar.setTitle("预览报告");
        navbar.setSearchEnable(false);

        gcxmbh = getIntent().getStringExtra("gcxmbh");
        bgbh = getIntent().getStringExtra("bgbh");

        wb.getSettings().setJavaScriptEnabled(true);
        // A wide viewport combined with overview mode fits the page width to the screen. Built-in
        // zoom stays active while its on-screen buttons are hidden.
        wb.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        wb.getSettings().setDisplayZoomControls(false);
        wb.getSettings().setBuiltInZoomControls(true);
        wb.getSettings().setSupportZoom(true);
        wb.getSettings().setUseWideViewPort(true);
        wb.getSettings().setLoadWithOverviewMode(true);

        SharedPreferences sharedPreferences = getSharedPreferences("server", MODE_PRIVATE);
        String server = sharedPreferences.getString("server","");
        String url = server+"/link?accessToken="+ BelrobexDB.getInstance(this).getToken().getAccessToken()+"&url=";
        // same address with the access token masked, for logging
        String logUrl = server+"/link?accessToken=***&url=";
        try{
            // Encoding the whole preview address keeps its own "?" and "&" from being read as
            // parameters of the outer link. For example, "&reportId=" becomes "%26reportId%3D".
            String target = URLEncoder.encode(server +"/report/preview?projectId="+gcxmbh+"&reportId="+bgbh+"&deviceType=android", "utf-8");
            url += target;
            logUrl += target;
        }catch (Exception e){
            Log.e("报告预览","编码出错");
            e.printStackTrace();
        }

        Log.i("报告预览地址",logUrl);

        wb.loadUrl(url);
        wb.setWebViewClient(new WebPreviewClient());

    }

    /**
     * webview客户端，控制在webView内打开地址
     */
    private class WebPreviewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing it to another app.
            webView.loadUrl(url);
            return true;
        }
    }
}
