/*
 * Builds the Intents that open each screen of the app, as the implementation of
 * SessionIntentProvider. Most methods hand their arguments straight to a static factory on the
 * target activity. The work-app methods first turn an app id and preview flag into a
 * WorkAppDataObject locator. Methods taking a CytefenItemId pick the activity from the item's
 * type, either through the CytefenItemType enum or the raw type string, and throw
 * IllegalArgumentException for any type they do not list. Only getStartIntentForDiscussion reads
 * shared state: it needs an active session on AppController to resolve the sheet before it can
 * build its intent.
 */
package com.cytefen.android.providers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.cytefen.android.AppController
import com.cytefen.android.activity.accountdiscovery.AccountDiscoveryActivity
import com.cytefen.android.activity.attachment.OpenAttachmentActivity
import com.cytefen.android.activity.dashboard.DashboardActivity
import com.cytefen.android.activity.discussion.CommentThreadActivity
import com.cytefen.android.activity.form.FormActivity
import com.cytefen.android.activity.launcher.LoginActivity
import com.cytefen.android.activity.notifications.NotificationDetailsActivity
import com.cytefen.android.activity.photo.PhotoEditorActivity
import com.cytefen.android.activity.proof.WebProofActivity
import com.cytefen.android.activity.send.SendActivity
import com.cytefen.android.activity.settings.HelpActivity
import com.cytefen.android.activity.sharing.DisplaySharesActivity
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.activity.webdoc.ExternalUrlActivity
import com.cytefen.android.activity.webdoc.WebDocActivity
import com.cytefen.android.activity.workapp.WorkAppActivity
import com.cytefen.android.forcedupgrade.ForcedUpgradeActivity
import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.home.HomeActivity
import com.cytefen.android.home.search.SearchActivity
import com.cytefen.android.metrics.MetricsScreen
import com.cytefen.android.model.CommentThread
import com.cytefen.android.model.Dashboard
import com.cytefen.android.model.Locator
import com.cytefen.android.model.ReportGrid
import com.cytefen.android.model.ReportItem
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.model.SheetItem
import com.cytefen.android.model.WorkAppDataObject
import com.cytefen.android.repositories.localsettings.LocalSettingsRepository
import com.cytefen.android.requestaccess.RequestAccessActivity
import com.cytefen.android.ssomfa.SsoMfaActivity
import com.cytefen.android.util.UriUtilCommon

/**
 * The repository is used only by getStartIntentForDiscussion, which passes it to the session when
 * locating a sheet.
 */
internal class SessionIntentProviderImpl(private val localSettingsRepository: LocalSettingsRepository) : SessionIntentProvider {

    override fun getStartActivityForPageIntent(context: Context, appId: String, pageContentId: Long, personaId: String?, isPreview: Boolean): Intent {
        // The preview flag goes into the locator rather than the activity call, so one activity
        // factory serves both the preview and the non-preview form of an app.
        return WorkAppActivity.getIntentForPage(context, WorkAppDataObject.getLocator(appId, isPreview), pageContentId, personaId)
    }

    override fun getStartActivityForSheetPageAndSummaryFieldIntent(context: Context, appId: String, pageContentId: Long, summaryFieldId: Long, isPreview: Boolean): Intent {
        return WorkAppActivity.getIntentForSheetPageAndSummaryField(context, WorkAppDataObject.getLocator(appId, isPreview), pageContentId, summaryFieldId)
    }

    override fun getStartActivityForPersonaIntent(context: Context, appId: String, personaId: String?, isPreview: Boolean): Intent {
        return WorkAppActivity.getStartIntentForPersona(context, WorkAppDataObject.getLocator(appId, isPreview), personaId)
    }

    override fun getStartActivityForProjectIntent(context: Context, appId: String, originPortfolioPersonaId: String?): Intent {
        // Project intents have no isPreview parameter and always use a non-preview locator.
        return WorkAppActivity.getStartIntentForProject(context, WorkAppDataObject.getLocator(appId, false), originPortfolioPersonaId)
    }

    override fun getStartActivityForSheetPageAndSelectedRowIntent(context: Context, appId: String, pageContentId: Long, rowId: Long, isPreview: Boolean): Intent {
        return WorkAppActivity.getIntentForSheetPageAndSelectedRow(context, WorkAppDataObject.getLocator(appId, isPreview), pageContentId, rowId)
    }

