// Stand-in for the JPush Android SDK's JPushInterface (not served by any registry): keeps the
// push state it is given (initialised, stopped, tags) in static fields instead of a push service.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Entry point of the push service. State lives for the process only.
 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean debugMode;
    private static boolean initialized;
    private static boolean stopped;
    private static Set<String> tags = Collections.emptySet();

    private JPushInterface() {
    }

    /**
     * In debug mode every call is logged.
     */
    public static synchronized void setDebugMode(boolean debug) {
        debugMode = debug;
        log("setDebugMode " + debug);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        initialized = true;
        log("init");
    }

    /**
     * Replaces the whole tag set of this device. A null set clears the tags.
     *
     * @param sequence caller's id for the request, only logged here
     */
    public static synchronized void setTags(Context context, int sequence, Set<String> newTags) {
        tags = newTags == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(newTags));
        log("setTags #" + sequence + " " + tags);
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
        log("stopPush");
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
        log("resumePush");
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    /**
     * Stand-in only: whether init has been called in this process.
     */
    public static synchronized boolean isInitialized() {
        return initialized;
    }

    /**
     * Stand-in only: the tag set last given to setTags, unmodifiable; empty before any call.
     */
    public static synchronized Set<String> getCurrentTags() {
        return tags;
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
