/*
 * Test helpers for finding data and views. stored reaches into a private list field of the shared
 * CloudServer by reflection and returns the matching record. text and viewWithText read and search
 * a view tree.
 */
package com.belrobex.cloud.projectcloud;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cloudserver.CloudServer;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;

/**
 * Helpers shared by the alarm, camera, player, picture and expert tests.
 */
public abstract class JobsTestSupport extends AppTestBase {

    /** A record in the server replacement's store, for a test to change and restore. */
    @SuppressWarnings("unchecked")
    protected static JSONObject stored(String list, String key, String value) throws Exception {
        Field items = CloudServer.class.getDeclaredField(list);
        items.setAccessible(true);
        // The scan holds the server object's monitor, which keeps out any code that synchronizes
        // on it. The record returned is the list element itself, not a copy.
        synchronized (server) {
            for (JSONObject o : (List<JSONObject>) items.get(server)) {
                if (value.equals(o.optString(key))) {
                    return o;
                }
            }
        }
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static View viewWithText(View root, String text) {
        // The search is depth-first and pre-order, so a match is found before any later sibling is
        // visited. contentEquals compares characters whatever CharSequence type the text is. The
        // method returns null when nothing matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
