/*
 * Holds one portfolio project's display fields; Parcelize generates the Parcelable code so
 * instances can be passed inside Android Bundles.
 */
package com.cytefen.android.activity.workapp.portfolio

import android.os.Parcelable
import java.util.Date
import kotlinx.parcelize.Parcelize

@Parcelize
data class PortfolioProjectModel(
    val projectName: String,
    val createdDate: Date,
    val projectType: String,
    val ownerName: String,
    val ownerImageId: String?,
    val ownerEmail: String,
    val appId: String,
) : Parcelable
