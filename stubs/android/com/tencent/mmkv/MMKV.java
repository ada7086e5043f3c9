// Stand-in for Tencent's MMKV (the served one needs an Android-only native library): a key-value
// store kept as a java.util.Properties file per store under <files dir>/mmkv, written on each change.
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A named key-value store. Stores are shared: each id maps to one instance per root dir.
 */
public class MMKV {

    private static final String DEFAULT_ID = "mmkv.default";
    private static final Map<String, MMKV> STORES = new HashMap<>();
    private static File rootDir;

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + file, e);
            }
        }
    }

    /**
     * Sets up the root dir, files/mmkv under the app's files dir, and returns its path.
     */
    public static synchronized String initialize(Context context) {
        File dir = new File(context.getFilesDir(), "mmkv");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot create " + dir);
        }
        if (!dir.equals(rootDir)) {
            rootDir = dir;
            STORES.clear();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The store used when no id is given.
     *
     * @throws IllegalStateException before initialize
     */
    public static synchronized MMKV defaultMMKV() {
        if (rootDir == null) {
            throw new IllegalStateException("call MMKV.initialize(Context) first");
        }
        MMKV store = STORES.get(DEFAULT_ID);
        if (store == null) {
            store = new MMKV(new File(rootDir, DEFAULT_ID + ".properties"));
            STORES.put(DEFAULT_ID, store);
        }
        return store;
    }

    /**
     * Stores value under key and writes the store to disk.
     *
     * @return false if the file could not be written
     */
    public synchronized boolean encode(String key, int value) {
        values.setProperty(key, Integer.toString(value));
        return save();
    }

    private boolean save() {
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
