package com.cytefen.android.activity.proof

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.cytefen.android.activity.base.SessionActivity
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.ProofInfo

/**
 * An activity that opens a request URL for proof approval.
 * This class is basically a wrapper around [WebProofActivity] to ensure that a valid session is established and handle
 * all proof initialization calls as a [SessionActivity]
 *
 *  Expects one extra parameter of type [ProofInfo].
 */
class OpenProofActivity : SessionActivity() {
    private lateinit var info: ProofInfo
    private var initialized: Boolean = false

    override fun reportMetricsScreen() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the base class did not finish setting up, return before reading extras. initialized
        // stays false and no proof is opened.
        if (!super.isInitialized()) {
            return
        }
        initialized = true

        // A missing extra is a hard failure, not a silent finish.
        info = intent.getParcelableExtra(EXTRA_INFO) ?: throw IllegalStateException("Missing proof info in intent extras!")

        openUrl(info.requestUrl)
    }

    override fun onDestroy() {
        initialized = false
        super.onDestroy()
    }

    fun openUrl(url: String) {
        // A null name becomes an empty title.
        WebProofActivity.showProof(this, url, info.name.orEmpty()) // Actual request
        MetricsEvents.makeUIAction(Action.PROOF_OPEN).report()
        ApptentiveEngagement.PROOF_VIEWED.report()
        // Finishing right after launching keeps this wrapper off the back stack, so back skips
        // past it.
        finish()
    }

    companion object {
        private const val EXTRA_INFO = "proof_info"

        fun getStartIntent(context: Context, info: ProofInfo): Intent =
                Intent(context, OpenProofActivity::class.java).putExtra(EXTRA_INFO, info)
    }
}
