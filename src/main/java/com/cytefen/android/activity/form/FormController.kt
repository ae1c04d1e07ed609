/*
 * Runs a native form screen end to end: it fetches the form data on the IO dispatcher, builds a
 * FormDefinition on the main thread, then shows either a fields controller or a confirmation page
 * as the single child of a ViewControllerSwitcherBase. It also styles the toolbar, header and
 * status bar from the definition. Submission goes one of two ways: with async forms enabled it
 * enqueues the submission in the repository, otherwise it posts the legacy request and follows the
 * server's confirmation. Several members share state: values, formDefinition, the confirmation
 * flag and text, and pending restore and activity-result data. onCreate must run before createView
 * and onStart, because most delegating calls dereference the switcher that onCreate creates and
 * onDestroy clears.
 */
package com.cytefen.android.activity.form

import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ShareCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.MenuItemCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.snackbar.Snackbar
import com.cytefen.android.R
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.workapp.WorkAppsTopLevelController
import com.cytefen.android.apiclientprovider.newMoshi
import com.cytefen.android.apiclientprovider.dto.FormData
import com.cytefen.android.apiclientprovider.dto.FormSubmitField
import com.cytefen.android.apiclientprovider.dto.FormSubmitResponse
import com.cytefen.android.databinding.ControllerNativeFormParentBinding
import com.cytefen.android.domain.form.GetFormDataUseCase
import com.cytefen.android.forms.definition.FormDataFieldDefinition
import com.cytefen.android.forms.definition.FormDefinition
import com.cytefen.android.forms.definition.FormDefinitionResources
import com.cytefen.android.forms.definition.toFormDefinition
import com.cytefen.android.forms.values.FormValues
import com.cytefen.android.forms.values.toRepositoryAttachmentList
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.glide.GlideApp
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.legacymvc.ViewControllerWithExtras
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.ViewControllerWithPermissions
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.BitmapCache
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.framework.util.ErrorUtil
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.metrics.firebase.AttachmentCount
import com.cytefen.android.metrics.firebase.FailureReason
import com.cytefen.android.metrics.firebase.FirebaseReporter
import com.cytefen.android.metrics.firebase.IncludesAttachments
import com.cytefen.android.metrics.firebase.IncludesBgImage
import com.cytefen.android.metrics.firebase.LoadResult
import com.cytefen.android.metrics.firebase.SubmitDestination
import com.cytefen.android.metrics.firebase.SubmitResult
import com.cytefen.android.metrics.firebase.UILabel
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.forms.FormDraftData
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.forms.RecoveryInfo
import com.cytefen.android.util.StringUtil
import com.cytefen.android.util.UriUtil
import com.cytefen.android.ux.ChoiceBottomSheetDialogFragment
import com.cytefen.android.ux.ChoiceBottomSheetItem
import com.cytefen.android.ux.ChoiceBottomSheetViewModel
import com.cytefen.android.ux.SimpleChoiceBottomSheetItem
import com.cytefen.android.ux.ToggleChoiceBottomSheetItem
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import java.net.ConnectException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Global form controller, holds the toolbar, delegates some controller calls.
 */
