/*
 * Fills a profile form from the account repository and saves only the first and last name back.
 * After injection in onAttach, onViewCreated reports the screen and wires the toolbar. It then
 * copies the first name, last name, email and locale display name into the views. For each value
 * that is null it reports a non-fatal and leaves that field as inflated. Saving shows a progress
 * dialog, calls setName with the current text, then pops back on success or passes the exception
 * to DefaultErrorHandler.
 */
package com.cytefen.android.home.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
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
import com.cytefen.android.home.databinding.HomeProfileSettingsFragmentBinding
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.util.viewBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

class ProfileSettingsFragment : Fragment() {

    @Inject
    lateinit var metricsProvider: MetricsProvider

    @Inject
    lateinit var accountInfoRepository: AccountInfoRepository

    var binding: HomeProfileSettingsFragmentBinding by viewBinding()

    /**
     * Injection runs before onViewCreated uses the lateinit fields. The cast throws if the host
     * activity is not a HomeActivity.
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
        binding = HomeProfileSettingsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        metricsProvider.reportScreen(MetricsScreen.PROFILE_SETTINGS)
        prepareToolbar()

        // Each null value is reported separately, so one missing field does not stop the others
        // from being filled.
        val firstName = accountInfoRepository.getFirstName()
        if (firstName != null) {
            binding.firstNameEdit.setText(firstName)
        } else {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing first name in profile settings")
        }
        val lastName = accountInfoRepository.getLastName()
        if (lastName != null) {
            binding.lastNameEdit.setText(lastName)
        } else {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing last name in profile settings")
        }

        val email = accountInfoRepository.getEmail()
        if (email != null) {
            binding.emailContent.setText(email)
        } else {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing email in profile settings")
        }

        val locale = accountInfoRepository.getLocale()
        if (locale != null) {
            // displayName is rendered in the device's default locale. For example, a French locale
            // shows as "French" on an English device.
            binding.languageContent.setText(locale.displayName)
        } else {
            metricsProvider.reportNonFatal(IllegalStateException(), "missing server locale in profile settings")
        }

        binding.saveButton.setOnClickListener {
            // Tied to the view lifecycle, so the save is cancelled if the view goes away. The name
            // fields are read at tap time, and an emptied field is sent as an empty string.
            viewLifecycleOwner.lifecycleScope.launch {
                val cytefenActivity = requireActivity() as CytefenActivity
                cytefenActivity.showDelayedProgress(getString(R.string.home_updating_account), null)
                try {
                    // Only the two name fields are sent. The email and language values shown above
                    // are not part of this save.
                    accountInfoRepository.setName(
                        binding.firstNameEdit.text.toString(),
                        binding.lastNameEdit.text.toString()
                    )
                    cytefenActivity.dismissActiveDialog()
                    findNavController().popBackStack()
                } catch (e: Exception) {
                    cytefenActivity.dismissActiveDialog()
                    DefaultErrorHandler(cytefenActivity).onError(e, null)
                }
            }
        }
    }

    /**
     * Hooks the toolbar to navigation first, then makes it the activity's action bar. The cast
     * throws if the host is not an AppCompatActivity.
     */
    private fun prepareToolbar() {
        NavigationUI.setupWithNavController(binding.materialToolbar, NavHostFragment.findNavController(this))
        (requireActivity() as AppCompatActivity).setSupportActionBar(binding.materialToolbar)
    }
}
