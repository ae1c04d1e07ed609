/*
 * Runs a screen where the user writes and sends a license request. onCreate stores the activity
 * and host and builds the view model from the session. createView inflates the binding and passes
 * the lazily built mail data and the repositories to the request view. The commit menu item calls
 * sendRequest, which shows progress, sends the custom message in a main-thread coroutine and then
 * closes through the close handler. The class is its own MainScope-backed CoroutineScope, and
 * onDestroy cancels that scope.
 */
package com.cytefen.android.activity.send

import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import com.cytefen.android.R
import com.cytefen.android.databinding.LicenseRequestControllerViewBinding
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.legacymvc.ActionBarState
import com.cytefen.android.framework.legacymvc.ViewController
import com.cytefen.android.framework.legacymvc.ViewControllerHost
import com.cytefen.android.framework.legacymvc.ViewControllerWithMenu
import com.cytefen.android.framework.legacymvc.WithActionBarController
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.providers.UserSettingsProvider
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.Session
import com.cytefen.android.repositories.contacts.ContactsRepository
import com.cytefen.android.repositories.contactsearch.ContactsSearchRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The close handler is how the controller leaves the screen: it is called on back or up, after a
 * successful send, and after a CallException.
 */
class LicenseRequestController(
    private val _session: Session,
    private val _entryPointLabel: Label,
    private val _closeHandler: () -> Unit,
    private val _showToolbar: Boolean,
    private val _contactsRepository: ContactsRepository,
    private val _contactsSearchRepository: ContactsSearchRepository,
    private val _userSettingsProvider: UserSettingsProvider
) : ViewController, ViewControllerWithMenu,
    WithActionBarController,
    CoroutineScope by MainScope() {
    /**
     * Each lateinit field is set in onCreate, except binding, which is set in createView; reading
     * any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var owner: CytefenActivity
    private lateinit var host: ViewControllerHost
    private lateinit var binding: LicenseRequestControllerViewBinding
    private lateinit var model: LicenseRequestViewModel

    /**
     * Built on first read from model and owner, so it must not be read before onCreate; createView
     * is where it is first read. The body fills the default text with the organization name.
     */
    val mailData: LicenseRequestViewModel.MailData by lazy {
        val sendTo = model.sendTo
        val subject = owner.activity.resources.getString(R.string.send_license_request_subject)
        val body = owner.activity.resources.getString(R.string.send_license_request_default_body, model.orgName)

        LicenseRequestViewModel.MailData(sendTo, subject, body)
    }

    override fun onCreate(owner: CytefenActivity, host: ViewControllerHost) {
        this.owner = owner
        this.host = host

        model = LicenseRequestViewModel(_session)
    }

    override fun onActionBarUpdate(): ActionBarState =
        ActionBarState.Builder()
            .showTitleEnabled(true)
            .setTitle(owner.activity.getString(R.string.send_license_request_title))
            .showUpEnabled(true)
            .create()

    override fun createView(parent: ViewGroup): View {
        binding = LicenseRequestControllerViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // When the toolbar is hidden, getToolbar still returns the hidden view.
        if (!_showToolbar) {
            binding.toolbar.visibility = View.GONE
        }

        binding.requestView.setData(mailData, _contactsRepository, _contactsSearchRepository, _userSettingsProvider)

        return binding.root
    }

    override fun onDestroy(isResumable: Boolean) {
        // Cancels the MainScope, so a send still running when the screen is destroyed is
        // cancelled.
        cancel()
    }

    override fun onCreateOptionsMenu(menu: Menu) =
        true.also {
            owner.activity.menuInflater.inflate(R.menu.activity_common_mail, menu)
        }

    override fun onPrepareOptionsMenu(menu: Menu) = true

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            // Up navigation reuses onBackPressed, which closes the screen and reports the item as
            // handled.
            android.R.id.home -> onBackPressed()
            // Reports the item as handled at once; the send itself finishes asynchronously.
            R.id.menu_commit -> sendRequest().let { true }
            else -> false
        }

    override fun onBackPressed(): Boolean = true.also { _closeHandler() }

    override fun getToolbar(): Toolbar = binding.toolbar

    private fun sendRequest() {
        // The progress dialog is dismissed on the success path and on both failure paths below.
        host.showDelayedProgress(owner.activity.getString(R.string.saving_your_data), null)

        launch(CoroutineExceptionHandler { _, throwable ->
            if (throwable is CallException) {
                // Error codes 2015 and 2016 pick the already-in-organization message, and any
                // other code picks the general join error. Only this CallException path closes the
                // screen on failure.
                val errorMessage = if (throwable.errorCode == 2015 || throwable.errorCode == 2016) {
                    owner.activity.getString(R.string.account_discovery_already_in_org_error)
                } else {
                    owner.activity.getString(R.string.account_discovery_join_org_general_error)
                }

                Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_LONG).show()
                _closeHandler()
            }
            else {
                // Any other failure goes to the default error handler.
                DefaultErrorHandler(owner).onError(throwable, null)
            }
            // Runs after either error branch, so progress is dismissed even when the default
            // handler takes the error.
            host.dismissActiveDialog()
        }) {
            val customMessage = binding.requestView.customMessage

            // If this throws, the lines below are skipped, so no metric is reported and only a
            // CallException closes the screen.
            model.sendRequest(customMessage)
            MetricsEvents.makeUIAction(Action.LICENSE_REQUEST_SENT, _entryPointLabel).report()
            host.dismissActiveDialog()
            _closeHandler()
        }
    }
}
