/*
 * Keeps account values as name/value rows in the account table; the default methods map the fixed
 * keys email and userid onto two raw queries and store the given strings unchanged.
 */
package com.cytefen.android.repositories.accountinfo

import androidx.room.Dao
import androidx.room.Query

@Dao
interface AccountInfoDao {
    suspend fun updateCurrentEmail(encryptedEmail: String) {
        updateEntryInternal("email", encryptedEmail)
    }

    suspend fun updateCurrentUserId(encryptedUserId: String) {
        updateEntryInternal("userid", encryptedUserId)
    }

    suspend fun getCurrentUserId(): String? {
        return getAccountItemInternal("userid")
    }

    suspend fun getCurrentEmail(): String? {
        return getAccountItemInternal("email")
    }

    /**
     * Returns null when no row has that entry_name, so both getters yield null before any update.
     */
    @Query("Select entry_value from account where entry_name=:entryName")
    suspend fun getAccountItemInternal(entryName: String): String?

    @Query("insert or replace into account(entry_value, entry_name) values (:entry_value, :entry_name)")
    suspend fun updateEntryInternal(entry_name: String, entry_value: String)
}
