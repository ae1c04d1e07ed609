/*
 * Builds the display state for one basic notification's detail screen, all in the constructor. The
 * constructor formats the timestamp, wraps the summary in a SummaryViewModel and styles the first
 * user's name. BasicTarget turns the notification's target into an item type, then derives an
 * icon, an engagement event, a launch intent, a sheet id and a discussion id from it. The object
 * name becomes a link span only when that intent exists. Most getters read through to content,
 * target or summaryViewModel on each call, so they track those objects rather than copies.
 */
package com.cytefen.android.activity.notifications.details.basic

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import com.cytefen.android.R
import com.cytefen.android.activity.notifications.details.ItemLinkSpan
import com.cytefen.android.activity.notifications.details.NotificationUserNameStyle
import com.cytefen.android.activity.notifications.details.NotificationUserViewModel
import com.cytefen.android.activity.notifications.details.SummaryViewModel
import com.cytefen.android.activity.notifications.details.ViewModelData
import com.cytefen.android.framework.model.CytefenItemId
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsReporter
import com.cytefen.android.model.Notification
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.model.notifications.BasicNotificationContent
import com.cytefen.android.model.notifications.NotificationTarget
import com.cytefen.android.util.UriUtil
import java.util.Locale

class BasicDetailsViewModelData(context: Context, val notification: Notification, private val intentProvider: SessionIntentProvider) : ViewModelData {
    val timestamp: String
    private val summaryViewModel: SummaryViewModel
    private val usernameStyle: NotificationUserNameStyle
    val objectName: CharSequence?
    var isSubscribed: Boolean
    var isWorkApp: Boolean
        private set

    private val target: BasicTarget?

    val content: BasicNotificationContent?
        get() = notification.content as? BasicNotificationContent

    val summary: NotificationSummary
        get() = summaryViewModel.summary

    val username: SpannableString
        get() = usernameStyle.spannableValue

    val person: NotificationUserViewModel
        get() = summaryViewModel.userListViewModel.users.first()

    val proofUrl: String?
        get() = content?.proofUrl

    val discussionId: Long?
        get() = target?.discussionId

    val sheetId: Long?
        get() = target?.sheetId

    val actionUrl: Uri?
        get() = content?.actionUrl

    val icon: Int?
        get() = target?.icon

