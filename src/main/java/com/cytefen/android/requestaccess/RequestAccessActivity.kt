/*
 * Hosts the request-access Compose screen and reacts to the view model's UI state: on success it
 * shows a toast and finishes, and on error it shows an error dialog and stays open, reporting a
 * metric in both cases. onCreate builds a component from the application, injects this activity
 * before calling super, reads the asset type and item id from the intent, reports the screen and
 * starts collecting state before setting content. handledUiState and restoredErrorHandled are
 * shared between the state collector and onSaveInstanceState, so an error handled before
 * recreation is not shown a second time.
 */
package com.cytefen.android.requestaccess

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.repositories.accessrequest.AccessRequestApiService
import com.cytefen.android.requestaccess.di.RequestAccessComponent
import com.cytefen.android.requestaccess.di.RequestAccessComponentFactory
import com.cytefen.android.requestaccess.ui.RequestAccessScreen
import javax.inject.Inject
import kotlinx.coroutines.launch

class RequestAccessActivity : ComponentActivity() {
    lateinit var requestAccessComponent: RequestAccessComponent
    @Inject
    lateinit var requestAccessViewModelFactory: RequestAccessViewModel.Factory

    @Inject
    internal lateinit var  accessRequestApiService: AccessRequestApiService

    @Inject
    lateinit var metricsProvider: MetricsProvider

    /**
     * Compared by identity, so the same state object delivered again when collection restarts is
     * skipped.
     */
    private var handledUiState: RequestAccessViewModel.UiState? = null
    /**
     * Holds only until the first state collected after recreation, which always clears it.
     */
    private var restoredErrorHandled = false

    /**
     * The factory reads requestAccessComponent, so the view model must not be touched until
     * onCreate has assigned it.
     */
    val requestAccessViewModel: RequestAccessViewModel by viewModels {
        ViewModelFactory(this) {
            requestAccessComponent.requestAccessViewModelFactory().create()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val requestAccessComponentFactory = application as RequestAccessComponentFactory
        val component = requestAccessComponentFactory.createRequestAccessComponent()

        if (component != null) {
            requestAccessComponent = component
            requestAccessComponent.inject(this)
        }
        super.onCreate(savedInstanceState)

        // Without a component the activity cannot be set up
        if (component == null) {
            // Returning here leaves the lateinit fields and the view model untouched, so no code
            // after this point may run without a component.
            return
        }

        // Both extras are keyed by the Label's string form and are null when the caller did not
        // supply them.
        val assetType = intent.getStringExtra(Label.ASSET.toString())
        val itemId = intent.getStringExtra(Label.SHEET_ID.toString())

        reportMetricsScreen()

        // A first launch has no bundle, and a missing key reads as false, so both cases count as
        // not handled.
        restoredErrorHandled = savedInstanceState?.getBoolean(KEY_ERROR_HANDLED) == true
        observeFlows()

        // Everything in this block runs as composition, so it runs again whenever this root
        // recomposes.
        setContent {
            val onBackPressedCallback =
                object : OnBackPressedCallback(
                    enabled = true,
                ) {
                    // The same callback is passed to the screen, so UI-triggered back and system
                    // back both simply finish.
                    override fun handleOnBackPressed() {
                        finish()
                    }
                }

            onBackPressedDispatcher.addCallback(
                this,
                onBackPressedCallback,
            )
            requestAccessViewModel.updateAssetType(assetType)
            requestAccessViewModel.itemId = itemId
            RequestAccessScreen(requestAccessViewModel, onBackPressedCallback)
        }
    }

    fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    fun showErrorDialog(message: String) {
        DialogTracker(this).errorAlert(message, null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // For example, an error dialog is shown and the device rotates: true is saved here, and
        // the new activity skips the Error that the retained view model emits again.
        outState.putBoolean(KEY_ERROR_HANDLED, handledUiState is RequestAccessViewModel.UiState.Error)
    }

    companion object {
        private const val KEY_ERROR_HANDLED = "request_access_error_handled"

        fun getStartIntent(
            context: Context,
            bundle: Bundle,
        ): Intent =
            Intent(context, RequestAccessActivity::class.java).apply {
                // If an instance is already in the task, the activities above it are cleared.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtras(bundle)
            }
    }

    private fun observeFlows() {
        lifecycleScope.launch {
            // Collection is cancelled at STOPPED and restarts at each STARTED, which is why
            // repeated states are filtered below.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                requestAccessViewModel.uiStateFlow.collect { uiState ->
                    // A state already handled by this screen, or an error handled before
                    // recreation, is not handled again.
                    if (uiState === handledUiState) return@collect
                    val restoredError =
                        restoredErrorHandled && uiState is RequestAccessViewModel.UiState.Error
                    // The restored flag is consumed by the first state of any kind, so only an
                    // Error arriving first is skipped.
                    restoredErrorHandled = false
                    // Recorded before the early return, so later deliveries of that same error
                    // object are also skipped.
                    handledUiState = uiState
                    if (restoredError) return@collect
                    when (uiState) {
                        is RequestAccessViewModel.UiState.Initial -> {
                            // Do nothing
                        }
                        is RequestAccessViewModel.UiState.Loading -> {
                            // Do nothing
                        }
                        is RequestAccessViewModel.UiState.Success -> {
                            uiState.message?.let {
                                showToast(it)
                            }
                            reportMetrics(
                                Label.SUCCESS,
                                "success",
                            )
                            // The toast is shown before finishing, so its message remains visible
                            // after the activity closes.
                            finish()
                        }
                        is RequestAccessViewModel.UiState.Error -> {
                            uiState.message?.let {
                                showErrorDialog(it)
                            }
                            reportMetrics(
                                Label.FAILURE,
                                "failure",
                            )
                        }
                    }
                }
            }
        }
    }

    fun reportMetrics(
        metricsLabel: Label,
        metricsLabelVal: String,
    ) {
        // A null asset type is reported as an empty string; the second entry carries the outcome
        // label and its value.
        val labels =
            mapOf(
                Label.ASSET to (requestAccessViewModel.assetType ?: ""),
                metricsLabel to metricsLabelVal,
            )

        val event =
            MetricsEvents.makeUIAction(
                Action.REQUEST_ACCESS,
                labels,
            )
        metricsProvider.reportEvent(event)
    }

    /**
     * Runs on each onCreate that has a component, so recreation reports the screen again.
     */
    fun reportMetricsScreen() {
        val screen = MetricsScreen.REQUEST_ACCESS
        metricsProvider.reportScreen(screen)
    }
}
