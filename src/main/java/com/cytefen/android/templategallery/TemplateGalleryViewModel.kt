/*
 * Loads template categories and the templates of the selected category from a templates
 * repository, and creates a new sheet from a chosen template. refreshIfStale refreshes the
 * repository only when a persisted throttle flag allows it, then republishes categories and
 * templates. setCategorySelection only accepts categories that this class published, because it
 * reads their wrapped repository category. All results go out through LiveData: the lists, a
 * refreshing flag, progress state, the created item and any error.
 */
package com.cytefen.android.templategallery

import android.content.Context
import android.content.SharedPreferences
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.preference.PreferenceManager
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.templates.TemplatesRepository
import com.cytefen.android.repositories.templates.TemplatesRepository.TemplateCategory
import com.cytefen.android.util.PersistentFlagBase
import com.cytefen.android.util.retryWithExponentialBackoff
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.parcelize.Parcelize
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Created through the assisted Factory below; savedStateHandle is accepted but not kept as a
 * property.
 */
class TemplateGalleryViewModel @AssistedInject constructor(
        @Assisted savedStateHandle: SavedStateHandle,
        @ApplicationContext private val applicationContext: Context,
        private val homeRepository: HomeRepository,
        userSettingsProvider: UserSettingsProvider,
        private val templatesRepository: TemplatesRepository,
        private val dispatcher: CoroutineDispatcher) : ViewModel() {

    private val _categoriesLiveData = MutableLiveData<List<Category>>()
    private val showProgressMutableLiveData = MutableLiveData<ShowProgress>()
    private val newItemMutableLiveData = MutableLiveData<NewItemData>()
    private val _errorLiveData = MutableLiveData<Exception>()
    /**
     * Categories are requested for the server locale, or for the device default locale when the
     * server has none.
     */
    private val accountLocale: Locale = userSettingsProvider.serverLocale ?: Locale.getDefault()
    /**
     * Stays null until setCategorySelection runs; while it is null, refreshTemplates publishes an
     * empty list.
     */
    private var selectedCategory: CategoryImpl? = null
    val categoriesLiveData: LiveData<List<Category>> = _categoriesLiveData
    internal val showProgressLiveData: LiveData<ShowProgress> = showProgressMutableLiveData
    internal val newItemLiveData: LiveData<NewItemData> = newItemMutableLiveData
    /**
     * The flag lives in the default shared preferences, so throttling carries over to later
     * ViewModel instances.
     */
    private val throttledRefreshFlag = ThrottledGalleryRefreshFlag(PreferenceManager.getDefaultSharedPreferences(applicationContext))
    val errorLiveData: LiveData<Exception> = _errorLiveData
    private val _templatesLiveData = MutableLiveData<List<Template>>()
    val templatesLiveData: LiveData<List<Template>> = _templatesLiveData
    private val _refreshingLiveData = MutableLiveData<Boolean>()
    val refreshingLiveData: LiveData<Boolean> = _refreshingLiveData

    /**
     * Sets LiveData through value rather than postValue, so callers must run this on the main
     * thread.
     */
    suspend fun refreshIfStale() {
        if (throttledRefreshFlag.get()) {
            try {
                _refreshingLiveData.value = true
                templatesRepository.refresh()
            } finally {
                _refreshingLiveData.value = false
            }
            // Snoozes only after a successful refresh, which suppresses repository refreshes for
            // the next 30 seconds.
            throttledRefreshFlag.snooze()
        }
        // Categories and templates are republished on every call, including when the repository
        // refresh was throttled.
        refreshCategories()
        refreshTemplates()
    }

    private suspend fun refreshCategories() {
        _categoriesLiveData.value = templatesRepository.getCategories(applicationContext, accountLocale).map { CategoryImpl(it) }
    }

    private suspend fun refreshTemplates() {
        _templatesLiveData.value = selectedCategory?.repositoryCategory?.let { selectedCategory ->
            templatesRepository.getTemplates(selectedCategory).map {
                // Defaults are the repository name and the generic blank-sheet image, which every
                // template without a matching name keeps, blank or not.
                var adjustedDisplayName = it.name
                var adjustedImageResId = R.drawable.home_gallery_blank_sheet
                // Blank templates get a "new sheet" display name and their own image
                when (it.name) {
                    // Matches the exact localized string, so a template named like the blank
                    // project sheet string gets the new project sheet name and its own image.
                    applicationContext.getString(R.string.templategallery_blank_sheet_name) -> {
                        adjustedDisplayName = applicationContext.getString(R.string.templategallery_new_sheet_name)
                    }
                    applicationContext.getString(R.string.templategallery_blank_project_sheet_name) -> {
                        adjustedDisplayName = applicationContext.getString(R.string.templategallery_new_project_sheet_name)
                        adjustedImageResId = R.drawable.home_gallery_blank_project_sheet
                    }
                    applicationContext.getString(R.string.templategallery_blank_task_sheet_name) -> {
                        adjustedDisplayName = applicationContext.getString(R.string.templategallery_new_task_sheet_name)
                        adjustedImageResId = R.drawable.home_gallery_blank_task_sheet
                    }
                }
                // name keeps the repository value; only newSheetDefaultName carries the adjusted
                // display name.
                TemplateImpl(
                        description = it.description,
                        id = it.id,
                        imageResId = adjustedImageResId,
                        imageUrl = it.image,
                        isBlank = it.isBlank,
                        name = it.name,
                        newSheetDefaultName = adjustedDisplayName
                )
            }
        } ?: listOf()
    }

    suspend fun setCategorySelection(category: Category) {
        // Any other Category implementation throws, because only CategoryImpl holds the repository
        // category needed to fetch templates.
        selectedCategory = category as? CategoryImpl ?: throw IllegalStateException()
        refreshTemplates()
    }

    /**
     * When both destinationItemId and newWorkspaceName are given, the destination wins and no
     * workspace is created.
     */
    suspend fun createSheetFromTemplate(template: Template, newName: String, includeData: Boolean, destinationItemId: CytefenItemId? = null, newWorkspaceName: String? = null) {
        if (destinationItemId == null && newWorkspaceName == null) {
            throw IllegalArgumentException("newWorkspaceName must be provided when destinationItemId is null")
        }

        // Uses postValue for all LiveData here, so this can run from a background dispatcher.
        showProgressMutableLiveData.postValue(ShowProgress(true, R.string.templategallery_create_sheet_creating))

        try {
            val newItemSpecifiedDestinationItemId = destinationItemId ?: run {
                // The non-null assertion holds, because the check above rejects a call where both
                // arguments are null.
                val workspaceCreationResult = homeRepository.createWorkspace(newWorkspaceName!!)
                CytefenItemId(workspaceCreationResult.id, "workspace")
            }

            // Only the duplication is retried with backoff; a failed workspace creation goes
            // straight to the error path.
            val duplicationOperationResult = retryWithExponentialBackoff {
                homeRepository.duplicateSheet(newName.trim(), template.id, includeData, false, newItemSpecifiedDestinationItemId)
            }

            newItemMutableLiveData.postValue(NewItemData(duplicationOperationResult.itemId, template))
        } catch (e: Exception) {
            // Failures are reported through errorLiveData rather than thrown to the caller.
            _errorLiveData.postValue(e)
        } finally {
            // Hides progress whether the sheet was created or an error was posted.
            showProgressMutableLiveData.postValue(ShowProgress(false))
        }
    }

    /**
     * progressString is a string resource id, and 0 means no text, as in the hide call.
     */
    data class ShowProgress(val show: Boolean = true, val progressString: Int = 0)
    data class NewItemData(val itemId: CytefenItemId, val template: Template)

    interface Category : Parcelable {
        val displayName: String
    }

    interface Template {
        val description: String
        val id: Long
        val imageResId: Int
        val imageUrl: String?
        val isBlank: Boolean
        val name: String
        val newSheetDefaultName: String
    }

    /**
     * Parcelize lets a selected Category be written into a Bundle, so TemplateCategory must itself
     * be parcelable.
     */
    @Parcelize
    private data class CategoryImpl(val repositoryCategory: TemplateCategory) : Category {
        override val displayName: String get() = repositoryCategory.categoryName
    }

    private class ThrottledGalleryRefreshFlag(preferences: SharedPreferences) : PersistentFlagBase(preferences) {
        override val flagName = "features.home.throttledgalleryrefresh"
        override val clearOnLogout = true
        /**
         * 30 seconds, that is 30,000 milliseconds.
         */
        override val snoozeDurationMillis = TimeUnit.SECONDS.toMillis(30)
    }

    @AssistedFactory
    interface Factory {
        fun create(savedStateHandle: SavedStateHandle): TemplateGalleryViewModel
    }

    private data class TemplateImpl(
            override val description: String,
            override val id: Long,
            @DrawableRes override val imageResId: Int,
            override val imageUrl: String?,
            override val isBlank: Boolean,
            override val name: String,
            override val newSheetDefaultName: String
    ) : Template
}
