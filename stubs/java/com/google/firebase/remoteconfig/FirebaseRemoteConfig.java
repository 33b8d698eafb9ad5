// Stand-in for Firebase (not served by any registry this project reaches): called members only.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Defaults come from the app's XML (defaultsMap/entry/key,value). The published values, which win
 * over defaults once activated, are a JSON object in the file named by the system property
 * "remoteconfig.values" (the console of this stand-in).
 */
public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public void setDefaults(int resourceId) {
        defaults.clear();
        try (XmlResourceParser parser = FirebaseApp.getContext().getResources().getXml(resourceId)) {
            String tag = null, key = null;
            for (int e = parser.getEventType(); e != XmlResourceParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlResourceParser.START_TAG) tag = parser.getName();
                else if (e == XmlResourceParser.END_TAG) tag = null;
                else if (e == XmlResourceParser.TEXT && "key".equals(tag)) key = parser.getText().trim();
                else if (e == XmlResourceParser.TEXT && "value".equals(tag)) defaults.put(key, parser.getText().trim());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable defaults", e);
        }
    }

    /** Reads the published values; true when any were activated. */
    public boolean activateFetched() {
        // Each call drops what was activated and rereads the file, so a missing file or property
        // clears the values; Firebase keeps its activated values when nothing new was fetched.
        activated.clear();
        String path = System.getProperty("remoteconfig.values");
        if (path == null || !new File(path).exists()) return false;
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                activated.put(k, json.get(k).toString());
            }
        } catch (Exception e) {
            return false;
        }
        return !activated.isEmpty();
    }

    public Set<String> getKeysByPrefix(String prefix) {
        Set<String> keys = new TreeSet<>();
        for (String k : defaults.keySet()) if (k.startsWith(prefix)) keys.add(k);
        for (String k : activated.keySet()) if (k.startsWith(prefix)) keys.add(k);
        return keys;
    }

    public String getString(String key) {
        if (activated.containsKey(key)) return activated.get(key);
        return defaults.containsKey(key) ? defaults.get(key) : "";
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true", in any case, gives true here, whereas Firebase also accepts values such as
        // "1", "yes" or "on".
        return Boolean.parseBoolean(getString(key));
    }
}
