/*
 * Maps an API work app onto its database row.
 */
@file:JvmName("WorkAppsDatabaseItemKt")

package com.cytefen.android.repositories.workapps

import com.cytefen.android.apiclientprovider.dto.WorkAppData

/**
 * appId fills both id and directId, so lookup matches it either way; a null brand or owner leaves
 * all their columns null.
 */
fun WorkAppData.App.toDatabaseItem() = WorkAppsDatabaseItem(id = appId,
    name = name,
    appType = appType,
    appLogo = brand?.appLogo,
    appImage = brand?.appImage,
    appIcon = brand?.appIcon,
    brandColor = brand?.brandColor,
    description = description,
    directId = appId,
    appOwnerEmail = appOwner?.email,
    appOwnerFirstName = appOwner?.firstName,
    appOwnerLastName = appOwner?.lastName,
    updatedAt = updatedAt?.time)
