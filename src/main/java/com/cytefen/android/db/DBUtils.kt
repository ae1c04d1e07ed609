/*
 * Helpers for database queries: one builds a list of SQL placeholders, the other walks a cursor
 * through an executor. The walk stops with CancellationException once the calling coroutine is
 * cancelled.
 */
package com.cytefen.android.db

import java.util.concurrent.CancellationException
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive

/**
 * For 3, this gives "?, ?, ?".
 */
fun placeholderArgs(count: Int): String = Array(count) { "?" }.joinToString(", ")

suspend fun <T : DbUtils.QueryExecutor> query(queryExecutor: T): T {
    queryExecutor.query().use { cursor ->
        if (!coroutineContext.isActive) throw CancellationException()
        // preProcess runs once, and only when there is at least one row.
        if (cursor.moveToFirst()) {
            queryExecutor.preProcess(cursor)
            while (!cursor.isAfterLast) {
                if (!coroutineContext.isActive) throw CancellationException()
                queryExecutor.processEntry(cursor)
                cursor.moveToNext()
            }
        }
    }
    return queryExecutor
}
