/*
 * Describes an organization and works out which admin is its main contact.
 */
package com.cytefen.android.apiclientprovider.dto

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Organization(
        val admins: List<Admin>?,
        val hasCustomUpgradePage: Boolean?,
        val customUpgradePageUrl: String?,
        val id: Long?,
        val mainContactUserID: Long?,
        val name: String?,
        val nonDeclinedUserCount: Int?
) {
    /**
     * Index of the first admin whose userID equals mainContactUserID, or -1 when admins is null or
     * empty, the contact is null, or nothing matches. For example, admins with userIDs [5, 9] and
     * contact 9 give 1. It is recomputed on each access and the adapter does not write it.
     */
    val ownerIndex: Int
        get() {
            if (!admins.isNullOrEmpty() && mainContactUserID != null) {
                admins.forEachIndexed { index, admin -> if (admin.userID == mainContactUserID) return index }
            }
            return -1
        }
}
