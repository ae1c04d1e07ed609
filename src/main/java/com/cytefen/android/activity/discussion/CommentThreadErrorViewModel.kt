/*
 * Holds a comment thread with its author name, person and optional holder description as a list
 * item with an id.
 */
package com.cytefen.android.activity.discussion

import com.cytefen.android.contacts.model.Person
import com.cytefen.android.model.CommentThread

class CommentThreadErrorViewModel constructor(
    id: Long,
    val authorName: String,
    val commentHolderDescription: String?,
    val person: Person,
    val commentThread: CommentThread
) : CommentViewModel(id)
