// Stand-in for RxPermissions' Permission (not served by any registry): the outcome of a
// permission request, as emitted by RxPermissions.
package com.tbruyelle.rxpermissions2;

public class Permission {

    /** The permission name, or the names joined with ", " for a combined result. */
    public final String name;
    public final boolean granted;
    /** True if a denied permission may be asked for again with an explanation. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted
                + ", shouldShowRequestPermissionRationale=" + shouldShowRequestPermissionRationale + '}';
    }
}
