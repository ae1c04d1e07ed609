/*
 * Wraps an AccessLevel with the string resources used to display it and with an explicit rank, so
 * that lists of roles can be sorted from most to least privileged, with Owner first and Viewer
 * last.
 */
package com.cytefen.android.activity.sharing

import androidx.annotation.StringRes
import com.cytefen.android.R
import com.cytefen.smsheet.AccessLevel

class AccessLevelPresentation(val accessLevel: AccessLevel): Comparable<AccessLevelPresentation> {
    val isOwner = accessLevel == AccessLevel.Owner
    val ordinal = accessLevel.ordinal

    @StringRes
    val stringResUpper: Int = when(accessLevel) {
        AccessLevel.Owner -> R.string.share_owner_upper
        AccessLevel.Admin -> R.string.share_admin_upper
        AccessLevel.EditorCanShare -> R.string.share_editor_can_share_upper
        AccessLevel.Editor -> R.string.share_editor_upper
        AccessLevel.Commenter -> R.string.share_commenter_upper
        AccessLevel.Viewer -> R.string.share_viewer_upper
    }

    @StringRes
    val stringRes: Int = when(accessLevel) {
        AccessLevel.Owner -> R.string.share_owner
        AccessLevel.Admin -> R.string.share_admin
        AccessLevel.EditorCanShare -> R.string.share_editor_can_share
        AccessLevel.Editor -> R.string.share_editor
        AccessLevel.Commenter -> R.string.share_commenter
        AccessLevel.Viewer -> R.string.share_viewer
    }

    /**
     * This rank is used only by compareTo, and a lower value means more privileged. It is set
     * explicitly for each level rather than read from ordinal, so reordering the enum does not
     * change the sort.
     */
    private val accessSort: Int = when(accessLevel) {
        AccessLevel.Owner -> 0
        AccessLevel.Admin -> 1
        AccessLevel.EditorCanShare -> 2
        AccessLevel.Editor -> 3
        AccessLevel.Commenter -> 4
        AccessLevel.Viewer -> 5
    }

    /**
     * Returns -1, 1 or 0 by rank. For example, Admin (1) against Viewer (5) gives -1, so an
     * ascending sort puts Admin before Viewer.
     */
    override fun compareTo(other: AccessLevelPresentation): Int
    {
        return if (accessSort < other.accessSort) {
            -1
        } else {
            if (accessSort > other.accessSort) {
                1
            } else 0
        }
    }
}
