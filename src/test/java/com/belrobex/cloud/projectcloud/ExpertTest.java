/*
 * Robolectric tests of expert Q&A: question lists by state, adding a question, paging and polling
 * of chat messages, sending text and pictures, message previews and closing a question. Before
 * each test the static client in ExpertServiceRetrofit is reset, so a server address stored by one
 * test does not carry into the next. The chat field lets the @After method back out of any chat
 * still open. Helpers read lists through their adapters, so items outside the visible area are
 * counted as well.
 */
package com.belrobex.cloud.projectcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.entity.MSGEntry;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.ExpertServiceRetrofit;
import com.belrobex.cloud.projectcloud.view.AddQuestionActivity;
import com.belrobex.cloud.projectcloud.view.ChatActivity;
import com.belrobex.cloud.projectcloud.view.ExpertListActivity;
import com.belrobex.cloud.projectcloud.view.HomeActivity;
import com.belrobex.cloud.projectcloud.view.ImgPreview;
import com.belrobex.cloud.projectcloud.view.MsgPreview;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ExpertTest extends JobsTestSupport {

    /**
     * The chat screen opened by the current test, or null; stopPolling backs out of it.
     */
    private ChatActivity chat;

    @Before
    public void resetExpertClient() throws Exception {
        resetStatic(ExpertServiceRetrofit.class, "expertServiceRetrofit");
    }

    @After
    public void stopPolling() {
        // Backs out only of a chat still running, so it does not outlive its test.
        if (chat != null && !chat.isFinishing()) {
            chat.onBackPressed();
        }
    }

    /**
     * Checks that the intent targets cls before building it, so a wrong screen fails here with a
     * clear message.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Gives null instead of throwing when the latest dialog is of another kind, so it can be
     * polled.
     */
    private static MaterialDialog dialog() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** The question list of tab t, once it has loaded. */
    private static ListView tab(ViewPager pager, int t) throws Exception {
        // Waits until the tab has an adapter or shows no_data, so an empty tab also returns, with
        // a list that has no adapter.
        pager.setCurrentItem(t);
        idle();
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, t)).getView();
        waitFor(() -> ((ListView) page.findViewById(R.id.lv_expert_list)).getAdapter() != null
                || page.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        return page.findViewById(R.id.lv_expert_list);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Builds each item with a null convertView; a list without an adapter gives an empty
        // result.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_question_title)).getText().toString());
        }
        return titles;
    }

    private static MSGEntry msg(ListView msgs, int i) {
        return (MSGEntry) msgs.getAdapter().getItem(i);
    }

    private static String texts(ListView msgs) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < msgs.getAdapter().getCount(); i++) {
            // Writes each message as its type followed by its text, or "img" when the text is
            // null, then ";", for example "0hi;1img;".
            b.append(msg(msgs, i).getMsgType()).append(msg(msgs, i).getTxt() == null ? "img" : msg(msgs, i).getTxt()).append(';');
        }
        return b.toString();
    }

    private ExpertListActivity expertList() throws Exception {
        ExpertListActivity experts = Robolectric.buildActivity(ExpertListActivity.class).setup().get();
        // The pager gets its adapter only after the list screen's requests finish, so callers wait
        // for it.
        waitFor(() -> ((ViewPager) experts.findViewById(R.id.view_pager)).getAdapter() != null);
        return experts;
    }

    /** What ExpertListActivity stores: the expert domain and token, asked for with the user's token. */
    private String expertToken(String token) throws Exception {
        JSONObject e = new JSONObject(http("GET", "api/v2/expert", token, null));
        // The expert domain is stored as "server" and the expert token as "token", the keys the
        // tests later read back.
        app.getSharedPreferences("expert", 0).edit().putString("server", e.getString("expertDomain"))
                .putString("token", e.getString("token")).commit();
        return e.getString("token");
    }

    private ListView openChat(JSONObject question) throws Exception {
        // Fresco is initialised once because chat rows load images.
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(app);
        }
        chat = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("chat", question.toString())).setup().get();
        return chat.findViewById(R.id.listview);
    }

    private void send(String text) {
        ((EditText) chat.findViewById(R.id.et_meg)).setText(text);
        ((ViewGroup) chat.findViewById(R.id.foot)).getChildAt(2).performClick();
    }

    @Test
    public void questionsByStateAndNewQuestionFromHome() throws Exception {
        HomeActivity home = home();
        // Question 2 loses its createtime so the list must show an item with no time; the finally
        // block restores it before any assertion can fail.
        JSONObject noTime = stored("questions", "question_id", "2");
        noTime.remove("createtime");
        home.findViewById(R.id.to_expert).performClick();
        ExpertListActivity experts = open(ExpertListActivity.class, nextStarted(home));
        ViewPager pager = experts.findViewById(R.id.view_pager);
        waitFor(() -> pager.getAdapter() != null);
        String expertToken = app.getSharedPreferences("expert", 0).getString("token", "");
        assertEquals(server.baseUrl(), app.getSharedPreferences("expert", 0).getString("server", ""));
        assertTrue(http("GET", "api/v2/chat", expertToken, null).contains("question_id"));
        TabLayout tabs = experts.findViewById(R.id.tab_bar);
        assertEquals("全部| 正常|已关闭", tabs.getTabAt(0).getText() + "|" + tabs.getTabAt(1).getText() + "|" + tabs.getTabAt(2).getText());
        ListView all;
        try {
            all = tab(pager, 0);
        } finally {
            noTime.put("createtime", "2024-05-10 15:30:00");
        }
        assertTrue(titles(all).containsAll(Arrays.asList("跨中挠度偏大", "温度传感器离线")));
        // Reuses one row's view for a closed question; clicking that closed question must start
        // nothing.
        View recycled = all.getAdapter().getView(titles(all).indexOf("跨中挠度偏大"), null, all);
        all.getAdapter().getView(titles(all).indexOf("温度传感器离线"), recycled, all).performClick();
        assertNull(shadowOf(experts).getNextStartedActivity());
        // Tab 1 holds only open questions and tab 2 only closed ones.
        assertTrue(titles(tab(pager, 1)).contains("跨中挠度偏大"));
        assertFalse(titles(tab(pager, 1)).contains("温度传感器离线"));
        assertTrue(titles(tab(pager, 2)).contains("温度传感器离线"));
        assertFalse(titles(tab(pager, 2)).contains("跨中挠度偏大"));

        experts.findViewById(R.id.navbar_search).performClick();
        Intent addIntent = nextStarted(experts);
        AddQuestionActivity add = open(AddQuestionActivity.class, addIntent);
        ((EditText) add.findViewById(R.id.edt_question_name)).setText("主梁振动");
        ((EditText) add.findViewById(R.id.et_question_desc)).setText("主梁竖向振动加速度偏大。");
        // The add screen's navbar button submits the question. Confirming the success dialog
        // finishes that screen, and passing its result code back makes the list reload so the new
        // question shows in "all" and tab 1.
        add.findViewById(R.id.navbar_search).performClick();
        waitFor(() -> dialog() != null && "创建问题成功".equals(dialog().getContentView().getText().toString()));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(add.isFinishing());
        shadowOf(experts).receiveResult(addIntent, shadowOf(add).getResultCode(), null);
        waitFor(() -> titles(all).contains("主梁振动"));
        assertTrue(titles(tab(pager, 1)).contains("主梁振动"));

        // A second list screen with tab 2 selected is recreated; afterwards tab 2 must still hold
        // only closed questions.
        ActivityController<ExpertListActivity> rotated = Robolectric.buildActivity(ExpertListActivity.class).setup();
        ViewPager before = rotated.get().findViewById(R.id.view_pager);
        waitFor(() -> before.getAdapter() != null);
        tab(before, 2);
        rotated.recreate();
        ViewPager again = rotated.get().findViewById(R.id.view_pager);
        waitFor(() -> again.getAdapter() != null);
        assertTrue(titles(tab(again, 2)).contains("温度传感器离线"));
        assertFalse(titles(tab(again, 2)).contains("跨中挠度偏大"));
    }

    @Test
    public void closedTabWithoutQuestionsAndQuestionFormTips() throws Exception {
        // The admin account has one open question and none closed, so the closed tab shows no_data
        // with its tip.
        APIRetrofit.init(server.baseUrl(), login("admin", "admin123"));
        ViewPager pager = expertList().findViewById(R.id.view_pager);
        assertEquals(Arrays.asList("裂缝宽度评估"), titles(tab(pager, 1)));
        View closed = ((Fragment) pager.getAdapter().instantiateItem(pager, 2)).getView();
        waitFor(() -> closed.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
        assertEquals("无专家服务", ((TextView) closed.findViewById(R.id.error_view_tips)).getText().toString());

        // A title of only spaces and an empty description are both refused locally; the unchanged
        // request count proves nothing was sent.
        int served = server.requests().size();
        AddQuestionActivity add = Robolectric.buildActivity(AddQuestionActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_question_desc)).setText("描述");
        ((EditText) add.findViewById(R.id.edt_question_name)).setText("  ");
        add.findViewById(R.id.navbar_search).performClick();
        idle();
        assertEquals("问题标题为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.edt_question_name)).setText("标题");
        ((EditText) add.findViewById(R.id.et_question_desc)).setText("");
        add.findViewById(R.id.navbar_search).performClick();
        idle();
        assertEquals("问题描述为空", ShadowToast.getTextOfLatestToast());
        assertEquals(served, server.requests().size());
    }

    @Test
    public void chatFromQuestionListSendsTextAndPreviewsMessages() throws Exception {
        home();
        ExpertListActivity experts = expertList();
        ListView all = tab(experts.findViewById(R.id.view_pager), 0);
        all.getAdapter().getView(titles(all).indexOf("跨中挠度偏大"), null, all).performClick();
        chat = open(ChatActivity.class, nextStarted(experts));
        ListView msgs = chat.findViewById(R.id.listview);
        waitFor(() -> msgs.getAdapter().getCount() >= 6);
        // The history appears in order with message types 0 to 3; types 1 and 3 have no text, and
        // an image URL is prefixed with the server base URL.
        assertTrue(texts(msgs), texts(msgs).startsWith("0附上本周挠度曲线截图。;1img;2收到，请确认温度是否同步升高。;0温度也升高了约 8℃。;"
                + "2属于温度效应，继续观察即可。;3img;"));
        assertTrue(msg(msgs, 5).getImg().startsWith(server.baseUrl() + "pics/p2.png"));

        int sent = msgs.getAdapter().getCount();
        // A sent message is appended at once with send state 1, then changes to 0 and gets a time
        // once the post succeeds.
        send("收到，谢谢");
        assertEquals("0收到，谢谢", msg(msgs, sent).getMsgType() + msg(msgs, sent).getTxt());
        assertEquals(1, msg(msgs, sent).getSend());
        waitFor(() -> msg(msgs, sent).getSend() == 0 && msg(msgs, sent).getTime() != null);
        assertTrue(server.requests().contains("POST /api/v2/chat/1/msg"));

        // A text row opens MsgPreview with its text; a picture row starts a preview with its URL
        // in "uri", which ImgPreview then opens.
        msgs.getAdapter().getView(2, null, msgs).performClick();
        MsgPreview text = open(MsgPreview.class, shadowOf(chat).getNextStartedActivity());
        assertEquals("收到，请确认温度是否同步升高。", ((TextView) text.findViewById(R.id.txt_msg_preview)).getText().toString());
        msgs.getAdapter().getView(5, null, msgs).performClick();
        Intent picture = shadowOf(chat).getNextStartedActivity();
        assertEquals(msg(msgs, 5).getImg(), picture.getStringExtra("uri"));
        open(ImgPreview.class, picture);
    }

    @Test
    public void chatPagesNewestFirstAppendsPollsAndLoadsHistoryAbove() throws Exception {
        String expert = expertToken(login("demo", "demo123"));
        // Creates a question and posts 22 messages to it with the expert token.
        JSONObject q = new JSONObject(http("POST", "api/v2/chat", expert, "title=分页&description=分页测试"));
        for (int i = 1; i <= 22; i++) {
            http("POST", "api/v2/chat/" + q.getString("question_id") + "/msg", expert, "msg=m" + i);
        }
        ListView msgs = openChat(q);
        // The first page holds the 20 newest messages in ascending order, m3 to m22.
        waitFor(() -> msgs.getAdapter().getCount() == 20);
        assertEquals("m3|m22", msg(msgs, 0).getTxt() + "|" + msg(msgs, 19).getTxt());
        // Polling appends m23. Then m24 from the server and the locally sent m25 both arrive, with
        // m25 placed before m24.
        http("POST", "api/v2/chat/" + q.getString("question_id") + "/msg", expert, "msg=m23");
        waitFor(() -> msgs.getAdapter().getCount() == 21);
        assertEquals("m23", msg(msgs, 20).getTxt());
        http("POST", "api/v2/chat/" + q.getString("question_id") + "/msg", expert, "msg=m24");
        send("m25");
        waitFor(() -> msgs.getAdapter().getCount() == 23);
        assertEquals("m25|m24", msg(msgs, 21).getTxt() + "|" + msg(msgs, 22).getTxt());
        // Each refresh loads older messages above: m1 and m2 bring the count to 25, and the next
        // refresh finds none, toasts and leaves the count unchanged.
        chat.onRefresh();
        waitFor(() -> msgs.getAdapter().getCount() == 25);
        assertEquals("m1|m2|m3", msg(msgs, 0).getTxt() + "|" + msg(msgs, 1).getTxt() + "|" + msg(msgs, 2).getTxt());
        chat.onRefresh();
        waitFor(() -> "没有更多记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(25, msgs.getAdapter().getCount());

        // A poll that fails on the network is sent again; destroying the screen ends the polling.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Counts hits; the handler closes without answering, so every poll fails.
        AtomicInteger polls = new AtomicInteger();
        down.createContext("/", ex -> { polls.incrementAndGet(); ex.close(); });
        down.start();
        try {
            // Resetting the static client makes the new expert server address take effect.
            resetStatic(ExpertServiceRetrofit.class, "expertServiceRetrofit");
            app.getSharedPreferences("expert", 0).edit().putString("server", "http://127.0.0.1:" + down.getAddress().getPort() + "/").commit();
            ActivityController<ChatActivity> failing = Robolectric.buildActivity(ChatActivity.class,
                    new Intent().putExtra("chat", q.toString())).setup();
            waitFor(() -> polls.get() >= 2);
            // spyMSG is the chat's private polling thread; destroying the screen must end it
            // within two seconds.
            Field spy = ChatActivity.class.getDeclaredField("spyMSG");
            spy.setAccessible(true);
            Thread polling = (Thread) spy.get(failing.get());
            failing.destroy();
            polling.join(2000);
            assertFalse(polling.isAlive());
        } finally {
            down.stop(0);
        }
    }

    @Test
    public void chatSendMarksPictureHistoryTipAndClose() throws Exception {
        String expert = expertToken(login("demo", "demo123"));
        JSONObject q = new JSONObject(http("POST", "api/v2/chat", expert, "title=关闭&description=关闭测试"));
        ListView msgs = openChat(q);
        // With no messages loaded, a refresh toasts that there is no history.
        waitFor(() -> !((SwipeRefreshLayout) chat.findViewById(R.id.srl)).isRefreshing());
        chat.onRefresh();
        assertEquals("无历史记录", ShadowToast.getTextOfLatestToast());
        // Empty text is refused with a toast and adds nothing. A single space is added but ends in
        // send state 2, for which the row shows its send-time view.
        send("");
        assertEquals("发送信息不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, msgs.getAdapter().getCount());
        send(" ");
        View row = msgs.getAdapter().getView(0, null, msgs);
        waitFor(() -> msg(msgs, 0).getSend() == 2);
        assertEquals(View.VISIBLE, msgs.getAdapter().getView(0, row, msgs).findViewById(R.id.txt_send_time).getVisibility());

        Uri picked = Uri.parse("content://gallery/images/1");
        String path = new File("stubs/server/pics/p1.png").getAbsolutePath();
        // The content resolver answers the picked URI with a cursor whose every string is the path
        // of an image file under stubs/server/pics.
        shadowOf(chat.getContentResolver()).setCursor(picked, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return path; }
            public void close() { }
        });
        ((ViewGroup) chat.findViewById(R.id.foot)).getChildAt(0).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(1, msg(msgs, 1).getMsgType());
        assertTrue(new File(Uri.parse(msg(msgs, 1).getImg()).getPath()).isFile());
        waitFor(() -> msg(msgs, 1).getSend() == 0);
        assertTrue(server.requests().contains("POST /api/v2/chat/" + q.getString("question_id") + "/image"));
        send("好");
        // When a row view is reused for the new message, its txt_send_alarm view is hidden.
        assertEquals(View.GONE, msgs.getAdapter().getView(2, row, msgs).findViewById(R.id.txt_send_alarm).getVisibility());
        waitFor(() -> msg(msgs, 2).getSend() == 0);

        chat.onResponse("{\"message\":\"Server Error\"}", 500, 707); // a failed close (REQUEST_CANCEL_QUESTION)
        // A failed close only toasts and keeps the footer visible.
        assertEquals("请求关闭问题失败，请稍后重试...", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.foot).getVisibility());
        // Confirming the close hides the footer and the close button, and the server then lists
        // the question among closed ones.
        chat.findViewById(R.id.navbar_search).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> "问题关闭成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, chat.findViewById(R.id.foot).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.navbar_search).getVisibility());
        assertTrue(http("GET", "api/v2/chat?state=2", expert, null).contains("\"关闭\""));
        chat.onBackPressed();
        // Reopening the chat with state "2" hides the footer from the start.
        openChat(q.put("state", "2"));
        assertEquals(View.GONE, chat.findViewById(R.id.foot).getVisibility());
    }
}
