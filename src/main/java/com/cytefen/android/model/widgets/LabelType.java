package com.cytefen.android.model.widgets;

public enum LabelType {
    Y,
    X_SERIES_Y,
    NONE,
    PERCENT;

    /**
     * Case-insensitive match on the constant name, so "percent" gives PERCENT; null or an unknown
     * name gives NONE.
     */
    public static LabelType instanceOf(String text) {
        if (text == null) {
            return LabelType.NONE;
        }
        try {
            return LabelType.valueOf(text.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }
}
