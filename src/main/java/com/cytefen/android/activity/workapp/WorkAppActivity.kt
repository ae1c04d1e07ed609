/*
 * Runs a work app screen. It loads the app through WorkAppViewModel, lists the app's personas and
 * pages in a side drawer, and puts the selected page into the content container as a view
 * controller managed by WorkAppViewControllerSwitcher. onCreate builds the switcher, a presenter
 * that adds and removes page views, and LiveData observers. The manifest creates the
 * WorkAppComponent, drawer state fills the drawer and hides the loading overlay, and each non-null
 * current page gets a page component and a WorkAppPage picked by content type. Intent extras
 * choose the page, row, comment or role to open, and are removed once handled or when not allowed.
 * The companion builds start intents and runs the suspend load that adds the app to home and
 * recents.
 */
package com.cytefen.android.activity.workapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.content.res.Configuration
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.isVisible
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bumptech.glide.request.RequestOptions
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.ObjectInfoActivity
import com.cytefen.android.activity.base.DefaultViewControllerHost
import com.cytefen.android.activity.base.initFromState
import com.cytefen.android.activity.dashboard.DashboardActivityProviderImpl
import com.cytefen.android.activity.dashboard.DashboardController
import com.cytefen.android.activity.form.FormController
import com.cytefen.android.activity.form.WebFormController
import com.cytefen.android.activity.workapp.di.WorkAppComponent
import com.cytefen.android.activity.workapp.di.WorkAppPageComponent
import com.cytefen.android.activity.workapp.pages.WorkAppGridController
import com.cytefen.android.activity.workapp.pages.WorkAppPage
import com.cytefen.android.activity.workapp.checkForForcedUpgrades as forcedUpgradeCheck
import com.cytefen.android.apiclientprovider.dto.WorkAppData
import com.cytefen.android.apiclientprovider.dto.WorkAppData.ContentType
import com.cytefen.android.apiclientprovider.dto.WorkAppData.Page
import com.cytefen.android.apiclientprovider.dto.WorkAppData.Persona
import com.cytefen.android.cellview.DisplayData
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.dashboards.DashboardActivityProvider
import com.cytefen.android.databinding.ActivityWorkappBinding
import com.cytefen.android.databinding.WorkappDrawerBinding
import com.cytefen.android.di.SessionComponent
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.search.SearchActivity
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.metrics.OpenedPreview
import com.cytefen.android.metrics.WorkAppMetricReporter
import com.cytefen.android.model.Locator
import com.cytefen.android.model.WorkAppDataObject
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.android.repositories.workapps.WorkAppsRepository
import com.cytefen.android.ssomfa.SsoMfaActivity
import com.cytefen.android.util.KeyboardUtil
import com.cytefen.android.util.UriUtil
import com.cytefen.android.util.ContactUtil.makeFullName
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The base class's `object` supplies the app's directId and preview flag. As a
 * DashboardActivityProvider.Factory, createDashboardProvider returns a new
 * DashboardActivityProviderImpl bound to this activity and the session intent provider.
 */
class WorkAppActivity : ObjectInfoActivity<WorkAppDataObject>(), DashboardActivityProvider.Factory {

    @Inject
    lateinit var appSwitcherControllerFactory: AppSwitcherControllerFactory

    /**
     * Built from the manifest in the manifest observer, and again in onNewIntent with the new
     * intent. openPage dereferences it with !!, so a page can only open after a manifest has
     * arrived.
     */
    private var workAppComponent: WorkAppComponent? = null

    @Inject
    lateinit var sessionIntentProvider: SessionIntentProvider

    /**
     * Set in onCreate after the isInitialized check, so it is unassigned when onCreate returned
     * early.
     */
    internal lateinit var binding: ActivityWorkappBinding

    @Inject
    lateinit var homeRepository: HomeRepository

    @Inject
    lateinit var recentsRepository: RecentsRepository

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    @Inject
    lateinit var workAppsRepository: WorkAppsRepository

    @Inject
    lateinit var formsRepository: FormsRepository
    /**
     * Assigned near the end of onCreate, after the observers are registered. LiveData delivers to
     * observers only once the activity is started, so the observer bodies that read this field run
     * after it is set.
     */
    private lateinit var viewModel: WorkAppViewModel

    /**
     * Holds the shown page controllers: removeTop drops the uppermost and clearAll drops all.
     * Touch, key, menu, permission, activity result and configuration events go to it before the
     * base class.
     */
    private lateinit var viewControllerSwitcher: WorkAppViewControllerSwitcher
    /**
     * Tells the switcher how to attach and detach controller views in binding.contentContainer and
     * how to install the active controller's toolbar. Every WorkAppPage.show call receives it.
     */
    private lateinit var viewPresenter: ViewControllerSwitcherBase.ViewPresenter

    /**
     * Obtained from BitmapCacheRepository for the session, and shared with the side drawer and
     * DisplayData.
     */
    private lateinit var bitmapCache: BitmapCache
    private lateinit var displayData: DisplayData

    /**
     * Null when the system service lookup throws. addShortcut and updateShortcut then do nothing,
     * and loadApp passes false for pin support, which hides add-to-home.
     */
    private var shortcutManager: ShortcutManager? = null

    private lateinit var sessionComponent: SessionComponent

    @Inject
    lateinit var conditionallyDisplayUpgradeScreenUseCaseFactory: ConditionallyDisplayUpgradeScreenUseCaseFactory

    @Inject
    lateinit var getEarliestDeprecationRuleUseCaseFactory: GetEarliestDeprecationRuleUseCaseFactory

    @Inject
    lateinit var workAppMetricReporter: WorkAppMetricReporter

    @Inject
    lateinit var metricsProvider: MetricsProvider

    /**
     * Read from the intent only in onCreate. They are handed to dashboard, sheet and report pages;
     * list action view pages don't receive them.
     */
    private var isFromSsoMfa: Boolean = false
    private var authTypeSsoMfa: SsoMfaActivity.AuthType? = null

    override fun createDashboardProvider(): DashboardActivityProviderImpl {
        return DashboardActivityProviderImpl(this, sessionIntentProvider)
    }

