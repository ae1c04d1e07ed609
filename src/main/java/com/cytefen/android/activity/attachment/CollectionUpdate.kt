/*
 * Carries the new list, plus the row indexes to redraw and to remove.
 */
package com.cytefen.android.activity.attachment

class CollectionUpdate (
        val items: List<UploadingProgressInfo>, val updatedIndexes: List<Int>, val deletedIndexes: List<Int>)
