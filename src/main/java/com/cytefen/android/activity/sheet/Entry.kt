/*
 * Marker type shared by the sheet's list items, with no members of its own.
 */
package com.cytefen.android.activity.sheet

interface Entry
