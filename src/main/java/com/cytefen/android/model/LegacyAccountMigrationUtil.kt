package com.cytefen.android.model

import android.database.sqlite.SQLiteDatabase
import com.cytefen.android.crypto.Encryptor
import com.cytefen.android.repositories.accountinfo.AccountInfoRepository
import kotlinx.coroutines.runBlocking

/*
 * Util class which migrates valuable account data from the legacy account table to Room
 */
class LegacyAccountMigrationUtil {
    companion object {
        @JvmStatic
        fun transferLegacyAccountDataToRoom(
            database: SQLiteDatabase,
            repository: AccountInfoRepository,
            encryptor: Encryptor
        ) {
            performRoomTransfer(database, repository, encryptor)
        }

        private fun performRoomTransfer(
            database: SQLiteDatabase,
            accountInfoRepository: AccountInfoRepository,
            encryptor: Encryptor
        ) {
            // Blocks the calling thread until both repository updates and the table wipe finish.
            runBlocking {
                // Get email and userId values from account table
                val email = getLegacyDatabaseAccountString(database, "email")
                // A missing entry skips its update.
                email?.let { AccountInfo.decrypt(encryptor, email) }
                    ?.apply { accountInfoRepository.updateCurrentEmail(this) }
                val userId = getLegacyDatabaseAccountString(database, "userid")
                userId?.let { AccountInfo.decrypt(encryptor, userId) }
                    ?.apply { accountInfoRepository.updateCurrentUserId(this.toLong()) }

                // Wipe legacy account table
                wipeLegacyAccountTable(database)
            }
        }

        /** Get a string from the legacy app db account table */
        private fun getLegacyDatabaseAccountString(db: SQLiteDatabase, entryName: String): String? {
            val query = "SELECT entry_value FROM account WHERE entry_name = ?"
            // Closes the cursor on return; only the first matching row is read.
            db.rawQuery(query, arrayOf(entryName)).use { cursor ->
                return if (cursor.moveToFirst()) {
                    cursor.getString(0)
                } else {
                    null
                }
            }
        }

        /** Clear the entire legacy account table */
        @JvmStatic
        fun wipeLegacyAccountTable(database: SQLiteDatabase) {
            // A null where-clause deletes every row.
            database.delete("account", null, null)
        }
    }
}
