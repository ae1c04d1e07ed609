/*
 * Horizontal alignment constants, with all of them kept in one shared array.
 */
package com.cytefen.smsheet;

public enum HorizontalAlign {

    UNSPECIFIED, LEFT, CENTER, RIGHT;

    /**
     * Built once, since values() allocates a new array on every call.
     */
    public static final HorizontalAlign[] values = values();
}
