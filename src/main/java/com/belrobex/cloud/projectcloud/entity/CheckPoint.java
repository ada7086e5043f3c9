/*
 * Holder for one checkpoint record of eleven String fields, each starting as an empty string, so
 * getters return null only after a setter received null. It has no logic; ProjectBaseInfo keeps a
 * list of these next to lists of CheckPointType and ProjectSection.
 */
package com.belrobex.cloud.projectcloud.entity;

public class CheckPoint {
    private String gcxmbh="";
    private String cdbm="";
    /**
     * cdlxbh and cdlx carry the same names as the two fields of CheckPointType, and jmbh and
     * gcxmbh the same names as fields of ProjectSection.
     */
    private String cdlxbh="";
    private String cdlx="";
    private String cdmc="";
    private String sjdw="";
    private String cgqbm="";
    private String wzms="";
    private String sfqy="";
    private String bz="";
    private String jmbh="";

    public String getCdlx() {
        return cdlx;
    }

    public void setCdlx(String cdlx) {
        this.cdlx = cdlx;
    }

    public String getJmbh() {
        return jmbh;
    }

    public void setJmbh(String jmbh) {
        this.jmbh = jmbh;
    }

    public String getCgqbm() {
        return cgqbm;
    }

    public void setCgqbm(String cgqbm) {
        this.cgqbm = cgqbm;
    }

    public String getCdbm() {
        return cdbm;
    }

    public void setCdbm(String cdbm) {
        this.cdbm = cdbm;
    }

    public String getGcxmbh() {
        return gcxmbh;
    }

    public void setGcxmbh(String gcxmbh) {
        this.gcxmbh = gcxmbh;
    }

    public String getCdlxbh() {
        return cdlxbh;
    }

    public void setCdlxbh(String cdlxbh) {
        this.cdlxbh = cdlxbh;
    }

    public String getCdmc() {
        return cdmc;
    }

    public void setCdmc(String cdmc) {
        this.cdmc = cdmc;
    }

    public String getSjdw() {
        return sjdw;
    }

    public void setSjdw(String sjdw) {
        this.sjdw = sjdw;
    }

    public String getWzms() {
        return wzms;
    }

    public void setWzms(String wzms) {
        this.wzms = wzms;
    }

    public String getSfqy() {
        return sfqy;
    }

    public void setSfqy(String sfqy) {
        this.sfqy = sfqy;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }

}
