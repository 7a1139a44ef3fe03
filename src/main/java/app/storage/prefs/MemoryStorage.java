/*
 * Process-wide in-memory string map that the facade reads and writes. writeTo replaces the
 * preferences file with its contents, and readFrom merges the file back without overriding values
 * already in memory.
 */
package app.storage.prefs;

import android.content.Context;

import app.checkout.sdk.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class MemoryStorage implements Storage {
    public static MemoryStorage inst;

    public MemoryStorage() {
        map = new HashMap<>();
    }

    public static synchronized MemoryStorage getInstance() {
        // getInstance is synchronized so that concurrent first calls create a single instance.
        if (inst == null) {
            inst = new MemoryStorage();
        }
        return inst;
    }

    public HashMap<String, String> map;

    public void writeTo(Context c) {
        Logger.log("CustomStorage", "deserialize");
        PrefsHelper h = PrefsHelper.create(c);
        PrefsHelper.PrefsEditor editor = h.newEditor();
        // Existing preferences are cleared first, so keys removed from the map, and card keys, do
        // not survive in the file.
        editor.editor.clear();
        for (Map.Entry<String, String> m : map.entrySet()) {
            String key = m.getKey();
            String val = m.getValue();
            // Card details are kept in memory only and never written to disk.
            if (key.startsWith("card_")) continue;
            editor.editor.putString(
                    h.encode(key),
                    (val == null ? null : h.encode(val))
            );
        }
        // commit writes synchronously before returning.
        editor.editor.commit();
    }

    public String get(String k, String def) {
        String value = map.get(k);
        return (value != null ? value : def);
    }

    public void put(String k, String v) {
        map.put(k, v);
    }

    public void remove(String k) {
        map.remove(k);
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public void readFrom(Context c) {
        Logger.log("CustomStorage", "serialize");
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> m : PrefsHelper.create(c).getAll().entrySet())
            map.put(m.getKey(), String.valueOf(m.getValue()));
        // In-memory values take precedence over stored ones
        map.putAll(this.map);
        // E.g. memory {a=1} and file {a=0, b=2} leave memory as {a=1, b=2}: only keys missing from
        // memory are added.
        this.map.putAll(map);
    }
}
