/*
 * Pairs a cdlxbh value with a cdlx value, both starting as empty strings; CheckPoint carries
 * fields with the same two names.
 */
package com.belrobex.cloud.projectcloud.entity;

public class CheckPointType {
    private String cdlxbh="";
    private String cdlx="";

    public String getCdlxbh() {
        return cdlxbh;
    }

    public void setCdlxbh(String cdlxbh) {
        this.cdlxbh = cdlxbh;
    }

    public String getCdlx() {
        return cdlx;
    }

    public void setCdlx(String cdlx) {
        this.cdlx = cdlx;
    }
}
