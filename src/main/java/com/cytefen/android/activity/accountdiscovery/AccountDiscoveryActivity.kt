/*
 * Shows the organizations the account can discover and lets the user pick one. For the chosen
 * organization it either opens that organization's custom upgrade page or sends a license request
 * and then shows a success view. onCreate marks the prompt as seen, restores whether a request
 * already went out, and closes at once when there is nothing to show; otherwise it inflates the
 * layout and wires up the list adapter. The adapter reports taps through one callback and reads
 * the current choice through a second lambda, so selectedOrgIndex is the state that the list and
 * the send button share. The close, success and error paths all end in the overridden finish,
 * which refreshes profile data before the activity actually closes.
 */
package com.cytefen.android.activity.accountdiscovery

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.apiclientprovider.dto.Organization
import com.cytefen.android.apiclientprovider.dto.RequestLicenseData
import com.cytefen.android.apiclientprovider.dto.SettingsData
import com.cytefen.android.databinding.ActivityAccountDiscoveryBinding
import com.cytefen.android.databinding.ViewAccountDiscoverySuccessBinding
import com.cytefen.android.framework.network.CallException
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.cellimage.BitmapCacheRepository
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import javax.inject.Inject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccountDiscoveryActivity : SessionActivity() {

    companion object {
        /**
         * Bundle key for finishedSendingRequest; it is written in onSaveInstanceState and read
         * back in onCreate.
         */
        private const val FINISHED_SENDING_REQUEST = "finished_sending_request"

        fun getStartIntent(context: Context): Intent = Intent(context, AccountDiscoveryActivity::class.java)
    }

    //region Fields and Variables

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    /** To keep track of what org is selected, -1 when none is **/
    private var selectedOrgIndex = -1

    /** List of Discoverable Organizations **/
    private lateinit var discoverableOrganizations: List<Organization>

    /**
     * Set once the success screen is shown and saved across recreation, so a recreated activity
     * closes instead of offering the request a second time.
     */
    private var finishedSendingRequest = false

    /** Flag to indicate when selection changed, passed to adapter so views can use it in bind **/
    private val selectionChangedFlag = AccountDiscoveryListAdapter.SelectionChangedFlag()

    /**
     * Assigned only after the early-exit checks in onCreate, so anything that reads it must run
     * after that point.
     */
    private lateinit var binding: ActivityAccountDiscoveryBinding

    //endregion Fields and Variables

    //region Overrides

    override fun reportMetricsScreen() {
        MetricsScreen.ACCOUNT_DISCOVERY.report()
    }

    /**
     * Injection runs before super.onCreate, so accountInfoRepository is already set when the code
     * below reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (application as Cytefen).appComponent.inject(this)

        super.onCreate(savedInstanceState)
        // When the base class reports it is not initialized, no state is loaded and no view is
        // set.
        if (isInitialized) {
            updateAccountDiscoverySeenFlag()

            // Load saved states.
            finishedSendingRequest = savedInstanceState?.getBoolean(FINISHED_SENDING_REQUEST, false) ?: false

            // A null or empty organization list, or a request already sent before recreation,
            // closes the screen. For example, rotating while the success view is showing finishes
            // the activity rather than showing the list again.
            if (!initOrganizations() || finishedSendingRequest) {
                finish()
                return
            }

            binding = ActivityAccountDiscoveryBinding.inflate(layoutInflater)
            setContentView(binding.root)

            binding.accountDiscoveryViewRoot.apply {
                closeButton.setOnClickListener {
                    MetricsEvents.makeUIAction(Action.ACCOUNT_DISCOVERY_DISMISS).report()
                    finish()
                }

                sendRequestButton.setOnClickListener {
                    MetricsEvents.makeUIAction(Action.ACCOUNT_DISCOVERY_SEND_REQUEST_TAPPED).report()
                    sendJoinOrgRequest()
                }

                // LIST
                session.apply {
                    // Cache for the organizations' images, handed to the adapter below.
                    val bitmapCache = BitmapCacheRepository.obtainBitmapCache(
                        this,
                        resources.displayMetrics,
                        1
                    )

                    // Setup the adapter and add the listeners
                    accountList.layoutManager = LinearLayoutManager(this@AccountDiscoveryActivity, LinearLayoutManager.VERTICAL, false)
                    // The adapter receives the list, the cache, a tap callback, and a lambda that
                    // returns the current index so bound rows can tell whether they are selected.
                    accountList.adapter = AccountDiscoveryListAdapter(
                        discoverableOrganizations,
                        bitmapCache,
                        { pos ->
                            // Remove the previous selection
                            if (pos != selectedOrgIndex) {
                                // Only a tap on a different row changes the selection. Both the
                                // old row and the new row are re-bound with the flag; for example,
                                // moving from row 2 to row 5 redraws rows 2 and 5.
                                val lastOrgIndex = selectedOrgIndex
                                selectedOrgIndex = pos
                                binding.accountDiscoveryViewRoot.accountList.adapter?.notifyItemChanged(lastOrgIndex, selectionChangedFlag)
                                binding.accountDiscoveryViewRoot.accountList.adapter?.notifyItemChanged(selectedOrgIndex, selectionChangedFlag)
                            }

                            // Update send button to reflect the selection
                            if (selectedOrgIndex != -1) {
                                // The button is only ever enabled here, never disabled again,
                                // because a tap can move the selection but not clear it.
                                sendRequestButton.apply {
                                    alpha = 1.0f
                                    isEnabled = true
                                }
                            }
                        },
                        { selectedOrgIndex }
                    )
                }
            }
        }
    }

    /**
     * Profile data is refreshed before the activity closes. If the refresh throws, the handler
     * reports the error and still calls the base finish, so the activity closes either way.
     */
    override fun finish() {
        launch(
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    DefaultErrorHandler(this@AccountDiscoveryActivity).onError(exception, null)
                    super@AccountDiscoveryActivity.finish()
                }
            }
        ) {
            accountInfoRepository.refreshProfileData()
            super.finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Keeps the success state so onCreate can close a recreated activity.
        outState.putBoolean(FINISHED_SENDING_REQUEST, finishedSendingRequest)
    }

    //endregion Overrides


    //=== Helpers

    private fun initOrganizations(): Boolean {
        // A null result and an empty list both return false, which leaves
        // discoverableOrganizations unassigned.
        accountInfoRepository.getDiscoverableOrganizations()?.let {
            if (it.isNotEmpty()) {
                discoverableOrganizations = it
                return true
            }
        }
        return false
    }

    private fun sendJoinOrgRequest() {
        // Reads the current selection; this relies on the send button being enabled only after a
        // row was tapped.
        val organization = discoverableOrganizations[selectedOrgIndex]

        // hasCustomUpgradePage is nullable, so only an explicit true together with a non-null URL
        // opens the page; every other case falls back to the API request.
        if (organization.hasCustomUpgradePage == true && organization.customUpgradePageUrl != null) {
            openCustomUrl(organization)
        } else {
            sendJoinApiRequest(organization)
        }
    }

    private fun openCustomUrl(organization: Organization) {
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(organization.customUpgradePageUrl))
        try {
            // If an app handles the URL, the screen closes right away. If none does, the exception
            // is reported and an alert is shown, and the screen closes only after that alert's
            // callback runs.
            activity.startActivity(browserIntent)
            finish()
        } catch (e: ActivityNotFoundException) {
            AppController.getInstance().metricsReporter.reportException(e, "No activity found to handle custom upgrade page url.")
            errorAlert(getString(R.string.account_discovery_custom_url_malformed)) {
                finish()
            }
        }
    }

    private fun sendJoinApiRequest(organization: Organization) {
        val orgId = organization.id
        // With a null id nothing happens: no overlay, no request and no feedback.
        if (orgId != null) {
            // The overlay covers the screen while the request runs. On success the content is
            // replaced, a CallException closes the screen, and only other errors hide the overlay
            // again.
            binding.disableOverlay.visibility = View.VISIBLE

            val data = RequestLicenseData(orgId = orgId)
            launch(
                object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                    override fun handleException(context: CoroutineContext, exception: Throwable) {
                        // API errors that carry a code get a toast and close the screen. Any other
                        // failure goes to the default handler and leaves the list usable so the
                        // user can try again.
                        if (exception is CallException) {
                            // 2015 and 2016 mean the user already belongs to the organization
                            val errorMsg = when (exception.errorCode) {
                                2015,
                                2016 -> {
                                    getString(R.string.account_discovery_already_in_org_error)
                                }
                                else -> {
                                    getString(R.string.account_discovery_join_org_general_error)
                                }
                            }
                            Toast.makeText(this@AccountDiscoveryActivity, errorMsg, Toast.LENGTH_LONG).show()
                            finish()
                        } else {
                            DefaultErrorHandler(this@AccountDiscoveryActivity).onError(exception, null)
                            binding.disableOverlay.visibility = View.GONE
                        }
                    }
                }
            ) {
                // The request runs on the IO dispatcher. A thrown failure skips
                // displaySuccessScreen and goes to the handler above.
                withContext(Dispatchers.IO) {
                    rawApiCall {
                        session.apiClientProvider.apiService.requestLicense(data)
                    }
                }

                displaySuccessScreen()
            }
        }
    }

    private fun displaySuccessScreen() {
        // The success view replaces everything inside the container instead of being added on top.
        binding.container.removeAllViews()

        val layoutInflater = LayoutInflater.from(this@AccountDiscoveryActivity)
        val successViewBinding = ViewAccountDiscoverySuccessBinding.inflate(layoutInflater, binding.container, true)
        successViewBinding.getStartedButton.setOnClickListener {
            finish()
        }

        // Marked only after the success view is in place, so a recreation from this point on
        // closes the activity.
        finishedSendingRequest = true
    }

    /**
     * Marks account discovery as seen in the user's settings.
     */
    private fun updateAccountDiscoverySeenFlag() {
        // The settings update runs without blocking onCreate. A failure is only reported, and the
        // screen stays open.
        launch(
            object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    DefaultErrorHandler(this@AccountDiscoveryActivity).onError(exception, null)
                }
            }
        ) {
            accountInfoRepository.setSettings(SettingsData(userPromptedToRequestOrgInvite = true))
        }
    }
}
