/*
 * Sets a named field on a chart component by reflection, searching the given class first and then
 * each superclass until one declares the field. It returns true once the value is written, and
 * false otherwise.
 */
package com.cytefen.android.activity.dashboard.view.chart;

import com.github.mikephil.charting.components.ComponentBase;

import java.lang.reflect.Field;

final class ReflectionHelper {

    static <T extends ComponentBase> boolean tryToSetField(final Class<? super T> subject,
                                                           final T object, final String fieldName,
                                                           final Object value) {
        Class<? super T> clazz = subject;
        while (clazz != Object.class) {
            Field field = null;
            boolean accessible = false;
            try {
                field = clazz.getDeclaredField(fieldName);
                // Remember the current accessibility flag so the finally block can restore it
                // after the write, whether the write succeeded or threw.
                accessible = field.isAccessible();
                field.setAccessible(true);
                field.set(object, value);
                return true;
            } catch (NoSuchFieldException e) {
                // The field is not declared on this class, so the search moves up one level; once
                // it reaches Object the loop ends and false is returned.
                clazz = clazz.getSuperclass();
            } catch (IllegalAccessException e) {
                return false;
            } finally {
                if (field != null) {
                    field.setAccessible(accessible);
                }
            }
        }
        return false;
    }

}
