/*
 * Holder for one question record whose five String fields, all starting empty, carry the names of
 * columns of expert_question_list in DBHelper. unreadCount starts at 0 and has no column in that
 * table, so its value is only kept in memory on this object.
 */
package com.belrobex.cloud.projectcloud.entity;

public class Question {
    private String wtid = "";
    private String twsj = "";
    private String wtbt = "";
    private String jtms = "";
    private String zt = "";
    private int unreadCount =0;

    public String getWtid() {
        return wtid;
    }

    public void setWtid(String wtid) {
        this.wtid = wtid;
    }

    public String getTwsj() {
        return twsj;
    }

    public void setTwsj(String twsj) {
        this.twsj = twsj;
    }

    public String getJtms() {
        return jtms;
    }

    public void setJtms(String jtms) {
        this.jtms = jtms;
    }

    public String getWtbt() {
        return wtbt;
    }

    public void setWtbt(String wtbt) {
        this.wtbt = wtbt;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