    init {
        // A notification without a summary throws here, so construction needs a non-null summary.
        timestamp = notification.summary!!.getFormattedCreationDate(true)
        summaryViewModel = SummaryViewModel(notification.summary!!, context.resources, notification.owner.session.collator)
        usernameStyle = NotificationUserNameStyle(context, summaryViewModel.userListViewModel.users.first())
        // Null when the content is not BasicNotificationContent, which makes icon, sheetId and
        // discussionId null too.
        target = content?.let {
            BasicTarget(it.notificationTarget, intentProvider, context)
        }

        // The object name links to the target when the target can be opened
        objectName = if (target?.objectName?.isNotBlank() == true) {
            // The blank check above guarantees a non-null, non-blank name here.
            target.objectName!!.let { name ->
                SpannableString(name).also { spannableString ->
                    target.targetIntent?.let {
                        // The span covers the whole name, from 0 to its length. With no intent the
                        // name stays plain, unlinked text.
                        spannableString.setSpan(ItemLinkSpan(it, target.apptentiveEngagement), 0, name.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    }
                }
            }
        } else {
            null
        }

        isSubscribed = content?.isSubscribed ?: true
        isWorkApp = content?.notificationTarget?.isWorkApp ?: false
    }

    override fun destroy() {}

    class BasicTarget(notificationTarget: NotificationTarget, intentProvider: SessionIntentProvider, context: Context) {
        private val type: CytefenItemType?
        val icon: Int?
        val apptentiveEngagement: ApptentiveEngagement?
        val objectName: String?
        private val objectUri: Uri?
        val targetIntent: Intent?
        val sheetId: Long?
        val discussionId: Long?

        init {
            // Uppercasing with Locale.ENGLISH lets lowercase server values such as "sheet" match.
            // A null objectType falls through to the else branch.
            type = when (notificationTarget.objectType?.uppercase(Locale.ENGLISH)) {
                "SHEET" -> CytefenItemType.SHEET
                "ROW" -> CytefenItemType.ROW
                "REPORT" -> CytefenItemType.REPORT
                "LICENSEREQUEST" -> null
                "WORKSPACE" -> CytefenItemType.WORKSPACE
                "PROOF_REQUEST", "PROOF_REQUEST_ACTION" -> CytefenItemType.PROOF
                "SIGHT" -> CytefenItemType.DASHBOARD
                else -> {
                    // Unlisted types are reported and then looked up by dbType, ignoring case, so
                    // the result can still be null.
                    MetricsReporter.getInstance().reportException(
                        IllegalArgumentException("Unknown target type ${notificationTarget.objectType} (parent type of ${notificationTarget.parentObjectType}"),
                        "Unknown target type"
                    )

                    CytefenItemType.values().firstOrNull {
                        it.dbType.equals(notificationTarget.objectType, ignoreCase = true)
                    }
                }
            }

            // ROW and PROOF share the sheet icon because both open inside a sheet.
            icon = when (type) {
                CytefenItemType.SHEET,
                CytefenItemType.ROW -> R.drawable.ic_notifications_small_sheet
                CytefenItemType.REPORT -> R.drawable.ic_notifications_small_reports
                CytefenItemType.PROOF -> R.drawable.ic_notifications_small_sheet
                CytefenItemType.DASHBOARD -> R.drawable.ic_notifications_small_dashboard
                CytefenItemType.WORKSPACE -> R.drawable.ic_notifications_small_workspace
                else -> null
            }
            // Only sheet-like targets carry an engagement event, and ItemLinkSpan receives it
            // alongside the intent.
            apptentiveEngagement = when (type) {
                CytefenItemType.SHEET,
                CytefenItemType.ROW,
                CytefenItemType.PROOF -> ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION
                else -> null
            }
            objectName = notificationTarget.objectName
            // A parse failure is logged and leaves objectUri null, which makes discussionId null
            // as well.
            objectUri = notificationTarget.objectUrl?.let { url -> try { Uri.parse(url) } catch (e: Exception) { Logger.e("Invalid url format", e); null } }
            targetIntent = when {
                type == null -> null
                // Rows and proofs open as a row inside their parent sheet: parentObjectId becomes
                // the SHEET id and objectId the row. Exceptions from this call are not caught in
                // this block.
                type == CytefenItemType.ROW || type == CytefenItemType.PROOF -> intentProvider.getStartIntentForRow(context, CytefenItemId(notificationTarget.parentObjectId, CytefenItemType.SHEET), notificationTarget.objectId)
                else -> {
                    try {
                        intentProvider.getStartIntent(
                                context,
                                CytefenItemId(notificationTarget.objectId, type)
                        )
                    } catch (e: Exception) {
                        // Any failure building the intent leaves the target without one, so
                        // objectName is shown without a link.
                        null
                    }
                }
            }

            // A SHEET target uses its own id, and any target whose parent type is "sheet" in any
            // case uses parentObjectId. For example, a ROW with parentObjectType "Sheet" and
            // parentObjectId 42 gets sheetId 42.
            sheetId = when {
                type == CytefenItemType.SHEET -> notificationTarget.objectId
                "SHEET".equals(notificationTarget.parentObjectType, ignoreCase = true) -> notificationTarget.parentObjectId
                else -> null
            }

            // UriUtil extracts the discussion id from the parsed object URL, and the result is
            // null when there is no URL.
            discussionId = objectUri?.let { UriUtil.getDiscussionId(objectUri) }
        }
    }

}
