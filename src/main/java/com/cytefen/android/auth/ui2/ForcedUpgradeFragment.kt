/*
 * Shows the upgrade screen for a deprecated app version, either as a blocking roadblock or as a
 * dismissable notice, chosen by the showRoadblock navigation argument. The host activity must be
 * an AuthenticatorActivityBase: it supplies the metrics provider on attach and the
 * ForcedUpgradeListener once the view exists. The upgrade button opens the Play Store page for
 * this package, and when no activity can handle that link it reports a non-fatal error and shows a
 * toast. The dismissable variant also offers a continue button that hands control back to the
 * listener. The illustration is hidden in landscape.
 */
package com.cytefen.android.auth.ui2

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.cytefen.android.R
import com.cytefen.android.auth.logDismissButtonTapped
import com.cytefen.android.auth.logUpgradeButtonTapped
import com.cytefen.android.auth.ui.AuthenticatorActivityBase
import com.cytefen.android.databinding.ForcedUpgradeFragmentBinding
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.viewBinding

/**
 * Fragment used to display the forced upgrade screen when the current application version is deprecated
 */
class ForcedUpgradeFragment : Fragment() {
    /**
     * Copied from the host activity in onAttach, so it is set before any click handler can use it.
     */
    lateinit var metricsProvider: MetricsProvider

    var binding: ForcedUpgradeFragmentBinding by viewBinding()
    val safeArgs: ForcedUpgradeFragmentArgs by navArgs()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The cast throws if the fragment is hosted by any other activity type.
        with(activity as AuthenticatorActivityBase) {
            this@ForcedUpgradeFragment.metricsProvider = this.metricsProvider
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ForcedUpgradeFragmentBinding.inflate(inflater, container, false)
        // Must run after binding is assigned, because it reads binding.
        toggleImageVisibility()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val forcedUpgradeListener = (activity as AuthenticatorActivityBase).forcedUpgradeListener
        updateTextAndButtons(forcedUpgradeListener, binding, safeArgs.showRoadblock)
    }

    fun updateTextAndButtons(forcedUpgradeListener: ForcedUpgradeListener, binding: ForcedUpgradeFragmentBinding, showRoadblock: Boolean) {
        // Button that will go to the product detail page on the Play Store
        binding.upgradeButton.setOnClickListener {
            logUpgradeButtonTapped(showRoadblock)

            try {
                val intent = getIntentForPlayStore()
                val packageManager = requireContext().packageManager
                // MATCH_DEFAULT_ONLY checks that some activity accepts the intent before it is
                // started; an empty result is turned into ActivityNotFoundException so it takes
                // the same error path as a failed start.
                val activities: List<ResolveInfo> = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                val isIntentSafe = activities.size > 0

                if (isIntentSafe) {
                    startActivity(intent)
                } else {
                    throw ActivityNotFoundException()
                }
            } catch (e: ActivityNotFoundException) {
                metricsProvider.reportNonFatal(e, "Unable to go to product detail page")
                Toast.makeText(requireContext(), R.string.forced_upgrade_play_store_error, Toast.LENGTH_LONG).show()
            }
        }

        // Pick the correct text and button to display depending on the condition
        if (showRoadblock) {
            binding.titleTextView.setText(R.string.forced_upgrade_title)
            binding.forcedUpgradeDescription.setText(R.string.forced_upgrade_description)
            // The roadblock offers no way past the screen, so the continue button is hidden and
            // gets no click listener.
            binding.continueButton.visibility = View.GONE
            binding.forcedUpgradeImage.setImageResource(R.drawable.mobile_app_deprecation_screens_update_required_svg)
        } else {
            binding.titleTextView.setText(R.string.forced_upgrade_dismissable_title)
            // The date from the listener's getFormattedDate fills the format argument of the
            // description string.
            binding.forcedUpgradeDescription.text = resources.getString(R.string.forced_upgrade_dismissable_description, forcedUpgradeListener.getFormattedDate())
            binding.continueButton.visibility = View.VISIBLE
            binding.continueButton.setOnClickListener {
                logDismissButtonTapped()
                forcedUpgradeListener.continueToApp()
            }
            binding.forcedUpgradeImage.setImageResource(R.drawable.mobile_app_deprecation_screens_time_to_update_svg)
        }
    }

    fun getIntentForPlayStore(): Intent {
        // The store page is chosen by the running app's package name, so it matches whichever
        // build is installed.
        return Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${requireContext().packageName}"))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the orientation rule for configuration changes that reach the fragment without
        // recreating its view.
        toggleImageVisibility()
    }

    fun toggleImageVisibility() {
        binding.forcedUpgradeImage.apply {
            // For example, rotating to landscape hides the image so the text and buttons keep
            // their room, and rotating back shows it again.
            visibility = if (ScreenUtil.isLandscape(requireContext())) View.GONE else View.VISIBLE
        }
    }
}
