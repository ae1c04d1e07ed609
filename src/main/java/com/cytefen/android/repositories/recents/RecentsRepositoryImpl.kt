package com.cytefen.android.repositories.recents

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.getAccessLevelDbStringFromPermissionSet
import com.cytefen.android.repositories.getPermalinkFromDirectId
import com.cytefen.android.repositories.resolvePermissionsWrapper

/**
 * Only dashboards, reports and sheets have a recents type. Other item types make recentsType and
 * toDatabaseType throw.
 */
private val RECENTS_TYPE_MAP = mapOf(
    CytefenItemType.DASHBOARD to "DASHBOARD",
    CytefenItemType.REPORT to "REPORT",
    CytefenItemType.SHEET to "SHEET"
)

fun String.toDatabaseType(): String {
    // A reverse lookup by value. The destructured first component of the entry is its key, the
    // CytefenItemType.
    val (cytefenItemType) = RECENTS_TYPE_MAP.filter {
        this == it.value
    }.entries.firstOrNull() ?: throw IllegalStateException("unexpected type $this")
    // Throws IllegalStateException for an unmapped string or a type with no dbType. Both
    // converters catch it and drop that one item.
    return cytefenItemType.dbType ?: throw IllegalStateException("unexpected type $this")
}

fun List<GetRecentsData.Item>.toDatabaseItems(metricsProvider: MetricsProvider, webUrl: String): List<RecentsDatabaseItem> {
    val items = mutableListOf<RecentsDatabaseItem>()
    for (item in this) {
        // Only the first missing field, in this order, is reported. The item is then skipped and
        // the rest are still converted in their original order.
        val result = when {
            item.type == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing type in recents data")
                null
            }
            item.openedAt == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing openedAt in recents data")
                null
            }
            item.directId == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing directId in recents data")
                null
            }
            item.name == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing name in recents data")
                null
            }
            item.accessLevel == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing accessLevel in recents data")
                null
            }
            else -> try {
                RecentsDatabaseItem(
                    id = item.id.toString(),
                    type = item.type.toDatabaseType(),
                    accessedTimestamp = item.openedAt!!,
                    name = item.name,
                    accessLevel = getAccessLevelDbStringFromPermissionSet(item.accessLevel),
                    permalink = getPermalinkFromDirectId(item.type, webUrl, item.directId)
                )
            } catch (e: IllegalStateException) {
                // Skips only this item, so one bad type doesn't lose the whole list.
                metricsProvider.reportNonFatal(IllegalStateException(), "failed to create database item")
                null
            }
        }
        if (result != null) {
            items.add(result)
        }
    }
    return items
}

/**
 * Legacy data carries no name, access level or permalink, so only id, type and timestamp are
 * checked.
 */
fun List<LegacyGetRecentsData.Item>.toDatabaseItems(metricsProvider: MetricsProvider): List<RecentsDatabaseItem> {
    val dbItems = mutableListOf<RecentsDatabaseItem>()
    for (it in this) {
        val result = when {
            it.id == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing id in recents data")
                null
            }
            it.type == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing type in recents data")
                null
            }
            it.openedAt == null -> {
                metricsProvider.reportNonFatal(IllegalStateException(), "missing openedAt in recents data")
                null
            }
            else -> try {
                RecentsDatabaseItem(
                    id = it.id.toString(),
                    type = it.type!!.toDatabaseType(),
                    accessedTimestamp = it.openedAt!!
                )
            } catch (e: IllegalStateException) {
                metricsProvider.reportNonFatal(IllegalStateException(), "failed to create database item")
                null
            }
        }
        if (result != null) {
            dbItems.add(result)
        }
    }
    return dbItems
}

fun RecentsDatabaseItemWithMetadata.toRepositoryItem(metricsProvider: MetricsProvider): RecentsRepository.RecentsItem =
    RecentsRepository.RecentsItem(
        displayName = this.displayName,
        itemId = CytefenItemId(this.id, this.type),
        favorite = this.favorite,
        permalink = this.permalink,
        permissionsWrapper = resolvePermissionsWrapper(this.accessLevel, this.permissions, metricsProvider),
        accessedTimestamp = this.accessedTimestamp,
        formQueryParams = this.formQueryParams,
        availableOffline = this.availableOffline
    )

fun RecentsWithHomeData.toRepositoryItem(metricsProvider: MetricsProvider): RecentsRepository.RecentsItem? {
    try {
        // Prefers the home data's name. If both names are null, the !! throws and the function
        // returns null.
        val displayName: String = this.homeData?.name ?: this.recentsData.name!!
        val itemId = CytefenItemId(this.recentsData.id, this.recentsData.type)
        // Without home data, the item is treated as not favorite and not available offline.
        val favorite = this.homeData?.favorite ?: false
        // Permalink and access level prefer the recents data and fall back to home data.
        val permalink: String? = this.recentsData.permalink ?: this.homeData?.permalink
        val accessLevel: String? = this.recentsData.accessLevel ?: this.homeData?.accessLevel
        val permissionsWrapper =
            resolvePermissionsWrapper(accessLevel, this.homeData?.permissions, metricsProvider)
        val accessedTimestamp = this.recentsData.accessedTimestamp

        return RecentsRepository.RecentsItem(
            displayName,
            itemId,
            favorite,
            permalink,
            permissionsWrapper,
            accessedTimestamp,
            this.homeData?.formQueryParams,
            this.homeData?.availableOffline ?: false
        )
    } catch (ignore: Exception) {
        return null
    }
}

/**
 * Throws IllegalArgumentException for item types outside RECENTS_TYPE_MAP.
 */
fun CytefenItemId.recentsType() = RECENTS_TYPE_MAP[this.itemType] ?: throw IllegalArgumentException()
