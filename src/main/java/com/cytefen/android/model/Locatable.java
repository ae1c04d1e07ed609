package com.cytefen.android.model;

/**
 * This class is merely a marker so no implementation is needed.
 */
public interface Locatable { }
