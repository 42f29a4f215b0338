// Stand-in for Firebase Analytics (not served here): events stay in memory (the last ones only);
// the instance id is one random id per process.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.UUID;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private final String instanceId = UUID.randomUUID().toString().replace("-", "");
    private final Deque<String> lastEvents = new ArrayDeque<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public String getFirebaseInstanceId() {
        return instanceId;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (lastEvents.size() == 20) lastEvents.removeFirst();
        lastEvents.addLast(params == null ? name : name + " " + params);
    }
}
