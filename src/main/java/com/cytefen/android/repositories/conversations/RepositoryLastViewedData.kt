/*
 * Pairs a map of last-viewed items, keyed by Long, with the response's status fields and its
 * default all-viewed timestamps.
 */
package com.cytefen.android.repositories.conversations

data class RepositoryLastViewedData(
        val mapping: Map<Long, RepositoryLastViewedItem>,
        val timestamp: String,
        val message: String,
        val resultCode: Int,
        val status: Int,
        val allViewed: Long,
        val defaultAllViewedTimestampForRows: Long,
        val defaultAllViewedTimestampForSheet: Long)
