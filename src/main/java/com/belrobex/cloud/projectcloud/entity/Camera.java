/*
 * Holder for one camera's description: six String fields that start as null, unlike the
 * empty-string defaults of the other entities, plus a boolean that starts false.
 */
package com.belrobex.cloud.projectcloud.entity;

public class Camera {
    private String gxcmbh;
    private String mc;
    private String zbdz;
    private String sm;
    private String bz;
    private String sxtbh;
    /**
     * The boolean field is read through isSupportYuntai() and written through setSupportYuntai(),
     * the JavaBean naming pattern for a boolean property.
     */
    private boolean isSupportYuntai;

    public boolean isSupportYuntai() {
        return isSupportYuntai;
    }

    public void setSupportYuntai(boolean supportYuntai) {
        isSupportYuntai = supportYuntai;
    }
    public String getSxtbh() {
        return sxtbh;
    }

    public void setSxtbh(String sxtbh) {
        this.sxtbh = sxtbh;
    }

    public String getGxcmbh() {
        return gxcmbh;
    }

    public void setGxcmbh(String gxcmbh) {
        this.gxcmbh = gxcmbh;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getZbdz() {
        return zbdz;
    }

    public void setZbdz(String zbdz) {
        this.zbdz = zbdz;
    }


    public String getSm() {
        return sm;
    }

    public void setSm(String sm) {
        this.sm = sm;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }
}
