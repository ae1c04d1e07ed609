package com.cytefen.android.model.serialization;

/**
 * Responsible for serializing from API grid items to local database columns.
 */
public abstract class GridItemSerializer extends ShareableHomeLeafObjectSerializer {
}
