package com.cytefen.android.model;

/**
 * Marker interface for remotable model objects.
 */
public interface SmsheetRemotable
{

}
