/*
 * Four vertical alignments, looked up by TextStyle's two-bit field through the cached values
 * array.
 */
package com.cytefen.smsheet;

public enum VerticalAlign {

    UNSPECIFIED, TOP, MIDDLE, BOTTOM;

    public static final VerticalAlign[] values = values();
};
