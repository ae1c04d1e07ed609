/*
 * Shows a web document as a welcome screen with either one continue button or an accept and
 * decline pair, picked by the "requires_acceptance" extra. Accepting reports a metric, swaps the
 * web view for a progress bar, tells the API the screen was seen, then accepts it, then refreshes
 * profile data and finishes with RESULT_OK. Declining, or having no session, starts a logout and
 * closes the screen. A failure at any network step goes to DefaultErrorHandler, whose callback
 * restores the web view and clears processingCall so the user can tap again.
 */
package com.cytefen.android.activity.webdoc

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import com.cytefen.android.AppController
import com.cytefen.android.R
import com.cytefen.android.Cytefen
import com.cytefen.android.framework.network.rawApiCall
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.Session
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.util.PendingModelCall
import com.cytefen.android.webview.view.WebDocView
import com.cytefen.smsheet.async.CallbackFactory
import java.util.EnumSet
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This class contains logic specific to the custom welcome screen. It contains the button panel logic and
 * the custom behavior upon submitting information.
 */
class CustomWelcomeScreenActivity : WebDocActivity() {
    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    /**
     * Injection runs before super.onCreate so accountInfoRepository is set before any base-class
     * setup. The panel and error views are found by id afterwards, so the layout from
     * initContentView must already be in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Cytefen).appComponent.inject(this)

        super.onCreate(savedInstanceState)

        setUpButtonPanel(intent)
        prepareErrorHandling()

        // The error listener reads progressBar only when an error arrives, so assigning it after
        // prepareErrorHandling works as long as no error is reported before this line.
        progressBar = findViewById(R.id.progress_bar)
    }

    lateinit var progressBar: ProgressBar

    /**
     * A [PendingModelCall] that is cancelled on reset. The factory that's used to create callbacks will invoke
     * them on the main thread.
     */
    val pendingModelCall = PendingModelCall(
        CallbackFactory.FromHandler(Handler(Looper.getMainLooper())),
        EnumSet.of(PendingModelCall.Option.CancelOnReset)
    )

    /**
     * Cancelling before the base teardown keeps pending callbacks from reaching a destroyed
     * activity.
     */
    override fun onDestroy() {
        pendingModelCall.detachAndCancel()

        super.onDestroy()
    }

    override fun initContentView() {
        setContentView(R.layout.activity_welcome_screen)
    }

    fun setUpButtonPanel(intent: Intent) {
        val continueButton = findViewById<Button>(R.id.continue_button)
        val declineButton = findViewById<Button>(R.id.decline_button)
        val acceptButton = findViewById<Button>(R.id.accept_button)

        // The extra defaults to false, so an intent without it shows only the continue button.
        if (intent.getBooleanExtra("requires_acceptance", false)) {
            continueButton.visibility = View.GONE
            declineButton.visibility = View.VISIBLE
            acceptButton.visibility = View.VISIBLE
        }

        // Continue and accept share one path and differ only in the metric action they report.
        continueButton.setOnClickListener {
            acceptTerms(Action.CUSTOM_WELCOME_SCREEN_CONTINUE)
        }

        declineButton.setOnClickListener {
            declineTerms()
        }

        acceptButton.setOnClickListener {
            acceptTerms(Action.CUSTOM_WELCOME_SCREEN_ACCEPT)
        }
    }

    /**
     * A load error hides the web view and progress bar and shows the error views. The retry button
     * reverses that and reloads the page.
     */
    fun prepareErrorHandling() {
        val errorTitle = findViewById<View>(R.id.unable_to_load_title)
        val errorText = findViewById<View>(R.id.unable_to_load_text)
        val errorButton = findViewById<Button>(R.id.unable_to_load_button)
        errorButton.setOnClickListener {
            errorTitle.visibility = View.GONE
            errorText.visibility = View.GONE
            errorButton.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.reload()
        }

        webView.setWebViewListener(object : WebDocView.WebViewListener {
            override fun onReceivedError() {
                errorTitle.visibility = View.VISIBLE
                errorText.visibility = View.VISIBLE
                errorButton.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                webView.visibility = View.GONE
            }

            override fun onPrivacyPolicyClicked(): Boolean {
                return false
            }
        })
    }

    fun declineTerms() {
        MetricsEvents.makeUIAction(Action.CUSTOM_WELCOME_SCREEN_DECLINE).report()
        initiateLogout()
    }

    fun acceptTerms(action: Action) {
        // The flag stays true until showLoadingState(false) runs, which happens only in error
        // callbacks. A successful call finishes the activity instead, so repeated taps cannot
        // start a second request.
        if (processingCall) {
            return
        }

        showLoadingState(true)
        MetricsEvents.makeUIAction(action).report()

        setWelcomeScreenSeen(true)
    }

