/*
 * Plain holder for one alarm record. All eight fields are Strings that start as empty strings, so
 * a getter returns null only if null was passed to its setter. The field names match the alarm
 * table columns in DBHelper apart from its id, although that table declares jssj as datetime while
 * this class keeps it as text.
 */
package com.belrobex.cloud.projectcloud.entity;

public class Alarm {
    private String lsh = "";
    private String gcxmbh = "";
    private String  fzlxbh = "";
    private String bjlbbh = "";
    private String nrlx = "";
    private String jssj = "";
    private String bjnr = "";
    private String bjxxsfycl = "";

    public String getBjlbbh() {
        return bjlbbh;
    }

    public void setBjlbbh(String bjlbbh) {
        this.bjlbbh = bjlbbh;
    }

    public String getBjnr() {
        return bjnr;
    }

    public void setBjnr(String bjnr) {
        this.bjnr = bjnr;
    }

    public String getBjxxsfycl() {
        return bjxxsfycl;
    }

    public void setBjxxsfycl(String bjxxsfycl) {
        this.bjxxsfycl = bjxxsfycl;
    }

    public String getFzlxbh() {
        return fzlxbh;
    }

    public void setFzlxbh(String fzlxbh) {
        this.fzlxbh = fzlxbh;
    }

    public String getGcxmbh() {
        return gcxmbh;
    }

    public void setGcxmbh(String gcxmbh) {
        this.gcxmbh = gcxmbh;
    }

    public String getJssj() {
        return jssj;
    }

    public void setJssj(String jssj) {
        this.jssj = jssj;
    }

    public String getLsh() {
        return lsh;
    }

    public void setLsh(String lsh) {
        this.lsh = lsh;
    }

    public String getNrlx() {
        return nrlx;
    }

    public void setNrlx(String nrlx) {
        this.nrlx = nrlx;
    }
}
