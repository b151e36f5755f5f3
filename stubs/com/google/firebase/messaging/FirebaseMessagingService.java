// Stand-in for Firebase Cloud Messaging's service base class: no messaging server here, so
// nothing delivers pushes by itself; a test (or other code) builds a RemoteMessage from a
// push's extras Bundle and calls onMessageReceived / onNewToken on the service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called for each incoming push; the default does nothing. */
    public void onMessageReceived(RemoteMessage remoteMessage) {}

    /** Called when a new registration token is issued; the default does nothing. */
    public void onNewToken(String token) {}

    /** Not a bound service. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