    override fun getStartActivityForGridWithCommentThreadIntent(context: Context, appId: String, pageContentId: Long, discussionId: Long, isPreview: Boolean): Intent {
        return WorkAppActivity.getIntentForGridWithCommentThread(context, WorkAppDataObject.getLocator(appId, isPreview), pageContentId, discussionId)
    }

    override fun getStartActivityForGridWithAttachmentIntent(context: Context, appId: String, pageContentId: Long, attachmentId: Long, isPreview: Boolean): Intent {
        return WorkAppActivity.getIntentForGridWithAttachment(context, WorkAppDataObject.getLocator(appId, isPreview), pageContentId, attachmentId)
    }

    override fun getHomeIntent(context: Context): Intent {
        return HomeActivity.getStartIntent(context)
    }

    override fun getHomeIntent(context: Context, containerId: CytefenItemId): Intent {
        return HomeActivity.getStartIntent(context, containerId)
    }

    override fun getHomeAndHighlightIntent(context: Context, itemToHighlight: CytefenItemId): Intent {
        // Null fills the container position, so only the item to highlight is set.
        return HomeActivity.getStartIntent(context, null, itemToHighlight)
    }

    override fun getHomeAndRefreshIntent(context: Context, containerId: CytefenItemId): Intent {
        // The nulls fill the highlight and license positions that getHomeAndHighlightIntent and
        // getStartIntentForLicenseGrant use. The trailing true is the only thing that separates
        // this intent from getHomeIntent(context, containerId).
        return HomeActivity.getStartIntent(context, containerId, null, null, true)
    }

    override fun getStartIntent(context: Context, itemId: CytefenItemId): Intent {
        // Passing no uri means the workspace file library check in the overload below never runs,
        // so home-type items open with that flag false.
        return getStartIntent(context, itemId, null)
    }

    override fun getStartIntent(context: Context, itemId: CytefenItemId, uri: Uri?): Intent {
        // HOME is compared as a whole id and is opened as the HOME_ALL_ITEMS view, so it never
        // reaches the type switch below.
        if (itemId == CytefenItemId.HOME) {
            return HomeActivity.getStartIntent(context, CytefenItemId.HOME_ALL_ITEMS)
        }
        return when (itemId.itemType) {
            // Every home filter, plus folders, collections and workspaces, opens in HomeActivity
            // with the item itself as the container.
            CytefenItemType.HOME_ALL_ITEMS,
            CytefenItemType.HOME_ALL_NOTIFICATIONS,
            CytefenItemType.HOME_ERRORS,
            CytefenItemType.HOME_OFFLINE,
            CytefenItemType.HOME_FAVORITES,
            CytefenItemType.HOME_NEW_ITEM,
            CytefenItemType.HOME_RECENTS,
            CytefenItemType.HOME_SEARCH,
            CytefenItemType.HOME_UNSUPPORTED_FILTER,
            CytefenItemType.HOME_WORKSPACES,
            CytefenItemType.HOME_WORKAPPS,
            CytefenItemType.FOLDER,
            CytefenItemType.COLLECTION,
            CytefenItemType.WORKSPACE -> {
                // Stays false unless a uri is given and UriUtilCommon recognises it as a workspace
                // file library link. For example, a call through getStartIntent(context, itemId)
                // passes a null uri and keeps false.
                var useWorkspaceFileLibrary = false
                if (uri != null) {
                    useWorkspaceFileLibrary = UriUtilCommon.isWorkspaceFileLibraryUri(uri)
                }
                HomeActivity.getStartIntent(context, itemId, null, null, false, useWorkspaceFileLibrary)
            }
            // Dashboards, reports and sheets are located by numericId, while forms and work apps
            // below use stringId.
            CytefenItemType.DASHBOARD -> DashboardActivity.getStartIntent(context, Dashboard.getLocator(itemId.numericId))
            // The form check inside getStartIntentForForm always passes here, because this branch
            // is reached only for FORM. There is no query string, and externalOrigin is false.
            CytefenItemType.FORM -> getStartIntentForForm(context, itemId, null, false)
            CytefenItemType.REPORT -> GridActivity.getStartIntent(context, ReportGrid.getLocator(itemId.numericId))
            CytefenItemType.SHEET -> GridActivity.getStartIntent(context, SheetGrid.getLocator(itemId.numericId))
            CytefenItemType.WORKAPP,
            CytefenItemType.WORKAPP_SHEET,
            CytefenItemType.WORKAPP_REPORT,
            CytefenItemType.WORKAPP_DASHBOARD -> {
                // All four work-app types open the same app-level intent from stringId with a
                // non-preview locator, so the specific sheet, report or dashboard is not part of
                // the intent.
                WorkAppActivity.getStartIntent(context, WorkAppDataObject.getLocator(itemId.stringId, false))
            }
            else -> throw IllegalArgumentException("unsupported item type " + itemId.type)
        }
    }

