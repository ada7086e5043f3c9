/*
 * Full-screen web page that first shows a locally generated loading page, which then follows a
 * meta refresh to the url passed in the "url" extra. onCreate checks storage permissions. Once
 * they are held or granted, start() writes the loading page to app storage through loadding(),
 * configures the WebView through getReady() and loads the file. Navigation stays inside the
 * WebView, and the CLOSE url, which the loading page's back arrow links to, finishes the activity.
 */
package com.belrobex.cloud.projectcloud.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.belrobex.cloud.projectcloud.R;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileWriter;

public class InTimeActivity extends AppCompatActivity {
    /**
     * Assigned in start, so it is null until the permission check lets the page start.
     */
    private WebView webView;

    /**
     * First holds the intent extra, then is replaced by the loading page's file path, which is
     * null if writing failed.
     */
    private String url;

    /**
     * Link target caught by shouldOverrideUrlLoading to close this screen instead of being loaded.
     */
    public static final String CLOSE = "cloudmonitor://close";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the page fills the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_in_time);

        checkPermission();
    }

    private void start() {
        webView = (WebView)findViewById(R.id.web_intime);
        // Must be read before loadding runs, because loadding builds the redirect from this field.
        url = getIntent().getStringExtra("url");

        // a local loading page that redirects to the requested url
        url = loadding();

        // Settings and clients have to be in place before loadUrl, so that JavaScript and url
        // interception apply to the first page.
        getReady();

        webView.loadUrl("file://" + url);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermission() {
        // Below Android 6.0, permissions are granted at install time, so the page starts
        // immediately.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            start();
        } else {
            // Each permission counts as held unless the check reports PERMISSION_DENIED.
            boolean read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;
            boolean write = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED;
            if (read && write) {
                start();
            } else {
                String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // 2032 is the request code that onRequestPermissionsResult and onActivityResult
                // match against.
                requestPermissions(permissions, 2032);
            }
        }
    }

    /**
     * The answer to the request in checkPermission: the page starts once storage is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, read storage, is checked. If it is denied, nothing starts and the
        // permission is not requested again.
        if (requestCode == 2032 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled result for request 2032 starts the page directly; any other result runs the
        // permission check again.
        if (requestCode == 2032 && resultCode == RESULT_CANCELED) {
            start();
        } else {
            checkPermission();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void getReady() {
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage let the loaded site run scripts and use localStorage.
        // LOAD_NO_CACHE fetches every resource from the network rather than the cache.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);   // 设置缓存
        settings.setJavaScriptCanOpenWindowsAutomatically(true);    // 支持通过JS打开新窗口
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new InTimeWebViewClient());
        webView.setWebChromeClient(new InTimeWebChromeClient());
    }

    private class InTimeWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true in both branches means the WebView never handles the url itself. The
            // close url finishes the activity, and every other url is loaded into the same view,
            // so links do not open outside the app.
            if (url.equals(CLOSE)) {
                finish();

                return true;
            } else {
                view.loadUrl(url);

                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
            // cancel stops loading any page whose certificate produced an error, and the user sees
            // no message.
            handler.cancel();
        }
    }

    private class InTimeWebChromeClient extends WebChromeClient { //辅助html处理对话框，网站图标，网站title，加载进度等

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Both overrides only call the base class, so progress and titles get the default
            // handling.
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Writes a fixed loading page to lewwayload/loadding.html under the app's files directory and
     * returns its path, or null if writing throws. The page is rebuilt on every call, so its
     * embedded redirect always matches the current url field.
     */
    public String loadding() {
        String file = "";

        String base = getFilesDir() + "/" + "lewwayload";

        File folder = new File(base);

        if (!folder.exists()) {
            // mkdir creates only the last directory, which is enough here because getFilesDir
            // itself already exists.
            folder.mkdir();
        }

        base += "/" + "loadding" + ".html";

        File html = new File(base);

        // Any page left from an earlier opening is removed before the new one is written.
        if (html.exists()) {
            html.delete();
        }

        try {
            FileWriter fw = new FileWriter(html);

            // the url goes into an HTML attribute, so it is escaped
            String safeUrl = url == null ? null : url.replace("&", "&amp;").replace("\"", "&quot;")
                    .replace("<", "&lt;").replace(">", "&gt;");

            // The meta refresh waits 2 seconds, then opens safeUrl. With the escaping, "a?x=1&y=2"
            // is written as "a?x=1&amp;y=2", which the HTML parser turns back into the original
            // url. If the extra is absent, the attribute reads "url=null".
            String content = "<!DOCTYPE html>\n" +
                    "<html lang=\"zh-CN\">\n" +
                    "<head>\n" +
                    "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n" +
                    "    <meta http-equiv=\"refresh\" content=\"2; url=" + safeUrl + "\" />\n" +
                    "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n" +
                    "    <style type=\"text/css\">\n" +
                    "        .md-preloader{font-size:0;display:inline-block;animation:outer 6600ms linear infinite}\n" +
                    "\t\t.md-preloader svg{animation:inner 1320ms linear infinite}\n" +
                    "\t\t.md-preloader svg circle{fill:none;stroke:#448AFF;stroke-linecap:square;animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite}\n" +
                    "\t\t@keyframes outer{0%{transform:rotate(0)}100%{transform:rotate(360deg)}}\n" +
                    "\t\t@keyframes inner{0%{transform:rotate(-100.8deg)}100%{transform:rotate(0)}}\n" +
                    "\t\t@keyframes arc{0%{stroke-dasharray:1 69.11503838px;stroke-dashoffset:0}\n" +
                    "\t\t40%{stroke-dasharray:49.76282763px,69.11503838px;stroke-dashoffset:0}\n" +
                    "\t\t100%{stroke-dasharray:1 69.11503838px;stroke-dashoffset:-49.76282763px}}\n" +
                    "\t\t\n" +
                    "\t\t.icon-back{\n" +
                    "            background-image: url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAADwAAAA8CAYAAAA6/NlyAAABgmlDQ1BzUkdCIElFQzYxOTY2LTIuMQAAKJF1kc8rRFEUxz9mMH6MEAsLi0nDamiMmtgoI6GkaYwy2Mw880PNj9d7M2myVbZTlNj4teAvYKuslSJSsrCyJjboOc9MzSRzbvfcz/3ec073nguWYFJJ6bVuSKWzWmDS51gILTpsz9RTg5VG2sOKro75/TNUtY87iRW76TdrVY/3+V+Pfmrl7tMzSuYYQ/FVzVHWr6pVO0Nj0ZFnDe8O9nuKd4yd6t6ekZ6ZL6BRNMWQ4/DaFf9ps1Y3lmmHjl5iRX6JRK8SVxMqDdH1p15VSuG6cXlXCMOxdpsIjwWZk9HuXejAqx+5pMnIiQQ3FNBkJj1KZwq1bXGmBMMWkLp+FrH3f9e4fBrV1zA3h7dlxbxuKmYMJUhAAAAJcEhZcwAAITgAACE4AUWWMWAAAARKSURBVGiB7ZtfiFVVFMZ/OjbTZIkuITAqRiowkEr6QxqO04xaMRRFElYQFAQ9BEU99OZL0UM9RIIQ9dB/+kdRjWZkRn+oHhQc0tIoScJGs/yyRLKI6mGdhyGmXPfsvc+5VN/jvfs73/rY3H3WXmtd+I9hWtsBTAVJ04Eh4FxgC/Chmf2R49ldZ1jSUuBRYMGkj7cDt5jZ1tTnd5VhSSuAMaBviq8ngDPM7GiKxvQUck5IWga8xtRmAU4BrkvV6QrDkpYAG4D+YywdTtVq3bCkC4GNwMzA8q9T9Vo1LOk84C1gVpDyVKpma4YlLQTeBmZeRsKJLKiaDSvSMCnTAL+XtVSwJsskXjxcDJvhmdjJsfmJVIpNgWYNjuHa9IN9DDxb3EOoZWqBYmIsnMrDfFbSsQWAnwmHAe4N6q+H1nSkYmEL0lnV9XHcrl2bD3sRFOYqYUBSWNUmdyrcY1hXzgPJlhk/OiQYFlaDnZdUQDjH9exhEkZZyv3zxhEfF8POdDuGBWqDW5xgoeaaOa3svcx8vQ0BdbAqaNLXK2DzI+Hn49LnsIfkFkrSSkeGkmQ8cAzuJdOexEmmtzVkfwQFLUVRvX27uXlc/xjTzrsgVe4h8B5X5BdM98Tvs4eT2ZKWASSlTlYgfs5RaGq3RmHqYiNtKr1spAGmhA3v/BbVaR47xM9/Jt4XvBHNRaAvsxOXp/wTG0qFBfPNZsKvAlf/Z0jxuw4JuiruYAAAAAASUVORK5CYII=);\n" +
                    "            background-repeat: no-repeat;\n" +
                    "            height: 18px;\n" +
                    "            width: 18px;\n" +
                    "            background-size: contain;\n" +
                    "            display: inline-block;\n" +
                    "        }\n" +
                    "    </style>\n" +
                    "</head>\n" +
                    "    <body style=\"background-color: #3c4452;margin: 0;text-align: center;color: white;font-size: 14px;line-height: 0;\">\n" +
                    "    \t<div style=\"height: 44px;top: 0;right: 0;left: 0;\">\n" +
                    "            <a style=\"float:left;margin: 12px 10px;font-size: 16px;\" href=\"cloudmonitor://close\"><i class=\"icon-back\"></i> </a>\n" +
                    "    \t</div>\n" +
                    "        <div id=\"loading-box-1491661237893\" style=\"text-align: center;background-color: rgba(0,0,0,0.7);position: absolute;top: 44px;left: 0;right: 0;bottom: 0;padding-top: 20%;z-index: 9999;\" \n" +
                    "\t\tclass=\"hide\"><div class=\"md-preloader\"><svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" height=\"25\" width=\"25\" viewbox=\"0 0 25 25\">\n" +
                    "\t\t<circle cx=\"12.5\" cy=\"12.5\" r=\"11.2\" stroke-width=\"2.67\" style=\"color: white\"></circle></svg></div><p>正在加载...</p></div>\n" +
                    "    </body>\n" +
                    "</html>";

            fw.write(content);
            fw.flush();
            fw.close();

            file = html.getPath();

            return file;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }
}
