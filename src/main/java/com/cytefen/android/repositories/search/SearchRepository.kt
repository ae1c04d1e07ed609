package com.cytefen.android.repositories.search

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType

/**
 * Interface declaration for search operations.
 */
interface SearchRepository {

    /**
     *  Searches for [query] in objects within [scopes]
     *  modified since [modifiedSince]
     */
    suspend fun search(query: String, scopes: List<CytefenItemType>, modifiedSince: Long?): SearchResults

    /**
     * Searches for [query] within object [itemId]
     */
    suspend fun searchWithin(query: String, itemId: CytefenItemId): SearchResults

    /**
     * SearchResults is what's returned from a search. It includes the returned results as well as
     * the total result count.
     */
    data class SearchResults(
        val returnedResults: List<SearchResult>,
        val totalResultCount: Int,
    )

    /**
     * SearchResult is parent class for all different types of search results.
     *
     * [SearchResult.SearchResultObject]     is object result
     * [SearchResult.SearchResultChild]      is child result of a parent object
     * [SearchResult.SearchResultAttachment] is attachment result
     * [SearchResult.SearchResultProof]      is proof result
     */
    sealed class SearchResult(
        val displayName: String,
        val itemId: CytefenItemId
    ) {
        /**
         * Only this result type carries its own favorite flag.
         */
        class SearchResultObject(
            displayName: String,
            itemId: CytefenItemId,
            val favorite: Boolean
        ) : SearchResult(displayName, itemId)

        /**
         * Carries the parent's name, id and favorite flag alongside the child's own.
         */
        class SearchResultChild(
            displayName: String,
            itemId: CytefenItemId,
            val parentDisplayName: String,
            val parentItemId: CytefenItemId,
            val parentFavorite: Boolean
        ) : SearchResult(displayName, itemId)

        /**
         * attachmentType is required here, while mimeType may be null.
         */
        class SearchResultAttachment(
            displayName: String,
            itemId: CytefenItemId,
            val parentDisplayName: String,
            val parentItemId: CytefenItemId,
            val parentFavorite: Boolean,
            val attachmentType: String,
            val mimeType: String?
        ) : SearchResult(displayName, itemId)

        /**
         * Unlike SearchResultAttachment, attachmentType may be null. The URL is not stored: each
         * call of getProofUrl suspends to produce it.
         */
        class SearchResultProof(
            displayName: String,
            itemId: CytefenItemId,
            val parentDisplayName: String,
            val parentItemId: CytefenItemId,
            val parentFavorite: Boolean,
            val attachmentType: String?,
            val mimeType: String?,
            val getProofUrl: suspend () -> String?
        ) : SearchResult(displayName, itemId)
    }
}
