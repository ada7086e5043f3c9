/*
 * Holder for five String fields that start empty. The fields have no access modifier, so classes
 * in the entity package can read and write them directly as well as through the getters and
 * setters.
 */
package com.belrobex.cloud.projectcloud.entity;

public class Fzxx {
	String fzlxbh = "";
	String fzlx	= "";
	String fzjb	= "";
	String xsys	= "";
	String bz	= "";
	public String getFzlxbh() {
		return fzlxbh;
	}
	public void setFzlxbh(String fzlxbh) {
		this.fzlxbh = fzlxbh;
	}
	public String getFzlx() {
		return fzlx;
	}
	public void setFzlx(String fzlx) {
		this.fzlx = fzlx;
	}
	public String getFzjb() {
		return fzjb;
	}
	public void setFzjb(String fzjb) {
		this.fzjb = fzjb;
	}
	public String getXsys() {
		return xsys;
	}
	public void setXsys(String xsys) {
		this.xsys = xsys;
	}
	public String getBz() {
		return bz;
	}
	public void setBz(String bz) {
		this.bz = bz;
	}




}
