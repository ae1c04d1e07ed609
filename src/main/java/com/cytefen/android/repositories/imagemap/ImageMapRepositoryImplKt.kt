/*
 * Converts an ImageMapQuery into a database lookup key, a database row and a network request; only
 * the network request keeps a null height or width.
 */
package com.cytefen.android.repositories.imagemap

/**
 * Null becomes -1 so this key matches rows written by toDatabaseItem and by setOfflineRetention,
 * which use the same substitution.
 */
fun ImageMapQuery.toDatabaseQuery() = ImageMapDao.ImageMapQuery(
    id = id,
    height = height ?: -1,
    width = width ?: -1
)

fun ImageMapQuery.toDatabaseItem(withUrl: String, withExpiration: Long) = ImageMapDatabaseItem(
    id = id,
    height = height ?: -1,
    width = width ?: -1,
    url = withUrl,
    expiration = withExpiration,
    false,
)

fun ImageMapQuery.toNetworkQuery() = ImageMapApiService.Query(
    imageId = id,
    height = height,
    width = width
)