    private fun showLoadingState(isLoading: Boolean) {
        processingCall = isLoading
        progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        webView.visibility = if (!isLoading) View.VISIBLE else View.GONE
    }

    /**
     * The session property is read once into a local so the null check holds inside the coroutine.
     * With acceptWelcome true the chain is seen, accept, refresh; with false it is seen, refresh.
     */
    fun setWelcomeScreenSeen(acceptWelcome: Boolean) {
        val session = session
        if (session == null) {
            initiateLogout()
            return
        }

        // The API call runs on IO and the follow-up step is chosen back on the main thread.
        launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    rawApiCall {
                        return@rawApiCall session.apiClientProvider.apiService.setWelcomeScreenSeen()
                    }
                }

                withContext(Dispatchers.Main) {
                    if (!acceptWelcome) {
                        refreshAccount()
                    } else {
                        acceptWelcomeScreen(session)
                    }
                }
            } catch (thr: Throwable) {
                // Catching Throwable here means any failure of the seen call stops the chain, and
                // the next step is not started.
                DefaultErrorHandler(this@CustomWelcomeScreenActivity).onError(thr) { showLoadingState(false) }
            }
        }
    }

    /**
     * This is reached only after setWelcomeScreenSeen succeeds, and refreshAccount is reached only
     * after this call succeeds.
     */
    fun acceptWelcomeScreen(session: Session) {
        launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    rawApiCall {
                        return@rawApiCall session.apiClientProvider.apiService.acceptWelcomeScreen()
                    }
                }

                refreshAccount()
            } catch (thr: Throwable) {
                DefaultErrorHandler(this@CustomWelcomeScreenActivity).onError(thr) { showLoadingState(false) }
            }
        }
    }

    /**
     * The result is set only after profile data reloads, so the caller sees RESULT_OK only once
     * the account info has been refreshed.
     */
    fun refreshAccount() {
        launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    accountInfoRepository.refreshProfileData()
                }
                setResult(Activity.RESULT_OK)
                finish()
            } catch (e: Exception) {
                DefaultErrorHandler(this@CustomWelcomeScreenActivity).onError(e) { showLoadingState(false) }
            }
        }
    }

    fun initiateLogout() {
        // The screen is finished right after logout begins, whether it was reached by declining or
        // by a missing session.
        AppController.getInstance().loginStateController.initiateLogout(this, 0)
        finish()
    }

    companion object {
        /**
         * Zoom is always enabled and links are not opened with an intent. The metrics screen
         * records whether the one-button or two-button layout is shown.
         */
        fun showCustomWelcomeScreen(activity: Activity, url: String, initialScaleInPercent: Int?, needsAcceptance: Boolean, requestCode: Int) {
            val screen = if (needsAcceptance) MetricsScreen.CUSTOM_WELCOME_SCREEN_DOUBLE_BUTTON else MetricsScreen.CUSTOM_WELCOME_SCREEN_SINGLE_BUTTON
            val uri = Uri.parse(url)
            activity.startActivityForResult(
                createStartIntent(activity, uri, true, false, screen, initialScaleInPercent, needsAcceptance),
                requestCode
            )
        }

        fun createStartIntent(
            context: Context,
            uri: Uri,
            zoomEnabled: Boolean,
            openLinksWithIntent: Boolean,
            metricsScreen: MetricsScreen?,
            initialScaleInPercent: Int?,
            requiresAcceptance: Boolean
        ): Intent {
            val startIntent = Intent(context, CustomWelcomeScreenActivity::class.java)
            startIntent.data = uri
            configureStartIntent(startIntent, zoomEnabled, openLinksWithIntent, requiresAcceptance, initialScaleInPercent, metricsScreen)
            return startIntent
        }

        fun configureStartIntent(
            startIntent: Intent,
            zoomEnabled: Boolean,
            openLinksWithIntent: Boolean,
            requiresAcceptance: Boolean,
            initialScaleInPercent: Int?,
            metricsScreen: MetricsScreen?
        ) {
            if (metricsScreen != null) {
                startIntent.putExtra("metrics_screen", metricsScreen as Parcelable)
            }
            // A null scale is stored as 1, so the extra is always present.
            startIntent.putExtra("initial_scale_in_percent", initialScaleInPercent ?: 1)
            startIntent.putExtra("zoom_enabled", zoomEnabled)
            startIntent.putExtra("open_links_with_intent", openLinksWithIntent)
            startIntent.putExtra("requires_acceptance", requiresAcceptance)
        }
    }

    /**
     * This is read from the global model on each access, so it can change between reads.
     */
    private val session: Session?
        get() = AppController.getInstance().model.session

    /**
     * This is shared by acceptTerms and showLoadingState. It is true only while a welcome request
     * chain is running.
     */
    var processingCall: Boolean = false
}
