package com.cytefen.android.model.widgets.chart;

public enum Location {
    NONE, LEFT, TOP, RIGHT, BOTTOM;

    /**
     * Null or unrecognised text gives NONE, so callers always get a value. Case is ignored.
     */
    public static Location instanceOf(String text) {
        if (text == null) {
            return Location.NONE;
        }
        try {
            return Location.valueOf(text.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }
}
