/*
 * A plain data holder. Each of the five properties is read and written only through its getter and
 * setter, and the setters do no checks, so passing null replaces the empty default with null.
 */
package com.belrobex.cloud.projectcloud.entity;

/**
 * The server's environment as stored in the env table. The string fields start empty.
 */
public class Env {
    private String company = "";
    private String companyWebsite = "";
    private String state = "";
    private String systemName = "";
    /**
     * Kept as text, with no parsing, so a caller must convert it before comparing or computing
     * with it.
     */
    private String systemTime = "";

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getCompanyWebsite() {
        return companyWebsite;
    }

    public void setCompanyWebsite(String companyWebsite) {
        this.companyWebsite = companyWebsite;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSystemName() {
        return systemName;
    }

    public void setSystemName(String systemName) {
        this.systemName = systemName;
    }

    public String getSystemTime() {
        return systemTime;
    }

    public void setSystemTime(String systemTime) {
        this.systemTime = systemTime;
    }
}
