/*
 * Holds one immutable snapshot of a collection list screen: names, page items, peer collections
 * and a loading state that is loading, loaded or failed with an exception; empty() gives the
 * starting value.
 */
package com.cytefen.android.home.browse

import com.cytefen.android.home.common.HomeViewModelItem

data class CollectionListState(
  val collectionId: String,
  val collectionName: String,
  val workspaceName: String,
  val pages: List<HomeViewModelItem>,
  val loadingState: LoadingState,
  val peerCollectionOptions: List<PeerOption>
) {

  companion object {
    /**
     * Starts in Loading with blank names and no pages or peer options.
     */
    fun empty(collectionId: String = ""): CollectionListState {
      return CollectionListState(
          collectionId = collectionId,
          collectionName = "",
          workspaceName = "",
          pages = emptyList(),
          loadingState = LoadingState.Loading,
          peerCollectionOptions = emptyList()
      )
    }
  }

  sealed class LoadingState {
    data object Loading : LoadingState()
    data object Loaded : LoadingState()
    data class Error(val exception: Exception) : LoadingState()
  }

  data class PeerOption(
    val id: String,
    val name: String
  )
}
