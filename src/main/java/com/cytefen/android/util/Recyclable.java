package com.cytefen.android.util;

/**
 *  An object which maintains no state between subsequent uses and thus permits reuse, or recycling, at will.
 */
public interface Recyclable
{
    /**
     * Recycle the object for future reuse.
     */
    void recycle();
}
