// Stand-in for the Firebase Realtime Database client, which is not served here: one in-memory
// tree on this device, with no server behind it. DatabaseReference.setValue is how a run or a
// test plays the server's part.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance = new FirebaseDatabase();

    Map<String, Object> root = new LinkedHashMap<>();
    ArrayList<Object[]> listeners = new ArrayList<>();
    boolean persistenceEnabled;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    /**
     * Kept only as a flag: the stand-in's tree lives in memory either way.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
        persistenceEnabled = isEnabled;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Object valueAt(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map) node).get(key);
        }
        return node;
    }

    /**
     * Writes the value at path, a null value removing the node, then tells every listener at,
     * above or below that path.
     */
    void write(String path, Object value) {
        ArrayList<Object[]> toTell = new ArrayList<>();
        synchronized (this) {
            String[] keys = path.split("/");
            Map<String, Object> node = root;
            for (int i = 0; i < keys.length - 1; i++) {
                if (!(node.get(keys[i]) instanceof Map)) {
                    node.put(keys[i], new LinkedHashMap<String, Object>());
                }
                node = (Map<String, Object>) node.get(keys[i]);
            }
            if (value == null) {
                node.remove(keys[keys.length - 1]);
            } else {
                node.put(keys[keys.length - 1], normalized(value));
            }
            for (Object[] listener : listeners) {
                String listenerPath = (String) listener[0];
                if ((path + "/").startsWith(listenerPath + "/") || (listenerPath + "/").startsWith(path + "/")) {
                    toTell.add(listener);
                }
            }
        }
        for (Object[] listener : toTell) {
            tell((String) listener[0], (ValueEventListener) listener[1]);
        }
    }

    void addListener(String path, ValueEventListener listener) {
        synchronized (this) {
            listeners.add(new Object[]{path, listener});
        }
        tell(path, listener);
    }

    void tell(String path, ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), valueAt(path)));
    }

    /**
     * Whole numbers are stored as Long and maps are copied, as the real database hands them back.
     */
    static Object normalized(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Object entry : ((Map) value).entrySet()) {
                copy.put(String.valueOf(((Map.Entry) entry).getKey()), normalized(((Map.Entry) entry).getValue()));
            }
            return copy;
        }
        return value;
    }
}
