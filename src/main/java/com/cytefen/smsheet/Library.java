package com.cytefen.smsheet;

import android.content.Context;

/**
 * The native sheet engine library: loading and starting it, its crash directory and its locale.
 */
public final class Library {
    /** The engine's JNI library (libsmsheet-wrapper.so), as SheetEngineInitializer looks it up. */
    private static final String LIBRARY_NAME = "smsheet-wrapper";

    private Library() {
    }

    /** Loads the native library and starts the engine with the app's files directory. */
    public static void start(final Context context) {
        System.loadLibrary(LIBRARY_NAME);
        doStart(context.getFilesDir().getAbsolutePath());
    }

    public static native String getCrashPath();

    /** Tells the engine that the device locale changed. */
    public static void notifyLocaleChange(final Context context) {
        doNotifyLocaleChange(context.getResources().getConfiguration().getLocales().get(0).toLanguageTag());
    }

    private static native void doStart(String filesPath);

    private static native void doNotifyLocaleChange(String languageTag);
}
