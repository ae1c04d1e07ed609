/*
 * Hosts one native form screen. onCreate reads the publish key, query string and external-origin
 * flag from the launch intent, and creates a FrameLayout. It then pushes a FormController into
 * that layout through a ViewControllerSwitcherBase. Most lifecycle, input, menu, permission and
 * result callbacks go to the switcher first, and the activity's default handling runs only where
 * the code falls back to super. The controller reports back through a FormController.Listener,
 * which updates the home and recents repositories, records metrics, shows error dialogs, or
 * finishes and reopens the form in WebFormActivity. ViewControllerHostImpl gives controllers the
 * activity's popup, dialog, permission and action-bar services, and a coroutine re-runs the
 * forced-upgrade check on every resume.
 */
package com.cytefen.android.activity.form

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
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
import android.widget.PopupWindow

import androidx.appcompat.view.ActionMode
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle

import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.activity.webdoc.WebFormActivity
import com.cytefen.android.domain.featureflag.ConditionallyDisplayUpgradeScreenUseCaseFactory
import com.cytefen.android.domain.featureflag.GetEarliestDeprecationRuleUseCaseFactory
import com.cytefen.android.framework.activity.PermissionDescriptor
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.PersistentViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerSwitcherBase
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.providers.NetworkStatusProvider
import com.cytefen.android.framework.util.DialogTracker
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.Form
import com.cytefen.android.repositories.forms.FormsRepository
import com.cytefen.android.repositories.home.HomeRepository
import com.cytefen.android.repositories.recents.RecentsRepository
import com.cytefen.mobileshared.version.SoftwareVersion

import javax.inject.Inject

import kotlinx.coroutines.launch

class FormActivity : SessionActivity() {
    /**
     * Built at construction time, before onCreate, so the overrides below can reach it even when
     * onCreate returns early; onDestroy clears it.
     */
    @JvmField
    val viewControllerSwitcher = ViewControllerSwitcherBase(this, ViewControllerHostImpl())

    @Inject
    lateinit var formControllerFactory: FormControllerFactory

    @Inject
    lateinit var recentsRepository: RecentsRepository

    @Inject
    lateinit var networkStatusProvider: NetworkStatusProvider

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var homeRepository: HomeRepository

    @Inject
    lateinit var formsRepository: FormsRepository

    @Inject
    lateinit var getEarliestDeprecationRuleUseCaseFactory: GetEarliestDeprecationRuleUseCaseFactory

    @Inject
    lateinit var conditionallyDisplayUpgradeScreenUseCaseFactory: ConditionallyDisplayUpgradeScreenUseCaseFactory

