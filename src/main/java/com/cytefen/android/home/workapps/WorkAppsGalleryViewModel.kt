/*
 * Exposes the work apps repository's name-sorted apps to the UI as LiveData of adapter items, and
 * relays the forms repository's draft-saved events. The list flow is mapped item by item through
 * the extension converter, then wrapped by asLiveData so it is collected while the LiveData has
 * observers. The draft-saved flow is shared in viewModelScope, so its collection ends when the
 * view model is cleared.
 */
package com.cytefen.android.home.workapps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.cytefen.android.appswitcher.WorkAppsAdapterItem
import com.cytefen.android.repositories.forms.FormDraftData
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn

class WorkAppsGalleryViewModel(
    private val workAppsRepository: WorkAppsRepository,
    formsRepository: FormsRepository
) : ViewModel() {

    /**
     * Creates the view model without arguments, so the implementation must supply both
     * repositories.
     */
    interface Factory {
        fun create(): WorkAppsGalleryViewModel
    }

    /**
     * Shared with WhileSubscribed and no replay, so the upstream is collected only while something
     * collects this flow, and an event emitted while nothing collects is not delivered to later
     * subscribers.
     */
    val draftFormSavedFlow: SharedFlow<FormDraftData> = formsRepository.draftFormSavedFlow
        .shareIn(viewModelScope, SharingStarted.WhileSubscribed())

    /**
     * Maps the repository's work apps, sorted by name, to adapter items.
     */
    private val workAppsFlow: Flow<List<WorkAppsAdapterItem>> = workAppsRepository.appsByNameAscFlow.map { listFromDb ->
        listFromDb.map { item -> item.toWorkAppsAdapterItem() }
    }

    /**
     * asLiveData starts collecting the mapped flow when this LiveData gains an active observer, so
     * the mapping runs on observation, not on construction.
     */
    val workAppsLiveData: LiveData<List<WorkAppsAdapterItem>> = workAppsFlow.asLiveData()
    private val refreshingLiveData = MutableLiveData<Boolean>()

    /**
     * Converts a repository WorkAppsItem to a WorkAppsAdapterItem.
     */
    fun WorkAppsRepository.WorkAppsItem.toWorkAppsAdapterItem(): WorkAppsAdapterItem {
        // Arguments are positional, so their order must match the WorkAppsAdapterItem constructor;
        // swapping two parameters of the same type there would silently swap these values.
        return WorkAppsAdapterItem(
            this.id,
            this.name,
            this.appLogo,
            this.appImage,
            this.brandColor,
            this.appOwnerEmail,
            this.appOwnerFirstName,
            this.appOwnerLastName,
            this.appType
        )
    }
}
