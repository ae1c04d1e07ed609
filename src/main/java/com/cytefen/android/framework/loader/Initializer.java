package com.cytefen.android.framework.loader;

import android.content.Context;

import java.util.List;

/**
 * Allows initialization of a singleton or feature.
 *
 * @param <T> concrete type, if any
 */
public interface Initializer<T> {
    /**
     * Creates a new instance of {@code T}. Dependencies are declared separately using {@link #dependencies}.
     * @param context Application context
     * @return a new instance of {@code T}
     */
    T create(Context context);

    /**
     * Returns a list of dependencies which must be loaded before this provider or empty list if none.
     * @return list of dependencies which must be loaded before this provider or empty list if none.
     */
    List<Class<? extends Initializer<?>>> dependencies();
}
