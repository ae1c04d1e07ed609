/*
 * Turns API response objects into Room rows for collections and their pages, and normalizes page
 * type strings. toDatabaseItems builds the fetched collection paired with its pages, plus separate
 * rows for its child collections. Each page goes through toDatabaseItem, which uses toDbTypeOrNull
 * to check the type and throws when it is not recognized.
 */
@file:JvmName("CollectionDatabaseItemKt")

package com.cytefen.android.repositories.solutions

import com.cytefen.android.apiclientprovider.dto.solutions.GetAllSolutionsData
import com.cytefen.android.apiclientprovider.dto.solutions.GetCollectionData
import com.cytefen.android.apiclientprovider.dto.solutions.GetSolutionData
import com.cytefen.android.framework.model.toPermissionsList

internal fun GetCollectionData.toDatabaseItems(): Pair<CollectionWithPages, List<CollectionDatabaseItem>> {
    val collection = CollectionDatabaseItem(
        id = id,
        workspaceId = solutionDetails.id.toString(),
        workspaceName = solutionDetails.name,
        name = name,
        permissions = permissions.toPermissionsList().filterNotNull()
    )
    val pages = pages.map { page ->
        page.toDatabaseItem(id)
    }
    // Inside this lambda, permissions still resolves to the outer GetCollectionData, so every
    // child row gets the parent's permissions and the parent's workspace.
    val children = collections.map { collection ->
        CollectionDatabaseItem(
            id = collection.id,
            workspaceId = solutionDetails.id.toString(),
            workspaceName = solutionDetails.name,
            name = collection.name,
            permissions = permissions.toPermissionsList().filterNotNull()
        )
    }
    // Child rows come back without pages, because none are built for them here.
    return Pair(CollectionWithPages(collection, pages), children)
}

internal fun GetSolutionData.Collection.toCollectionDbItem(solutionName: String): CollectionDatabaseItem {
    return CollectionDatabaseItem(
        id = id,
        workspaceId = solutionId,
        workspaceName = solutionName,
        name = name,
        permissions = permissions.toPermissionsList().filterNotNull()
    )
}

internal fun GetAllSolutionsData.Item.Collection.toCollectionDbItem(
    solutionName: String,
    solutionId: String
): CollectionDatabaseItem {
    // Permissions are always stored empty on this path; nothing from the item is read for them.
    return CollectionDatabaseItem(
        id = id,
        workspaceId = solutionId,
        workspaceName = solutionName,
        name = name,
        permissions = emptyList()
    )
}

/**
 * A null or unknown type throws, so one bad page makes the whole toDatabaseItems call fail.
 */
internal fun GetCollectionData.Page.toDatabaseItem(collectionId: String): CollectionPageDatabaseItem {
    return CollectionPageDatabaseItem(
        id = id,
        collectionId = collectionId,
        name = name,
        type = type.toDbTypeOrNull()
            ?: throw IllegalArgumentException("Unsupported page type: $type"),
        url = url,
        maskedObjectId = maskedObjectId?.toString()
    )
}

/**
 * The match ignores case. For example, "Dashboard" becomes "dashboard" and then "sight", "Report"
 * becomes "report", and null or "chart" becomes null. The trailing lowercase acts on values that
 * are already lowercase.
 */
internal fun String?.toDbTypeOrNull(): String? {
    val ref: String? = this?.lowercase()
    val valid = when (ref) {
        "collection",
        "template",
        "folder",
        "report",
        "dynamicview",
        "www",
        "sheet",
        "sight",
        "workspace" -> ref

        // Dashboards are stored with the "sight" type.
        "dashboard" -> "sight"
        else -> null
    }?.lowercase()
    return valid
}
