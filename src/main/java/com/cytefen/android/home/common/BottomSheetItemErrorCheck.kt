/*
 * Runs itemErrorAction for the item through runAndCheckForErrors, with the retry dialog
 * suppressed.
 */
package com.cytefen.android.home.common

suspend fun HomeFragmentBase.checkItemErrors(item: HomeViewModelItem.Object) = runAndCheckForErrors(suppressRetryDialog = true, action = itemErrorAction(this, item))
