package com.cytefen.android.activity.sharing

import com.cytefen.android.contacts.model.Person
import com.cytefen.android.contacts.model.Share
import com.cytefen.smsheet.AccessLevel
import com.cytefen.smsheet.IndexedCollator
import java.text.CollationKey
import java.text.Collator
import java.util.Comparator

/**
 * This class is the presentation format that we show to the user.
 */
class SharePresentation(share: Share, levelToPresentAs: AccessLevel, val isCurrentUser: Boolean) : Comparable<SharePresentation> {

    // If this is true the item shown in the UI should be highlighted.
    var isHighlighted: Boolean = false

    val email: String? = share.person.email
    val username: String? = share.person.name
    val id: String = share.person.id
    val isGroup: Boolean = share.person.isGroup

    val person: Person = share.person

    // This is the share's ID (which is not the same as the person's ID).
    val shareId: String = share.shareId

    // Is this a share for a single Sheet, Report object? (as opposed to a share of the Workspace).
    val isItemScopeShare: Boolean = share.isItemScopeShare

    // This is the access level we show in the UI (usually the real access level, but sometimes we show a different access level like OWNER).
    var access: AccessLevelPresentation
    private val nameFirstSortingString: String
    private val emailFirstSortingString: String
    private val nameFirstCollationKey: CollationKey
    private val emailFirstCollationKey: CollationKey

    init {
        this.access = AccessLevelPresentation(levelToPresentAs)

        nameFirstSortingString = (if (username != null) username else "") + if (email != null) email else ""
        emailFirstSortingString = (if (email != null) email else "") + if (username != null) username else ""

        // The keys are built once here, so sorting compares ready keys instead of collating
        // strings again.
        nameFirstCollationKey = getCollationKey(nameFirstSortingString)
        emailFirstCollationKey = getCollationKey(emailFirstSortingString)
    }

    override fun compareTo(other: SharePresentation): Int {
        // Sort by permission first, then name, then email.
        var compare = access.compareTo(other.access)

        if (compare != 0) return compare

        compare = nameFirstCollationKey.compareTo(other.nameFirstCollationKey)
        // PRIMARY strength ignores case and accents, so "anne" and "Anne" tie. The raw string
        // compare breaks such ties deterministically.
        return if (compare != 0) compare else nameFirstSortingString.compareTo(other.nameFirstSortingString)
    }

    // Returns the grouping index of this share. Owners are marked with 0.
    fun getGroupingIndex(collator: IndexedCollator, sortStrategy: ShareController.SortStrategy): Int {
        // Owners take index 0, and other indexes shift by one so the collator's first index
        // doesn't merge with owners. Other strategies give -1.
        return if (access.isOwner) {
            0
        } else {
            when (sortStrategy) {
                ShareController.SortStrategy.EMAIL -> collator.getIndex(emailFirstSortingString) + 1
                ShareController.SortStrategy.NAME -> collator.getIndex(nameFirstSortingString) + 1
                else -> -1
            }
        }
    }

    /**
     * The collation keys stay unchanged, so any list ordered by access must be re-sorted by the
     * caller.
     */
    fun updateAccessLevel(accessLevel: AccessLevel) {
        access = AccessLevelPresentation(accessLevel)
    }

    fun getCollationKey(string: String): CollationKey {
        // A fresh collator for the default locale on each call.
        val collator = Collator.getInstance()
        collator.strength = Collator.PRIMARY
        return collator.getCollationKey(string)
    }

    class ShareEmailComparator : Comparator<SharePresentation> {

        override fun compare(p1: SharePresentation, p2: SharePresentation): Int {
            val accessCompare = p1.access.compareTo(p2.access)

            // Access only decides when an owner is involved. Otherwise the order is email, then
            // the exact string, with access as the final tie-break.
            if (0 != accessCompare && (p1.access.isOwner || p2.access.isOwner)) {
                // keep owners apart from the other shares
                return accessCompare
            }

            var compare = p1.emailFirstCollationKey.compareTo(p2.emailFirstCollationKey)
            if (compare != 0) return compare

            compare = p1.emailFirstSortingString.compareTo(p2.emailFirstSortingString)

            return if (compare != 0) compare else accessCompare
        }
    }

    /**
     * Same rules as the email comparator, with name-first strings.
     */
    class ShareNameComparator : Comparator<SharePresentation> {
        override fun compare(t1: SharePresentation, t2: SharePresentation): Int {
            val accessCompare = t1.access.compareTo(t2.access)

            if (0 != accessCompare && (t1.access.isOwner || t2.access.isOwner)) {
                // keep owners apart from the other shares
                return accessCompare
            }

            var compare = t1.nameFirstCollationKey.compareTo(t2.nameFirstCollationKey)
            if (compare != 0) return compare

            compare = t1.nameFirstSortingString.compareTo(t2.nameFirstSortingString)

            return if (compare != 0) compare else accessCompare
        }
    }
}
