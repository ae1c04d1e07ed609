/*
 * Implements SearchRepository by calling the search API and turning each raw hit into one of the
 * SearchResult subtypes. Each public call runs on Dispatchers.IO and reads an account flag to
 * choose between the decoupled endpoint, which returns SearchData, and the legacy endpoint, which
 * returns SearchDataLegacy. Item types are converted into the filter strings each endpoint
 * expects. Both response shapes feed getSearchResult, which checks the required fields, builds
 * CytefenItemId values and picks the subtype. Favorite flags come from the response in the legacy
 * path and from the home repository's favorites flow in the decoupled path.
 */
package com.cytefen.android.repositories.search

import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.home.HomeRepository.HomeItem
import com.cytefen.android.repositories.home.HomeRepository.Sort
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * Used as the scope when the caller passes an empty list, and always used by searchWithin. Each
 * entry needs a branch in both toApiScopeString and toApiDocumentFiltersString, or the call throws
 * IllegalArgumentException.
 */
val ALL_FILTERS = listOf(
    CytefenItemType.SHEET,
    CytefenItemType.REPORT,
    CytefenItemType.DASHBOARD,
    CytefenItemType.USER_TEMPLATE,
    CytefenItemType.WORKSPACE,
    CytefenItemType.FOLDER,
    CytefenItemType.ROW,
    CytefenItemType.COMMENT_THREAD,
    CytefenItemType.ATTACHMENT,
    CytefenItemType.SUMMARY_FIELD,
)

/**
 * Decoupled-response object types that get a proof URL lookup; toSearchResultItemType maps them to
 * ATTACHMENT and COMMENT_THREAD.
 */
val PROOF_OBJECT_TYPES = setOf("proof-attachment", "proof-discussion")

/**
 * Types requested from the favorites flow; this includes FORM, which ALL_FILTERS does not.
 */
val FAVORITE_TYPES = listOf(
    CytefenItemType.DASHBOARD,
    CytefenItemType.FORM,
    CytefenItemType.REPORT,
    CytefenItemType.SHEET,
    CytefenItemType.USER_TEMPLATE,
    CytefenItemType.FOLDER,
    CytefenItemType.WORKSPACE,
)

