/*
 * Holder for gcxmbh, jmbh and jmmc, all starting as empty strings; gcxmbh and jmbh carry the same
 * names as fields of CheckPoint.
 */
package com.belrobex.cloud.projectcloud.entity;

public class ProjectSection {
    private String gcxmbh = "";
    private String jmbh = "";
    private String jmmc = "";

    public String getGcxmbh() {
        return gcxmbh;
    }

    public void setGcxmbh(String gcxmbh) {
        this.gcxmbh = gcxmbh;
    }

    public String getJmbh() {
        return jmbh;
    }

    public void setJmbh(String jmbh) {
        this.jmbh = jmbh;
    }

    public String getJmmc() {
        return jmmc;
    }

    public void setJmmc(String jmmc) {
        this.jmmc = jmmc;
    }
}
