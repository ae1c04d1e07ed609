/*
 * Builds the display values for a license request notification's detail screen from one
 * Notification. The subject, message, object type and object id are read once, during
 * construction. The timestamp, person and user name are read through the SummaryViewModel and
 * NotificationUserNameStyle each time they are accessed. Construction throws if the summary or its
 * subType is null, or if the content is not a LicenseRequestNotificationContent.
 */
package com.cytefen.android.activity.notifications.details.licenserequest

import android.content.Context
import android.text.SpannableString
import com.cytefen.android.activity.notifications.details.NotificationUserNameStyle
import com.cytefen.android.activity.notifications.details.SummaryViewModel
import com.cytefen.android.activity.notifications.details.ViewModelData
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.contacts.views.FaceView
import com.cytefen.android.model.Notification
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.model.notifications.LicenseRequestNotificationContent

class LicenseRequestDetailsViewModelData(context: Context, notification: Notification) :
    ViewModelData {

    /**
     * The `!!` throws a NullPointerException when the notification has no summary, so it fails
     * before any other field is built.
     */
    internal val subject: String =
        notification.summary!!.subject

    /**
     * The subType must also be non-null, or construction fails here.
     */
    private val notificationType: NotificationSummary.SubType = notification.summary!!.subType!!

    private val summaryViewModel: SummaryViewModel =
        SummaryViewModel(
            notification.summary!!,
            context.resources,
            notification.owner.session.collator
        )

    /**
     * The style is built from the summary's single user, so that user must be present when the
     * object is constructed.
     */
    private val userNameStyle: NotificationUserNameStyle =
        NotificationUserNameStyle(context, summaryViewModel.userListViewModel.singleUser)

    private val objectType: String?
    internal val objectId: Long?

    internal val message: String?

    internal val timestamp: CharSequence
        get() = summaryViewModel.relativeTimestamp

    internal val person: Person
        get() = summaryViewModel.userListViewModel.singleUser.person

    internal val userName: SpannableString
        get() = userNameStyle.spannableValue

    init {
        // This is an unchecked cast, so content of any other type throws a ClassCastException.
        val content = notification.content as LicenseRequestNotificationContent

        objectType = content.objectType
        objectId = content.objectId

        message = notification.summary!!.message
    }

    internal fun applyBitmapToFaceView(faceView: FaceView) {
        // When there is no custom profile image, the FaceView is left exactly as it was passed in.
        if (summaryViewModel.userListViewModel.singleUser.customProfileImage != null) {
            summaryViewModel.userListViewModel.singleUser.applyBitmapToFaceView(faceView)
        }
    }

    /**
     * There is no cleanup to do.
     */
    override fun destroy() {}
}
