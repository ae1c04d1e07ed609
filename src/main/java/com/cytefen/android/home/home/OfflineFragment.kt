/*
 * Shows the home screen's offline list in one of two modes, chosen by
 * accountInfoRepository.getOfflineFormsEnabled(). When offline forms are enabled, it uses the base
 * adapter plus a banner and an empty state, both driven by OfflineViewModel LiveData. Otherwise it
 * uses a FailedSubmissionAdapter fed with failed submissions, hides the banner, and opens a
 * recovery dialog when an item is tapped. Both observe methods run from onViewCreated, and each
 * returns early in the mode it does not serve, so only one set of observers is registered. The
 * recovery dialog works through recoveryDelegate, which turns dialog events into metrics and
 * forwards discard and cleanup requests to the view model.
 */
package com.cytefen.android.home.home

import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytefen.android.framework.di.ViewModelFactory
import com.cytefen.android.framework.providers.AppSettingsProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.R
import com.cytefen.android.home.common.HomeAdapterBase
import com.cytefen.android.home.common.HomeFragmentBase
import com.cytefen.android.home.databinding.HomeOfflineFragmentBinding
import com.cytefen.android.home.home.OfflineViewModel.OfflineBanner.OfflineHiddenBanner
import com.cytefen.android.home.home.OfflineViewModel.OfflineBanner.OfflinePluralsBanner
import com.cytefen.android.home.home.OfflineViewModel.OfflineBanner.OfflineTextBanner
import com.cytefen.android.home.home.OfflineViewModel.OfflineBanner.OfflineTimestampInPastBanner
import com.cytefen.android.home.offline.FailedSubmissionAdapter
import com.cytefen.android.home.offline.FailedSubmissionData
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.Label
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.repositories.forms.recovery.Delegate
import com.cytefen.android.repositories.forms.recovery.Event
import com.cytefen.android.repositories.forms.recovery.showRecoveryDialog
import com.cytefen.android.util.getFormattedDateInPast
import com.cytefen.android.util.navigateFrom
import com.cytefen.android.util.ScreenUtil
import com.cytefen.android.util.viewBinding
import java.text.DateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject

class OfflineFragment : HomeFragmentBase() {
    /**
     * Assigned only in the async-only branch of createRecycleViewAdapter, which is the same mode
     * in which observeAsyncOnlyLiveData reads it; reading it in the other mode would throw,
     * because a lateinit property left unset fails on access.
     */
    private lateinit var failedSubmissionAdapter: FailedSubmissionAdapter
    @Inject lateinit var appSettingsProvider: AppSettingsProvider

    private var binding: HomeOfflineFragmentBinding by viewBinding()

    override val fragmentNavigationId: Int
        get() = HomeFragment.getFragmentNavigationId()

    /**
     * The view model comes from a factory on the hosting HomeActivity's homeComponent, so the
     * fragment must be hosted by a HomeActivity.
     */
    override val viewModel: OfflineViewModel by viewModels { ViewModelFactory(this) {
        (requireActivity() as HomeActivity).homeComponent.offlineViewModelFactory().create(it)
    } }

    override val recyclerView: RecyclerView
        get() = binding.recyclerView

    override val swipeContainer: SwipeRefreshLayout
        get() = binding.swipeContainer

    override val refreshingProgressBar: ProgressBar
        get() = binding.refreshingProgressBar

    /**
     * This screen has no floating action button.
     */
    override val fab: View?
        get() = null

