// Stand-in for the Xiaomi push SDK's MiPushMessage (not served by any registry): a Serializable
// holder for a pushed message, filled with setters by the sender.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String content;
    private String topic;
    private String alias;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** The topic the message was sent to, or null. */
    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /** The alias the message was sent to, or null. */
    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /** Whether the message was shown as a notification. */
    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content='" + content + "', topic='" + topic + "', alias='" + alias
                + "', notified=" + notified + '}';
    }
}
