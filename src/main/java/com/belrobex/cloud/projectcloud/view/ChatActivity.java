/*
 * Runs the chat screen for one question. onCreate reads the question JSON from the intent, builds
 * the API service from the stored server and token, then starts SpyMSG, which polls for newer
 * records every five seconds. Every request result returns through onResponse or onError and is
 * routed by request code: the first poll's records are inserted at the top, later polls append at
 * the end, and pull-to-refresh loads older history before the earliest record in chatRecords. Sent
 * text and images appear at once as pending entries in coll. chatResponse then marks each one
 * succeeded or failed by its list position and stores its server id in sentIds, so later polls
 * skip it. Closing the question hides the input footer and ends polling.
 */
package com.belrobex.cloud.projectcloud.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.adapter.ChatViewAdapter;
import com.belrobex.cloud.projectcloud.entity.ChatRecord;
import com.belrobex.cloud.projectcloud.entity.MSGEntry;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APICallForSendMsg;
import com.belrobex.cloud.projectcloud.http.ExpertServiceRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.SendChatCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.http.service.APIService;
import com.belrobex.cloud.projectcloud.utilkit.CrashHandler;
import com.belrobex.cloud.projectcloud.utilkit.ImageKIT;
import com.belrobex.cloud.projectcloud.view.head.Navbar;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.nanchen.compresshelper.CompressHelper;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 和某人聊天的界面
 */
public class ChatActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, LWRetrofitCallback, SendChatCallback {

    /**
     * These three fields are filled by ButterKnife.bind in onCreate, which uses
     * ChatActivity_ViewBinding, so they are set only after that call.
     */
    @BindView(R.id.listview)
    ListView listView;                       //ListView 显示被接收的消息
    @BindView(R.id.srl)
    SwipeRefreshLayout srl;
    @BindView(R.id.nav_bar)
    Navbar navbar;

    //======== 压缩图片 start=========//
    private Compressor mCompressor;
    //======== 压缩图片 end =========//


    private List<MSGEntry> coll;
    /**
     * Adapter over coll; every change to coll in this class is followed by notifyDataSetChanged so
     * the list redraws.
     */
    private ChatViewAdapter adapter;

    //====== 聊天所必须信息  start ====//
    private String server;
    /**
     * Read from the "expert" preferences; it is also appended as "&accessToken=" to every received
     * or historical image URL.
     */
    private String token;
    private String id;      //问题id,
    private String title;   //标题
    private String desc;    //描述
    private String state;   //状态: 2-已关闭
    /**
     * Parsed from the "chat" intent extra; a missing key throws inside init, whose catch leaves
     * every field after that point unset.
     */
    private JSONObject chatQuestion;

    private APIService service;
    /**
     * One caller serves the cancel, latest-message and history requests; the request code passed
     * with each call tells onResponse which branch to run.
     */
    private APICall<ResponseBody> caller;
    /**
     * Oldest first: index 0 holds the earliest loaded record, whose id is the cursor for loading
     * older history.
     */
    private List<ChatRecord> chatRecords;   //存放 整个对话记录
    /**
     * msg_id of the newest record seen so far, sent as the cursor for the next latest-message
     * poll; it stays null until the first poll response is parsed.
     */
    private String lastID;
    /**
     * Holds log_id values returned by the send calls; polled records whose msg_id string matches
     * one of them are skipped, since they are already on screen.
     */
    private Set<String> sentIds = new HashSet<>();     //本界面发送成功的消息id

    /**
     * True while a latest-message request is in flight, so a new tick of the five-second loop does
     * not stack a second request; cleared in both onResponse and onError.
     */
    private boolean running = false;
    /**
     * True until the first poll response is handled; it picks insert-at-top versus append and how
     * lastID is read from the response.
     */
    private boolean enterFirst = true;

    /**
     * Set when the question arrives with state "2" or after a successful cancel; SpyMSG checks it
     * after each sleep and leaves its loop.
     */
    private boolean isCancelled = false;            //标记 该问题是否被关闭

