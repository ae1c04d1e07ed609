/*
 * Marker entry with no data, used as a description item.
 */
package com.cytefen.android.activity.sheet

internal class Description : Entry
