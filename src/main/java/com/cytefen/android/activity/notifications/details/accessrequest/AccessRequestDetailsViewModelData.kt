/*
 * Wraps an access-request notification for the details screen, working out a summary view model,
 * an item type and a small icon resource once at construction. Every other getter reads the
 * notification's content again on each call. That content is null when the notification holds some
 * other kind of content, so most getters then return null, an empty list or an empty string.
 * Access-level strings are turned into AccessLevel values by toAccessLevel and wrapped in
 * AccessLevelPresentation. Both the constructor and timestamp dereference the notification's
 * summary with !!, so a notification without a summary throws.
 */
package com.cytefen.android.activity.notifications.details.accessrequest

import android.content.Context
import com.cytefen.android.R
import com.cytefen.android.activity.notifications.details.SummaryViewModel
import com.cytefen.android.activity.notifications.details.ViewModelData
import com.cytefen.android.activity.sharing.AccessLevelPresentation
import com.cytefen.android.contacts.model.Person
import com.cytefen.android.framework.model.CytefenItemType
import com.cytefen.android.model.Notification
import com.cytefen.android.model.notifications.AccessRequestNotificationContent
import com.cytefen.smsheet.AccessLevel

class AccessRequestDetailsViewModelData(
    context: Context,
    @JvmField val notification: Notification
) : ViewModelData {

    @JvmField
    val summaryViewModel: SummaryViewModel

    @JvmField
    val type: CytefenItemType?
    @JvmField
    val icon: Int?

    init {
        // Throws NullPointerException when the notification has no summary, so construction fails
        // instead of leaving summaryViewModel unset.
        val summary = notification.summary!!
        val resources = context.resources
        val collator = notification.owner.session.collator
        this.summaryViewModel = SummaryViewModel(summary, resources, collator)

        // The asset type is upper-cased before matching, so "sheet" and "Sheet" both give SHEET,
        // and "SIGHT" and "DASHBOARD" both give DASHBOARD; a null content or asset type goes to
        // the else branch.
        this.type = when (this.content?.assetType?.uppercase()) {
            "SHEET" -> CytefenItemType.SHEET
            "REPORT" -> CytefenItemType.REPORT
            "SIGHT", "DASHBOARD" -> CytefenItemType.DASHBOARD
            "WORKSPACE" -> CytefenItemType.WORKSPACE
            else -> {
                // Fall back to matching the item type's database name
                CytefenItemType.entries.firstOrNull {
                    // Compares each entry's dbType to the raw asset type ignoring case; if none
                    // matches, or the asset type is null, type stays null.
                    it.dbType.equals(this.content?.assetType, true)
                }
            }
        }

        // A null type or one without a listed drawable leaves icon null.
        this.icon = when (this.type) {
            CytefenItemType.SHEET -> R.drawable.ic_notifications_small_sheet
            CytefenItemType.REPORT -> R.drawable.ic_notifications_small_reports
            CytefenItemType.DASHBOARD -> R.drawable.ic_notifications_small_dashboard
            CytefenItemType.WORKSPACE -> R.drawable.ic_notifications_small_workspace
            else -> null
        }
    }

    /**
     * The safe cast yields null for non-access-request content and is evaluated afresh on every
     * read, including the reads made during init.
     */
    val content: AccessRequestNotificationContent?
        get() = notification.content as? AccessRequestNotificationContent

    internal val timestamp: String
        get() = notification.summary!!.getFormattedCreationDate(true)

    internal val person: Person
        get() = summaryViewModel.userListViewModel.singleUser.person

    internal fun getAssetIcon(): Int? = icon

    internal fun getAssetName(): String? {
        return content?.notificationTarget?.objectName
    }

    internal fun getAssetType(): CytefenItemType? = type

    internal fun getAssetId(): String? = content?.assetId

    internal fun getRequestingUserId(): String? = content?.requestingUserId

    /**
     * The Viewer default applies only when content or requestedAccess is null; a present but
     * unrecognised string still throws from toAccessLevel.
     */
    internal fun getRequestedAccess(): AccessLevelPresentation {
        // Default to viewer if no access level is found
        return AccessLevelPresentation(content?.requestedAccess?.toAccessLevel() ?: AccessLevel.Viewer)
    }

    internal fun getAccessLevel(): List<AccessLevelPresentation> {
        // Gives an empty list when content or accessValues is null; a single unknown value in the
        // list throws and no list is returned.
        return content?.accessValues?.map { AccessLevelPresentation(it.toAccessLevel()) } ?: listOf()
    }

    /**
     * Returns an empty string rather than null when content or apiObjectType is missing.
     */
    internal fun getApiObjectType(): String = content?.apiObjectType ?: ""

    /**
     * Matching is exact and case-sensitive, so "viewer" or "Editor" throws
     * IllegalArgumentException, and as a member extension it can only be called within this
     * class's scope.
     */
    fun String.toAccessLevel(): AccessLevel {
        return when (this) {
            "VIEWER" -> AccessLevel.Viewer
            "EDITOR" -> AccessLevel.Editor
            "EDITOR_SHARE" -> AccessLevel.EditorCanShare
            "COMMENTER" -> AccessLevel.Commenter
            "OWNER" -> AccessLevel.Owner
            "ADMIN" -> AccessLevel.Admin
            else -> throw IllegalArgumentException("invalid access level")
        }
    }

    override fun destroy() {
    }
}