    override fun getStartIntentForAccountDiscovery(context: Context): Intent {
        return AccountDiscoveryActivity.getStartIntent(context)
    }

    override fun getStartIntentForDiscussion(context: Context, itemId: CytefenItemId, discussionId: Long, commentId: Long?): Intent {
        // Comments can only be opened on sheets. Here the raw type string is compared, so it must
        // match the string form used by CytefenItemId.
        val gridLocator: Locator<SheetGrid>
        // Only "sheet" assigns gridLocator and every other type throws. That guarantees the val is
        // assigned before it is used below.
        when (itemId.type) {
            "sheet" -> {
                gridLocator = SheetGrid.getLocator(itemId.numericId)
            }
            else -> throw IllegalArgumentException("unsupported item type " + itemId.type)
        }

        // Fails with IllegalStateException when AppController holds no session, so this intent can
        // be built only while signed in.
        val session = AppController.getInstance().session ?: throw IllegalStateException("no active session")
        // The cast throws ClassCastException if locate returns anything other than a SheetGrid.
        val grid = session.locate(localSettingsRepository, gridLocator) as SheetGrid

        // The thread locator is built from the resolved grid object, not from its id, which is why
        // the grid must be located first.
        val discussionLocator = CommentThread.getLocator(grid, discussionId)
        return CommentThreadActivity.getStartIntent(context, discussionLocator, commentId)
    }

    override fun getStartIntentForEmbeddedHtml(context: Context, embeddedHtml: String, title: String?, zoomEnabled: Boolean, openLinksWithIntent: Boolean, metricsScreen: MetricsScreen?): Intent {
        return WebDocActivity.createEmbeddedHtmlStartIntent(context, embeddedHtml, title, zoomEnabled, openLinksWithIntent, metricsScreen)
    }

    override fun getStartIntentForForm(context: Context, itemId: CytefenItemId, queryString: String?, externalOrigin: Boolean): Intent {
        // Compares the enum by identity. Any non-FORM item throws, and a form is then opened by
        // its stringId.
        if (itemId.itemType !== CytefenItemType.FORM) {
            throw IllegalArgumentException("unsupported item type " + itemId.type)
        }
        return FormActivity.getStartIntent(context, itemId.stringId, queryString, externalOrigin)
    }

    override fun getStartIntentForLicenseGrant(context: Context, licenseId: Long): Intent {
        return HomeActivity.getStartIntent(context, null, null, licenseId)
    }

    override fun getStartIntentForProof(context: Context, proofName: String, proofUrl: String): Intent {
        // The url and name swap order between this method's parameters and
        // WebProofActivity.getStartIntent.
        return WebProofActivity.getStartIntent(context, proofUrl, proofName)
    }

    override fun getStartIntentForRow(context: Context, itemId: CytefenItemId, rowId: Long): Intent {
        // Rows can be opened only in reports and sheets, matched by raw type string. Both branches
        // build a grid locator from numericId and pass the same fixed false flag.
        return when (itemId.type) {
            "report" -> {
                GridActivity.getStartIntentWithRow(context, ReportGrid.getLocator(itemId.numericId), rowId, false)
            }
            "sheet" -> {
                GridActivity.getStartIntentWithRow(context, SheetGrid.getLocator(itemId.numericId), rowId, false)
            }
            else -> throw IllegalArgumentException("unsupported item type " + itemId.type)
        }
    }

    override fun getStartIntentForSearch(context: Context, itemId: CytefenItemId, query: String?): Intent {
        return SearchActivity.getStartIntent(context, itemId, query)
    }

    override fun getStartIntentForSend(context: Context, itemId: CytefenItemId): Intent {
        // Unlike the grid methods, the send locators are built from the whole itemId rather than
        // from its numericId.
        return when (itemId.type) {
            "report" -> SendActivity.getStartIntent(context, ReportItem.getLocator(itemId))
            "sheet" -> SendActivity.getStartIntent(context, SheetItem.getLocator(itemId))
            else -> throw IllegalArgumentException("unsupported item type " + itemId.type)
        }
    }

