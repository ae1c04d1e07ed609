/*
 * Routes a tapped search result to the screen that matches its item type. Sheets, reports and
 * dashboards start an activity, and templates go to the fragment's template handler. Attachments
 * and comment threads are passed to handleProofOrRedirect with a nested action, folders and
 * workspaces navigate the home graph by a looked-up path, and rows and summary fields are routed
 * by their parent's type. Unexpected cases are reported as non-fatal. The result is then recorded
 * in search history unless an early return or an uncaught exception intervenes.
 */
package com.cytefen.android.home.search

import androidx.navigation.fragment.findNavController
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.common.navigateHomePath
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

/**
 * Holds the tapped result and the fragment whose providers, repositories and handlers every branch
 * uses.
 */
class NavigateToSearchItemAction(
    private val item: SearchViewModel.SearchResultViewModelItem,
    private val searchFragment: SearchFragment
) {
    /**
     * The scope is consulted only after a caught error, to decide whether to report it.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Branching uses the result's own type, and the row and summary-field branches branch
        // again on the parent's type.
        when (item.itemId.itemType) {
            CytefenItemType.SHEET -> {
                // Sheet and report opens each emit their own engagement event before the activity
                // starts, while dashboards emit none.
                searchFragment.metricsProvider.reportApptentiveEvent(ApptentiveEngagement.OPEN_SHEET_FROM_SEARCH)
                searchFragment.startActivity(searchFragment.sessionIntentProvider.getStartIntent(searchFragment.requireContext(), item.itemId))
            }
            CytefenItemType.REPORT -> {
                searchFragment.metricsProvider.reportApptentiveEvent(ApptentiveEngagement.OPEN_REPORT_FROM_SEARCH)
                searchFragment.startActivity(searchFragment.sessionIntentProvider.getStartIntent(searchFragment.requireContext(), item.itemId))
            }
            CytefenItemType.USER_TEMPLATE -> {
                // Templates log a UI action and hand off to the fragment with the display name
                // instead of starting an activity.
                searchFragment.metricsProvider.reportEvent(MetricsEvents.makeUIAction(Action.TEMPLATED_TAPPED))
                searchFragment.onUserTemplateResultClick(item.displayName, item.itemId)
            }
            CytefenItemType.DASHBOARD -> {
                searchFragment.startActivity(searchFragment.sessionIntentProvider.getStartIntent(searchFragment.requireContext(), item.itemId))
            }
            CytefenItemType.ATTACHMENT -> {
                // The attachment action is passed as a function reference rather than called here,
                // and any Exception from it or from handleProofOrRedirect is caught below.
                try {
                    searchFragment.handleProofOrRedirect(item, NavigateToAttachmentAction(searchFragment, item)::invoke)
                } catch (exception: Exception) {
                    // CancellationException is an Exception, so a cancelled scope returns here
                    // silently and also skips the history record at the end.
                    if (!scope.isActive) return
                    searchFragment.errorHandler.onError(exception, null)
                }
            }
            CytefenItemType.COMMENT_THREAD -> {
                try {
                    // Same handling as attachments, but with the discussion action, whose failed
                    // cache check arrives here as IllegalArgumentException.
                    searchFragment.handleProofOrRedirect(item, NavigateToDiscussionAction(searchFragment, item)::invoke)
                } catch (exception: Exception) {
                    if (!scope.isActive) return
                    searchFragment.errorHandler.onError(exception, null)
                }
            }
            CytefenItemType.FOLDER,
            CytefenItemType.WORKSPACE -> {
                val path = searchFragment.homeRepository.lookupPath(item.itemId)
                if (path != null) {
                    // The host activity is cast to HomeActivity, so this branch throws
                    // ClassCastException under any other host.
                    val activity = searchFragment.requireActivity() as HomeActivity
                    navigateHomePath(
                        activity,
                        searchFragment.overrideProvider,
                        searchFragment.accountInfoRepository,
                        searchFragment.findNavController(),
                        path,
                        null,
                        null
                    )
                } else {
                    // A missing path produces no navigation, only a non-fatal report, and history
                    // is still recorded afterwards.
                    searchFragment.metricsProvider.reportNonFatal(IllegalStateException(), "path not found")
                }
            }
            CytefenItemType.ROW -> {
                // Rows need a parent id, and the !! throws if it is absent. Sheet and report
                // parents open the row directly, and template parents open the template by the
                // parent's display name.
                val parentType = item.parentItemId!!.itemType
                when (parentType) {
                    CytefenItemType.SHEET,
                    CytefenItemType.REPORT -> {
                        searchFragment.startActivity(
                            searchFragment.sessionIntentProvider.getStartIntentForRow(
                                searchFragment.requireContext(),
                                item.parentItemId,
                                item.itemId.numericId)
                        )
                    }
                    CytefenItemType.USER_TEMPLATE -> {
                        searchFragment.onUserTemplateResultClick(item.parentDisplayName!!, item.parentItemId)
                    }
                    else -> {
                        // Other parent types are only logged, with the parent type's enum name as
                        // the format argument.
                        searchFragment.metricsProvider.reportNonFatal(IllegalStateException(), "received row result for unexpected type %s", parentType.name)
                    }
                }
            }
            CytefenItemType.SUMMARY_FIELD -> {
                // Summary fields open only under a sheet parent; for example, a field whose parent
                // is a report is logged instead.
                val parentType = item.parentItemId!!.itemType
                if (parentType == CytefenItemType.SHEET) {
                    searchFragment.startActivity(
                        searchFragment.sessionIntentProvider.getStartIntentForSheetSummary(
                            searchFragment.requireContext(),
                            item.parentItemId,
                            item.itemId.numericId)
                        )
                } else {
                    searchFragment.metricsProvider.reportNonFatal(IllegalStateException(), "received summary field for unexpected type %s", parentType.name)
                }
            }
            else -> {
                // Types without a branch are logged as non-fatal and are still recorded in history
                // below.
                searchFragment.metricsProvider.reportNonFatal(IllegalStateException(), "clicked on search result for unexpected type %s", item.itemId.itemType.name)
            }
        }

        // Runs after every branch that completes normally, including the logged non-fatal cases.
        searchFragment.recordSearchHistoryItem(item)
    }
}
