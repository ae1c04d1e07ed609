package com.cytefen.android.util;

import java.util.Collection;

/*
 * This class helps manage possible nulls in the code.  It either returns
 * the value asked for, or throws an IllegalStateException otherwise.
 */
public final class Assume {
    /**
     * Returns the value so the check can be used inline.
     */
    public static <T> T notNull(final T value) {
        if (value == null) throw new IllegalStateException("value is null when it is assumed not to be");
        return value;
    }

    /**
     * A null collection fails with NullPointerException from isEmpty, not IllegalStateException.
     */
    public static <T extends Collection> T notEmpty(T value) {
        if (value.isEmpty()) throw new IllegalStateException("collection is empty when it is assumed not to be");
        return value;
    }

    public static <T> void isNull(final T value) {
        if (value != null) throw new IllegalStateException("value is not null when it is assumed to be");
    }

    public static <T> void resultDoesntMatter(T value) {
        // Marks a result as intentionally ignored
    }
}
