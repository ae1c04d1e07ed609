/*
 * Header entry that passes its string resource id on to Header.
 */
package com.cytefen.android.activity.sheet

internal class DescriptionHeader(stringId: Int) : Header(stringId)
