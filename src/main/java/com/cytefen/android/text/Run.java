package com.cytefen.android.text;

/**
 * Style run type.
 *
 */
public interface Run
{
}
