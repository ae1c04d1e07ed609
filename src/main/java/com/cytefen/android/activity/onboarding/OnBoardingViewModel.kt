/*
 * Creates a sheet or a sheet set from a template for onboarding, and exposes each flow's progress
 * flag and result as LiveData. Each create method runs in viewModelScope. It raises its flag,
 * wraps the creation request in getAsyncResult, and may add the new item to quick access. It then
 * lowers the flag and posts the result. The sheet and sheet-set flows keep separate LiveData, so
 * their progress and results never overwrite each other.
 */
package com.cytefen.android.activity.onboarding

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cytefen.android.logger.Logger
import com.cytefen.android.model.Folder
import com.cytefen.android.model.HomeContainer
import com.cytefen.android.model.Sheet
import com.cytefen.android.model.Template
import com.cytefen.android.model.remote.requests.ObjectType
import com.cytefen.android.util.AsyncResult
import com.cytefen.android.util.getAsyncResult
import java.io.IOException
import kotlinx.coroutines.launch

class OnBoardingViewModel(private val _object: HomeContainer) : ViewModel() {

    private val _sheetCreationInProgress = MutableLiveData<Boolean>()
    private val _sheetSetCreationInProgress = MutableLiveData<Boolean>()
    private val _createdSheet = MutableLiveData<AsyncResult<Sheet>>()
    private val _createdSheetSet = MutableLiveData<AsyncResult<Folder>>()

    val sheetCreationInProgress: LiveData<Boolean> = _sheetCreationInProgress
    val sheetSetCreationInProgress: LiveData<Boolean> = _sheetSetCreationInProgress
    val createdSheet: LiveData<AsyncResult<Sheet>> = _createdSheet
    val createdSheetSet: LiveData<AsyncResult<Folder>> = _createdSheetSet

    /**
     * The name is trimmed of every leading and trailing character at or below a space, so "
     * Budget\n" becomes "Budget".
     */
    fun createSheet(name: String, includeData: Boolean, template: Template, quickAccess: Boolean) = viewModelScope.launch {
        _sheetCreationInProgress.value = true

        val result = getAsyncResult {
            val item = _object.createSheetCall(
                template,
                name.trim { it <= ' ' },
                includeData
            ).request()
            // Adding to quick access is best effort; a failure does not fail the creation.
            if (item != null && quickAccess) {
                // Only IOException is caught; any other exception thrown by the quick-access call
                // leaves the getAsyncResult block.
                try {
                    val call = _object.createQuickAccessCall(
                        item.id,
                        ObjectType.SHEET
                    )
                    call.request()
                } catch (e: IOException) {
                    Logger.v("API call to send user email failed, continuing", e)
                }
            }

            return@getAsyncResult item
        }

        // The flag is cleared before the result is posted, so observers see progress end just
        // before the result arrives.
        _sheetCreationInProgress.value = false
        _createdSheet.value = result
    }

    /**
     * Same flow as createSheet without includeData; the new folder is registered for quick access
     * as TEMPLATE_SET.
     */
    fun createSheetSet(name: String, template: Template, quickAccess: Boolean) = viewModelScope.launch {
        _sheetSetCreationInProgress.value = true

        val result = getAsyncResult {
            val item = _object.createSheetSetCall(
                name.trim { it <= ' ' },
                template
            ).request()
            // A null item skips the quick-access step and is still returned as the result.
            if (item != null && quickAccess) {
                try {
                    val call = _object.createQuickAccessCall(
                        item.id,
                        ObjectType.TEMPLATE_SET
                    )
                    call.request()
                } catch (e: IOException) {
                    Logger.v("API call to send user email failed, continuing", e)
                }
            }

            return@getAsyncResult item
        }

        _sheetSetCreationInProgress.value = false
        _createdSheetSet.value = result
    }
}
