/*
 * Unchecked exception type with no message, cause or members of its own.
 */
package com.cytefen.android.model;

public final class ItemNotFoundException extends RuntimeException
{
}