@Suppress("TooManyFunctions", "LongParameterList")
class FormController(
    private val accountInfoRepository: AccountInfoRepository,
    private val formFieldsControllerFactory: FormFieldsControllerFactory,
    private val formsRepository: FormsRepository,
    private val metricsProvider: MetricsProvider,
    private val networkStatusProvider: NetworkStatusProvider,
    private val sessionIntentProvider: SessionIntentProvider,
    private val getFormData: GetFormDataUseCase,
    private val publishKey: String,
    private val queryString: String?,
    private val externalOrigin: Boolean,
    savedState: Bundle?,
    private val isInsideOfWorkApp: Boolean,
    private val _listener: Listener,
) : ViewController,
    WorkAppsTopLevelController,
    ViewControllerWithExtras,
    ViewControllerWithPermissions,
    PersistentViewController,
    ViewControllerWithMenu,
    WithActionBarController,
    LifecycleEventObserver,
    CoroutineScope by MainScope() {

    /**
     * Callbacks to the hosting screen for outcomes this controller cannot handle itself, such as
     * closing, going offline, redirecting, an unsupported form and changes to offline
     * availability. shouldHideToolbarOnConfirmation is asked each time a confirmation page starts,
     * to decide whether the app bar stays expanded.
     */
    interface Listener {
        fun close(resourceUnavailable: Boolean)
        fun onApiNotImplementedError()
        fun onFormExpired(publishKey: String)
        fun onRedirect()
        fun onDeviceOffline()
        fun onFormLoaded(title: String?)
        fun onFormIsNotSupported()
        fun onFormIsNotSupportedForOffline()
        fun shouldHideToolbarOnConfirmation(): Boolean
        fun setFormOfflineAvailableIfNotAlready()
        fun setFormOfflineAvailable(availableOffline: Boolean)
    }

    /**
     * Set in onCreate by casting the owner, so an owner that is not a SessionActivity fails there
     * with a ClassCastException.
     */
    private lateinit var ownerActivity: SessionActivity
    /**
     * Both styling flags copy isInsideOfWorkApp. When it is true, initToolbar stops before the
     * navigation click, background and tint setup, and initStatusBar returns without touching the
     * window.
     */
    val shouldUseWorkAppsStylingForToolbar: Boolean = isInsideOfWorkApp
    val shouldUseWorkAppsStylingForStatusBar: Boolean = isInsideOfWorkApp

    /**
     * Assigned in createView. Any earlier access, including the allowFullToolbarCollapse setter,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: ControllerNativeFormParentBinding

    /**
     * Kept so updateAppBarCollapseListener can detach the previous listener before adding a new
     * one. Without that, every reload would stack another offset listener on the app bar.
     */
    private var appBarOffsetChangedListener: AppBarLayout.OnOffsetChangedListener? = null

    /**
     * Stays null until setupUI builds it on the main thread. Until then the options menu handles
     * nothing and onPrepareOptionsMenu skips tinting.
     */
    private var formDefinition: FormDefinition? = null
    private lateinit var host: ViewControllerHost

    /**
     * Non-null only between onCreate and onDestroy. controllerSwitcher asserts non-null, so any
     * delegating call outside that window throws NullPointerException.
     */
    private var viewControllerSwitcher: ViewControllerSwitcherBase? = null
    private val controllerSwitcher get() = viewControllerSwitcher!!

    /**
     * Child state taken from the restored bundle. The first startController hands it to the new
     * child and clears it, so later children start without it.
     */
    private var pendingRestoreBundle: Bundle? = null
    /**
     * Holds the most recent activity result that arrived while no child existed. setupUI delivers
     * it once a child is installed, and reload drops it.
     */
    private var pendingActivityResult: PendingActivityResult? = null
    /**
     * The app bar height captured on the first hideActionBar. showActionBar does nothing until
     * this has been recorded.
     */
    private var appBarLayoutHeightDefault: Int? = null
    /**
     * Obtained in onCreate under key 0 and released under the same key in onDestroy. startForm
     * asserts it is non-null.
     */
    private var bitmapCache: BitmapCache? = null
    /**
     * The text shown on the confirmation page, or passed to the next fields controller after a
     * reload confirmation. It is saved and restored with the instance state.
     */
    private var _confirmationText: String? = null
    /**
     * When true, setupUI shows the confirmation page instead of the form and reads
     * _confirmationText with a non-null assertion. startConfirmationPage sets both values
     * together.
     */
    private var _confirmationPage: Boolean = savedState?.getBoolean(KEY_CONFIRMATION_PAGE) ?: false
    /**
     * Set when an async submission is queued with no connectivity. startForm passes it to the
     * fields controller that the following reload creates.
     */
    private var showOfflineMessage: Boolean = false

    /**
     * The live answers of the current form, taken from the definition's starting values in
     * setupUI. Drafts are saved from it only while it is dirty and not yet submitted.
     */
    private var values: FormValues? = null
    /**
     * The setter forwards the flag to the collapsing layout's ensureHides. The offset listener
     * also reads it to decide whether the collapsed title and pinned mode apply.
     */
    var allowFullToolbarCollapse: Boolean = false
        set(value) {
            binding.mainAppbar.mainCollapsing.ensureHides = value
            field = value
        }
    /**
     * Keeps the app bar visible while showLoadingState(true) hides the content.
     */
    var showActionBarWhenLoading: Boolean = false

    /**
     * Passed back into GetFormDataUseCase on every load and replaced by whatever that call
     * returns, so each reload sees the previous result.
     */
    private var previousFormData: FormData? = null

    /**
     * Snapshot of an onActivityResult call that is replayed to the child once one exists.
     */
    private data class PendingActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)

    @JvmField
    var userSettingsProvider: UserSettingsProvider? = null

    /**
     * The load trace starts only on a fresh creation, not after a restore. setupUI stops it
     * directly when the form has no background image; otherwise the Glide listener in
     * loadBackgroundImage stops it.
     */
    init {
        if (savedState == null) FirebaseReporter.startTrace(UILabel.FORM_LOAD_UI_AVAILABLE)
    }

    /**
     * Input, configuration and permission callbacks all pass straight to the switcher, which
     * forwards them to the current child controller.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        controllerSwitcher.onKeyDown(keyCode, event)

    override fun dispatchTouchEvent(event: MotionEvent): Boolean =
        controllerSwitcher.dispatchTouchEvent(event)

    override fun onConfigurationChanged(newConfig: Configuration) {
        controllerSwitcher.onConfigurationChanged(newConfig)
    }

    override fun onPermissionsGranted(permission: PermissionDescriptor, requestInfo: Bundle?): Boolean =
        controllerSwitcher.onPermissionsGranted(permission, requestInfo)

    override fun onPermissionsDenied(permission: PermissionDescriptor, requestInfo: Bundle?) {
        controllerSwitcher.onPermissionsDenied(permission, requestInfo)
    }

    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        controllerSwitcher.onPermissionsTooManyRequests(permission, requestInfo)
    }

    /**
     * Saves the confirmation flag and text. The child's own state is nested under
     * KEY_CONTROLLER_STATE only when the child implements PersistentViewController.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(KEY_CONFIRMATION_PAGE, _confirmationPage)
        outState.putString(KEY_CONFIRMATION_TEXT, _confirmationText)
        (controllerSwitcher.controller as? PersistentViewController)?.let {
            val state = Bundle()
            it.onSaveInstanceState(state)
            outState.putBundle(KEY_CONTROLLER_STATE, state)
        }
    }

    /**
     * The child bundle is parked rather than applied, because no child exists yet. startController
     * consumes it when setupUI installs the first child.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        pendingRestoreBundle = savedInstanceState.getBundle(KEY_CONTROLLER_STATE)
        _confirmationText = savedInstanceState.getString(KEY_CONFIRMATION_TEXT)
        _confirmationPage = savedInstanceState.getBoolean(KEY_CONFIRMATION_PAGE)
    }

    /**
     * A fixed id, so the host stores and finds this controller's state under the same key on every
     * creation.
     */
    override fun getPersistenceId(): String? = "form_controller"

    /**
     * A non-null draftCreatedAt means the definition was built from saved draft data, so the draft
     * screen is reported instead of the plain form screen. onStart calls this only after a
     * successful load.
     */
    override fun reportMetricsScreen() {
        if (formDefinition?.draftCreatedAt != null) {
            metricsProvider.reportScreen(MetricsScreen.NATIVE_FORMS_DRAFT_FORM)
        } else {
            metricsProvider.reportScreen(MetricsScreen.NATIVE_FORMS_FORM)
        }
    }

    /**
     * Must run before createView and onStart. It creates the switcher, the bitmap cache and the
     * lifecycle observer that saves drafts on pause.
     */
    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        ownerActivity = owner as SessionActivity
        this.host = host
        val resMgr = ownerActivity.session
        bitmapCache = BitmapCacheRepository.obtainBitmapCache(resMgr, ownerActivity.resources.displayMetrics, 0)
        viewControllerSwitcher = ViewControllerSwitcherBase(owner, host)
        ownerActivity.lifecycle.addObserver(this)
    }

    /**
     * Registers the inflated toolbar as the activity's support action bar, which is what menu
     * inflation and onPrepareOptionsMenu then act on.
     */
    override fun createView(parent: ViewGroup): View {
        binding = ControllerNativeFormParentBinding.inflate(LayoutInflater.from(parent.context))
        ownerActivity.setSupportActionBar(binding.mainAppbar.mainToolbar)
        return binding.root
    }

    /**
     * Shows the progress bar, then loads on the IO dispatcher inside this controller's MainScope.
     * Any exception hides the loading state and goes to DefaultErrorHandler on the main thread,
     * and the screen metric is skipped. reload() also calls this to fetch the form again.
     */
    override fun onStart() {
        showLoadingState(true)
        launch(Dispatchers.IO) {
            try {
                loadFormData()
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    showLoadingState(false)
                    DefaultErrorHandler(ownerActivity).onError(e, null)
                }

                return@launch
            }
            reportMetricsScreen()
        }
    }

    /**
     * The use case receives the previous result and two callbacks: one to make the form available
     * offline if it is not already, and setupUI to build the screen. Its return value is stored
     * for the next load.
     */
    @Throws(ConnectException::class)
    internal suspend fun loadFormData() {
        previousFormData = getFormData(
            previousFormData = previousFormData,
            publishKey = publishKey,
            queryString = queryString,
            externalOrigin = externalOrigin,
            ensureOfflineCallback = _listener::setFormOfflineAvailableIfNotAlready,
            setupUICallback = ::setupUI
        )
    }

    /**
     * Does all its work on the main thread. An unsupported feature level goes to
     * onFormUnsupportedError. Otherwise it loads the header resources, reports the load, builds
     * the definition from the form and any draft, installs the confirmation page or the form,
     * styles the toolbar and status bar, replays a pending activity result and starts the
     * background image.
     */
    internal suspend fun setupUI(form: FormData, result: FormDraftData?) {
        withContext(Dispatchers.Main) {
            if (formsRepository.isFeatureLevelSupported(form)) {
                val resources =
                    FormDefinitionResources.Loader.load(binding.mainAppbar.mainCollapsing, form.theme.style?.logo?.image)

                showLoadingState(false)
                _listener.onFormLoaded(form.name)
                val backgroundImageUrl = form.theme.style?.background?.image

                // result is the draft data, which can be null. A non-null draft is what gives the
                // definition a draftCreatedAt and triggers the draft-open metric below.
                formDefinition = form.toFormDefinition(resources, result)

                when {
                    // A restored or pending confirmation page wins over the form. Because of this,
                    // a reload after a message confirmation still shows the confirmation, not an
                    // empty form.
                    _confirmationPage -> startConfirmationPage(_confirmationText!!)
                    else -> {
                        // With no background image the load trace ends here as a success.
                        // Otherwise it stays open until Glide reports success or failure in
                        // loadBackgroundImage.
                        if (backgroundImageUrl.isNullOrEmpty()) {
                            FirebaseReporter.addAttribute(UILabel.FORM_LOAD_UI_AVAILABLE, LoadResult.SUCCEEDED)
                            FirebaseReporter.addAttribute(UILabel.FORM_LOAD_UI_AVAILABLE, IncludesBgImage.NO)
                            FirebaseReporter.stopTrace(UILabel.FORM_LOAD_UI_AVAILABLE)
                        }

                        // Ends any async submit trace still open, for example after a reload
                        // confirmation brought the form back. It returns early when async forms
                        // are disabled.
                        stopAsyncSubmitFirebaseTrace(success = true)

                        // values and the child created by startForm both come from
                        // formDefinition.startingValues. Draft saving and submission read values.
                        values = formDefinition!!.startingValues
                        startForm(formDefinition!!)
                        if (result != null) {
                            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_DRAFT_OPEN))
                        }
                    }
                }
                initToolbar(formDefinition!!)
                initStatusBar(formDefinition!!)
                // A result that arrived before any child existed is delivered only now that one is
                // installed. It is cleared afterwards so it cannot be replayed twice.
                if (isControllerInitialized) {
                    pendingActivityResult?.run {
                        controllerSwitcher.onActivityResult(requestCode, resultCode, data)
                    }
                    pendingActivityResult = null
                }
                if (backgroundImageUrl?.isNotEmpty() == true) {
                    loadBackgroundImage(backgroundImageUrl)
                }
                // Asks the host to refresh the action bar now that the definition, menu colours
                // and child are in place.
                host.invalidateActionBar()
            } else withContext(Dispatchers.Main) { onFormUnsupportedError() }
        }
    }

    /**
     * Goes straight to the listener. setupUI calls it when the repository rejects the form's
     * feature level.
     */
    fun onFormUnsupportedError() {
        _listener.onFormIsNotSupported()
    }

    /**
     * The order matters. The observer is removed and coroutines are cancelled first, then the
     * draft is saved, then children are cleared, and only then is the switcher nulled and the
     * bitmap cache released. The draft save here runs even when the activity is finishing, unlike
     * the ON_PAUSE path.
     */
    override fun onDestroy(isResumable: Boolean) {
        ownerActivity.lifecycle.removeObserver(this)
        cancel()
        saveFormDraftData()
        controllerSwitcher.clearAll()
        viewControllerSwitcher = null
        bitmapCache?.let {
            BitmapCacheRepository.releaseBitmapCache(0)
            bitmapCache = null
        }
    }

    /**
     * Only one result is buffered: a second result arriving before the child exists replaces the
     * first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (isControllerInitialized) {
            controllerSwitcher.onActivityResult(requestCode, resultCode, data)
        } else {
            // Without a child, the result is kept so that setupUI can hand it to the child
            // created by a load still in progress.
            pendingActivityResult = PendingActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Returns whatever the child decides. The toolbar's navigation click closes the screen through
     * the listener when this returns false.
     */
    override fun onBackPressed(): Boolean = controllerSwitcher.onBackPressed()

    /**
     * Returns null when there is no child or the child returns no state. A visible state restores
     * the saved app bar height; a hidden state collapses the app bar to zero height.
     */
    override fun onActionBarUpdate(): ActionBarState? {
        if (controllerSwitcher.controller != null) {
            val state = controllerSwitcher.onActionBarUpdate() ?: return null
            if (state.isVisible) showActionBar() else hideActionBar()
            return state
        }
        return null
    }

    /**
     * The overflow menu is inflated only outside a work app. The method returns true either way,
     * so the menu is still shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (!isInsideOfWorkApp) {
            ownerActivity.menuInflater.inflate(R.menu.native_form_controller, menu)
        }
        return true
    }

    /**
     * Tints every menu icon and the overflow icon with the header title colour, but only once a
     * definition exists. Before that the default colours remain.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        formDefinition?.let {
            changeColorForIcons(menu, it.headerTitleFontColor)
            toolbar.overflowIcon?.let { icon ->
                DrawableCompat.setTint(icon, it.headerTitleFontColor)
            }
        }
        return true
    }

    /**
     * Only the overflow item is handled, and only after the form has loaded. Every other item
     * returns false so others can handle it.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when {
            formDefinition == null -> false
            item.itemId == R.id.menu_overflow -> onMenuOverflow()
            else -> false
        }
    }

    /**
     * Reached only from the bottom sheet that onOptionsItemSelected opens, which requires
     * formDefinition to be set. The subject is added only when the title is non-empty. The body
     * embeds both the title and the form URI built from publishKey and queryString.
     */
    private fun onMenuShareForm(): Boolean {
        metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_SHARE))
        val sharedFormUri = UriUtil.buildFormUri(null, publishKey, queryString)
        val formDefinition = formDefinition!!
        val intent = ShareCompat.IntentBuilder(ownerActivity)
            .setType("text/plain")
            .setChooserTitle(formDefinition.title)
            .setText(
                ownerActivity.getString(
                    R.string.send_link_body_form,
                    formDefinition.title,
                    sharedFormUri.toString()
                )
            )

        if (!formDefinition.title.isNullOrEmpty()) {
            intent.setSubject(requireNotNull(formDefinition.title).toString())
        }

        ownerActivity.startActivity(intent.createChooserIntent())
        return true
    }

    /**
     * isCurrentlyAvailable is the toggle state reported by the bottom sheet item. True removes the
     * form from offline use; false downloads it.
     */
    private fun onMenuMakeOffline(isCurrentlyAvailable: Boolean) {
        if (isCurrentlyAvailable) {
            removeFormFromOffline()
        } else {
            makeFormAvailableOffline()
        }
    }

    /**
     * Runs in MainScope. It reports offline without trying when there is no connectivity. A null
     * or false result from saveOfflineForm counts as failure. An offline-type exception is
     * reported to the listener; any other exception is only logged. The listener is told only on
     * success.
     */
    private fun makeFormAvailableOffline(): Boolean {
        launch {
            if (!networkStatusProvider.hasConnectivity) {
                _listener.onDeviceOffline()
                return@launch
            }

            val success: Boolean = try {
                true == formsRepository.saveOfflineForm(publishKey, queryString.orEmpty())
            } catch (e: Exception) {
                if (ErrorUtil.isOfflineException(e)) {
                    _listener.onDeviceOffline()
                    return@launch
                } else {
                    Logger.e(e, "Error downloading form data for offline")
                    false
                }
            }

            withContext(Dispatchers.Main) {
                if (success) {
                    _listener.setFormOfflineAvailable(true)
                }
            }
        }
        return true
    }

    /**
     * Removal is launched without waiting for it. The listener and the snackbar update straight
     * away, whatever the repository call later does.
     */
    private fun removeFormFromOffline(): Boolean {
        launch {
            formsRepository.removeOfflineForm(publishKey)
        }

        _listener.setFormOfflineAvailable(false)

        Snackbar.make(binding.container, R.string.item_successfully_made_unavailable_offline, Snackbar.LENGTH_LONG)
            .show()

        return true
    }

    /**
     * Share is always present. When offline forms are enabled for the account and the screen is
     * outside a work app, the offline toggle is inserted at index 0, giving [offline, share];
     * otherwise the list is [share]. A null availability from the repository counts as unchecked.
     */
    private suspend fun createBottomSheetViewModel(): ChoiceBottomSheetViewModel {
        val contextualMenuItems = mutableListOf<ChoiceBottomSheetItem>().apply {
            // add simple share action item
            SimpleChoiceBottomSheetItem(stringId = R.string.share, drawableId = R.drawable.ic_action_bar_share).run {
                add(this)
            }
        }

        if (accountInfoRepository.getOfflineFormsEnabled() && !isInsideOfWorkApp) {
            // add toggle make offline action item
            val isAvailableOffline = formsRepository.isFormAvailableOffline(publishKey) == true
            val stringId = R.string.bottom_sheet_action_make_available_offline2
            ToggleChoiceBottomSheetItem(
                stringId = stringId,
                drawableId = R.drawable.ic_offline_available,
                isChecked = isAvailableOffline
            ).run {
                contextualMenuItems.add(0, this)
            }
        }

        return ChoiceBottomSheetViewModel(null, ChoiceBottomSheetDialogFragment.Mode.LIST, contextualMenuItems)
    }

    /**
     * The model is built in a coroutine because it queries the repositories. The selection
     * callback looks only at the first chosen item and matches it by its string id.
     */
    private fun onMenuOverflow(): Boolean {
        launch {
            val model = createBottomSheetViewModel()
            ChoiceBottomSheetDialogFragment.newInstance(model = model) {
                // react on a click
                if (it.isNotEmpty()) {
                    when (it[0].stringId) {
                        R.string.bottom_sheet_action_make_available_offline2 ->
                            onMenuMakeOffline(it[0].isChecked)
                        R.string.share ->
                            onMenuShareForm()
                    }
                }
                true
            }.show(ownerActivity.supportFragmentManager, "bottom_sheet")
        }

        return true
    }

    /**
     * Saves the draft on every pause except when the activity is finishing. In that case onDestroy
     * saves it instead.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                if (!isActivityFinishing()) {
                    saveFormDraftData()
                }
            }
            else -> {
                // do nothing
            }
        }
    }

    private fun isActivityFinishing(): Boolean {
        return ownerActivity.isFinishing
    }

    /**
     * Does nothing when drafts are disabled for the account, values is null, nothing changed, or
     * the form was already submitted. Attachments are saved alongside the field data.
     */
    private fun saveFormDraftData() {
        if (!isFormDraftEnabled()) return
        values?.takeIf { it.dirty && !it.submitted }?.let {
            formsRepository.saveFormDraftData(
                publishKey = publishKey,
                data = it.toFormDraftDataMap(),
                attachments = it.attachments.toRepositoryAttachmentList()
            )
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_DRAFT_SAVE))
        }
    }

    private fun isFormDraftEnabled() = accountInfoRepository.getFormDraftEnabled()

    /**
     * With async forms enabled, the submission is queued in the repository inside a
     * main-dispatcher coroutine. When this is called on the main thread, that body runs after this
     * method returns, so the submitted flag and draft removal below happen first. Otherwise the
     * legacy API path runs.
     */
    internal fun handleSubmit() {
        val asyncFormsEnabled = accountInfoRepository.getAsyncFormsEnabled()
        if (asyncFormsEnabled) {
            launch {
                val recoveryInfo = createSubmissionRecoveryInfo()
                formsRepository.enqueueFormSubmission(
                    publishKey = publishKey,
                    recoveryInfo = recoveryInfo,
                    data = values!!.toFormSubmitFieldMap(formDefinition!!),
                    attachments = values!!.attachments.toRepositoryAttachmentList()
                )
                // Offline: the submission stays queued. A reload confirmation with a null message
                // produces the default confirmation text, and showOfflineMessage reaches the new
                // fields controller.
                if (!networkStatusProvider.hasConnectivity) {
                    showOfflineMessage = true
                    handleReloadConfirmation(FormSubmitResponse.Confirmation.ReloadConfirmation(null))
                } else {
                    // Online: the confirmation comes from the form definition, not from a server
                    // response, because the queued submission is sent separately.
                    when (val confirmation = formDefinition!!.postSubmissionConfirmation) {
                        is FormDefinition.Confirmation.Message -> {
                            handleMessageConfirmation(confirmation)
                        }
                        is FormDefinition.Confirmation.Reload -> {
                            handleReloadConfirmation(confirmation)
                        }
                        is FormDefinition.Confirmation.Redirect -> {
                            handleRedirectConfirmation(confirmation)
                        }
                    }
                }
            }
        } else {
            handleSubmitLegacy()
        }

        // mark form draft as submitted, this should prevent further saving of original form draft data!
        values!!.submitted = true
        // Passing submitted = true tells the repository the draft was consumed by a submission,
        // not discarded by a reset.
        formsRepository.removeFormDraftData(publishKey, submitted = values!!.submitted)

        // report form draft metrics regardless of branch for sync / async forms
        val formDraftCreatedAt = formDefinition?.draftCreatedAt
        // Elapsed time is truncated to whole hours. For example, a draft created 5,400,000 ms
        // earlier gives 1.5 h, which is reported as 1. The attachment count is reported alongside
        // it.
        formDraftCreatedAt?.let { draftCreatedAt ->
            val currentTimeInMillis = System.currentTimeMillis()
            val elapsedTimeInMillis = currentTimeInMillis - draftCreatedAt
            val elapsedTimeInHours = TimeUnit.MILLISECONDS.toHours(elapsedTimeInMillis)

            val data = mapOf(
                Label.NATIVE_FORM_DRAFT_TIME_TO_SUBMIT to elapsedTimeInHours,
                Label.NATIVE_FORM_DRAFT_NUM_ATTACHMENTS to values!!.attachments.size.toLong()
            )
            metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.NATIVE_FORMS_DRAFT_SUBMITTED, data))
        }
    }

    /**
     * Deletes the saved draft before reloading, so the fresh load builds the definition without
     * draft values.
     */
    internal fun handleFormReset() {
        formsRepository.removeFormDraftData(publishKey)
        reload()
    }

    /**
     * The definition's message, or the default text when it has none, is shown on a confirmation
     * page.
     */
    private fun handleMessageConfirmation(confirmation: FormDefinition.Confirmation.Message) {
        showLoadingState(false)
        val message = confirmation.message ?: ownerActivity.resources
            .getString(R.string.native_forms_submission_default_response)
        startConfirmationPage(message)
    }

    /**
     * Stores the text and reloads without setting _confirmationPage. setupUI therefore rebuilds
     * the form, and startForm passes the text to the new fields controller.
     */
    private fun handleReloadConfirmation(confirmation: FormDefinition.Confirmation.Reload) {
        _confirmationText = confirmation.message ?: ownerActivity.resources
            .getString(R.string.native_forms_submission_default_response)
        reload()
    }

    /**
     * The listener is told first. The view intent is started only if some activity can resolve it,
     * so an unhandled URL silently does nothing. The async submit trace is closed here as a
     * success.
     */
    private fun handleRedirectConfirmation(confirmation: FormDefinition.Confirmation.Redirect) {
        _listener.onRedirect()
        @Suppress("ImplicitDefaultIntent")
        val intent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(confirmation.redirectUrl) }
        if (intent.resolveActivity(ownerActivity.packageManager) != null) {
            ownerActivity.startActivity(intent)
        }
        stopAsyncSubmitFirebaseTrace(success = true)
    }

    /**
     * Attachment attributes depend on values. An empty list records NO; a non-empty list records
     * YES plus its size as text, for example 3 attachments give AttachmentCount("3"); null values
     * record neither.
     */
    private fun handleSubmitLegacy() {
        FirebaseReporter.startTrace(UILabel.FORM_SUBMIT_UI_AVAILABLE)
        val attachments = values?.attachments
        if (attachments?.isEmpty() == true) {
            FirebaseReporter.addAttribute(UILabel.FORM_SUBMIT_UI_AVAILABLE, IncludesAttachments.NO)
        } else if (attachments != null) {
            FirebaseReporter.addAttribute(UILabel.FORM_SUBMIT_UI_AVAILABLE, IncludesAttachments.YES)
            FirebaseReporter.addAttribute(UILabel.FORM_SUBMIT_UI_AVAILABLE, AttachmentCount(attachments.size.toString()))
        }
        launch(Dispatchers.IO) {
            val response: FormSubmitResponse
            try {
                // The cast to LegacyCloudFormValues and the non-null assertion both sit inside the
                // try. Any failure they raise goes to the same error branch as a network error.
                response = rawApiCall {
                    (values as LegacyCloudFormValues).legacySubmissionRequest(publishKey, formDefinition!!)
                }!!
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    stopAsyncSubmitFirebaseTrace(success = false)

                    // A ConnectException is shown as offline. Any other error uses the default
                    // handler with reload as its retry action. In both cases the trace is marked
                    // failed and loading is hidden.
                    when (e) {
                        is ConnectException ->
                            _listener.onDeviceOffline()
                        else ->
                            DefaultErrorHandler(ownerActivity).onError(e) { reload() }
                    }

                    FirebaseReporter.addAttribute(UILabel.FORM_SUBMIT_UI_AVAILABLE, SubmitResult.FAILED)
                    FirebaseReporter.stopTrace(UILabel.FORM_SUBMIT_UI_AVAILABLE)

                    showLoadingState(false)
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                val confirmation = response.confirmation

                stopAsyncSubmitFirebaseTrace(success = true)

                // Each server confirmation goes to the FormSubmitResponse overloads, which read
                // the message from the response instead of the definition.
                when (confirmation) {
                    is FormSubmitResponse.Confirmation.MessageConfirmation -> handleMessageConfirmation(confirmation)
                    is FormSubmitResponse.Confirmation.ReloadConfirmation -> handleReloadConfirmation(confirmation)
                    is FormSubmitResponse.Confirmation.RedirectConfirmation -> handleRedirectConfirmation(confirmation)
                }

                FirebaseReporter.addAttribute(UILabel.FORM_SUBMIT_UI_AVAILABLE, SubmitResult.SUCCEEDED)
                FirebaseReporter.stopTrace(UILabel.FORM_SUBMIT_UI_AVAILABLE)
            }
        }
    }

    /**
     * Maps every data field's key to its name, using "" for a missing name; with duplicate keys,
     * toMap keeps the last one. For example, fields (k1, "Name") and (k2, null) with one
     * attachment give k1 → "Name", k2 → "" and ATTACHMENT → the localized attachments label.
     */
    private fun createSubmissionRecoveryInfo(): RecoveryInfo {
        val formDefinition = formDefinition!!
        val formFields = formDefinition.fieldDefinitions
            .filterIsInstance<FormDataFieldDefinition>()
            .map { it.key to (it.name ?: "") }
            .toMap()
            .toMutableMap()
        if (values!!.attachments.isNotEmpty()) {
            formFields[ATTACHMENTS_FIELD_KEY] = ownerActivity.resources.getString(R.string.attachments)
        }
        return RecoveryInfo(formTitle = formDefinition.title.toString(), fieldNameMap = formFields)
    }

    private fun handleMessageConfirmation(confirmation: FormSubmitResponse.Confirmation.MessageConfirmation) {
        showLoadingState(false)

        startConfirmationPage(getConfirmationMessage(confirmation))
    }

    /**
     * Stores the response text, or the default text, then reloads. The next startForm passes that
     * text to the new fields controller.
     */
    private fun handleReloadConfirmation(confirmation: FormSubmitResponse.Confirmation.ReloadConfirmation) {
        _confirmationText = getConfirmationMessage(confirmation)

        reload()
    }

    /**
     * Clears every child and drops any buffered activity result, then runs onStart. That shows the
     * progress bar again and fetches the form with previousFormData.
     */
    fun reload() {
        showLoadingState(false)

        controllerSwitcher.clearAll()
        pendingActivityResult = null

        onStart()
    }

    /**
     * Same redirect handling as the definition overload, but it does not stop the async trace. The
     * legacy path stops that trace itself before dispatching.
     */
    private fun handleRedirectConfirmation(confirmation: FormSubmitResponse.Confirmation.RedirectConfirmation) {
        _listener.onRedirect()

        @Suppress("ImplicitDefaultIntent")
        val intent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(confirmation.redirectUrl)
        }
        if (intent.resolveActivity(ownerActivity.packageManager) != null) {
            ownerActivity.startActivity(intent)
        }
    }

    /**
     * Serializes the submit field map to JSON with Moshi, counts its UTF-8 bytes and adds 250 plus
     * every attachment's size, with an unknown size counting as 0. For example, 1,000 JSON bytes
     * and attachments of 2,000,000 and null give 2,001,250.
     */
    val totalSubmissionSize: Long
        get() {
            val type = Types.newParameterizedType(Map::class.java, String::class.java, FormSubmitField::class.java)
            val adapter: JsonAdapter<Map<String, FormSubmitField>> = newMoshi().adapter(type)
            val jsonSize = adapter.toJson(values!!.toFormSubmitFieldMap(formDefinition!!))
                .toByteArray(Charsets.UTF_8).size

            return 250L + jsonSize + values!!.attachments.sumOf { it.fileSize ?: 0L }
        }

    /**
     * Returns the response message or the default text. Any other confirmation type, including a
     * redirect, throws IllegalStateException, so callers pass only message and reload
     * confirmations.
     */
    private fun getConfirmationMessage(confirmation: FormSubmitResponse.Confirmation): String {
        return when (confirmation) {
            is FormSubmitResponse.Confirmation.MessageConfirmation ->
                confirmation.message ?: ownerActivity.resources
                    .getString(R.string.native_forms_submission_default_response)
            is FormSubmitResponse.Confirmation.ReloadConfirmation ->
                confirmation.message ?: ownerActivity.resources
                    .getString(R.string.native_forms_submission_default_response)
            else -> throw IllegalStateException()
        }
    }

    /**
     * Expands the app bar without animation unless the listener asks to hide it. It records the
     * text and flag so a restore shows the same page, replaces the child, and closes the async
     * submit trace.
     */
    private fun startConfirmationPage(text: String) {
        binding.mainAppbar.root.setExpanded(!_listener.shouldHideToolbarOnConfirmation(), false)

        _confirmationText = text
        _confirmationPage = true
        startController(FormConfirmationPageController(text))
        stopAsyncSubmitFirebaseTrace(success = true)
    }

    /**
     * Builds the fields controller from the definition's starting values. It passes any pending
     * confirmation text and the offline flag, and wires the child's callbacks back into this
     * controller.
     */
    private fun startForm(formDefinition: FormDefinition) {
        val startingValues = formDefinition.startingValues
        val collator = ownerActivity.session.collator
        startController(
            formFieldsControllerFactory.create(
                formDefinition = formDefinition,
                values = startingValues,
                formPublishKey = publishKey,
                confirmationText = _confirmationText,
                showOfflineMessage = showOfflineMessage,
                sessionIntentProvider = sessionIntentProvider,
                bitmapCache = bitmapCache!!,
                collator = collator,
                listener = object : FormFieldsController.Listener {
                    override fun close() { _listener.close(false) }
                    // Reports the tap with an online or offline label, then starts the async
                    // trace. It stops with an error alert when the estimated size exceeds the
                    // limit. Any exception while estimating goes to the default handler; only then
                    // does it show loading and submit.
                    override fun submit() {
                        MetricsEvents.makeUIAction(
                            Action.NATIVE_FORMS_SUBMIT_TAPPED,
                            when (networkStatusProvider.hasConnectivity) {
                                true -> Label.ONLINE
                                false -> Label.OFFLINE
                            }
                        ).report()
                        startAsyncSubmitFirebaseTrace()
                        try {
                            // 30 * 1024 * 1024 = 31,457,280 bytes. A submission estimated at
                            // 31,457,281 bytes or more is rejected before anything is sent.
                            if (totalSubmissionSize > 30 * 1024 * 1024) { // "30MB"
                                stopAsyncSubmitFirebaseTrace(success = false)
                                host.errorAlert(
                                    ownerActivity.getString(
                                        R.string.native_forms_submission_total_size_too_large_error
                                    ),
                                    null
                                )
                                return
                            }
                        } catch (e: Exception) {
                            stopAsyncSubmitFirebaseTrace(success = false)
                            DefaultErrorHandler(ownerActivity).onError(e, null)
                            return
                        }
                        showLoadingState(true)

                        handleSubmit()
                    }

                    // Collapses with the default animation, unlike the non-animated expand used in
                    // startConfirmationPage.
                    override fun collapseToolbar() { binding.mainAppbar.root.setExpanded(false) }
                    override fun resetForm() { handleFormReset() }

                    // Replaces the container's CoordinatorLayout behaviour, which governs how
                    // scrolling the content drives the app bar.
                    override fun setContainerScrollingBehavior(
                        behavior: AppBarLayout.ScrollingViewBehavior
                    ) {
                        (binding.container.layoutParams as CoordinatorLayout.LayoutParams).behavior = behavior
                    }
                }
            )
        )
    }

    /**
     * Runs only when async forms are enabled. The destination attribute comes from the
     * definition's confirmation type: Message, Reload or Redirect map to MESSAGE, RELOAD or URL.
     */
    private fun startAsyncSubmitFirebaseTrace() {
        if (!accountInfoRepository.getAsyncFormsEnabled()) return
        FirebaseReporter.startTrace(UILabel.ASYNC_FORM_SUBMIT_UI_AVAILABLE)

        val attr = when (formDefinition!!.postSubmissionConfirmation) {
            is FormDefinition.Confirmation.Message -> SubmitDestination.MESSAGE
            is FormDefinition.Confirmation.Reload -> SubmitDestination.RELOAD
            is FormDefinition.Confirmation.Redirect -> SubmitDestination.URL
        }

        FirebaseReporter.addAttribute(UILabel.ASYNC_FORM_SUBMIT_UI_AVAILABLE, attr)
    }

    /**
     * Also a no-op when async forms are disabled. Otherwise it records the result and stops the
     * trace that startAsyncSubmitFirebaseTrace opened.
     */
    private fun stopAsyncSubmitFirebaseTrace(success: Boolean) {
        if (!accountInfoRepository.getAsyncFormsEnabled()) return
        val attr = when (success) {
            true -> SubmitResult.SUCCEEDED
            false -> SubmitResult.FAILED
        }

        FirebaseReporter.addAttribute(UILabel.ASYNC_FORM_SUBMIT_UI_AVAILABLE, attr)
        FirebaseReporter.stopTrace(UILabel.ASYNC_FORM_SUBMIT_UI_AVAILABLE)
    }

    /**
     * False both when the switcher is gone, after onDestroy, and when it holds no child.
     */
    private val isControllerInitialized: Boolean get() = viewControllerSwitcher?.controller != null

    /**
     * Toggle progress and hide other UI
     */
    private fun showLoadingState(isLoading: Boolean) {
        // Loading shows only the progress bar. The app bar is hidden too unless
        // showActionBarWhenLoading is set; otherwise it stays visible while loading.
        binding.progressBar.isVisible = isLoading
        binding.container.isVisible = !isLoading
        binding.mainAppbar.root.isVisible = !isLoading ||
            showActionBarWhenLoading
    }

    /**
     * The child is placed in the form container and receives the restored state bundle, which may
     * be null.
     */
    private fun installChildController(childController: ViewController, childControllerState: Bundle?) {
        controllerSwitcher.addOnTop(childController, ChildContainer(binding.container), childControllerState)
    }

    private fun uninstallChildController() {
        controllerSwitcher.removeTop()
    }

    /**
     * Returns without change when the app bar has no behaviour. Otherwise it installs a callback
     * that refuses drags that start on the app bar itself.
     */
    private fun disableScrollByTouchInToolbar(appBarLayout: AppBarLayout) {
        val behavior = (appBarLayout.layoutParams as CoordinatorLayout.LayoutParams)
            .behavior as AppBarLayout.Behavior?
            ?: return
        behavior.setDragCallback(object : AppBarLayout.Behavior.DragCallback() {
            override fun canDrag(appBarLayout: AppBarLayout): Boolean {
                return false
            }
        })
    }

    /**
     * Reuses the shared dragCallback, so toggling between enabled and disabled never creates a new
     * callback object.
     */
    private fun enableScrollByTouchInToolbar(appBarLayout: AppBarLayout) {
        val behavior = (appBarLayout.layoutParams as CoordinatorLayout.LayoutParams)
            .behavior as AppBarLayout.Behavior?
            ?: return
        behavior.setDragCallback(dragCallback)
    }

    /**
     * Detects full collapse when totalScrollRange + verticalOffset == 0, for example a range of
     * 300 with an offset of -300. Unless full collapse is allowed, it then shows the form name as
     * the collapsed title and pins the toolbar. isShow starts true, so the first non-collapsed
     * offset blanks the title and switches to parallax exactly once.
     */
    private fun createAppBarOffsetChangedListener(
        formDefinition: FormDefinition,
        collapsingToolbarLayout: CollapsingToolbarLayout
    ): AppBarLayout.OnOffsetChangedListener? {
        val toolbar = binding.mainAppbar.mainToolbar
        return object : AppBarLayout.OnOffsetChangedListener {
            var isShow = true

            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                val totalScrollRange = appBarLayout.totalScrollRange
                if (!allowFullToolbarCollapse && totalScrollRange + verticalOffset == 0) {
                    if (!formDefinition.hideTitleAndDescription) {
                        collapsingToolbarLayout.title = formDefinition.name
                    }
                    changeToolbarCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PIN, toolbar)
                    isShow = true
                } else if (isShow) {
                    // The title is set to a single space while expanded, so the header views carry
                    // the text instead of the collapsing title.
                    collapsingToolbarLayout.title = " "
                    changeToolbarCollapseMode(CollapsingToolbarLayout.LayoutParams.COLLAPSE_MODE_PARALLAX, toolbar)
                    isShow = false
                }
            }

            /**
             * Changes the collapse mode and redraws. Layout is requested only when the toolbar is
             * not already in a layout pass, which this can be called from.
             */
            fun changeToolbarCollapseMode(collapseModePin: Int, toolbar: Toolbar) {
                (toolbar.layoutParams as CollapsingToolbarLayout.LayoutParams).collapseMode = collapseModePin
                toolbar.invalidate()
                if (!toolbar.isInLayout) {
                    toolbar.requestLayout()
                }
            }
        }
    }

    /**
     * Replaces the offset listener. An expandable toolbar is expanded without animation with
     * dragging enabled; otherwise it is collapsed with dragging disabled. The header texts,
     * colours and gravity follow, then the logo and the header background; toolbar navigation and
     * tint are set only outside a work app.
     */
    private fun initToolbar(formDefinition: FormDefinition) {
        updateAppBarCollapseListener(formDefinition)

        val isToolbarExpandable = formDefinition.isToolbarExpandable
        if (isToolbarExpandable) {
            binding.mainAppbar.root.setExpanded(true, false)
            setIsToolbarExpandable(true)
        } else {
            binding.mainAppbar.root.setExpanded(false)
            setIsToolbarExpandable(false)
        }

        if (formDefinition.hideTitleAndDescription) {
            binding.mainAppbar.headerTitle.visibility = View.GONE
            binding.mainAppbar.headerSubtitle.visibility = View.GONE
        } else {
            binding.mainAppbar.headerTitle.text = getTitle(formDefinition)
            if (StringUtil.isEmpty(getTitle(formDefinition))) {
                binding.mainAppbar.headerTitle.visibility = View.GONE
            } else {
                // The theme decides alignment: PLAIN and SIDEBYSIDE are left-aligned, VERTICAL is
                // centred. The subtitle below uses the same mapping.
                val gravity: Int = when (formDefinition.themeType) {
                    FormDefinition.ThemeType.PLAIN -> Gravity.LEFT
                    FormDefinition.ThemeType.VERTICAL -> Gravity.CENTER
                    FormDefinition.ThemeType.SIDEBYSIDE -> Gravity.LEFT
                }
                binding.mainAppbar.headerTitle.gravity = gravity
            }

            binding.mainAppbar.headerSubtitle.text = formDefinition.description
            if (StringUtil.isEmpty(formDefinition.description)) {
                binding.mainAppbar.headerSubtitle.visibility = View.GONE
            } else {
                val gravity: Int = when (formDefinition.themeType) {
                    FormDefinition.ThemeType.PLAIN -> Gravity.LEFT
                    FormDefinition.ThemeType.VERTICAL -> Gravity.CENTER
                    FormDefinition.ThemeType.SIDEBYSIDE -> Gravity.LEFT
                }
                binding.mainAppbar.headerSubtitle.gravity = gravity
            }

            binding.mainAppbar.headerTitle.setTextColor(formDefinition.headerTitleFontColor)
            binding.mainAppbar.headerSubtitle.setTextColor(formDefinition.headerSubtitleFontColor)
            if (formDefinition.changeHeaderSubtitleLinkColor) {
                binding.mainAppbar.headerSubtitle.setLinkTextColor(formDefinition.headerSubtitleLinkColor)
            }
            binding.mainAppbar.headerSubtitle.movementMethod = LinkMovementMethod.getInstance()

            // These assignments run after the block above, so the title ends up as
            // formDefinition.title and is hidden when that is null or empty.
            binding.mainAppbar.headerTitle.text = formDefinition.title
            binding.mainAppbar.headerTitle.setTextColor(formDefinition.headerTitleFontColor)
            if (formDefinition.title.isNullOrEmpty()) {
                binding.mainAppbar.headerTitle.visibility = View.GONE
            }
            binding.mainAppbar.headerSubtitle.text = formDefinition.description
            binding.mainAppbar.headerSubtitle.setTextColor(formDefinition.headerSubtitleFontColor)
            binding.mainAppbar.headerSubtitle.movementMethod = LinkMovementMethod.getInstance()
            if (formDefinition.description.isNullOrEmpty()) {
                binding.mainAppbar.headerSubtitle.visibility = View.GONE
            }
            if (formDefinition.changeHeaderSubtitleLinkColor) {
                binding.mainAppbar.headerSubtitle.setLinkTextColor(formDefinition.headerSubtitleLinkColor)
            }
            // Only a plain String description gets web-URL autolinking. The mask is set before the
            // text is assigned again, so links are detected on that assignment. Other CharSequence
            // descriptions keep whatever spans they already carry.
            if (formDefinition.description is String) {
                binding.mainAppbar.headerSubtitle.autoLinkMask = Linkify.WEB_URLS
                binding.mainAppbar.headerSubtitle.text = formDefinition.description
            }

            binding.mainAppbar.mainCollapsing.setCollapsedTitleTextColor(formDefinition.headerTitleFontColor)
        }

        binding.mainAppbar.headerGroup.setBackgroundColor(formDefinition.background)

        val logo = binding.mainAppbar.headerLogo
        if (hasLogo(formDefinition)) {
            logo.isVisible = true
            GlideApp.with(ownerActivity).asBitmap()
                .load(formDefinition.logoUrl)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {}

                    override fun onResourceReady(bitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // DENSITY_NONE stops the drawable from scaling the logo by screen density,
                        // so it is drawn at its pixel size.
                        bitmap.density = Bitmap.DENSITY_NONE
                        logo.setImageDrawable(BitmapDrawable(logo.resources, bitmap))
                    }
                })
            val layoutParams = logo.layoutParams as LinearLayout.LayoutParams
            // Only SIDEBYSIDE puts the logo on the left; PLAIN and VERTICAL centre it, which
            // differs from the title's PLAIN alignment.
            val gravity: Int = when (formDefinition.themeType) {
                FormDefinition.ThemeType.SIDEBYSIDE -> Gravity.LEFT
                FormDefinition.ThemeType.PLAIN, FormDefinition.ThemeType.VERTICAL -> Gravity.CENTER
            }
            layoutParams.gravity = gravity
        } else {
            logo.visibility = View.GONE
        }

        if (shouldUseWorkAppsStylingForToolbar) {
            return
        }

        binding.mainAppbar.mainToolbar.apply {
            setNavigationOnClickListener {
                // Gives the child the first chance to handle navigation, such as leaving a nested
                // page. The screen closes only when nothing consumed it.
                if (onBackPressed().not()) {
                    _listener.close(false)
                }
            }
            setBackgroundColor(formDefinition.background)

            setNavigationIconTint(formDefinition.headerTitleFontColor)
        }
    }

    /**
     * Either outcome records the load result and stops the load trace that setupUI left open.
     * Returning false lets Glide still apply its default failure or success handling to the header
     * image.
     */
    private fun loadBackgroundImage(imageUrl: String) {
        val requestListener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                FirebaseReporter.addAttribute(UILabel.FORM_LOAD_UI_AVAILABLE, LoadResult.FAILED)
                FirebaseReporter.addAttribute(UILabel.FORM_LOAD_UI_AVAILABLE, FailureReason.IMAGE_DOWNLOAD)
                FirebaseReporter.stopTrace(UILabel.FORM_LOAD_UI_AVAILABLE)
                return false
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                FirebaseReporter.addAttribute(UILabel.FORM_LOAD_UI_AVAILABLE, LoadResult.SUCCEEDED)
                FirebaseReporter.addAttribute(UILabel.FORM_LOAD_UI_AVAILABLE, IncludesBgImage.YES)
                FirebaseReporter.stopTrace(UILabel.FORM_LOAD_UI_AVAILABLE)
                return false
            }
        }
        val requestBuilder = GlideApp
            .with(ownerActivity)
            .load(imageUrl)
            .listener(requestListener)

        requestBuilder.into(binding.mainAppbar.headerBgImage)
    }

    /**
     * Only null counts as no logo. Any non-null URL makes the logo visible and starts a Glide
     * load.
     */
    private fun hasLogo(formDefinition: FormDefinition): Boolean = formDefinition.logoUrl != null

    private fun getTitle(formDefinition: FormDefinition): CharSequence? {
        return formDefinition.title
    }

    /**
     * Skipped inside a work app. The light status bar flag is only ever added, never cleared here.
     * The status bar colour comes from the definition.
     */
    private fun initStatusBar(formDefinition: FormDefinition) {
        if (shouldUseWorkAppsStylingForStatusBar) {
            return
        }
        ownerActivity.window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            decorView?.let {
                if (formDefinition.statusBarDark.not()) {
                    it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
            statusBarColor = formDefinition.statusBarColor
        }
    }

    /**
     * Removes the previous listener before adding the new one, so a reload does not leave an
     * offset listener bound to the old definition.
     */
    private fun updateAppBarCollapseListener(formDefinition: FormDefinition) {
        binding.mainAppbar.root.removeOnOffsetChangedListener(appBarOffsetChangedListener)
        appBarOffsetChangedListener = createAppBarOffsetChangedListener(
            formDefinition,
            binding.mainAppbar.mainCollapsing
        )
        binding.mainAppbar.root.addOnOffsetChangedListener(appBarOffsetChangedListener!!)
    }

    /**
     * Dragging is enabled only when both the stored definition and the argument say expandable.
     * With no definition yet, nothing changes.
     */
    private fun setIsToolbarExpandable(isExpandable: Boolean) {
        formDefinition?.run {
            if (this.isToolbarExpandable && isExpandable) {
                enableScrollByTouchInToolbar(binding.mainAppbar.root)
            } else {
                disableScrollByTouchInToolbar(binding.mainAppbar.root)
            }
        }
    }

    /**
     * A single shared callback that allows dragging, installed by enableScrollByTouchInToolbar.
     */
    private val dragCallback: AppBarLayout.Behavior.DragCallback = object : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return true
        }
    }

    /**
     * Also used by onPrepareOptionsMenu to tint the overflow icon.
     */
    override fun getToolbar(): Toolbar = binding.mainAppbar.mainToolbar

    /**
     * Keeps at most one child: any current child is removed first. The restored bundle goes only
     * to the first controller started after a restore.
     */
    private fun startController(viewController: ViewController) {
        if (isControllerInitialized) {
            uninstallChildController()
        }
        installChildController(viewController, pendingRestoreBundle)
        pendingRestoreBundle = null
    }

    /**
     * The first hide records the original layout height, which may be a constant such as
     * WRAP_CONTENT. Reassigning layoutParams makes the view apply the zero height.
     */
    private fun hideActionBar() {
        with(binding.mainAppbar.root) {
            if (appBarLayoutHeightDefault == null) {
                appBarLayoutHeightDefault = layoutParams.height
            }
            val params = layoutParams
            params.height = 0
            layoutParams = params
        }
    }

    /**
     * Restores the height recorded by the first hide. If the bar was never hidden, nothing
     * changes.
     */
    private fun showActionBar() {
        val height = appBarLayoutHeightDefault
        if (height == null) {
            return
        } else {
            with(binding.mainAppbar.root) {
                val params = layoutParams
                params.height = height
                layoutParams = params
            }
        }
    }

    /**
     * Tints every menu icon with the same colour. SRC_ATOP keeps each icon's shape and replaces
     * its colour.
     */
    private fun changeColorForIcons(menu: Menu, @ColorInt color: Int) {
        for (i in 0 until menu.size()) {
            val menuItem = menu.getItem(i)
            MenuItemCompat.setIconTintMode(menuItem, PorterDuff.Mode.SRC_ATOP)
            MenuItemCompat.setIconTintList(menuItem, ColorStateList.valueOf(color))
        }
    }

    /**
     * Bundle keys for the saved instance state, plus the recovery map key used for attachments.
     */
    companion object {
        private const val ATTACHMENTS_FIELD_KEY = "ATTACHMENT"
        private const val KEY_CONTROLLER_STATE = "controller_state"
        private const val KEY_CONFIRMATION_PAGE = "confirmation_page"
        private const val KEY_CONFIRMATION_TEXT = "confirmation_text"
    }
}