    private SpyMSG spyMSG;                          //获取最新消息



    //===== 聊天所必须信息   end =======//

    //------ 请求常量 start ----//
    private static final int REQUEST_CANCEL_QUESTION = 707;
    private static final int REQUEST_UPDATE_CHAT_MSG = 702;    //更新消息 对话列表
    private static final int REQUEST_LOAD_CHAT = 703;          //更新加载聊天记录
    private static final int REQUEST_GET_LASTEST = 704;        //获取最新的 聊天消息
    private static final int REQUEST_SEND_IMG = 705;           //发送图片 到专家
    private static final int REQUEST_SEND_MSG = 706;           //发送普通文本消息到专家
    //-------- 请求常量 end -----//

    // 结束该问题的 等待对话框
    private MaterialDialog cancelQuestionProcessDialog;


    /**
     * Binding must come before init, because init uses navbar, listView and srl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        ButterKnife.bind(this);

        // Installs CrashHandler as the handler for uncaught exceptions on every thread of the
        // process, not just this screen.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        init();

        chatRecords = new ArrayList<>();        //初始化, 储存全部对话记录, 双向性

        // The spinner stays on until onResponse or onError turns it off, normally after the first
        // poll.
        srl.setRefreshing(true);                //进入 直接开始 加载

        // Polling starts last, once service, caller and chatRecords exist, since getLatestMsg and
        // onResponse use them.
        spyMSG = new SpyMSG();
        spyMSG.start();
    }

    public void init() {
        try {
            chatQuestion = new JSONObject(getIntent().getStringExtra("chat"));

            id = chatQuestion.getString("question_id");
            title = chatQuestion.getString("title");
            desc = chatQuestion.getString("description");
            state = chatQuestion.getString("state");

            navbar.setTitle(title);
            navbar.setSearchEnable(false);

            // A closed question gets no input footer, and isCancelled makes SpyMSG stop after its
            // first poll.
            if (state.equals("2")) {
                findViewById(R.id.foot).setVisibility(View.GONE);
                isCancelled = true;
            } else {
                // On an open question the navbar's search button becomes a close button that asks
                // for confirmation before cancelling.
                navbar.setBtnSearchIcon(R.drawable.icon_close);
                navbar.setBtnSearchClickListener(v -> {
                    showCancelQuestionDialog();
                });
            }

            //-------------
            coll = new ArrayList<>();
            adapter = new ChatViewAdapter(this, coll);
            listView.setAdapter(adapter);

            //初始化和 服务器请求连接相关信息
            SharedPreferences sp = getSharedPreferences("expert", Context.MODE_PRIVATE);
            // Missing preferences fall back to "", and the service is still built from those
            // values.
            server = sp.getString("server", "");
            token = sp.getString("token", "");
            service = ExpertServiceRetrofit.getInstance(server, token).creat(APIService.class);
            caller = new APICall<>();
            srl.setOnRefreshListener(this);

            // Built once and reused; it cannot be dismissed by the user, so only the cancel branch
            // of onResponse or onError hides it.
            cancelQuestionProcessDialog = new MaterialDialog.Builder(ChatActivity.this)
                    .title("提示")
                    .content("正在处理，请稍后...")
                    .cancelable(false)
                    .progress(true, 0)
                    .build();

            //====== 聊天编辑框点击事件
            EditText chatText = (EditText) findViewById(R.id.et_meg);
            // When the input gains focus, the list jumps to its last item so the newest message
            // stays in view.
            chatText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) listView.setSelection(listView.getCount() - 1);
            });


            // init Compressor
            mCompressor = new Compressor(this);
            mCompressor.setQuality(75);
            mCompressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
            mCompressor.setMaxWidth(1280);
            mCompressor.setMaxHeight(720);

        } catch (Exception e) {
            // Any failure above, such as a missing JSON key, only prints the trace and shows a
            // tip; the screen stays open with partial setup.
            e.printStackTrace();
            Tiper.tip("初始化界面出错...");
        }
    }

    private void showCancelQuestionDialog() {
        // The confirmation text lists the question id, title and description; only the positive
        // button sends the cancel request.
        String content = "id:" + id + "\n标题:" + title + "\n描述:" + desc;
        new MaterialDialog.Builder(ChatActivity.this)
                .title("是否关闭该问题")
                .content(content)
                .positiveText("确认")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    cancelQuestionRequest();
                })
                .build()
                .show();
    }

    private void cancelQuestionRequest() {
        // The blocking progress dialog is shown first; the result arrives in onResponse under
        // REQUEST_CANCEL_QUESTION.
        cancelQuestionProcessDialog.show();
        caller.request(service.cancelChatQuestion(id), REQUEST_CANCEL_QUESTION, this);
    }

    //---------------------异步操作
    private void getLatestMsg() {
        // Called from the SpyMSG thread every five seconds; the running flag drops ticks while a
        // previous request is pending, and each request asks for at most 20 records newer than
        // lastID.
        if (!running) {
            //异步跟后台请求信息
            caller.request(service.getLatestChatRecord(id, lastID, 20), REQUEST_GET_LASTEST, this);
            System.out.println("start refresh new msg with latest id: " + lastID);
            running = true;
        }
    }

    private void getHistoryMsg() {
        //异步跟后台请求信息
        if (chatRecords.size() > 0) {       //只有历史记录不为空时, 才能查询到
            // History is requested before the oldest loaded record: if chatRecords starts with
            // msg_id 120, the request passes "120" sorted by "-log_id", and the reply is handled
            // under REQUEST_LOAD_CHAT. With nothing loaded yet, the spinner stops and a tip is
            // shown instead.
            srl.setRefreshing(true);
            String firstMsgId = String.valueOf(chatRecords.get(0).getMsg_id());

            caller.request(service.getHistoryChatRecord(id, null, firstMsgId, "-log_id"), REQUEST_LOAD_CHAT, this);
        } else {
            srl.setRefreshing(false);
            Tiper.tip("无历史记录");
        }
    }

    //-----特殊处理
    private String process(String content) {
        if (content.contains("<br/>")) {
            content = content.replace("<br/>", "");
        }
        if (content.contains("<img")) {
            int indexStart = content.indexOf("src=\"") + "src=\"".length();
            int indexEnd = content.indexOf("\">", indexStart);
            String result = content.substring(indexStart, indexEnd) + "&accessToken=" + token;
            return result;
        } else {
            return content;
        }
    }

    /**
     * 将JsonObject 转换成 ChatRecord 对象
     */
    public ChatRecord parseJsonObject(JSONObject o) {
        // Turns a poll record into a ChatRecord keyed by msg_id and keeps content unchanged; any
        // missing key returns null.
        try {
            ChatRecord cr = new ChatRecord();
            cr.setMsg_id(o.getInt("msg_id"));
            cr.setQuestion_id(o.getString("question_id"));
            cr.setCreatetime(o.getString("createtime"));
            String content = o.getString("content");
            String is_expert = o.getString("is_expert");
            cr.setContent(content);
            cr.setIs_expert(is_expert);
            return cr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * History records carry their id as log_id, and their content is passed through process before
     * being stored.
     */
    public ChatRecord parseJsonObjectHistory(JSONObject o) {
        try {
            ChatRecord cr = new ChatRecord();
            cr.setMsg_id(o.getInt("log_id"));
            cr.setQuestion_id(o.getString("question_id"));
            cr.setCreatetime(o.getString("createtime"));
            String content = o.getString("content");
            String is_expert = o.getString("is_expert");
            cr.setContent(process(content));
            cr.setIs_expert(is_expert);
            return cr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    //-------------------------发送消息-------------------------------------

    /**
     * 加号图片按钮 ， 点击事件
     */
    public void btn_add(View v) {
        // Opens the system image picker; request code 20 ties the result to onActivityResult.
        Intent intent = new Intent();
        /* 开启Pictures画面Type设定为image */
        intent.setAction(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick under request code 20 with data is handled; cancelled picks are
        // ignored.
        if (requestCode == 20 && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            if (null != selectedImage) {
                // Looks up the file path of the picked image through the media store's DATA column
                // and reads it from the first row.
                Cursor cursor = getContentResolver().query(selectedImage,
                        filePathColumn, null, null, null);
                if (null != cursor) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    String picturePath = cursor.getString(columnIndex);
                    cursor.close();
                    // The path is handed on only after the cursor is closed.
                    sendImg(picturePath);
                }
            }
        }
    }

    /**
     * Empty input shows a toast. Otherwise the field is cleared, a pending entry is appended with
     * id coll.size()+1 (the fourth entry gets id 4), and the text is posted.
     */
    public void btn_send(View view) {
        EditText et_meg = (EditText) findViewById(R.id.et_meg);
        String sendContent = et_meg.getText().toString();
        if (sendContent.equals(""))
            Toast.makeText(this, "发送信息不能为空", Toast.LENGTH_SHORT).show();
        else {
            et_meg.setText("");
            Log.i("sendMSG", sendContent);

            MSGEntry entry = new MSGEntry(null, MSGEntry.MSG_TYPE_SEND_TXT, null,
                    sendContent, coll.size() + 1, MSGEntry.MSG_SENDING);
            coll.add(entry);

            adapter.notifyDataSetChanged();
            listView.setSelection(listView.getCount());

            // The callback position is the entry's index in coll, so chatResponse updates that
            // same row.
            APICallForSendMsg.SendMsg(service.sendChatMsg(id, sendContent), coll.indexOf(entry), this);
        }
    }

    public void sendImg(String path) {
        // The picked file is compressed into a bitmap and saved as a new file, and its path is
        // wrapped as a file URI for the image loader before the pending entry is shown.
        String result = ImageKIT.saveFile(CompressHelper.getDefault(this).compressToBitmap(new File(path)));
        String uri = ImageDownloader.Scheme.FILE.wrap(result);
        MSGEntry entry = new MSGEntry(uri, MSGEntry.MSG_TYPE_SEND_IMG, null,
                null, coll.size() + 1, MSGEntry.MSG_SENDING);
        coll.add(entry);

        adapter.notifyDataSetChanged();
        listView.setSelection(listView.getCount() - 1);

        // Uploads using the entry's index in coll, so the result updates that row.
        postImg(uri, coll.indexOf(entry));
    }

    //----------------------------------重新发送 消息  ---------------------------------------------//

    public void reSendMSG(MSGEntry entry, int index) {
        // Moves the failed entry to the end with a fresh id and resends its text. The callback
        // position is its new index, which shifts by one for every row after the removed one.
        coll.remove(index);
        entry.setId(coll.size() + 1);
        coll.add(entry);

        adapter.notifyDataSetChanged();

        APICallForSendMsg.SendMsg(service.sendChatMsg(id, entry.getTxt()), coll.indexOf(entry), this);
    }

    public void reSendIMG(MSGEntry entry, int index) {
        // Moves the failed image entry to the end with a new id and redraws; no request is made
        // here.
        coll.remove(index);
        entry.setId(coll.size() + 1);
        coll.add(entry);
        adapter.notifyDataSetChanged();
    }
    //----------------------------------------------------------------------------------------------//

    private void postImg(String uri, int index) {
        // Strips the file scheme off the URI, which sendImg created, to get a plain file path.
        String path = ImageDownloader.Scheme.FILE.crop(uri);
        File file = new File(path);


        // The file goes up as a multipart part named "inputImageName" with its own file name; the
        // result reaches chatResponse with the row index.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse("multipart/form-data"), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body =
                MultipartBody.Part.createFormData("inputImageName", file.getName(), requestFile);
        APICallForSendMsg.SendMsg(service.sendChatImg(id, body), index, this);
    }


    @Override
    protected void onDestroy() {
        // An interrupt during sleep ends run through its catch. If the thread is busy at that
        // moment, the interrupt flag stays set and the next sleep throws at once.
        spyMSG.interrupt();
        super.onDestroy();
    }

    /**
     * 监听 后退键
     * 终止  监视最新消息的 线程
     */
    @Override
    public void onBackPressed() {
        // Stops polling on back navigation, as onDestroy does. An interrupt during sleep ends
        // run() through the catch.
        spyMSG.interrupt();
        super.onBackPressed();
    }

    /**
     * 刷新
     * 获取历史消息
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh loads older history instead of new messages.
        getHistoryMsg();
    }


    public void addCollFront(ChatRecord record) {
        // Content is a JSON array of parts, each with a type and a msg. Walking it backwards and
        // inserting each part at index 0 keeps the parts in order: for [A, B], B is inserted, then
        // A, giving A, B at the top. An is_expert value of "1" yields received types; anything
        // else yields sent types.
        if (record.getIs_expert().equals("1")) {          // 是 专家发送的消息
            try {
                JSONArray jsonMsg = new JSONArray(record.getContent());

                for (int cind = jsonMsg.length() - 1; cind >= 0; cind--) {
                    JSONObject contentPart = jsonMsg.getJSONObject(cind);

                    if (contentPart.getString("type").equals("text")) {
                        MSGEntry msgEntry = new MSGEntry()
                                .send(MSGEntry.MSG_SEND_SUCCESS)
                                .text(contentPart.getString("msg"))
                                .time(record.getCreatetime())
                                .type(MSGEntry.MSG_TYPE_RECEIVE_TXT);
                        coll.add(0, msgEntry);
                    } else if (contentPart.getString("type").equals("image")) {
                        String msg = contentPart.getString("msg");
                        // Image parts need the token appended to their URL to be loadable.
                        msg += "&accessToken=" + token;
                        MSGEntry msgEntry = new MSGEntry()
                                .img(msg)
                                .time(record.getCreatetime())
                                .type(MSGEntry.MSG_TYPE_RECEIVE_IMG)
                                .send(MSGEntry.MSG_SEND_SUCCESS);
                        coll.add(0, msgEntry);
                    }
                }
                // A parse error skips this refresh, but parts already inserted stay in coll.
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {                                        // 是 普通 用户 发送的消息
            try {
                JSONArray jsonMsg = new JSONArray(record.getContent());
                for (int cind = jsonMsg.length() - 1; cind >= 0; cind--) {

                    JSONObject contentPart = jsonMsg.getJSONObject(cind);


                    if (contentPart.getString("type").equals("text")) {
                        MSGEntry msgEntry = new MSGEntry()
                                .text(contentPart.getString("msg"))
                                .type(MSGEntry.MSG_TYPE_SEND_TXT)
                                .time(record.getCreatetime())
                                .send(MSGEntry.MSG_SEND_SUCCESS);
                        coll.add(0, msgEntry);
                    } else if (contentPart.getString("type").equals("image")) {
                        String msg = contentPart.getString("msg");
                        msg += "&accessToken=" + token;
                        MSGEntry msgEntry = new MSGEntry()
                                .img(msg)
                                .send(MSGEntry.MSG_SEND_SUCCESS)
                                .type(MSGEntry.MSG_TYPE_SEND_IMG)
                                .time(record.getCreatetime());
                        coll.add(0, msgEntry);
                    }
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void addCollEnd(ChatRecord record) {
        // Appends parts in their array order, then scrolls to the end, so polled messages appear
        // below the existing ones.
        if (record.getIs_expert().equals("1")) {
            try {
                JSONArray jsonMsg = new JSONArray(record.getContent());

                for (int cind = 0; cind < jsonMsg.length(); cind++) {
                    JSONObject contentPart = jsonMsg.getJSONObject(cind);

                    if (contentPart.getString("type").equals("text")) {
                        MSGEntry msgEntry = new MSGEntry()
                                .time(record.getCreatetime())
                                .text(contentPart.getString("msg"))
                                .type(MSGEntry.MSG_TYPE_RECEIVE_TXT)
                                .send(MSGEntry.MSG_SEND_SUCCESS);
                        coll.add(msgEntry);
                    }
                    // A plain if here behaves like the else-if in the other branch, since one part
                    // has a single type.
                    if (contentPart.getString("type").equals("image")) {
                        String msg = contentPart.getString("msg");
                        msg += "&accessToken=" + token;
                        MSGEntry msgEntry = new MSGEntry()
                                .img(msg)
                                .time(record.getCreatetime())
                                .type(MSGEntry.MSG_TYPE_RECEIVE_IMG)
                                .send(MSGEntry.MSG_SEND_SUCCESS);
                        coll.add(msgEntry);
                    }
                }
                adapter.notifyDataSetChanged();
                listView.setSelection(listView.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                JSONArray jsonMsg = new JSONArray(record.getContent());

                for (int cind = 0; cind < jsonMsg.length(); cind++) {
                    JSONObject contentPart = jsonMsg.getJSONObject(cind);
                    if (contentPart.getString("type").equals("text")) {
                        MSGEntry msgEntry = new MSGEntry()
                                .text(contentPart.getString("msg"))
                                .time(record.getCreatetime())
                                .type(MSGEntry.MSG_TYPE_SEND_TXT)
                                .send(MSGEntry.MSG_SEND_SUCCESS);
                        coll.add(msgEntry);
                    } else if (contentPart.getString("type").equals("image")) {
                        String msg = contentPart.getString("msg");
                        msg += "&accessToken=" + token;
                        MSGEntry msgEntry = new MSGEntry()
                                .img(msg)
                                .time(record.getCreatetime())
                                .type(MSGEntry.MSG_TYPE_SEND_IMG)
                                .send(MSGEntry.MSG_SEND_SUCCESS);
                        coll.add(msgEntry);
                    }
                }
                adapter.notifyDataSetChanged();
                listView.setSelection(listView.getCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The spinner stops for every request code. A 401 calls the shared handler, but the branches
     * below still run.
     */
    @Override
    public void onResponse(String response, int httpReturnCode, int requestCode) {
        //----停止 刷新状态
        srl.setRefreshing(false);

        if (ResponseCode.NOT_AUTHORIZED == httpReturnCode) {
            HttpErrorHandler.error401(this);
        }
        if (REQUEST_GET_LASTEST == requestCode) {
            // The flag is cleared before parsing, so a parse failure does not block later polls.
            running = false;
            if (httpReturnCode == ResponseCode.OK && response != null) {

                try {
                    JSONArray response_json_arr = new JSONArray(response);
                    if (enterFirst) {
                        // On the first load, element 0 is taken as newest, because inserting each
                        // record at the top leaves the array's last element first in chatRecords.
                        // An empty first array throws here, and the catch skips the loop.
                        lastID = response_json_arr.getJSONObject(0).getString("msg_id");
                    } else {
                        if (response_json_arr.length() >= 1) {  //后台返回记录数>=1时,取记录不为空的记录
                            // Later polls list records oldest first, so the last element becomes
                            // the new cursor; an empty reply leaves lastID unchanged.
                            lastID = response_json_arr.getJSONObject(response_json_arr.length() - 1).getString("msg_id");
                        }
                    }

                    for (int i = 0; i < response_json_arr.length(); i++) {
                        // After the first load, a polled msg_id "55" that this screen sent and
                        // stored in sentIds is skipped, so the message is not shown twice.
                        if (!enterFirst && sentIds.contains(response_json_arr.getJSONObject(i).getString("msg_id"))) continue;
                        ChatRecord cr = parseJsonObject(response_json_arr.getJSONObject(i));
                        //======= 将解析的 对话记录 显示到界面=======
                        if (enterFirst) {                   //进入时,需要将 最新的消息 放到 顶部
                            chatRecords.add(0, cr);
                            addCollFront(cr);
                        } else {                            //其他都是 刷新新的消息,直接放到 后面
                            chatRecords.add(cr);
                            addCollEnd(cr);
                        }
                    }

                    //首次进入时, 将加载的最新消息 定位到 末尾
                    if (enterFirst) {
                        // After the first load, the selection moves toward the end so the newest
                        // messages are in view.
                        listView.setSelection(listView.getBottom());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Tiper.tip("获取最近信息出错");
            }
            // Cleared even after a failed first poll, so every later poll appends.
            enterFirst = false;
        }
        // History arrives newest first, sorted by "-log_id"; inserting each record at index 0 of
        // chatRecords and coll leaves the oldest at the top. For records 119, 118, 117, the final
        // order starts 117, 118, 119.
        if (REQUEST_LOAD_CHAT == requestCode) {
            if (httpReturnCode == ResponseCode.OK && response != null) {

                try {
                    JSONArray response_json_arr = new JSONArray(response);

                    if (response_json_arr.length() > 0) {
                        for (int i = 0; i < response_json_arr.length(); i++) {
                            ChatRecord cr = parseJsonObjectHistory(response_json_arr.getJSONObject(i));
                            chatRecords.add(0, cr);
                            addCollFront(cr);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Tiper.tip("没有更多记录");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Tiper.tip("聊天数据出错...");
                }
            } else {
                Tiper.tip("获取历史聊天记录出错...");
            }
        }

        if (REQUEST_CANCEL_QUESTION == requestCode) {
            cancelQuestionProcessDialog.dismiss();
            // The cancel succeeds only with a 200 and a non-empty body.
            if (httpReturnCode != ResponseCode.OK || response == null || "".equals(response)) {
                Tiper.tip("请求关闭问题失败，请稍后重试...");
            } else {
                Tiper.tip("问题关闭成功");
                // 将搜索图标删除
                navbar.dismissSearchIcon();
                findViewById(R.id.foot).setVisibility(View.GONE);
                isCancelled = true;
            }
        }
    }

    @Override
    public void onError(String errorMsg, int requestCode) {
        // One handler serves all request codes; it always stops the spinner and dismisses the
        // cancel dialog, even when the failed request was not a cancel.
        Tiper.tip("网络请求出错,请稍后重试...");
        srl.setRefreshing(false);
        // One handler serves all request codes. A failed poll clears its flag, so the next tick
        // polls again.
        if (REQUEST_GET_LASTEST == requestCode) running = false;
        cancelQuestionProcessDialog.dismiss();
    }


    @Override
    public void chatResponse(boolean success, String content, String errorMsg, int position) {
        // On success, content is JSON with log_id and createtime; a missing key counts as a
        // failure for that row.
        if (success) {
            try {
                JSONObject chatRecord = new JSONObject(content);
                // The poll cursor stays, so messages from others sent meanwhile still arrive; the
                // next poll skips this one, which is already shown.
                sentIds.add(chatRecord.getString("log_id"));
                sendMsgSuccess(position, chatRecord.getString("createtime"));
            } catch (Exception e) {
                //分析 返回的数据出错
                sendMsgFail(position);
            }
        } else {
            // A transport or server failure only prints the message before marking the row failed.
            System.out.println(errorMsg);
            sendMsgFail(position);
        }
    }

    /**
     * 发送消息失败
     */
    private void sendMsgFail(int position) {
        System.out.println("ChatActivity.sendMsgFail");
        // position is an index in coll, not a server id.
        coll.get(position).setSend(MSGEntry.MSG_SEND_FAILED);
        adapter.notifyDataSetChanged();
    }

    private void sendMsgSuccess(int position, String createtime) {
        MSGEntry entry = coll.get(position);
        // The server's createtime replaces the pending entry's empty time once the send is
        // confirmed.
        entry.setTime(createtime);
        entry.setSend(MSGEntry.MSG_SEND_SUCCESS);

        adapter.notifyDataSetChanged();
    }

    /**
     * Background poller: it polls, sleeps five seconds, then checks isCancelled, so a question
     * opened as closed is still polled once. Polling runs on this thread, not on the UI thread.
     */
    public class SpyMSG extends Thread {

        @Override
        public void run() {
            super.run();
            try {
                while (true) {
                    getLatestMsg();
                    Thread.sleep(5 * 1000);
                    if (isCancelled) break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
