package com.belrobex.cloud.projectcloud.entity;

/**
 * A logged-in user as stored in the user_info table. The string fields start empty.
 */
public class User {
    private String username = "";
    private String password = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
