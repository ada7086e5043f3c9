/*
 * A plain data holder for six token properties with unchecked setters, so null can replace an
 * empty default. AppTestBase.login fills only the user name and access token before inserting a
 * Token, so the other four stay empty in the tokens it stores.
 */
package com.belrobex.cloud.projectcloud.entity;

/**
 * The access token issued at login, as stored in the token table. The string fields start empty.
 */
public class Token {
    private String username = "";
    private String accessToken = "";
    /**
     * Stored as a string, so any arithmetic on the lifetime needs the caller to parse it first.
     */
    private String expiresIn = "";
    private String tokenType = "";
    private String scope = "";
    private String refreshToken = "";

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }
}
