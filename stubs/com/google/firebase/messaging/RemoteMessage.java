// Stand-in for Firebase Cloud Messaging's RemoteMessage: no messaging server here; a message is
// built from the extras Bundle a push arrives with.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Built from a push's extras:
 * <ul>
 *   <li>{@link #KEY_FROM} ("from"): the sender, returned by {@link #getFrom()};</li>
 *   <li>{@link #KEY_NOTIFICATION_TITLE} ("gcm.notification.title") and
 *       {@link #KEY_NOTIFICATION_BODY} ("gcm.notification.body"): the notification part;
 *       {@link #getNotification()} is null when the bundle has neither;</li>
 *   <li>every other key, except the reserved prefixes "gcm." and "google.", is a data entry
 *       (non-null values turned into strings with toString()).</li>
 * </ul>
 */
public class RemoteMessage {

    public static final String KEY_FROM = "from";
    public static final String KEY_NOTIFICATION_TITLE = "gcm.notification.title";
    public static final String KEY_NOTIFICATION_BODY = "gcm.notification.body";

    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        Bundle b = extras != null ? extras : Bundle.EMPTY;
        from = b.getString(KEY_FROM);
        String title = b.getString(KEY_NOTIFICATION_TITLE);
        String body = b.getString(KEY_NOTIFICATION_BODY);
        notification = (title == null && body == null) ? null : new Notification(title, body);

        Map<String, String> map = new LinkedHashMap<>();
        for (String key : b.keySet()) {
            // The real class also leaves out "message_type" and "collapse_key", which become data
            // entries here.
            if (key.equals(KEY_FROM) || key.startsWith("gcm.") || key.startsWith("google.")) continue;
            Object value = b.get(key);
            // Any non-null value becomes a string here through toString(); the real class keeps
            // only values that are already strings.
            if (value != null) map.put(key, value.toString());
        }
        data = Collections.unmodifiableMap(map);
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; empty, never null, when there is none. */
    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    /** The notification part of a message; either field may be null. */
    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
