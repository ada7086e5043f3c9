/*
 * Holds one report record as twelve string fields, each read and written through a getter and
 * setter pair that stores and returns the value unchanged, with no checks, conversion or logic
 * between fields.
 */
package com.belrobex.cloud.projectcloud.entity;

public class ReportList {
    /**
     * Every field starts as an empty string, so a fresh instance returns "" from each getter until
     * a setter replaces it; setters accept anything, null included, and a null set this way is
     * what a getter then returns.
     */
    private String bgbh = "";
    private String bgmc = "";
    private String userId = "";
    private String gcxmbh = "";
    private String mbbh = "";
    private String kssj = "";
    private String jssj = "";
    private String cjsj = "";
    private String scsj = "";
    private String zt = "";
    private String wjbcwz = "";
    private String bz = "";


    public String getBgmc() {
        return bgmc;
    }

    public void setBgmc(String bgmc) {
        this.bgmc = bgmc;
    }

    public String getBgbh() {
        return bgbh;
    }

    public void setBgbh(String bgbh) {
        this.bgbh = bgbh;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * gcxmbh and mbbh have the same names as fields of ReportTemplate, but nothing in this class
     * reads or checks that other type.
     */
    public String getGcxmbh() {
        return gcxmbh;
    }

    public void setGcxmbh(String gcxmbh) {
        this.gcxmbh = gcxmbh;
    }

    public String getMbbh() {
        return mbbh;
    }

    public void setMbbh(String mbbh) {
        this.mbbh = mbbh;
    }

    public String getKssj() {
        return kssj;
    }

    public void setKssj(String kssj) {
        this.kssj = kssj;
    }

    public String getJssj() {
        return jssj;
    }

    public void setJssj(String jssj) {
        this.jssj = jssj;
    }

    public String getCjsj() {
        return cjsj;
    }

    public void setCjsj(String cjsj) {
        this.cjsj = cjsj;
    }

    public String getScsj() {
        return scsj;
    }

    public void setScsj(String scsj) {
        this.scsj = scsj;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }

    public String getWjbcwz() {
        return wjbcwz;
    }

    public void setWjbcwz(String wjbcwz) {
        this.wjbcwz = wjbcwz;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }


}
