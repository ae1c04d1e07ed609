/*
 * Hosts the portfolio project list screen. onCreate inflates a view binding, obtains a bitmap
 * cache and a PortfolioProjectsListViewModel, and starts collecting the view model's event flow;
 * createView then renders the Compose list inside the binding's composeView. Events become
 * navigation, metrics reports, a toast or snackbars. onCreate must run before createView,
 * getToolbar or any snackbar, because they dereference the binding and view model it sets up.
 * onDestroy cancels the coroutines, drops the binding and releases the cache obtained in onCreate.
 */
package com.cytefen.android.activity.workapp.portfolio

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.snackbar.Snackbar
import com.cytefen.android.activity.workapp.WorkAppsTopLevelController
import com.cytefen.android.activity.workapp.portfolio.ui.PortfolioProjectsListScreen
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Session
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository
import com.cytefen.android.ux.theme.CytefenTheme
import com.cytefen.android.workapps.R
import com.cytefen.android.workapps.databinding.PortfolioWorkAppProjectsListLayoutBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Acts as its own coroutine scope backed by MainScope, so coroutines launched from it run on the
 * main thread and are cancelled together by cancel() in onDestroy.
 */
class PortfolioProjectsController(
        private val appId: String,
        private val isPreview: Boolean,
        private val session: Session,
        private val workAppsRepository: WorkAppsRepository,
        private val localSettingsRepository: LocalSettingsRepository,
        private val sessionIntentProvider: SessionIntentProvider,
        private val metricsProvider: MetricsProvider,
        private val getCurrentPersona: () -> WorkAppData.Persona?
) : ViewController, WorkAppsTopLevelController, WithActionBarController,
    CoroutineScope by MainScope() {

    private lateinit var viewModel: PortfolioProjectsListViewModel
    private lateinit var ownerActivity: AppCompatActivity

    /**
     * Nullable so onDestroy can let go of the inflated views; the !! accesses elsewhere throw if
     * they run before onCreate or after onDestroy.
     */
    private var binding: PortfolioWorkAppProjectsListLayoutBinding? = null
    private var bitmapCache: BitmapCache? = null

    private lateinit var host: ViewControllerHost

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        ownerActivity = owner as AppCompatActivity
        this.host = host

        this.binding = PortfolioWorkAppProjectsListLayoutBinding.inflate(LayoutInflater.from(ownerActivity))
        this.bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, ownerActivity.resources.displayMetrics, 1)

        // ViewModelProvider hands back the view model already stored for this activity if there is
        // one, so the factory's appId and isPreview only apply when it is first created.
        viewModel = ViewModelProvider(owner, PortfolioProjectsListViewModel.Factory(appId, isPreview, workAppsRepository, localSettingsRepository)).get(PortfolioProjectsListViewModel::class.java)

        // The collector runs until onDestroy cancels the scope, so events emitted after that are
        // not handled.
        launch {
            viewModel.portfolioProjectListEventFlow.collect { event ->
                when (event) {
                    is PortfolioProjectsListViewModel.Event.OpenProject -> {
                        metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.WORKAPPS_PROJECT_SELECTION))
                        // The persona is read when the project is opened, not when the controller
                        // is built; a null persona passes a null external id to the intent
                        // provider.
                        val currentPersona = getCurrentPersona()
                        val intent = sessionIntentProvider.getStartActivityForProjectIntent(ownerActivity, event.projectAppId, currentPersona?.externalId)
                        ownerActivity.startActivity(intent)
                    }
                    is PortfolioProjectsListViewModel.Event.FailedToLoadProjects -> {
                        metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.LOAD_PROJECT_REGISTRY_FAILED))
                        Toast.makeText(ownerActivity, R.string.error_generic_server_message, Toast.LENGTH_SHORT).show()
                    }
                    is PortfolioProjectsListViewModel.Event.PreventPreviewOpen -> {
                        // Anchored to the Compose view so the snackbar appears inside this
                        // screen's layout.
                        Snackbar.make(binding!!.composeView, R.string.workapp_prevent_preview_project_open_error, Snackbar.LENGTH_SHORT).show()
                    }
                    is PortfolioProjectsListViewModel.Event.SortingComplete -> {
                        showSortingCompleteSnackBar()
                    }
                }
            }
        }
    }

    override fun createView(parent: ViewGroup): View {
        binding!!.composeView.apply {
            // Disposes the composition when the view leaves the window, so the Compose state does
            // not outlive the view.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnDetachedFromWindow)
            setContent {
                CytefenTheme {
                    // The lambda lets the Compose screen expand or collapse the toolbar's app bar
                    // layout; passing false collapses it.
                    PortfolioProjectsListScreen(bitmapCache!!, viewModel, { expanded: Boolean -> binding!!.portfolioListToolbar.appBarLayout.setExpanded(expanded) })
                }
            }
        }
        return binding!!.root
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun showSortingCompleteSnackBar() {
        Snackbar.make(binding!!.composeView, ownerActivity.getString(R.string.workapp_portfolio_table_sorted_message), Snackbar.LENGTH_LONG).show()
    }

    override fun getToolbar(): Toolbar {
        return binding!!.portfolioListToolbar.rootToolbar
    }

    override fun onActionBarUpdate(): ActionBarState {
        // Enables the up button and hides both the title and the logo in the action bar.
        return ActionBarState.Builder()
                .showUpEnabled(true)
                .showTitleEnabled(false)
                .showLogoEnabled(false)
                .create()
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onDestroy(isResumable: Boolean) {
        cancel()
        binding = null
        // Releases the cache only if one is held, so repeated onDestroy calls release once; the
        // argument matches the one given to obtainBitmapCache.
        if (bitmapCache != null) {
            BitmapCacheRepository.releaseBitmapCache(1)
            bitmapCache = null
        }
    }

    override fun onStart() {
        super.onStart()
        // Reports the screen on every start, so each return to this screen is counted again.
        reportMetricsScreen()
    }

    override fun reportMetricsScreen() {
        metricsProvider.reportScreen(MetricsScreen.WORKAPPS_PROJECT_REGISTRY_PAGE)
    }

}
