// Stand-in for the Xiaomi push SDK's PushMessageReceiver (not served by any registry): a
// BroadcastReceiver base that hands each push broadcast to the callback for its kind.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.Serializable;

/**
 * Intent contract. A Serializable extra {@link #EXTRA_MESSAGE} holds a {@link MiPushMessage} or a
 * {@link MiPushCommandMessage}; the action says what happened:
 * <ul>
 * <li>{@link #ACTION_RECEIVE_MESSAGE}: an int extra {@link #EXTRA_TYPE} holds one of the TYPE_*
 * constants, and the message must be of the kind that type takes;</li>
 * <li>{@link #ACTION_MESSAGE_ARRIVED}: a MiPushMessage shown as a notification, as
 * TYPE_NOTIFICATION_ARRIVED;</li>
 * <li>{@link #ACTION_ERROR}: a MiPushCommandMessage for a failed command, as TYPE_COMMAND_RESULT.</li>
 * </ul>
 * Broadcasts not following it are logged and dropped. The callbacks do nothing by default.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_ERROR = "com.xiaomi.mipush.ERROR";
    public static final String EXTRA_TYPE = "com.xiaomi.mipush.sdk.extra.TYPE";
    public static final String EXTRA_MESSAGE = "com.xiaomi.mipush.sdk.extra.MESSAGE";

    /** A pass-through message: onReceiveMessage, then onReceivePassThroughMessage. */
    public static final int TYPE_PASS_THROUGH = 1;
    /** A notification was shown: onReceiveMessage, then onNotificationMessageArrived. */
    public static final int TYPE_NOTIFICATION_ARRIVED = 2;
    /** A notification was tapped: onReceiveMessage, then onNotificationMessageClicked. */
    public static final int TYPE_NOTIFICATION_CLICKED = 3;
    /** The result of a command: onCommandResult. */
    public static final int TYPE_COMMAND_RESULT = 4;
    /** The result of registering: onReceiveRegisterResult. */
    public static final int TYPE_REGISTER_RESULT = 5;

    private static final String TAG = "PushMessageReceiver";

    @Override
    @SuppressWarnings("deprecation")
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        int type;
        if (ACTION_RECEIVE_MESSAGE.equals(action)) {
            type = intent.getIntExtra(EXTRA_TYPE, 0);
        } else if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            type = TYPE_NOTIFICATION_ARRIVED;
        } else if (ACTION_ERROR.equals(action)) {
            type = TYPE_COMMAND_RESULT;
        } else {
            Log.w(TAG, "ignored broadcast " + intent);
            return;
        }
        Serializable extra = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (extra instanceof MiPushMessage) {
            MiPushMessage message = (MiPushMessage) extra;
            switch (type) {
                case TYPE_PASS_THROUGH:
                    onReceiveMessage(context, message);
                    onReceivePassThroughMessage(context, message);
                    return;
                case TYPE_NOTIFICATION_ARRIVED:
                    onReceiveMessage(context, message);
                    onNotificationMessageArrived(context, message);
                    return;
                case TYPE_NOTIFICATION_CLICKED:
                    onReceiveMessage(context, message);
                    onNotificationMessageClicked(context, message);
                    return;
                default:
                    break;
            }
        } else if (extra instanceof MiPushCommandMessage) {
            MiPushCommandMessage message = (MiPushCommandMessage) extra;
            switch (type) {
                case TYPE_COMMAND_RESULT:
                    onCommandResult(context, message);
                    return;
                case TYPE_REGISTER_RESULT:
                    onReceiveRegisterResult(context, message);
                    return;
                default:
                    break;
            }
        }
        Log.w(TAG, "ignored " + action + " of type " + type + " with message " + extra);
    }

    /**
     * Called for every message, before the callback for its type.
     */
    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
