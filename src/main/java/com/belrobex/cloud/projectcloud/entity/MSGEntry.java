/*
 * Model of one chat message used by the chat view code. msgType takes one of the four MSG_TYPE
 * constants, which combine direction (sent or received) with content (text or image), and send
 * takes one of the three status constants; neither setter checks the value. An entry can be built
 * with the six-argument constructor or with the empty constructor plus the chained methods, each
 * of which sets one field and returns this. toString lists all six fields.
 */
package com.belrobex.cloud.projectcloud.entity;

/**
 * 聊天消息实体
 *
 */
public class MSGEntry {
    /**
     * Type codes 0 to 3: even values are text, odd values are image, and 0–1 are sent while 2–3
     * are received.
     */
    public static final int MSG_TYPE_SEND_TXT = 0;
    public static final int MSG_TYPE_SEND_IMG = 1;
    public static final int MSG_TYPE_RECEIVE_TXT = 2;
    public static final int MSG_TYPE_RECEIVE_IMG = 3;


    /**
     * Status codes 0 to 2 reuse the numbers of the type codes, so the meaning of a number depends
     * on which field holds it.
     */
    public static final int MSG_SEND_SUCCESS= 0;
    public static final int MSG_SENDING= 1;
    public static final int MSG_SEND_FAILED= 2;


    /**
     * 消息类型
     */
    private int msgType;


    /**
     * 消息内容
     */
    private String txt;

    /**
     * 图片地址
     */
    private String img;

    /**
     * 发送时间
     */

    private String time;

    /**
     * Holds one of the MSG_SEND constants; its default of 0 equals MSG_SEND_SUCCESS, so an entry
     * built with the empty constructor reads as sent until send() is called, and its msgType
     * likewise defaults to MSG_TYPE_SEND_TXT.
     */
    private int send;

    private int id;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The parameter order (img, msgType, time, txt, id, send) differs from the field order; time
     * and txt are both Strings, so passing them swapped still compiles.
     */
    public MSGEntry(String img, int msgType, String time, String txt, int id, int send) {
        this.img = img;
        this.msgType = msgType;
        this.time = time;
        this.txt = txt;
        this.id = id;
        this.send = send;
    }

    public MSGEntry() {
    }

    public MSGEntry text(String txt) {
        this.txt = txt;
        return this;
    }

    public MSGEntry time(String time) {
        this.time = time;
        return this;
    }

    public MSGEntry img(String img) {
        this.img = img;
        return this;
    }

    public MSGEntry type(int type) {
        this.msgType = type;
        return this;
    }


    public MSGEntry send(int send) {
        this.send = send;
        return this;
    }


    public MSGEntry id(int id) {
        this.id = id;
        return this;
    }


    @Override
    public String toString() {
        return "MSGEntry{" +
                "msgType=" + msgType +
                ", txt='" + txt + '\'' +
                ", img='" + img + '\'' +
                ", time='" + time + '\'' +
                ", send=" + send +
                ", id=" + id +
                '}';
    }

}
