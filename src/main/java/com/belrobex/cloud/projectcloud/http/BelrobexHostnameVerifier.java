/*
 * A HostnameVerifier that hands each check to the platform default verifier from
 * HttpsURLConnection, so it accepts exactly the hostnames that default accepts.
 */
package com.belrobex.cloud.projectcloud.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class BelrobexHostnameVerifier implements HostnameVerifier {

    @Override
    public boolean verify(String hostname, SSLSession session) {
        // 使用系统默认的主机名校验
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
