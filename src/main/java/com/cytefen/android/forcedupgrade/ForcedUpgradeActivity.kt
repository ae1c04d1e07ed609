/*
 * Shows a full-screen upgrade prompt whose upgrade button opens the store page for this app's own
 * package. It has two modes: a blocking mode that swallows back presses and hides the continue
 * button, and a dismissable mode that shows an upgrade date and lets the user leave. The mode and
 * date arrive as intent extras built by the companion methods. They are restored from saved state
 * on recreation and written back in onSaveInstanceState. Injection runs before super.onCreate, the
 * layout is inflated only when the application returns a component, and image visibility follows
 * orientation on create and on each configuration change.
 */
package com.cytefen.android.forcedupgrade

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.cytefen.android.forcedupgrade.databinding.ForcedUpgradeActivityBinding
import com.cytefen.android.forcedupgrade.di.ForcedUpgradeComponentFactory
import com.cytefen.android.framework.activity.CytefenActivityBase
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.util.ScreenUtil

class ForcedUpgradeActivity : CytefenActivityBase() {

    private lateinit var binding: ForcedUpgradeActivityBinding
    lateinit var metricsProvider: MetricsProvider
    /**
     * Defaults to blocking mode, so an intent without the extra gets the roadblock screen.
     */
    private var isRoadBlock: Boolean = true
    private var formattedUpgradeDate: String? = null

    /**
     * Chooses the display action from the current mode, so the value must already be read from the
     * intent or saved state when this runs.
     */
    override fun reportMetricsScreen() {
        MetricsEvents.makeUIAction(
            if (isRoadBlock) Action.FORCED_UPGRADE_DISPLAY_ROADBLOCK
            else Action.FORCED_UPGRADE_DISPLAY_RECOMMENDED
        ).report()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // The application must implement ForcedUpgradeComponentFactory, or this cast throws
        // ClassCastException; a null component leaves the activity with no content.
        val component = (application as ForcedUpgradeComponentFactory).
                createForcedUpgradeComponent()
        // Injecting before super.onCreate means metricsProvider is already assigned when the base
        // class's onCreate runs.
        component?.inject(this)

        super.onCreate(savedInstanceState)

        if (component != null) {
            /**
             * Capture the boolean if not already captured when the activity is created. This boolean
             * will be passed along the activity is killed and recreated in the background.
             */
            if (savedInstanceState == null) {

                // A missing extra yields the default true; the elvis fallback applies only when
                // the intent itself is null.
                isRoadBlock = intent?.getBooleanExtra(
                        EXTRA_FORCED_UPGRADE_IS_ROADBLOCK, true) ?: isRoadBlock

                // Null for the required-upgrade intent, which carries no date.
                formattedUpgradeDate = intent?.getStringExtra(EXTRA_FORCED_UPGRADE_DATE)
            } else {

                // Reads the values written in onSaveInstanceState under the same keys, so a
                // recreated screen keeps its mode and date.
                isRoadBlock = savedInstanceState.getBoolean(
                        EXTRA_FORCED_UPGRADE_IS_ROADBLOCK, isRoadBlock)

                formattedUpgradeDate = savedInstanceState.getString(EXTRA_FORCED_UPGRADE_DATE)
            }

            binding = ForcedUpgradeActivityBinding.inflate(layoutInflater)
            setContentView(binding.root)

            setupUI()
            // Must run after inflation because it writes to binding.
            setForcedUpgradeImageVisibility()
        }
    }

    /**
     * Stores both values so recreation restores the same mode; a null date is stored as null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_FORCED_UPGRADE_IS_ROADBLOCK, isRoadBlock)
        outState.putString(EXTRA_FORCED_UPGRADE_DATE, formattedUpgradeDate)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setForcedUpgradeImageVisibility()
    }

    /**
     * Hides the image in landscape and shows it in portrait.
     */
    private fun setForcedUpgradeImageVisibility() {
        binding.forcedUpgradeImage.visibility =
                if (ScreenUtil.isLandscape(this)) View.GONE else View.VISIBLE
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // In blocking mode the back press is dropped, so the screen cannot be left with the back
        // button.
        if (!isRoadBlock) {
            super.onBackPressed()
        }
    }

    /**
     * Wires the upgrade button for both modes, then sets title, description, image and continue
     * button according to isRoadBlock.
     */
    private fun setupUI() {
        binding.upgradeButton.setOnClickListener {
            MetricsEvents.makeUIAction(if (this@ForcedUpgradeActivity.isRoadBlock) {
                Action.FORCED_UPGRADE_ROADBLOCK_UPGRADE_TAPPED
            } else {
                Action.FORCED_UPGRADE_RECOMMENDED_UPGRADE_TAPPED
            }).report()
            try {
                // Uses the market scheme with this app's package name; if no app handles it,
                // startActivity throws ActivityNotFoundException, which is reported as non-fatal
                // and shown as a long toast.
                val goToMarket = Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=${applicationContext.packageName}"))

                startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                metricsProvider.reportNonFatal(e, "Unable to go to product detail page")

                Toast.makeText(this,
                    R.string.forced_upgrade_play_store_error,
                    Toast.LENGTH_LONG).show()
            }
        }

        if (isRoadBlock) {
            binding.titleTextView.setText(R.string.forced_upgrade_title)
            binding.forcedUpgradeDescription.setText(R.string.forced_upgrade_description)
            binding.continueButton.visibility = View.GONE
            binding.forcedUpgradeImage.setImageResource(
                R.drawable.mobile_app_deprecation_screens_update_required_svg)
        } else {
            binding.titleTextView.setText(R.string.forced_upgrade_dismissable_title)
            // Formats the date into the description; a missing date becomes an empty string.
            binding.forcedUpgradeDescription.text = resources.getString(
                    R.string.forced_upgrade_dismissable_description,
                    formattedUpgradeDate ?: "")
            binding.continueButton.visibility = View.VISIBLE
            binding.continueButton.setOnClickListener {
                MetricsEvents.makeUIAction(Action.FORCED_UPGRADE_RECOMMENDED_DISMISSED).report()
                // Closes only this screen and returns to whatever started it.
                finish()
            }
            binding.forcedUpgradeImage.setImageResource(
                    R.drawable.mobile_app_deprecation_screens_time_to_update_svg)
        }
    }

    companion object {

        private const val EXTRA_FORCED_UPGRADE_IS_ROADBLOCK = "forcedupgrade_isroadblock"
        private const val EXTRA_FORCED_UPGRADE_DATE = "forcedupgrade_upgradedate"

        /**
         * Builds the blocking-mode intent; it has no date extra.
         */
        fun getRequiredUpgradeIntent(context: Context): Intent {
            return Intent(context, ForcedUpgradeActivity::class.java).apply {
                // default for mandatory upgrade display
                putExtra(EXTRA_FORCED_UPGRADE_IS_ROADBLOCK, true)
            }
        }

        /**
         * Builds the dismissable-mode intent; the date must already be formatted, since it is
         * inserted into the description as given.
         */
        fun getRecommendedUpgradeIntent(context: Context, formattedUpgradeDate: String): Intent {
            return Intent(context, ForcedUpgradeActivity::class.java).apply {
                putExtra(EXTRA_FORCED_UPGRADE_IS_ROADBLOCK, false)
                putExtra(EXTRA_FORCED_UPGRADE_DATE, formattedUpgradeDate)
            }
        }
    }
}
