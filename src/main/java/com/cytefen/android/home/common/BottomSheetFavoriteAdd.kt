/*
 * Favorites the item through the view model, then shows a confirmation snackbar.
 */
package com.cytefen.android.home.common

import com.cytefen.android.home.R

suspend fun HomeFragmentBase.addFavorite(item: HomeViewModelItem.Object) {
    viewModel.favoriteAction(item)
    displaySnackbar(getString(R.string.favorite_added))
}
