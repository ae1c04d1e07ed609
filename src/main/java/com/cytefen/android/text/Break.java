package com.cytefen.android.text;

/**
 * A run that represents a line break.
 */
public final class Break implements Run {
}
