/*
 * Native helper that merges several format descriptor strings into one.
 */
package com.cytefen.smsheet;

public final class SmsheetUtil {

    public static native String combineFormatDescriptors(final String[] formatDescriptors);
}
