package com.cytefen.android.util;

/**
 *   A function which makes a determination of whether or not some condition is true or false as requested and returns
 * the resulting boolean.
 *
 * @param <T> The type of the entities evaluated.
 */
public interface Predicate<T>
{
    /**
     * Determines whether the entity satisfies the condition.
     *
     * @param t An entity to evaluate.
     * @return True if the entity satisfies the condition represented by this predicate.
     */
    boolean check(T t);
}
