/*
 * Lists the three scopes, row, sheet or all, used to filter comment threads.
 */
package com.cytefen.android.activity.discussion

@Suppress("EnumEntryName")
enum class CommentThreadsFilter { ROW, SHEET, ALL }
