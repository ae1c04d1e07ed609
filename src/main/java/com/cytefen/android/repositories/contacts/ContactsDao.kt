package com.cytefen.android.repositories.contacts

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ContactsDao {
    @Query("SELECT * FROM contacts")
    suspend fun getAllContacts(): List<ContactsDatabaseItem>

    /**
     * Matches the pattern, already wrapped in % with its wildcards escaped by a backslash, in
     * name or email.
     */
    @Query("SELECT * FROM contacts WHERE (email LIKE :pattern ESCAPE '\\' OR name LIKE :pattern ESCAPE '\\') ORDER BY name ASC, email ASC")
    suspend fun getContactsForPattern(pattern: String): List<ContactsDatabaseItem>

    /**
     * Rows are keyed by idx, so an item whose idx already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(items: List<ContactsDatabaseItem>)

    /**
     * Keeps the row at idx itself and drops every row with a higher idx.
     */
    @Query("DELETE FROM contacts WHERE idx > :idx")
    suspend fun deleteContactsAfter(idx: Int)
}
