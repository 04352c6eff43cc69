/*
 * Keeps note text in a key-value cache named "cacheNotes" and syncs it through AvatarStorage.
 * saveNote writes the content, appends its key to a stored pending-key list and starts a
 * background cleanup. The cleanup uploads each pending note and drops the keys whose upload
 * succeeded. Other calls fetch notes for records, delete notes locally and remotely, and build the
 * map of note types.
 */
package co.melrenex.pinkbird.util;

import android.text.TextUtils;

import co.melrenex.pinkbird.local.model.UserRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteCache {

    private static final String NOTE_KEYS_KEY = "local_note_keys";

    private static ArrayList<String> loadNoteKeys() {
        ArrayList<String> keyList = new ArrayList<>();
        Object o = getNoteCache().getObject(NOTE_KEYS_KEY);
        // A missing or non-list value gives an empty list, and entries that are not strings are
        // skipped.
        if (o instanceof ArrayList) {
            for (Object k : (ArrayList) o) {
                if (k instanceof String) {
                    keyList.add(k.toString());
                }
            }
        }
        return keyList;
    }


    /**
     * The read-modify-write holds the class lock, as does removeStaleKeys when it rewrites the
     * list, so neither loses the other's keys. Duplicates are not filtered.
     */
    private static synchronized void addNoteKey(String key) {
        ArrayList<String> arrayList = loadNoteKeys();
        arrayList.add(key);
        saveNoteKeys(arrayList);
    }

    private static void saveNoteKeys(ArrayList<String> keyList) {
        getNoteCache().put(NOTE_KEYS_KEY, keyList);
    }

    public static void cleanUpNotes() {
        TaskRunner.getInstance().submit(() -> {
            // The key list is read when the task runs, not when it is submitted.
            removeStaleKeys(loadNoteKeys());
        });
    }

    private static void removeStaleKeys(ArrayList<String> keyList) {
        if (keyList.size() > 0) {
            ArrayList<String> staleKeys = new ArrayList<>();
            for (String key : keyList) {
                // Uploads run outside the class lock, so a slow sync does not block addNoteKey.
                if (uploadNote(key)) {
                    staleKeys.add(key);
                }
            }
            // Only keys whose sync returned true are dropped, one entry each, from the list as it
            // is now, so keys added meanwhile and failed keys stay for the next cleanup.
            synchronized (NoteCache.class) {
                ArrayList<String> currentKeys = loadNoteKeys();
                for (String key : staleKeys) {
                    currentKeys.remove(key);
                }
                saveNoteKeys(currentKeys);
            }
        }
    }

    // Keys for which the sync succeeds are dropped from the stored key list
    private static boolean uploadNote(String key) {
        // What gets sent is the content cached under the key.
        return AvatarStorage.saveNote(key, getNoteCache().getString(key));
    }

    public static void cacheRecordNotes(List<UserRecord> recordList) {
        TaskRunner.getInstance().submit(() -> {
            if (recordList != null && !recordList.isEmpty()) {
                for (UserRecord info : recordList) {
                    if (!TextUtils.isEmpty(info.getNote())) {
                        // Each note is loaded with a null callback, so neither outcome reaches a
                        // caller.
                        fetchNote(info.getNote(), null);
                    }
                }
            }
        });
    }

    public static KeyValueCache getNoteCache() {
        return KeyValueCache.getCache("cacheNotes");
    }

    public static String saveNote(String key, String content, long time) {
        if (TextUtils.isEmpty(key)) {
            // An empty key is replaced by one derived from the time, and that key is what the
            // caller gets back.
            key = AvatarStorage.getNoteKey(time);
        }
        NoteCache.getNoteCache().put(key, content);
        // The key is stored in the list before the cleanup is submitted, so that cleanup already
        // sees it.
        addNoteKey(key);
        cleanUpNotes();
        return key;
    }

    public static void deleteNote(String key) {
        if (!TextUtils.isEmpty(key)) {
            NoteCache.getNoteCache().remove(key);
            // The remote delete runs on the task runner, and the pending-key list is not changed
            // here.
            TaskRunner.getInstance().submit(() -> AvatarStorage.deleteRemote(key));
        }
    }

    public static void fetchNote(String key, ResultCallback2 callback) {
        AvatarStorage.loadNote(key, new AvatarStorage.NoteCallback() {
            @Override
            public void onLoaded(String base64Content) {
                if (callback != null) {
                    callback.onResult(base64Content);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    // A failed load reaches the callback as an empty string.
                    callback.onResult("");
                }
            }
        });
    }

    public static HashMap<String, Integer> getNoteTypes() {
        HashMap<String, Integer> all = getBaseNoteTypes();
        HashMap<String, Integer> customAll = Prefs.getEditItemsOrder();
        // Custom entries from Prefs replace base entries that share a key.
        all.putAll(customAll);
        return all;
    }

    public static HashMap<String, Integer> getBaseNoteTypes() {
        HashMap<String, Integer> types = new HashMap<>();
        // Keys are the decimal strings of powers of two from 1 to 1024, each mapped to a position
        // from 1 to 11; "128" comes last, at 11.
        types.put(Integer.valueOf(1).toString(), 1);
        types.put(Integer.valueOf(2).toString(), 2);
        types.put(Integer.valueOf(4).toString(), 3);
        types.put(Integer.valueOf(8).toString(), 4);
        types.put(Integer.valueOf(16).toString(), 5);
        types.put(Integer.valueOf(32).toString(), 6);
        types.put(Integer.valueOf(64).toString(), 7);
        types.put(Integer.valueOf(256).toString(), 8);
        types.put(Integer.valueOf(512).toString(), 9);
        types.put(Integer.valueOf(1024).toString(), 10);
        types.put(Integer.valueOf(128).toString(), 11);

        return types;
    }

    public interface ResultCallback2 {
        void onResult(String base64Content);
    }
}
