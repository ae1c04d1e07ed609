/*
 * Parcelable holder of a title, a value and a maximum line count.
 */
package com.cytefen.android.home.common

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class HomeBottomSheetMetadata(
    val title: String,
    val value: String,
    val maxLines: Int
) : Parcelable
