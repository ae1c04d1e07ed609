package com.cytefen.android.model;

/**
 * Marks an object as cacheable.
 */
public interface Cacheable
{

}
