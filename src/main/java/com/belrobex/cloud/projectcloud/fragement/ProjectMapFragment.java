/*
 * Hosts a WebView showing the server's project map. startLoadMap loads, once per instance, a
 * loading page that getUrl writes to internal storage; that page redirects after 2 seconds to the
 * server's /link address carrying the token. So setServer and setToken must be called before
 * startLoadMap. Links starting with "cloudmonitor" are caught by MWebviewClient and parsed in
 * toDetail into a project id and name for the NavigateHandler. searchWithKeyword drives the page's
 * mapLayout object through javascript: URLs.
 */
package com.belrobex.cloud.projectcloud.fragement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrobex.cloud.projectcloud.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图 fragment
 */
public class ProjectMapFragment extends Fragment {

    private WebView webView;
    private String token;
    private String server;
    private NavigateHandler handler;
    /**
     * Set on the first startLoadMap, so later calls never reload, even if the server or token
     * changes.
     */
    private boolean hasLoadMap = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_project_map, container, false);
        webView = (WebView) view.findViewById(R.id.web_view);

        initWebView();

        return view;
    }

    public WebView getWebView() {
        return webView;
    }

    private void reloadUrl(@NotNull String url) {
        webView.loadUrl(url);
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the path of a freshly written loading page. Returns null when the server or token is
     * unset or the write fails.
     */
    private String getUrl() {
        try {
            if (server != null && token != null) {
                // With server S and token T this gives S/link?accessToken=T&url= plus the encoded
                // S/m2/project/map?deviceType=android; the "?" and "=" inside become %3F and %3D.
                String url = server + "/link?accessToken=" + token + "&url=" + URLEncoder.encode(server + "/m2/project/map?deviceType=android", "utf-8");

                // 引导页
                StringBuilder loadingHtml = new StringBuilder();
                loadingHtml.append("<!DOCTYPE html>\n").append("<html lang=\"zh-CN\">");
                loadingHtml.append("<head>\n");
                loadingHtml.append("    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
                // The built URL goes into the refresh target verbatim, so the browser follows it
                // after 2 seconds while the spinner below shows.
                loadingHtml.append("    <meta http-equiv=\"refresh\" content=\"2; url=" + url + "\" />\n");
                loadingHtml.append("    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">\n");
                loadingHtml.append("    <style type=\"text/css\">\n");
                loadingHtml.append("        .md-preloader{font-size:0;display:inline-block;animation:outer 6600ms linear infinite}\n");
                loadingHtml.append("\t\t.md-preloader svg{animation:inner 1320ms linear infinite}\n");
                loadingHtml.append("\t\t.md-preloader svg circle{fill:none;stroke:#448AFF;stroke-linecap:square;animation:arc 1320ms cubic-bezier(.8, 0, .4, .8) infinite}\n");
                loadingHtml.append("\t\t@keyframes outer{0%{transform:rotate(0)}100%{transform:rotate(360deg)}}\n");
                loadingHtml.append("\t\t@keyframes inner{0%{transform:rotate(-100.8deg)}100%{transform:rotate(0)}}\n");
                loadingHtml.append("\t\t@keyframes arc{0%{stroke-dasharray:1 69.11503838px;stroke-dashoffset:0}\n");
                loadingHtml.append("\t\t40%{stroke-dasharray:49.76282763px,69.11503838px;stroke-dashoffset:0}\n");
                loadingHtml.append("\t\t100%{stroke-dasharray:1 69.11503838px;stroke-dashoffset:-49.76282763px}}\n");
                loadingHtml.append("    </style>\n");
                loadingHtml.append("</head>\n");
                loadingHtml.append("<body style=\"margin: 0;text-align: center;color: white;font-size: 14px;line-height: 0;background: #121518;\">\n");
                loadingHtml.append("<div id=\"loading-box-1491661237893\" style=\"text-align: center;position: absolute;top: 44px;left: 0;right: 0;bottom: 0;padding-top: 20%;z-index: 9999;\" class=\"hide\">\n");
                loadingHtml.append("    <div class=\"md-preloader\">\n");
                loadingHtml.append("        <svg xmlns=\"http://www.w3.org/2000/svg\" version=\"1.1\" height=\"25\" width=\"25\" viewBox=\"0 0 25 25\">\n");
                loadingHtml.append("            <circle cx=\"12.5\" cy=\"12.5\" r=\"11.2\" stroke-width=\"2.67\" style=\"color: white\"></circle>\n");
                loadingHtml.append("        </svg>\n");
                loadingHtml.append("    </div>\n");
                loadingHtml.append("    <p>正在加载...</p></div>\n");
                loadingHtml.append("</body></html>");

                // 写入应用内部存储
                String loadingHtmlPath = getActivity().getFilesDir() + "/lewwayload";
                File f = new File(loadingHtmlPath);
                if (!f.exists()) {
                    f.mkdir();
                }
                loadingHtmlPath += "/maploading.html";
                f = new File(loadingHtmlPath);
                if (f.exists()) {
                    f.delete();
                }
                FileWriter fw = new FileWriter(f);
                fw.write(loadingHtml.toString());
                fw.flush();
                fw.close();

                return f.getPath();
            } else {
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * JavaScript is required by the map page and by the javascript: calls in searchWithKeyword.
     * The custom client catches the detail links.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new MWebviewClient());
    }

    /**
     * An empty keyword resets the map; others go to the page's filter function.
     */
    public void searchWithKeyword(String keyword) {
        if("".equals(keyword)) {
            webView.loadUrl("javascript:mapLayout.reset()");
        } else {
            // 转义关键字，避免破坏 JS 字符串字面量
            String escaped = keyword == null ? null : keyword.replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:mapLayout.filter('" + escaped + "')");
        }
    }

    /**
     * The whole URL is decoded first, then its query is split on "&" and "=". For
     * cloudmonitor?projectId=P1&name=Bridge this calls navigate("P1", "Bridge").
     */
    private void toDetail(String url) {
        try {
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A link without a query carries no project, so it is dropped.
        if(!url.contains("?")) {
            return;
        }

        String queryString = url.substring(url.indexOf("?")+1, url.length());
        String[] queryParams = queryString.split("&");
        JSONObject params = new JSONObject();
        for(String s: queryParams) {
            // A part without "=" maps its key to an empty string; a value containing "=" keeps
            // only the text before the second "=".
            String[] kv = s.split("=");
            try {
                params.put(kv[0], kv.length > 1 ? kv[1] : "");
            } catch (JSONException e) {
                e.printStackTrace();
                params = null;
            }
        }

        String projectId = null;
        String projectName = null;
        // If either key is missing, getString throws and that value stays null, so no navigation
        // happens.
        if(params != null) {
            try {
                projectId = params.getString("projectId");
                projectName = params.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Needs both values and a registered handler; otherwise the click is ignored silently.
        if(projectId != null && projectName != null && handler != null) handler.navigate(projectId, projectName);
    }

    public void setHandler(NavigateHandler handler) {
        this.handler = handler;
    }

    /**
     * 导航接口
     */
    public interface NavigateHandler {
        void navigate(String projectId, String projectName);
    }

    /**
     * Forwards the fragment lifecycle so the WebView resumes and pauses with it.
     */
    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    public void startLoadMap() {
        if(!hasLoadMap) {
            webView.loadUrl("file://" + this.getUrl());
            hasLoadMap = true;
        }
    }

    /**
     * Returning true consumes "cloudmonitor" links so the WebView never tries to load them; other
     * URLs get the default handling.
     */
    private class MWebviewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.startsWith("cloudmonitor")) {
                toDetail(url);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }
}
