/*
 * Converts notifications between API, database and repository models. An API notification becomes
 * a database item by parsing its triggeredBy JSON into Person objects and mapping its status. A
 * database item becomes a repository item whose unread flag is true for both UNREAD and UNSEEN.
 */
package com.cytefen.android.repositories.notifications

import com.cytefen.android.apiclientprovider.newMoshi
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Types

/**
 * Details default to null, and READ and ARCHIVED statuses both map to unread false.
 */
fun NotificationsDatabaseItem.toRepositoryItem(notificationDetails: NotificationsRepository.NotificationDetails? = null): NotificationsRepository.NotificationItem {
    return NotificationsRepository.NotificationItem(
        createdAt = this.createdAt,
        id = this.id,
        message = this.message,
        subject = this.subject,
        subtype = this.subtype,
        tabType = this.tabType,
        title = this.title,
        triggeredByDisplayName = this.triggeredByDisplayName,
        triggeredByImageId = this.triggeredByImageId,
        triggeredByJson = this.triggeredByJson,
        type = this.type,
        unread = this.status == NotificationsDatabaseItemStatus.UNREAD || this.status == NotificationsDatabaseItemStatus.UNSEEN,
        details = notificationDetails
    )
}

fun List<NotificationsDatabaseItem>.toRepositoryItems(): List<NotificationsRepository.NotificationItem> {
    return this.map {
        it.toRepositoryItem()
    }
}

fun NotificationsData.Notification.toDatabaseItem(): NotificationsDatabaseItem {
    val triggeredBy = triggeredByFromJson(this.triggeredBy.utf8())
    // Names are joined with joinToString's default ", " separator, so triggers named A and B give
    // "A, B", and no triggers give an empty string.
    val triggeredByDisplayName = triggeredBy.joinToString(transform = { it.getDisplayName() })
    // An image id is kept only when there is exactly one trigger; zero or several give null.
    val triggeredByProfilePhotoId: String? = if (triggeredBy.size == 1) {
        triggeredBy.first().profileImage?.imageId
    } else {
        null
    }

    // A missing tabType becomes "ALL", the raw triggeredBy JSON is stored as well, and new items
    // start not pending deletion.
    return NotificationsDatabaseItem(
        createdAt = createdAt,
        id = id,
        message = message,
        status = notificationStatus.toDatabaseStatus(),
        subject = subject,
        subtype = notificationSubType,
        tabType = tabType ?: "ALL",
        title = title,
        triggeredByDisplayName = triggeredByDisplayName,
        triggeredByImageId = triggeredByProfilePhotoId,
        triggeredByJson = this.triggeredBy.utf8(),
        type = notificationType,
        pendingDeletion = false
    )
}

fun NotificationsApiStatus.toDatabaseStatus(): NotificationsDatabaseItemStatus {
    return when (this) {
        NotificationsApiStatus.UNSEEN -> NotificationsDatabaseItemStatus.UNSEEN
        NotificationsApiStatus.UNREAD -> NotificationsDatabaseItemStatus.UNREAD
        NotificationsApiStatus.READ -> NotificationsDatabaseItemStatus.READ
        NotificationsApiStatus.ARCHIVED -> NotificationsDatabaseItemStatus.ARCHIVED
    }
}

/**
 * Parses a JSON array of Person first; on a JsonDataException, such as from a single object, it
 * retries as one Person in a one-element list. A null parse result makes !! throw.
 */
fun triggeredByFromJson(json: String): List<Person> {
    return try {
        val moshi = newMoshi()
        val listType = Types.newParameterizedType(List::class.java, Person::class.java)
        val adapter = moshi.adapter<List<Person>>(listType)
        adapter.fromJson(json)!!
    } catch (e: JsonDataException) {
        // We seem to not have a list of persons here, so parse a single person.
        val moshi = newMoshi()
        val adapter = moshi.adapter(Person::class.java)
        val person = adapter.fromJson(json)!!

        listOf(person)
    }

}
