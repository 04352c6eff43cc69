package co.melrenex.pinkbird.util;

import co.melrenex.pinkbird.application.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * A named key/value cache kept in files under the app cache directory, one file per key. Text
 * values are stored as plain UTF-8, so getFile gives a file that can be uploaded or downloaded
 * into directly; other values are stored serialized.
 */
public class KeyValueCache {
    /**
     * One instance per name, so each directory has a single lock object. The map is guarded by
     * getCache's class lock.
     */
    private static final HashMap<String, KeyValueCache> caches = new HashMap<>();

    private final File dir;

    private KeyValueCache(File dir) {
        this.dir = dir;
    }

    public static synchronized KeyValueCache getCache(String name) {
        KeyValueCache cache = caches.get(name);
        if (cache == null) {
            // Reads App.context, so it must be set before the first call.
            cache = new KeyValueCache(new File(App.context.getCacheDir(), name));
            caches.put(name, cache);
        }
        return cache;
    }

    public static KeyValueCache get(String name) {
        return getCache(name);
    }

    public synchronized File getFile(String key) {
        // Created on demand, so a cache directory the system has cleared works again on its next
        // use.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // The key is URL-encoded, so a key with a slash stays one file name in this directory:
            // "a/b" becomes "a%2Fb".
            return new File(dir, URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this is not reached.
            throw new IllegalStateException(e);
        }
    }

    public synchronized void put(String key, String value) {
        // A null value deletes the key, so a later read returns null.
        if (value == null) {
            remove(key);
            return;
        }
        FileOutputStream out = null;
        try {
            // Overwrites any earlier value. A failed write is only logged and may leave a partial
            // file.
            out = new FileOutputStream(getFile(key));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamReader.closeQuietly(out);
        }
    }

    public synchronized void put(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(getFile(key)));
            // A value that is not Serializable throws ClassCastException, and that is not caught
            // here.
            out.writeObject((Serializable) value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamReader.closeQuietly(out);
        }
    }

    /** The text stored under the key, or null when there is none. */
    public synchronized String getString(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            // Decoded as UTF-8, matching put(String, String).
            return StreamReader.readStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            StreamReader.closeQuietly(in);
        }
    }

    /** The object stored under the key, or null when there is none or it is not an object. */
    public synchronized Object getObject(String key) {
        File file = getFile(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // A class that has changed since the object was written fails with an IOException, so
            // the result is null.
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        } finally {
            StreamReader.closeQuietly(in);
        }
    }

    public synchronized boolean remove(String key) {
        // False when no file existed or it could not be deleted.
        return getFile(key).delete();
    }
}
