/*
 * Declares an empty interface with no members, so implementers gain only the type.
 */
package com.cytefen.android.ux.text

interface DeletePressedEventSource
