// Stand-in for Firebase Cloud Messaging's client (a push service that can't be reached here):
// it makes a token of its own and keeps it.
package com.google.firebase.messaging;

import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import platform.AppInstance;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static String token;
    /** The messaging executor. */
    public final Executor executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "messaging");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized FirebaseMessaging getInstance(AppInstance app) {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** The device's push token, made on first use. */
    public String getToken() {
        synchronized (FirebaseMessaging.class) {
            if (token == null) {
                // Makes a random token locally and returns it at once, unlike Firebase, whose
                // getToken returns a Task the push service completes.
                token = UUID.randomUUID().toString().replace("-", "");
            }
            return token;
        }
    }
}
