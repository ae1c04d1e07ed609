package com.cytefen.android.activity.sheet.viewmodel

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.cytefen.android.activity.sheet.view.grid.GridViewSettings
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.firebase.Label
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.model.remote.requests.LaneSpec
import com.cytefen.android.model.remote.requests.UpdateCardSettingsParams
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.listactionview.ListActionViewRepository
import com.cytefen.android.util.PendingModelCall
import com.cytefen.smsheet.async.Callback
import com.cytefen.smsheet.async.CallbackFactory
import com.cytefen.smsheet.async.CallbackFuture
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.EnumSet
import java.util.concurrent.Callable

/**
 * The view model of a work app's list action view: the sheet behind the view, and the view's
 * configuration from the list action view service. A refresh loads the configuration, then the
 * sheet; it succeeds when both do, reports not found when either is missing and fails when either
 * fails. Rows are acted on through the service's actions, not edited, so the view has no board
 * settings.
 */
class ListActionObjectSheetViewModel(
    private val owner: CytefenActivity,
    grid: SheetGrid,
    @JvmField internal val _isPreviewApp: Boolean,
    @JvmField internal val _listActionViewRepository: ListActionViewRepository,
    homeRepository: HomeRepository?,
    environmentSettingsProvider: EnvironmentSettingsProvider,
    theme: Resources.Theme,
    resources: Resources,
    settings: GridViewSettings,
    callbackFactory: CallbackFactory,
    bitmapCache: BitmapCache,
    isContinuousSaveEnabled: Boolean
) : BaseSheetViewModel(grid, theme, resources, settings, callbackFactory, bitmapCache, null, homeRepository,
    environmentSettingsProvider, isContinuousSaveEnabled) {

    enum class RefreshStatus { SUCCESS, NOT_FOUND, FAILURE }

    /**
     * Collects the two halves of one refresh; transition() reports the outcome once.
     */
    abstract class ListActionViewRefreshListener {
        var gridRefreshStatus: RefreshStatus? = null
        var configRefreshStatus: RefreshStatus? = null
        var completed = false

        abstract fun onConfigLoadSuccess(config: WorkAppData.ListActionViewConfiguration)
        abstract fun onConfigLoadFailure(e: Exception)
        abstract fun onConfigNotFound()
        abstract fun onFinalSuccess()
        abstract fun onFinalObjectNotFound()
        abstract fun onFinalFailure()
    }

    private val refreshGridCall = PendingModelCall(callbackFactory, EnumSet.of(PendingModelCall.Option.CancelOnReset))
    private val modifyRowCall = PendingModelCall(callbackFactory, EnumSet.noneOf(PendingModelCall.Option::class.java))
    private val configLiveData = MutableLiveData<WorkAppData.ListActionViewConfiguration?>()
    private var configJob: Job? = null

    val listActionViewConfigLiveData: LiveData<WorkAppData.ListActionViewConfiguration?>
        get() = configLiveData

    init {
        setData(SheetViewModel.SheetData(displayCache, drawScale, cellStyleManager, bitmapCache, null))
    }

    override fun refreshGrid(
        activity: CytefenActivity,
        state: RowPosition?,
        force: Boolean,
        measureStartRowId: Long?,
        listener: RefreshGridListener
    ) {
        var failure: Throwable? = null
        val refreshListener = object : ListActionViewRefreshListener() {
            override fun onConfigLoadSuccess(config: WorkAppData.ListActionViewConfiguration) {
                configLiveData.value = config
                transition(this, null, RefreshStatus.SUCCESS)
            }

            override fun onConfigLoadFailure(e: Exception) {
                failure = failure ?: e
                transition(this, null, RefreshStatus.FAILURE)
            }

            override fun onConfigNotFound() = transition(this, null, RefreshStatus.NOT_FOUND)
            override fun onFinalSuccess() = listener.onSuccess()
            override fun onFinalObjectNotFound() = listener.onGridNotFound()
            override fun onFinalFailure() = listener.onFailure(failure ?: IllegalStateException("list action view refresh failed"))
        }

        configJob?.cancel()
        configJob = owner.activity.lifecycleScope.launch {
            // The package's refreshGrid: the config half of the refresh.
            com.cytefen.android.activity.sheet.viewmodel.refreshGrid(refreshListener, this@ListActionObjectSheetViewModel)
            // The rows are shown through the configuration's fields, so they load once it is in.
            if (refreshListener.configRefreshStatus != RefreshStatus.SUCCESS) return@launch
            doRefreshGrid(activity, grid.load(force), refreshGridCall, state, measureStartRowId, object : RefreshGridListener {
                override fun onShowProgress() = listener.onShowProgress()
                override fun onClearProgress() = listener.onClearProgress()
                override fun onSuccess() = transition(refreshListener, RefreshStatus.SUCCESS, null)
                override fun onGridNotFound() = transition(refreshListener, RefreshStatus.NOT_FOUND, null)
                override fun onFailure(ex: Throwable) {
                    failure = failure ?: ex
                    transition(refreshListener, RefreshStatus.FAILURE, null)
                }
            })
        }
    }

    fun cancelPendingRefresh() {
        configJob?.cancel()
        configJob = null
        refreshGridCall.cancel()
    }

    suspend fun performAction(rowId: Long, actionId: String) {
        _listActionViewRepository.performAction(rowId, actionId)
    }

    override fun destroy() {
        cancelPendingRefresh()
        refreshGridCall.detachAndCancel()
        modifyRowCall.detach()
        super.destroy()
    }

    override fun makeApplyGridSettingsCall(laneSpec: LaneSpec, refreshGridListener: RefreshGridListener): Callable<Void>? = null

    override fun makeApplyGridSettingsCall(
        updateCardSettingsParams: UpdateCardSettingsParams,
        refreshGridListener: RefreshGridListener
    ): Callable<Void>? = null

    override fun getGridUiAvailableMetricsLabel(): Label = UILabel.SHEET_LOAD_UI_AVAILABLE

    override fun getGridSaveMetricsLabel(): Label = UILabel.SHEET_SAVE_UI_AVAILABLE

    override fun setCurrentRowCall(call: CallbackFuture<*>, callback: Callback, callInfo: Map<String, Any>) {
        modifyRowCall.setCurrent(call, callback)
    }

    /**
     * Rows of an action view are not edited here, so there is no row operation to keep.
     */
    override fun preserveCurrentRowOperation(context: Context) {
        modifyRowCall.detachAndCancel()
    }
}
