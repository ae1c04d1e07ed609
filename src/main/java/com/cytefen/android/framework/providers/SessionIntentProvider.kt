package com.cytefen.android.framework.providers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.cytefen.android.framework.model.AttachmentInfo
import com.cytefen.android.framework.model.GridViewMode
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.metrics.MetricsScreen

/**
 * Each Intent? method may return null, so callers must check before starting. Every other method
 * always yields an Intent.
 */
interface SessionIntentProvider {

    fun getHomeAndRefreshIntent(context: Context, containerId: CytefenItemId): Intent

    fun getHomeAndHighlightIntent(context: Context, itemToHighlight: CytefenItemId): Intent

    /**
     * These three overloads differ only by parameter list. This one takes just the item, the next
     * adds a Uri, and the Uri-first one carries a title and no item id.
     */
    fun getStartIntent(context: Context, itemId: CytefenItemId): Intent

    fun getStartIntent(context: Context, itemId: CytefenItemId, uri: Uri): Intent

    /**
     * The needsIframe flag is passed straight to the implementation along with the url and title.
     */
    fun getStartIntentForExternalUrl(context: Context, url: String, title: String, needsIframe: Boolean): Intent

    /**
     * The metricsScreen parameter is nullable here and in the Uri overload, so these screens can
     * open without a metrics screen.
     */
    fun getStartIntentForEmbeddedHtml(
        context: Context,
        embeddedHtml: String,
        title: String,
        zoomEnabled: Boolean,
        openLinksWithIntent: Boolean,
        metricsScreen: MetricsScreen?
    ): Intent

    fun getStartIntent(
        context: Context,
        uri: Uri,
        title: String,
        metricsScreen: MetricsScreen?,
        contentDescription: String?
    ): Intent

    fun getStartIntentForSearch(
        context: Context,
        itemId: CytefenItemId,
        query: String
    ): Intent

    fun getStartIntentForSend(
        context: Context,
        itemId: CytefenItemId
    ): Intent

    /**
     * Both filterId and gridViewMode accept null, so a share can be started without a filter or a
     * view mode.
     */
    fun getStartIntentForShare(
        context: Context,
        itemId: CytefenItemId,
        filterId: Long?,
        gridViewMode: GridViewMode?
    ): Intent

    fun getStartIntentWithViewMode(
        context: Context,
        itemId: CytefenItemId,
        viewMode: GridViewMode
    ): Intent

    /**
     * commentId is nullable, so a discussion can be opened without naming a comment. discussionId
     * is always required.
     */
    fun getStartIntentForDiscussion(
        context: Context,
        itemId: CytefenItemId,
        discussionId: Long,
        commentId: Long?
    ): Intent

    fun getStartIntentForSheetSummary(
        context: Context,
        itemId: CytefenItemId,
        summaryFieldId: Long
    ): Intent

    /**
     * downloadOnly and verifyAttachment are separate flags, so any of the four combinations can be
     * requested.
     */
    fun getStartIntentForOpenAttachment(context: Context, attachmentInfo: AttachmentInfo, downloadOnly: Boolean, verifyAttachment: Boolean): Intent

    fun getStartIntentForRow(context: Context, itemId: CytefenItemId, rowId: Long): Intent

    /**
     * Kotlin overrides inherit these defaults and cannot redeclare them. Calls that omit the
     * arguments therefore always get a null queryString and an externalOrigin of false.
     */
    fun getStartIntentForForm(
        context: Context,
        itemId: CytefenItemId,
        queryString: String? = null,
        externalOrigin: Boolean = false
    ): Intent

    fun getStartIntentForProof(
        context: Context,
        proofName: String,
        proofUrl: String
    ): Intent

    fun getStartIntentForAccountDiscovery(context: Context): Intent

    fun getStartIntentForNotification(context: Context, notificationId: Long, requestsOnly: Boolean): Intent

    fun getStartIntentForPhotoEditor(context: Context, uri: Uri): Intent?

    fun getStartIntentForLicenseGrant(context: Context, licenseId: Long): Intent?

    fun getStartActivityForPersonaIntent(context: Context, appId: String, personaId: String?, isPreview: Boolean): Intent?

    fun getStartActivityForPageIntent(context: Context, appId: String, pageContentId: Long, personaId: String? = null, isPreview: Boolean): Intent

    fun getStartActivityForProjectIntent(context: Context, appId: String, originPortfolioPersonaId: String?): Intent?

    fun getStartActivityForSheetPageAndSummaryFieldIntent(context: Context, appId: String, pageContentId: Long, summaryFieldId: Long, isPreview: Boolean): Intent

    fun getStartActivityForSheetPageAndSelectedRowIntent(context: Context, appId: String, pageContentId: Long, rowId: Long, isPreview: Boolean): Intent

    fun getStartActivityForGridWithCommentThreadIntent(context: Context, appId: String, pageContentId: Long, discussionId: Long, isPreview: Boolean): Intent

    fun getStartActivityForGridWithAttachmentIntent(context: Context, appId: String, pageContentId: Long, attachmentId: Long, isPreview: Boolean): Intent

    fun getRateUsIntent(context: Context): Intent

    fun getForcedUpgradeActivityForRequiredUpgrade(context: Context): Intent

    /**
     * Takes a date string that is already formatted for display, not a raw date.
     */
    fun getForcedUpgradeActivityForRecommendedUpgrade(context: Context, formattedUpgradeDate: String): Intent

    fun getHelpIntent(context: Context): Intent

    fun getHomeIntent(context: Context): Intent

    fun getHomeIntent(context: Context, containerId: CytefenItemId): Intent

    /**
     * These three methods take a caller-supplied Bundle rather than typed arguments.
     */
    fun getRequestAccessActivityIntent(context: Context, bundle: Bundle): Intent

    fun getSsoMfaActivityIntent(context: Context, bundle: Bundle): Intent

    fun getLoginActivityIntentForSsoMfa(context: Context, bundle: Bundle): Intent
}
