/*
 * Robolectric tests of the web screens. They cover InTimeActivity's storage-permission gate, its
 * generated loading page and close link, and NotificationActivity turning a push payload JSON into
 * a URL or inline HTML load with a chosen title bar and orientation, or a page error text. The
 * about screen's title is also checked. Loads are read from the WebView shadow. Link handling is
 * tested by calling the WebViewClient's shouldOverrideUrlLoading directly. findText searches the
 * whole window for a TextView with exact text, which is how the page error is detected.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.view.AboutUSActivity;
import com.belrobex.cloud.projectcloud.view.HomeActivity;
import com.belrobex.cloud.projectcloud.view.InTimeActivity;
import com.belrobex.cloud.projectcloud.view.NotificationActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebPagesTest extends AppTestBase {

    private static final String PAGE_ERROR = "页面错误";

    @Test
    public void inTimeShowsLoadingPageThenCloseLinkFinishes() throws Exception {
        // The ampersand and the double quote in the URL let the test check that both are
        // HTML-escaped in the generated page.
        String url = saveServer() + "/link?accessToken=t&url=a\"b";
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // With storage denied at create, nothing must load until the permission result arrives.
        shadowOf(app).denyPermissions(storage);
        InTimeActivity screen = Robolectric.buildActivity(InTimeActivity.class,
                new Intent(app, InTimeActivity.class).putExtra("url", url)).setup().get();
        WebView web = inTimeWeb(screen);
        assertNull(shadowOf(web).getLastLoadedUrl());
        shadowOf(app).grantPermissions(storage);
        // Request code 2032 with both results 0, which is PERMISSION_GRANTED; only then is the
        // loading page written under the files dir and loaded as a file URL.
        screen.onRequestPermissionsResult(2032, storage, new int[]{0, 0});
        File page = new File(screen.getFilesDir(), "lewwayload/loadding.html");
        assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
        String html = new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
        // The page redirects after 2 seconds to the target URL; & is escaped before the quote so
        // &quot; is not escaped twice, giving a&quot;b.
        assertTrue(html.contains("content=\"2; url=" + url.replace("&", "&amp;").replace("\"", "&quot;") + "\""));

        String other = server.baseUrl() + "link?url=x";
        // Returning true with the link loaded in the same WebView means other links stay inside
        // this screen.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
        assertEquals(other, shadowOf(web).getLastLoadedUrl());
        assertFalse(screen.isFinishing());
        // The CLOSE link is handled by finishing the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, InTimeActivity.CLOSE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushPayloadUrlLoadsWithTitleBar() throws Exception {
        NotificationActivity screen = notification(
                "{\"type\":2,\"webview\":{\"hasNavs\":1,\"orientation\":0,\"url\":\"http://example.org/n\"}}");
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals("http://example.org/n", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nav_bar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());
        assertNull(findText(screen, PAGE_ERROR));
    }

    @Test
    public void pushPayloadHtmlHidesTitleBarAndTurnsLandscape() throws Exception {
        NotificationActivity screen = notification(
                "{\"type\":3,\"webview\":{\"hasNavs\":0,\"orientation\":1,\"html\":\"<p>hi</p>\"}}");
        WebView web = screen.findViewById(R.id.web_view);
        assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, screen.findViewById(R.id.nav_bar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
    }

    @Test
    public void badPushPayloadsShowPageError() throws Exception {
        // Null, empty, invalid JSON, no webview object, and a webview with neither url nor html
        // must each show the page error.
        for (String extra : new String[]{null, "", "{not json", "{\"type\":2}", "{\"type\":2,\"webview\":{\"hasNavs\":1,\"orientation\":0}}"}) {
            NotificationActivity screen = notification(extra);
            assertNotNull("extra " + extra, findText(screen, PAGE_ERROR));
        }
    }

    @Test
    public void notificationCloseLinkAndBackOpenHome() throws Exception {
        String payload = "{\"type\":2,\"webview\":{\"hasNavs\":1,\"orientation\":0,\"url\":\"http://example.org/n\"}}";
        NotificationActivity screen = notification(payload);
        WebView web = screen.findViewById(R.id.web_view);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.org/next"));
        assertEquals("http://example.org/next", shadowOf(web).getLastLoadedUrl());
        // Following an ordinary link must not start any other activity.
        assertNull(shadowOf(screen).getNextStartedActivity());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, NotificationActivity.CLOSE);
        // Unlike InTimeActivity, the CLOSE link here also opens HomeActivity before finishing.
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());

        screen = notification(payload);
        // The title bar's back button behaves like the CLOSE link.
        screen.findViewById(R.id.navbar_back).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutUsStartedByIntent() throws Exception {
        AboutUSActivity about = Robolectric.buildActivity(AboutUSActivity.class,
                new Intent(app, AboutUSActivity.class)).setup().get();
        assertEquals("关于我们", ((TextView) about.findViewById(R.id.navbar_title)).getText().toString());
    }

    /** The x5 WebView runs on a system WebView here; that one is what loads. */
    private static WebView inTimeWeb(InTimeActivity screen) {
        com.tencent.smtt.sdk.WebView x5 = screen.findViewById(R.id.web_intime);
        // The cast lets the tests read the inner view's loads through its shadow.
        return (WebView) x5.getView();
    }

    private NotificationActivity notification(String extra) {
        NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class,
                new Intent(app, NotificationActivity.class).putExtra("extra", extra)).setup().get();
        // Loading of the payload can be posted, so idle runs it before callers inspect the screen.
        idle();
        return screen;
    }

    private static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the CharSequence text without converting it to String, and a
        // match needs the whole text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Children are searched depth-first in index order, and the first match wins; null means
        // no TextView in the tree has that text.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