    /**
     * Returning false while the switcher animates drops the touch before any view sees it.
     * Otherwise the switcher gets the event first, and normal dispatch runs only when the switcher
     * does not consume it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (viewControllerSwitcher.isAnimating) { // intercept touches while views are animating
            return false
        }

        return viewControllerSwitcher.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev)
    }

    /**
     * Runs after the switcher has prepared the menu. Grid controllers keep every item. Any other
     * controller loses every item except the overflow, and a dashboard loses the overflow too. A
     * null or empty menu leaves nothing to change.
     */
    private fun updateMenuItemsState(menu: Menu?) {
        val currentController = viewControllerSwitcher.activeController
        if (currentController !is WorkAppGridController) {
            if (menu != null) {
                for (i in 0 until menu.size()) {
                    val item = menu.getItem(i)
                    if (item.itemId != R.id.menu_overflow) {
                        item.isVisible = false
                    }
                }
            }

            if (currentController is DashboardController) {
                menu?.findItem(R.id.menu_overflow)?.isVisible = false
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // When isInitialized is false, onCreate returned before viewControllerSwitcher was
        // assigned, so reading it here would throw. Returning false shows no menu.
        if (!isInitialized) {
            // state is not initialized yet
            return false
        }

        if (viewControllerSwitcher.onCreateOptionsMenu(menu)) {
            return true
        }

        return false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The ViewModel and the switcher each write their own state into the same bundle. The
        // ViewModel factory and the first openPage read it back on recreation.
        viewModel.onSaveInstanceState(outState)

        viewControllerSwitcher.onSaveInstanceState(outState)
        // Lets createPage rebuild a form page as a web form after recreation when a web form was
        // showing, instead of starting the native form again.
        outState.putBoolean(STATE_WEB_FORM_NEEDED, viewControllerSwitcher.activeController is WebFormController)
    }

    /**
     * With no active controller, the base menu handling applies. Otherwise the menu shows only
     * when the switcher prepared it, and updateMenuItemsState then hides the items the controller
     * doesn't use.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (viewControllerSwitcher.activeController != null) {
            if (viewControllerSwitcher.onPrepareOptionsMenu(menu)) {
                updateMenuItemsState(menu)
                return true
            }
        } else {
            return super.onPrepareOptionsMenu(menu)
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        // Any open popup is dismissed before the item is handled, whichever branch runs.
        dismissActivePopupWindow()

        val currentController = viewControllerSwitcher.activeController

        // On a top-level page (see isTop), the home button opens the side drawer unless the
        // switcher consumes it or the form refuses to close. On nested pages, the item falls
        // through to the switcher and base handling below.
        if (currentController != null && currentController.isTop() && itemId == android.R.id.home) {
            if (viewControllerSwitcher.onOptionsItemSelected(item)) {
                return true
            }

            // keep the drawer closed while the active form can't be closed
            if (viewControllerSwitcher.activeController?.canClose() == false) {
                KeyboardUtil.hideKeyboardFromView(binding.contentContainer)
                return false
            }

            binding.drawerLayout.openDrawer(GravityCompat.START)
            KeyboardUtil.hideKeyboardFromView(binding.workappActivityRoot)
            return true
        }

        if (viewControllerSwitcher.onOptionsItemSelected(item)) {
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Granted results go only to the switcher. Denied and too-many-requests results also reach the
     * base class, after the switcher.
     */
    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsGranted(permission, requestInfo)
    }

    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsDenied(permission, requestInfo)
        super.onPermissionsDenied(permission, requestInfo)
    }

    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsTooManyRequests(permission, requestInfo)
        super.onPermissionsTooManyRequests(permission, requestInfo)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The switcher handles keys first; base handling runs only if it returns false.
        return (viewControllerSwitcher.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event))
    }

    /**
     * Injection happens before super.onCreate, so injected fields are already set while the base
     * onCreate runs. When the base leaves isInitialized false, everything below is skipped,
     * including every lateinit assignment. That is why onCreateOptionsMenu and onDestroy check
     * before touching them.
     */
    @Suppress("LongMethod")
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Cytefen).sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)

        if (!isInitialized) {
            return
        }

        // Kept for the manifest observer and onNewIntent, which both create WorkAppComponent
        // instances from it.
        sessionComponent = (applicationContext as Cytefen).sessionComponent!!

        // Starts the resume-bound upgrade check before any layout is built.
        checkForForcedUpgrades()

        // A lookup failure is logged and leaves shortcutManager null instead of ending onCreate.
        shortcutManager = try {
            getSystemService(ShortcutManager::class.java)
        } catch (t: Throwable) {
            Logger.e(t, "Not able to get shortcut manager")
            null
        }

        bitmapCache = BitmapCacheRepository.obtainBitmapCache(session, resources.displayMetrics, 0)
        displayData = DisplayData(theme, resources, baseContext, bitmapCache)

        binding = ActivityWorkappBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // ViewHostImpl wraps the default host and overrides only invalidateActionBar, so
        // controllers' action bar requests go through the switcher's action bar state.
        val viewControllerHost = DefaultViewControllerHost(this)
        val host = ViewHostImpl(viewControllerHost)

        // The switcher gets the wrapped host and the content container that viewPresenter below
        // also works in.
        viewControllerSwitcher = WorkAppViewControllerSwitcher(this, host, binding.contentContainer)

        val sideDrawer = binding.workappDrawer.drawer
        sideDrawer.bitmapCache = bitmapCache

        // The drawer header user falls back to an empty email when the session has none.
        val user = Person.createSingleUser(
            session.userEmail ?: "",
            makeFullName(session.firstName, session.lastName),
            session.profileImage
        )
        sideDrawer.currentUser = user
        // Persona taps only change viewModel.currentPersona. Page taps set selectedPage and close
        // the drawer, and the close then fires onDrawerClosed below.
        sideDrawer.callback = (
            object : WorkAppSideDrawer.Callback {
                override fun onPersonaClicked(persona: Persona) {
                    viewModel.currentPersona = persona
                }

                override fun onPageClicked(page: Page) {
                    viewModel.selectedPage = page
                    binding.drawerLayout.closeDrawers()
                }
            }
        )

        binding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) = Unit
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) = Unit
            override fun onDrawerOpened(drawerView: View) = Unit

            // Runs on every close, whether from a page tap, back, the home button or a swipe, and
            // passes the currently selected page to refreshDefaultPageIfNeeded.
            override fun onDrawerClosed(drawerView: View) {
                viewModel.refreshDefaultPageIfNeeded(viewModel.selectedPage)
            }
        })

        viewPresenter = object : ViewControllerSwitcherBase.ViewPresenter {
            override fun getParentViewGroup(): ViewGroup {
                return binding.contentContainer
            }

            // The replaced view, when given, is removed before the new one is added, so a replace
            // swaps views instead of stacking them.
            override fun installView(view: View, viewToReplace: View?) {
                viewToReplace?.let { binding.contentContainer.removeView(viewToReplace) }
                binding.contentContainer.addView(view)
            }

            override fun uninstallView(
                view: View,
                viewBelow: View?,
                listener: ViewControllerSwitcherBase.UninstallViewListener
            ) {
                // Removal is immediate with no animation, onDone is called at once, and viewBelow
                // is not used.
                binding.contentContainer.removeView(view)
                listener.onDone()
            }

            override fun invalidateAccessoryViews() {
                // The active controller's own toolbar becomes the support action bar and gets the
                // work app styling. Form controllers also get the drawer icon as navigation and
                // may fully collapse their toolbar.
                val activeController = viewControllerSwitcher.activeController
                if (activeController is WithActionBarController) {
                    activeController.toolbar.let {
                        setSupportActionBar(it)
                        applyToolbarStyle(it)
                    }
                }

                if (activeController is FormController) {
                    activeController.toolbar.let {
                        setSupportActionBar(it)
                        applyToolbarStyle(it)
                        it.setNavigationIcon(
                            ContextCompat.getDrawable(this@WorkAppActivity, R.drawable.ic_dehaze_black_24dp)
                        )
                    }
                    activeController.allowFullToolbarCollapse = true
                }
            }
        }

        // Needs binding to be inflated, since it installs the root toolbar and the drawer's click
        // listeners.
        initToolbar()

        isFromSsoMfa = intent.getBooleanExtra("is_from_sso_mfa", false)
        // A missing auth type extra casts null to the nullable AuthType.
        authTypeSsoMfa = intent.getSerializableExtra("auth_type_sso_mfa") as SsoMfaActivity.AuthType?

        val pageContentId = if (intent.hasExtra("page_content_id")) {
            // hasExtra is checked first because getLongExtra can't tell a missing extra from a
            // stored 0L. A missing id stays null, so loadApp is asked for no particular page.
            intent.getLongExtra("page_content_id", 0L)
        } else {
            null
        }

        val pageExternalId =
            intent.getStringExtra("page_direct_id")
        // Read before clearCommentData runs below, because that call removes workApp_role_id from
        // the intent.
        val roleId = getRoleIdFromIntent(intent)

        // For non-local intents with at-mentions off, a discussion or comment id makes all four
        // comment extras go: discussion, comment, row and role. Local notifications keep them.
        if (!isLocalNotification(intent)) {
            if (!accountInfoRepository.getWorkappsAtMentionEnabled()) {
                if (intent.hasExtra(
                        "discussion_id"
                    ) || intent.hasExtra("comment_id")
                ) {
                    clearCommentData()
                }
            }
        }

        // The factory receives savedInstanceState, so the ViewModel can restore its state from the
        // bundle written in onSaveInstanceState.
        val viewModelFactory = WorkAppsViewModelFactory(
            this,
            accountInfoRepository = accountInfoRepository,
            workAppsRepository = workAppsRepository,
            formsRepository = formsRepository,
            savedInstanceState = savedInstanceState,
            metricsProvider = metricsProvider
        )

        val model = ViewModelProvider(this, viewModelFactory)
            .get(WorkAppViewModel::class.java)

        model.manifestLiveData.observe(this) {
            // Each manifest builds a new WorkAppComponent from the current intent.
            workAppComponent = sessionComponent.workAppComponent()
                .create(it, session, intent, resources)

            // In preview mode the drawer opens unless a row_id targets a row. The banner shows
            // only when isPreview is true, not when it is null.
            if (viewModel.isPreview == true && !intent.hasExtra("row_id")) {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }
            binding.previewBanner.isVisible = viewModel.isPreview == true
        }

        model.drawerStateLiveData.observe(this) { drawerState ->
            with(binding.workappDrawer.drawer) {
                // Each drawer state refills the drawer and restores the current persona. It then
                // refreshes an already pinned shortcut and removes the loading overlay that
                // loadApp showed.
                init(drawerState)
                currentPersona = viewModel.currentPersona
            }
            updateShortcut()
            hideAppProgress()

            launch {
                openDrawerIfStartOpen(drawerState, this@WorkAppActivity)
            }
        }

        // Holds the saved bundle for the first page only; it is cleared after the first openPage.
        // For example, after recreation the first emitted page gets savedInstanceState, and the
        // next page picked from the drawer gets null.
        var pendingState = savedInstanceState

        model.currentPageLiveData.observe(this) {
            // Non-local intents lose their page-specific extras when at-mentions are off, or when
            // page_direct_id names another page. For example, page_direct_id "a" with a current
            // page whose externalId is "b" clears the summary field, attachment, page and comment
            // extras before "b" opens.
            val pageDirectId = intent.getStringExtra("page_direct_id")
            if (!isLocalNotification(intent)) {
                if (!accountInfoRepository.getWorkappsAtMentionEnabled() ||
                    pageDirectId != null && pageDirectId != it.externalId
                ) {
                    clearPageSpecificOptions()
                }
            }
            // The drawer highlight is set before openPage, so both show the same page.
            binding.workappDrawer.drawer.selectedPage = it
            openPage(page = it, savedInstanceState = pendingState)
            pendingState = null
        }

        model.personaListLiveData.observe(this) { personaList ->
            binding.workappDrawer.drawer.updatePersonas(personaList)
        }

        // Only a first creation starts a load. On recreation the ViewModel and its saved state
        // supply what the observers need.
        if (savedInstanceState == null) {
            loadApp(
                viewModel = model,
                appId = `object`.directId,
                preview = `object`.isPreview,
                pageContentId = pageContentId,
                pageExternalId = pageExternalId,
                roleId = roleId
            )
        }

        viewModel = model
        // flowWithLifecycle collects only while RESUMED and restarts on each resume, so the draft
        // collector does not run while the activity is paused.
        lifecycleScope.launch {
            viewModel.draftFormSavedFlow
                .flowWithLifecycle(lifecycle, Lifecycle.State.RESUMED)
                .collect(WorkAppFormDraftCollector(this@WorkAppActivity))
        }

        if (`object`.isPreview) {
            // Logged on every onCreate of a preview, including recreations, with the app's
            // directId.
            workAppMetricReporter.log(OpenedPreview(`object`.directId))
        }
    }

    /**
     * onNewIntent works on the new intent passed in. It also becomes the activity's intent
     * property, so later reads of that property see the same extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Read before the comment data is cleared, as onCreate does.
        val roleId = getRoleIdFromIntent(intent)

        // Same comment-extra rule as in onCreate, now applied to the new intent set above.
        if (!isLocalNotification(intent)) {
            if (!accountInfoRepository.getWorkappsAtMentionEnabled()) {
                if (intent.hasExtra("discussion_id") || intent.hasExtra("comment_id")) {
                    clearCommentData()
                }
            }
        }

        // With no manifest yet, the component is left as it was. Otherwise it is rebuilt, so later
        // page components see the new intent.
        val manifest = viewModel.manifestLiveData.value

        if (manifest != null) {
            workAppComponent = sessionComponent.workAppComponent()
                .create(manifest, session, intent, resources)
        }

        // Remove the current page
        viewControllerSwitcher.removeTop()

        // Also remove the page below if it is a top-level page
        viewControllerSwitcher.activeController?.let { if (it.isTop()) viewControllerSwitcher.removeTop() }

        // The drawer is closed so the reloaded app starts on its content.
        binding.drawerLayout.closeDrawers()

        val pageContentId = if (intent.hasExtra("page_content_id")) {
            intent.getLongExtra("page_content_id", 0L)
        } else {
            null
        }
        val pageExternalId =
            intent.getStringExtra("page_direct_id")

        // The reload keeps the current persona. When that persona is null, the fact is reported as
        // a non-fatal event and the load runs without a persona id.
        val personaId = viewModel.currentPersona?.id

        if (personaId == null) {
            val exception = Exception("currentPersona.id value is null")
            metricsProvider.reportNonFatal(exception, exception.message.toString())
        }

        loadApp(
            viewModel = viewModel,
            appId = `object`.directId,
            preview = `object`.isPreview,
            personaId = personaId,
            pageContentId = pageContentId,
            pageExternalId = pageExternalId,
            roleId = roleId
        )

        // Reopens the drawer's selected page when the intent names no page or names that same
        // page, so a page is shown again after the removals above. When the intent names another
        // page, nothing is opened here. With no selection, openPage clears the switcher.
        val actualPage = binding.workappDrawer.drawer.selectedPage
        if (pageExternalId == null || pageExternalId == actualPage?.externalId) {
            openPage(actualPage, null)
        }
    }

    /**
     * Checks for forced upgrades each time this activity is resumed.
     */
    private fun checkForForcedUpgrades() {
        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // The aliased import calls the package-level checkForForcedUpgrades extension.
                // Without the alias, this call would resolve to this private method and recurse.
                this@WorkAppActivity.forcedUpgradeCheck()
            }
        }
    }

    /**
     * Removes a page's deep-link targets and then the comment extras. It runs when a page opens
     * that the extras don't belong to, and after a grid refresh succeeds.
     */
    private fun clearPageSpecificOptions() {
        intent.removeExtra("summary_field_id")
        intent.removeExtra("attachment_id")
        intent.removeExtra("page_direct_id")
        clearCommentData()
    }

    /**
     * Removes the discussion, comment, row and role extras. Code that needs workApp_role_id must
     * read it before this runs.
     */
    private fun clearCommentData() {
        intent.removeExtra("discussion_id")
        intent.removeExtra("comment_id")
        intent.removeExtra("row_id")
        intent.removeExtra("workApp_role_id")
    }

    /**
     * Returns the role id from the intent if the intent is a local notification,
     * or the portfolio or at-mention features are enabled. Otherwise, this method returns null.
     *
     * @param intent notification intent
     * @return String id assigned to role
     */
    private fun getRoleIdFromIntent(intent: Intent): String? {
        // For example, origin "local" returns the role id even with both flags off, while a
        // non-local intent with both flags off returns null whatever the extra holds.
        val isLocalNotification = isLocalNotification(intent)
        val portfolioEnabled = accountInfoRepository.getPortfolioWorkAppsEnabled()
        val atMentionEnabled = accountInfoRepository.getWorkappsAtMentionEnabled()

        return when {
            isLocalNotification || atMentionEnabled || portfolioEnabled -> intent.getStringExtra(
                "workApp_role_id"
            )
            else -> null
        }
    }

    /**
     * Returns true if the intent's origin is a local notification,
     * false otherwise, including when the intent has no origin.
     *
     * @param intent notification intent
     * @return Boolean
     */
    private fun isLocalNotification(intent: Intent) = "local" == intent.getStringExtra("origin")

    /**
     * Shows the overlay until drawer state arrives. Any failure goes to the work-app error handler
     * (an app the user may not open leads to the access request), which is given finish() as the
     * action to run.
     */
    private fun loadApp(
        viewModel: WorkAppViewModel,
        appId: String,
        preview: Boolean,
        personaId: Long? = null,
        pageContentId: Long? = null,
        pageExternalId: String? = null,
        roleId: String? = null
    ) {
        // The overlay is hidden by the drawer state observer when the load delivers drawer state.
        showAppProgress()
        launch {
            try {
                // Qualified with Companion to call the suspend overload that takes the
                // repositories and binding. Pin support is passed as false when shortcutManager is
                // null.
                Companion.loadApp(
                    homeRepository,
                    recentsRepository,
                    binding,
                    shortcutManager?.isRequestPinShortcutSupported == true,
                    viewModel,
                    appId,
                    preview,
                    personaId,
                    pageContentId,
                    pageExternalId,
                    roleId
                )
            } catch (throwable: Throwable) {
                val handler = WorkAppErrorHandler(this@WorkAppActivity)
                handler.onError(throwable) { finish() }
            }
        }
    }

    fun showPermissionRequestDialogue() {
        // Marks the object for refresh, finishes this screen and opens the access request screen
        // for the same app. finish does not stop the method, so the start still runs from this
        // context.
        setObjectStatus(ObjectInfoActivity.ObjectStatus.RefreshNeeded)
        finish()
        WorkAppAccessRequestActivity.startActivity(this, `object`.directId)
    }

    /**
     * Requires viewModel.brand to be loaded; a null brand throws at the !!. Grid controllers that
     * override the title get only the brand colour. All others get the custom toolbar layout with
     * the selected page's label, plus the brand logo, when it has a URL, sized to the toolbar logo
     * dimensions.
     */
    private fun applyToolbarStyle(toolbar: Toolbar) {
        val activeController = viewControllerSwitcher.activeController
        if (activeController is WorkAppGridController && activeController.shouldOverrideDefaultActionBarTitle()) {
            applyBrandingColor(toolbar, viewModel.brand!!)
        } else {
            inflateCustomLayout(
                toolbar,
                this,
                R.layout.workapp_toolbar,
                R.id.workapp_page_name,
                viewModel.brand!!,
                viewModel.selectedPage?.label
            )
            val toolbarLogo = toolbar.findViewById<ImageView>(R.id.workapp_logo)
            val toolbarLogoUrl = viewModel.brand?.appLogo
            toolbarLogoUrl?.let {
                GlideApp.with(toolbarLogo).load(it)
                    .apply(
                        RequestOptions().override(
                            resources.getDimensionPixelSize(R.dimen.workapps_toolbar_logo_width),
                            resources.getDimensionPixelSize(R.dimen.workapps_toolbar_logo_height)
                        )
                    )
                    .into(toolbarLogo)
            }
        }
    }

    override fun onWindowFocusChanged(gainFocus: Boolean) {
        super.onWindowFocusChanged(gainFocus)

        // Only grid controllers receive focus changes.
        when (val activeController = viewControllerSwitcher.activeController) {
            is WorkAppGridController -> {
                activeController.onWindowFocusChanged(gainFocus)
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(binding.rootToolbar)
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)

        binding.drawerLayout.setHorizontalScrollView(binding.workappDrawer.personaList)

        binding.workappDrawer.goToProjectsList.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.WORKAPPS_BACK_TO_PROJECTS))
            // Passes 0L, which is above the -1 sentinel, so handleNavigateBackToPortfolio builds a
            // page intent for page content id 0 rather than a persona intent.
            handleNavigateBackToPortfolio(0L)
        }

        binding.workappDrawer.goToCytefenHome.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.WORKAPPS_GO_TO_HOME))
            startActivity(sessionIntentProvider.getHomeIntent(this, CytefenItemId.RECENTS))
        }

        binding.workappDrawer.viewAllWorkapps.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.WORKAPPS_VIEW_ALL_WORKAPPS))
            startActivity(sessionIntentProvider.getHomeIntent(this, CytefenItemId.WORKAPPS))
        }

        // The preview exit buttons, one in the drawer and one in the banner, open the work apps
        // home without reporting a metric.
        binding.workappDrawer.menuPreviewExit.setOnClickListener {
            startActivity(sessionIntentProvider.getHomeIntent(this, CytefenItemId.WORKAPPS))
        }

        binding.previewExit.setOnClickListener {
            startActivity(sessionIntentProvider.getHomeIntent(this, CytefenItemId.WORKAPPS))
        }

        binding.workappDrawer.addToHome.setOnClickListener { addShortcut() }

        binding.workappDrawer.goToPortfolio.setOnClickListener {
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.WORKAPPS_BACK_TO_PORTFOLIO))
            // Uses the default -1, so a persona intent is built.
            handleNavigateBackToPortfolio()
        }
    }

    private fun showAppProgress() {
        binding.appLoadingContainer.visibility = View.VISIBLE
    }

    private fun hideAppProgress() {
        binding.appLoadingContainer.visibility = View.GONE
    }

    /**
     * Back is tried in order: the switcher, then removing a nested page, then closing an open
     * drawer, then returning to the portfolio app. As task root, it then opens the work apps home
     * with refresh and finishes. Only when none apply does the base back run.
     */
    override fun onBackPressed() {
        if (viewControllerSwitcher.onBackPressed()) {
            return
        } else {
            viewControllerSwitcher.activeController?.let {
                if (!it.isTop()) {
                    viewControllerSwitcher.removeTop()
                    return
                }
            }

            if (binding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                binding.drawerLayout.closeDrawers()
                return
            }

            if (handleNavigateBackToPortfolio()) {
                return
            }

            if (isTaskRoot) {
                // As task root there is no activity below this one in the task to return to, so
                // the home screen is started before finishing.
                startActivity(
                    sessionIntentProvider.getHomeAndRefreshIntent(
                        this,
                        CytefenItemId.WORKAPPS
                    )
                )
                finish()
            } else {
                super.onBackPressed()
            }
        }
    }

    /**
     * Returns false and starts nothing when the app has no portfolio id. Otherwise the origin
     * persona extra is read once and removed, so a later call passes null. A pageContentId above
     * -1 opens that page, and -1 opens the persona. A null preview flag counts as false.
     */
    private fun handleNavigateBackToPortfolio(pageContentId: Long = -1L): Boolean {
        val portfolioWorkAppId = viewModel.getPortfolioWorkAppId()

        return if (portfolioWorkAppId != null) {
            val originPortfolioPersonaId = intent.getStringExtra("origin_portfolio_external_persona_id")
            intent.removeExtra("origin_portfolio_external_persona_id")

            startActivity(
                if (pageContentId > -1L) {
                    sessionIntentProvider.getStartActivityForPageIntent(
                        this,
                        portfolioWorkAppId,
                        pageContentId,
                        originPortfolioPersonaId,
                        viewModel.isPreview ?: false
                    )
                } else {
                    sessionIntentProvider.getStartActivityForPersonaIntent(
                        this,
                        portfolioWorkAppId,
                        originPortfolioPersonaId,
                        viewModel.isPreview ?: false
                    )
                }
            )
            true
        } else {
            false
        }
    }

    /**
     * A grid controller counts as top until a nested controller opens. Any other controller is top
     * only when it is a WorkAppsTopLevelController.
     */
    private fun ViewController.isTop(): Boolean {
        return when (this) {
            is WorkAppGridController -> !isNestedControllerOpened
            else -> this is WorkAppsTopLevelController
        }
    }

    /**
     * Only forms can refuse. The active controller's onBackPressed is called, with whatever side
     * effects it has, and a consumed back or a missing controller means the form can't close.
     * Non-form controllers return true.
     */
    private fun ViewController.canClose(): Boolean {
        if (this is FormController) {
            val activeController = viewControllerSwitcher.activeController
            if (activeController == null || activeController.onBackPressed()) {
                return false
            }
        }
        return true
    }

    private fun openPage(page: Page?, savedInstanceState: Bundle?) {
        // A null page clears the switcher. Otherwise workAppComponent and viewModel.currentPersona
        // must be set, since both are asserted non-null. The method reports an asset-opened event
        // labelled with the content type, then shows the page through the switcher and presenter.
        if (page == null) {
            viewControllerSwitcher.clearAll()
        } else {
            val pageComponent = workAppComponent!!.pageComponent().create(
                page = page,
                persona = viewModel.currentPersona!!,
                savedState = savedInstanceState,
                isPreview = viewModel.isPreview ?: false
            )
            metricsProvider.reportEvent(
                MetricsEvents.makeUIAction(
                    Action.WORKAPPS_ASSET_OPENED,
                    page.contentType.getLabel()
                )
            )
            createPage(page, savedInstanceState, pageComponent)
                .show(viewControllerSwitcher, viewPresenter)
        }
    }

    /**
     * Exhaustive over ContentType. Forms open as native forms unless the restored bundle's web
     * form flag is true. Action views need the list-view flag and otherwise show as unsupported.
     * WWW and DYNAMICVIEW share the web content page.
     */
    private fun createPage(
        page: Page,
        savedInstanceState: Bundle?,
        pageComponent: WorkAppPageComponent
    ): WorkAppPage = when (page.contentType) {
        ContentType.SHEET -> createSheetPage(pageComponent)
        ContentType.REPORT -> createReportPage(pageComponent)
        ContentType.DASHBOARD -> createDashboardPage(pageComponent)
        ContentType.FORM -> if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_WEB_FORM_NEEDED)) {
            createWebFormPage(pageComponent)
        } else {
            createNativeFormPage(pageComponent)
        }

        ContentType.ACTIONVIEW -> if (accountInfoRepository.getWorkappsListViewEnabled()) {
            createListActionViewPage(pageComponent)
        } else {
            createUnsupportedPage(pageComponent)
        }

        ContentType.PROJECTREGISTRY -> createPortfolioProjectsPage(pageComponent)

        ContentType.WWW, ContentType.DYNAMICVIEW -> createWebViewPage(pageComponent)

        ContentType.UNKNOWN -> createUnsupportedPage(pageComponent)
    }

    /**
     * Most listener events are ignored. An unsupported form switches to the web form page. close
     * with resourceUnavailable shows the empty page; otherwise the form reloads and the drawer
     * opens. Expiry shows the empty page and removes drafts stored under the publish key.
     */
    private fun createNativeFormPage(pageComponent: WorkAppPageComponent): WorkAppPage {
        val callback = object : FormController.Listener {
            override fun setFormOfflineAvailable(flag: Boolean) = Unit
            override fun setFormOfflineAvailableIfNotAlready() = Unit
            override fun onFormLoaded(title: String?) = Unit
            override fun onApiNotImplementedError() = Unit
            override fun onDeviceOffline() = Unit
            override fun onFormIsNotSupportedForOffline() = Unit
            override fun shouldHideToolbarOnConfirmation(): Boolean = false

            override fun onFormIsNotSupported() {
                openWebFormPage(pageComponent)
            }

            override fun close(resourceUnavailable: Boolean) {
                if (resourceUnavailable) {
                    openEmptyStatePage(pageComponent)
                } else {
                    (viewControllerSwitcher.activeController as? FormController)?.reload()
                    binding.drawerLayout.openDrawer(GravityCompat.START)
                }
            }

            override fun onRedirect() {
                (viewControllerSwitcher.activeController as? FormController)?.reload()
            }

            override fun onFormExpired(publishKey: String) {
                openEmptyStatePage(pageComponent)
                formsRepository.removeFormDraftData(publishKey)
            }
        }

        return pageComponent.newWorkAppNativeFormPage().apply { this.callback = callback }
    }

    private fun createPortfolioProjectsPage(pageComponent: WorkAppPageComponent): WorkAppPage {
        // The lambda reads viewModel.currentPersona on each call, so the page sees persona changes
        // made after it was created.
        return pageComponent.newWorkAppPortfolioProjectsPage()
            .apply { getCurrentPersona = { viewModel.currentPersona } }
    }

    /**
     * Home and close both open the drawer, and onHomePressed reports the press as consumed. Load
     * errors reload the whole app without page, persona or role ids, and a missing object shows
     * the empty page.
     */
    private fun createDashboardPage(pageComponent: WorkAppPageComponent): WorkAppPage {
        val callback = object : DashboardController.Callback {
            override fun onHomePressed(): Boolean {
                binding.drawerLayout.openDrawer(GravityCompat.START)
                return true
            }

            override fun close() {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }

            override fun loadError(exception: Throwable?) = reloadApp()

            override fun objectNotFound() = openEmptyStatePage(pageComponent)
        }

        return pageComponent.newDashboardPage().apply {
            this.callback = callback
            this.isFromSsoMfa = this@WorkAppActivity.isFromSsoMfa
            this.authTypeSsoMfa = this@WorkAppActivity.authTypeSsoMfa?.name
        }
    }

    /**
     * Load failures reload the app, and a missing sheet shows the empty page. Toolbar installs get
     * the work app style, and close finishes the activity. Search opens SearchActivity scoped to
     * the last entry of the sheet's locator, with the page's manifest, page and persona.
     */
    @Suppress("LongMethod")
    private fun createSheetPage(pageComponent: WorkAppPageComponent): WorkAppPage {
        val workAppPage = pageComponent.newSheetPage()
        val callback = object : WorkAppGridController.Callback {
            override fun loadFailure(ex: Throwable) {
                reloadApp()
            }

            override fun objectNotFound() {
                openEmptyStatePage(pageComponent)
            }

            override fun setSupportActionBar(toolbar: Toolbar) {
                this@WorkAppActivity.setSupportActionBar(toolbar)
                applyToolbarStyle(toolbar)
            }

            override fun isPopupWindowActive(): Boolean {
                return this@WorkAppActivity.isPopupWindowActive()
            }

            override fun close() {
                finish()
            }

            override fun triggerDrawerOpen() {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }

            override fun triggerSearch(query: String, viewId: Long?) {
                startActivity(
                    SearchActivity.getStartIntentForWorkApps(
                        activity,
                        workAppPage.sheet.locator.last,
                        query,
                        workAppPage.manifest,
                        workAppPage.page,
                        workAppPage.persona,
                        isPreview = `object`.isPreview
                    )
                )
            }

            // Removes the deep-link extras from the intent, so later reads of the intent no longer
            // see them.
            override fun onGridRefreshSuccess() {
                clearPageSpecificOptions()
            }
        }

        workAppPage.callback = callback
        workAppPage.isFromSsoMfa = isFromSsoMfa
        workAppPage.authTypeSsoMfa = authTypeSsoMfa?.name

        return workAppPage
    }

    /**
     * Same callbacks as the sheet page, but the SSO/MFA values are not passed to the page.
     */
    private fun createListActionViewPage(pageComponent: WorkAppPageComponent): WorkAppPage {
        val workAppPage = pageComponent.newListActionViewPage()
        val callback = object : WorkAppGridController.Callback {
            override fun loadFailure(ex: Throwable) {
                reloadApp()
            }

            override fun objectNotFound() {
                openEmptyStatePage(pageComponent)
            }

            override fun setSupportActionBar(toolbar: Toolbar) {
                this@WorkAppActivity.setSupportActionBar(toolbar)
                applyToolbarStyle(toolbar)
            }

            override fun isPopupWindowActive(): Boolean {
                return this@WorkAppActivity.isPopupWindowActive()
            }

            override fun close() {
                finish()
            }

            override fun triggerDrawerOpen() {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }

            override fun triggerSearch(query: String, viewId: Long?) {
                startActivity(
                    SearchActivity.getStartIntentForWorkApps(
                        activity,
                        workAppPage.sheet.locator.last,
                        query,
                        workAppPage.manifest,
                        workAppPage.page,
                        workAppPage.persona,
                        isPreview = `object`.isPreview
                    )
                )
            }

            override fun onGridRefreshSuccess() {
                clearPageSpecificOptions()
            }
        }

        workAppPage.callback = callback

        return workAppPage
    }

    /**
     * Same callbacks as the sheet page, with search scoped to the report's locator instead of a
     * sheet's.
     */
    private fun createReportPage(pageComponent: WorkAppPageComponent): WorkAppPage {
        val workAppPage = pageComponent.newReportPage()
        val callback = object : WorkAppGridController.Callback {
            override fun loadFailure(ex: Throwable) {
                reloadApp()
            }

            override fun objectNotFound() {
                openEmptyStatePage(pageComponent)
            }

            override fun setSupportActionBar(toolbar: Toolbar) {
                this@WorkAppActivity.setSupportActionBar(toolbar)
                applyToolbarStyle(toolbar)
            }

            override fun isPopupWindowActive(): Boolean {
                return this@WorkAppActivity.isPopupWindowActive()
            }

            override fun close() {
                finish()
            }

            override fun triggerDrawerOpen() {
                binding.drawerLayout.openDrawer(GravityCompat.START)
            }

            override fun triggerSearch(query: String, viewId: Long?) {
                startActivity(
                    SearchActivity.getStartIntentForWorkApps(
                        activity,
                        workAppPage.report.locator.last,
                        query,
                        workAppPage.manifest,
                        workAppPage.page,
                        workAppPage.persona,
                        isPreview = `object`.isPreview
                    )
                )
            }

            override fun onGridRefreshSuccess() {
                clearPageSpecificOptions()
            }
        }

        workAppPage.callback = callback
        workAppPage.isFromSsoMfa = isFromSsoMfa
        workAppPage.authTypeSsoMfa = authTypeSsoMfa?.name
        return workAppPage
    }

    private fun createUnsupportedPage(pageComponent: WorkAppPageComponent): WorkAppPage {
        return pageComponent.newUnsupportedPage()
    }

    private fun openEmptyStatePage(pageComponent: WorkAppPageComponent) {
        // The empty page is shown through the switcher and presenter like any other page.
        pageComponent.newEmptyPage().show(viewControllerSwitcher, viewPresenter)
    }

    /**
     * Reloads with only the app id and preview flag, passing no persona, page or role id.
     */
    private fun reloadApp() {
        loadApp(
            viewModel = viewModel,
            appId = `object`.directId,
            preview = `object`.isPreview
        )
    }

    private fun createWebViewPage(pageComponent: WorkAppPageComponent): WorkAppPage {
        return pageComponent.newWorkAppWebContentPage()
    }

    private fun createWebFormPage(pageComponent: WorkAppPageComponent): WorkAppPage {
        return pageComponent.newWorkAppWebFormPage()
    }

    private fun openWebFormPage(pageComponent: WorkAppPageComponent) {
        // Used when the native form reports it is unsupported; the new web form page is shown
        // through the switcher.
        createWebFormPage(pageComponent).apply {
            show(viewControllerSwitcher, viewPresenter)
        }
    }

    /**
     * Runs in a coroutine because building the shortcut info is suspend. If a pinned shortcut
     * already has the app id, only a "done" toast shows; otherwise the system is asked to pin a
     * new shortcut. Nothing happens without a shortcut manager.
     */
    private fun addShortcut() {
        launch {
            val shortcutId = viewModel.appId
            shortcutManager?.let { shortcutManager ->
                if (shortcutManager.pinnedShortcuts.any { it.id == shortcutId }) {
                    Toast.makeText(this@WorkAppActivity, R.string.done, Toast.LENGTH_SHORT).show()
                } else {
                    shortcutManager.requestPinShortcut(initShortcutInfo(shortcutId), null)
                }
            }
        }
    }

    /**
     * Refreshes the label and icon only of an already pinned shortcut; an app with no pinned
     * shortcut is left alone.
     */
    private fun updateShortcut() {
        launch {
            val shortcutId = viewModel.appId
            shortcutManager?.let { shortcutManager ->
                if (shortcutManager.pinnedShortcuts.none { it.id == shortcutId }) {
                    return@launch
                }

                initShortcutInfo(shortcutId).let {
                    shortcutManager.updateShortcuts(listOf(it))
                }
            }
        }
    }

    /**
     * The icon loads on the IO dispatcher through a blocking Glide get. No brand icon, or a
     * reported load failure, gives a shortcut without an icon. appId and the drawer state title
     * must be set, or the !! throws. The shortcut's intent views the work app URI built from
     * appId.
     */
    private suspend fun initShortcutInfo(shortCutId: String?): ShortcutInfo {
        val icon = withContext(Dispatchers.IO) {
            when (viewModel.brand?.appIcon) {
                null -> null
                else -> try {
                    GlideApp.with(this@WorkAppActivity)
                        .asBitmap()
                        .load(viewModel.brand!!.appIcon)
                        .submit()
                        .get()
                        ?.let { Icon.createWithBitmap(it) }
                } catch (t: Throwable) {
                    MetricsReporter.getInstance().reportException(t, "error while loading app logo")
                    null
                }
            }
        }

        val uri = UriUtil.buildWorkAppUri(viewModel.appId!!)

        return ShortcutInfo.Builder(this, shortCutId)
            .setIntent(
                Intent(
                    Intent.ACTION_VIEW,
                    uri
                )
            )
            .setShortLabel(viewModel.drawerStateLiveData.value?.title!!)
            .run { icon?.let { setIcon(it) } ?: this }
            .build()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        viewControllerSwitcher.onConfigurationChanged(newConfig)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The switcher sees results before the base class.
        viewControllerSwitcher.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Checked because onCreate may return before assigning the switcher. clearAll receives
        // true when the activity is destroyed without finishing. On a real finish, the session's
        // work app grid and dashboard caches are also emptied.
        if (::viewControllerSwitcher.isInitialized) {
            val isActuallyFinishing = isFinishing
            viewControllerSwitcher.clearAll(!isActuallyFinishing)

            if (isActuallyFinishing) {
                session.putGridInWorkAppCache(null)
                session.putDashboardInWorkAppCache(null)
            }
        }

        super.onDestroy()
    }

    override fun reportMetricsScreen() {
        // do nothing
    }

    companion object {

        /**
         * Bundle key for the flag written in onSaveInstanceState and read by createPage.
         */
        private const val STATE_WEB_FORM_NEEDED = "web_form_needed"

        fun startActivity(context: Context, locator: Locator<WorkAppDataObject>) {
            context.startActivity(getStartIntent(context, locator))
        }

        fun startActivityForUrl(activity: Activity, locator: Locator<WorkAppDataObject>, url: String) {
            activity.startActivity(getStartIntentForUrl(activity, locator, url))
        }

        fun getIntentForPage(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long,
            personaId: String?
        ): Intent {
            // The persona id is stored under workApp_role_id, the extra that getRoleIdFromIntent
            // reads.
            return getStartIntent(context, locator, pageContentId).apply {
                putExtra("workApp_role_id", personaId)
            }
        }

        fun getIntentForSheetPageAndSummaryField(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long,
            summaryFieldId: Long
        ) = getStartIntentWithSummaryField(context, locator, pageContentId, summaryFieldId)

        fun getIntentForSheetPageAndSelectedRow(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long,
            rowId: Long
        ) = getStartIntentWithRow(context, locator, pageContentId, rowId)

        fun getIntentForGridWithCommentThread(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long,
            discussionId: Long
        ) = getStartIntentWithCommentThread(context, locator, pageContentId, discussionId)

        fun getIntentForGridWithAttachment(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long,
            attachmentId: Long
        ) = getStartIntentWithAttachment(context, locator, pageContentId, attachmentId)

        fun getStartIntentForPersona(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            personaId: String?
        ): Intent {
            return getStartIntent(context, locator).apply {
                putExtra("workApp_role_id", personaId)
            }
        }

        fun getStartIntentForProject(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            originPersonaId: String?
        ): Intent {
            // Records the persona of the portfolio app that opened this project;
            // handleNavigateBackToPortfolio reads it to go back.
            return getStartIntent(context, locator)
                .apply { putExtra("origin_portfolio_external_persona_id", originPersonaId) }
        }

        fun getStartIntentWithSummaryField(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long,
            summaryFieldId: Long
        ): Intent {
            return getStartIntent(context, locator, pageContentId).apply {
                putExtra("summary_field_id", summaryFieldId)
            }
        }

        fun getStartIntentWithRow(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long,
            rowId: Long
        ): Intent {
            return getStartIntent(context, locator, pageContentId).apply {
                putExtra("row_id", rowId)
            }
        }

        fun getStartIntentWithCommentThread(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long,
            discussionId: Long
        ): Intent {
            return getStartIntent(context, locator, pageContentId).apply {
                putExtra("discussion_id", discussionId)
            }
        }

        fun getStartIntentWithAttachment(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long,
            attachmentId: Long
        ): Intent {
            return getStartIntent(context, locator, pageContentId).apply {
                putExtra("attachment_id", attachmentId)
            }
        }

        fun getStartIntentForUrl(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            url: String
        ): Intent {
            val uri = Uri.parse(url)

            // Only ids greater than 0 and non-empty role and origin values are copied from the
            // URL. For example, a URL whose row id is 5 and comment id is 0 yields row_id 5 and no
            // comment_id. An origin of "local" later makes isLocalNotification true, which keeps
            // the comment extras.
            val intent = getStartIntent(context, locator)

            val pageExternalId = UriUtil.getWorkAppPageExternalId(uri)
            val rowId = UriUtil.getRowId(uri)
            val commentId = UriUtil.getCommentId(uri)
            val discussionId = UriUtil.getDiscussionId(uri)
            val roleId = UriUtil.getWorkAppRoleId(uri)
            val origin = UriUtil.getNotificationOrigin(uri)

            pageExternalId?.let {
                intent.putExtra("page_direct_id", it)
            }
            if (rowId > 0) {
                intent.putExtra("row_id", rowId)
            }
            if (commentId > 0) {
                intent.putExtra("comment_id", commentId)
            }
            if (discussionId > 0) {
                intent.putExtra("discussion_id", discussionId)
            }

            if (!roleId.isNullOrEmpty()) {
                intent.putExtra("workApp_role_id", roleId)
            }

            if (!origin.isNullOrEmpty()) {
                intent.putExtra("origin", origin)
            }

            return intent
        }

        fun getStartIntent(
            context: Context,
            locator: Locator<WorkAppDataObject>,
            pageContentId: Long? = null
        ): Intent {
            return Intent(context, WorkAppActivity::class.java).apply {
                fillIntent(this, locator)
                // The assignment replaces any flags fillIntent may have set, leaving
                // FLAG_ACTIVITY_CLEAR_TOP alone. A null pageContentId adds no page_content_id
                // extra, which onCreate reads as no page.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                pageContentId?.let { putExtra("page_content_id", it) }
            }
        }

        /**
         * Drawer options are set once before loading, with no manifest, and again with the loaded
         * manifest. Named, non-preview apps that aren't portfolio projects are added as a local
         * home item and recorded in recents. An exception from viewModel.loadApp skips the rest
         * and reaches the caller's catch.
         */
        @Suppress("LongParameterList")
        private suspend fun loadApp(
            homeRepository: HomeRepository,
            recentsRepository: RecentsRepository,
            binding: ActivityWorkappBinding,
            isRequestPinShortcutSupported: Boolean,
            viewModel: WorkAppViewModel,
            appId: String,
            preview: Boolean,
            personaId: Long?,
            pageContentId: Long?,
            pageExternalId: String?,
            roleId: String?
        ) {
            binding.workappDrawer.setOptionsVisibility(isRequestPinShortcutSupported)

            val manifest = viewModel.loadApp(
                appId = appId,
                personaId = personaId,
                pageContentId = pageContentId,
                preview = preview,
                pageExternalId = pageExternalId,
                roleId = roleId
            )

            if (!preview && !manifest.isPortfolioWorkAppProject()) {
                manifest.name?.let {
                    val id = CytefenItemId(appId, CytefenItemType.WORKAPP)
                    homeRepository.createLocalItem(id, it, null)
                    recentsRepository.recordAccess(id)
                }
            }

            binding.workappDrawer.setOptionsVisibility(isRequestPinShortcutSupported, manifest)
        }

        private fun WorkappDrawerBinding.setOptionsVisibility(
            isRequestPinShortcutSupported: Boolean,
            manifest: WorkAppData.Manifest? = null,
        ) {
            // With pin support and a non-portfolio manifest, add-to-home shows and go-to-portfolio
            // hides. A portfolio project manifest hides add-to-home and shows go-to-portfolio.
            // With no manifest yet, only pin support decides add-to-home.
            addToHomeGroup.isVisible =
                isRequestPinShortcutSupported && manifest?.isPortfolioWorkAppProject() != true
            goToPortfolioGroup.isVisible = (manifest?.isPortfolioWorkAppProject() == true)
        }
    }

    /**
     * An implementation of [ViewControllerHost] that supports more than one action bar.  The
     * active controller's action bar is updated when [invalidateActionBar] is called.
     */
    private inner class ViewHostImpl(defaultHost: ViewControllerHost) : ViewControllerHost by defaultHost {
        override fun invalidateActionBar() {
            // A null action bar state from the switcher leaves the bar untouched. Otherwise the
            // bar is rebuilt from that state, and top-level controllers get the drawer icon in
            // place of the up arrow.
            viewControllerSwitcher.onActionBarUpdate()?.let { actionBarState ->
                supportActionBar?.let { actionBar ->
                    actionBar.initFromState(this@WorkAppActivity, actionBarState)

                    viewControllerSwitcher.activeController?.let { activeController ->
                        if (activeController.isTop()) {
                            supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_dehaze_black_24dp)
                        }
                    }
                }
            }
        }
    }
}
