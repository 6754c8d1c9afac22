/*
 * Stand-in for Firebase Cloud Messaging, which needs Google's servers: it keeps the topics the
 * app subscribes to. No message ever arrives.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    private final Set<String> mTopics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseMessaging();
        }
        return sInstance;
    }

    public synchronized void subscribeToTopic(String topic) {
        if (mTopics.add(topic)) {
            Log.i("FirebaseMessaging", "subscribed to " + topic);
        }
    }
}
