/*
 * Loads a work app manifest, picks the persona and page to show, and publishes the results to the
 * UI through LiveData. loadApp fetches the manifest on the IO dispatcher, then stores it, sorts
 * the personas and sets currentPersona. The currentPersona setter rebuilds the drawer state from
 * the pages that persona owns and can change the selected page. Most helpers read the stored
 * manifest, so the manifest must be set before any persona or page is chosen. onSaveInstanceState
 * and onRestoreInstanceState write and read the same keys inside one nested Bundle.
 */
package com.cytefen.android.activity.workapp

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.cytefen.android.apiclientprovider.ApiClientProvider
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.appswitcher.WorkAppsAdapterItem
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.HttpRetryCountExceeded
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository
import com.cytefen.mobileshared.workApps.WorkAppsSelection
import com.cytefen.mobileshared.workApps.WorkAppsSelectionHelper
import java.net.HttpURLConnection
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.withContext
import org.koin.java.KoinJavaComponent

class WorkAppViewModel(
    private val apiClientProvider: ApiClientProvider,
    private val accountInfoRepository: AccountInfoRepository,
    private val formsRepository: FormsRepository,
    workAppsRepository: WorkAppsRepository,
    savedInstanceState: Bundle?,
    private val metricsProvider: MetricsProvider
) : ViewModel() {

    /**
     * Set only by loadApp and by restoring saved state.
     */
    var appId: String? = null
        private set

    /**
     * Holds the Koin lazy that getAvailablePersonaId injects again on every call.
     */
    private var personaSelection: Lazy<WorkAppsSelectionHelper>? = null

    private var previousPersona: WorkAppData.Persona? = null
    var currentPersona: WorkAppData.Persona? = null
        set(value) {
            // The old persona is kept so refreshDefaultPageIfNeeded can tell whether the persona
            // changed.
            previousPersona = field
            field = value

            // A null persona gets every manifest page, and a missing manifest gives an empty
            // drawer.
            val pages = getOwnedPages(value) ?: emptyList()
            val title = manifest?.name ?: ""
            val logoUrl = manifest?.brand?.appLogo
            val isPreview = isPreview ?: false
            drawerStateLiveData.value = DrawerState(
                pages,
                title,
                logoUrl,
                isPreview,
                shouldOpenDrawer(manifest?.appType),
                showProjectRelatedButtons()
            )
            // If the current page belongs to the newly chosen Persona, keep selecting the current page.
            // Otherwise, find the default page to select for the chosen Persona if the page isn't the same
            val hasCurrentPage = selectedPage != null
            // refreshDefaultPageIfNeeded sees previousPersona differ from the new value, so it
            // picks a page for the new persona. For example, switching from A to B while showing a
            // page only A can access selects B's default page.
            if (hasCurrentPage && !pages.contains(selectedPage)) {
                refreshDefaultPageIfNeeded(pages.firstOrNull())
            }
        }

    var isPreview: Boolean? = null
        private set

    /**
     * The upstream flow is collected only while something subscribes. Without a replay setting,
     * events emitted with no subscriber are not seen by later subscribers.
     */
    val draftFormSavedFlow = formsRepository.draftFormSavedFlow
        .shareIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed()
        )

    val manifestLiveData = MutableLiveData<WorkAppData.Manifest>()

    /**
     * Keeps the repository's order and copies each entry field by field into an adapter item.
     */
    val workAppsLiveData = workAppsRepository.appsByNameAscFlow.map { apps ->
        apps.map {
            WorkAppsAdapterItem(
                appId = it.id,
                name = it.name,
                appLogo = it.appLogo,
                appImage = it.appImage,
                brandColor = it.brandColor,
                appOwnerEmail = it.appOwnerEmail,
                appOwnerFirstName = it.appOwnerFirstName,
                appOwnerLastName = it.appOwnerLastName,
                appType = it.appType
            )
        }
    }.asLiveData()

    val manifest
        get() = manifestLiveData.value

    /**
     * True only for portfolio or project apps, and only when the account has portfolio work apps
     * enabled.
     */
    fun shouldOpenDrawer(appType: WorkAppData.AppType?): Boolean {
        val isPortfolioProject = setOf(WorkAppData.AppType.PORTFOLIO, WorkAppData.AppType.PROJECT).contains(appType)
        return accountInfoRepository.getPortfolioWorkAppsEnabled() && isPortfolioProject
    }

    fun showProjectRelatedButtons(): Boolean {
        if (manifest == null) {
            return false
        }
        return manifest!!.isPortfolioWorkAppProject() && accountInfoRepository.getPortfolioWorkAppsEnabled()
    }

    data class DrawerState(
        val pages: List<WorkAppData.Page>,
        val title: String,
        val logoUrl: String?,
        val isPreview: Boolean,
        val startOpen: Boolean,
        val showProjectRelatedButtons: Boolean
    )

    val drawerStateLiveData = MutableLiveData<DrawerState>()

    val brand
        get() = manifestLiveData.value?.brand

    /**
     * Backed by currentPageLiveData, so reading it gives that LiveData's last value, and null may
     * be written.
     */
    @set:SuppressLint("NullSafeMutableLiveData")
    var selectedPage: WorkAppData.Page?
        get() = currentPageLiveData.value
        set(value) {
            currentPageLiveData.value = value
        }

    val currentPageLiveData = MutableLiveData<WorkAppData.Page>()

    val personaListLiveData = MutableLiveData<List<WorkAppData.Persona>>()

    init {
        // Restoring here lets a recreated ViewModel publish its saved manifest, page and persona
        // before anything observes them.
        if (savedInstanceState != null) {
            onRestoreInstanceState(savedInstanceState)
        }
    }

    // Returns the parent portfolio's external ID for a portfolio project when portfolio work apps are enabled;
    // null in preview mode or when there is no usable external ID.
    fun getPortfolioWorkAppId(): String? {
        if (isPreview == true) {
            return null
        }
        // The return inside let exits the whole function. A blank or missing parent external ID
        // gives null.
        return manifest?.let { manifest ->
            val portfolioWorkAppId = manifest.isPortfolioWorkAppProject() &&
                accountInfoRepository.getPortfolioWorkAppsEnabled() &&
                manifest.parentPortfolioDetails?.externalId?.isNotBlank() == true
            return if (portfolioWorkAppId) {
                manifest.parentPortfolioDetails?.externalId
            } else {
                null
            }
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        val bundle = Bundle()

        // onRestoreInstanceState reads these exact keys, so renaming one breaks restoring.
        bundle.putString("app_id", appId)
        bundle.putParcelable("manifest", manifest)
        bundle.putParcelable("page", selectedPage)
        bundle.putParcelable("persona", currentPersona)

        outState.putBundle("work_app_viewmodel_state", bundle)
    }

    fun onRestoreInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.getBundle("work_app_viewmodel_state")?.run {
            appId = getString("app_id")
            // The manifest and page are restored before the persona because the persona setter
            // reads both. The setter builds the drawer from the restored manifest and keeps the
            // restored page if the new persona owns it.
            manifestLiveData.value = getParcelable("manifest")
            selectedPage = getParcelable("page")
            // This is intentional - we want to trigger accompanying side effects
            currentPersona = getParcelable("persona")
        }
    }

    suspend fun loadApp(
        appId: String,
        personaId: Long?,
        pageContentId: Long?,
        preview: Boolean,
        pageExternalId: String?,
        roleId: String?
    ): WorkAppData.Manifest {
        // appId and isPreview are set before the network call, so they hold the new values even if
        // loading fails.
        this.appId = appId

        isPreview = preview

        // Runs in the ViewModel's scope context so the LiveData writes after the IO block happen
        // on the main thread.
        return withContext(viewModelScope.coroutineContext) {
            val manifest = withContext(Dispatchers.IO) {
                rawApiCall {
                    if (preview) {
                        apiClientProvider.workAppApiService.getPreviewManifest(appId)
                    } else {
                        apiClientProvider.workAppApiService.getManifest(appId)
                    }
                } ?: throw HttpRetryCountExceeded()
            }
            // Throws before the manifest is published, so a blocked app never reaches the
            // observers.
            checkUserRightsToSeeWorkApps(manifest, accountInfoRepository)
            manifestLiveData.value = manifest

            // Set persona list and choose the current persona
            val personaList = sortedListOfPersona()
            personaListLiveData.value = personaList
            val personaSelection =
                getAvailablePersonaId(roleId, personaId, pageExternalId, pageContentId, personaList)

            // Falls back to the first persona in sorted order when the selection is null or its
            // persona is not in the list.
            currentPersona = getPersonaIfPresent(personaList, personaSelection?.persona?.id) ?: personaList.firstOrNull()
            refreshDefaultPageIfNeeded(personaSelection?.page)
            return@withContext manifest
        }
    }

    // Portfolio and project apps are only accessible when portfolio work apps are enabled for the account
    @Throws(CallException::class)
    fun checkUserRightsToSeeWorkApps(
        appManifest: WorkAppData.Manifest,
        accountInfoRepository: AccountInfoRepository
    ) {
        val isPortfolioOrProjectType = appManifest.isPortfolioOrProject()
        val isPortfolioWorkAppsFeatureFlagOn = accountInfoRepository.getPortfolioWorkAppsEnabled()
        // Fails with HTTP 404 and code 1004, the same as a missing app.
        if (isPortfolioOrProjectType && !isPortfolioWorkAppsFeatureFlagOn) {
            throw CallException(
                HttpURLConnection.HTTP_NOT_FOUND,
                1004,
                ""
            )
        }
    }

    fun getPersonaIfPresent(
        personaList: List<WorkAppData.Persona>?,
        personaId: Long?
    ): WorkAppData.Persona? {
        return if (personaId != null && personaList != null) {
            // Returns null when either argument is null or no persona has the ID.
            personaList.find { it.id == personaId }
        } else {
            null
        }
    }

    // We want the following default page selection logic:
    // 1. If the persona list has changed, the current page may no longer be visible to the new selected persona.
    // 2. If the requested default page is null, fall back to the current persona's default page.
    // 3. If the requested default page is not contained in the current persona pages, default to the current persona's
    //    first page instead.
    // 4. Otherwise, always default to the requested one.
    fun refreshDefaultPageIfNeeded(defaultPageForTheCurrentPersona: WorkAppData.Page?) {
        // When the persona is unchanged and the requested page is already selected, the page is
        // left alone. previousPersona is still updated below.
        val shouldChangePage =
            previousPersona != currentPersona ||
            defaultPageForTheCurrentPersona == null ||
            defaultPageForTheCurrentPersona != selectedPage
        if (shouldChangePage) {
            currentPageLiveData.value = if (defaultPageForTheCurrentPersona == null ||
                !doesPageBelongToCurrentPerson(defaultPageForTheCurrentPersona)
            ) {
                // Fallback to the current persona's first page instead
                getDefaultPage(currentPersona)
            } else {
                defaultPageForTheCurrentPersona
            }
        }
        // This runs even when no page changes, so the next call compares against the persona that
        // is current now.
        previousPersona = currentPersona
    }

    fun doesPageBelongToCurrentPerson(page: WorkAppData.Page): Boolean {
        return page.personaAccessDefinitions.any { it.personaId == currentPersona?.id }
    }

    fun getDefaultPage(persona: WorkAppData.Persona?): WorkAppData.Page? {
        val pages = this.manifest?.pages
        // A null persona, or one with no pages, gets the manifest's first page. Otherwise it gets
        // the manifest page whose appPageId equals the persona's first page ID, or null if none
        // matches.
        return if (persona != null && persona.pages.isNotEmpty()) {
            pages?.find { it.appPageId == persona.pages.first() }
        } else { pages?.firstOrNull() }
    }

    fun sortedListOfPersona(): List<WorkAppData.Persona> {
        val persona = this.manifest?.personas ?: return emptyList()
        val collator = Collator.getInstance(Locale.getDefault())
        // Primary strength compares base letters only, so differences in case and accents are
        // ignored. For example, "Émile" and "emile" sort as equal, and the stable sort keeps them
        // in map order.
        collator.strength = Collator.PRIMARY
        val sortedListOfPersona = persona.values.toList().sortedWith(compareBy(collator) { it.name })
        return sortedListOfPersona
    }

    fun getOwnedPages(persona: WorkAppData.Persona?): List<WorkAppData.Page>? {
        return if (persona == null) {
            this.manifest?.pages
        } else {
            // Pages are ordered by their position in persona.pages. For example, persona.pages [7,
            // 3] puts page 7 before page 3. An accessible page missing from that list has index -1
            // and sorts first.
            this.manifest?.pages?.filter { page ->
                page.personaAccessDefinitions.any { it.personaId == persona.id }
            }?.sortedBy { page ->
                persona.pages.indexOf(page.appPageId)
            }
        }
    }

    fun getAvailablePersonaId(
        personaIdFromDeeplink: String?,
        defaultPersonaId: Long?,
        pageExternalId: String?,
        pageContentId: Long?,
        personaList: List<WorkAppData.Persona>
    ): WorkAppsSelection<WorkAppData.Page, WorkAppData.Persona>? {
        // The deep-link role is matched against each persona's externalId, not its numeric ID.
        val persona = personaList.find { it.externalId == personaIdFromDeeplink }
        var page: WorkAppData.Page? = null
        // A content ID takes priority over an external page ID. The page is searched only among
        // the matched persona's pages, or among all pages when no persona matched.
        when {
            pageContentId != null -> page = getOwnedPages(persona)?.find { it.contentId == pageContentId }
            pageExternalId != null -> page = getOwnedPages(persona)?.find { it.externalId == pageExternalId }
        }
        try {
            personaSelection = KoinJavaComponent.inject(WorkAppsSelectionHelper::class.java)
            return personaSelection?.value?.getSelection(
                this.manifest?.pages.orEmpty(),
                personaList,
                page?.appPageId,
                persona?.id ?: defaultPersonaId
            )
        } catch (e: Exception) {
            // Any failure in injection or selection is reported as non-fatal, and the method
            // returns null so loadApp falls back to the first persona and a default page.
            metricsProvider.reportNonFatal(e, "work app selection could not be computed")
        }
        return null
    }
}
