/*
 * Holder for one project record of eleven String fields that start empty. It implements
 * Serializable, so instances can be written with Java serialization, for example as a Bundle
 * extra, and every field is a String, which serializes directly.
 */
package com.belrobex.cloud.projectcloud.entity;

import java.io.Serializable;

public class Project implements Serializable {

    private String gcxmbh="";

    private String lx_id="";

    private String gcxmbm="";

    private String mc="";

    private String ms="";

    private String lx="";

    private String jd="";

    private String wd="";

    private String score="";

    private String color="";

    /**
     * The accessors spell the name fontcolor with a lower-case c while the field is fontColor, so
     * code that maps by getter name sees fontcolor and code that maps by field name sees
     * fontColor.
     */
    private String fontColor="";

    public String getFontcolor() {
        return this.fontColor;
    }

    public void setFontcolor(String fontcolor) {
        this.fontColor = fontcolor;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getGcxmbm() {
        return gcxmbm;
    }

    public void setGcxmbm(String gcxmbm) {
        this.gcxmbm = gcxmbm;
    }

    public String getLx_id() {
        return lx_id;
    }

    public void setLx_id(String lx_id) {
        this.lx_id = lx_id;
    }

    public String getGcxmbh() {
        return gcxmbh;
    }

    public void setGcxmbh(String gcxmbh) {
        this.gcxmbh = gcxmbh;
    }

    public String getMc() {
        return mc;
    }

    public void setMc(String mc) {
        this.mc = mc;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getLx() {
        return lx;
    }

    public void setLx(String lx) {
        this.lx = lx;
    }

    public String getWd() {
        return wd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }
}
