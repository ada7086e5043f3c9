/*
 * Holder for one chat message record whose fields correspond to the chat_record columns in
 * DBHelper (createtime pairs with create_time). msg_id starts at -1 rather than 0 until setMsg_id
 * is called, and the strings start empty, including is_expert, which is kept as text.
 */
package com.belrobex.cloud.projectcloud.entity;

public class ChatRecord {
    private int msg_id=-1;
    private String question_id="";
    private String is_expert="";
    private String content ="";
    private String createtime="";

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

    public String getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(String question_id) {
        this.question_id = question_id;
    }

    public String getIs_expert() {
        return is_expert;
    }

    public void setIs_expert(String is_expert) {
        this.is_expert = is_expert;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
