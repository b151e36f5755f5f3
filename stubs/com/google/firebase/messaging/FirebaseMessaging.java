// Stand-in for Firebase Cloud Messaging's entry point: no messaging server here, so no
// registration token can be had; getToken() returns a failed Task.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class FirebaseMessaging {

    private static FirebaseMessaging instance;

    private FirebaseMessaging() {}

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** Always a task failed with an IOException: there is no server to register with. */
    public Task<String> getToken() {
        return Tasks.forException(new IOException("No messaging server available: no registration token"));
    }
}
