package com.miui.sdk.ads;

import android.util.Log;

/**
 * Logging helpers that tag each line with the calling class and prefix the message with the
 * calling method and source line. The variants differ only in tag prefix and log level.
 */
public class Logger {
    private static final String DEBUG_TAG_S = "###SplashScreen-";
    private static final String DEBUG_TAG_C = "###Config-";
    private static final String DEBUG_TAG_D = "###AdView-";
    private static final String DEBUG_TAG_O = "###OtherSam";
    private static final String DEBUG_TAG_REMOTE_CONFIG = "###RemoteConfig-";
    private static final String DEBUG_TAG_I = "###InterAd-";
    private static final String DEBUG_TAG_APP_LIFECYCLE = "###Lifecycle";
    private static final String DEBUG_TAG_DEBUG = "###Sam";
    private static final String DEBUG_TAG_ERROR = "###ErrorSam-";


    /**
     * Print debug messages
     *
     * @param message Message
     */
    public static void printD(String message) {
        // Lấy StackTraceElement của hàm gọi
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // On Android the stack begins with the VM frame and Thread.getStackTrace, then this
        // method, so index 3 is the caller. Routing a call through another helper shifts the index
        // and reports that helper instead. A shorter stack drops the message silently.
        if (stackTrace.length >= 4) {
            StackTraceElement callerElement = stackTrace[3];

            // Lấy className từ StackTraceElement
            String className = callerElement.getClassName();

            // Tách className ra và lấy phần cuối cùng
            String[] classNames = className.split("\\.");
            // Only the package part is cut, and nested or anonymous classes keep their suffix. For
            // example, "com.miui.sdk.ads.BaseAppLifecycle$1" gives "BaseAppLifecycle$1".
            className = classNames[classNames.length - 1];

            String methodName = callerElement.getMethodName();
            int lineNumber = callerElement.getLineNumber();
            // Example tag: "###AdView-BaseAppLifecycle", with the message as "method[line] text".
            Log.d(DEBUG_TAG_D + className, methodName + "[" + lineNumber + "] " + message);
        }
    }

    public static void printC(String message) {
        // Lấy StackTraceElement của hàm gọi
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length >= 4) {
            StackTraceElement callerElement = stackTrace[3];

            // Lấy className từ StackTraceElement
            String className = callerElement.getClassName();

            // Tách className ra và lấy phần cuối cùng
            String[] classNames = className.split("\\.");
            className = classNames[classNames.length - 1];

            String methodName = callerElement.getMethodName();
            int lineNumber = callerElement.getLineNumber();
            Log.d(DEBUG_TAG_C + className, methodName + "[" + lineNumber + "] " + message);
        }
    }

    public static void printI(String message) {
        // Lấy StackTraceElement của hàm gọi
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length >= 4) {
            StackTraceElement callerElement = stackTrace[3];

            // Lấy className từ StackTraceElement
            String className = callerElement.getClassName();

            // Tách className ra và lấy phần cuối cùng
            String[] classNames = className.split("\\.");
            className = classNames[classNames.length - 1];

            String methodName = callerElement.getMethodName();
            int lineNumber = callerElement.getLineNumber();
            Log.d(DEBUG_TAG_I + className, methodName + "[" + lineNumber + "] " + message);
        }
    }

    public static void printS(String message) {
        // Lấy StackTraceElement của hàm gọi
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length >= 4) {
            StackTraceElement callerElement = stackTrace[3];

            // Lấy className từ StackTraceElement
            String className = callerElement.getClassName();

            // Tách className ra và lấy phần cuối cùng
            String[] classNames = className.split("\\.");
            className = classNames[classNames.length - 1];

            String methodName = callerElement.getMethodName();
            int lineNumber = callerElement.getLineNumber();
            Log.d(DEBUG_TAG_S + className, methodName + "[" + lineNumber + "] " + message);
        }
    }

    public static void printO(String message) {
        // Unlike the other variants this skips the caller lookup, so the tag is fixed and the
        // message carries no method or line.
        Log.d(DEBUG_TAG_O + ":", message);
    }

    public static void d(String message) {
        // Lấy StackTraceElement của hàm gọi
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length >= 4) {
            StackTraceElement callerElement = stackTrace[3];

            // Lấy className từ StackTraceElement
            String className = callerElement.getClassName();

            // Tách className ra và lấy phần cuối cùng
            String[] classNames = className.split("\\.");
            className = classNames[classNames.length - 1];

            String methodName = callerElement.getMethodName();
            int lineNumber = callerElement.getLineNumber();
            // d and b put " - " between prefix and class name, while the other variants join them
            // directly.
            Log.d(DEBUG_TAG_DEBUG + " - " + className, methodName + "[" + lineNumber + "] " + message);
        }
    }

    public static void b(String message) {
        // Lấy StackTraceElement của hàm gọi
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length >= 4) {
            StackTraceElement callerElement = stackTrace[3];

            // Lấy className từ StackTraceElement
            String className = callerElement.getClassName();

            // Tách className ra và lấy phần cuối cùng
            String[] classNames = className.split("\\.");
            className = classNames[classNames.length - 1];

            String methodName = callerElement.getMethodName();
            int lineNumber = callerElement.getLineNumber();
            // Example tag: "###Lifecycle - BaseAppLifecycle".
            Log.d(DEBUG_TAG_APP_LIFECYCLE + " - " + className, methodName + "[" + lineNumber + "] " + message);
        }
    }

    public static void r(String message) {
        // Lấy StackTraceElement của hàm gọi
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length >= 4) {
            StackTraceElement callerElement = stackTrace[3];

            // Lấy className từ StackTraceElement
            String className = callerElement.getClassName();

            // Tách className ra và lấy phần cuối cùng
            String[] classNames = className.split("\\.");
            className = classNames[classNames.length - 1];

            String methodName = callerElement.getMethodName();
            int lineNumber = callerElement.getLineNumber();
            Log.d(DEBUG_TAG_REMOTE_CONFIG + className, methodName + "[" + lineNumber + "] " + message);
        }
    }

    public static void e(String message) {
        // Lấy StackTraceElement của hàm gọi
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length >= 4) {
            StackTraceElement callerElement = stackTrace[3];

            // Lấy className từ StackTraceElement
            String className = callerElement.getClassName();

            // Tách className ra và lấy phần cuối cùng
            String[] classNames = className.split("\\.");
            className = classNames[classNames.length - 1];

            String methodName = callerElement.getMethodName();
            int lineNumber = callerElement.getLineNumber();
            // The only variant that logs at error level.
            Log.e(DEBUG_TAG_ERROR + className, methodName + "[" + lineNumber + "] " + message);
        }
    }
}
