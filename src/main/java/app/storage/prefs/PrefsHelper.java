/*
 * Wraps the private "SdkPrefs" preferences file and converts text with no line breaks (NO_WRAP),
 * using the platform default charset in both directions. MemoryStorage writes through a
 * PrefsEditor, whose editor it must commit itself, and reads everything back decoded through
 * getAll.
 */
package app.storage.prefs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Keys and values are stored Base64-encoded.
 */
public class PrefsHelper {
    public SharedPreferences prefs;

    public PrefsHelper(Context c) {
        prefs = c.getSharedPreferences("SdkPrefs", Context.MODE_PRIVATE);
    }

    /**
     * An inner, not static, class, so it can open an editor on the enclosing helper's prefs.
     */
    public class PrefsEditor {
        public SharedPreferences.Editor editor;

        @SuppressLint("CommitPrefEdits")
        public PrefsEditor() {
            editor = prefs.edit();
        }
    }

    public static PrefsHelper create(Context c) {
        return new PrefsHelper(c);
    }

    private SharedPreferences getPrefs() {
        return prefs;
    }


    public final String decode(String str) {
        byte[] data = Base64.decode(str.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
        return new String(data);
    }


    public final String encode(String str) {
        return Base64.encodeToString(str.getBytes(Charset.defaultCharset()), Base64.NO_WRAP);
    }

    public Map<String, Object> getAll() {
        Map<String, ?> stored = getPrefs().getAll();
        Map<String, Object> decoded = new HashMap<>();
        for (String key : stored.keySet())
            decoded.put(decode(key), decode((String) stored.get(key)));

        return decoded;
    }

    public PrefsEditor newEditor() {
        return new PrefsEditor();
    }
}
