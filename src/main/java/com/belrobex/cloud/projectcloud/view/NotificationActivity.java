/*
 * Shows one notification inside a WebView. The notification is described by a JSON string passed
 * in the launching intent's "extra". onCreate binds the views and sets up the WebView. It then
 * reads the "webview" object to hide the navigation bar or force landscape, and process chooses
 * between loading a remote URL (type 2) and rendering inline HTML (type 3).
 * NotificationWebViewClient keeps each link inside this WebView, returns to HomeActivity when a
 * page navigates to CLOSE, and cancels loads that hit certificate errors.
 */
package com.belrobex.cloud.projectcloud.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Bundle;

import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.head.Navbar;

import org.json.JSONObject;

/**
 * 通知界面
 */
public class NotificationActivity extends AppCompatActivity{

    /**
     * Both fields stay non-private because the generated binding class assigns them directly. They
     * are null until ButterKnife.bind runs.
     */
    @BindView(R.id.web_view)
    WebView webView;
    @BindView(R.id.nav_bar)
    Navbar navbar;

    // 需要关闭页面的地址
    public static final String CLOSE = "cloudmonitor://close";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Binding looks views up in the window's content, so it must follow setContentView and
        // come before any use of navbar.
        ButterKnife.bind(this);
        navbar.setTitle("通知详情");
        navbar.setSearchEnable(false);
        // The back button opens HomeActivity and finishes this screen instead of simply popping
        // the back stack.
        navbar.addBtnBackClickListener(view -> {
            Intent intent = new Intent(this,HomeActivity.class);
            startActivity(intent);
            finish();
        });
        // 初始化WebView
        initWebView();
        // 加载页面
        String jsonStr = getIntent().getStringExtra("extra");
        // This branch only warns and does not return. The parse below then fails on the null or
        // empty string, and its catch shows the message as well.
        if(jsonStr == null || jsonStr.equals("")){
            Snackbar.make(this.getWindow().getDecorView(), "页面错误", Snackbar.LENGTH_SHORT).show();
        }
        try {
            JSONObject o = new JSONObject(jsonStr);
            // 根据是否显示导航栏
            if(o.getJSONObject("webview").getInt("hasNavs")!=1){
                navbar.setVisibility(View.GONE);
            }
            // 设置横屏
            if(o.getJSONObject("webview").getInt("orientation")!=0){
                // Any nonzero orientation forces landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            this.process(o);
        } catch (Exception e) {
            Snackbar.make(this.getWindow().getDecorView(), "页面错误", Snackbar.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // 页面内容不需要访问本地文件
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 不显示缩放控件
        settings.setDisplayZoomControls(false);
        // Zoom support with built-in controls enabled, but with their display turned off above,
        // allows pinch zooming without on-screen buttons.
        settings.setSupportZoom(true);// 支持缩放
        settings.setBuiltInZoomControls(true);// 启用内置缩放
        // 设置自适应大小
        settings.setUseWideViewPort(true);
        // Together with the wide viewport, pages lay out at their own viewport width and start
        // zoomed out to fit the screen.
        settings.setLoadWithOverviewMode(true);
        // The custom client is set before any load call, so link handling and the CLOSE check
        // apply from the first page.
        webView.setWebViewClient(new NotificationWebViewClient());
    }

    /**
     * 解析交给相对应的方法处理
     * @param json
     */
    private void process(JSONObject json) {
        try {
            int type = json.getInt("type");
            JSONObject webviewObject = json.getJSONObject("webview");

            // Types other than 2 and 3 fall through without loading anything or showing a message.
            switch (type){
                case 2:
                    load(webviewObject.getString("url"));
                    break;
                case 3:
                    render(webviewObject.getString("html"));
                    break;
            }
        } catch (Exception e) {
            Snackbar.make(this.getWindow().getDecorView(), "页面错误", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * 加载远程路径的网页
     * @param url
     */
    private void load(String url) {
        webView.loadUrl(url);
    }

    /**
     * 渲染数据
     * @param html
     */
    private void render(String html) {
        try {
            // A null base URL gives the inline HTML no page origin, so its relative links have
            // nothing to resolve against.
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        } catch (Exception e) {
            Snackbar.make(this.getWindow().getDecorView(), "渲染数据出错", Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * 自定义WebViewClient
     */
    private class NotificationWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This is an exact string match: a CLOSE address with a query or a trailing slash is
            // loaded as an ordinary page.
            if(url.equals(CLOSE)){
                Intent intent = new Intent(NotificationActivity.this,HomeActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
            // Loading the URL here and returning true keeps navigation in this WebView rather than
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();// 证书错误时拒绝加载
        }
    }
}
