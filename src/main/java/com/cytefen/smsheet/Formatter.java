package com.cytefen.smsheet;

/**
 * The native engine's value formatting, for the Kotlin engine's cell values: each takes the value
 * and the cell's format string and returns the display text.
 */
public final class Formatter {
    private Formatter() {
    }

    public static native String formatDouble(double value, String format);

    public static native String formatDate(long millis, String format);

    public static native String formatDateTime(long millis, String format);

    public static native String formatProjectPredecessors(Value.Predecessor[] predecessors, String format);
}
