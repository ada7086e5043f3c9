package com.belrobex.cloud.projectcloud.view.head;

/**
 * Receives what is typed in the Navbar search box.
 */
public interface SearchInterface {

    /**
     * Called with the search text each time it changes.
     */
    String keyword(String key);

    /**
     * Called with 1 when the search box is closed.
     */
    void statusChanged(int status);
}