    /**
     * Assigned only after the base session check passes, so the listener, startFormController and
     * the ViewPresenter must not be reached before the intent has been read.
     */
    lateinit var publishKey: String
    @JvmField
    var queryString: String? = null
    @JvmField
    var externalOrigin = false
    /**
     * Set true only once the form controller has been started; it is separate from the base
     * class's isInitialized().
     */
    @JvmField
    var isInitialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Setup Dependency Injection
        (applicationContext as Cytefen).sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)

        // If the base session setup did not complete, the intent is not read, no content view is
        // created and this flag stays false.
        if (!super.isInitialized()) return

        checkForForcedUpgrades()

        // A missing publishKey extra fails fast, while queryString may be null and externalOrigin
        // defaults to false; the keys match those written by getStartIntent.
        publishKey = intent.getStringExtra("publishKey") ?: throw IllegalStateException()
        queryString = intent.getStringExtra("queryString")
        externalOrigin = intent.getBooleanExtra("externalOrigin", false)

        ApptentiveEngagement.FORM_OPENED.report()

        val contentView = FrameLayout(this)
        setContentView(contentView)
        // The saved state is passed on so the controller can restore itself after the activity is
        // recreated.
        startFormController(savedInstanceState, contentView)

        isInitialized = true
    }

    private fun checkForForcedUpgrades() {
        // repeatOnLifecycle restarts the block on each resume and cancels it when the activity
        // drops below RESUMED, so the upgrade rule is checked again every time the screen returns.
        launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Without a build version the check is skipped for this resume only, and is
                // retried on the next one.
                val buildVersion = appSettingsProvider.buildVersion ?: return@repeatOnLifecycle
                val softwareVersion = SoftwareVersion.fromVersionString(buildVersion)

                val earliestDeprecationRuleUseCase = getEarliestDeprecationRuleUseCaseFactory.create(
                    softwareVersion,
                    Build.VERSION.SDK_INT
                )
                val conditionallyDisplayUpgradeScreenUseCase = conditionallyDisplayUpgradeScreenUseCaseFactory.create(this@FormActivity, earliestDeprecationRuleUseCase)

                conditionallyDisplayUpgradeScreenUseCase()
            }
        }
    }

    override fun onDestroy() {
        // Controllers are cleared before the base teardown runs.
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
        // The switcher sees the denial first, and then the base class applies its own handling;
        // the same order holds for too-many-requests.
        super.onPermissionsDenied(permission, requestInfo)
    }

    override fun onPermissionsTooManyRequests(permission: PermissionDescriptor, requestInfo: Bundle?) {
        viewControllerSwitcher.onPermissionsTooManyRequests(permission, requestInfo)
        super.onPermissionsTooManyRequests(permission, requestInfo)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Returns true as soon as the switcher consumes the event, so the default handling runs
        // only for events it ignores; touch dispatch works the same way.
        return viewControllerSwitcher.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return viewControllerSwitcher.dispatchTouchEvent(ev) || super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The base class handles the result first, then the switcher passes it to its controllers.
        super.onActivityResult(requestCode, resultCode, data)
        viewControllerSwitcher.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // The activity closes normally only when no controller handles back itself.
        if (!viewControllerSwitcher.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun reportMetricsScreen() {
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Menu creation, preparation and selection rely wholly on the switcher, and super is never
        // consulted.
        return viewControllerSwitcher.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return viewControllerSwitcher.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return viewControllerSwitcher.onPrepareOptionsMenu(menu)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        (viewControllerSwitcher.controller as? PersistentViewController)?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    fun startFormController(savedInstanceState: Bundle?, contentView: ViewGroup) {
        val listener = object : FormController.Listener {
            // Finishes whatever the resourceUnavailable value is.
            override fun close(resourceUnavailable: Boolean) {
                finish()
            }

            override fun onFormLoaded(title: String?) {
                // A null title records nothing in home or recents.
                title?.let { formTitle ->
                    launch {
                        val itemId = CytefenItemId(publishKey, "form")
                        // Recovery links are not added to home
                        if (queryString?.contains("&recovery&") != true) {
                            homeRepository.createLocalItem(itemId, formTitle, queryString)
                        }
                        recentsRepository.recordAccess(itemId)
                    }
                }
            }

            override fun onRedirect() {
                close(false)
            }

            override fun onFormExpired(publishKey: String) {
                // The home deletion runs in a coroutine, while draft removal and the alert happen
                // at once; dismissing the alert closes with resourceUnavailable true.
                launch {
                    homeRepository.deleteLocalItem(CytefenItemId(publishKey, "form"))
                }
                formsRepository.removeFormDraftData(publishKey, false)
                errorAlert(getString(R.string.item_deleted_or_insufficient_access_permissions)) {
                    close(true)
                }
            }

            override fun onFormIsNotSupported() {
                // Dismissing this alert finishes the activity and hands the same form to the web
                // view.
                dialogTracker.errorAlert(getString(R.string.native_forms_error_while_loading)) {
                    reopenFormInWebView()
                }
            }

            override fun onFormIsNotSupportedForOffline() {
                dialogTracker.errorAlert(getString(R.string.native_forms_make_available_offline_not_supported), null)
            }

            override fun onApiNotImplementedError() {
                reopenFormInWebView()
            }

            override fun onDeviceOffline() {
                dialogTracker.errorAlert(getString(R.string.error_device_offline), null)
            }

            override fun setFormOfflineAvailableIfNotAlready() {
                launch {
                    // Reads the stored offline flag and writes only when it is false, so a form
                    // already offline triggers no update and no metric event.
                    val item = homeRepository.isItemAvailableOffline(CytefenItemId(publishKey, "form"))
                    if (!item) {
                        setFormOfflineAvailable(true)
                    }
                }
            }

            override fun setFormOfflineAvailable(availableOffline: Boolean) {
                launch {
                    // The nulls for the second and third arguments are passed through as given;
                    // the update runs asynchronously, so the menu invalidation below may run
                    // before it has been stored.
                    homeRepository.updateLocalItem(
                        CytefenItemId(publishKey, "form"),
                        null,
                        null,
                        availableOffline
                    )
                }
                invalidateOptionsMenu()

                // For example, turning offline on while the device has no connectivity reports
                // MAKE_FORM_AVAILABLE_OFFLINE_CURRENTLY_OFFLINE with Label.ON.
                val metricsAction = when (networkStatusProvider.hasConnectivity) {
                    true -> Action.MAKE_FORM_AVAILABLE_OFFLINE
                    false -> Action.MAKE_FORM_AVAILABLE_OFFLINE_CURRENTLY_OFFLINE
                }

                val label = if (availableOffline) Label.ON else Label.OFF
                metricsProvider.reportEvent(MetricsEvents.makeUIAction(metricsAction, label))
            }

            fun reopenFormInWebView() {
                // Finishes this activity, then starts the web form with the same publish key and
                // query string.
                finish()
                WebFormActivity.showForm(recentsRepository, this@FormActivity, publishKey, queryString, this@FormActivity)
            }
            override fun shouldHideToolbarOnConfirmation(): Boolean = true
        }

        // Each view is stacked on top in the FrameLayout, and viewToReplace is ignored; removal is
        // synchronous, so onDone is signalled immediately.
        val viewPresenter = object : ViewControllerSwitcherBase.ViewPresenter {
            override fun getParentViewGroup(): ViewGroup {
                return contentView
            }

            override fun installView(view: View, viewToReplace: View?) {
                contentView.addView(view)
            }

            override fun uninstallView(view: View, viewBelow: View?, listener: ViewControllerSwitcherBase.UninstallViewListener) {
                contentView.removeView(view)
                listener.onDone()
            }
        }

        val formController = formControllerFactory.create(publishKey, queryString, externalOrigin, savedInstanceState, false, listener)

        // The controller is added on top with the same saved state the factory received.
        viewControllerSwitcher.addOnTop(formController, viewPresenter, savedInstanceState)
    }

    /**
     * Forwards controller requests for popups, dialogs, permissions, menus and the action bar to
     * the enclosing activity.
     */
    inner class ViewControllerHostImpl : ViewControllerHost {

        override fun showPopupWindow(popupWindow: PopupWindow, parentAnchor: View, gravity: Int, x: Int, y: Int) {
            this@FormActivity.showPopupWindow(popupWindow, parentAnchor, gravity, x, y)
        }

        override fun dismissActivePopupWindow() {
            this@FormActivity.dismissActivePopupWindow()
        }

        override fun obtainPermissions(permission: PermissionDescriptor, requestInfo: Bundle?): Boolean {
            return this@FormActivity.obtainPermissions(permission, requestInfo)
        }

        override fun invalidateOptionsMenu() {
            this@FormActivity.invalidateOptionsMenu()
        }

        override fun invalidateActionBar() {
            // A null state from the switcher leaves the action bar unchanged.
            viewControllerSwitcher.onActionBarUpdate()?.let { actionBarState ->
                updateActionBar(actionBarState)
            }
        }

        override fun startActionMode(callback: ActionMode.Callback): ActionMode {
            throw IllegalStateException("not implemented")
        }

        override fun notificationAlert(text: CharSequence) {
            this@FormActivity.notificationAlert(text)
        }

        override fun errorAlert(text: CharSequence, listener: DialogTracker.OnErrorDismissListener?) {
            this@FormActivity.errorAlert(text, listener)
        }

        override fun showProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?): Dialog {
            return this@FormActivity.showProgress(text, onCancel)
        }

        override fun showDelayedProgress(text: CharSequence, onCancel: DialogInterface.OnCancelListener?) {
            this@FormActivity.showDelayedProgress(text, onCancel)
        }

        override fun showDialog(dialog: Dialog) {
            this@FormActivity.showDialog(dialog)
        }

        override fun dismissDialog(dialog: Dialog) {
            this@FormActivity.dismissDialog(dialog)
        }

        override fun dismissActiveDialog() {
            this@FormActivity.dismissActiveDialog()
        }

        private fun updateActionBar(actionBarState: ActionBarState) {
            // If the activity has no support action bar, the state is dropped.
            supportActionBar?.let { supportActionBar ->
                supportActionBar.setDisplayShowHomeEnabled(actionBarState.isShowHomeEnabled)
                supportActionBar.setDisplayHomeAsUpEnabled(actionBarState.isShowUpEnabled)
                supportActionBar.setDisplayShowTitleEnabled(actionBarState.isShowTitleEnabled)
                supportActionBar.title = actionBarState.title
                supportActionBar.setDisplayShowCustomEnabled(actionBarState.isShowCustomViewEnabled)
                // The custom view is reset only when the reference differs, so an unchanged view
                // is not re-attached; layout params are used only when both the view and its
                // params are present.
                if (actionBarState.customView !== supportActionBar.customView) {
                    if (actionBarState.customView != null && actionBarState.customViewLayoutParams != null) {
                        supportActionBar.setCustomView(actionBarState.customView, actionBarState.customViewLayoutParams)
                    } else {
                        supportActionBar.setCustomView(actionBarState.customView)
                    }
                }
                // Visibility is applied last, after the title and custom view have been set.
                if (actionBarState.isVisible) {
                    supportActionBar.show()
                } else {
                    supportActionBar.hide()
                }
            }
        }
    }

    companion object {
        /**
         * Launches from a home form with externalOrigin false, and the result is delivered to the
         * caller under requestCode.
         */
        fun startActivityForResult(activity: Activity, homeForm: Form, requestCode: Int) {
            activity.startActivityForResult(
                getStartIntent(
                    activity,
                    homeForm.publishKey,
                    homeForm.queryString,
                    false
                ),
                requestCode
            )
        }

        /**
         * The extra keys here must match those read in onCreate; a null queryString is still put
         * as an extra and reads back as null.
         */
        fun getStartIntent(context: Context, publishKey: String, queryString: String?, externalOrigin: Boolean): Intent {
            return Intent(context, FormActivity::class.java).apply {
                putExtra("publishKey", publishKey)
                putExtra("queryString", queryString)
                putExtra("externalOrigin", externalOrigin)
            }
        }
    }
}
