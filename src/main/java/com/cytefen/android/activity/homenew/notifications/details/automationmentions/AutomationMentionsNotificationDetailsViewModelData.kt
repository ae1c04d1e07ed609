/*
 * Converts a Notification into the values the detail view shows: subject, message, relative
 * timestamp, the single user's name and face, and the linked object's name with an intent that
 * opens it. The constructor casts the content to the automation-mention type, parses the object
 * URL for discussion and comment ids, and picks a grid-opening intent by object type. When an
 * intent exists, a link span carrying it is placed over the whole object name. Most values are
 * fixed in init, while person, user name and timestamp read through the summary view model on
 * every access.
 */
package com.cytefen.android.activity.homenew.notifications.details.automationmentions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import com.cytefen.android.R
import com.cytefen.android.activity.homenew.notifications.SummaryViewModel
import com.cytefen.android.activity.homenew.notifications.details.ItemLinkSpan
import com.cytefen.android.activity.homenew.notifications.details.ViewModelData
import com.cytefen.android.activity.homenew.notifications.details.updaterequest.UpdateRequestAndApprovalsUserNameStyle
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.logger.Logger
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.Notification
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.model.notifications.AutomationMentionsNotificationContent
import com.cytefen.android.util.UriUtil
import com.cytefen.android.contacts.views.FaceView

class AutomationMentionsNotificationDetailsViewModelData(context: Context,
                                                         notification: Notification) : ViewModelData {
    /**
     * Must be built first in init, because the user-name style and the person, name and timestamp
     * getters all read from it.
     */
    private val _summaryViewModel: SummaryViewModel
    private val _userNameStyle: UpdateRequestAndApprovalsUserNameStyle
    internal val subject: String
    internal val objectName: SpannableString
    /**
     * Null when the object type is neither "sheet" nor "row". In that case the name gets no link
     * span and the open button does nothing.
     */
    private val _objectOpenIntent: Intent?
    internal val message: String?
    internal val linkButtonCaption: Int

    internal val person: Person
        get() = _summaryViewModel.userListViewModel.singleUser.person

    internal val userName: SpannableString
        get() = _userNameStyle.spannableValue

    internal val timestamp: CharSequence
        get() = _summaryViewModel.relativeTimestamp

    internal val linkIcon: Int
        get() = R.drawable.ic_share_link_sheet

    internal val objectOpenIntent: Intent?
        get() = _objectOpenIntent

    /**
     * Constructor
     */
    init {
        _summaryViewModel = SummaryViewModel(notification.summary, context.resources, notification.owner.session.collator)

        subject = notification.summary.subject

        val userListViewModel = _summaryViewModel.userListViewModel
        _userNameStyle = UpdateRequestAndApprovalsUserNameStyle(context, userListViewModel.singleUser)

        // This is a plain as-cast, so content of any other type throws a ClassCastException and
        // construction fails.
        val content = notification.content as AutomationMentionsNotificationContent

        objectName = SpannableString(content.objectName)

        // Both ids stay null when there is no URL, when parsing throws or when the key is absent,
        // and they are later written to the intent as 0L. For example, a URL carrying only
        // comment_id=5 gives discussion_id 0 and comment_id 5.
        var commentDiscussionId: Long? = null
        var commentId: Long? = null
        if (content.objectUrl != null) {
            // Any exception here is logged and swallowed, so a malformed URL only drops the ids
            // instead of failing the whole screen.
            try {
                val params = UriUtil.getSheetExtras(Uri.parse(content.objectUrl))

                commentDiscussionId = if (params.containsKey("discussion_id")) params.getLong("discussion_id") else null
                commentId = if (params.containsKey("comment_id")) params.getLong("comment_id") else null
            } catch (e: Exception) {
                Logger.e(e, "Invalid notification url")
            }

        }

        val locator = SheetGrid.getLocator(content.sheetId)

        var maybeOpenIntent: Intent? = null
        // Matching is exact and case-sensitive. The "row" branch also passes objectId and true so
        // the grid opens at that row.
        when (content.objectType) {
            "sheet" -> maybeOpenIntent = GridActivity.getStartIntent(context, locator)
                .putExtra("discussion_id", commentDiscussionId ?: 0L)
                .putExtra("comment_id", commentId ?: 0L)
            "row" -> maybeOpenIntent = GridActivity.getStartIntentWithRow(context, locator, content.objectId, true)
                .putExtra("discussion_id", commentDiscussionId ?: 0L)
                .putExtra("comment_id", commentId ?: 0L)
        }
        _objectOpenIntent = maybeOpenIntent

        // The span runs from 0 to the name's length, covering the whole text. INCLUSIVE_EXCLUSIVE
        // extends the span over text inserted at its start but not at its end.
        if (_objectOpenIntent != null) {
            val openSheetEvent = MetricsEvents.makeUIAction(Action.OPENED_SHEET)
            objectName.setSpan(
                ItemLinkSpan(
                    _objectOpenIntent,
                    openSheetEvent,
                    ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION
                ),
                0,
                content.objectName.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }

        message = notification.summary.message

        linkButtonCaption = getLinkButtonCaption(content.objectType)
    }

    override fun destroy() {}

    /**
     * Applies a bitmap only when the single user has a custom profile image. Otherwise the face
     * view keeps what setPerson rendered.
     */
    internal fun applyBitmapToFaceView(faceView: FaceView) {
        if (_summaryViewModel.userListViewModel.singleUser.customProfileImage != null) {
            _summaryViewModel.userListViewModel.singleUser.applyBitmapToFaceView(faceView)
        }
    }

    /**
     * Lowercases the type before matching, so "sheet" or "row" in any letter case gets the first
     * value and every other type gets the second. The view passes the result to the open button's
     * setText.
     */
    private fun getLinkButtonCaption(type: String): Int {
        when (type.lowercase()) {
            "sheet", "row" -> return 2131820711
            else -> return 2131820712
        }
    }

}
