/*
 * Hosts one DashboardController in a plain FrameLayout and forwards the activity's lifecycle,
 * input, menu, permission and result callbacks to a ViewControllerSwitcherWithOverflowMenu.
 * onCreate injects dependencies from the session component, stops if the base class did not
 * initialize, starts a repeating forced-upgrade check, records the dashboard in recents and builds
 * the controller. onNewIntent repeats the recents and controller steps with no saved state. The
 * controller reports back through a Callback that finishes the activity, opens home or opens a
 * request-access screen, and the companion builds the launch Intent.
 */
package com.cytefen.android.activity.dashboard

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.activity.base.initFromState
import com.cytefen.android.dashboards.DashboardActivityProvider
import com.cytefen.android.domain.dashboards.ResolveDashboardViewModeUseCase
import com.cytefen.android.domain.device.IsDeviceOnlineUseCase
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory
import com.cytefen.android.domain.home.IsOfflineEnabledUseCase
import com.cytefen.android.domain.home.MakeItemAvailableOfflineUseCase
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherWithOverflowMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.providers.EnvironmentSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Dashboard
import com.cytefen.android.model.Locator
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.android.ssomfa.SsoMfaActivity
import com.cytefen.mobileshared.version.SoftwareVersion
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.launch

class DashboardActivity : ObjectInfoActivity<Dashboard>(), DashboardActivityProvider.Factory {
    lateinit var container: ViewGroup
    /**
     * Built at construction time, before onCreate runs; ViewHostImpl wraps a
     * DefaultViewControllerHost so that only invalidateActionBar behaves differently.
     */
    val viewControllerSwitcher = ViewControllerSwitcherWithOverflowMenu(this, ViewHostImpl(DefaultViewControllerHost(this)))
    override fun reportMetricsScreen() = MetricsScreen.DASHBOARD.report()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection happens before super.onCreate so the @Inject fields are set before any later
        // step in this method reads them.
        val sessionComponent = (applicationContext as Cytefen).sessionComponent
        sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)
        // When the base class is not initialized nothing below runs, so container is never
        // assigned; onNewIntent checks the same flag before it reads container.
        if (!super.isInitialized()) {
            return
        }
        checkForForcedUpgrades()

        // Record access to the recents repository
        launch {
            // The last element of the object's locator is the key stored in recents, and the same
            // value is used again in onNewIntent, close and launchRequestAccessScreen.
            val lastLocator = getObject().locator.last
            recentsRepository.recordAccess(lastLocator)
        }

        container = FrameLayout(this)
        setContentView(container)
        // Both extras are read before startDashboardController because the controller takes them
        // as constructor arguments.
        isFromSsoMfa = intent.getBooleanExtra("is_from_sso_mfa", false)
        authTypeSsoMfa = intent.getSerializableExtra("auth_type_sso_mfa") as SsoMfaActivity.AuthType?
        startDashboardController(savedInstanceState, container)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        if (!super.isInitialized()) {
            return
        }
        // Record access to the recents repository
        launch {
            val lastLocator = getObject().locator.last
            recentsRepository.recordAccess(lastLocator)
        }
        // Null saved state makes the replacement controller start fresh for the object of the new
        // intent.
        startDashboardController(null, container)
    }

    override fun onDestroy() {
        // Controllers are cleared while the activity is still alive, before the base class tears
        // down.
        viewControllerSwitcher.clearAll()
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewControllerSwitcher.onConfigurationChanged(newConfig)
    }

    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsGranted(permission, requestInfo)
    }

    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsDenied(permission, requestInfo)
        // The switcher sees the denial first, then the base class handles it.
        super.onPermissionsDenied(permission, requestInfo)
    }

    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsTooManyRequests(permission, requestInfo)
        super.onPermissionsTooManyRequests(permission, requestInfo)
    }

    /**
     * A key event reaches the base class only when the switcher returns false for it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent) = viewControllerSwitcher.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)

    /**
     * Touch events follow the same rule: the base dispatch runs only if the switcher does not
     * consume the event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent) = viewControllerSwitcher.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewControllerSwitcher.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back goes to the switcher first; the activity closes only when the switcher leaves it
        // unhandled.
        if (!viewControllerSwitcher.onBackPressed()) {
            super.onBackPressed()
        }
    }

    /**
     * The whole menu is owned by the switcher, so the base implementation never sees these calls.
     */
    override fun onOptionsItemSelected(item: MenuItem) = viewControllerSwitcher.onOptionsItemSelected(item)

    override fun onCreateOptionsMenu(menu: Menu) = viewControllerSwitcher.onCreateOptionsMenu(menu)

    override fun onPrepareOptionsMenu(menu: Menu) = viewControllerSwitcher.onPrepareOptionsMenu(menu)

    fun checkForForcedUpgrades() {
        launch {
            // repeatOnLifecycle restarts this block every time the activity becomes resumed and
            // cancels it when it leaves that state, so the upgrade check runs again on each
            // resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // With no build version this round of the check is skipped; the next resume tries
                // again.
                val buildVersion = appSettingsProvider.buildVersion ?: return@repeatOnLifecycle
                val version = SoftwareVersion.fromVersionString(buildVersion)
                // The deprecation rule is looked up from the app's parsed version together with
                // the platform SDK level.
                val gedruc = getEarliestDeprecationRuleUseCaseFactory.create(version, Build.VERSION.SDK_INT)
                val cdusuc = conditionallyDisplayUpgradeScreenUseCaseFactory.create(this@DashboardActivity, gedruc)
                cdusuc.invoke()
            }
        }
    }

    /**
     * Every ViewControllerHost call goes to defaultHost except invalidateActionBar, which
     * refreshes the support action bar from the switcher's onActionBarUpdate state, and only when
     * there is both an active controller and an action bar.
     */
    inner class ViewHostImpl(defaultHost: ViewControllerHost) : ViewControllerHost by defaultHost {
        override fun invalidateActionBar() {
            val supportActionBar = supportActionBar
            if (viewControllerSwitcher.activeController == null || supportActionBar == null) {
                return
            }
            supportActionBar.initFromState(activity, viewControllerSwitcher.onActionBarUpdate())
        }
    }

    override fun createDashboardProvider(): DashboardActivityProviderImpl =
        DashboardActivityProviderImpl(this, sessionIntentProvider)

    fun startDashboardController(savedInstanceState: Bundle?, parentView: ViewGroup) {
        // The presenter does no transitions: installView just appends to parentView and ignores
        // viewToReplace, and uninstallView removes the view and reports completion at once.
        val presenter = object : ViewControllerSwitcherBase.ViewPresenter {
            override fun getParentViewGroup(): ViewGroup {
                return parentView
            }

            override fun installView(view: View, viewToReplace: View?) {
                parentView.addView(view)
            }

            override fun uninstallView(view: View, viewBelow: View?, listener: ViewControllerSwitcherBase.UninstallViewListener) {
                parentView.removeView(view)
                listener.onDone()
            }

            override fun invalidateAccessoryViews() {
                // Only a controller implementing WithActionBarController supplies a toolbar; for
                // any other controller the current support action bar stays as it is.
                viewControllerSwitcher.activeController?.let {
                    if (it is WithActionBarController) {
                        setSupportActionBar(it.toolbar)
                    }
                }
            }
        }

        val callback = object : DashboardController.Callback {
            override fun close() {
                // With nothing below this activity in the task, open home with the dashboard highlighted
                if (isTaskRoot) {
                    startActivity(sessionIntentProvider.getHomeAndHighlightIntent(this@DashboardActivity, getObject().locator.last))
                }
                finish()
            }

            override fun onHomePressed(): Boolean {
                return false
            }

            // A load failure is handled exactly like close, so the exception itself is not shown.
            override fun loadError(exception: Throwable?) {
                this.close()
            }

            override fun objectNotFound() {
                // Outside a government environment the user is sent to request access and this
                // screen finishes; inside one an alert is shown and close is called from its
                // callback.
                if (!environmentSettingsProvider.isGovEnvironment()) {
                    launchRequestAccessScreen()
                    finish()
                } else {
                    val errorMessage = resources.getString(R.string.item_deleted_or_insufficient_access_permissions)
                    errorAlert(errorMessage) { close() }
                }
            }
        }

        // Clearing first keeps a single DashboardController on the switcher when onNewIntent
        // builds a new one.
        if (viewControllerSwitcher.activeController != null) {
            viewControllerSwitcher.clearAll()
        }

        // The auth type is passed by its enum name, or null when the intent had no such extra.
        viewControllerSwitcher.addOnTop(
            DashboardController(
                session,
                sessionIntentProvider,
                homeRepository,
                environmentSettingsProvider,
                isOfflineEnabledUseCase,
                isDeviceOnlineUseCase,
                makeItemAvailableOfflineUseCase,
                resolveDashboardViewModeUseCase,
                metricsProvider,
                getObject(),
                savedInstanceState,
                callback,
                isFromSsoMfa,
                authTypeSsoMfa?.name
            ),
            presenter,
            savedInstanceState
        )
    }

    fun launchRequestAccessScreen() {
        // The asset name is the type of the last locator element upper-cased in the default
        // locale, and the sheet id is that element's toString value.
        val assetName = getObject().locator.last.type.uppercase(Locale.getDefault())
        val sheetID = getObject().locator.last
        val bundle = Bundle()
        bundle.putString(Label.ASSET.toString(), assetName)
        bundle.putString(Label.SHEET_ID.toString(), sheetID.toString())
        startActivity(sessionIntentProvider.getRequestAccessActivityIntent(activity, bundle))
    }

    @Inject
    lateinit var homeRepository: HomeRepository

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    @Inject
    lateinit var environmentSettingsProvider: EnvironmentSettingsProvider

    @Inject
    lateinit var isOfflineEnabledUseCase: IsOfflineEnabledUseCase

    @Inject
    lateinit var isDeviceOnlineUseCase: IsDeviceOnlineUseCase

    @Inject
    lateinit var makeItemAvailableOfflineUseCase: MakeItemAvailableOfflineUseCase

    @Inject
    lateinit var resolveDashboardViewModeUseCase: ResolveDashboardViewModeUseCase

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var getEarliestDeprecationRuleUseCaseFactory: GetEarliestDeprecationRuleUseCaseFactory

    @Inject
    lateinit var conditionallyDisplayUpgradeScreenUseCaseFactory: ConditionallyDisplayUpgradeScreenUseCaseFactory

    @Inject
    lateinit var recentsRepository: RecentsRepository

    /**
     * Set only in onCreate from the launching intent; onNewIntent does not read them again, so a
     * later intent reuses the first values.
     */
    var isFromSsoMfa: Boolean = false
    var authTypeSsoMfa: SsoMfaActivity.AuthType? = null

    companion object {
        /**
         * Delegates to doStartActivity, which starts the intent from getStartIntent.
         */
        fun startActivity(context: Context, locator: Locator<out Dashboard?>) = doStartActivity(context, locator)

        @JvmStatic
        fun getStartIntent(context: Context, locator: Locator<out Dashboard?>) =
            Intent(context, DashboardActivity::class.java).apply {
                fillIntent(this, locator)
                // FLAG_ACTIVITY_CLEAR_TOP makes Android remove any activities stacked above an
                // existing DashboardActivity in the task when this intent is delivered.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }

        fun doStartActivity(context: Context, locator: Locator<out Dashboard?>) {
            context.startActivity(getStartIntent(context, locator))
        }
    }
}
