/*
 * Turns a notification into the values the license request details view shows: subject, subtype,
 * timestamp, sender and styled name, message, and the object id the request is sent for. Subject,
 * subtype, object id and message are read once at construction. Timestamp, person and userName are
 * read through the SummaryViewModel and the name style on each access. The notification's content
 * must be a LicenseRequestNotificationContent, or the cast in init throws.
 */
package com.cytefen.android.activity.homenew.notifications.details.licenserequest

import android.content.Context
import android.text.SpannableString
import androidx.annotation.StringRes
import com.cytefen.android.activity.homenew.notifications.SummaryViewModel
import com.cytefen.android.activity.homenew.notifications.details.ViewModelData
import com.cytefen.android.activity.homenew.notifications.details.updaterequest.UpdateRequestAndApprovalsUserNameStyle
import com.cytefen.android.model.Notification
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.model.notifications.LicenseRequestNotificationContent
import com.cytefen.android.contacts.views.FaceView

internal class LicenseRequestDetailsViewModelData(context: Context, notification: Notification) : ViewModelData {
    private val _summaryViewModel : SummaryViewModel
    private val _userNameStyle: UpdateRequestAndApprovalsUserNameStyle

    internal val subject: String = notification.getSummary().getSubject()
    internal val notificationType = notification.getSummary().subType
    internal val objectId: Long?
    internal val message: String?

    internal val timestamp: CharSequence
        get() = _summaryViewModel.relativeTimestamp

    internal val person: Person
        get() = _summaryViewModel.userListViewModel.singleUser.person

    internal val userName: SpannableString
        get() = _userNameStyle.spannableValue

    /**
     * JoinOrgRequest maps to one string resource, and every other subtype, including null, maps to
     * the other.
     */
    @StringRes fun getRequestButtonCaption(type: NotificationSummary.SubType?) = when (type) {
            NotificationSummary.SubType.JoinOrgRequest -> 2131821405
            else -> 2131821410
    }

    init {
        // Built first because its single user feeds the name style here and the person and
        // timestamp getters later.
        _summaryViewModel = SummaryViewModel(notification.summary, context.resources, notification.owner.session.collator)
        val singleUser = _summaryViewModel.userListViewModel.singleUser
        _userNameStyle = UpdateRequestAndApprovalsUserNameStyle(context, singleUser)

        (notification.content as LicenseRequestNotificationContent).let {
            val objectType = it.objectType
            // May be null, and the controller sends no request in that case.
            objectId = it.objectId
        }

        message = notification.summary.message
    }

    internal fun applyBitmapToFaceView(faceView: FaceView) {
        // Without a custom profile image, the face view keeps what setPerson gave it.
        if (_summaryViewModel.userListViewModel.singleUser.customProfileImage != null) {
            _summaryViewModel.userListViewModel.singleUser.applyBitmapToFaceView(faceView)
        }
    }

    override fun destroy() { /* no-op */ }
}
