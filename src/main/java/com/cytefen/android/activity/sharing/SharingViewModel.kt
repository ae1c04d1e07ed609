/*
 * Holds the sharing screen's observable state (the shares, the sort strategy and whether sharing
 * is allowed) alongside the fixed object, workspace and share type. Each setter replaces the value
 * and notifies observers.
 */
package com.cytefen.android.activity.sharing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class SharingViewModel(val objectName: String, val workspaceName: String?, val shareType: DisplaySharesActivity.ShareType) {
    private val sharesLiveData = MutableLiveData<List<SharePresentation>>()
    private val sortByLiveData = MutableLiveData<ShareController.SortStrategy>()
    private val canShareLiveData = MutableLiveData<Boolean>()

    val shares: LiveData<List<SharePresentation>>
        get() = sharesLiveData

    val sortBy: LiveData<ShareController.SortStrategy>
        get() = sortByLiveData

    fun setSort(sortBy: ShareController.SortStrategy) {
        sortByLiveData.value = sortBy
    }

    val canShare: LiveData<Boolean>
        get() = canShareLiveData

    fun setCanShare(canShare: Boolean) {
        canShareLiveData.value = canShare
    }

    /**
     * Assigning value must happen on the main thread.
     */
    fun setShares(shares: List<SharePresentation>) {
        sharesLiveData.value = shares
    }
}
