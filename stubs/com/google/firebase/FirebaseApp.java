// Stand-in for Firebase (not served here): initialization only records the app's options.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp initializeApp(Context context) {
        return initializeApp(context, new FirebaseOptions.Builder().build());
    }

    public static synchronized FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // Repeat calls return the first app here, whereas Firebase throws instead.
        if (instance == null) instance = new FirebaseApp(options);
        return instance;
    }
}