    override fun getStartIntentForShare(context: Context, itemId: CytefenItemId, filterId: Long?, gridViewMode: GridViewMode?): Intent {
        // Sharing is offered for workspaces, dashboards, reports and sheets. filterId and
        // gridViewMode are passed through unchanged and may be null.
        return when (itemId.itemType) {
            CytefenItemType.WORKSPACE,
            CytefenItemType.DASHBOARD,
            CytefenItemType.REPORT,
            CytefenItemType.SHEET -> DisplaySharesActivity.getStartIntent(context, itemId, filterId, gridViewMode)
            else -> throw IllegalArgumentException("unsupported item type " + itemId.type)
        }
    }

    override fun getStartIntentForSheetSummary(context: Context, itemId: CytefenItemId, summaryFieldId: Long): Intent {
        // Only sheets are accepted. Unlike the other checks, the exception message here leaves out
        // the rejected type.
        if (itemId.type == "sheet") {
            return GridActivity.getStartIntentWithSummaryField(context, SheetGrid.getLocator(itemId.numericId), summaryFieldId, false)
        } else {
            throw IllegalArgumentException("unsupported item type")
        }
    }

    override fun getStartIntentForNotification(context: Context, notificationId: Long, requestsOnly: Boolean): Intent {
        return NotificationDetailsActivity.getStartIntent(context, notificationId, requestsOnly)
    }

    override fun getStartIntentForOpenAttachment(context: Context, attachmentInfo: AttachmentInfo, downloadOnly: Boolean, verifyAttachment: Boolean): Intent {
        // The leading null and the trailing false are fixed for every attachment opened through
        // this provider. Only downloadOnly and verifyAttachment come from the caller.
        return OpenAttachmentActivity.getStartIntent(context, null, attachmentInfo, downloadOnly, verifyAttachment, false)
    }

    override fun getStartIntentForPhotoEditor(context: Context, uri: Uri): Intent {
        return PhotoEditorActivity.getStartIntent(context, uri)
    }

    override fun getStartIntentWithViewMode(context: Context, itemId: CytefenItemId, viewMode: GridViewMode): Intent {
        if (itemId.type == "sheet") {
            // Only sheets accept a view mode. The item is located by numericId, as in the other
            // sheet grid intents.
            return GridActivity.getStartIntentWithViewMode(context, SheetGrid.getLocator(itemId.numericId), viewMode)
        } else {
            throw IllegalArgumentException("unsupported item type " + itemId.type)
        }
    }

    override fun getStartIntent(context: Context, uri: Uri, title: String, metricsScreen: MetricsScreen?, contentDescription: String?): Intent {
        // Unlike getStartIntentForEmbeddedHtml, both boolean flags here are fixed to true instead
        // of being chosen by the caller.
        return WebDocActivity.createStartIntent(context, uri, title, true, true, metricsScreen, contentDescription)
    }

    override fun getStartIntentForExternalUrl(context: Context, url: String, title: String?, needsIframe: Boolean): Intent {
        return ExternalUrlActivity.createIntent(context, url, title, needsIframe)
    }

    override fun getHelpIntent(context: Context): Intent {
        // A plain explicit intent with no extras.
        return Intent(context, HelpActivity::class.java)
    }

    override fun getRateUsIntent(context: Context): Intent {
        // The market scheme is resolved by an installed store app, and the package name comes from
        // the context. If no app handles the scheme, Context.startActivity throws
        // ActivityNotFoundException.
        return Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))
    }

    override fun getForcedUpgradeActivityForRequiredUpgrade(context: Context): Intent {
        return ForcedUpgradeActivity.getRequiredUpgradeIntent(context)
    }

    override fun getForcedUpgradeActivityForRecommendedUpgrade(context: Context, formattedUpgradeDate: String): Intent {
        // The date is passed as an already formatted string, so any formatting must happen before
        // this call.
        return ForcedUpgradeActivity.getRecommendedUpgradeIntent(context, formattedUpgradeDate)
    }

    override fun getSsoMfaActivityIntent(context: Context, bundle: Bundle): Intent {
       return SsoMfaActivity.getStartIntent(context, bundle)
    }

    override fun getRequestAccessActivityIntent(context: Context, bundle: Bundle): Intent {
       return RequestAccessActivity.getStartIntent(context, bundle)
    }

    override fun getLoginActivityIntentForSsoMfa(context: Context, bundle: Bundle?): Intent {
       // Unlike the two bundle methods above, this one accepts a null bundle.
       return LoginActivity.getSsoMfaIntent(context, bundle)
    }
}
