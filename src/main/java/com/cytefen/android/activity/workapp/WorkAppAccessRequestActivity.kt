package com.cytefen.android.activity.workapp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.cytefen.android.Cytefen
import com.cytefen.android.R
import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.repositories.recents.RecentsRepository
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Shown when the user opened a work app they have no access to: the app leaves their recents, and
 * they can ask the app's owner for access (WorkAppApiService `api/as/apps/{id}/access`).
 */
class WorkAppAccessRequestActivity : SessionActivity() {

    @Inject
    lateinit var recentsRepository: RecentsRepository

    override fun reportMetricsScreen() = MetricsScreen.REQUEST_ACCESS.report()

    override fun onCreate(savedInstanceState: Bundle?) {
        (applicationContext as Cytefen).sessionComponent?.inject(this)
        super.onCreate(savedInstanceState)

        if (!isInitialized) {
            finish()
            return
        }

        val appId = intent.getStringExtra(EXTRA_APP_ID)!!
        setContentView(R.layout.activity_workapp_access_request)

        lifecycleScope.launch {
            recentsRepository.removeLocally(CytefenItemId(appId, CytefenItemType.WORKAPP))
        }

        val requestButton = findViewById<Button>(R.id.request_access_button)
        requestButton.setOnClickListener {
            requestButton.isEnabled = false
            lifecycleScope.launch {
                if (requestAccess(appId)) {
                    Toast.makeText(this@WorkAppAccessRequestActivity, R.string.workapps_access_request_sent, Toast.LENGTH_LONG).show()
                    finish()
                } else {
                    Toast.makeText(this@WorkAppAccessRequestActivity, R.string.workapps_access_request_failed, Toast.LENGTH_LONG).show()
                    requestButton.isEnabled = true
                }
            }
        }
        findViewById<Button>(R.id.cancel_button).setOnClickListener { finish() }
    }

    private suspend fun requestAccess(appId: String): Boolean =
        try {
            session.apiClientProvider.workAppApiService.requestAppAccess(appId).isSuccessful
        } catch (e: IOException) {
            Logger.e(e, "Work app access request failed")
            false
        }

    companion object {
        private const val EXTRA_APP_ID = "app_id"

        @JvmStatic
        fun startActivity(context: Context, appId: String) {
            context.startActivity(
                Intent(context, WorkAppAccessRequestActivity::class.java).putExtra(EXTRA_APP_ID, appId)
            )
        }
    }
}
