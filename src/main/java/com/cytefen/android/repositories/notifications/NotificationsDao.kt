/*
 * Gives Room access to the notifications table. It checks whether the table is empty and reads ids
 * or rows newest first, either once or as Flows that re-emit on table changes. Inserts replace
 * rows with the same key. Status updates and deletions work by id, by id list, or by id threshold.
 * A pendingDeletion flag can be set on all rows or on given ids, and cleared from all rows.
 */
package com.cytefen.android.repositories.notifications

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationsDao {
    /**
     * EXISTS with LIMIT 1 yields only 0 or 1 despite the function name, so isEmpty compares the
     * result with 0.
     */
    @Query("SELECT EXISTS(SELECT 1 from notifications LIMIT 1)")
    suspend fun countNotificationsInternal(): Int

    suspend fun isEmpty(): Boolean = countNotificationsInternal() == 0

    @Query("SELECT id FROM notifications ORDER BY createdAt DESC")
    suspend fun getNotificationIds(): List<Long>

    /**
     * "Unseen" means status UNSEEN. The Flow re-emits whenever the notifications table changes.
     */
    @Query("SELECT COUNT(*) FROM notifications WHERE status = 'UNSEEN'")
    fun getUnseenNotificationCountFlow(): Flow<Int>

    @Query("SELECT * FROM notifications ORDER BY createdAt DESC")
    fun getNotificationsByCreatedAtDesc(): Flow<List<NotificationsDatabaseItem>>

    @Query("SELECT * FROM notifications WHERE tabType = 'REQUEST' ORDER BY createdAt DESC")
    fun getRequestNotificationsByCreatedAtDesc(): Flow<List<NotificationsDatabaseItem>>

    @Query("SELECT * FROM notifications WHERE id = :id")
    suspend fun lookup(id: Long): NotificationsDatabaseItem?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(notifications: List<NotificationsDatabaseItem>)

    /**
     * A notification downloaded again (a dynamic one each time its details open) replaces its stored copy.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(notification: NotificationsDatabaseItem)

    /**
     * Room matches the row by primary key and writes only the columns that the partial entity
     * holds.
     */
    @Update(entity = NotificationsDatabaseItem::class)
    suspend fun updateStatus(notificationsDatabaseItemStatusUpdate: NotificationsDatabaseItemStatusUpdate)

    @Query("UPDATE notifications SET status = 'READ' WHERE id = :id")
    suspend fun markAsRead(id: Long)

    @Query("UPDATE notifications SET status = 'UNREAD' WHERE status = 'UNSEEN'")
    suspend fun markUnseenAsUnread()

    @Query("DELETE FROM notifications WHERE id = :id")
    suspend fun delete(id: Long)

    @Query("DELETE FROM notifications WHERE id IN (:ids)")
    suspend fun deleteAll(ids: List<Long>)

    /**
     * Deletes every row whose id is at or below through; for example, 42 removes id 42 and all
     * smaller ids and keeps 43.
     */
    @Query("DELETE FROM notifications WHERE id <= :through")
    suspend fun deleteThrough(through: Long)

    /**
     * MAX over no rows gives SQL NULL, so an empty table returns null.
     */
    @Query("SELECT MAX(id) FROM notifications")
    suspend fun getLatestNotificationId(): Long?

    @Query("SELECT MAX(id) FROM notifications WHERE status = 'UNSEEN'")
    suspend fun getLatestUnseenNotificationId(): Long?

    @Query("UPDATE notifications SET pendingDeletion = 1")
    suspend fun markAllAsPendingDeletion()

    @Query("UPDATE notifications SET pendingDeletion = 1 WHERE id IN (:ids)")
    suspend fun markAsPendingDeletion(vararg ids: Long)

    @Query("UPDATE notifications SET pendingDeletion = 0")
    suspend fun unmarkAllAsPendingDeletion()
}
