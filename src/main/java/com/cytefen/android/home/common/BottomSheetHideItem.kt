/*
 * Hides an item by delegating to the view model's hide action.
 */
package com.cytefen.android.home.common

suspend fun HomeFragmentBase.hideItem(item: HomeViewModelItem.Object) = viewModel.hideAction(item)
