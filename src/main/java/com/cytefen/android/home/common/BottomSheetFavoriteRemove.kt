/*
 * Unfavorites the item through the view model, then shows a removal snackbar.
 */
package com.cytefen.android.home.common

import com.cytefen.android.home.R

suspend fun HomeFragmentBase.removeFavorite(item: HomeViewModelItem.Object) {
    viewModel.unfavoriteAction(item)
    displaySnackbar(getString(R.string.favorite_removed))
}
