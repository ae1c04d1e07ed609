/*
 * Lists form submissions that failed and could not be recovered, taking them from
 * OfflineViewModel, and opens a recovery dialog when one is tapped. Dependencies are injected in
 * onAttach. onViewCreated then sets up the toolbar, reports the screen and builds the list before
 * starting to observe the data. An anonymous Delegate connects the dialog to the rest of the app:
 * it deletes submission data, cleans up attachment copies, reports metrics and supplies account
 * and server values. The screen pops itself off the back stack when async forms are disabled or
 * the list has no entries.
 */
package com.cytefen.android.home.offline

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import androidx.recyclerview.widget.LinearLayoutManager
import com.cytefen.android.framework.providers.AppSettingsProvider
import com.cytefen.android.framework.providers.MetricsProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.databinding.FailedSubmissionRecoveryFragmentBinding
import com.cytefen.android.home.home.OfflineViewModel
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import com.cytefen.android.repositories.forms.recovery.Delegate
import com.cytefen.android.repositories.forms.recovery.Event
import com.cytefen.android.repositories.forms.recovery.showRecoveryDialog
import com.cytefen.android.util.lazyViewModel
import com.cytefen.android.util.viewBinding
import javax.inject.Inject

/**
 * Fragment to represent the view which has a list of forms whose submissions
 * have failed and we have attempted to recover those. The attempts have been failed and
 * the user will have the See the recovery dialog if they click on each form
 */
class FailedSubmissionRecoveryFragment : Fragment() {
  /**
   * Built on first access through the host's component factory, so the host must be a HomeActivity
   * or the cast throws.
   */
  private val viewModel: OfflineViewModel by lazyViewModel {
    val activity = requireActivity() as HomeActivity
    activity.homeComponent.offlineViewModelFactory().create(it)
  }
  /**
   * Assigned in onCreateView and read by later lifecycle methods, so it must not be used before
   * the view exists.
   */
  var binding: FailedSubmissionRecoveryFragmentBinding by viewBinding()
  private lateinit var failedSubmissionAdapter: FailedSubmissionAdapter
  @Inject
  lateinit var metricsProvider: MetricsProvider
  @Inject
  lateinit var accountInfoRepository: AccountInfoRepository
  @Inject
  lateinit var appSettingsProvider: AppSettingsProvider

  /**
   * Creating this object during construction, before injection, works because its members only
   * read viewModel and the injected fields when the dialog calls them.
   */
  private val recoveryDelegate = object : Delegate {
    override fun discardSubmission(uuid: String) {
      viewModel.deleteSubmissionData(uuid)
    }

    override fun cleanupLocalAttachmentCopies(publishKey: String) {
      viewModel.cleanupLocalAttachmentCopies(publishKey)
    }

    // Discard and Recover share one action and differ only by label. The two discard confirmations
    // share another action and differ by yes or no. Any other event falls into the empty else
    // branch and reports nothing.
    override fun reportMetricEvent(event: Event) {
      when (event) {
        Event.DialogDisplayed ->
          metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_DISPLAYED)
          )
        Event.DiscardConfirmed ->
          metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(
              Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_DISCARD_BUTTON_TAPPED,
              Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_DISCARD_CONFIRMATION_YES
            )
          )
        Event.DiscardCancelled ->
          metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(
              Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_DISCARD_BUTTON_TAPPED,
              Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_DISCARD_CONFIRMATION_NO
            )
          )
        Event.Discard ->
          metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(
              Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_BUTTON_TAPPED,
              Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_DISCARD
            )
          )
        Event.Recover ->
          metricsProvider.reportEvent(
            MetricsEvents.makeUIAction(
              Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_BUTTON_TAPPED,
              Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_RECOVER
            )
          )
        else -> {
        }
      }
    }

    // A missing email is turned into an empty string, so the dialog never receives null.
    override val userEmail: String
      get() = accountInfoRepository.getEmail().orEmpty()

    // The dialog's base URL is taken from the configured server URL on each read.
    override val baseAppUrl: Uri
      get() = Uri.parse(appSettingsProvider.serverUrl)
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    val activity = requireActivity() as HomeActivity
    // Injection has to come first, because the check below reads the lateinit
    // accountInfoRepository.
    activity.homeComponent.inject(this)
    // With async forms turned off, the screen leaves as soon as it is attached and is never shown.
    if (!accountInfoRepository.getAsyncFormsEnabled()) {
      findNavController().popBackStack()
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = FailedSubmissionRecoveryFragmentBinding.inflate(inflater, container, false)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val navController = NavHostFragment.findNavController(this)
    NavigationUI.setupWithNavController(binding.materialToolbar, navController)
    // This runs on every view creation, so returning to the screen reports it again.
    metricsProvider.reportScreen(MetricsScreen.NEW_HOME_ERRORS)
    // prepareUI runs before observeLiveData because the observer writes to the lateinit adapter,
    // which must already be assigned.
    prepareUI()
    observeLiveData()
  }

  fun prepareUI() {
    failedSubmissionAdapter = FailedSubmissionAdapter(
      false,
      object : FailedSubmissionAdapter.FailedSubmissionItemClickListener {
        override fun onItemClick(data: FailedSubmissionData) {
          // The dialog receives the inner submissionData, not the list item wrapper, along with
          // the shared delegate.
          showRecoveryDialog(requireActivity(), data.submissionData, recoveryDelegate)
        }
      }
    )
    binding.recyclerView.adapter = failedSubmissionAdapter
    binding.recyclerView.layoutManager = LinearLayoutManager(requireActivity())
  }

  /**
   * Tying the observer to viewLifecycleOwner stops delivery once the view is destroyed and avoids
   * touching a stale binding.
   */
  private fun observeLiveData() {
    viewModel
      .failedSubmissionsLiveData
      .observe(
        viewLifecycleOwner
      ) { failedSubmissionsList: List<FailedSubmissionData>? ->
        val list = failedSubmissionsList.orEmpty()
        // Null is treated the same as an empty list. If the view model publishes no entries, the
        // user is taken back instead of seeing an empty list.
        if (list.isNotEmpty()) {
          failedSubmissionAdapter.setFailedSubmissionsList(list)
        } else {
          findNavController().popBackStack()
        }
      }
  }
}
