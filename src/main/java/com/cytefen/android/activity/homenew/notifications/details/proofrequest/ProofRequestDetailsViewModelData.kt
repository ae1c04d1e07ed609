/*
 * Builds the data for a proof request details screen from one Notification. The constructor reads
 * the subject, message, proof URL and primary column value. It turns the primary column value into
 * a link carrying an intent that opens the sheet's grid at the notification's row. Timestamp,
 * person and user name are read on demand from a SummaryViewModel and a name style, both made at
 * construction.
 */
package com.cytefen.android.activity.homenew.notifications.details.proofrequest

import android.content.Context
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import com.cytefen.android.activity.homenew.notifications.details.ItemLinkSpan
import com.cytefen.android.activity.homenew.notifications.details.ViewModelData
import com.cytefen.android.activity.homenew.notifications.details.updaterequest.UpdateRequestAndApprovalsUserNameStyle
import com.cytefen.android.activity.homenew.notifications.SummaryViewModel
import com.cytefen.android.activity.sheet.GridActivity
import com.cytefen.android.metrics.Action
import com.cytefen.android.metrics.ApptentiveEngagement
import com.cytefen.android.metrics.MetricsEvents
import com.cytefen.android.model.Notification
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.model.SheetGrid
import com.cytefen.android.model.notifications.ProofRequestNotificationContent
import com.cytefen.android.contacts.views.FaceView

class ProofRequestDetailsViewModelData(context: Context, notification: Notification) : ViewModelData {

    internal val subject: String = notification.summary.subject
    init {
        notification.summary.type
    }
    private val _summaryViewModel: SummaryViewModel = SummaryViewModel(notification.summary, context.resources, notification.owner.session.collator)
    private val _userNameStyle: UpdateRequestAndApprovalsUserNameStyle = UpdateRequestAndApprovalsUserNameStyle(context, _summaryViewModel.userListViewModel.singleUser)

    internal val proofUrl: Uri?
    internal val primaryColumnValue: String?
    internal val clickableRowLink: SpannableString
    internal val message: String?
    init {
        // The content must be a ProofRequestNotificationContent, or this cast throws
        // ClassCastException. primaryColumnValue must also be non-null, which the !! below
        // enforces.
        val proofRequestNotificationContent = notification.content as ProofRequestNotificationContent
        proofUrl = proofRequestNotificationContent.actionUrl
        primaryColumnValue = proofRequestNotificationContent.primaryColumnValue
        message = notification.summary.message

        val intent = GridActivity.getStartIntentWithRow(context, SheetGrid.getLocator(proofRequestNotificationContent.sheetId), proofRequestNotificationContent.rowId, true)

        clickableRowLink = SpannableString(primaryColumnValue)
        // The span covers the whole text: a value of length 6 gets a span from 0 to 6. It carries
        // the grid intent together with the opened-sheet UI action and the open-sheet engagement.
        clickableRowLink.setSpan(ItemLinkSpan(intent, MetricsEvents.makeUIAction(Action.OPENED_SHEET),
                ApptentiveEngagement.OPEN_SHEET_FROM_NOTIFICATION), 0, primaryColumnValue!!.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    }

    /**
     * Not stored: each read goes back to the summary view model.
     */
    internal val timestamp: CharSequence
        get() = _summaryViewModel.relativeTimestamp

    internal val person: Person
        get() = _summaryViewModel.userListViewModel.singleUser.getPerson()

    internal val userName: SpannableString
        get() = _userNameStyle.getSpannableValue()

    internal fun applyBitmapToFaceView(faceView: FaceView) {
        val userListViewModel = _summaryViewModel.userListViewModel
        // With no custom profile image, the face view is left as it is.
        if (userListViewModel.singleUser.customProfileImage != null) {
            userListViewModel.singleUser.applyBitmapToFaceView(faceView)
        }
    }

    override fun destroy() {}

}
