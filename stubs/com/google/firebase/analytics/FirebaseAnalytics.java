// Stand-in for Firebase Analytics: no analytics server here; logEvent writes each event and its
// parameters to the Android log (tag "FirebaseAnalytics").
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.TreeSet;

public final class FirebaseAnalytics {

    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    /** Parameter names the app puts into event bundles. */
    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";

        private Param() {}
    }

    /** Event names the app logs. */
    public static final class Event {
        public static final String SHARE = "share";

        private Event() {}
    }

    private FirebaseAnalytics() {}

    /** One instance per process; the context is not needed to write to the log. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** Logs "name {key=value, ...}" with the keys sorted; params may be null. */
    public void logEvent(String name, Bundle params) {
        StringBuilder sb = new StringBuilder(String.valueOf(name)).append(" {");
        if (params != null) {
            String sep = "";
            for (String key : new TreeSet<>(params.keySet())) {
                sb.append(sep).append(key).append('=').append(params.get(key));
                sep = ", ";
            }
        }
        // This only writes to the Android log at INFO level; the real class batches events and
        // uploads them to the Analytics service.
        Log.i(TAG, sb.append('}').toString());
    }
}
