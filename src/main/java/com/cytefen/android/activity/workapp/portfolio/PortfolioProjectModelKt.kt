/*
 * Converts a repository project item into the Parcelable model field by field, storing the item's
 * id as appId; JvmName fixes the Java facade class name.
 */
@file:JvmName("PortfolioProjectModelKt")

package com.cytefen.android.activity.workapp.portfolio

import com.cytefen.android.repositories.workapps.WorkAppsRepository

fun WorkAppsRepository.PortfolioProjectItem.toModel() = PortfolioProjectModel(
    projectName = name,
    createdDate = createdDate,
    projectType = projectType,
    ownerName = ownerDisplayName,
    ownerImageId = ownerImageId,
    ownerEmail = ownerEmail,
    appId = id,
)
