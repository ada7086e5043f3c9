/*
 * Exposes a single permission name string as a constant nested in a lowercase permission class.
 */
package com.belrobex.cloud.projectcloud;

/**
 * 权限声明，用于Jpush进行广播
 */

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.belrobex.cloud.projectcloud.permission.JPUSH_MESSAGE";
    }
}
