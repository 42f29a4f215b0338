/*
 * Writes debug messages to Logcat under the fixed tag "quateto".
 */
package com.quateto;

public class Log {
    public static void print(String message) {
        android.util.Log.d("quateto", message);
    }
}