internal class SearchRepositoryImpl(
    private val metricsProvider: MetricsProvider,
    private val apiService: SearchApiService,
    private val accountInfoRepository: AccountInfoRepository,
    homeRepository: HomeRepository
) : SearchRepository {

    // Built once per instance; it is read only when a getFavorite lambda calls firstOrNull, and
    // each such call takes the flow's first emission.
    private val favoritesFlow = homeRepository
        .getFavoritesFlow(Sort.DISPLAY_NAME_ASC, FAVORITE_TYPES)
        .flowOn(Dispatchers.IO)

    // Item types that can be searched within
    private val supportedTypesForSearch = setOf(
        CytefenItemType.SHEET,
        CytefenItemType.WORKAPP_SHEET
    )

    // A getter, so the flag is read again on every search and a change takes effect on the next
    // call.
    private val useDecoupledSearchEndpoint get() = accountInfoRepository.isDecoupledSearchApiEnabled()

    /**
     * Search all types by default
     */
    override suspend fun search(
        query: String,
        scopes: List<CytefenItemType>,
        modifiedSince: Long?
    ): SearchRepository.SearchResults = withContext(Dispatchers.IO) {
        // Nothing specified == search all types
        val documentTypes = scopes.ifEmpty { ALL_FILTERS }

        if (useDecoupledSearchEndpoint) {
            searchInternal(query, documentTypes, modifiedSince)
        } else {
            searchLegacyInternal(query, documentTypes, modifiedSince)
        }
    }

    private suspend fun searchInternal(
        query: String,
        documentTypesToMap: List<CytefenItemType>,
        modifiedSince: Long?
    ): SearchRepository.SearchResults {
        // For example, [SHEET, ROW] becomes "SHEET,GRID_ROW".
        val documentTypes = documentTypesToMap.joinToString(",") { it.toApiDocumentFiltersString() }
        // A null from rawApiCall is turned into HttpRetryCountExceeded, so callers get an
        // exception and never an empty result.
        val result = rawApiCall {
            apiService.search(query, documentTypes, modifiedSince)
        } ?: throw HttpRetryCountExceeded()

        return result.toResults()
    }

    private suspend fun searchLegacyInternal(
        query: String,
        scopesToMap: List<CytefenItemType>,
        modifiedSince: Long?
    ): SearchRepository.SearchResults {
        // For example, [SHEET, ROW] becomes "sheetNames,cellData" for the legacy endpoint.
        val scopes = scopesToMap.joinToString(",") { it.toApiScopeString() }
        val result = rawApiCall {
            apiService.searchLegacy(query, scopes, modifiedSince)
        } ?: throw HttpRetryCountExceeded()

        return result.toResults()
    }

    override suspend fun searchWithin(query: String, itemId: CytefenItemId) = withContext(Dispatchers.IO) {
        // Only SHEET and WORKAPP_SHEET pass, and the check runs before any network call.
        if (!supportedTypesForSearch.contains(itemId.itemType)) throw IllegalArgumentException("cannot search within object of type ${itemId.type}")

        if (useDecoupledSearchEndpoint) {
            searchWithinInternal(itemId, query)
        } else {
            searchWithinLegacyInternal(itemId, query)
        }
    }

    private suspend fun searchWithinInternal(
        itemId: CytefenItemId,
        query: String
    ): SearchRepository.SearchResults {
        // Searching within a sheet always uses the full ALL_FILTERS list, so the caller cannot
        // narrow it.
        val documentTypes = ALL_FILTERS.joinToString(",") { it.toApiDocumentFiltersString() }
        val result = rawApiCall {
            apiService.searchInSheet(itemId.numericId, query, documentTypes)
        } ?: throw HttpRetryCountExceeded()

        return result.toResults()
    }

    private suspend fun searchWithinLegacyInternal(
        itemId: CytefenItemId,
        query: String
    ): SearchRepository.SearchResults {
        val scopes = ALL_FILTERS.joinToString(",") { it.toApiScopeString() }
        val result = rawApiCall {
            apiService.searchInSheetLegacy(itemId.numericId, query, scopes)
        } ?: throw HttpRetryCountExceeded()

        return result.toResults()
    }

    private suspend fun SearchData.toResults(): SearchRepository.SearchResults {
        // Hits whose parent type is "template" are dropped first; mapNotNull then drops hits that
        // getSearchResult rejects, so the list can be shorter than totalCount.
        val searchResults = results.filter { it.parentObjectType != "template" }.mapNotNull { result ->
            val methodGetFavorite = getFavorite()

            getSearchResult(
                result.objectId,
                result.objectType,
                result.text,
                result.parentObjectId,
                result.parentObjectType,
                result.parentObjectName,
                result.attachmentType,
                result.mimeType,
                methodGetFavorite,
                result.getProofUrlOp()
            )
        }
        // totalCount is the server's count and is not recomputed from searchResults.size.
        return SearchRepository.SearchResults(searchResults, totalCount)
    }

    private suspend fun SearchDataLegacy.toResults(): SearchRepository.SearchResults {
        // Missing fields are reported as non-fatal, and mapping continues rather than failing the
        // search.
        if (this.results == null) metricsProvider.reportNonFatal(IllegalStateException(), "missing results from successful search response")
        if (this.totalCount == null) metricsProvider.reportNonFatal(IllegalStateException(), "missing item count from successful search response")

        // With no results list, an empty list is returned, with totalCount or 0 when that is
        // missing too.
        val allResults = this.results ?: return SearchRepository.SearchResults(emptyList(), totalCount ?: 0)

        val searchResults = allResults.filter { it.parentObjectType != "template" }.mapNotNull { result ->
            val objectId = result.objectId?.toString()
            val parentObjectId = result.parentObjectId?.toString()

            // The legacy favorite flags come from the response itself, with no favorites-flow
            // lookup.
            val methodGetFavorite = result.getFavorite()

            getSearchResult(
                objectId,
                result.objectType,
                result.text,
                parentObjectId,
                result.parentObjectType,
                result.parentObjectName,
                result.attachmentType,
                result.mimeType,
                methodGetFavorite,
                result.getProofUrlOp()
            )
        }

        return SearchRepository.SearchResults(searchResults, totalCount ?: 0)
    }

    private fun SearchDataLegacy.Result.getProofUrlOp(): (suspend () -> String?)? {
        // An entry "proofUrl: X" yields X, because substring(10) strips the 10-character prefix
        // "proofUrl: ". The lambda returns this known string and makes no network call.
        return this.contextData?.firstOrNull { it.startsWith("proofUrl: ") }?.let { proofUrl ->
            suspend { proofUrl.substring(10) }
        }
    }

    private fun SearchData.Result.getProofUrlOp(): (suspend () -> String?)? {
        // The lambda reads parentObjectId and proofId again when it is invoked and returns null if
        // either is missing; parentObjectId is passed to getProofUrl as the sheet id.
        return if (PROOF_OBJECT_TYPES.contains(this.objectType) && this.proofId != null) {
            suspend {
                val parentObjectId = this.parentObjectId
                val proofId = this.proofId
                when {
                    (proofId == null || parentObjectId == null) -> null
                    else -> getProofUrl(parentObjectId, proofId)
                }
            }
        } else {
            null
        }
    }

    private fun SearchDataLegacy.Result.getFavorite(): (CytefenItemId?) -> Boolean {
        // The id's numericId is compared with parentObjectId first, so if it equals both ids, the
        // parent flag wins. A null flag or an unmatched id gives false.
        return { id ->
            if (id == null) {
                false
            } else {
                val itemId = id.numericId
                val isFavorite = when (itemId) {
                    this.parentObjectId -> this.parentObjectFavorite
                    this.objectId -> this.favorite
                    else -> false
                }

                isFavorite ?: false
            }
        }
    }

    // Looks the id up among the HomeItem.Content entries of the favorites flow's first emission;
    // an empty flow or an absent item gives false. A fresh lambda is made for each hit, and it is
    // called twice per hit.
    private fun getFavorite(): suspend (CytefenItemId?) -> Boolean {
        return { id ->
            if (id == null) {
                false
            } else {
                favoritesFlow.firstOrNull()
                    ?.filterIsInstance<HomeItem.Content>()
                    ?.firstOrNull { homeItem -> homeItem.itemId == id }
                    ?.favorite
                    ?: false
            }
        }
    }

    // Returns null after reporting a non-fatal error for any hit that cannot be mapped, which lets
    // the callers drop it through mapNotNull.
    private suspend fun getSearchResult(
        objectId: String?,
        objectType: String?,
        text: String?,
        parentObjectId: String?,
        parentObjectType: String?,
        parentObjectName: String?,
        attachmentType: String?,
        mimeType: String?,
        getFavoriteOp: suspend (CytefenItemId?) -> Boolean,
        getProofUrlOp: (suspend () -> String?)?
    ): SearchRepository.SearchResult? {

        // text, objectId and objectType are checked in this order, and only the first missing one
        // is reported.
        if (text == null) {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing text in search result")
            return null
        }

        if (objectId == null) {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing objectId in search result")
            return null
        }

        if (objectType == null) {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing objectType in search result")
            return null
        }

        // Any exception while parsing the type or building the id drops this hit after it is
        // reported.
        val itemId = try {
            CytefenItemId(objectId, objectType.toSearchResultItemType())
        } catch (e: Exception) {
            metricsProvider.reportNonFatal(e, "failure to create itemId for $objectType")
            return null
        }

        // A parent type that fails to parse drops the whole hit, even though the parent fields are
        // otherwise optional.
        val parentObjectType = try {
            parentObjectType?.toSearchResultItemType()
        } catch (e: Exception) {
            metricsProvider.reportNonFatal(e, "failure to parse parent object type $parentObjectType")
            return null
        }

        // All three parent values are needed; a hit with a parent id and type but no parent name
        // becomes a SearchResultObject.
        val parentId = if (parentObjectName != null && parentObjectId != null && parentObjectType != null) {
            CytefenItemId(parentObjectId, parentObjectType)
        } else {
            null
        }

        // Both lookups run for every hit, though each branch below uses only one of them.
        val resultItemFavorite = getFavoriteOp(itemId)
        val parentItemFavorite = getFavoriteOp(parentId)

        return when {
            // The branch order sets the precedence proof, attachment, child, object: a
            // proof-attachment hit that also has attachmentType becomes SearchResultProof because
            // the proof lambda is checked first.
            parentId != null && getProofUrlOp != null -> {
                // parentId is non-null only when parentObjectName, parentObjectId and the parsed
                // parentObjectType are all non-null, so these !! assertions hold. parentObjectType
                // here is the parsed CytefenItemType that shadows the String parameter.
                val id = CytefenItemId(parentObjectId!!, parentObjectType!!)
                SearchRepository.SearchResult.SearchResultProof(
                    text,
                    itemId,
                    parentObjectName!!,
                    id,
                    parentItemFavorite,
                    attachmentType,
                    mimeType,
                    getProofUrlOp
                )
            }
            parentId != null && attachmentType != null -> {
                val id = CytefenItemId(parentObjectId!!, parentObjectType!!)
                SearchRepository.SearchResult.SearchResultAttachment(
                    text,
                    itemId,
                    parentObjectName!!,
                    id,
                    parentItemFavorite,
                    attachmentType,
                    mimeType
                )
            }
            parentId != null -> {
                val id = CytefenItemId(parentObjectId!!, parentObjectType!!)
                SearchRepository.SearchResult.SearchResultChild(text, itemId, parentObjectName!!, id, parentItemFavorite)
            }
            else -> SearchRepository.SearchResult.SearchResultObject(text, itemId, resultItemFavorite)
        }
    }

    // Legacy scope names; any type outside these branches, such as FORM or WORKAPP_SHEET, throws.
    private fun CytefenItemType.toApiScopeString() = when (this) {
        CytefenItemType.SHEET -> "sheetNames"
        CytefenItemType.REPORT -> "reportNames"
        CytefenItemType.DASHBOARD -> "sightNames"
        CytefenItemType.USER_TEMPLATE -> "templateNames"
        CytefenItemType.WORKSPACE -> "workspaceNames"
        CytefenItemType.FOLDER -> "folderNames"
        CytefenItemType.ROW -> "cellData"
        CytefenItemType.COMMENT_THREAD -> "comments"
        CytefenItemType.ATTACHMENT -> "attachments"
        CytefenItemType.SUMMARY_FIELD -> "summaryFields"
        else -> throw IllegalArgumentException("not valid type for search filter: $this")
    }

    // The decoupled filter names mostly match the enum names, but USER_TEMPLATE maps to
    // "TEMPLATE", DASHBOARD to "DASHBOARD", ROW to "GRID_ROW" and COMMENT_THREAD to "COMMENT".
    private fun CytefenItemType.toApiDocumentFiltersString() = when (this) {
        CytefenItemType.SHEET -> "SHEET"
        CytefenItemType.REPORT -> "REPORT"
        CytefenItemType.DASHBOARD -> "DASHBOARD"
        CytefenItemType.USER_TEMPLATE -> "TEMPLATE"
        CytefenItemType.WORKSPACE -> "WORKSPACE"
        CytefenItemType.FOLDER -> "FOLDER"
        CytefenItemType.ROW -> "GRID_ROW"
        CytefenItemType.COMMENT_THREAD -> "COMMENT"
        CytefenItemType.ATTACHMENT -> "ATTACHMENT"
        CytefenItemType.SUMMARY_FIELD -> "SUMMARY_FIELD"
        else -> throw IllegalArgumentException("[V2 search] not valid type for search filter: $this")
    }

    /**
     * Maps a search result object type to an item type. Proof attachments and proof discussions
     * are mapped like regular attachments and discussions.
     */
    private fun String.toSearchResultItemType(): CytefenItemType = when (this) {
        "proof-attachment" -> CytefenItemType.ATTACHMENT
        "discussion", "proof-discussion" -> CytefenItemType.COMMENT_THREAD
        else -> CytefenItemType.fromDbType(this)
    }

    // Runs only when a SearchResultProof's lambda is invoked, so this network call happens at the
    // caller's time, not during the search; a null from rawApiCall throws HttpRetryCountExceeded.
    private suspend fun getProofUrl(sheetId: String, proofId: String): String? = withContext(Dispatchers.IO) {
        val proofResult = rawApiCall {
            apiService.getProof(sheetId, proofId)
        } ?: throw HttpRetryCountExceeded()

        proofResult.result.proofRequestUrl
    }
}
