/*
 * Handles callbacks from the MiPush SDK by subclassing its PushMessageReceiver and turning each
 * event into a readable text line. Most callbacks prepend a timestamped copy of that line to the
 * static LoadingActivity.loglist, newest first. They then post the plain text as msg.obj to the
 * handler returned by BelrobexApplication.getHandler(). Command results, and the topic or alias
 * carried by incoming messages, update per-instance fields holding the registration id, alias,
 * account, topic and accept-time window. onReceiveRegisterResult posts to the handler but adds
 * nothing to the log list.
 */
package com.belrobex.cloud.projectcloud.MIPush;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belrobex.cloud.projectcloud.application.BelrobexApplication;
import com.belrobex.cloud.projectcloud.view.LoadingActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BelrobexBroadcastReceiver extends PushMessageReceiver {

    /**
     * Set from the first command argument when a register result succeeds, through either
     * onCommandResult or onReceiveRegisterResult.
     */
    private String mRegId;
    private String mAlias;
    private String mAccount;
    /**
     * Written both by subscribe and unsubscribe results and by any incoming message whose topic is
     * non-empty.
     */
    private String mTopic;
    /**
     * Start and end of the accept-time window, copied from the first and second arguments of a
     * successful accept-time result.
     */
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        Log.v("Belrobex tech", "onReceivePassThroughMessage is called." +
                message.toString());
        String log = "Receive a passthrough message. Content is " + message.getContent();
        // Inserting at index 0 keeps the list ordered newest first; each entry is the
        // getSimpleDate timestamp, a space, then the log text.
        LoadingActivity.loglist.add(0,getSimpleDate()+" "+log);
        // A non-empty topic takes precedence, so the alias is stored only when the message carries
        // no topic.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        // Message.obtain takes a Message from the platform pool; only obj is set, so what stays 0
        // and the handler must read the text from obj.
        Message msg = Message.obtain();
        msg.obj = log;
        BelrobexApplication.getHandler().sendMessage(msg);
    }

    /**
     * Passes straight to the SDK base class, so these messages produce no log entry and no handler
     * message.
     */
    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        super.onReceiveMessage(context, message);
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        Log.v("Belrobex tech", "onNotificationMessageClicked is called." +
                message.toString());
        String log = "Click a notification, content is " + message.getContent();
        LoadingActivity.loglist.add(0,getSimpleDate()+" "+log);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Message msg = Message.obtain();
        // When isNotified is false the message is still sent but obj stays null, while the click
        // is still recorded in the log list.
        if (message.isNotified()) {
            msg.obj = log;
        }
        BelrobexApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        Log.v("Belrobex tech", "onNotificatioMessageArrived is called." +
                message.toString());
        String log = "Arrived a notification message, content is " + message.getContent();
        LoadingActivity.loglist.add(0,getSimpleDate()+" "+log);
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
        Message msg = Message.obtain();
        msg.obj = log;
        BelrobexApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.i("belrobex tech", "onCommandResult is called:"+message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Missing or short argument lists yield null instead of throwing; for example, a single
        // argument gives cmdArg1 that value and cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        String log;
        // Commands are matched by exact string; a success is a result code of 0, and any failure
        // except register appends the SDK's reason.
        if ("register".equals(command)) {
            // A result code of 0 means success. Unlike the other commands, a failed register logs
            // no reason.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                log = "Register push success";
            } else {
                log = "Register push fail";
            }

        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
                log = "Set alias " + mAlias + " success";
            } else {
                log = "Set alias fail for " + message.getReason();
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0L) {
                // A successful unset stores the argument rather than clearing the field, so mAlias
                // still names the alias that was removed.
                mAlias = cmdArg1;
                log = "Unset alias " + mAlias + " success";
            } else {
                log = "Unset alias fail for " + message.getReason();
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "Set account " + mAccount + " success";
            } else {
                log = "Set account fail for " + message.getReason();
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0L) {
                mAccount = cmdArg1;
                log = "Unset account " + mAccount + " success";
            } else {
                log = "Unset account fail for " + message.getReason();
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "Subscribe topic " + mTopic + " success";
            } else {
                log = "Subscribe topic fail for " + message.getReason();
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
                log = "Unsubscribe topic " + mTopic + " success";
            } else {
                log = "Unsubscribe topic fail for " + message.getReason();
            }
        } else if ("accept-time".equals(command)) {
            if (message.getResultCode() == 0L) {
                mStartTime = cmdArg1;
                // Only accept-time uses two arguments; if the second is absent, the log reads the
                // start time followed by " - null success".
                mEndTime = cmdArg2;
                log = "Set accept time " + mStartTime + " - " + mEndTime + " success";
            } else {
                log = "Set accept time fail for " + message.getReason();
            }
        } else {
            // Unmatched commands log only the reason; if that is null, the concatenation below
            // turns it into the text "null".
            log = message.getReason();
        }
        LoadingActivity.loglist.add(0,getSimpleDate()+" "+log);
        Message msg = Message.obtain();
        msg.obj = log;
        BelrobexApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        Log.v("Belrobex tech", "onReceiveRegisterResult is called,"+message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Repeats the register check from onCommandResult, but the "Register success" text goes
        // only to the handler, not to loglist.
        String regId = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String log;
        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {
                mRegId = regId;
                log = "Register success";
            } else {
                log = "Register fail";
            }
        } else {
            log = message.getReason();
        }
        Message msg = Message.obtain();
        msg.obj = log;
        BelrobexApplication.getHandler().sendMessage(msg);
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate(){
        // No year or milliseconds and the device's default time zone; for example, 14:03:09 on the
        // fifth of July formats as "07-05 14:03:09".
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");

        return format.format(new Date());
    }
}
