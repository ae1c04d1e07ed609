package com.cytefen.android.dashboards.view.chart;

import com.github.mikephil.charting.components.ComponentBase;

import java.lang.reflect.Field;

/**
 * Utility for reflections usage.
 */
public final class ReflectionHelper
{

    /**
     * Sets field for provided object.
     * Uses given class and all super classes to search requested field.
     *
     * @param clazz
     *         class - source of the field
     * @param receiver
     *         receiver for the field
     * @param fieldName
     *         field name to set
     * @param value
     *         field value to set
     * @param <T>
     *         type used to specify a lower boundary for class
     * @see com.github.mikephil.charting.components.ComponentBase
     */
    public static <T extends ComponentBase> boolean tryToSetField(Class<? super T> clazz, T receiver, String fieldName, Object value)
    {
        boolean isSucceeded = false;
        // Walks from the given class up through its superclasses and stops at the first one that
        // declares the field. If the loop reaches Object, no class declared it.
        while (clazz != Object.class)
        {
            Field field = null;
            boolean isAccessible = false;
            try
            {
                field = clazz.getDeclaredField(fieldName);
                isAccessible = field.isAccessible();
                // Needed to write non-public fields. The finally block puts the previous
                // accessible flag back, whether the write succeeded or not.
                field.setAccessible(true);
                field.set(receiver, value);
                isSucceeded = true;
                break;
            } catch (NoSuchFieldException e)
            {
                // field doesn't exist, keep iterating among superclasses
                if (field != null)
                {
                    field.setAccessible(isAccessible);
                }
                // The field is looked up again in the superclass on the next pass.
                clazz = clazz.getSuperclass();
            } catch (IllegalAccessException e)
            {
                // illegal access to field - stop futher iterations
                break;
            } finally
            {
                if (field != null)
                {
                    field.setAccessible(isAccessible);
                }
            }
        }
        // True only when the value was written. False when no class up to Object declares the
        // field, or when access was refused.
        return isSucceeded;
    }
}