    override val rootView: View
        get() = binding.root

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (requireActivity() as HomeActivity).homeComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = HomeOfflineFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeOfflineLiveData()
        observeAsyncOnlyLiveData()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Refreshes only when the fragment is at least STARTED. A null LiveData value is compared
        // with != false, so it counts as showing the empty state. The refresh re-evaluates the
        // landscape check that decides whether the empty-state image is visible.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            showOfflineEmptyState(viewModel.showEmptyStateLiveData.value != false)
        }
    }

    override fun createRecycleViewAdapter(): HomeAdapterBase<out RecyclerView.ViewHolder> {
        // The same flag is checked again in both observe methods and in showOfflineEmptyState, so
        // all of them agree on the mode.
        if (accountInfoRepository.getOfflineFormsEnabled())
            return super.createRecycleViewAdapter()
        else {
            // Instantiate the AsyncFormsOnly adapter
            val adapter = FailedSubmissionAdapter(true, object : FailedSubmissionAdapter.FailedSubmissionItemClickListener {
                override fun onItemClick(data: FailedSubmissionData) {
                    showRecoveryDialog(requireActivity(), data.submissionData, recoveryDelegate)
                }
            })
            // The reference is kept so that observeAsyncOnlyLiveData can push each new
            // failed-submission list into this adapter.
            failedSubmissionAdapter = adapter
            return adapter
        }
    }

    /**
     * Register observers for all LiveData fields used when offline forms are enabled
     */
    private fun observeOfflineLiveData() {
        if (!accountInfoRepository.getOfflineFormsEnabled()) return
        viewModel.showEmptyStateLiveData.observe(viewLifecycleOwner) {
            // The !! throws if the view model ever emits null here.
            showOfflineEmptyState(it!!)
        }
        // A hidden banner only toggles visibility; the text is set only for the visible banner
        // kinds.
        viewModel.offlineBannerTextLiveData.observe(viewLifecycleOwner) { offlineBannerText ->
            val shouldHide = offlineBannerText is OfflineHiddenBanner
            binding.bannerText.isVisible = !shouldHide
            if (!shouldHide) {
                binding.bannerText.text = when (offlineBannerText) {
                    is OfflineHiddenBanner -> ""
                    is OfflineTextBanner -> getText(offlineBannerText.stringRes)
                    is OfflinePluralsBanner -> resources.getQuantityString(
                        offlineBannerText.pluralsRes,
                        offlineBannerText.count,
                        offlineBannerText.count
                    )
                    is OfflineTimestampInPastBanner -> {
                        // Falls back to English when the account has no locale.
                        val locale = accountInfoRepository.getLocale() ?: Locale("en")
                        // Prefers the relative past-date text, lowercased in the account locale.
                        // If getFormattedDateInPast returns null, it formats the timestamp, read
                        // as epoch milliseconds, as a medium-length date.
                        val formattedDate = getFormattedDateInPast(offlineBannerText.timestamp)?.lowercase(locale)
                            ?: DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(Date(offlineBannerText.timestamp))
                        resources.getString(offlineBannerText.stringRes, formattedDate)
                    }
                }
            }
        }
        viewModel.offlineBannerBackgroundLiveData.observe(viewLifecycleOwner) {
            // The emitted value is a drawable resource id, and the !! throws on null.
            binding.bannerText.setBackgroundResource(it!!)
        }
        viewModel.failedSubmissionsCountLiveData.observe(viewLifecycleOwner) {
            // The banner is clickable only while failed submissions exist, and then navigates to
            // the recovery screen. A count of 0 removes the listener so a stale click cannot
            // navigate.
            if (it > 0) {
                binding.bannerText.setOnClickListener {
                    findNavController().navigateFrom(fragmentNavigationId, R.id.form_submission_recovery_action)
                }
            } else {
                binding.bannerText.setOnClickListener(null)
            }
        }
    }

    /**
     * Register observers for all LiveData fields for async forms only
     */
    private fun observeAsyncOnlyLiveData() {
        // Runs only when offline forms are disabled, the mirror image of observeOfflineLiveData.
        if (accountInfoRepository.getOfflineFormsEnabled()) return
        viewModel.failedSubmissionsLiveData.observe(viewLifecycleOwner) {
            // Each emission replaces the adapter's whole list.
            failedSubmissionAdapter.setFailedSubmissionsList(it)
        }
        // Set once, because in this mode no banner observer ever shows the banner.
        binding.bannerText.isVisible = false
    }

    private fun showOfflineEmptyState(showEmptyState: Boolean) {
        // In async-only mode the argument is ignored: the list is always shown and the empty state
        // is always hidden.
        if (!accountInfoRepository.getOfflineFormsEnabled()) {
            binding.emptyStateGroup.isVisible = false
            binding.recyclerView.isVisible = true
        } else {
            binding.emptyStateGroup.isVisible = showEmptyState
            // In landscape the image stays hidden even when the empty state is shown. For example,
            // with showEmptyState true in landscape, the group is visible, the image is hidden,
            // and the list is hidden.
            binding.emptyStateImage.isVisible = showEmptyState && !ScreenUtil.isLandscape(requireContext())
            binding.recyclerView.isVisible = !showEmptyState
        }
    }

    /**
     * The getter builds a new Delegate on each read. Each click passes a fresh object that reads
     * the current providers and view model.
     */
    private val recoveryDelegate
        get() = object : Delegate {

        override fun reportMetricEvent(event: Event) {
            // Recover and Discard share one dialog-button action and differ only by label, and the
            // two discard confirmations share another action, with labels for yes and no.
            val metricsEvent = when (event) {
                Event.DialogDisplayed -> MetricsEvents.makeUIAction(Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_DISPLAYED)
                Event.Recover -> MetricsEvents.makeUIAction(Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_BUTTON_TAPPED, Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_RECOVER)
                Event.Discard -> MetricsEvents.makeUIAction(Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_BUTTON_TAPPED, Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_DISCARD)
                Event.DiscardConfirmed -> MetricsEvents.makeUIAction(Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_DISCARD_BUTTON_TAPPED, Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_DISCARD_CONFIRMATION_YES)
                Event.DiscardCancelled -> MetricsEvents.makeUIAction(Action.ASYNC_FORM_SUBMIT_INAPP_FAILED_DIALOG_DISCARD_BUTTON_TAPPED, Label.ASYNC_FORM_SUBMIT_FAILURE_RECOVERY_DISCARD_CONFIRMATION_NO)
            }
            metricsProvider.reportEvent(metricsEvent)
        }

        // Discarding removes the stored submission, identified by its uuid, through the view
        // model.
        override fun discardSubmission(uuid: String) =
            viewModel.deleteSubmissionData(uuid)

        override fun cleanupLocalAttachmentCopies(publishKey: String) =
            viewModel.cleanupLocalAttachmentCopies(publishKey)

        override val userEmail: String?
            get() = userSettingsProvider.emailAddress

        // The server URL is parsed into a Uri on every read, so a change in the setting is picked
        // up the next time the dialog asks for it.
        override val baseAppUrl: Uri
            get() = Uri.parse(appSettingsProvider.serverUrl)
    }
}
