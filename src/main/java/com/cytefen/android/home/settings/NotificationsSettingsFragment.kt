/*
 * Shows the account's push notification preferences as switches and writes them back in one call.
 * onAttach injects the repository and metrics provider before onViewCreated reads the current
 * flags into the switches. The save button later reads the switches back, passes them to
 * setPushNotificationsEnabled, and pops the back stack on success. The license request row is
 * shown and sent only when its flag is on and getSilverKingEnabled is false.
 */
package com.cytefen.android.home.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.ui.NavigationUI
import com.cytefen.android.framework.activity.CytefenActivity
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.framework.util.DefaultErrorHandler
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.databinding.HomeNotificationsSettingsFragmentBinding
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.util.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

class NotificationsSettingsFragment : Fragment() {

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    @Inject
    lateinit var metricsProvider: MetricsProvider

    var binding: HomeNotificationsSettingsFragmentBinding by viewBinding()

    /**
     * Injection has to happen here, before onViewCreated reads the lateinit fields. The cast
     * throws if the fragment is hosted by anything other than a HomeActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = HomeNotificationsSettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binds the toolbar's title and navigation icon to the current nav destination, so the up
        // action leaves this screen.
        NavigationUI.setupWithNavController(binding.materialToolbar, NavHostFragment.findNavController(this))
        metricsProvider.reportScreen(MetricsScreen.NOTIFICATION_SETTINGS)

        binding.sheetChangesSwitch.isChecked =
            accountInfoRepository.getSheetPushNotificationEnabled()
        binding.sharesSwitch.isChecked =
            accountInfoRepository.getSharingPushNotificationEnabled()
        binding.conversationsSwitch.isChecked =
            accountInfoRepository.getConversationsSubscriptionPushNotificationEnabled()
        binding.requestsSwitch.isChecked =
            accountInfoRepository.getUpdateRequestPushNotificationEnabled()

        // License request notifications are only offered when enabled and SilverKing is off
        val isLicenseRequestPushEnabled =
            accountInfoRepository.getJoinOrLicenseRequestPushNotificationEnabled() &&
                !accountInfoRepository.getSilverKingEnabled()
        // Example: if the license flag and the SilverKing flag are both true, the row is hidden
        // and left unchecked. If the license flag is true and SilverKing is false, the switch is
        // shown and checked.
        if (isLicenseRequestPushEnabled) {
            binding.licenseRequestsSwitch.isChecked =
                accountInfoRepository.getJoinOrLicenseRequestPushNotificationEnabled()
        } else {
            binding.licenseRequestsSwitch.isChecked = false
            binding.licenseRequestsLabel.isGone = true
            binding.licenseRequestsSwitch.isGone = true
        }

        binding.saveButton.setOnClickListener {
            // Launched in the view's lifecycle scope, so a save still running is cancelled when
            // the view is destroyed. The switches are read when save is tapped, not when the
            // screen opened.
            viewLifecycleOwner.lifecycleScope.launch {
                val cytefenActivity = requireActivity() as CytefenActivity
                cytefenActivity.showDelayedProgress(getString(R.string.home_updating_account), null)
                try {
                    // The repository flags are checked again here rather than reusing
                    // isLicenseRequestPushEnabled. When the license row is hidden, null is sent
                    // instead of the switch's forced false.
                    accountInfoRepository.setPushNotificationsEnabled(
                        sheetEnabled = binding.sheetChangesSwitch.isChecked,
                        sharingEnabled = binding.sharesSwitch.isChecked,
                        updateRequestEnabled = binding.requestsSwitch.isChecked,
                        conversationSubscriptionEnabled = binding.conversationsSwitch.isChecked,
                        licenseRequestEnabled = if (
                            accountInfoRepository.getJoinOrLicenseRequestPushNotificationEnabled() &&
                            !accountInfoRepository.getSilverKingEnabled()
                        ) {
                            binding.licenseRequestsSwitch.isChecked
                        } else null
                    )
                    // The progress dialog is dismissed on both paths. Only success pops the
                    // screen; on failure the user's choices stay on screen after the error is
                    // handled.
                    cytefenActivity.dismissActiveDialog()
                    findNavController().popBackStack()
                } catch (e: Exception) {
                    cytefenActivity.dismissActiveDialog()
                    DefaultErrorHandler(cytefenActivity).onError(e, null)
                }
            }
        }
    }
}
