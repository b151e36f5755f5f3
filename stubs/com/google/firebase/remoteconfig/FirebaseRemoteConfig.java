// Stand-in for Firebase Remote Config: no config server here. Values come only from the defaults
// XML the app sets (read for real from its resources); fetchAndActivate() completes with false
// (nothing new activated).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {}

    /**
     * A plain singleton for the whole process, unlike Firebase, whose getInstance returns the
     * instance tied to the default FirebaseApp and throws if that app has not been initialized.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) instance = new FirebaseRemoteConfig();
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings configSettings) {
        settings = configSettings;
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults with those of an XML resource of the form
     * {@code <defaultsMap><entry><key>k</key><value>v</value></entry>...</defaultsMap>}.
     * The resource is read at once, so getString sees the values as soon as this returns; the
     * returned task has failed if the resource could not be read (the old defaults are kept).
     * The call has no Context, so the application's is taken from the running process.
     */
    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed;
        try {
            parsed = readDefaults(applicationContext(), resourceId);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /** The value for key, or "" when there is none. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }

    /** No server to fetch from: completes successfully with false, nothing new activated. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.forResult(false);
    }

    private static Map<String, String> readDefaults(Context context, int resourceId) throws Exception {
        Map<String, String> result = new HashMap<>();
        try (XmlResourceParser parser = context.getResources().getXml(resourceId)) {
            String key = null;
            String value = null;
            StringBuilder text = null; // collecting the text of a <key> or <value>
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("entry")) {
                        key = null;
                        value = null;
                    } else if (name.equals("key") || name.equals("value")) {
                        text = new StringBuilder();
                    }
                } else if (event == XmlPullParser.TEXT && text != null) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("key") && text != null) {
                        key = text.toString().trim();
                        text = null;
                    } else if (name.equals("value") && text != null) {
                        value = text.toString();
                        text = null;
                    } else if (name.equals("entry") && key != null) {
                        result.put(key, value != null ? value : "");
                    }
                }
            }
        }
        return result;
    }

    /** The running application's context (android.app.ActivityThread.currentApplication()). */
    private static Context applicationContext() throws Exception {
        // Reflection stands in for the FirebaseApp context that Firebase itself would supply, so
        // this only works inside a running Android application.
        Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        if (app == null) throw new IllegalStateException("No application is running");
        return (Context) app;
    }
}
