/*
 * Loads the form to display for a publish key, preferring an already-loaded form, then a stored
 * offline copy, then the network. setupUICallback runs at most once per call, with the chosen form
 * and any draft. ensureOfflineCallback runs only when an offline copy is found. A ConnectException
 * is thrown when there is no connectivity and no offline copy.
 */
package com.cytefen.android.domain.form

import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.forms.FormDraftData
import com.cytefen.android.repositories.forms.FormsRepository
import java.net.ConnectException

class GetFormDataUseCase(
    val formsRepository: FormsRepository,
    val accountInfoRepository: AccountInfoRepository,
    val networkStatusProvider: NetworkStatusProvider
) {

    @Throws(ConnectException::class)
    suspend operator fun invoke(
        previousFormData: FormData?,
        publishKey: String,
        queryString: String?,
        externalOrigin: Boolean,
        ensureOfflineCallback: () -> Unit,
        setupUICallback: suspend (FormData, FormDraftData?) -> Unit
    ): FormData {
        if (previousFormData != null) {
            setupUICallback(previousFormData, null)
            return previousFormData
        }

        // Drafts are loaded only when they are enabled and the form was not opened externally with
        // a non-blank query string.
        val formDraftData: FormDraftData? =
            if (accountInfoRepository.getFormDraftEnabled() && (!externalOrigin || queryString.isNullOrBlank())) {
                formsRepository.getFormDraftData(publishKey)
            } else null

        val offlineFormData: FormData? =
            if (accountInfoRepository.getOfflineFormsEnabled()) formsRepository.getOfflineForm(publishKey) else null

        offlineFormData?.let {
            setupUICallback(it, formDraftData)
            ensureOfflineCallback()
        }

        if (!networkStatusProvider.hasConnectivity) {
            if (offlineFormData == null) throw ConnectException() else return offlineFormData
        }

        // The network form is still fetched when an offline copy was already shown, but the
        // offline copy is returned; a null network result throws.
        val formData = formsRepository.getForm(publishKey, queryString.orEmpty())
            ?: throw Exception()

        if (offlineFormData == null) {
            setupUICallback(formData, formDraftData)
        }

        return offlineFormData ?: formData
    }
}
