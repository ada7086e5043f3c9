/*
 * Holds one report template as five string fields, each exposed through a getter and setter that
 * store and return the value as given.
 */
package com.belrobex.cloud.projectcloud.entity;

public class ReportTemplate {
    /**
     * Each field defaults to "" rather than null, so an unset field reads back as an empty string;
     * a setter given null stores null.
     */
    private String mbbh = "";
    private String gcxmbh = "";
    private String mbmc = "";
    private String cjsj = "";
    private String bz = "";

    public String getMbbh() {
        return mbbh;
    }

    public void setMbbh(String mbbh) {
        this.mbbh = mbbh;
    }

    public String getGcxmbh() {
        return gcxmbh;
    }

    public void setGcxmbh(String gcxmbh) {
        this.gcxmbh = gcxmbh;
    }

    public String getMbmc() {
        return mbmc;
    }

    public void setMbmc(String mbmc) {
        this.mbmc = mbmc;
    }

    public String getCjsj() {
        return cjsj;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }
}
