/*
 * Gives the details view read-only values from the current BasicDetailsViewModelData. Each getter
 * returns null, an empty string or false while data is null. The base class calls
 * doCreateViewModelData to build that data from a notification, with the session intent provider
 * passed through.
 */
package com.cytefen.android.activity.notifications.details.basic

import android.content.Context
import android.net.Uri
import com.cytefen.android.activity.notifications.details.DetailsViewModel
import com.cytefen.android.activity.notifications.details.NotificationUserViewModel
import com.cytefen.android.framework.providers.SessionIntentProvider
import com.cytefen.android.model.Notification
import com.cytefen.android.model.NotificationSummary
import com.cytefen.android.model.notifications.BasicNotificationContent

class BasicDetailsViewModel(val intentProvider: SessionIntentProvider) : DetailsViewModel<BasicDetailsViewModelData>() {

    fun getButtonText(): String? {
        // The safe cast returns null when the content is some other type, and the view then shows
        // its fallback text.
        return (data?.notification?.content as? BasicNotificationContent)?.buttonText
    }
    fun getActionUrl(): Uri? = data?.actionUrl
    
    val timestamp: String
        get() = data?.timestamp ?: ""
    /**
     * A null subtype is not Message, so it passes the first test. For example, an AtMention with
     * isWorkApp true hides the link even when objectName is "Q3 plan".
     */
    val showTargetLinks: Boolean
        get() = (false == ((data?.notification?.summary?.subType == NotificationSummary.SubType.Message))
                && objectName?.isNotBlank() == true
                && isWorkappAtMention == false
                )
    /**
     * A Message never shows the button; any other subtype shows it only when an action URL exists.
     */
    val showNotificationDetailViewActionButton: Boolean
        get() = (false == (data?.notification?.summary?.subType == NotificationSummary.SubType.Message)
                && getActionUrl() != null)
    /**
     * A null isWorkApp counts as false.
     */
    val isWorkappAtMention: Boolean
        get() = (data?.notification?.summary?.subType == NotificationSummary.SubType.AtMention
                && isWorkApp == true)
    val objectName: CharSequence?
        get() = data?.objectName
    val subType: NotificationSummary.SubType?
        get() = data?.notification?.summary?.subType
    val objectIcon: Int?
        get() = data?.icon
    val proofUrl: String?
        get() = data?.proofUrl
    val person: NotificationUserViewModel?
        get() = data?.person
    val username: CharSequence?
        get() = data?.username
    val hasData: Boolean
        get() = data != null
    val isWorkApp: Boolean?
        get() = data?.isWorkApp

    fun getSubject(): String {
        return data?.notification?.summary?.subject ?: ""
    }

    fun getMessage(): String? {
        return data?.notification?.summary?.message
    }
    
    override fun doCreateViewModelData(context: Context, notification: Notification): BasicDetailsViewModelData {
        return BasicDetailsViewModelData(context, notification, intentProvider)
    }

}
